package it.zalderix.smartcard;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

/**
 *
 * This class represents a PC/SC reader, over a javax.smartcardio {@link CardTerminal}.
 *
 */
public class Reader {

	private CardTerminal cardTerminal;

	public Reader(CardTerminal cardTerminal) {
		this.cardTerminal = cardTerminal;
	}

	public String getName() {
		return cardTerminal.getName();
	}

	public boolean isSmartCardPresent() {
		try {
			return cardTerminal.isCardPresent();
		} catch (CardException ex) {
			// The checked CardException becomes the unchecked PCSCException, keeping only its
			// localized message.
			throw new PCSCException(ex.getLocalizedMessage());
		}
	}

	/**
	 * Wait for a smartcard to be inserted, with no time limit.
	 */
	public void WaitForSmartCardInserted() {
		try {
			// A timeout of 0 waits with no limit; the boolean result is dropped.
			cardTerminal.waitForCardPresent(0);
		} catch (CardException ex) {
			throw new PCSCException(ex.getLocalizedMessage());
		}
	}

	public boolean WaitForSmartCardRemoved() {
		return WaitForSmartCardRemoved(0);
	}

	/**
	 * @param Time
	 *            Maximum amount of time in milliseconds to wait for the smart card to be
	 *            removed; 0 waits with no limit.
	 * 
	 * @return true if the card has been removed.
	 */
	public boolean WaitForSmartCardRemoved(int Time) {
		try {
			// The CardTerminal contract has a negative Time throw IllegalArgumentException, which
			// is not caught here.
			return cardTerminal.waitForCardAbsent(Time);
		} catch (CardException ex) {
			throw new PCSCException(ex.getLocalizedMessage());
		}
	}

	public SmartCard connect() {
		return new SmartCard(this, SmartCard.PROTOCOL_DEFAULT);
	}

	/**
	 * Package-private: gives classes of this package the underlying terminal.
	 */
	CardTerminal a() {
		return cardTerminal;
	}
}
