package it.zalderix.smartcard;

import static it.zalderix.smartcard.CardSlot.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ApduTest {

	@After
	public void pull() throws Exception {
		CardSlot.pull();
	}

	@Test
	public void commandApduEncodesLcDataAndLeAsPassed() {
		// Le 20 is written as the single byte 0x14.
		assertArrayEquals(bytes(0x00, 0xB0, 0x01, 0x02, 0x14), new CommandAPDU(0x00, 0xB0, 0x01, 0x02, 20).getBytes());
		assertArrayEquals(bytes(0x00, 0x20, 0x00, 0x10, 0x02, 'a', 'b'),
				new CommandAPDU(0x00, 0x20, 0x00, 0x10, 2, bytes('a', 'b')).getBytes());
		// Lc stays as passed, whatever the data's length (SmartOS.Format)
		assertArrayEquals(bytes(0xC0, 0x41, 0x00, 0x00, 0x0A, 'k', 0x00),
				new CommandAPDU(0xC0, 0x41, 0x00, 0x00, 0x0A, bytes('k'), 0x00).getBytes());
	}

	@Test
	public void responseApduSplitsDataAndStatus() {
		ResponseAPDU ok = response(0x01, 0x02, 0x90, 0x00);
		assertTrue(ok.isSuccess());
		assertArrayEquals(bytes(0x01, 0x02), ok.getData());

		// A warning status is not a success, but the last two bytes are still stripped from the
		// data.
		ResponseAPDU partial = response(0x01, 0x62, 0x82);
		assertFalse(partial.isSuccess());
		assertArrayEquals(bytes(0x01), partial.getData());
		assertEquals(0x62, partial.getSW1());
		assertEquals(0x6282, partial.getSW1SW2());
	}

	@Test
	public void readBinaryReadsAtRisingOffsetsAndFailsPastTheEnd() throws Exception {
		CardOS os = new CNS(CardSlot.connect("cns3"));
		os.SelectFile((byte) 0x08, "3F0011001102");

		// The sample file is 400 bytes long, so the read takes 255 bytes at offset 0 and then 145
		// bytes at offset 255, each answered 9000.
		assertArrayEquals(CardSlot.file("cns3", "3F0011001102"), os.ReadBinary(400));
		assertEquals(0x6282, assertThrows(SmartCardException.class, () -> os.ReadBinary(401)).getSW1SW2());
	}

	@Test
	public void selectFileSendsThePathTwoDigitsAByte() throws Exception {
		List<byte[]> sent = new ArrayList<>();
		CardSlot.insert("cns3");
		// Records every command before passing it on, so the test can check the exact bytes that
		// SelectFile built.
		CardOS os = new CardOS(new SmartCard(CardSlot.reader(), SmartCard.PROTOCOL_DEFAULT) {
			@Override
			public ResponseAPDU send(CommandAPDU commandApdu) {
				sent.add(commandApdu.getBytes());
				return super.send(commandApdu);
			}
		});

		assertTrue(os.SelectFile((byte) 0x08, "3F003f02").isSuccess());
		// Hex digits are parsed in either case, so "3f" becomes 0x3F, the same byte as "3F".
		assertArrayEquals(bytes(0x00, 0xA4, 0x08, 0x00, 0x04, 0x3F, 0x00, 0x3F, 0x02), sent.get(0));
		// an odd last digit, as NewMain sends past FFFF, makes a byte of its own
		assertEquals(0x6A82, os.SelectFile((byte) 0x08, "3F0010000").getSW1SW2());
		assertArrayEquals(bytes(0x00, 0xA4, 0x08, 0x00, 0x05, 0x3F, 0x00, 0x10, 0x00, 0x00), sent.get(1));
	}

	/**
	 * Stores the status from the last two values, as ResponseAPDU reads them.
	 */
	private static ResponseAPDU response(int... values) {
		ResponseAPDU response = new ResponseAPDU();
		response.a(bytes(values));
		response.a((short) values[values.length - 2]);
		response.b((short) values[values.length - 1]);
		return response;
	}
}
