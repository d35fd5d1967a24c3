package it.zalderix.smartcard;

import java.io.ByteArrayOutputStream;

/**
 *
 * File system commands of the card: SELECT and READ BINARY.
 *
 */
public class CardOS extends SmartOS {

	public CardOS(SmartCard smartCard) {
		super(smartCard);
	}

	/**
	 * Selects a file by its path, given in hex digits, two a byte; an odd last digit makes a
	 * byte of its own.
	 */
	public ResponseAPDU SelectFile(byte p1, String path) {
		// Rounds up: "3F0010000", nine digits, gives five bytes, the last parsed from the lone
		// "0".
		byte[] data = new byte[(path.length() + 1) / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(path.substring(2 * i, Math.min(2 * i + 2, path.length())), 16);

		CommandAPDU command = new CommandAPDU(0x00, 0xA4, p1, 0x00, data.length, data);
		return _smartCard.send(command);
	}

	/**
	 * One READ BINARY of le bytes at the offset p1p2 of the selected file.
	 */
	public ResponseAPDU ReadBinary(byte p1, byte p2, short le) {
		CommandAPDU command = new CommandAPDU(0x00, 0xB0, p1, p2, le);
		return _smartCard.send(command);
	}

	/**
	 * Reads the first length bytes of the selected file, in as many READ BINARY as it takes.
	 */
	public byte[] ReadBinary(int length) throws SmartCardException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		while (out.size() < length) {
			int offset = out.size();
			// The offset goes out as P1, the high byte, and P2, the low byte; each read asks at
			// most 0xFF, so 400 bytes take 255 then 145.
			ResponseAPDU response = ReadBinary((byte) (offset >> 8), (byte) offset,
					(short) Math.min(length - offset, 0xFF));
			// Any status but 9000 throws, including 6282 for a short last block, so length must
			// not pass the file's end.
			if (!response.isSuccess())
				throw new SmartCardException(response.getSW1SW2());
			byte[] data = response.getData();
			out.write(data, 0, data.length);
		}
		return out.toByteArray();
	}
}
