/*
 * Collects log messages from a log file or from a host over UDP, stores each one under its step
 * number, and reports the latest step seen. Every message is a series of blocks, each an int
 * header, an int length and a body, ended by a zero header. Offline, the file constructor opens
 * the file, then loadFully checks the 32-byte file header and calls loadUpdate again and again
 * until it hits end of file. Each call reads one length-prefixed record, gets its step from parse
 * and stores the record. Online, the socket constructor sends a connect message. run then calls
 * getPacket over and over: a connect-OK block is acknowledged and stored at step 0, and an update
 * block is stored at its own step. Both are rebuilt into the same block layout the file uses.
 */
package braroZa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import rescue.LongUDPSocket;

/**
 LogFile Receiver (UDP)
 */
public class logReceiver extends Thread {

    InputStream is = null;
    DataInputStream dis = null;
    /**
     * Stays -1 until a connect-OK block (step 0) or an update block has been parsed; receivedTime
     * hands it to the controller.
     */
    int _time = -1;
    /**
     * Static, so every instance shares it; it holds the message most recently read from the file
     * or rebuilt from a packet.
     */
    static byte[] data;

    mainFrame mf;
    messageQueue mq;

    /**
     * Size of the message array, so steps must lie in 0 to 4999.
     */
    static final int MAX_MESSAGE	= 5000;

    static final int HEADER_NULL                = 0x00000000;
    static final int AK_CONNECT                 = 0x00000010;
    static final int AK_ACKNOWLEDGE             = 0x00000011;
    static final int KA_CONNECT_OK              = 0x00000050;
    static final int KA_CONNECT_ERROR           = 0x00000051;
    static final int KA_SENSE                   = 0x00000052;

    static final int SK_CONNECT                 = 0x00000020;
    static final int SK_ACKNOWLEDGE             = 0x00000021;
    static final int SK_UPDATE                  = 0x00000022;
    static final int KS_CONNECT_OK              = 0x00000060;
    static final int KS_CONNECT_ERROR           = 0x00000061;
    static final int KS_COMMANDS                = 0x00000062;
    static final int KS_UPDATE                  = 0x00000063;

    static final int ZK_CONNECT                 = 0x0000004F;
    static final int KZ_DATA                    = 0x0000000F;

    /**
     * The viewer codes have the same values as the SK ones above, for example 0x20 for both
     * connect codes.
     */
    static final int VK_CONNECT                 = 0x00000020;
    static final int VK_ACKNOWLEDGE             = 0x00000021;
    static final int KV_CONNECT_OK              = 0x00000060;
    static final int KV_CONNECT_ERROR           = 0x00000061;
    static final int KV_UPDATE                  = 0x00000063;


    LongUDPSocket _socket;

    // A class for containing packet data
    class message {
	byte[] body;
	int time;

	message(int time, byte[] body) {
	    this.time = time;
	    this.body = body;
	}
    }

    class messageQueue {
	/**
	 * Indexed by step number; storing a second message at the same step replaces the first.
	 */
	message mq[] = new message[MAX_MESSAGE];

	public messageQueue() {
	}

	public void insertMessage(int time, byte[] body) {
	    mq[time] = new message(time, body);
	}

	public byte[] getMessage(int time) {
	    return mq[time].body;
	}
    }

    public logReceiver(String filename, mainFrame mf) {
	this.mf = mf;
	mq = new messageQueue();
	try {
	    is = new FileInputStream(filename);
	    dis = new DataInputStream(is);
	} catch (IOException e) {
	    System.err.println("Cannot open local logfile " + filename);
	    return;
	}
	System.err.println("Open Local LogFile " + filename);
    }

    public byte[] getMessage(int time) {
	return mq.getMessage(time);
    }

    public byte[] getConnectMessage() {
	return mq.getMessage(0);
    }

