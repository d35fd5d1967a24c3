package it.zalderix.smartcard;

import java.util.Arrays;

/**
 *
 * A response APDU: the data, then the status bytes SW1 and SW2.
 *
 */
public class ResponseAPDU {

	private byte[] bytes;

	private short sw1;

	private short sw2;

	void a(byte[] bytes) {
		this.bytes = bytes;
	}

	void a(short sw1) {
		this.sw1 = sw1;
	}

	void b(short sw2) {
		this.sw2 = sw2;
	}

	public boolean isSuccess() {
		return sw1 == 0x90 && sw2 == 0x00;
	}

	public byte[] getData() {
		// Drops the last two bytes, the status; fewer than two makes copyOf throw.
		return Arrays.copyOf(bytes, bytes.length - 2);
	}

	public short getSW1() {
		return sw1;
	}

	public short getSW1SW2() {
		// sw1 0x62 and sw2 0x82 give 0x6282.
		return (short) ((sw1 << 8) | sw2);
	}
}
