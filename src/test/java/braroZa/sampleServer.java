package braroZa;

// braroZa playing the sample log with its clock stopped, driven by the viewer's tests
public class sampleServer {
    logController lc;

    public sampleServer(int port) {
	lc = braroZaTest.start("-f", "stubs/sample.log", "-P", "" + port);
	lc.doStop();
	lc.setMasterTime(1);
    }

    // serve each viewer up to step t; -1 sets them back to before the start
    public void serve(int t) {
	lc.vs.catchUpAllClients(t, lc.lr);
    }

    public String status(int row) {
	return lc.mf.viewerStatus[row].getText();
    }
}
