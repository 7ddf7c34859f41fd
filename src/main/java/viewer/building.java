/*
 * Reads one building from a map file and draws it on the map canvas. Its colour comes from the
 * Pool.Building that logPool attaches as pb: a burning state uses the fire table, otherwise the
 * grey is darkened by brokenness. It also supplies the area, burned area and damage that the
 * status report sums. Through drawnFieryness and clearStatus, it tells whether a fire started or
 * ended since the last snapshot.
 */
package viewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.io.IOException;

import rescue.Pool;

/**
 * Building record: id, centre x, y, n, then the n vertices of its footprint.
 */
public class building extends displayObject {
	// fieryness 1-3 burning, 4 put out
	static final Color fire[] = {new Color(255, 200, 0), new Color(255, 128, 0), new Color(220, 0, 0), new Color(40, 60, 120)};

	public coordinates center;
	public Pool.Building pb;
	public double areaAll;		// footprint area
	Polygon shape = new Polygon();
	int drawnFieryness = 0;		// as of the last clearStatus

	building(CookedDataInputStream cis, buildingMap bm) throws IOException {
		super(cis, bm);
		center = new coordinates(cis.readCookedLong(), cis.readCookedLong());
		int n = cis.readCookedLong();
		for (int i = 0; i < n; i++)
			shape.addPoint(cis.readCookedLong(), cis.readCookedLong());
		double a = 0;
		// Shoelace formula over the vertices, wrapping from the last back to the first; for
		// example, a 10 by 20 rectangle sums to plus or minus 400, which gives an area of 200.
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			a += (double)shape.xpoints[i] * shape.ypoints[j] - (double)shape.xpoints[j] * shape.ypoints[i];
		}
		areaAll = Math.abs(a) / 2;
	}

	// true when the building is in view and drawn
	public boolean draw(mapCanvas cv, Graphics g) {
		Polygon s = cv.toScreen(shape);
		if (!cv.visible(s))
			return false;
		userModel um = um();
		Color c = new Color(180, 180, 180);
		// A fieryness above 4 is clamped to the last colour, at index 3.
		if (pb != null && um.showBuildingBurning && pb.fieryness > 0)
			c = fire[Math.min(pb.fieryness, 4) - 1];
		else if (pb != null && um.showBuildingBroken)
			c = new Color(180 - pb.brokenness, 180 - pb.brokenness, 180 - pb.brokenness);
		g.setColor(c);
		g.fillPolygon(s);
		if (um.showBuildingOutline) {
			g.setColor(Color.black);
			g.drawPolygon(s);
		}
		if (um.showBuildingDetails && bm.displayScale >= 16) {
			g.setColor(Color.black);
			g.drawString("" + id, cv.screenX(center.x), cv.screenY(center.y));
		}
		return true;
	}

	public boolean inside(int x, int y) {
		return shape.contains(x, y);
	}

	public double damage(double unit) {
		return pb == null ? 0 : unit * pb.brokenness / 100.0;
	}

	public double burnedArea() {
		return pb != null && pb.fieryness > 0 ? areaAll : 0;
	}

	public boolean justBurned() {
		// Compares the last snapshot with the current state; for example, 0 then 2 counts as just
		// burned, and 2 then 4 as just extinguished.
		return drawnFieryness == 0 && pb.fieryness >= 1 && pb.fieryness <= 3;
	}

	public boolean justExtinguished() {
		return drawnFieryness >= 1 && drawnFieryness <= 3 && pb.fieryness == 4;
	}

	public void clearStatus() {
		if (pb != null)
			drawnFieryness = pb.fieryness;
	}

	public String descriptionAll() {
		String s = "Building " + id + " at (" + center.x + "," + center.y + "), area " + (long)areaAll;
		if (pb != null)
			s += "\nfieryness " + pb.fieryness + (pb.fieryness == 4 ? " (put out)" : pb.fieryness > 0 ? " (burning)" : "")
				+ ", brokenness " + pb.brokenness;
		return s;
	}
}
