package it.zalderix.smartcard;

import java.security.AccessController;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;

/**
 *
 * This class represents a smart card connected through a {@link Reader}.
 *
 */
public class SmartCard {

	/**
	 * Used to connect to a card using any protocol.
	 */
	public static final String PROTOCOL_DEFAULT = "*";

	/**
	 * Used to connect to a card using T=0 protocol.
	 */
	public static final String PROTOCOL_T0 = "T=0";

	/**
	 * Used to connect to a card using T=1 protocol.
	 */
	public static final String PROTOCOL_T1 = "T=1";

	public static final String PROTOCOL_Tx = "T*";

	/**
	 * Used to connect to the reader in direct (RAW) mode, with no card protocol.
	 */
	public static final String PROTOCOL_RAW = "DIRECT";

	private Reader reader;

	private Card card;

	private CardChannel cardChannel;

	public SmartCard(Reader reader, String protocol) {
		this.reader = reader;
		// Connecting inside doPrivileged sets card and channel before the constructor returns; a
		// connect failure leaves this constructor as a PCSCException.
		AccessController.doPrivileged(new ConnectAction(this, protocol));
	}

	public byte[] getATR() {
		return card.getATR().getBytes();
	}

	public String getProtocol() {
		return card.getProtocol();
	}

	public Reader getReader() {
		return reader;
	}

	public boolean isPresent() {
		return reader.isSmartCardPresent();
	}

	/**
	 * Disconnect the smartcard.
	 * 
	 * @param reset
	 *            true to reset the smartcard after disconnect
	 * 
	 * @throws PCSCException
	 *             generic smartcard exception
	 */
	public void disconnect(boolean reset) {

		try {
			// Any exception here, including one from reader.a(), is rethrown as a PCSCException
			// carrying only its message.
			card.disconnect(reset);
			reader.a();
		} catch (Exception ex) {
			throw new PCSCException(ex.getLocalizedMessage());
		}
	}

	/**
	 * Wait for the smartcard to be removed
	 * 
	 * @return true if the card has been removed.
	 */
	public boolean WaitForSmartCardRemoved() {

		return reader.WaitForSmartCardRemoved();
	}

	/**
	 * Wait a given time for the smartcard to be removed
	 * 
	 * @param Time
	 *            Maximum amount of time to wait for the smart card to be
	 *            removed.
	 * 
	 * @return true if the card has been removed.
	 */
	public boolean WaitForSmartCardRemoved(int Time) {

		return reader.WaitForSmartCardRemoved(Time);
	}

	/**
	 * Used by the application to send a command instruction to a driver
	 * communicating with a smart card reader.
	 * 
	 * @param ControlCode
	 *            Control code for the operation. This value identifies the
	 *            specific operation to be performed.
	 * @param SendBuffer
	 *            The buffer that contains the data required to perform the
	 *            operation.
	 * 
	 * @return The operation's output data.
	 * 
	 * @throws PCSCException
	 *             generic smartcard exception
	 */
	public byte[] sendControl(int ControlCode, byte[] SendBuffer) {
		try {
			// Control commands go through the Card, not cardChannel, so they work regardless of
			// which channel is set.
			return card.transmitControlCommand(ControlCode, SendBuffer);
		} catch (Exception ex) {
			throw new PCSCException(ex.getLocalizedMessage());
		}
	}

	/**
	 * Sends an APDU to the smartcard and receives its response
	 * 
	 * @param commandApdu
	 *            The APDU (command) to send
	 * 
	 * @return The response APDU received from the smartcard, or null if the
	 *         transmission failed
	 */
	public ResponseAPDU send(CommandAPDU commandApdu) {

		ResponseAPDU response = null;
		try {
			// The package's APDU bytes are rewrapped in the javax.smartcardio type, which parses
			// the header and length fields from them.
			javax.smartcardio.CommandAPDU commandApduCard = new javax.smartcardio.CommandAPDU(
					commandApdu.getBytes());
			javax.smartcardio.ResponseAPDU responseApduCard = this.cardChannel.transmit(commandApduCard);
			// The response is built only after transmit succeeds, so a null return always means a
			// CardException occurred.
			response = new ResponseAPDU();
			response.a(responseApduCard.getBytes());
			// getSW1 and getSW2 return 0 to 255, so the short casts keep the value.
			response.a((short) responseApduCard.getSW1());
			response.b((short) responseApduCard.getSW2());
		} catch (CardException ex) {
			// The failure is printed, not thrown; callers must check for null.
			System.out.println(new PCSCException(ex.getLocalizedMessage()));
		}
		return response;
	}

	static Reader readerOf(SmartCard smartCard) {
		return smartCard.reader;
	}

	/**
	 * This also replaces cardChannel with the basic channel, so setCardChannel only takes effect
	 * when called after setCard.
	 */
	static void setCard(SmartCard smartCard, Card card) {
		smartCard.card = card;

		smartCard.cardChannel = card.getBasicChannel();
	}

	static void setCardChannel(SmartCard smartCard, CardChannel cardChannel) {
		smartCard.cardChannel = cardChannel;
	}

}
