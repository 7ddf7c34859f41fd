/*
 * Loads building, node and road records from resource streams into id-keyed tables, tracks the
 * map's bounding box, and keeps a pending view (newOrigin, newDisplayScale) that the zoom and
 * scroll methods change and clamp to margin-widened bounds. draw() first calls adjustRatio to fit
 * those bounds to the canvas. It then commits the pending view and paints roads, buildings, moving
 * objects, cursor and bubble into an offscreen image, summing damage and burned area as it goes.
 * loadBuilding must run before adjustRatio or any view method, loadNode before loadRoad, and
 * attachObject before draw or focus. Bounds and view fields are static, so every instance shares
 * them.
 */
package viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.TextField;
import java.awt.image.ImageProducer;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import rescue.Pool;

public class buildingMap extends Frame
{
	URL baseURL;			// my URL
	static long figureID;		// Figure ID
	/**
	 * Filled from the header in loadBuildingHeader and only printed afterwards.
	 */
	static coordinates offset = new coordinates();	
	/**
	 * Starts at the extreme int values so the first building centre replaces it. After adjustRatio
	 * it holds the widened display bounds, not the raw extents.
	 */
	static coordinates min = new coordinates(Integer.MAX_VALUE,Integer.MAX_VALUE);
	static coordinates max = new coordinates(Integer.MIN_VALUE,Integer.MIN_VALUE);
	/**
	 * Raw building extents captured at the end of loadBuilding. adjustRatio rebuilds min and max
	 * from them on every recompute, and center() and scale() read them.
	 */
	static coordinates saveMin , saveMax;
	static float mRatio;		// w/h

	long nBuilding;
	long nNode;
	long nRoad;

	/**
	 * Keyed by an object's centre hashValue; a later building or road with the same hash replaces
	 * the earlier entry after a warning.
	 */
	Hashtable positionObject = new Hashtable(45000);
	Hashtable buildings = new Hashtable(15000);
	Hashtable nodes = new Hashtable(15000);
	Hashtable roads = new Hashtable(15000);

	drawing hw = new drawing();

	public userModel ums[];
	/**
	 * Index into ums; the selected model drives the auto-scale and agent-centre choices in focus.
	 */
	public int cumn = 0;	// current user model number
	
	/**
	 * displayScale is the scale committed in draw, while newDisplayScale is the pending one that
	 * zoom and scroll methods change. changed is cleared at the end of draw.
	 */
	public float displayScale = 1.0f;
	public float newDisplayScale = displayScale;
	boolean changed = true;

	/**
	 * distance is the width and height of the display bounds and is null until adjustRatio first
	 * runs, so view methods that divide by it need that call first.
	 */
	static coordinates distance,origin,newOrigin;	
	/**
	 * Records the last view passed to setSentDisplayInfo so sentDisplayChanged can detect a
	 * difference.
	 */
	static coordinates sentOrigin;	// origin sent previously
	static float sentDisplayScale;
	/**
	 * Cleared whenever the bounds or the committed view change.
	 */
	static boolean displayPositionValid = false;

	logPool lp = null;
	/*** icons ***/
	static Map mp;
	public Image iconRM,iconDR,iconFF,iconMan[] = new Image[10],iconFR,iconBubble,iconSaved,iconDead,iconSearch,iconFire;
	public double damageBuilding,damageRoad;
	/**
	 * Per-unit factors passed to damage() when draw sums road and building damage.
	 */
	static double unitBValue = 1.0;
	static double unitRValue = 1.0;
	/**
	 * Reset and re-accumulated on every draw.
	 */
	public double areaBurned = 0.0;
	public double areaAll = 0.0;

	/**
	 * Filled in the constructor in the same index order as cursorFilename.
	 */
	public Image cursorImage[] = new Image[7];
	public Image bbubble;
	private String cursorFilename[] = {"icon/cursor-red.gif","icon/cursor-blue.gif","icon/cursor-green.gif",
			"icon/cursor-magenta.gif","icon/cursor-orange.gif","icon/cursor-yellow.gif","icon/cursor-cyan.gif"};
	public cursor cur;