    public void loadFully() {
	int t = 0;
	boolean flag = false;
	// Stops at once if the file could not be opened or its first 32 bytes are not the expected
	// text.
	if ( loadHeader() == false ) return;
	while (flag == false ) {
	    try {
		// At end of file the exception leaves t at the last step read, so setKernelTime gets that
		// step one more time before the loop ends.
		t = loadUpdate();
	    } catch (IOException e) {
		System.err.println("EOF");
		flag = true;
	    }
	    mf.setKernelTime(t);
	}
	try {
	    dis.close();
	} catch (IOException e) {}
    }

    public boolean loadHeader() {
	if (dis == null) return false;
	try {
	    // Each of the 32 bytes is read on its own and widened to a char before the text is
	    // compared.
	    int bufSize = 32;
	    char[] buf = new char[bufSize];
	    for ( int i = 0; i < buf.length; i++ )
		buf[i] = (char)dis.readByte();
	    String version = new String(buf);
	    if ( version.equals("RoboCup-Rescue Prototype Log 00\0") == false ) {
		System.err.println("Not a RoboCup-Rescue Prototype log file!!");
		return false;
	    }
	} catch (IOException e) {
	    System.err.println("EOF");
	    // A file shorter than the header still counts as loaded; the first loadUpdate then hits
	    // end of file and ends loading.
	    return true;
	}
	return true;
    }

    public synchronized int loadUpdate() throws IOException {
	if ( dis == null ) return 0;
	// if this throws an IOException, then it's EOF.
	int length = dis.readInt();
	// read all of the data to the buffer
	data = read(dis, length);
	// While reading the data,
	parse(data);
	// Record the received data
	mq.insertMessage(_time, data);
	return _time;
    }

    synchronized byte[] read(DataInputStream dis, int length) throws IOException {
	byte[] buf = new byte[length];
	try {
	    dis.readFully(buf, 0, length);
	} catch (IOException e) {
	    e.printStackTrace();
	    throw e;
	}
	return buf;
    }

