package it.zalderix.smartcard;

/**
 * Errore generico del lettore PC/SC; non controllata, così passa fuori da doPrivileged.
 */
public class PCSCException extends RuntimeException {

	/**
	 * Holds only a message: the callers in Reader pass the CardException's text, not the
	 * exception.
	 */
	public PCSCException(String msg) {
		super(msg);
	}
}