	// margin (fraction) around the boundary of buildings
	static final float margin = 0.10f;
	
	// lookup by id
	public road getRoad(Integer id)
	{
		return (road)roads.get(id);
	}

        public building getBuilding(Integer id)
        {
                return (building)buildings.get(id);
        }

	public node getNode(Integer id)
	{
		return (node)nodes.get(id);
	}

  	/**
  	 * Midpoint of the raw extents, truncated to int: min (0,0) and max (101,51) give (50,25).
  	 */
  	public coordinates center() //returns center of current map
        {
                return new coordinates((int)((saveMax.x + saveMin.x)*0.5), (int)((saveMax.y + saveMin.y)*0.5));
        }

  	/**
  	 * Larger side of the raw extents, ignoring the margin and canvas widening.
  	 */
  	public double scale() //returns current map size
        {
                return Math.max(saveMax.x - saveMin.x, saveMax.y - saveMin.y);
        }

	// constructor
	public buildingMap(URL url,Map _mp,MediaTracker mt)
	{
		// save my url
		baseURL = url;

		// Stored in a static field, so the last constructed instance's Map is used by all
		// instances.
		mp = _mp;
		// load Icons
		try {
			// patrol car
			iconRM = 
				createImage((ImageProducer)(getClass().
				getResource("icon/patrolcar.gif")).getContent());
			// Tracker ids 2 to 15 go to the vehicle, fire and person icons. The bubble, status and
			// cursor images are not registered, so waiting on the tracker does not cover them.
			mt.addImage(iconRM,2);
			//ambulance
			iconDR = 
				createImage((ImageProducer)(getClass().getResource("icon/ambulance.gif")).getContent());
			mt.addImage(iconDR,3);
			//fireengine
			iconFF = 
				createImage((ImageProducer)(getClass().getResource("icon/fireengine.gif")).getContent());
			mt.addImage(iconFF,4);

			iconFR =
				createImage((ImageProducer)(getClass().getResource("icon/fire.gif")).getContent());
			mt.addImage(iconFR,5);

			//man
			for(int i = 0; i < 10; i++){
			   	String filename = "icon/man0" + i + ".gif";
				iconMan[i] = createImage((ImageProducer)(getClass().getResource(filename)).getContent());
				// Person icons man00 to man09 take tracker ids 6 to 15.
				mt.addImage(iconMan[i],6 + i);
			}
			//bubble
			iconBubble = 
				createImage((ImageProducer)(getClass().getResource("icon/bubble.gif")).getContent());
			//status
			iconSaved = 
				createImage((ImageProducer)(getClass().getResource("icon/saved.gif")).getContent());
			iconDead = 
				createImage((ImageProducer)(getClass().getResource("icon/dead.gif")).getContent());
			iconSearch = 
				createImage((ImageProducer)(getClass().getResource("icon/search.gif")).getContent());
			iconFire = 
				createImage((ImageProducer)(getClass().getResource("icon/fire.gif")).getContent());
			//bubble
			bbubble = 
				createImage((ImageProducer)(getClass().getResource("icon/bbubble.gif")).getContent());
			// cursor
			for(int i = 0; i < 7; i++){
				cursorImage[i] = createImage((ImageProducer)(getClass().getResource(cursorFilename[i])).getContent());
			}

			if(iconRM == null)
				System.err.println("icon load failed");
				
			// The bubble helper starts at (0,0) with the large bubble image.
			hw.newBubbleIcon(0f,0f,bbubble);
		}catch (Exception e)
		{
			System.err.println("Can't load icon");
		}
		mp.soundEffect(0);

		// Six models are set up, one per role preset. cumn = 5 selects the custom one.
		ums = new userModel[6];
		ums[0] = new userModel();	// Audience
		ums[0].setAudience();
		ums[1] = new userModel();	// Supervisor
		ums[1].setSupervisor();
		ums[2] = new userModel();	// Agent Developer
		ums[2].setAgentDeveloper();
		ums[3] = new userModel();	// Simulator Developer
		ums[3].setSimulatorDeveloper();
		ums[4] = new userModel();
		ums[4].setGeek();
		ums[5] = new userModel();
		ums[5].setCustom();
		cumn = 5;

		// The cursor starts with the first image, the red one.
		cur = new cursor(0f,0f,cursorImage[0]);
	}

