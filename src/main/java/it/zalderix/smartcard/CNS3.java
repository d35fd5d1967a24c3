package it.zalderix.smartcard;

import java.util.Arrays;

/**
 * Una CNS letta come {@link CNS}, i cui dati personali portano anche il file grezzo:
 * in ArrayByte i suoi byte come numeri, in StringArray gli stessi byte come stringa.
 */
public class CNS3 extends CNS {

	public CNS3(SmartCard smartCard) {
		super(smartCard);
	}

	@Override
	public String[] ReadDatiPersonali() throws SmartCardException {
		String[] campi = super.ReadDatiPersonali();
		byte[] raw = ReadDatiPersonaliRaw();

		// Sized to end at StringArray whatever the parent returned: copyOf cuts a longer array and
		// pads a shorter one with null.
		String[] ret = Arrays.copyOf(campi, StringArray + 1);
		ret[ArrayByte] = Arrays.toString(raw);
		ret[StringArray] = new String(raw);
		return ret;
	}
}
