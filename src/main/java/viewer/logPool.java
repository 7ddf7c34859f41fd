/*
 * Keeps the viewer's copy of the simulation world, received over UDP. run sends VK_CONNECT and
 * then applies every datagram. KV_CONNECT_OK replaces the Pool and links each map building and
 * road to its pool object, and KV_UPDATE merges one step into the pool. Both record the per-step
 * figures under the buildingMap lock before Map.step is called. The other methods serve the
 * drawing and view code: agent positions, Event Jump targets with their mean and a scale that fits
 * them, and humanoid drawing with sound triggers tracked in drawn.
 */
package viewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rescue.LongUDPSocket;
import rescue.Pool;

/**
 * The world as the server sends it: connects, applies each message to the pool, and tells Map
 * that a step arrived.
 */
public class logPool extends Thread {
	static final int HEADER_NULL = 0x00;
	static final int VK_CONNECT = 0x20;
	static final int VK_ACKNOWLEDGE = 0x21;
	static final int KV_CONNECT_OK = 0x60;
	static final int KV_UPDATE = 0x63;

	// agent colours by type: civilian, fire brigade, ambulance team, police force
	static final Color agentColor[] = {null, null, null, Color.green, Color.red, Color.white, Color.blue};

	public Pool _pool = new Pool();
	buildingMap bm;
	Map mp;
	LongUDPSocket socket;
	InetAddress host;
	int port;
	Hashtable drawn = new Hashtable();	// humanoid id -> {hp, buriedness} as last drawn

	// the figures of each step up to last, as statCanvas draws them
	int last = -1;
	/**
	 * Each array has timeLimit + 1 slots, one per step from 0 to timeLimit; record ignores any
	 * other step.
	 */
	int civilians[] = new int[Map.timeLimit + 1];
	double burned[] = new double[Map.timeLimit + 1];	// % of the buildings' area
	double buildingDamage[] = new double[Map.timeLimit + 1];
	double roadDamage[] = new double[Map.timeLimit + 1];

	public logPool(buildingMap _bm, Map _mp, InetAddress _host, int _port) throws IOException {
		bm = _bm;
		mp = _mp;
		host = _host;
		port = _port;
		socket = new LongUDPSocket();
	}