	/**
	 * Reads the header, then exactly nBuilding records, widening min and max by each centre. Any
	 * exception aborts and returns false, leaving the records read so far in the tables.
	 */
	public boolean loadBuilding(String file)
	{
		CookedDataInputStream cis = null;
		try{
			InputStream in = getClass().getResourceAsStream(file);
			cis = new CookedDataInputStream(in);
			nBuilding = loadBuildingHeader(cis);
			for(int i = 0;i < nBuilding;i++)
			{
				building d = new building(cis,this);
				buildings.put(d.id,d);		// put data
				if(d.center.x < min.x)
					min.x = d.center.x;
                                if(d.center.y < min.y)
                                        min.y = d.center.y;
                                if(d.center.x > max.x)
                                        max.x = d.center.x;
                                if(d.center.y > max.y)
                                        max.y = d.center.y;
				if(positionObject.get(d.center.hashValue()) != null)
					System.err.println("Duplicated Hash Value " + d.id + "HashValue = " + d.center.hashValue());

				positionObject.put(d.center.hashValue(),d);
			}
			cis.close();
			in.close();
			// Snapshots the raw extents before any margin is added. mRatio and the initial origin
			// at the lower-left corner derive from them.
			saveMax = new coordinates(max);
			saveMin = new coordinates(min);
			mRatio = (float)(max.x - min.x)/(float)(max.y - min.y);
			origin = new coordinates(min.x,min.y);
			newOrigin = new coordinates(origin);
                        sentOrigin = new coordinates(0,0);
		}
		catch(Exception e){
			System.err.println("File IO Error: " + file);
			return false;
		}
		return true;
	}

	/**
	 * Header layout: figure id, offset x, offset y, record count. The exception is rethrown so
	 * loadBuilding fails.
	 */
	long loadBuildingHeader(CookedDataInputStream is) throws Exception
	{
		long len = 0;
		try{
                	figureID = is.readCookedUnsigned();
                	offset.x = is.readCookedLong();
                	offset.y = is.readCookedLong();
                	len = is.readCookedUnsigned();
		} catch(Exception e){
			System.err.println("polygon: FATAL: Mal Formed Header");
			throw e;
		}
		return len;
	}
	/**
	 * Same layout, values discarded. On error it returns 0, so the caller reads no records yet
	 * still reports success.
	 */
	long skipHeader(CookedDataInputStream is)
	{
		try{
			is.readCookedUnsigned();
			is.readCookedLong();
			is.readCookedLong();
			return is.readCookedUnsigned();
		} catch(Exception e){
			System.err.println("polygon: FATAL: Mal Formed Header");
		}
		return 0;
	}
	public void printBuildingHeader()
	{
		System.out.println("FIGURE ID:" + figureID);
		System.out.print("OFFSET =");
		offset.print();
		System.out.println("#BUILDING:" + nBuilding);
		System.out.print("min(original) = ");
		saveMin.print();
		System.out.print("max(original) = ");
		saveMax.print();
		System.out.print("min = ");
		min.print();
		System.out.print("max = ");
		max.print();
		System.out.print("distance = ");
		distance.print();
		System.out.print("origin = ");
		origin.print();
	}

	/**
	 * Last canvas size seen, starting at 300x300. A different size triggers a recompute.
	 */
	static Dimension cSize = new Dimension(300,300);
	
