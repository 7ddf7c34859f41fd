package viewer;

/**
 * A point of the map, in world units.
 */
public class coordinates {
	public int x, y;

	public coordinates() {
	}

	public coordinates(int x, int y) {
		set(x, y);
	}

	public coordinates(coordinates c) {
		set(c);
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void set(coordinates c) {
		set(c.x, c.y);
	}

	public void print() {
		System.out.println("(" + x + "," + y + ")");
	}

	// a key unique per point
	public long hashValue() {
		return ((long)x << 32) | (y & 0xffffffffL);
	}
}