    /**
     * Walks the blocks only to find the step. A connect-OK block means step 0. An update block's
     * body starts with the step, so after reading that int only length - 4 bytes are left to skip.
     */
    synchronized void parse(byte[] data) {
	try {
	    ByteArrayInputStream bais= new ByteArrayInputStream(data);
	    DataInputStream _data = new DataInputStream(bais);
	    int header = _data.readInt();
	    while( header != HEADER_NULL ) {
		int length = _data.readInt();
		switch(header) {
		case KV_CONNECT_OK:
		    _time = 0;
		    _data.skipBytes(length);
		    break;
		case KV_UPDATE:
		    _time = _data.readInt();
		    _data.skipBytes(length - 4);
		    break;
		default:
		    _data.skipBytes(length);
		    break;
		}
		header = _data.readInt();
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    public logReceiver(InetAddress host, int hostPort, mainFrame mf) {
	this.mf = mf;
	mq = new messageQueue();
	try {
	    _socket = new LongUDPSocket();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	// send a K_connect to the host
	sendKvConnect(host, hostPort);
    }

    // send K_connect to the kernel
    private void sendKvConnect(InetAddress host, int port) {
	try {
	    ByteArrayOutputStream baos= new ByteArrayOutputStream();
	    DataOutputStream _out = new DataOutputStream(baos);
	    _out.writeInt(VK_CONNECT);
	    _out.writeInt(-1);
	    _out.writeInt(0);
	    _out.writeInt(0);
	    _out.close();
	    byte[] data = baos.toByteArray();
	    // send the message to the host via socket
	    _socket.send(data, host, port);
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Sends three ints, 12 bytes in all: the acknowledge header, then -1 and 0.
     */
    private void sendKvAcknowledge(InetAddress host, int port) {
	try {
	    ByteArrayOutputStream baos= new ByteArrayOutputStream();
	    DataOutputStream _out = new DataOutputStream(baos);
	    _out.writeInt(VK_ACKNOWLEDGE);
	    _out.writeInt(-1);
	    _out.writeInt(0);
	    _out.close();
	    byte[] data = baos.toByteArray();
	    // send the message to the host via socket
	    _socket.send(data, host, port);
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Never returns; after each packet the window is told the latest step.
     */
    public void run() {
	while (true) {
	    // receive
	    int time = getPacket();
	    // notify
	    mf.setKernelTime(time);
	}
    }

    public int receivedTime() {
	return _time;
    }

    public synchronized int getPacket() {
	try {
	    DataInputStream _dis = new DataInputStream(_socket.receive());
	    parse( _dis, _socket.getAddress(), _socket.getPort() );
	    _dis.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return _time;
    }

    void parse(DataInputStream _data, InetAddress host, int port) {
	try {
	    int header = _data.readInt();
	    while( header != HEADER_NULL ) {
		int length = _data.readInt();
		switch(header) {
		// The length must fit in what the packet still holds, so the rebuilt buffer can be filled
		// completely.
		case KV_CONNECT_OK:
		    if ( length < 0 || length > _data.available() )
			throw new IOException("Invalid length " + length);
		    data = createKvConnectOK(_data, length);
		    // send K_acknowledge
		    sendKvAcknowledge(host, port);
		    // store the data
		    mq.insertMessage(0, data);
		    break;
		case KV_UPDATE:
		    if ( length < 4 || length > _data.available() )
			throw new IOException("Invalid length " + length);
		    int time = _data.readInt();
		    // Keeps the step inside the bounds of the message array.
		    if ( time < 0 || time >= MAX_MESSAGE )
			throw new IOException("Invalid time " + time);
		    _time = time;
		    data = createKvUpdate(_data, length, _time);
		    // store the data
		    mq.insertMessage(_time, data);
		    break;
		case ZK_CONNECT:
		    _data.skipBytes(length);
		    break;
		case HEADER_NULL:
		    break;
		default:
		    _data.skipBytes(length);
		    break;
		}
		header = _data.readInt();
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    private byte[] createKvConnectOK(DataInputStream _data, int length) {
	// Rebuilds the block in the file's layout. Example: length 20 gives a 32-byte buffer, with the
	// header and length at bytes 0 to 7, the body at 8 to 27 and the zero header at 28 to 31.
	byte[] buffer = new byte[length + 8 + 4]; // header + length + data + null header
	try {
	    ByteArrayOutputStream baos= new ByteArrayOutputStream();
	    DataOutputStream _out = new DataOutputStream(baos);
	    _out.writeInt(KV_CONNECT_OK);
	    _out.writeInt(length);
	    _out.close();
	    byte[] data = baos.toByteArray();
	    System.arraycopy(data, 0, buffer, 0, 8);

	    _data.readFully(buffer, 8, length);

	    baos= new ByteArrayOutputStream();
	    _out = new DataOutputStream(baos);
	    _out.writeInt(HEADER_NULL);
	    _out.close();
	    data = baos.toByteArray();
	    System.arraycopy(data, 0, buffer, length + 8, 4);

	} catch (IOException e) {
	    e.printStackTrace();
	}
	return buffer;
    }

    private byte[] createKvUpdate(DataInputStream _data, int length, int time) {
	// The length counts the 4-byte step. Example: length 100 gives 112 bytes, with the header,
	// length and step at 0 to 11, the other 96 body bytes at 12 to 107 and the zero header at 108
	// to 111.
	byte[] buffer = new byte[length + 8 + 4];
	try {
	    ByteArrayOutputStream baos= new ByteArrayOutputStream();
	    DataOutputStream _out = new DataOutputStream(baos);
	    _out.writeInt(KV_UPDATE);
	    _out.writeInt(length);
	    _out.writeInt(time);
	    _out.close();
	    byte[] data = baos.toByteArray();
	    System.arraycopy(data, 0, buffer, 0, 12);

	    _data.readFully(buffer, 12, length - 4);

	    baos= new ByteArrayOutputStream();
	    _out = new DataOutputStream(baos);
	    _out.writeInt(HEADER_NULL);
	    _out.close();
	    data = baos.toByteArray();
	    System.arraycopy(data, 0, buffer, length + 8, 4);

	} catch (IOException e) {
	    e.printStackTrace();
	}
	return buffer;
    }
}
