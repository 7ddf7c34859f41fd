/*
 * Plays back a log, either from a file or live from a host, and keeps a viewer window and any
 * connected viewers in step with it. main reads command-line flags into static settings; the
 * constructor reads those settings, so they must be set before it runs. The constructor builds the
 * window, then a receiver, then a viewer server, and finally starts a thread that ticks once a
 * second. On each tick, masterTime moves forward by one step only if the receiver has already
 * reached that step. The window and the viewer server are both told each step as it is shown.
 */
package braroZa;

import java.net.InetAddress;

/**
 LogPlayer Controller
 */
public class logController implements Runnable {
    private static String version = "1.1";

    private Thread t;

    private static String lfile;
    private static InetAddress _host = null;
    private static int viewerPort = 6060;
    private static int hostPort = 6000;
    /**
     * Set by -h or -p and cleared by -f, so whichever of these flags comes last on the command
     * line picks the mode.
     */
    private static boolean isOnline = false;
    static boolean verbose = false;

    logReceiver lr;

    /**
     * The next step to show: run shows it once the receiver has reached it, then moves it forward
     * by one.
     */
    int masterTime = 0;

    mainFrame mf;
    viewerServer vs;

    public logController() {
	try {
	    mf = new mainFrame(this);
	    mf.setVisible(true);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	// In online mode the receiver gets steps in its own thread, so it is started. In offline mode
	// the whole file is read here, before the viewer server and the tick thread exist.
	if(isOnline) {
	    // try to connect to the host
	    if ( verbose == true )
		System.err.println("Trying to connect .. " + _host);
	    try {
		lr = new logReceiver(_host, hostPort, mf);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    if (lr == null) System.err.println("Can't connect server");
	    lr.start();
	} else {
	    lr = new logReceiver(lfile, mf);
	    if (lr == null) System.err.println("Can't load logfile");
	    lr.loadFully();
	}

	// construct the viewer server
	vs = new viewerServer(viewerPort, this, mf, lr);
	vs.start();

	// Called last because run reads both lr and vs on every tick.
	doStart();
    }

    synchronized void doStart() {
	System.err.println("Start controller");
	// A second call does nothing while a thread is running, so only one tick loop runs at a time.
	if(t == null) {
	    t = new Thread(this);
	    t.start();
	}
    }

    synchronized void doStop() {
	System.err.println("Stop controller");
	if(t != null) {
	    // Clearing t ends run, which loops only while t is its own thread; the interrupt wakes it
	    // from sleep so it sees this at once.
	    t.interrupt();
	    t = null;
	}
    }

    public void setMasterTime(int step) {
	masterTime = step;
    }

    public int getMasterTime() {
	return masterTime;
    }

    public void run() {
	int c_time = -1;
	while (t == Thread.currentThread()) {
	    try {
		Thread.sleep(1000);
	    } catch (InterruptedException e) { continue; }
	    c_time = lr.receivedTime();
	    if ( verbose == true )
		System.err.println("logController.run(), time = " + masterTime + " received = " + c_time);
	    // This moves at most one step per second, even when the receiver is ahead. Example:
	    // masterTime 5 and received 7 shows step 5 now and step 6 on the next tick.
	    if ( c_time >= masterTime ) {
		mf.setMasterTime(masterTime);
		vs.catchUpAllClients(masterTime, lr);
		masterTime++;
	    }
	}
    }

    public static void main(String args[]) {
	try {
	    // parse args
	    int argsindx = 0;
	    // A flag that takes a value reads the next argument through ++argsindx, and the increment
	    // at the bottom of the loop then skips past that value.
	    while ( args.length > argsindx ) {
		if( args[argsindx].equals("-h") ) {
		    try {
			_host = InetAddress.getByName(args[++argsindx]);
		    } catch (Exception e) {
			throw new Exception("Unknown host", e);
		    }
		    isOnline = true;
		} else if (args[argsindx].equals("-p")) {
		    hostPort = Integer.parseInt(args[++argsindx]);
		    isOnline = true;
		} else if (args[argsindx].equals("-f")) {
		    lfile = args[++argsindx];
		    isOnline = false;
		} else if (args[argsindx].equals("-P")) {
		    viewerPort = Integer.parseInt(args[++argsindx]);
		} else if (args[argsindx].equals("-v")) {
		    verbose = true;
		} else {
		    usage();
		    throw new Exception("Invalid Argument " + args[argsindx]);
		}
		argsindx++;
	    }
	    // set host address
	    if( _host == null && isOnline == true ) {
		try {
		    _host = InetAddress.getByName("localhost");
		} catch (Exception e) {}
	    }
	    // is there a logfile ?
	    if ( isOnline == false && lfile == null ) {
		usage();
		throw new Exception("No file specified");
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}

	if ( verbose == true ) {
	    System.err.println("braroZa " + version + " started");
	    System.err.println( " mode = " + ( isOnline == true ? "Online" : "Offline" ) );
	    if ( isOnline == true )
		System.err.println(" host = " + _host + " hostPort = " + hostPort);
	    else
		System.err.println(" file = " + lfile);
	    System.err.println(" viewerPort = " + viewerPort);
	}
	new logController();
    }

    private static void usage() {
	System.err.println("Usage: braroZa [args]");
	System.err.println(" args   -h hostname (Online mode)");
	System.err.println("        -p port (Online mode, default=6000)");
	System.err.println("        -f log filename (Offline mode)");
	System.err.println("        -P port (for Viewers, default=6060)");
	System.err.println("        -v (Verbose mode)");
    }
}
