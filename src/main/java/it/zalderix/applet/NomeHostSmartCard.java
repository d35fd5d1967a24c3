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

/**
 * Applet that sends the client host name and IP to the page's setHostName. It then waits for a
 * card, passes its codice fiscale to LoginSmartCard, and calls LogoutSmart once the card is
 * removed.
 */
public class NomeHostSmartCard extends JApplet {

    @Override
    public void init() {
        InetAddress inetadr = null;
        String ip = null;
        String nomeHost = null;
        String function = null;

        try {
            // If resolving the local host fails, init returns without calling setHostName.
            inetadr = AccessController.doPrivileged(new GetLocalHost());
        } catch (PrivilegedActionException e) {
            e.printStackTrace();
            return;
        }

        // Preleva l'ip del client
        ip = inetadr.getHostAddress();
        // Preleva il nome host del client
        nomeHost = inetadr.getHostName();
        System.out.println(ip+"*"+nomeHost);

        // chiama la funzione javascript setHostName(nomehost,ip);
        function = "javascript:setHostName(\""+escapeJs(nomeHost)+"\",\""+escapeJs(ip)+"\")";
        retJsFunction(function);
    }

    @Override
    public void start() {
        // core() blocks until the card is inserted and then removed, so start() returns only after
        // that. stop() and destroy() are then called directly from here.
        core();
        stop();
        destroy();
    }

    /**
     * <p> Funzione core (busines logic)
     */
    private void core() {
        // Restituisce la TerminalFactory di default
        TerminalFactory tf = null;
        // This class corresponds to a set of Terminals. It can be used to
        // obtain terminal objects (CardTerminal instances), list terminals etc
        CardTerminals ct = null;
        // Lista dei terminali (lettori) disponibili
        List<CardTerminal> cs = null;
        Reader reader = null;
        String codFisc = null;
        String function = null;

        try {
           // Preleva la lista di lettori presenti sulla macchina
            tf = TerminalFactory.getDefault();
            // terminals() Returns a CardTerminals implementation
            // that enumerates CardTerminal instances provided from all supported
            // providers.
            ct = tf.terminals();
            // list() restituisce tutti i terminali disponibili
            cs = ct.list();

            try {
                // Preleva il primo lettore disponibile
                reader = (Reader) retReaders(cs).get(0);
                // Intercetta l'evento di inserimento della smart card CARD_INSERTED
                reader.WaitForSmartCardInserted();
                // Effettua la connessione fisica con la smart card
                // restituendo l'oggetto che rappresenta la smart card
                SmartCard card = reader.connect();
                // Estrapola il codice fiscale
                codFisc = this.CNSfind(card);
                // Effettua la chiamata alla funzione javascript
                // LoginSmartCard(codicefiscale);
                StringBuilder sb = new StringBuilder("javascript:LoginSmartCard(\"");
                // The codice fiscale comes from the card, so it is escaped like any other value
                // placed inside the quotes.
                sb.append(escapeJs(codFisc)).append("\")");
                function = sb.toString();
                retJsFunction(function);
                //  Attende la rimozione della smart card dal lettore
                if (card.WaitForSmartCardRemoved()) {
                    System.out.println("Carta Rimossa ");
                    // intercetta l'evento di rimozione della smart card CARD_REMOVED per
                    // chiamare la funzione javascript LogoutSmart()
                    function = "javascript:LogoutSmart()";
                    retJsFunction(function);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            System.out.println("Lettore non presente: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * <p> Preleva la lista di lettori presenti sulla macchina in una collection
     * concreta di tipo Readers
     * @param lstTerminal lista dei terminali
     * @return collection di lettori presenti
     */
    private Readers retReaders(List<CardTerminal> lstTerminal) {
        Readers readers = new Readers();
        // Restituisce un iterator sulla lista dei terminali (lettori)
        Iterator itr = lstTerminal.iterator();

        // Cicla sulla lista fino ad esaurimento
        while (itr.hasNext()) {
            // Aggiunge in coda il lettore alla collection
            readers.add(new Reader((CardTerminal) itr.next()));
        }
        // Restituisce la lista dei lettori in collection
        return readers;
    }

    /**
     * <p> Effettua la connessione sulla smart card e preleva i dati che
     * identificano in maniera univoca il soggetto proprietario della smart card
     * @param card smart Card
     * @return codice fiscale
     * @throws SmartCardException
     */
    private String CNSfind(SmartCard card) throws SmartCardException {
        // Prova a leggere la carta come CNS2; in caso di errore come CNS3
        ICNS cns;
        String[] datiPersonali;
        try {
            // Istituita connessione fisica verso la smart Card di tipo CNS2
            cns = new CNS2(card);
            // Preleva dalla smart card i dati personali del soggetto
            datiPersonali = cns.ReadDatiPersonali();
            // Invia sulla console il valore del codice fiscale ...
            logCNSsuConsole(datiPersonali,2);
        } catch (Exception e) {
            // Tenta connessione fisica verso la smart Card di tipo CNS3
            cns = new CNS3(card);
            // Preleva dalla smart card i dati personali del soggetto
            datiPersonali = cns.ReadDatiPersonali();
            // Invia sulla console il valore del codice fiscale e i dati in
            // formato String e array di byte.
            logCNSsuConsole(datiPersonali, 3);
        }
        // restituisce il codice fiscale
        return datiPersonali[CNS.CodiceFiscale];

     }

    /**
     * <p> Invia in console i dati letti dalla smart Card.
     * @param datiPersonali array di String che rappresentano i dati
     * @param tipoCartaRead tipo di carta prelevato in caso di successo.
     */
    private void logCNSsuConsole( String[] datiPersonali, int tipoCartaRead)
    {
        // Only 2 and 3 print anything. For 3 the indexes CNS.ArrayByte (18) and CNS.StringArray
        // (19) are read, so the array needs at least 20 entries.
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
     * <p> Codifica un valore come contenuto di una stringa javascript
     * @param value valore da inserire tra doppi apici
     * @return valore con i caratteri speciali espressi come sequenze \\uXXXX
     */
    private static String escapeJs(String value)
    {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == ':' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * <p> Esegue una funzione javascript tramite l'AppletContext
     * @param function signature della funzione javascript pronta per essere
     * eseguita.
     */
    private void retJsFunction(String function)
    {

        try {
            this.getAppletContext().showDocument(new URL(function));
        } catch (MalformedURLException e) {
        }
    }

}
