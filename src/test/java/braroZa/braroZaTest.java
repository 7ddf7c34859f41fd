/*
 * Runs braroZa against the sample log and checks it from the outside, either inside the test JVM
 * or, for the command line, as a child process. The client class joins over UDP the way a viewer
 * does and queues the header of each message it gets. Meanwhile the tests read mainFrame's labels
 * and call logController to move, stop or rewind the master clock. Each test that opens a server
 * uses a port of its own, because no test closes the servers it starts. waitFor polls a condition
 * for about ten seconds, since messages and labels change on other threads.
 */
package braroZa;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.*;
import java.net.InetAddress;
import java.util.concurrent.*;

import org.junit.Test;

import rescue.LongUDPSocket;

public class braroZaTest {
    static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

    /**
     * Starts braroZa with these arguments and returns the lc field of the frame that
     * Frame.getFrames lists last, taken as the one main just opened.
     */
    static logController start(String... args) {
	logController.main(args);
	Frame f[] = Frame.getFrames();
	return ((mainFrame)f[f.length - 1]).lc;
    }

    // A viewer as the program sees one: VK_CONNECT as sendKvConnect writes it, then messages.
    static class client {
	LongUDPSocket s;
	client(int port) throws IOException {
	    s = new LongUDPSocket();
	    ByteArrayOutputStream b = new ByteArrayOutputStream();
	    DataOutputStream o = new DataOutputStream(b);
	    o.writeInt(logReceiver.VK_CONNECT); o.writeInt(-1); o.writeInt(0); o.writeInt(0);
	    s.send(b.toByteArray(), LOCAL, port);
	    // The reader thread queues one entry per whole message. got is already set when the thread
	    // starts, because field initializers run before the constructor body. Any exception ends
	    // the thread without a word, and next then simply times out.
	    new Thread(() -> {
		try {
		    while (true) {
			DataInputStream d = new DataInputStream(s.receive());
			int h = d.readInt(), l = d.readInt();
			// For a KV_UPDATE the third int is its step; any other header gets 0 in the second
			// slot, and the length l is read only to get past it.
			got.put(new int[] { h, h == logReceiver.KV_UPDATE ? d.readInt() : 0 });
		    }
		} catch (Exception e) {}
	    }).start();
	}
	BlockingQueue<int[]> got = new LinkedBlockingQueue<int[]>();
	// header and, for KV_UPDATE, the step of the next message; null when none comes in time
	int[] next(int ms) throws Exception {
	    return got.poll(ms, TimeUnit.MILLISECONDS);
	}
    }

    static void waitFor(String what, Callable<Boolean> c) throws Exception {
	// Up to 100 tries 100 ms apart, about ten seconds, after which the last check decides.
	for (int i = 0; i < 100 && !c.call(); i++) Thread.sleep(100);
	assertTrue(what, c.call());
    }

    @Test(timeout = 30000)
    public void playsLogOfflineAndStopsAtLastStep() throws Exception {
	// Offline, the kernel label already shows the last step, 18, as soon as main returns.
	logController lc = start("-f", "stubs/sample.log", "-P", "16100");
	assertEquals("18", lc.mf.kernelTime.getText());
	// Stored message 5 is a KV_UPDATE whose step field, after the length, is 5.
	byte[] m = lc.lr.getMessage(5);
	DataInputStream d = new DataInputStream(new ByteArrayInputStream(m));
	assertEquals(logReceiver.KV_UPDATE, d.readInt());
	d.readInt();
	assertEquals(5, d.readInt());
	waitFor("server time advances", () -> lc.mf.masterTime.getText().equals("1"));
	// Jumps the running clock near the end of the log; it must stop at 18 and still show 18 after
	// 2.5 s.
	lc.setMasterTime(17);
	waitFor("server time reaches the last step", () -> lc.mf.masterTime.getText().equals("18"));
	Thread.sleep(2500);
	assertEquals("18", lc.mf.masterTime.getText());
    }

