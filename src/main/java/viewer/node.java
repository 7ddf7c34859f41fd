/*
 * Reads one map node: its id through displayObject, then its x and y position.
 */
package viewer;

import java.io.IOException;

/**
 * Node record: id, x, y.
 */
public class node extends displayObject {
	public coordinates pos;

	node(CookedDataInputStream cis, buildingMap bm) throws IOException {
		super(cis, bm);
		pos = new coordinates(cis.readCookedLong(), cis.readCookedLong());
	}
}
