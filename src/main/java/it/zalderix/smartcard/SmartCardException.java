package it.zalderix.smartcard;

import java.math.BigInteger;

public class SmartCardException extends Exception {

	private short sw1sw2;

	public SmartCardException(short sw1sw2) {
		// A status word at or above 0x8000 is stored as a negative short, so 0x9000 prints as
		// "-7000".
		super("SmartCard error: " + BigInteger.valueOf(sw1sw2).toString(16));
		this.sw1sw2 = sw1sw2;
	}

	/**
	 * Here sw1sw2 stays 0.
	 */
	public SmartCardException(String msg) {
		super("SmartCard error: " + msg);
	}

	public short getSW1SW2() {
		return sw1sw2;
	}
}
