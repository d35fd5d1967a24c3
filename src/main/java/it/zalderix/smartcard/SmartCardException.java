/*
 * Checked exception for card errors, optionally carrying the two status bytes.
 */
package it.zalderix.smartcard;

import java.math.BigInteger;

public class SmartCardException extends Exception {

	private short sw1sw2;

	public SmartCardException(short sw1sw2) {
		// Masking gives unsigned hex, e.g. (short) 0x9000 prints 9000.
		super("SmartCard error: " + BigInteger.valueOf(sw1sw2 & 0xFFFF).toString(16));
		this.sw1sw2 = sw1sw2;
	}

	public SmartCardException(String msg) {
		super("SmartCard error: " + msg);
	}

	public short getSW1SW2() {
		return sw1sw2;
	}
}
