/*
 * Draws buildingMap's contents on an AWT canvas and converts between screen pixels and world
 * coordinates, using buildingMap's origin, distance and displayScale. A mouse press records a
 * point, and a drag scrolls the map by the world distance moved. A click looks up the building, or
 * failing that the road, under the pointer and shows its description through Map.
 */
package viewer;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The map. World y goes up; the window shows origin .. origin + distance / displayScale.
 * A click shows the building or road under the mouse, a drag scrolls.
 */
public class mapCanvas extends Canvas {
	buildingMap bm;
	Map mp;
	Point drag;

	public mapCanvas(buildingMap _bm, Map _mp) {
		bm = _bm;
		mp = _mp;
		MouseAdapter m = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				drag = e.getPoint();
			}
			public void mouseClicked(MouseEvent e) {
				click(e.getX(), e.getY());
			}
			public void mouseDragged(MouseEvent e) {
				dragTo(e.getPoint());
			}
		};
		addMouseListener(m);
		addMouseMotionListener(m);
	}

	public void paint(Graphics g) {
		bm.draw(this, g);
	}

	public void update(Graphics g) {
		// Overriding update skips AWT's default clearing of the background before paint.
		paint(g);
	}

	// pixels per world unit
	double kx() {
		// For example, scale 2, a canvas width of 640 and a distance.x of 1280 give 1 pixel per
		// world unit.
		return bm.displayScale * getSize().width / buildingMap.distance.x;
	}

	double ky() {
		return bm.displayScale * getSize().height / buildingMap.distance.y;
	}

	public int screenX(int x) {
		return (int)Math.round((x - buildingMap.origin.x) * kx());
	}

	public int screenY(int y) {
		// Subtracting from the height flips the axis, so the origin's world y lands on the bottom
		// edge of the canvas.
		return getSize().height - (int)Math.round((y - buildingMap.origin.y) * ky());
	}

	public int worldX(int sx) {
		return buildingMap.origin.x + (int)Math.round(sx / kx());
	}

	public int worldY(int sy) {
		return buildingMap.origin.y + (int)Math.round((getSize().height - sy) / ky());
	}

	Polygon toScreen(Polygon p) {
		Polygon s = new Polygon();
		for (int i = 0; i < p.npoints; i++)
			s.addPoint(screenX(p.xpoints[i]), screenY(p.ypoints[i]));
		return s;
	}

	boolean visible(Polygon s) {
		return s.getBounds().intersects(0, 0, getSize().width, getSize().height);
	}

	void click(int sx, int sy) {
		int x = worldX(sx), y = worldY(sy);
		building b = bm.findBuilding(x, y);
		if (b != null) {
			mp.setInfoText("Building " + b.id, b.descriptionAll());
			return;
		}
		road r = bm.findRoad(x, y);
		if (r != null)
			mp.setInfoText("Road " + r.id, r.descriptionAll());
	}

	// the map follows the mouse
	void dragTo(Point p) {
		// drag moves only when buildingMap accepts the scroll, so a refused move is measured from
		// the old point on the next event.
		if (bm.scrollRelativeXY((int)((drag.x - p.x) / kx()), (int)((drag.y - p.y) / ky()))) {
			drag = p;
			mp.viewChanged();
		}
	}
}
