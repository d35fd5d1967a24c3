/*
 * Scans a smart card for files. It opens the first card reader, waits for a card, then selects one
 * candidate file ID under 3F00 at a time, counting from 16000 up to Integer.MAX_VALUE. It writes
 * to a text file every ID whose selection answers with SW1 61 or 90. findReaders turns the default
 * TerminalFactory's terminals into the Readers list that main indexes.
 */
package it.zalderix.applet;

import it.zalderix.smartcard.CNS;
import it.zalderix.smartcard.Reader;
import it.zalderix.smartcard.Readers;
import it.zalderix.smartcard.SmartCard;
import it.zalderix.smartcard.SmartCardException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

public class NewMain {

    /**
     * @param args
     * the command line arguments
     */
    public static void main(String[] args) {

        // First ID of the scan. It is held as a long so that the condition ini <=
        // Integer.MAX_VALUE becomes false once ini passes that bound; an int would wrap around
        // instead.
        long ini = 16000;

        FileOutputStream file = null;
        PrintStream fileOut = null;
        CNS cns = null;

        System.out.println(Integer.MAX_VALUE);

        try {
            file = new FileOutputStream("c:\\file.txt");
            fileOut = new PrintStream(file);

            // false lists every terminal, with or without a card. If there is none, get(0) on the
            // empty list throws IndexOutOfBoundsException, which the catch below does not handle.
            Readers readers = findReaders(false);
            Reader reader = (Reader) readers.get(0);
            System.out.println(reader.getName());

            System.out.println(reader.isSmartCardPresent());
            reader.WaitForSmartCardInserted();
            SmartCard card = reader.connect();
            cns = new CNS(card);
        }
        catch (FileNotFoundException ex) {
            Logger.getLogger(NewMain.class.getName()).log(Level.SEVERE, null, ex);
            // Returning here stops the scan from running with a null cns and fileOut.
            return;
        }

        // Prova a selezionare ogni file sotto 3F00 e annota quelli che rispondono 61 o 90
        for( ; ini <= Integer.MAX_VALUE ; ini++)
        {
            // The ID has no zero padding: 16000 gives "3e80", so the path sent is "3F003e80". From
            // 65536 on, IDs have five or more digits.
            String hex = Long.toHexString(ini);


            // Stays empty when testFile throws, so a failed selection matches neither code and is
            // not written.
            String response = "";
            try {
                response = cns.testFile(hex);
            } catch (SmartCardException ex) {
                Logger.getLogger(NewMain.class.getName()).log(Level.SEVERE, null, ex);
            }
            // testFile returns SW1 as lowercase hex, so 0x61 becomes "61". A match is written as
            // the status, the full path and the decimal ID, for example "90   3F003e80   (16000)".
            if(response.equalsIgnoreCase("61") || response.equalsIgnoreCase("90"))
                fileOut.println(response + "   " + "3F00" + hex + "   " + "(" + String.valueOf(ini) + ")");

        }
        fileOut.close();


    }

    /**
     * Wraps each terminal from the default TerminalFactory in a Reader; true keeps only terminals
     * with a card present. If listing fails, the error is logged and an empty Readers is returned,
     * so callers get an empty list rather than an exception.
     */
    static Readers findReaders(boolean slotWithPresentSmartCard)
    {
        Readers readers = new  Readers();
        TerminalFactory factory = TerminalFactory.getDefault();
        List<CardTerminal> lst = null;
        try {
            if (slotWithPresentSmartCard)
                lst = factory.terminals().list(CardTerminals.State.CARD_PRESENT);
            else
                lst = factory.terminals().list();
        }
        catch (Exception ex) {
            Logger.getLogger(NewMain.class.getName()).log(Level.SEVERE, null, ex);
            return readers;
        }


        Iterator itr = lst.iterator();

        while (itr.hasNext()) {
            readers.add(new Reader((CardTerminal) itr.next()));
        }

        return readers;
    }
}