    @Test(timeout = 30000)
    public void servesEightViewersAndRefusesTheNinth() throws Exception {
	logController lc = start("-f", "stubs/sample.log", "-P", "16200");
	// With the clock stopped at 4, a new viewer is served steps up to 3 and then nothing more.
	lc.doStop();
	lc.setMasterTime(4);
	client first = new client(16200);
	for (int t = 0; t <= 3; t++)
	    assertEquals(t, first.next(2000)[1]);
	assertNull(first.next(300));
	waitFor("row 1 shows the viewer", () -> lc.mf.viewerStatus[0].getText().equals("Connected") && lc.mf.viewerTime[0].getText().equals("3"));
	assertTrue(lc.mf.viewerName[0].getText().startsWith("127.0.0.1:"));
	// Viewers 2 to 8 are accepted and the ninth gets KV_CONNECT_ERROR, while row 7, the eighth
	// viewer's, keeps showing Connected.
	for (int i = 2; i <= 8; i++)
	    assertEquals(logReceiver.KV_CONNECT_OK, new client(16200).next(2000)[0]);
	assertEquals(logReceiver.KV_CONNECT_ERROR, new client(16200).next(2000)[0]);
	assertEquals("Connected", lc.mf.viewerStatus[7].getText());
	// Catching up to 5 sends each viewer the steps it lacks, up to and including 5; for the first
	// viewer these are 4 and 5.
	lc.vs.catchUpAllClients(5, lc.lr);
	assertEquals(4, first.next(2000)[1]);
	assertEquals(5, first.next(2000)[1]);
	assertEquals("5", lc.mf.viewerTime[7].getText());
    }

    static void click(Button b) {
	// Delivers the press straight to the button's listeners, with no mouse involved.
	b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
    }

    @Test(timeout = 30000)
    public void masterClockRewindsPausesAndResumes() throws Exception {
	logController lc = start("-f", "stubs/sample.log", "-P", "16300");
	client c = new client(16300);
	assertEquals(logReceiver.KV_CONNECT_OK, c.next(3000)[0]);
	assertEquals(1, c.next(3000)[1]);
	// masterButton2 pauses the clock. Half a second is allowed for messages in flight, the queue
	// is then emptied, and nothing may arrive for 2.5 s.
	click(lc.mf.masterButton2);
	Thread.sleep(500);
	c.got.clear();
	String paused = lc.mf.masterTime.getText();
	assertNull(c.next(2500));
	assertEquals(paused, lc.mf.masterTime.getText());
	// masterButton1 rewinds the clock to -1. After masterButton3 resumes it, the viewer that is
	// still connected gets KV_CONNECT_OK again and the steps restart at 1.
	click(lc.mf.masterButton1);
	assertEquals("-1", lc.mf.masterTime.getText());
	click(lc.mf.masterButton3);
	assertEquals(logReceiver.KV_CONNECT_OK, c.next(3000)[0]);
	assertEquals(1, c.next(3000)[1]);
    }

    @Test(timeout = 30000)
    public void relaysAKernelOnline() throws Exception {
	logController kernel = start("-f", "stubs/sample.log", "-P", "16400");
	// The first braroZa plays the log to its end on 16400. The second, started with -h and -p,
	// connects to it online, must hold every step byte for byte, and serves its own viewers on
	// 16401.
	kernel.setMasterTime(18);
	waitFor("kernel stand-in at its last step", () -> kernel.getMasterTime() == 19);
	logController lc = start("-h", "localhost", "-p", "16400", "-P", "16401");
	waitFor("every step relayed", () -> lc.mf.kernelTime.getText().equals("18"));
	for (int t = 0; t <= 18; t++)
	    assertArrayEquals(kernel.lr.getMessage(t), lc.lr.getMessage(t));
	assertEquals(logReceiver.KV_CONNECT_OK, new client(16401).next(3000)[0]);
    }

