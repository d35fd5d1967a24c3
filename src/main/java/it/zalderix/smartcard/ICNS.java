package it.zalderix.smartcard;

/**
 * Una carta da cui si leggono i dati personali del titolare.
 */
public interface ICNS {

	/**
	 * The fields are indexed by position; CNS3 fills ArrayByte and StringArray too.
	 */
	String[] ReadDatiPersonali() throws SmartCardException;
}
