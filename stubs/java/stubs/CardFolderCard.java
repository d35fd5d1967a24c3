/*
 * Stand-in for the CNS card in the stand-in reader (CardFolderProvider): a card whose files are
 * the files of a folder, one per elementary file, named by its path in hex as SELECT sends it.
 * PIN<ref> holds a PIN, DATA<mode> what GET DATA answers, MSK the format key, ATR the ATR in hex.
 */
package stubs;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;
import java.util.stream.Stream;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

final class CardFolderCard extends Card {

    /** The PC/SC part 10 feature request: answered with an empty list of features. */
    private static final int FEATURE_REQUEST = 0x42000D48;

    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private final Path folder;

    private final CardChannel channel = new Channel();

    private boolean connected = true;

    /** The selected elementary file, or null. */
    private String selected;

    /** The PIN references verified on this connection. */
    private final Set<Integer> verified = new HashSet<>();

    CardFolderCard(Path folder) {
        this.folder = folder;
    }

    @Override
    public ATR getATR() {
        try {
            return new ATR(HEX.parseHex(Files.readString(folder.resolve("ATR")).trim()));
        } catch (IOException ex) {
            throw new IllegalStateException("the card has no ATR file", ex);
        }
    }

    @Override
    public String getProtocol() {
        // The protocol is fixed, even when connect was asked for "*". javax.smartcardio reports
        // the protocol negotiated with the card.
        return "T=1";
    }

    @Override
    public CardChannel getBasicChannel() {
        return channel;
    }

    @Override
    public CardChannel openLogicalChannel() throws CardException {
        throw new CardException("this stand-in has the basic channel only");
    }

    /**
     * Empty in this stub. Card.beginExclusive in javax.smartcardio gives the caller exclusive
     * access to the card, while here nothing is locked.
     */
    @Override
    public void beginExclusive() {
    }

    @Override
    public void endExclusive() {
    }

    /**
     * Only the feature request is accepted, and it returns no features. A real Card passes any
     * control code on to the reader.
     */
    @Override
    public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
        if (controlCode != FEATURE_REQUEST)
            throw new CardException("control code not supported: " + Integer.toHexString(controlCode));
        return new byte[0];
    }

    /**
     * The reset flag is ignored.
     */
    @Override
    public void disconnect(boolean reset) {
        connected = false;
    }

    private ResponseAPDU answer(CommandAPDU command) throws CardException {
        if (!connected || !Files.isDirectory(folder))
            throw new CardException("the card has been disconnected or removed");
        byte[] data = command.getData();
        int p2 = command.getP2();
        try {
            switch (command.getINS()) {
            case 0xA4: // SELECT
                String name = HEX.formatHex(data);
                selected = Files.isRegularFile(folder.resolve(name)) ? name : null;
                try (Stream<Path> files = Files.list(folder)) {
                    return status(files.anyMatch(f -> f.getFileName().toString().startsWith(name)) ? 0x9000 : 0x6A82);
                }
            case 0xB0: // READ BINARY
                if (selected == null)
                    return status(0x6986);
                byte[] file = read(selected);
                int offset = (command.getP1() << 8) | p2;
                if (offset >= file.length)
                    return status(0x6B00);
                int n = Math.min(command.getNe(), file.length - offset);
                return status(Arrays.copyOfRange(file, offset, offset + n), n < command.getNe() ? 0x6282 : 0x9000);
            case 0x20: // VERIFY
                if (!Arrays.equals(data, read(pinFile(p2))))
                    return status(0x63C0);
                verified.add(p2);
                return status(0x9000);
            case 0x24: // CHANGE REFERENCE DATA
                if (!verified.contains(p2))
                    return status(0x6982);
                Files.write(folder.resolve(pinFile(p2)), data);
                return status(0x9000);
            case 0xCA: // GET DATA
                byte[] value = read("DATA" + HEX.toHexDigits((byte) p2));
                return value == null ? status(0x6A88) : status(value, 0x9000);
            case 0x41: // FORMAT
                if (!Arrays.equals(data, read("MSK")))
                    return status(0x6982);
                Files.write(folder.resolve("DATA83"), new byte[] { 0x20 });
                return status(0x9000);
            default:
                return status(0x6D00);
            }
        } catch (IOException ex) {
            throw new CardException(ex);
        }
    }

    private static String pinFile(int reference) {
        return "PIN" + HEX.toHexDigits((byte) reference);
    }

    /** The bytes of a file of the card, or null when it has none of that name. */
    private byte[] read(String name) throws IOException {
        Path file = folder.resolve(name);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static ResponseAPDU status(int sw) {
        return status(new byte[0], sw);
    }

    private static ResponseAPDU status(byte[] data, int sw) {
        byte[] response = Arrays.copyOf(data, data.length + 2);
        response[data.length] = (byte) (sw >> 8);
        response[data.length + 1] = (byte) sw;
        return new ResponseAPDU(response);
    }

    private final class Channel extends CardChannel {

        @Override
        public Card getCard() {
            return CardFolderCard.this;
        }

        @Override
        public int getChannelNumber() {
            return 0;
        }

        @Override
        public ResponseAPDU transmit(CommandAPDU command) throws CardException {
            return answer(command);
        }

        @Override
        public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
            byte[] bytes = new byte[command.remaining()];
            command.get(bytes);
            byte[] answer = answer(new CommandAPDU(bytes)).getBytes();
            response.put(answer);
            return answer.length;
        }

        @Override
        public void close() {
            throw new IllegalStateException("the basic channel cannot be closed");
        }
    }
}