	public void run() {
		try {
			// The server's reply comes back through the same socket and is handled by receive like
			// any other message.
			send(VK_CONNECT, -1, 0, 0);
			while (true)
				receive(new DataInputStream(socket.receive()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void send(int... data) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		for (int i = 0; i < data.length; i++)
			out.writeInt(data[i]);
		socket.send(baos.toByteArray(), host, port);
	}

	// applies one message: the world (KV_CONNECT_OK) or a step (KV_UPDATE)
	void receive(DataInputStream in) throws IOException {
		// One datagram may carry several sections, each a header and a length, until a HEADER_NULL
		// header ends it.
		for (int header = in.readInt(); header != HEADER_NULL; header = in.readInt()) {
			int length = in.readInt();
			int time;
			// Holding bm's monitor keeps the pool change, the relinking of buildings and roads,
			// and the recorded figures together for any code that also synchronizes on bm.
			synchronized (bm) {
				if (header == KV_CONNECT_OK) {
					time = 0;
					// A fresh Pool and an empty drawn table mean that a reconnect starts without
					// stale objects or stale death and rescue sounds.
					_pool = new Pool();
					_pool.read(in);
					drawn.clear();
					for (Enumeration e = bm.buildings.elements(); e.hasMoreElements();) {
						building b = (building)e.nextElement();
						b.pb = (Pool.Building)_pool.map.get(b.id);
					}
					for (Enumeration e = bm.roads.elements(); e.hasMoreElements();) {
						road r = (road)e.nextElement();
						r.pr = (Pool.Road)_pool.map.get(r.id);
					}
				} else if (header == KV_UPDATE) {
					time = in.readInt();
					_pool.read(in);
				} else {
					// An unknown section is skipped by its length so the next header is read in
					// the right place, and no step is reported for it.
					in.skipBytes(length);
					continue;
				}
				record(time);
			}
			// The acknowledgement and Map.step run after the lock is released, so the network send
			// and the window update do not hold bm.
			if (header == KV_CONNECT_OK)
				send(VK_ACKNOWLEDGE, -1, 0);
			mp.step(time);
		}
	}

	void record(int t) {
		// A step outside 0 to timeLimit is not recorded, and last keeps its previous value.
		if (t < 0 || t > Map.timeLimit)
			return;
		last = t;
		civilians[t] = 0;
		for (Enumeration e = _pool.map.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof Pool.Humanoid && ((Pool.Humanoid)o).type == Pool.CIVILIAN && ((Pool.Humanoid)o).hp > 0)
				civilians[t]++;
		}
		double area = 0, area_burned = 0;
		buildingDamage[t] = roadDamage[t] = 0;
		for (Enumeration e = bm.buildings.elements(); e.hasMoreElements();) {
			building b = (building)e.nextElement();
			area += b.areaAll;
			area_burned += b.burnedArea();
			buildingDamage[t] += b.damage(1.0);
		}
		// The share of all footprint area with a nonzero fieryness, which includes fires already
		// put out; for example, 300 of 1200 gives 25.
		burned[t] = area > 0 ? 100 * area_burned / area : 0;
		for (Enumeration e = bm.roads.elements(); e.hasMoreElements();)
			roadDamage[t] += ((road)e.nextElement()).damage(1.0);
	}

	public coordinates agentPosition(Pool._Object obj) {
		Integer pos = ((Pool.MovingObject)obj).position;
		building b = bm.getBuilding(pos);
		if (b != null)
			return new coordinates(b.center);
		road r = bm.getRoad(pos);
		if (r != null)
			return r.center();
		// A position that is neither a known building nor a known road yields (0,0).
		return new coordinates();
	}

	public String objectInfo(Pool._Object obj) {
		Pool.Humanoid h = (Pool.Humanoid)obj;
		return "Agent " + h.id + " of type " + h.type + " on " + h.position + ", hp " + h.hp + ", buriedness " + h.buriedness;
	}

	// positions of the objects the model's Event Jump boxes select
	Vector targets(userModel um) {
		Vector v = new Vector();
		for (Enumeration e = _pool.map.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof Pool.Humanoid) {
				Pool.Humanoid h = (Pool.Humanoid)o;
				if ((um.eventFB && h.type == Pool.FIRE_BRIGADE) || (um.eventRT && h.type == Pool.AMBULANCE_TEAM)
						|| (um.eventPF && h.type == Pool.POLICE_FORCE) || (um.eventDeath && h.hp == 0))
					v.addElement(agentPosition(h));
			} else if (o instanceof Pool.Building && um.eventIgnition) {
				Pool.Building pb = (Pool.Building)o;
				building b = bm.getBuilding(pb.id);
				if (b != null && pb.fieryness >= 1 && pb.fieryness <= 3)
					v.addElement(b.center);
			}
		}
		return v;
	}

	// the mean position of the targets, (0,0) when none
	public coordinates centerOfAgents(userModel um) {
		return mean(targets(um));
	}

	coordinates mean(Vector v) {
		coordinates c = new coordinates();
		if (v.size() == 0)
			return c;
		long x = 0, y = 0;
		for (int i = 0; i < v.size(); i++) {
			x += ((coordinates)v.elementAt(i)).x;
			y += ((coordinates)v.elementAt(i)).y;
		}
		// The sums are longs so many large coordinates do not overflow before the division; for
		// example, (0,0) and (10,20) give (5,10).
		c.set((int)(x / v.size()), (int)(y / v.size()));
		return c;
	}

	// the largest of 1, 2, 4 .. 64 at which a window centred on the targets holds them all
	public float suitableScale(userModel um) {
		Vector v = targets(um);
		if (v.size() == 0)
			return 1;
		coordinates c = mean(v);
		int dx = 0, dy = 0;
		for (int i = 0; i < v.size(); i++) {
			coordinates p = (coordinates)v.elementAt(i);
			dx = Math.max(dx, Math.abs(p.x - c.x));
			dy = Math.max(dy, Math.abs(p.y - c.y));
		}
		float s = 64;
		// Halves from 64 while the targets' spread exceeds the window. For example, with
		// distance.x 1000 and dx 100, 200 is above 1000/s until s reaches 4.
		while (s > 1 && (2 * dx > buildingMap.distance.x / s || 2 * dy > buildingMap.distance.y / s))
			s /= 2;
		return s;
	}

	// draws the humanoids of the shown types; true when one died (with the death sound on) or was
	// dug out (with the search sound on) since the last frame
	public boolean drawMovingObject(mapCanvas cv, Graphics g) {
		userModel um = bm.ums[bm.cumn];
		boolean sound = false;
		for (Enumeration e = _pool.map.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (!(o instanceof Pool.Humanoid))
				continue;
			Pool.Humanoid h = (Pool.Humanoid)o;
			// The hp and buriedness from the previous draw decide the sound, so a humanoid seen
			// for the first time does not trigger one.
			int last[] = (int[])drawn.get(h.id);
			if (last != null && ((um.soundDeath && last[0] > 0 && h.hp == 0) || (um.soundSearch && last[1] > 0 && h.buriedness == 0)))
				sound = true;
			// The state is stored for every humanoid, shown or not, so a hidden type does not
			// sound later on old values.
			drawn.put(h.id, new int[] {h.hp, h.buriedness});
			if (!(h.type == Pool.CIVILIAN ? um.showAgentCV : h.type == Pool.FIRE_BRIGADE ? um.showAgentFB
					: h.type == Pool.AMBULANCE_TEAM ? um.showAgentRT : um.showAgentPF))
				continue;
			coordinates c = agentPosition(h);
			// agents on one place are spread a little
			int x = cv.screenX(c.x) + (h.id % 5 - 2) * 5, y = cv.screenY(c.y) + (h.id / 5 % 3 - 1) * 5;
			if (um.showAgentICON) {
				Image i = h.hp == 0 ? bm.iconDead : h.type == Pool.CIVILIAN ? bm.iconMan[h.id % 10]
					: h.type == Pool.FIRE_BRIGADE ? bm.iconFF : h.type == Pool.AMBULANCE_TEAM ? bm.iconDR : bm.iconRM;
				g.drawImage(i, x - 8, y - 8, cv);
			} else {
				g.setColor(h.hp == 0 ? Color.black : agentColor[h.type]);
				g.fillOval(x - 4, y - 4, 8, 8);
				g.setColor(Color.black);
				g.drawOval(x - 4, y - 4, 8, 8);
			}
		}
		return sound;
	}
}
