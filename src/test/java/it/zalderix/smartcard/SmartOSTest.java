package it.zalderix.smartcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class SmartOSTest {

	@After
	public void pull() throws Exception {
		CardSlot.pull();
	}

	@Test
	public void verifyPinPadsThePinWithZerosToEight() throws Exception {
		SmartOS os = new CNS(CardSlot.connect("cns3")); // PIN10: 12340000

		assertTrue(os.VerifyPIN(CNS.PIN_USER, "1234").isSuccess());
		// "12345" is padded to 12345000, which differs from the stored PIN, so the card answers
		// 63C0.
		assertEquals(0x63C0, os.VerifyPIN(CNS.PIN_USER, "12345").getSW1SW2());
	}

	@Test
	public void changeReferenceDataSetsANewPin() throws Exception {
		SmartOS os = new CNS(CardSlot.connect("cns3"));

		assertTrue(os.VerifyPIN(CNS.PIN_USER, "1234").isSuccess());
		assertTrue(os.ChangeReferenceData(CNS.PIN_USER, "5678").isSuccess());
		assertTrue(os.VerifyPIN(CNS.PIN_USER, "5678").isSuccess());
		// The old PIN now fails, which shows the new one replaced it.
		assertEquals(0x63C0, os.VerifyPIN(CNS.PIN_USER, "1234").getSW1SW2());
	}

	@Test
	public void formatChangesTheLifeCycle() throws Exception {
		SmartOS os = new CNS(CardSlot.connect("cns3"));

		assertArrayEquals(CardSlot.bytes(SmartOS.LIFECYCLE_UNFORMATTED),
				os.GetData((byte) SmartOS.MODE_CARDLIFECYCLE).getData());
		// Format succeeds only when the key sent matches the card's MSK file, and it rewrites the
		// value GET DATA returns for the life cycle.
		assertTrue(os.Format("MSKPROVA01").isSuccess());
		assertArrayEquals(CardSlot.bytes(SmartOS.LIFECYCLE_FORMATTED),
				os.GetData((byte) SmartOS.MODE_CARDLIFECYCLE).getData());
	}
}
