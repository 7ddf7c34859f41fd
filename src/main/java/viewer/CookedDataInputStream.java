/*
 * Reads 4-byte big-endian integers from the map files, either as signed ints or, through masking,
 * as unsigned values held in a long.
 */
package viewer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the map files: 4-byte big-endian ints.
 */
public class CookedDataInputStream extends DataInputStream {
	public CookedDataInputStream(InputStream in) {
		super(in);
	}

	public long readCookedUnsigned() throws IOException {
		// The mask keeps the low 32 bits, so an int of -1 comes back as 4294967295.
		return readInt() & 0xffffffffL;
	}

	public int readCookedLong() throws IOException {
		return readInt();
	}
}
