/*
 * Opens the viewer's main window. It loads the node, road and building files into a buildingMap,
 * creates the logPool that talks to the server, lays out the toolbar, the map canvas with its
 * scrollbars and the info area, and starts the pool's thread last. The pool calls step for each
 * arriving step, which refocuses the map and refreshes the scrollbars, the canvas, the time label
 * and an open status report. Zoom, scale entry and scrollbar events change buildingMap's view and
 * end in viewChanged or a repaint. main parses -h, -p and -v and exits with status 1 on a bad
 * argument or a failed start.
 */
package viewer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;

/**
 * The viewer's start and main window: follows a braroZa and shows the map, the agents and the
 * fires step by step.
 */
public class Map extends Frame {
	static String version = "1.1";
	// the status report's language (0 English, 1 Japanese), values of a unit of damage and last step
	public static int lang = 0;
	public static double unitBuildingValue = 1.0;
	public static double unitRoadValue = 1.0;
	public static int timeLimit = 300;

	public boolean verbose = false;
	public Image logo;

	public Choice choice1 = new Choice();	// user models
	Button zoomIn = new Button("+");
	Button zoomOut = new Button("-");
	public TextField displayScale = new TextField("X1", 4);
	Button config = new Button("Config");
	Button demo = new Button("Demo");
	Label time = new Label("Time -   ");
	Scrollbar hbar = new Scrollbar(Scrollbar.HORIZONTAL);
	Scrollbar vbar = new Scrollbar(Scrollbar.VERTICAL);
	Label infoTitle = new Label("Click a building or a road");
	TextArea info = new TextArea("", 3, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);

	buildingMap bm;
	mapCanvas cv;
	logPool lp;
	configFrame cf;
	demoFrame df;	// the status report, while open

	public Map(InetAddress host, int port, boolean _verbose) throws Exception {
		super("RoboCup-Rescue Viewer");
		verbose = _verbose;
		bm = new buildingMap(getClass().getResource(""), this, new MediaTracker(this));
		logo = getToolkit().getImage(getClass().getResource("icon/logo.gif"));
		// roads widen the bounds that loadBuilding keeps, so the buildings come last
		if (!bm.loadNode("node.dat") || !bm.loadRoad("road.dat") || !bm.loadBuilding("building.dat"))
			throw new Exception("Cannot load the map");
		lp = new logPool(bm, this, host, port);
		bm.attachObject(lp);

		Panel north = new Panel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0; i < bm.ums.length; i++)
			choice1.addItem(bm.ums[i].name);
		choice1.select(bm.cumn);
		north.add(choice1);
		north.add(zoomIn);
		north.add(zoomOut);
		north.add(displayScale);
		north.add(config);
		north.add(demo);
		north.add(time);
		add(BorderLayout.NORTH, north);
		cv = new mapCanvas(bm, this);
		cv.setPreferredSize(new Dimension(640, 480));
		Panel center = new Panel(new BorderLayout());
		center.add(BorderLayout.CENTER, cv);
		center.add(BorderLayout.EAST, vbar);
		center.add(BorderLayout.SOUTH, hbar);
		add(BorderLayout.CENTER, center);
		Panel south = new Panel(new BorderLayout());
		south.add(BorderLayout.NORTH, infoTitle);
		info.setEditable(false);
		south.add(BorderLayout.CENTER, info);
		add(BorderLayout.SOUTH, south);

