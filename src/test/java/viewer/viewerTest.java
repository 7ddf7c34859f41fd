/*
 * Tests the viewer end to end against a braroZa that serves the sample log on port 16600 with its
 * clock stopped. One viewer Map is connected to it and shared by all tests through static fields.
 * goTo moves the served step forward or back and waits for the viewer's time label. AWT events
 * dispatched by hand play the user's buttons, boxes, choices and mouse. Results are read from
 * offscreen renders, screen captures, the viewer's own fields and stderr, which is captured into
 * err from the start. Since the tests share one viewer and run in no fixed order, each first calls
 * reset, and goTo counts from the last step served.
 */
package viewer;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import rescue.Pool;

public class viewerTest {
	static braroZa.sampleServer server;
	static Map map;
	static buildingMap bm;
	/**
	 * The last step goTo served, starting at 0.
	 */
	static int at;
	/**
	 * Everything written to stderr since start; the sound and invalid-scale messages are read from
	 * here.
	 */
	static ByteArrayOutputStream err = new ByteArrayOutputStream();

	@BeforeClass
	public static void start() throws Exception {
		// stderr is redirected before the viewer starts, so its first messages, such as sound 0,
		// are kept.
		System.setErr(new PrintStream(err, true));
		server = new braroZa.sampleServer(16600);
		Map.main(new String[] {"-p", "16600", "-v"});
		// braroZa's own frame is open in the same JVM, so the Map is picked out by type.
		for (Frame f : Frame.getFrames())
			if (f instanceof Map)
				map = (Map)f;
		bm = map.bm;
		waitFor(() -> map.time.getText().equals("Time 0"));
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		// About five seconds: 100 tries 50 ms apart.
		for (int i = 0; i < 100 && !c.call(); i++)
			Thread.sleep(50);
		assertTrue(c.call());
	}

	// braroZa serves up to step t (back to the start first when t is behind)
	static void goTo(int t) throws Exception {
		// Example: with at = 12, goTo(5) serves -1, which sets the viewer back to before the
		// start, and then serves 5 at once, since a serve covers every step up to its argument.
		// From 5 to 12 it serves 6 to 12 one at a time, and with t equal to at, step t is served
		// again. The loop leaves at one past t, hence the reset to t below.
		if (t < at)
			server.serve(-1);
		for (at = Math.min(at + 1, t); at <= t; at++)
			server.serve(at);
		at = t;
		waitFor(() -> map.time.getText().equals("Time " + t));
	}

	static BufferedImage render() {
		// Paints into an image of the canvas's size, so pixels can be checked without looking at
		// the screen; pixel and count mask off the alpha byte.
		BufferedImage im = new BufferedImage(map.cv.getWidth(), map.cv.getHeight(), BufferedImage.TYPE_INT_RGB);
		map.cv.paint(im.getGraphics());
		return im;
	}

	static int pixel(BufferedImage im, coordinates c) {
		// World coordinates go through screenX and screenY, so checks follow the current scale and
		// origin.
		return im.getRGB(map.cv.screenX(c.x), map.cv.screenY(c.y)) & 0xffffff;
	}

	static int count(BufferedImage im, Color c) {
		int n = 0;
		for (int x = 0; x < im.getWidth(); x++)
			for (int y = 0; y < im.getHeight(); y++)
				if ((im.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff))
					n++;
		return n;
	}

	static void act(Component c) {
		c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
	}

