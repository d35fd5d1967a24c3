package it.zalderix.applet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.zalderix.smartcard.CardSlot;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.AppletHost;

/** The programs as their users run them: the applets in the page, NewMain from the command line. */
public class AppletsTest {

    /**
     * Kept so that pull() can put the real System.out back after capture() has replaced it.
     */
    private final PrintStream out = System.out;

    /** What the programs print, the page's javascript: calls among it. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capture() {
        // Autoflush is on, so each line a program prints reaches the buffer at once, where waitFor
        // reads it from the test thread.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void pull() throws Exception {
        System.setOut(out);
        // Empties the slot even when a test fails halfway through, so the next test does not find
        // a card already inserted.
        CardSlot.pull();
    }

    @Test
    public void nomeHostSmartCardLogsTheHolderInAndOut() throws Exception {
        InetAddress host = InetAddress.getLocalHost();
        // The host name and address come from the same lookup the applet can make, so the expected
        // line matches on any machine.
        String setHostName = "javascript:setHostName(\"" + host.getHostName() + "\",\"" + host.getHostAddress() + "\")";

        for (String[] card : new String[][] { { "cns2", "PRVDUE80A41Z000K" }, { "cns3", "PRVTRE75C12Z000Y" } }) {
            // Without the reset, waitFor in the second round could match the first card's lines,
            // which are still in the buffer.
            printed.reset();
            Thread page = inThePage(new NomeHostSmartCard());
            waitFor(setHostName);
            insertThenPull(page, card[0], "javascript:LoginSmartCard(\"" + card[1] + "\")");
        }
    }

    @Test
    public void nomeHostSmartCardLogOffLogsOutWhenTheCardIsPulled() throws Exception {
        insertThenPull(inThePage(new NomeHostSmartCardLogOff()), "cns3", "CNS3 - Codice Fiscale: PRVTRE75C12Z000Y");
    }

    @Test
    public void theAppletsReadTheCardWhenTheHostNameIsUnknown() throws Exception {
        for (String applet : new String[] { "NomeHostSmartCard", "NomeHostSmartCardLogOff" }) {
            printed.reset();
            // the README's start, with a hosts file that does not exist
            Process page = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Djdk.net.hosts.file=target/no-hosts", "@stubs/stand-in.args", "-cp",
                    "target/classes" + File.pathSeparator + "target/test-classes", "stubs.AppletHost",
                    "it.zalderix.applet." + applet).redirectErrorStream(true).start();
            // Copies the child's output into the captured System.out so that waitFor sees it. The
            // copy ends when the child closes its output, which lets insertThenPull join this
            // thread as if it were the page.
            Thread output = new Thread(() -> {
                try {
                    page.getInputStream().transferTo(System.out);
                } catch (IOException ex) {
                }
            });
            output.start();
            try {
                insertThenPull(output, "cns2", "CNS2 - Codice Fiscale: PRVDUE80A41Z000K");
            } finally {
                // Runs even when an assertion fails, so no JVM is left running while it waits on
                // the slot.
                page.destroy();
            }
        }
    }

    @Test
    public void newMainWritesTheFilesItFinds() throws Exception {
        Path file = Paths.get("c:\\file.txt");
        CardSlot.insert("cns3");
        Thread scan = new Thread(() -> NewMain.main(new String[0]));
        // NewMain scans until the card is pulled, and ends on the failed SELECT that follows
        scan.setUncaughtExceptionHandler((thread, ex) -> { });
        scan.start();
        try {
            long end = System.currentTimeMillis() + 10000;
            while (!Files.exists(file) || !Files.readString(file).contains("90   3F003f02   (16130)")) {
                assertTrue("no 3F003f02 in c:\\file.txt", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        } finally {
            CardSlot.pull();
            // The join has a time limit, so a scan that never stops fails at the isAlive check
            // instead of hanging the build.
            scan.join(10000);
            Files.deleteIfExists(file);
        }
        assertFalse(scan.isAlive());
    }

    @Test
    public void newMainEndsWhenItCannotOpenItsFile() throws Exception {
        Path file = Paths.get("c:\\file.txt");
        Files.deleteIfExists(file);
        // A directory with the file's name makes opening it for writing fail. The test passes only
        // if main returns instead of throwing.
        Files.createDirectory(file);
        try {
            NewMain.main(new String[0]);
        } finally {
            Files.delete(file);
        }
    }

    /** Inserts the card until the applet has read it (the line read), then pulls it: the page logs out. */
    private void insertThenPull(Thread page, String card, String read) throws Exception {
        CardSlot.insert(card);
        waitFor(read);
        // Proves that the logout comes from the pull and not from the read.
        assertFalse(printed.toString().contains("LogoutSmart"));
        CardSlot.pull();
        waitFor("javascript:LogoutSmart()");
        page.join(10000);
        assertFalse(page.isAlive());
    }

    private Thread inThePage(Applet applet) {
        Thread page = new Thread(() -> AppletHost.run(applet, System.out));
        page.start();
        return page;
    }

    private void waitFor(String line) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Matches whole lines only, so a longer line that merely contains the text does not count.
        while (printed.toString().lines().noneMatch(line::equals)) {
            assertTrue("no line " + line + " in:\n" + printed, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
