/*
 * Stand-in for the outside rescue.LongUDPSocket, which cannot be had here: a small working
 * replacement written from its callers (logReceiver, viewerServer, logPool).
 * A message longer than one datagram is split; each datagram starts with a header of its own:
 * int message id, short packet number, short packet count.
 */
package rescue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Hashtable;

public class LongUDPSocket {
	static final int HEADER = 8;
	static final int PAYLOAD = 1024;

	DatagramSocket socket;
	int nextId = 0;
	Hashtable parts = new Hashtable();	// sender and message id -> byte[][] received so far
	InetAddress address;
	int port;

	public LongUDPSocket() throws IOException {
		socket = new DatagramSocket();
	}

	public LongUDPSocket(int port) throws IOException {
		socket = new DatagramSocket(port);
	}

	public synchronized void send(byte[] data, InetAddress host, int port) throws IOException {
		int count = Math.max(1, (data.length + PAYLOAD - 1) / PAYLOAD);
		int id = nextId++;
		for (int i = 0; i < count; i++) {
			int len = Math.min(PAYLOAD, data.length - i * PAYLOAD);
			ByteBuffer b = ByteBuffer.allocate(HEADER + len);
			b.putInt(id).putShort((short)i).putShort((short)count).put(data, i * PAYLOAD, len);
			socket.send(new DatagramPacket(b.array(), b.capacity(), host, port));
		}
	}

	// Blocks until a whole message has arrived and returns it; getAddress and getPort then name
	// its sender.
	public InputStream receive() throws IOException {
		byte[] buf = new byte[HEADER + PAYLOAD];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			socket.receive(p);
			ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
			int id = b.getInt();
			int no = b.getShort();
			int count = b.getShort();
			String key = p.getAddress() + ":" + p.getPort() + ":" + id;
			byte[][] got = (byte[][])parts.get(key);
			if (got == null || got.length != count)
				parts.put(key, got = new byte[count][]);
			got[no] = new byte[b.remaining()];
			b.get(got[no]);
			int length = 0;
			for (int i = 0; i < count; i++) {
				if (got[i] == null) {
					length = -1;
					break;
				}
				length += got[i].length;
			}
			if (length < 0)
				continue;
			parts.remove(key);
			ByteBuffer whole = ByteBuffer.allocate(length);
			for (int i = 0; i < count; i++)
				whole.put(got[i]);
			address = p.getAddress();
			port = p.getPort();
			return new ByteArrayInputStream(whole.array());
		}
	}

	public InetAddress getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
}
