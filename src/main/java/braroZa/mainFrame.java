/*
 * Builds an AWT control window with one "Master Clock" row and eight viewer rows, and forwards the
 * master buttons to the logController held in lc. The constructor lays out every widget once;
 * after that, callers push numbers and text in through setKernelTime, setMasterTime and the two
 * setViewerInfo overloads. All per-viewer arrays share one index, viewer id minus one, so row k is
 * made of element k of each array. Every setter writes to fields the constructor fills, so the
 * frame must be fully constructed before any setter is called.
 */
package braroZa;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class mainFrame extends java.awt.Frame {

    /**
     * Receives the rewind, stop and start requests from the master buttons; it is set only in the
     * constructor, and a null controller would make those buttons throw.
     */
    public logController lc;

    //global
    TextField currentTime;

    /**
     * Kept as fields because the pause and play listeners recolour each other's button as well as
     * their own.
     */
    Button masterButton1;
    Button masterButton2;
    Button masterButton3;
    Button masterButton4;

    //personal
    Panel centerSubPanel[] = new Panel[8];

    Label viewerName[] = new Label[8];
    Label viewerStatus[] = new Label[8];
    Label viewerMessage[] = new Label[8];

    Choice viewerMode[] = new Choice[8];

    TextField viewerTime[] = new TextField[8];

    Button viewerButton1[] = new Button[8];
    Button viewerButton2[] = new Button[8]; 
    Button viewerButton3[] = new Button[8];
    Button viewerButton4[] = new Button[8];

    TextField kernelTime;
    TextField masterTime;
    int masterStatus = 1;

    /**
     * Assembles a BorderLayout frame with the title in North, a vertical stack of rows in Center
     * and a footer in South, then hooks up the window-close and item listeners.
     */
    public mainFrame(logController logcontroller) {

	lc = logcontroller;

	setLayout(new BorderLayout());
	setBackground(java.awt.Color.white);
       
	Font font = new java.awt.Font ("Dialog", Font.PLAIN, 14);

	//「North」エリアに、タイトル
	Container topPanel = new Panel();
	topPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
	add("North", topPanel);
	Label label01 = new java.awt.Label();
	label01.setFont(new java.awt.Font ("Dialog", java.awt.Font.BOLD | java.awt.Font.ITALIC, 18));
	label01.setText("RoboCupRescue Project:  braroZa 1.1");
	label01.setForeground(new java.awt.Color(64, 64, 64));
	topPanel.add(label01);

	//「Center」エリアに、メインパネル
	Panel mainPanel = new Panel();
	// Rows are added to this panel in order: master title, master controls, column headings, then
	// the eight viewer rows.
	mainPanel.setLayout(new viewer.VStackLayout());
	mainPanel.setBackground(java.awt.Color.lightGray);
	add("Center", mainPanel);

	//「Main」の上部のタイトルパネル
	Panel titlePanel = new Panel();
	titlePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
	titlePanel.setBackground(java.awt.Color.lightGray);
	mainPanel.add(titlePanel);
	//グローバル用のタイトル
	Label label02 = new java.awt.Label("Master Clock");
	label02.setBackground(java.awt.Color.lightGray);
	label02.setFont(font);
	label02.setAlignment(java.awt.Label.CENTER);
	new viewer.sizedPanel(label02, 300, 30);
	titlePanel.add(label02);
	
        //「Global」エリア
	Panel globalPanel = new Panel();
	globalPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
	globalPanel.setBackground(java.awt.Color.white);
	mainPanel.add(globalPanel);
	Label label = new java.awt.Label("Kernel Time");
	label.setBackground(java.awt.Color.white);
	label.setFont(font);
	label.setAlignment(java.awt.Label.CENTER);
	// Column widths here and in the heading row must match the viewer rows so the columns line up,
	// e.g. Control is 120 because it sits above four 30-pixel buttons (4 × 30 = 120).
	globalPanel.add(new viewer.sizedPanel(label, 120, 30));
	
	kernelTime = new TextField(" 0");
	kernelTime.setBackground(java.awt.Color.white);
	kernelTime.setFont(font);
	globalPanel.add(new viewer.sizedPanel(kernelTime, 80, 30));
	
	label = new java.awt.Label("Server Time");
	label.setBackground(java.awt.Color.white);
	label.setFont(font);
	label.setAlignment(java.awt.Label.CENTER);
	globalPanel.add(new viewer.sizedPanel(label, 120, 30));
	masterTime = new TextField(" 0");
	masterTime.setBackground(java.awt.Color.white);
	masterTime.setFont(font);
	globalPanel.add(new viewer.sizedPanel(masterTime, 80, 30));
	
	masterButton1 = new java.awt.Button();
	masterButton1.setLabel("<<");
	masterButton1.setSize(30, 30);
	masterButton1.setBackground(java.awt.Color.white);
	globalPanel.add(new viewer.sizedPanel(masterButton1, 30, 30));
	// Rewind sets the master time to -1 both in the controller and in the Server Time field.
	masterButton1.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { masterButton1ActionPerformed(e); }});

	masterButton2 = new java.awt.Button();
	masterButton2.setLabel("||");
	masterButton2.setSize(30, 30);
	masterButton2.setBackground(java.awt.Color.white);
	globalPanel.add(new viewer.sizedPanel(masterButton2, 30, 30));
	// The listener refers to masterButton3 before that field is assigned, which works because it
	// only runs on a click, after the constructor has finished.
	masterButton2.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){masterButton2.setBackground(java.awt.Color.lightGray);masterButton3.setBackground(java.awt.Color.white);masterButton2ActionPerformed(e);}});

	masterButton3 = new java.awt.Button();
	masterButton3.setLabel(">");
	masterButton3.setSize(30, 30);
	// Play starts light grey and pause starts white, so the frame first shows play as the selected
	// state.
	masterButton3.setBackground(java.awt.Color.lightGray);
	globalPanel.add(new viewer.sizedPanel(masterButton3, 30, 30));
	masterButton3.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {masterButton2.setBackground(java.awt.Color.white);masterButton3.setBackground(java.awt.Color.lightGray);masterButton3ActionPerformed(e); }});

	masterButton4 = new java.awt.Button();
	masterButton4.setLabel(">>");
	masterButton4.setSize(30, 30);
	masterButton4.setBackground(java.awt.Color.white);
	globalPanel.add(new viewer.sizedPanel(masterButton4, 30, 30));
	masterButton4.addActionListener(new ActionListener()  { public void actionPerformed(ActionEvent e) {System.err.println("musterButton4 action performed: not implemented"); } });

	//各クライアントの状態表示用のタイトル
	Container Titlebar = new Panel();
	Titlebar.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
	mainPanel.add(Titlebar);
	Label label10 = new java.awt.Label("Viewer");
	label10.setBackground(java.awt.Color.lightGray);
	label10.setFont(font);
	label10.setAlignment(java.awt.Label.CENTER);
	Titlebar.add(new viewer.sizedPanel(label10, 280, 30));

	Label label11 = new java.awt.Label("Status");
	label11.setBackground(java.awt.Color.lightGray);
	label11.setFont(font);
	label11.setAlignment(java.awt.Label.CENTER);
	Titlebar.add(new viewer.sizedPanel(label11, 120, 30));

	Label label12 = new java.awt.Label("Nickname");
	label12.setBackground(java.awt.Color.lightGray);
	label12.setFont(font);
	label12.setAlignment(java.awt.Label.CENTER);
	Titlebar.add(new viewer.sizedPanel(label12, 150, 30));
	
	Label label13 = new java.awt.Label("Mode");
	label13.setBackground(java.awt.Color.lightGray);
	label13.setFont(font);
	label13.setAlignment(java.awt.Label.CENTER);
	Titlebar.add(new viewer.sizedPanel(label13, 80, 30));
	
	Label label14 = new java.awt.Label("Time");
	label14.setBackground(java.awt.Color.lightGray);
	label14.setFont(font);
	label14.setAlignment(java.awt.Label.CENTER);
	Titlebar.add(new viewer.sizedPanel(label14, 80, 30));

	Label label15 = new java.awt.Label("Control");
	label15.setBackground(java.awt.Color.lightGray);
	label15.setFont(font);
	label15.setAlignment(java.awt.Label.CENTER);
	Titlebar.add(new viewer.sizedPanel(label15, 120, 30));

	//各ビューアごとの表示

	for (int i = 0; i < 8; i++) {
	    
	    // Row i is labelled "viewer i+1", so the rows read viewer 1 to viewer 8, matching the
	    // 1-based ids taken by setViewerInfo.
	    centerSubPanel[i] = new Panel();
	    centerSubPanel[i].setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
	    mainPanel.add(centerSubPanel[i]);

	    viewerName[i] = new java.awt.Label("viewer " + (i + 1));
	    viewerName[i].setBackground(java.awt.Color.white);
	    viewerName[i].setFont(font);
	    viewerName[i].setAlignment(java.awt.Label.CENTER);
	    viewer.sizedPanel sp = new viewer.sizedPanel(viewerName[i], 280, 30);
	    centerSubPanel[i].add(sp);
	    
	    viewerStatus[i] = new java.awt.Label ("Disconnected");
	    viewerStatus[i].setBackground(java.awt.Color.white);
	    viewerStatus[i].setFont(font);
	    viewerStatus[i].setAlignment(java.awt.Label.CENTER);
	    sp = new viewer.sizedPanel(viewerStatus[i], 120, 30);
	    centerSubPanel[i].add(sp);
	    
	    viewerMessage[i] = new java.awt.Label ("None");
	    viewerMessage[i].setBackground(java.awt.Color.white);
	    viewerMessage[i].setFont(font);
	    viewerMessage[i].setAlignment(java.awt.Label.CENTER);
	    sp = new viewer.sizedPanel(viewerMessage[i], 150, 30);
	    centerSubPanel[i].add(sp);
	    
	    viewerMode[i] = new java.awt.Choice();
	    viewerMode[i].addItem ("On line");
	    viewerMode[i].addItem ("Off line");
	    // Choice.select throws IllegalArgumentException for an index outside the items; with two
	    // items added, index 0 is in range and the catch is not reached.
	    try {
		viewerMode[i].select (0);
	    } catch (java.lang.IllegalArgumentException e) {
	    }
	    viewerMode[i].setBackground(java.awt.Color.white);
	    viewerMode[i].setFont(font);
	    sp = new viewer.sizedPanel(viewerMode[i], 80, 30);
	    centerSubPanel[i].add(sp);
	    
	    viewerTime[i] = new TextField(" 0");
	    viewerTime[i].setBackground(java.awt.Color.white);
	    viewerTime[i].setFont(font);
	    sp = new viewer.sizedPanel(viewerTime[i], 80, 30);
	    centerSubPanel[i].add(sp);
	    
	    viewerButton1[i] = new java.awt.Button();
	    viewerButton1[i].setLabel("<<");
	    viewerButton1[i].setSize(30, 30);
	    viewerButton1[i].setBackground(java.awt.Color.white);
	    sp = new viewer.sizedPanel(viewerButton1[i], 30, 30);
	    centerSubPanel[i].add(sp); 
	
	    viewerButton2[i] = new java.awt.Button();
	    viewerButton2[i].setLabel("||");
	    viewerButton2[i].setSize(30, 30);
	    viewerButton2[i].setBackground(java.awt.Color.white);
	    sp = new viewer.sizedPanel(viewerButton2[i], 30, 30);
	    centerSubPanel[i].add(sp); 
	    
	    viewerButton3[i] = new java.awt.Button();
	    viewerButton3[i].setLabel(">");
	    viewerButton3[i].setSize(30, 30);
	    viewerButton3[i].setBackground(java.awt.Color.lightGray);
	    
	    sp = new viewer.sizedPanel(viewerButton3[i], 30, 30);
	    centerSubPanel[i].add(sp); 
	    
	    viewerButton4[i] = new java.awt.Button();
	    viewerButton4[i].setLabel(">>");
	    viewerButton4[i].setSize(30, 30);
	    viewerButton4[i].setBackground(java.awt.Color.white);
	    
	    sp = new viewer.sizedPanel(viewerButton4[i], 30, 30);
	    centerSubPanel[i].add(sp); 	    
	}//for8

	Panel bottomPanel = new Panel();
	bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
	bottomPanel.setBackground(java.awt.Color.lightGray);
	Label label0 = new java.awt.Label();
	label0.setText("Copyright (C) 2002 Jane Doe, jdoe@mail.example");
	label0.setSize(new java.awt.Dimension(200, 20));
	bottomPanel.add(label0);
	add("South", bottomPanel);

	setTitle("ViewerController");
	// 850 pixels is roughly wide enough for one viewer row: 280 + 120 + 150 + 80 + 80 + 4 × 30 =
	// 830 pixels of cells, plus FlowLayout gaps.
	setSize(850, 500);
	// Closing the window ends the whole program through thisWindowClosing.
	this.addWindowListener(new java.awt.event.WindowAdapter() { public void windowClosing(java.awt.event.WindowEvent e) { thisWindowClosing(e); } });

	SymItem lSymItem = new SymItem();

	  // One shared listener serves all eight mode choices; it is attached after the loop so every
	  // Choice already exists.
	  for(int i=0; i<8; i++) {
	      viewerMode[i].addItemListener(lSymItem);
	  }
    }


    /**
     * Reads a static flag on logController, so the answer is the same for every frame.
     */
    public boolean verbose() { return logController.verbose; }

    /**
     * Guards addNotify so the inset shift happens only once, even if the native peer is created
     * again.
     */
    private boolean mShown = false;

    public void addNotify() {
        super.addNotify();

        if (mShown)
            return;

        // shift components down to account for the frame insets
        Insets insets = getInsets();
        // Moves each top-level child down by the top inset, e.g. with a 22-pixel inset a child at
        // y = 0 moves to y = 22.
        Component[] c = getComponents();
        for (int i=0; i<c.length; i++) {
            Point p = c[i].getLocation();
            p.move(p.x,p.y+insets.top);
            c[i].setLocation(p);
        }
	mShown = true;
    }

    public void masterButton1ActionPerformed(ActionEvent event) {
	// The controller is told first, then the display is updated to the same value.
	lc.setMasterTime(-1);
	setMasterTime(-1);
    }

    public void masterButton2ActionPerformed(ActionEvent event) {
	lc.doStop();
    }

    public void masterButton3ActionPerformed(ActionEvent event) {
	lc.doStart();
    }

    /**
     * Writes the plain number, so after the first update the field loses the leading space of its
     * initial " 0".
     */
    public void setKernelTime(int time) {
	kernelTime.setText(""+time);	
    }

    public void setMasterTime(int time) {
	masterTime.setText(""+time);
    }

    /**
     * Only the Time cell changes; id 3 writes viewerTime[2], and an id outside 1 to 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setViewerInfo (int id, int time) {
	//Viewer IDは、1-8 だが、ArrayIndexにするには1引いておく
	viewerTime[id-1].setText(""+time);
    }

    /**
     * Overwrites the name, status, message and time of one row; the same 1-to-8 id range applies.
     */
    public void setViewerInfo (int id, String name, String status, Color color, String message, int time) {
	//Viewer IDは、1-8 だが、ArrayIndexにするには1引いておく
	viewerName[id-1].setText(name);
	viewerStatus[id-1].setText(status);
	viewerMessage[id-1].setText(message);
	viewerTime[id-1].setText(""+time);
	// A null colour leaves the previous backgrounds in place, so a colour set by an earlier call
	// persists; the row's buttons are never recoloured here.
	if (color!=null) {
	    viewerName[id-1].setBackground(color);
	    viewerStatus[id-1].setBackground(color);
	    viewerMessage[id-1].setBackground(color);
	    viewerMode[id-1].setBackground(color);
	    viewerTime[id-1].setBackground(color);
	}
    }


    /**
     * Compares the event source by reference against each row's mode Choice to find which row
     * changed.
     */
    class SymItem implements java.awt.event.ItemListener {
	public void itemStateChanged(java.awt.event.ItemEvent event) {
	    Object object = event.getSource();
	    for(int i=0; i<8; i++) {
		if (object == viewerMode[i]) {
		}
	    }
	}
    }


    /**
     * Hides and disposes the frame, then System.exit stops the JVM, ending any other threads as
     * well.
     */
    void thisWindowClosing(java.awt.event.WindowEvent event) {
	setVisible(false);
	dispose();
	System.exit(0);
    }


}
