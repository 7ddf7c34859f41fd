/*
 * Stand-in for the outside rescue.Pool, which cannot be had here: a small working replacement
 * written from its callers (buildingMap, logPool). It holds the world's objects by id and reads
 * an object list: objects "int type, int id, then pairs int property, int value, closed by
 * property 0", the list closed by type 0.
 */
package rescue;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class Pool {
	public static final int BUILDING = 1, ROAD = 2, CIVILIAN = 3, FIRE_BRIGADE = 4, AMBULANCE_TEAM = 5, POLICE_FORCE = 6;
	public static final int POSITION = 1, HP = 2, BURIEDNESS = 3, FIERYNESS = 4, BROKENNESS = 5, BLOCK = 6;

	public Hashtable map = new Hashtable();	// Integer id -> _Object

	public static class _Object {
		public int id;

		void set(int property, int value) {
		}
	}

	public static class MovingObject extends _Object {
		public int position;	// id of the building or road it is on

		void set(int property, int value) {
			if (property == POSITION)
				position = value;
		}
	}

	public static class Humanoid extends MovingObject {
		public int type;
		public int hp = 10000, buriedness;

		void set(int property, int value) {
			if (property == HP)
				hp = value;
			else if (property == BURIEDNESS)
				buriedness = value;
			else
				super.set(property, value);
		}
	}

	public static class Building extends _Object {
		public int fieryness, brokenness;

		void set(int property, int value) {
			if (property == FIERYNESS)
				fieryness = value;
			else if (property == BROKENNESS)
				brokenness = value;
		}
	}

	public static class Road extends _Object {
		public int block;

		void set(int property, int value) {
			if (property == BLOCK)
				block = value;
		}
	}

	// reads an object list into the pool: new objects are added, known ones updated
	public void read(DataInputStream in) throws IOException {
		for (int type = in.readInt(); type != 0; type = in.readInt()) {
			Integer id = in.readInt();
			_Object o = (_Object)map.get(id);
			if (o == null) {
				if (type == BUILDING)
					o = new Building();
				else if (type == ROAD)
					o = new Road();
				else {
					o = new Humanoid();
					((Humanoid)o).type = type;
				}
				o.id = id;
				map.put(id, o);
			}
			for (int p = in.readInt(); p != 0; p = in.readInt())
				o.set(p, in.readInt());
		}
	}
}
