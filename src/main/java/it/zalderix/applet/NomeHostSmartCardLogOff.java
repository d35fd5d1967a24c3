/*
 * Applet with two steps. On init it gets the local InetAddress through a privileged GetLocalHost
 * action and prints its address and name. On start it runs one card cycle: it takes the first
 * reader, waits for a card and reads the holder's personal data, first as CNS2 and, if that fails,
 * as CNS3. When the card is removed it calls the page's JavaScript LogoutSmart() through the
 * applet context. The fiscal code is read but never passed to the page, and start() calls stop()
 * and destroy() itself once core() returns.
 */
package it.zalderix.applet;

import it.zalderix.smartcard.CNS;
import it.zalderix.smartcard.CNS2;
import it.zalderix.smartcard.CNS3;
import it.zalderix.smartcard.ICNS;
import it.zalderix.smartcard.Reader;
import it.zalderix.smartcard.Readers;
import it.zalderix.smartcard.SmartCard;
import it.zalderix.smartcard.SmartCardException;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.Iterator;
import java.util.List;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;
import javax.swing.JApplet;

public class NomeHostSmartCardLogOff extends JApplet {

    @Override
    public void init()
    {
        InetAddress inetadr = null;
        String ip = null;
        String nomeHost = null;

        try {
            // doPrivileged wraps the action's checked failure in PrivilegedActionException. In
            // that case init returns before inetadr is used.
            inetadr = AccessController.doPrivileged(new GetLocalHost());
        }
        catch (PrivilegedActionException e) {
            e.printStackTrace();
            return;
        }

        // The address and host name are only printed, as "address*name"; nothing is sent to the
        // page.
        ip = inetadr.getHostAddress();
        nomeHost = inetadr.getHostName();
        System.out.println(ip+"*"+nomeHost);

    }

    @Override
    public void start() {

        // core() runs the whole insert, read and remove cycle before stop() and destroy() are
        // invoked directly on this applet.
        core();
        stop();
        destroy();
    }

    private void core() {
     TerminalFactory tf = null;
     CardTerminals ct = null;
     List<CardTerminal> cs = null;
     Reader reader = null;
     String codFisc = null;

        // The outer catch covers failures while listing terminals; the inner one covers failures
        // with the reader or the card. Both only log.
        try {
            tf = TerminalFactory.getDefault();
            ct = tf.terminals();
            cs = ct.list();


            try {
                // Only the first terminal is used. An empty list throws IndexOutOfBoundsException,
                // which the inner catch logs.
                reader = (Reader) retReaders(cs).get(0);
                reader.WaitForSmartCardInserted();
                SmartCard card = reader.connect();
                // If neither the CNS2 nor the CNS3 read succeeds, the exception goes to the inner
                // catch, so the removal wait and the logout call below are skipped.
                codFisc = this.CNSfind(card);

                  // LogoutSmart() is called only when the wait returns true.
                  if(card.WaitForSmartCardRemoved())
                     {
                      System.out.println("Carta Rimossa ");

                      this.retJsFunction("javascript:LogoutSmart()");
                     }

            }
            catch (Exception ex) {
                     ex.printStackTrace();
                
            }

        } catch (Exception e) {
            System.out.println("Lettore non presente: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Wraps every terminal, in list order, in a Reader; an empty list gives an empty Readers.
     */
    private Readers retReaders(List<CardTerminal> lstTerminal) {

         Readers readers = new  Readers();
         Iterator itr = lstTerminal.iterator();
         while (itr.hasNext()) {

             readers.add(new Reader((CardTerminal) itr.next()));
         }

        return readers;
    }

    /**
     * Tries the CNS2 layout first. Any exception, not just SmartCardException, falls through to
     * CNS3 on the same card, and an exception from CNS3 goes to the caller. Because logging runs
     * inside the try, a CNS2 array with fewer than nine fields also triggers the CNS3 attempt.
     */
    private String CNSfind(SmartCard card) throws SmartCardException
    {
     ICNS cns;
     String[] datiPersonali;

       try {
             cns = new CNS2(card);
             datiPersonali = cns.ReadDatiPersonali();
             logCNSsuConsole(datiPersonali,2);
             }
          catch(Exception e)
             {
              cns = new CNS3(card);
              datiPersonali = cns.ReadDatiPersonali();
              logCNSsuConsole(datiPersonali, 3);
             }

         return datiPersonali[CNS.CodiceFiscale];

     }

    /**
     * Type 3 also prints index CNS.ArrayByte (18) and index CNS.StringArray (19), so the CNS3
     * array needs at least 20 elements. Any other type prints nothing.
     */
    private void logCNSsuConsole( String[] datiPersonali, int tipoCartaRead)
    {
        switch(tipoCartaRead)
                {
                    case 2:
                        System.out.println("CNS2 - Codice Fiscale: "+ datiPersonali[CNS.CodiceFiscale]);
                        break;
                    case 3:
                        System.out.println("CNS3 - Codice Fiscale: "  + datiPersonali[CNS.CodiceFiscale]);
                        System.out.println("CNS3 - Array Byte: "  + datiPersonali[CNS.ArrayByte]);
                        System.out.println("CNS3 - Array Stringa: "  + datiPersonali[CNS.StringArray]);
                        break;

                    default:
                        break;

                }
    }

    /**
     * Hands the javascript: URL to the applet context as a document to show. A
     * MalformedURLException is swallowed, so the call then has no effect.
     */
    private void retJsFunction(String function)
    {

        try {
            this.getAppletContext().showDocument(new URL(function));
        } catch (MalformedURLException e) {
        }
    }

}
