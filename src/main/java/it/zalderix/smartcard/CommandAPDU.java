package it.zalderix.smartcard;

import java.io.ByteArrayOutputStream;

/**
 *
 * A command APDU in short form: the header, then Lc and the data, then Le, each value as
 * passed.
 *
 */
public class CommandAPDU {

	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	/**
	 * Every public constructor starts here, so CLA, INS, P1 and P2 always lead.
	 */
	private CommandAPDU(int cla, int ins, int p1, int p2) {
		bytes.write(cla);
		bytes.write(ins);
		bytes.write(p1);
		bytes.write(p2);
	}

	public CommandAPDU(int cla, int ins, int p1, int p2, int le) {
		this(cla, ins, p1, p2);
		bytes.write(le);
	}

	public CommandAPDU(int cla, int ins, int p1, int p2, int lc, byte[] data) {
		this(cla, ins, p1, p2);
		// Lc goes out as passed, low eight bits only, and is not checked against data.length.
		bytes.write(lc);
		bytes.write(data, 0, data.length);
	}

	public CommandAPDU(int cla, int ins, int p1, int p2, int lc, byte[] data, int le) {
		this(cla, ins, p1, p2, lc, data);
		bytes.write(le);
	}

	public byte[] getBytes() {
		return bytes.toByteArray();
	}
}