	// set Distance and min,max bounds
	public synchronized boolean adjustRatio(mapCanvas cv)
	{
		if(distance == null || cSize.width != cv.getSize().width || cSize.height != cv.getSize().height)
		{
			min = new coordinates(saveMin);
			max = new coordinates(saveMax);
			distance = new coordinates(max.x - min.x,max.y - min.y);
			// add margin to min,max 
			min.x = (int)(min.x - margin*(distance.x));
			min.y = (int)(min.y - margin*(distance.y));
			max.x = (int)(max.x + margin*(distance.x));
			max.y = (int)(max.y + margin*(distance.y));

			float cratio = (float)(cv.getSize().width)/(float)(cv.getSize().height);

			// widen height or width to the canvas ratio
			cSize.width = cv.getSize().width;
			cSize.height = cv.getSize().height;
			if(cratio < mRatio)
			{
				float d = distance.x/cratio - distance.y;
				min.y = (int)(min.y - d/2);
				max.y = (int)(max.y + d/2);
			}else{
				float d = distance.y*cratio - distance.x;
				min.x = (int)(min.x - d/2);
				max.x = (int)(max.x + d/2);
			}
			distance = new coordinates(max.x - min.x,max.y - min.y);
			// Clamps the pending origin into the new bounds.
			sanityAdjust();		// origin valid?
			if(mp.verbose)
				printBuildingHeader();
			displayPositionValid = false;		// recompute screen position
			return true;
		}else{
			return false;
		}
	}

        /**
         * Nodes only fill the node table; they do not touch bounds or positionObject.
         */
        public boolean loadNode(String file)
        {
		CookedDataInputStream cis = null;
                try{
			InputStream in = getClass().getResourceAsStream(file);
			cis = new CookedDataInputStream(in);
                        nNode = skipHeader(cis);
                        for(int i = 0;i < nNode;i++)
                        {
                                displayObject d = new node(cis,this);
                                nodes.put(d.id,d);            // put data
                        }
			cis.close();
			in.close();
                }
                catch(Exception e){
                        System.err.println("File IO Error: " + file);
                        return false;
                }
                return true;
        }

        /**
         * Each road's end nodes must already be loaded. A missing one makes n0 or n1 null, and the
         * resulting exception returns false.
         */
        public boolean loadRoad(String file)
        {
		CookedDataInputStream cis = null;
                try{
			InputStream in = getClass().getResourceAsStream(file);
			cis = new CookedDataInputStream(in);
                        nRoad = skipHeader(cis);
                        for(int i = 0;i < nRoad;i++)
                        {
                                road r = new road(cis,this);
                                roads.put(r.id,r);
				node n0 = (node)nodes.get(r.startNodeID);
				node n1 = (node)nodes.get(r.endNodeID);
				// Only the start node lowers min and only the end node raises max.
				if(n0.pos.x < min.x)
					min.x = n0.pos.x;
				if(n0.pos.y < min.y)
					min.y = n0.pos.y;
				if(n1.pos.x > max.x)
					max.x = n1.pos.x;
				if(n1.pos.y > max.y)
					max.y = n1.pos.y;	
				if(positionObject.get(r.center().hashValue()) != null)
					System.err.println("Duplicated Hash Value " + r.id + "HashValue = " + r.center().hashValue());

				positionObject.put(r.center().hashValue(),r);
                        }

			cis.close();
			in.close();
                }
                catch(Exception e){
                        System.err.println("File IO Error: " + file);
                        return false;
                }
                return true;
        }
	public void attachObject(logPool _lp)
	{
		lp = _lp;
	}
	/**
	 * Doubles the scale up to 64 and moves the origin a quarter of the current visible span so the
	 * centre stays put. With distance.x 1200 at X1, origin.x gains 300 and the 600-wide view keeps
	 * centre +600. Returns changed, which may already be true from earlier.
	 */
	public boolean zoomIn(TextField tdisplayScale) {
		if(newDisplayScale < 64)
		{
			newOrigin.set((int)(newOrigin.x + distance.x/newDisplayScale/4),
					(int)(newOrigin.y + distance.y/newDisplayScale/4));
			newDisplayScale *= 2;
			tdisplayScale.setText("X" + (int)newDisplayScale);
			changed = true;
		}
		return changed;
	}

