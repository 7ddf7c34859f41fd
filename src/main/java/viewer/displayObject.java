package viewer;

import java.io.IOException;

/**
 * A record of a map file: its id comes first.
 */
public class displayObject {
	public Integer id;
	buildingMap bm;

	displayObject(CookedDataInputStream cis, buildingMap bm) throws IOException {
		this.bm = bm;
		id = cis.readCookedLong();
	}

	// the user model in use
	userModel um() {
		return bm.ums[bm.cumn];
	}
}
