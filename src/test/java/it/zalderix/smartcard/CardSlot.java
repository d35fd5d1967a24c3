package it.zalderix.smartcard;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.smartcardio.CardException;
import javax.smartcardio.TerminalFactory;

/**
 * The slot of the stand-in reader: inserts a sample card of stubs/cards by moving a copy of it
 * whole into the folder the reader watches, and pulls it by moving it out, so the reader never
 * sees half a card.
 */
public final class CardSlot {

	private static final Path SAMPLES = Paths.get("stubs", "cards");

	/**
	 * The stubs.card system property must be set; without it Paths.get(null) throws and the class
	 * fails to initialize.
	 */
	private static final Path SLOT = Paths.get(System.getProperty("stubs.card"));

	public static void insert(String card) throws IOException {
		// Pulling first lets insert replace a card that is already in.
		pull();
		// Built beside SLOT so ATOMIC_MOVE stays on one file system; across file systems it throws
		// AtomicMoveNotSupportedException.
		Path copy = Files.createTempDirectory(SLOT.toAbsolutePath().getParent(), "card");
		try (Stream<Path> files = Files.list(SAMPLES.resolve(card))) {
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, copy.resolve(file.getFileName()));
		}
		Files.move(copy, SLOT, StandardCopyOption.ATOMIC_MOVE);
	}

	public static void pull() throws IOException {
		if (!Files.exists(SLOT))
			return;
		// Moved out under a fresh name first, so the card is gone at once, then emptied
		// afterwards.
		Path pulled = Files.createTempDirectory(SLOT.toAbsolutePath().getParent(), "pulled").resolve("card");
		Files.move(SLOT, pulled, StandardCopyOption.ATOMIC_MOVE);
		try (Stream<Path> files = Files.list(pulled)) {
			for (Path file : (Iterable<Path>) files::iterator)
				Files.delete(file);
		}
		Files.delete(pulled);
		// Removes the temporary "pulled" folder as well.
		Files.delete(pulled.getParent());
	}

	/** The first reader, as the programs take it. */
	public static Reader reader() throws CardException {
		// The first terminal of the default TerminalFactory; with none, get(0) throws
		// IndexOutOfBoundsException.
		return new Reader(TerminalFactory.getDefault().terminals().list().get(0));
	}

	/** Inserts the card and connects to it. */
	public static SmartCard connect(String card) throws IOException, CardException {
		insert(card);
		return reader().connect();
	}

	/** A file of a sample card as it is on disk. */
	public static byte[] file(String card, String name) throws IOException {
		return Files.readAllBytes(SAMPLES.resolve(card).resolve(name));
	}

	public static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			bytes[i] = (byte) values[i];
		return bytes;
	}
}