	/**
	 * Halves first, then moves back a quarter of the new, wider span: at X2 to X1 with distance.x
	 * 1200 the origin drops 300, keeping the centre. It then clamps, because the wider view can
	 * cross the bounds.
	 */
	public boolean zoomOut(TextField tdisplayScale) {
		if(newDisplayScale > 1.0)
		{
			newDisplayScale /= 2;
			newOrigin.set((int)(newOrigin.x - distance.x/newDisplayScale/4),
					(int)(newOrigin.y - distance.y/newDisplayScale/4));
			sanityAdjust();
			tdisplayScale.setText("X" + (int)newDisplayScale);
			changed = true;
		}
		return changed;
	}
	/**
	 * Accepts only 1 to 64 in powers of two. An invalid or equal scale returns changed untouched.
	 * Zooming in from X1 to X4 with distance.x 1200 moves origin.x by (1200 - 300)/2 = 450.
	 */
	public boolean setDisplayScale(float scale,TextField tdisplayScale)
	{
		if(scale != 1 && scale != 2 && scale != 4 && scale != 8
				&& scale != 16 && scale != 32 &&  scale != 64)
		{
			System.err.println("Invalid scale " + scale);
			return changed;
		}
		if(scale == newDisplayScale)
			return changed;

		// move origin
		if(newDisplayScale < scale)
			newOrigin.set((int)(newOrigin.x + (distance.x/newDisplayScale - 
					distance.x/scale)/2),
					(int)(newOrigin.y + (distance.y/newDisplayScale - 
					distance.y/scale)/2));
		else	// adjust
		{
			newOrigin.set((int)(newOrigin.x - (distance.x/scale - 
					distance.x/newDisplayScale)/2),
					(int)(newOrigin.y - (distance.y/scale - 
					distance.y/newDisplayScale)/2));
			// The scale is set before sanityAdjust so clamping uses the new, larger visible span.
			newDisplayScale = scale;
			sanityAdjust();
		}
		newDisplayScale = scale;
		tdisplayScale.setText("X" + (int)newDisplayScale);
		changed = true;
		return true;
	}
	/**
	 * True only when the whole pending-size window starting at (x,y) lies inside min and max.
	 */
	boolean sanityPosition(long x,long y)
	{
		if(x < min.x ||
				(x + distance.x/newDisplayScale) > max.x ||
				(y < min.y) ||
				((y + distance.y/newDisplayScale) > max.y))
		{
			return false;
		}
		return true;
	}
	/**
	 * Clamps the pending origin per axis, testing the low edge first, and returns whether anything
	 * moved.
	 */
	boolean sanityAdjust()
	{
		boolean ret = false;
		if(newOrigin.x <= min.x)
		{
			newOrigin.x = min.x;
			ret = true;
		}else if(newOrigin.x + distance.x/newDisplayScale >= max.x)
		{
			newOrigin.x = max.x - (int)(distance.x/newDisplayScale);
			ret = true;
		}
		if(newOrigin.y <= min.y)
		{
			newOrigin.y = min.y;
			ret = true;
		}else if((newOrigin.y + distance.y/newDisplayScale) >= max.y)
		{
			newOrigin.y = max.y - (int)(distance.y/newDisplayScale);
			ret = true;
		}
		return ret;
	}
	/**
	 * Out-of-range positions are rejected, not clamped.
	 */
	public boolean scrollAbsX(int x)
	{
		if(sanityPosition(x,newOrigin.y))
		{
			if(newOrigin.x != x)
			{
				newOrigin.x = x;
				changed = true;
				return true;
			}
		}
		return false;
	}
	/**
	 * Flips y: y = min.y puts the origin at max.y minus the visible height, the top edge, and
	 * larger y moves the view down.
	 */
	public boolean scrollAbsY(int y)
	{
		int ry = (int)((max.y + min.y) - distance.y/newDisplayScale - y);
		if(sanityPosition(newOrigin.x,ry))
		{
			if(newOrigin.y != ry)
			{
				newOrigin.y = ry;
				changed = true;
				return true;
			}
		}
		return false;
	}
	/**
	 * dy is subtracted because screen-down is map-down. Both axes move together or not at all.
	 */
	public boolean scrollRelativeXY(int dx,int dy)
	{
		int x = newOrigin.x + dx;
		int y = newOrigin.y - dy;
		if(sanityPosition(x,y))
		{
			newOrigin.x = x;
			newOrigin.y = y;
			changed = true;
			return true;
		}
		return false;
	}
	public boolean scrollAbsXY(int x,int y)
	{
		int sx = newOrigin.x;
		int sy = newOrigin.y;
		// Centres the window on (x, y) using the pending scale, then clamps. changed is set
		// only if clamping left a different origin.
		newOrigin.x = x - (int)(distance.x/newDisplayScale/2);
		newOrigin.y = y - (int)(distance.y/newDisplayScale/2);

		sanityAdjust();
		changed = (newOrigin.x != sx || newOrigin.y != sy);
		return changed;
	}

