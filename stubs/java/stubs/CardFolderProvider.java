/*
 * Stand-in for the PC/SC reader, a device that can't be had here: a java.security Provider
 * whose TerminalFactory ("CardFolder") has one CardTerminal. The card in it is the folder named
 * by the system property stubs.card: the card is present while that folder exists (see
 * CardFolderCard for how it answers). stubs/stand-in.args switches it on; see the README.
 */
package stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Provider;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

public final class CardFolderProvider extends Provider {

    public CardFolderProvider() {
        super("CardFolder", "1.0", "Stand-in reader whose card is a folder");
        put("TerminalFactory.CardFolder", Spi.class.getName());
    }

    public static final class Spi extends TerminalFactorySpi {

        private final CardTerminals terminals = new Terminals();

        /** TerminalFactory.getInstance hands its parameters (none here) to this constructor. */
        public Spi(Object params) {
        }

        @Override
        protected CardTerminals engineTerminals() {
            return terminals;
        }
    }

    private static final class Terminals extends CardTerminals {

        private final CardTerminal terminal = new Terminal();

        @Override
        public List<CardTerminal> list(State state) throws CardException {
            // Only State.ALL is answered here; javax.smartcardio also lists by CARD_PRESENT,
            // CARD_ABSENT and the insertion and removal states.
            if (state != State.ALL)
                throw new CardException("this stand-in lists only State.ALL");
            return List.of(terminal);
        }

        @Override
        public boolean waitForChange(long timeout) {
            throw new UnsupportedOperationException("not used by the project");
        }
    }

    private static final class Terminal extends CardTerminal {

        private static Path folder() {
            return Paths.get(System.getProperty("stubs.card"));
        }

        @Override
        public String getName() {
            return "CardFolder reader 0";
        }

        @Override
        public Card connect(String protocol) throws CardException {
            if (!isCardPresent())
                throw new CardException("no card in " + getName());
            if (!protocol.equals("*") && !protocol.equals("T=1"))
                throw new CardException("protocol not supported: " + protocol);
            return new CardFolderCard(folder());
        }

        @Override
        public boolean isCardPresent() {
            return Files.isDirectory(folder());
        }

        @Override
        public boolean waitForCardPresent(long timeout) throws CardException {
            return waitFor(true, timeout);
        }

        @Override
        public boolean waitForCardAbsent(long timeout) throws CardException {
            return waitFor(false, timeout);
        }

        /** Polls the folder until the card is as wanted; timeout in milliseconds, 0 = no limit. */
        private boolean waitFor(boolean present, long timeout) throws CardException {
            long end = System.currentTimeMillis() + timeout;
            while (isCardPresent() != present) {
                // A negative timeout waits without limit here; javax.smartcardio throws
                // IllegalArgumentException for it.
                if (timeout > 0 && System.currentTimeMillis() >= end)
                    return false;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    throw new CardException(ex);
                }
            }
            return true;
        }
    }
}
