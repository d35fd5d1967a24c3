/*
 * Same card-reading operations as CNS, for a different file layout. Holder data comes from
 * 12001201 and personal data from 11001102, with the raw read limited to 100 bytes, and
 * ReadDatiPersonali sizes its read from the record header. Each Read method selects a file with
 * SelectFile(0x08, path), checks the status and reads, throwing SmartCardException with SW1SW2 on
 * failure. ReadDatiPersonali also stores the raw record text in retArray before splitting it into
 * length-prefixed fields addressed by the int constants.
 */
package it.zalderix.smartcard;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CNS2 extends CardOS implements ICNS
{
/**
 * Holds the raw personal-data text stored by ReadDatiPersonali or setRetArray; empty until then.
 */
String retArray = "";
    public CNS2(SmartCard smartCard) {
        super(smartCard);
     
    }


     public byte[] ReadCardStatus() throws SmartCardException
     {
      ResponseAPDU response;

       // The read that follows carries no file ID, so it acts on the file this SelectFile chooses.
       response = SelectFile((byte) 0x08, "3F003F02");

        if (response.isSuccess())
         {
          // CLA 0x00, INS 0xB0 read of 20 bytes at offset 0 from the selected file.
          CommandAPDU commandAPDU = new CommandAPDU(0x00, 0xB0,0x00,0x00,20);
          response = _smartCard.send(commandAPDU);

          if (response.isSuccess())
          {
              return response.getData();
          }
          else
              {  throw new SmartCardException(response.getSW1SW2());
              }
         }
         else
             { throw new SmartCardException(response.getSW1SW2());
               
            }
  
     }

     /**
      * <p> Seleziona il file contenente l'Identificativo Univoco della carta
      * @return
      * @throws it.zalderix.smartcard.SmartCardException
      */
     public byte[] ReadIDCarta() throws SmartCardException
     {
      ResponseAPDU response;
      CommandAPDU commandAPDU;

       response = SelectFile((byte) 0x08, "3F0010001003");

        if (response.isSuccess())
         {
          // Fixed 16-byte read from the file selected above.
          commandAPDU = new CommandAPDU(0x00, 0xB0,0x00,0x00,16);
          response = _smartCard.send(commandAPDU);

          if (response.isSuccess())
          {
              return response.getData();
          }
          else
              {
                  throw new SmartCardException(response.getSW1SW2());
              }
         }
         else
             { throw new SmartCardException(response.getSW1SW2());

            }

     }

     /**
      * <p> Seleziona il file di riferimento al Dati Possessore della carta
      * @return
      * @throws it.zalderix.smartcard.SmartCardException
      */
     public byte[] ReadDatiPossessore() throws SmartCardException
     {
      ResponseAPDU response;
      CommandAPDU commandAPDU;

       // This path has no 3F00 prefix, unlike the certificate path below. The read that follows is
       // 54 bytes.
       response = SelectFile((byte) 0x08, "12001201");

        if (response.isSuccess())
         {
          commandAPDU = new CommandAPDU(0x00, 0xB0,0x00,0x00,54);
          response = _smartCard.send(commandAPDU);

          if (response.isSuccess())
          {
              return response.getData();
          }
          else
              {
                  throw new SmartCardException(response.getSW1SW2());
              }
         }
         else
             { throw new SmartCardException(response.getSW1SW2());

            }

     }
     
     public byte[] ReadCertificato() throws SmartCardException
     {
        ResponseAPDU ret;

        ret = SelectFile((byte) 0x08, "3F0011001101");

        if (!ret.isSuccess())
             throw new SmartCardException(ret.getSW1SW2());

        // Four-byte header; bytes 2 and 3 give the length of the data that follows.
        ret = ReadBinary((byte) 0, (byte) 0, (short) 4);

        if (!ret.isSuccess())
             throw new SmartCardException(ret.getSW1SW2());

        byte[] data = ret.getData();
        // Masking with 0xFF keeps each byte in 0..255, so a high byte does not produce a negative
        // length.
        int length = ((0xFF & data[2]) << 8) + ((0xFF & data[3]));

        // The + 4 adds back the header, so the read covers header plus data as one int count.
        return this.ReadBinary((short) length + 4);

     }

     
         public X509Certificate ReadCertificatoX509() throws SmartCardException, CertificateException
     {
      byte[] bb = ReadCertificato();
      // Raw certificate bytes decoded with the platform charset; printed to the console only.
      System.out.println("Cert: "+new String(bb));

      InputStream in = new ByteArrayInputStream(bb);
CertificateFactory f = CertificateFactory.getInstance("X.509");
X509Certificate certificate = (X509Certificate)f.generateCertificate(in);

return certificate;
     }


    public byte[] ReadDatiPersonaliRaw() throws SmartCardException
    {  
        ResponseAPDU ret;
 
        ret = SelectFile((byte) 0x08, "3F0011001102");
 
        if (!ret.isSuccess())
             throw new SmartCardException(ret.getSW1SW2());
        // Returns 100 unparsed bytes. ReadDatiPersonali selects this same file by the shorter path
        // "11001102" and may read more.
        return this.ReadBinary(100);
    }
                
	public String testFile(String file) throws SmartCardException
	{  
		// The status is not checked, so failures return normally, and only SW1 comes back as
		// unpadded lowercase hex.
		ResponseAPDU ret = SelectFile((byte)0x08, "3F00" + file);
		
		return Integer.toHexString(ret.getSW1());
	}

     public String[] ReadDatiPersonali() throws SmartCardException
    {  
        ResponseAPDU ret;
 
        ret = SelectFile((byte) 0x08, "11001102");
 
        if (!ret.isSuccess())
             throw new SmartCardException(ret.getSW1SW2());

        // A first read of 200 bytes is enough to parse the six-digit length header.
        String temp = new String(this.ReadBinary(200));
        // se il record (lunghezza nei primi 6 caratteri) è più lungo, si rilegge tutto
        int recordLength = new BigInteger(temp.substring(0, 6), 16).intValue();
        // Example: a header "0001F4" (500) is longer than the 200 characters first read, so
        // ReadBinary(500) is called and its text replaces the first read. A shorter record keeps
        // the 200-character text, trailing bytes included.
        if (recordLength > temp.length())
            temp = new String(this.ReadBinary(recordLength));
        System.out.println(temp);
        // The raw text is stored before parsing, so getRetArray returns it even if the split below
        // throws.
        this.setRetArray(temp);
        

        java.util.Vector<String> v = new java.util.Vector<String>();
        // lunghezza totale, già letta dai primi 6 caratteri
        int length = recordLength;

        // Drops the header; length still counts it, which is why the loop stops at 6.
        temp = temp.substring(6);

         // Example: "00000F02AB03XYZ" gives length 15. The field "AB" leaves 11 and "XYZ" leaves
         // 6, so the result is ["AB", "XYZ"].
         while (length > 6) {
            // ogni campo: 2 caratteri esadecimali di lunghezza seguiti dal valore
            int subFieldLength = new BigInteger(temp.substring(0,2), 16).intValue();
            // A zero-length field yields an empty string that still takes its slot, so later
            // indexes such as CodiceFiscale stay aligned.
            String subField = temp.substring(2, subFieldLength + 2);
            temp = temp.substring(subFieldLength + 2);
            length -= (subFieldLength + 2);
            v.add(subField);
                    
          }
 
         // Fields stay in card order, which is the order the index constants refer to.
         String[] ret2 = new String[v.size()];
         ret2 = v.toArray(ret2);


 

        return ret2;

    }

    /**
     * @param arrString the retArray to set
     */
    public void setRetArray(String arrString) throws SmartCardException {
        this.retArray = arrString;
        
    }
    
    /**
     * @return the retArray
     */
    public String getRetArray() throws SmartCardException {
        return this.retArray;
    }




    private static int hash(String str)
    {
        int v = 0;                 // uint32 ; 32bit hash value
        int step = 0;
        int i = 0;

        int len= str.length();

        if(len<16)              /* small strings: use every character */
        {
            for(int n=len;n>0;n--)
            {
                v = v*37 + str.charAt(i++);
            }
        }
        else                         /* larger string: use 8 samples only */
        {
            step = len/8;

            for(i=0; len>0; len-=step)
            {
                v = v*39 + str.charAt(i);
                i += step;
            }
        }

        return v;

    } /* hash */
    


    private static byte[] key = new byte[]{ 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

     public static final byte PIN_USER = 0x10;
     public static final byte PUK_USR = 0x11;

     /**
      * Positions of fields in the array returned by ReadDatiPersonali; the applets read
      * CodiceFiscale (8).
      */
     public static final int Issuer = 0x00;
     public static final int DataEmissione = 0x01;
     public static final int DataScadenza = 0x02;
     public static final int Cognome = 0x03;
     public static final int Nome = 0x04;
     public static final int DataNascita = 0x05;
     public static final int Sesso = 0x06;
     public static final int Statura = 0x07;
     public static final int CodiceFiscale = 0x08;
     public static final int Cittadinanza = 0x09;
     public static final int ComuneNascita = 0x0a;
     public static final int StatoEstero = 0x0b;
     public static final int EstremiNascita = 0x0c;
     public static final int ComuneResidenza = 0x0d;
     public static final int Indirizzo = 0x0e;
     public static final int ValidaEspatri = 0x0f;

}