		choice1.addItemListener(e -> {
			bm.cumn = choice1.getSelectedIndex();
			if (cf != null) {
				cf.choice1.select(bm.cumn);
				cf.setModel(bm.ums[bm.cumn]);
			}
			cv.repaint();
		});
		zoomIn.addActionListener(e -> {
			if (bm.zoomIn(displayScale))
				viewChanged();
		});
		zoomOut.addActionListener(e -> {
			if (bm.zoomOut(displayScale))
				viewChanged();
		});
		displayScale.addActionListener(e -> setDisplayScale());
		config.addActionListener(e -> showConfig());
		demo.addActionListener(e -> showDemo());
		hbar.addAdjustmentListener(e -> {
			if (bm.scrollAbsX(hbar.getValue()))
				cv.repaint();
		});
		vbar.addAdjustmentListener(e -> {
			if (bm.scrollAbsY(vbar.getValue()))
				cv.repaint();
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		// The window is packed and shown first so the canvas has a laid-out size when adjustRatio
		// and updateScrollbars run. The pool thread starts last because its step callback uses
		// these components.
		pack();
		setVisible(true);
		bm.adjustRatio(cv);
		updateScrollbars();
		lp.start();
	}

	void setDisplayScale() {
		String s = displayScale.getText().trim();
		try {
			// A leading X is stripped, so "X4" and "4" both parse to 4.0; the view is redrawn only
			// when buildingMap reports a change.
			if (bm.setDisplayScale(Float.parseFloat(s.startsWith("X") ? s.substring(1) : s), displayScale))
				viewChanged();
		} catch (NumberFormatException e) {
			// Unparsable text is only reported, and the view stays as it was.
			System.err.println("Invalid scale " + s);
		}
	}

	// opens the config window, or shows it again with the current model
	void showConfig() {
		// The config frame is built once and then reused, while the status report is dropped
		// through demoFrameDisposed.
		if (cf == null)
			cf = new configFrame("Config", bm, this);
		cf.choice1.select(bm.cumn);
		cf.setModel(bm.ums[bm.cumn]);
		cf.pack();
		cf.setVisible(true);
	}

	void showDemo() {
		// The report is built on its first opening and capped at the screen size; for example, a
		// report 1400 pixels wide on a 1280-pixel screen is cut to 1280.
		if (df == null) {
			df = new demoFrame("Status Report", lp, this);
			df.pack();
			Dimension s = getToolkit().getScreenSize();
			df.setSize(Math.min(df.getWidth(), s.width), Math.min(df.getHeight(), s.height));
		}
		df.setVisible(true);
	}

	/**
	 * After this, the next Demo click builds a new report, and step no longer updates the old one.
	 */
	public void demoFrameDisposed() {
		df = null;
	}

	// the scrollbars show the window within the bounds; the vertical one counts from the top
	void updateScrollbars() {
		// w and h are the visible span in world units, rounded up; for example, a distance.x of
		// 1000 at scale 3 gives 334.
		int w = (int)Math.ceil(buildingMap.distance.x / bm.newDisplayScale);
		int h = (int)Math.ceil(buildingMap.distance.y / bm.newDisplayScale);
		hbar.setValues(buildingMap.newOrigin.x, w, buildingMap.min.x, buildingMap.max.x);
		// Screen y grows downward and world y grows up, so the value mirrors the window within min
		// to max. For example, min.y 0, max.y 1000, h 250 and origin.y 0 give 750, which puts the
		// thumb at the bottom.
		vbar.setValues(buildingMap.max.y + buildingMap.min.y - h - buildingMap.newOrigin.y, h, buildingMap.min.y, buildingMap.max.y);
		// An arrow step moves a tenth of the window and a page step half of it, at least one unit
		// each, so a very small window still scrolls.
		hbar.setUnitIncrement(Math.max(1, w / 10));
		vbar.setUnitIncrement(Math.max(1, h / 10));
		hbar.setBlockIncrement(Math.max(1, w / 2));
		vbar.setBlockIncrement(Math.max(1, h / 2));
	}

	void viewChanged() {
		updateScrollbars();
		cv.repaint();
	}

	// logPool: step t has arrived
	void step(int t) {
		// bm.focus may move or rescale the view, so viewChanged follows it to refresh the
		// scrollbars and the canvas.
		bm.focus(displayScale);
		viewChanged();
		// on the event thread, where the status report is closed
		EventQueue.invokeLater(() -> {
			if (df != null)
				df.update();
		});
		time.setText("Time " + t);
	}

	public void setInfoText(String title, String text) {
		infoTitle.setText(title);
		info.setText(text);
	}

	// a beep stands in for the sound clips, which are not here
	public void soundEffect(int n) {
		getToolkit().beep();
		if (verbose)
			System.err.println("sound " + n);
	}

	public static void main(String args[]) {
		String host = "localhost";
		int port = 6060;
		boolean verbose = false;
		try {
			for (int i = 0; i < args.length; i++) {
				// -h and -p each consume the next argument; a missing value throws, and the catch
				// prints the usage text.
				if (args[i].equals("-h"))
					host = args[++i];
				else if (args[i].equals("-p"))
					port = Integer.parseInt(args[++i]);
				else if (args[i].equals("-v"))
					verbose = true;
				else
					throw new Exception("Invalid Argument " + args[i]);
			}
			if (verbose)
				System.err.println("viewer " + version + " host = " + host + " port = " + port);
			new Map(InetAddress.getByName(host), port, verbose);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Usage: viewer.Map [-h hostname (default localhost)] [-p port (default 6060)] [-v]");
			System.exit(1);
		}
	}
}