	/**
	 * The state is set before the event, so a listener that reads getState sees the new value;
	 * choose does the same.
	 */
	static void tick(Checkbox c, boolean on) {
		c.setState(on);
		c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	static void choose(Choice c, int i) {
		c.select(i);
		c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(i), ItemEvent.SELECTED));
	}

	// the start model at X1, the view at its origin
	static void reset() {
		// Index 5 is the Custom model. Calling setCustom again undoes flags that earlier tests
		// changed, and scale 1 with a scroll to 0,0 gives each test the same view.
		choose(map.choice1, 5);
		bm.ums[5].setCustom();
		map.displayScale.setText("1");
		act(map.displayScale);
		bm.scrollAbsXY(0, 0);
	}

	static void mouse(int id, int x, int y) {
		// A button-1 event with a click count of 1, sent straight to the canvas at canvas
		// coordinates.
		map.cv.dispatchEvent(new MouseEvent(map.cv, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void showsTheWorldStepByStep() throws Exception {
		reset();
		assertEquals("Connected", server.status(0));
		// The pool holds 12 buildings, 31 roads and 12 further objects.
		assertEquals(12 + 31 + 12, map.lp._pool.map.size());
		goTo(5);
		assertEquals(106, ((Pool.Humanoid)map.lp._pool.map.get(401)).position);
		// A point 1000 units above road 111's center in world y, used to read the road's drawn
		// color.
		coordinates road = new coordinates(bm.getRoad(111).center().x, bm.getRoad(111).center().y + 1000);
		BufferedImage im = render();
		assertEquals(0xff8000, pixel(im, bm.getBuilding(206).center));
		assertEquals(0xffafaf, pixel(im, road));	// 40 % blocked
		goTo(12);
		im = render();
		assertEquals(0x283c78, pixel(im, bm.getBuilding(206).center));
		assertEquals(0xffffff, pixel(im, road));
	}

	@Test
	public void zoomsByButtonsAndTypedScale() throws Exception {
		reset();
		// Each zoomIn doubles the scale, so two presses take X1 to X4; zoomOut halves it back to
		// 2.
		act(map.zoomIn);
		act(map.zoomIn);
		assertEquals("X4", map.displayScale.getText());
		act(map.zoomOut);
		assertEquals(2f, bm.newDisplayScale, 0);
		map.displayScale.setText("8");
		act(map.displayScale);
		assertEquals("X8", map.displayScale.getText());
		coordinates o = new coordinates(buildingMap.newOrigin);
		// Each bad entry is refused and leaves the scale and origin as they were; only the message
		// for 3 is checked in err.
		for (String bad : new String[] {"3", "X128", "big"}) {
			map.displayScale.setText(bad);
			act(map.displayScale);
			assertEquals(8f, bm.newDisplayScale, 0);
			assertEquals(o.hashValue(), buildingMap.newOrigin.hashValue());
		}
		assertTrue(err.toString().contains("Invalid scale 3.0"));
		// From X8, five presses stop at X64, the upper end of the scale.
		for (int i = 0; i < 5; i++)
			act(map.zoomIn);
		assertEquals("X64", map.displayScale.getText());
		map.displayScale.setText("4");
		act(map.displayScale);
		// Zooming out to 1 from the far corner pulls the origin back to min, since at X1 the view
		// holds the whole map.
		bm.scrollAbsXY(buildingMap.max.x, buildingMap.max.y);	// the upper right corner
		map.displayScale.setText("1");
		act(map.displayScale);
		assertEquals(buildingMap.min.hashValue(), buildingMap.newOrigin.hashValue());	// the whole map
	}

	@Test
	public void scrollsByScrollbarsAndDragWithinBounds() throws Exception {
		reset();
		act(map.zoomIn);
		act(map.zoomIn);
		render();
		// At X4 the view spans a quarter of the map's width and height.
		int w = buildingMap.distance.x / 4;
		map.hbar.setValue(buildingMap.min.x + w);
		map.hbar.dispatchEvent(new AdjustmentEvent(map.hbar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, map.hbar.getValue()));
		assertEquals(buildingMap.min.x + w, buildingMap.newOrigin.x);
		map.vbar.setValue(buildingMap.min.y);
		map.vbar.dispatchEvent(new AdjustmentEvent(map.vbar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, map.vbar.getValue()));
		// The vertical bar runs top down: its minimum is the map's top, where the view's lower
		// edge is max.y less a quarter of the height, within one unit of rounding.
		assertEquals(buildingMap.max.y - (int)Math.ceil(buildingMap.distance.y / 4f), buildingMap.newOrigin.y, 1);
		// An origin at max.x would put the view past the right edge, so the scroll is refused and
		// returns false.
		assertFalse(bm.scrollAbsX(buildingMap.max.x));
		render();
		int x = buildingMap.newOrigin.x, y = buildingMap.newOrigin.y;
		mouse(MouseEvent.MOUSE_PRESSED, 300, 200);
		mouse(MouseEvent.MOUSE_DRAGGED, 200, 150);	// the map follows the mouse left and up
		// Dragging the mouse left and up moves the origin up in world x and down in world y.
		assertTrue(buildingMap.newOrigin.x > x && buildingMap.newOrigin.y < y);
		y = buildingMap.newOrigin.y;
		mouse(MouseEvent.MOUSE_DRAGGED, 200, 400);	// down, past the top edge: refused
		assertEquals(y, buildingMap.newOrigin.y);
	}

	@Test
	public void clickShowsTheDescription() throws Exception {
		reset();
		render();
		coordinates b = bm.getBuilding(206).center, r = bm.getRoad(111).center();
		// The click is aimed through screenX and screenY at the building's center, so it hits at
		// the current scale.
		mouse(MouseEvent.MOUSE_CLICKED, map.cv.screenX(b.x), map.cv.screenY(b.y));
		assertEquals("Building 206", map.infoTitle.getText());
		assertTrue(map.info.getText().contains("fieryness"));
		mouse(MouseEvent.MOUSE_CLICKED, map.cv.screenX(r.x), map.cv.screenY(r.y));
		assertEquals("Road 111", map.infoTitle.getText());
	}

	@Test
	public void focusesOnTheEventTargetsEachStep() throws Exception {
		reset();
		goTo(4);
		act(map.zoomIn);
		act(map.zoomIn);
		render();
		// The Custom model starts with every event flag off, so going from step 4 to 5 keeps the
		// user's own origin.
		coordinates user = new coordinates(buildingMap.newOrigin);
		goTo(5);
		assertEquals(user.hashValue(), buildingMap.newOrigin.hashValue());
		map.showConfig();
		// The box writes straight into the Custom model, ums[5].
		tick(map.cf.evtFB, true);
		assertTrue(bm.ums[5].eventFB);
		goTo(6);
		coordinates c = map.lp.centerOfAgents(bm.ums[5]);
		// At X4 the view is a quarter of the map wide, so centering puts the origin half of that,
		// an eighth of the width, left of the agents' center.
		assertEquals(c.x - buildingMap.distance.x / 8, buildingMap.newOrigin.x, 1);
		tick(map.cf.evtFB, false);
		tick(map.cf.evtIgnition, true);
		tick(map.cf.evAutoScale, true);
		goTo(7);
		// With ignition and autoscale on, step 7 zooms to 64 and the origin sits half of a 64th of
		// the map, a 128th, left of and below the fire.
		assertEquals(64f, bm.newDisplayScale, 0);
		c = bm.getBuilding(206).center;	// the fire, in the middle of the view
		assertEquals(c.x - buildingMap.distance.x / 128, buildingMap.newOrigin.x, 1);
		assertEquals(c.y - buildingMap.distance.y / 128, buildingMap.newOrigin.y, 1);
	}

	@Test
	public void centerOfAgentsAndSuitableScale() throws Exception {
		reset();
		goTo(5);
		render();
		userModel um = new userModel();
		um.setCustom();
		// With no event flag set there is no target: the center's hash is 0 and the scale stays 1.
		assertEquals(0, map.lp.centerOfAgents(um).hashValue());
		assertEquals(1f, map.lp.suitableScale(um), 0);
		um.eventIgnition = true;
		assertEquals(bm.getBuilding(206).center.hashValue(), map.lp.centerOfAgents(um).hashValue());
		assertEquals(64f, map.lp.suitableScale(um), 0);
		um.eventFB = true;	// fire brigades on roads 106 and 124, the fire at (38000,38000)
		assertEquals(new coordinates(42666, 36000).hashValue(), map.lp.centerOfAgents(um).hashValue());
		// Adding the brigades moves the target off the fire and lowers the scale from 64 to 4.
		assertEquals(4f, map.lp.suitableScale(um), 0);
		goTo(12);
		// set with event false clears every event flag and leaves the show flags on, so eventDeath
		// alone picks the target, building 203.
		um.set("", true, false, false, false, false, true);
		um.eventDeath = true;
		assertEquals(bm.getBuilding(203).center.hashValue(), map.lp.centerOfAgents(um).hashValue());
	}

	@Test
	public void userModelsChangeWhatIsDrawn() throws Exception {
		reset();
		goTo(5);
		map.showConfig();
		// Audience, index 0, is built with open false, so the config window follows the choice and
		// disables its boxes; a choice in either window updates the other.
		choose(map.choice1, 0);
		assertEquals(0, map.cf.choice1.getSelectedIndex());
		assertFalse(map.cf.dspyAgentFB.isEnabled() || map.cf.evtFB.isEnabled() || map.cf.sndDeath.isEnabled());
		choose(map.cf.choice1, 5);
		assertEquals(5, map.choice1.getSelectedIndex());
		assertTrue(map.cf.dspyAgentFB.isEnabled());
		assertTrue(count(render(), Color.red) > 0);
		// Red shows at first; with fire brigades and burning buildings both unticked, no red pixel
		// is left and 206 loses 0xff8000.
		tick(map.cf.dspyAgentFB, false);
		tick(map.cf.dspyBuildingBurning, false);
		BufferedImage im = render();
		assertEquals(0, count(im, Color.red));
		assertNotEquals(0xff8000, pixel(im, bm.getBuilding(206).center));
		// Boxes write to the model in use, here Custom.
		tick(map.cf.dspyRoadDetails, true);
		assertTrue(bm.ums[5].showRoadDetails);
	}

	@Test
	public void configBoxesRedrawTheMapAtOnce() throws Exception {
		reset();
		// These checks capture the screen rather than calling render, because they test that a box
		// repaints the window itself.
		goTo(18);
		map.toFront();
		map.showConfig();
		// Moved beside the map so the config window does not cover the captured canvas.
		map.cf.setLocation(map.getWidth(), 0);	// beside the map
		assertTrue(count(onScreen(map.cv), Color.green) > 0);
		tick(map.cf.dspyAgentCV, false);
		assertEquals(0, count(onScreen(map.cv), Color.green));
		tick(map.cf.dspyAgentCV, true);
		assertTrue(count(onScreen(map.cv), Color.green) > 0);
		// Geek's CV flag is cleared before Geek is chosen, so the change must come from the
		// choice; setGeek afterwards restores Geek for later tests.
		bm.ums[4].showAgentCV = false;
		choose(map.cf.choice1, 4);	// Geek
		assertEquals(4, map.choice1.getSelectedIndex());
		assertEquals(0, count(onScreen(map.cv), Color.green));
		bm.ums[4].setGeek();
	}

	@Test
	public void soundsOnStartDeathAndFirePutOut() throws Exception {
		// sound 0 is printed when the viewer starts, before any reset, and is still in err.
		assertTrue(err.toString().contains("sound 0"));
		reset();
		// Search sounds are turned off for Custom; reset's setCustom turns them back on.
		bm.ums[5].soundSearch = false;
		for (int t = 6; t <= 10; t++) {
			err.reset();
			goTo(t);
			render();
			String heard = err.toString();
			// Between steps 6 and 10, only step 8, where the civilian count falls from 6 to 5,
			// gives sound 1, and only step 10 gives sound 3.
			assertEquals("step " + t, t == 8, heard.contains("sound 1"));
			assertEquals("step " + t, t == 10, heard.contains("sound 3"));
		}
	}

	@Test
	public void mapFilesLoadAndTransform() throws Exception {
		assertEquals(20, bm.nodes.size());
		assertEquals(31, bm.roads.size());
		assertEquals(12, bm.buildings.size());
		assertEquals(new coordinates(10000, 10000).hashValue(), buildingMap.saveMin.hashValue());
		assertEquals(new coordinates(90000, 70000).hashValue(), buildingMap.saveMax.hashValue());
		assertEquals(144e6, bm.getBuilding(201).areaAll, 0);
		assertEquals(new coordinates(20000, 10000).hashValue(), bm.getRoad(101).center().hashValue());
		reset();
		render();
		mapCanvas cv = map.cv;
		// Screen y grows downward while world y grows upward, so origin.y lands on the bottom row
		// and larger y is drawn higher. worldX and worldY undo the mapping exactly for these
		// values.
		assertEquals(cv.getHeight(), cv.screenY(buildingMap.origin.y));
		assertEquals(0, cv.screenX(buildingMap.origin.x));
		assertTrue(cv.screenY(50000) < cv.screenY(40000));
		assertEquals(123, cv.screenX(cv.worldX(123)));
		assertEquals(45, cv.screenY(cv.worldY(45)));
	}

	@Test
	public void insideAndDamage() throws Exception {
		reset();
		goTo(12);
		building b = bm.getBuilding(206);
		assertTrue(b.inside(b.center.x, b.center.y));
		assertFalse(b.inside(44000, 44000));	// the L's notch
		// damage scales its argument by the broken fraction: 0.6 × 2.0 = 1.2.
		assertEquals(1.2, b.damage(2.0), 1e-9);	// 60 % broken
		assertEquals(b.areaAll, b.burnedArea(), 0);
		road r = bm.getRoad(115);
		// Road 115 reaches more than 1400 but less than 1600 units above its center.
		assertTrue(r.inside(r.center().x, r.center().y + 1400));
		assertFalse(r.inside(r.center().x, r.center().y + 1600));
		assertEquals(0.2, r.damage(1.0), 1e-9);	// 20 % blocked
		assertEquals(0, bm.getRoad(111).damage(1.0), 0);
	}

	@Test
	public void statusReportFollowsTheStepsUntilClosed() throws Exception {
		reset();
		goTo(2);
		// demo opens the status report in a demoFrame.
		act(map.demo);
		demoFrame d = map.df;
		assertTrue(d.isShowing());
		BufferedImage before = onScreen(d.canvas1);
		goTo(9);
		// More blue by step 9 shows that the report draws the steps served since step 2.
		assertTrue(count(onScreen(d.canvas1), Color.blue) > count(before, Color.blue));
		// Map.lang and each canvas's lang follow the language boxes: 1 for japanese, 0 for
		// english.
		tick(d.japanese, true);
		assertEquals(1, Map.lang);
		assertEquals(1, d.canvas5.lang);
		tick(d.english, true);
		assertEquals(0, d.canvas3.lang);
		// After the close the test expects demo to make a new frame rather than show the old one
		// again.
		d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
		assertNull(map.df);
		goTo(10);
		act(map.demo);
		assertNotSame(d, map.df);
		assertTrue(map.df.isShowing());
	}

	static BufferedImage onScreen(Component c) throws Exception {
		// invokeAndWait returns only after the events already queued, and the sleep lets the
		// repaint reach the screen before Robot copies the component's area; this needs a real
		// display.
		EventQueue.invokeAndWait(() -> {});
		Thread.sleep(300);
		return new Robot().createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
	}

	@Test
	public void figuresOfEachStep() throws Exception {
		reset();
		goTo(12);
		logPool lp = map.lp;
		// The arrays are indexed by step; at step 12 they already hold steps 7 and 8.
		assertEquals(6, lp.civilians[7]);
		assertEquals(5, lp.civilians[8]);	// 303 died
		assertEquals(0, lp.burned[2], 0);
		double all = 0;
		for (Object b : bm.buildings.values())
			all += ((building)b).areaAll;
		// burned holds a percentage of all building area: 0 at step 2, and by step 3 the whole of
		// 206.
		assertEquals(100 * bm.getBuilding(206).areaAll / all, lp.burned[3], 1e-9);
		assertEquals(1.4, lp.buildingDamage[0], 1e-9);	// 20 + 40 + 10 + 70 % broken
		assertEquals(2.0, lp.buildingDamage[12], 1e-9);	// and 206 at 60 %
		// roadDamage sums the blocked fractions per step, just as buildingDamage sums the broken
		// ones.
		assertEquals(0.8, lp.roadDamage[0], 1e-9);
		assertEquals(0.2, lp.roadDamage[12], 1e-9);
	}
}