	/**
	 * Sets the view directly without clamping and shows the scale in the Map's field.
	 */
	boolean setScreenParam(int _x,int _y,float scale)
	{
		newOrigin.x = _x;
		newOrigin.y = _y;
		newDisplayScale = scale;
		mp.displayScale.setText("X" + (int)newDisplayScale);
		changed = true;
		return true;
	}
	boolean sentDisplayChanged()
	{
		if(newOrigin.x != sentOrigin.x)
			return true;
		if(newOrigin.y != sentOrigin.y)
			return true;
		if(newDisplayScale != sentDisplayScale)
			return true;
		return false;	
	}
	void setSentDisplayInfo()
	{
		sentOrigin.x = newOrigin.x;
		sentOrigin.y = newOrigin.y;
		sentDisplayScale = newDisplayScale;
	}

	/**
	 * Applies the model's suggested scale only above 1, and that scale must be a power of two or
	 * setDisplayScale rejects it. An agent centre of (0,0) counts as none, and the method returns
	 * false.
	 */
	public boolean focus(TextField tdisplayScale)
	{
		if(ums[cumn].eventAutoScale){ 
			float sc = lp.suitableScale(ums[cumn]); 
			if(sc > 1.0)
				setDisplayScale(sc,tdisplayScale); 
		}
		coordinates c = lp.centerOfAgents(ums[cumn]);
		if(c.x == 0 && c.y == 0)
			return false;
		return(scrollAbsXY(c.x,c.y));
	}

	/**
	 * Resolves a pool object to a position and description. Buildings and roads are found by
	 * linear search on their pool id. For other object types xy stays (0,0) and info null, yet the
	 * bubble still moves.
	 */
	public void focusObject(int entityID,int mode,String smsg)
	{
		coordinates xy = new coordinates();		// view coordinates of the object
		Pool._Object obj = (Pool._Object)lp._pool.map.get(new Integer(entityID));
		String info = null;
		if(obj == null)
		{
			System.err.println("Object : " + entityID + " not found");
			return;
		}
		if(obj instanceof Pool.Humanoid)
		{
			xy = lp.agentPosition(obj);
			info = lp.objectInfo(obj);
		}else if(obj instanceof Pool.Building)
		{
			building b = findBuilding(entityID);
			if(b == null)
			{
				System.err.println("Building : " + entityID + " not found");
				return;
			}
			xy = b.center;
			info = b.descriptionAll();
		}else if(obj instanceof Pool.Road)
		{
			road r = findRoad(entityID);
			if(r == null)
			{
				System.err.println("Road : " + entityID + " not found");
				return;
			}
			xy = r.center();
			info = r.descriptionAll();
		}
		// Only mode 1 scrolls the view; the bubble and info text update in every mode.
		if(mode == 1)
			scrollAbsXY(xy.x,xy.y);
		hw.changeBubbleIcon(xy.x,xy.y,smsg);
		mp.setInfoText("Received Message : " + smsg,info);
	}

	/**
	 * changed is assigned, not combined, so it reflects only whether this clamped move shifted the
	 * origin.
	 */
	public boolean horizontalscroll(int x)
	{
		long org = newOrigin.x;
		newOrigin.x += x;
		sanityAdjust();
		changed = (newOrigin.x != org);
		return changed;
	}
	public boolean verticalscroll(int y)
	{
		long org = newOrigin.y;
		newOrigin.y += y;
		sanityAdjust();

		changed = (newOrigin.y != org);
		return changed;
	}
	