    static String run(int exit, String... args) throws Exception {
	// Runs the built classes in a fresh JVM, so an argument error ends the child with status 1 and
	// leaves the test JVM running.
	String cmd[] = new String[args.length + 4];
	cmd[0] = System.getProperty("java.home") + "/bin/java";
	cmd[1] = "-cp";
	cmd[2] = "target/classes";
	cmd[3] = "braroZa.logController";
	System.arraycopy(args, 0, cmd, 4, args.length);
	Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
	StringBuilder out = new StringBuilder();
	BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
	// Reads the merged output until "Start controller" appears or the stream ends. A negative exit
	// skips waiting on a process that keeps running, and destroy then ends it.
	for (String l; !out.toString().contains("Start controller") && (l = r.readLine()) != null; )
	    out.append(l).append('\n');
	if (exit >= 0)
	    assertEquals(exit, p.waitFor());
	p.destroy();
	return out.toString();
    }

    @Test(timeout = 60000)
    public void commandLine() throws Exception {
	assertTrue(run(1, "-x").contains("Usage: braroZa"));
	assertTrue(run(1, "-v").contains("No file specified"));
	// With -v the mode and viewer port are printed, and the missing file is reported.
	String v = run(-1, "-v", "-f", "nosuchfile", "-P", "16500");
	assertTrue(v, v.contains("mode = Offline") && v.contains("viewerPort = 16500") && v.contains("Cannot open local logfile"));
    }

    @Test(timeout = 10000)
    public void loadFullyStopsOnAMissingFileOrANonLog() throws Exception {
	// Passes as long as neither call throws or runs past the ten-second limit.
	new logReceiver("nosuchfile", null).loadFully();
	new logReceiver("pom.xml", null).loadFully();
    }

    @Test
    public void onlineParseChecksLengths() throws Exception {
	logReceiver lr = new logReceiver(LOCAL, 16999, null);
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	DataOutputStream o = new DataOutputStream(b);
	// The length claims 40 bytes but only 12 follow, so the block is rejected and no step is
	// recorded.
	o.writeInt(logReceiver.KV_UPDATE); o.writeInt(40); o.writeInt(3); o.writeInt(0); o.writeInt(0);
	lr.parse(new DataInputStream(new ByteArrayInputStream(b.toByteArray())), LOCAL, 16999);
	assertEquals(-1, lr.receivedTime());
	b.reset();
	// A negative length is rejected as well, leaving slot 0 of the message store empty.
	o.writeInt(logReceiver.KV_CONNECT_OK); o.writeInt(-4); o.writeInt(0);
	lr.parse(new DataInputStream(new ByteArrayInputStream(b.toByteArray())), LOCAL, 16999);
	assertNull(lr.mq.mq[0]);
	b.reset();
	// A length of 8 covers the step and one more int, so step 3 is taken.
	o.writeInt(logReceiver.KV_UPDATE); o.writeInt(8); o.writeInt(3); o.writeInt(0); o.writeInt(0);
	lr.parse(new DataInputStream(new ByteArrayInputStream(b.toByteArray())), LOCAL, 16999);
	assertEquals(3, lr.receivedTime());
	// blocks the relay does not keep are skipped whole
	b.reset();
	// A ZK_CONNECT block with a 4-byte body, then a block with header 0x99 and length 0, come
	// before the KV_UPDATE. Each is skipped by its length, so step 5 is still found.
	o.writeInt(logReceiver.ZK_CONNECT); o.writeInt(4); o.writeInt(7); o.writeInt(0x99); o.writeInt(0);
	o.writeInt(logReceiver.KV_UPDATE); o.writeInt(8); o.writeInt(5); o.writeInt(0); o.writeInt(0);
	lr.parse(new DataInputStream(new ByteArrayInputStream(b.toByteArray())), LOCAL, 16999);
	assertEquals(5, lr.receivedTime());
    }
}
