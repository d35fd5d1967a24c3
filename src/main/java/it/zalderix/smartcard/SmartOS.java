package it.zalderix.smartcard;

/**
 *
 * Card operating system commands sent through a {@link SmartCard}.
 *
 */
public class SmartOS {

	public SmartCard _smartCard;

	public SmartOS(SmartCard smartCard) {
		_smartCard = smartCard;
	}

	/**
	 *
	 * P2	Description
	 * 0x80     CardInfo read mode
	 * 0x81     GetCardID
	 * 0x83     Returns CardLifeCycle
	 * 0x85     Returns the formatting key error count
	 *
	 */

	public final static int MODE_CARDINFO = 0x80;
	public final static int MODE_CARDID = 0x81;
	public final static int MODE_CARDLIFECYCLE = 0x83;
	public final static int MODE_FORMAT_KEY_ERR_COUNT = 0x85;

	/*
	 * CardLifeCycle
	 *
	 * Value	Description
	 * 0x10     Unformatted
	 * 0x20     Formatted
	 */

	public final static int LIFECYCLE_UNFORMATTED   = 0x10;
	public final static int LIFECYCLE_FORMATTED		= 0x20;

	public ResponseAPDU Format(String initMSK) {
		// Lc is fixed at 0x0A (10) whatever initMSK's length; the key bytes use the platform
		// default charset.
		CommandAPDU command = new CommandAPDU(0xC0, 0x41, 0x00, 0x00, 0x0A, initMSK.getBytes(), 0x00);
		return _smartCard.send(command);
	}

	public ResponseAPDU GetData(byte p) {
		// P2 selects one of the MODE_ values; Le 0x7F asks for up to 127 bytes.
		CommandAPDU command = new CommandAPDU(0x00, 0xCA, 0x00, p, 0x7F);
		return _smartCard.send(command);
	}

	public ResponseAPDU VerifyPIN(byte qualifier, String pin) {
		// The PIN is right-padded with '0' to at least 8 characters, e.g. "1234" becomes
		// "12340000" with Lc 8; longer PINs pass unchanged.
		while (pin.length() < 8)
			pin += "0";

		CommandAPDU command = new CommandAPDU(0x00, 0x20, 0x00, qualifier, (byte) pin.length(), pin.getBytes());

		return _smartCard.send(command);
	}

	public ResponseAPDU ChangeReferenceData(byte qualifier, String pin) {
		// Same padding and length rule as VerifyPIN.
		while (pin.length() < 8)
			pin += "0";

		CommandAPDU command = new CommandAPDU(0x00, 0x24, 0x00, qualifier, (byte) pin.length(), pin.getBytes());

		return _smartCard.send(command);
	}

}