	/**
	 * Order matters: bounds are fitted first, the pending view is committed, roads are painted
	 * before buildings so buildings cover them, and cursor and bubble go last on top.
	 */
	public synchronized void draw(mapCanvas cv,Graphics g)
	{
		adjustRatio(cv);
		damageRoad = 0f;
		damageBuilding = 0f;
		areaAll = 0f;
		areaBurned = 0f;
		// Everything is drawn offscreen and copied to the canvas once at the end.
		Image img = cv.createImage(cv.getSize().width,cv.getSize().height);
		Graphics graphics = img.getGraphics();
		graphics.setColor(Color.gray);
		graphics.fillRect(0,0,cv.getSize().width,cv.getSize().height);
		origin.set(newOrigin);
		displayScale = newDisplayScale;
		displayPositionValid = false;
		for(Enumeration e = roads.keys();e.hasMoreElements();)
		{
			Integer key = (Integer)e.nextElement();
			road r = (road)roads.get(key);
			r.draw(cv,graphics);
			/* damage value */
			damageRoad += r.damage(unitRValue);
		}
		int fireState = 0;
		for(Enumeration e = buildings.keys();e.hasMoreElements();)
		{
			Integer key = (Integer)e.nextElement();
			building b = (building)buildings.get(key);
			// status of building
			// ignition,spreadfire,extinguish
			if(b.draw(cv,graphics))
			{
				if(b.pb != null)
				{
					if(b.justBurned())
					{
						// ignition does not trigger a sound
					}
					// Only an extinguish event raises fireState, which plays sound 3 once after
					// the loop.
					if(b.justExtinguished())
					{
						fireState = 1;
					}
				}
			}
			damageBuilding += b.damage(unitBValue);
			areaBurned += b.burnedArea();
			// Only buildings linked to a pool object add to the total area.
			if(b.pb != null)
				areaAll += b.areaAll;
			// Resets the building's status after it is read, before the next frame.
			b.clearStatus();
		}
		if(fireState != 0)
			mp.soundEffect(3);

		// Sound 1 plays when moving-object drawing reports true.
		if(lp.drawMovingObject(cv,graphics))
			mp.soundEffect(1);
		cur.draw(cv,graphics);
		hw.draw(cv,graphics);
		g.drawImage(img,0,0,cv);
		graphics.dispose();
		changed = false;
	}
	/**
	 * Returns the first building whose inside test passes. Hashtable order is unspecified, so with
	 * overlaps any match may come back.
	 */
	public building findBuilding(int x,int y)
	{
		for(Enumeration e = buildings.keys();e.hasMoreElements();)
                {
			Integer key = (Integer)e.nextElement();
                        building b = (building)buildings.get(key);
			if(b.inside(x,y))
			{
				return b;
			}
		}
		return null;
	}
	/**
	 * Matches the pool object's id, not the table key, by a linear scan; unlinked buildings are
	 * skipped.
	 */
	public building findBuilding(int id)	// find by building id
	{
		for(Enumeration e = buildings.keys();e.hasMoreElements();)
                {
			Integer key = (Integer)e.nextElement();
                        building b = (building)buildings.get(key);
			if(b.pb != null && b.pb.id == id)
			{
				return b;
			}
		}
		return null;
	}

	/**
	 * First road containing the point, in unspecified hashtable order.
	 */
	public road findRoad(int x,int y)
	{
		for(Enumeration e = roads.keys();e.hasMoreElements();)
                {
			Integer key = (Integer)e.nextElement();
                        road r = (road)roads.get(key);

			if(r.inside(x,y))
				return r;
		}
		return null;
	}

	/**
	 * Linear scan by pool road id; roads with no pool object are skipped.
	 */
	public road findRoad(int id)	// find by road id
	{
		for(Enumeration e = roads.keys();e.hasMoreElements();)
                {
			Integer key = (Integer)e.nextElement();
                        road r = (road)roads.get(key);
			if(r.pr != null && r.pr.id == id)
			{
				return r;
			}
		}
		return null;
	}
}
