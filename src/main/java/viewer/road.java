/*
 * Reads one road from a map file and takes its end points from nodes already loaded. It builds a
 * rectangle of the road's width around the segment, which is used for drawing and hit tests.
 * Drawing tints the road red by the block value of the Pool.Road that logPool links, and damage
 * feeds the status report.
 */
package viewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.io.IOException;

import rescue.Pool;

/**
 * Road record: id, start node id, end node id, width. The nodes must be loaded first.
 */
public class road extends displayObject {
	public Integer startNodeID, endNodeID;
	int width;
	public Pool.Road pr;
	coordinates start, end;
	Polygon shape = new Polygon();	// the strip the road covers

	road(CookedDataInputStream cis, buildingMap bm) throws IOException {
		super(cis, bm);
		startNodeID = cis.readCookedLong();
		endNodeID = cis.readCookedLong();
		width = cis.readCookedLong();
		// getNode must find both node ids, so the nodes have to be loaded before the roads.
		start = bm.getNode(startNodeID).pos;
		end = bm.getNode(endNodeID).pos;
		// The length is at least 1, so a road whose ends coincide does not divide by zero; its
		// rectangle collapses to a point.
		double len = Math.max(1, Math.hypot(end.x - start.x, end.y - start.y));
		// (nx, ny) is the left normal scaled to half the width; for example, a road from (0,0) to
		// (100,0) of width 10 gives (0,5), a strip from y -5 to 5.
		int nx = (int)(-(end.y - start.y) * width / 2 / len);
		int ny = (int)((end.x - start.x) * width / 2 / len);
		shape.addPoint(start.x + nx, start.y + ny);
		shape.addPoint(end.x + nx, end.y + ny);
		shape.addPoint(end.x - nx, end.y - ny);
		shape.addPoint(start.x - nx, start.y - ny);
	}

	public coordinates center() {
		return new coordinates((start.x + end.x) / 2, (start.y + end.y) / 2);
	}

	public boolean draw(mapCanvas cv, Graphics g) {
		Polygon s = cv.toScreen(shape);
		if (!cv.visible(s))
			return false;
		userModel um = um();
		int block = pr != null && um.showRoadBlock ? pr.block : 0;
		// Block 100 gives green and blue of 55, a deep red, and block 0 gives white.
		g.setColor(new Color(255, 255 - block * 2, 255 - block * 2));
		g.fillPolygon(s);
		if (um.showRoadOutline) {
			g.setColor(Color.black);
			g.drawPolygon(s);
		}
		if (um.showRoadPathway) {
			g.setColor(Color.lightGray);
			g.drawLine(cv.screenX(start.x), cv.screenY(start.y), cv.screenX(end.x), cv.screenY(end.y));
		}
		if (um.showRoadDetails && bm.displayScale >= 16) {
			g.setColor(Color.blue);
			g.drawString("" + id, cv.screenX(center().x), cv.screenY(center().y));
		}
		return true;
	}

	public boolean inside(int x, int y) {
		return shape.contains(x, y);
	}

	public double damage(double unit) {
		return pr == null ? 0 : unit * pr.block / 100.0;
	}

	public String descriptionAll() {
		String s = "Road " + id + " from node " + startNodeID + " to node " + endNodeID + ", width " + width;
		if (pr != null)
			s += "\nblock " + pr.block + "%";
		return s;
	}
}
