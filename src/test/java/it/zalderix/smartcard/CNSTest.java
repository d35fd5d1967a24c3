/*
 * Reads whole files of the sample cards through CNS and CNS3 and compares them with the same files
 * on disk. It also checks that a file missing from the card surfaces as a SmartCardException that
 * carries the card's status.
 */
package it.zalderix.smartcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class CNSTest {

	@After
	public void pull() throws Exception {
		CardSlot.pull();
	}

	@Test
	public void readsTheFilesOfTheCard() throws Exception {
		CNS cns = new CNS(CardSlot.connect("cns3"));

		// Compares the certificate with one parsed by the platform's X.509 factory from the raw
		// file.
		assertEquals(CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(CardSlot.file("cns3", "3F0011001101"))), cns.ReadCertificatoX509());
		assertArrayEquals(CardSlot.file("cns3", "3F0010001003"), cns.ReadIDCarta());
		assertArrayEquals(CardSlot.file("cns3", "3F0010001002"), cns.ReadDatiPossessore());
		assertArrayEquals(CardSlot.file("cns3", "3F003F02"), cns.ReadCardStatus());
	}

	@Test
	public void aFileTheCardLacksGivesItsStatus() throws Exception {
		CNS cns = new CNS(CardSlot.connect("cns2"));

		// The cns2 sample has no 3F003F02 file, so SELECT answers 6A82 and that status reaches the
		// exception.
		assertEquals(0x6A82, assertThrows(SmartCardException.class, cns::ReadCardStatus).getSW1SW2());
	}

	@Test
	public void cns3AddsThePersonalDataFileAsBytesAndString() throws Exception {
		String[] dati = new CNS3(CardSlot.connect("cns3")).ReadDatiPersonali();
		byte[] raw = CardSlot.file("cns3", "3F0011001102");

		assertEquals("PRVTRE75C12Z000Y", dati[CNS.CodiceFiscale]);
		assertEquals("VIA DI PROVA 3", dati[CNS.Indirizzo]);
		assertEquals(Arrays.toString(raw), dati[CNS.ArrayByte]);
		// The string is decoded with the default charset on both sides, so the values match on any
		// platform.
		assertEquals(new String(raw), dati[CNS.StringArray]);
	}
}
