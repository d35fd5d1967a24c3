package it.zalderix.smartcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HexFormat;

import org.junit.After;
import org.junit.Test;

public class SmartCardTest {

	@After
	public void pull() throws Exception {
		CardSlot.pull();
	}

	@Test
	public void connectsAndDisconnects() throws Exception {
		SmartCard card = CardSlot.connect("cns2");

		// The ATR file holds the ATR as hex text, so it is trimmed and compared with the
		// upper-case hex of the bytes the card returned.
		assertEquals(new String(CardSlot.file("cns2", "ATR")).trim(), HexFormat.of().withUpperCase().formatHex(card.getATR()));
		assertEquals("T=1", card.getProtocol());
		card.disconnect(false);
		// After disconnect, send gives null rather than throwing.
		assertNull(card.send(new CommandAPDU(0x00, 0xB0, 0x00, 0x00, 1)));
	}

	@Test
	public void connectsWithTheT1Protocol() throws Exception {
		CardSlot.insert("cns2");

		assertEquals("T=1", new SmartCard(CardSlot.reader(), SmartCard.PROTOCOL_T1).getProtocol());
	}

	@Test
	public void waitsForTheCardToBeRemoved() throws Exception {
		SmartCard card = CardSlot.connect("cns2");

		// The card is still in, so a 100 ms wait returns false. After the pull, the same wait
		// returns true.
		assertFalse(card.WaitForSmartCardRemoved(100));
		CardSlot.pull();
		assertTrue(card.WaitForSmartCardRemoved(100));
		assertFalse(card.isPresent());
	}

	@Test
	public void findsAReaderByName() throws Exception {
		Readers readers = new Readers();
		Reader reader = CardSlot.reader();
		readers.add(reader);

		assertSame(reader, readers.FindByName(reader.getName()));
		// A name that matches no reader gives null.
		assertNull(readers.FindByName("nessun lettore"));
	}
}
