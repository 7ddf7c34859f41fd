/*
 * Listens on a UDP port for viewer connect requests and relays logged step messages to each
 * registered viewer. run loops on the socket, and each message whose first int is VK_CONNECT goes
 * to connect. connect registers the sender once, refuses it with a KV_CONNECT_ERROR reply when the
 * table is full, and otherwise replays the steps up to one before the master time.
 * catchUpAllClients moves every viewer up to a given step. It and connect are both synchronized on
 * this server, so the viewer table and the per-viewer step counters change under one lock.
 */
package braroZa;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import rescue.LongUDPSocket;

/**
 Viewer server: serves the logReceiver's messages to up to 8 viewers, on the master clock
 */
public class viewerServer extends Thread {

    static final int MAX_VIEWER = 8;

    LongUDPSocket _socket;
    logController lc;
    mainFrame mf;
    logReceiver lr;

    // viewer i shows in row i + 1
    int nViewer = 0;
    /**
     * Parallel arrays indexed by viewer slot; slots 0 to nViewer-1 are filled, and nothing in this
     * class frees a slot.
     */
    InetAddress viewerHost[] = new InetAddress[MAX_VIEWER];
    int viewerPort[] = new int[MAX_VIEWER];
    int viewerTime[] = new int[MAX_VIEWER];	// last step sent to the viewer

    public viewerServer(int viewerPort, logController lc, mainFrame mf, logReceiver lr) {
	this.lc = lc;
	this.mf = mf;
	this.lr = lr;
	try {
	    _socket = new LongUDPSocket(viewerPort);
	} catch (IOException e) {
	    System.err.println("Cannot open viewer port " + viewerPort);
	    e.printStackTrace();
	}
    }

    public void run() {
	// If the constructor could not open the port, _socket stays null and the thread ends at once.
	while (_socket != null) {
	    try {
		DataInputStream _dis = new DataInputStream(_socket.receive());
		if ( _dis.readInt() == logReceiver.VK_CONNECT )
		    connect(_socket.getAddress(), _socket.getPort());
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    synchronized void connect(InetAddress host, int port) throws IOException {
	// A repeated connect from the same host and port returns here, so one viewer does not take two
	// slots.
	for ( int i = 0; i < nViewer; i++ )
	    if ( viewerHost[i].equals(host) && viewerPort[i] == port )
		return;
	if ( nViewer == MAX_VIEWER ) {
	    System.err.println("Refused viewer " + host + ":" + port + ", " + MAX_VIEWER + " viewers are connected");
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    DataOutputStream _out = new DataOutputStream(baos);
	    _out.writeInt(logReceiver.KV_CONNECT_ERROR);
	    _out.writeInt(0);
	    _out.writeInt(logReceiver.HEADER_NULL);
	    _socket.send(baos.toByteArray(), host, port);
	    return;
	}
	int i = nViewer++;
	viewerHost[i] = host;
	viewerPort[i] = port;
	// A step of -1 means nothing has been sent yet, so catchUp starts from step 0.
	viewerTime[i] = -1;
	if ( logController.verbose )
	    System.err.println("Viewer " + (i + 1) + " connected from " + host + ":" + port);
	// For example, with master time 10 the new viewer receives steps 0 to 9 here.
	catchUp(i, lc.getMasterTime() - 1, lr);
	mf.setViewerInfo(i + 1, host.getHostAddress() + ":" + port, "Connected", Color.cyan, host.getHostName(), viewerTime[i]);
    }

    public synchronized void catchUpAllClients(int time, logReceiver lr) {
	for ( int i = 0; i < nViewer; i++ ) {
	    catchUp(i, time, lr);
	    mf.setViewerInfo(i + 1, time);
	}
    }

    // send viewer i every message of lr after its last step up to time
    void catchUp(int i, int time, logReceiver lr) {
	// A viewer ahead of the target is moved back without resending; for example, viewerTime 12
	// with time 9 only sets it to 9.
	if ( viewerTime[i] > time )
	    viewerTime[i] = time;
	while ( viewerTime[i] < time ) {
	    try {
		_socket.send(lr.getMessage(viewerTime[i] + 1), viewerHost[i], viewerPort[i]);
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    // The counter advances even when the send fails, so a lost step is not sent again.
	    viewerTime[i]++;
	}
    }
}
