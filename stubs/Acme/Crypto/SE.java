/*
 * Stand-in for the string encoder that keeps the stored password unreadable: its own reversible
 * cipher (AES with a fixed key), the encoded text kept as Base64. "" stays "".
 */
package Acme.Crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SE
{
   private static final SE s_instance = new SE();

   public static SE getInstance()
   {
      return s_instance;
   }

   /**
    * @return the encoded form of the text
    */
   public String es(String a_text)
   {
      if (a_text.isEmpty())
      {
         return a_text;
      }
      byte[] encoded = run(Cipher.ENCRYPT_MODE, a_text.getBytes(StandardCharsets.UTF_8));
      return Base64.getEncoder().encodeToString(encoded);
   }

   /**
    * @return the text that es encoded
    */
   public String ds(String a_encoded)
   {
      if (a_encoded.isEmpty())
      {
         return a_encoded;
      }
      byte[] decoded = run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(a_encoded));
      return new String(decoded, StandardCharsets.UTF_8);
   }

   private byte[] run(int a_mode, byte[] a_input)
   {
      try
      {
         byte[] key = MessageDigest.getInstance("SHA-256").digest("SE stand-in".getBytes(StandardCharsets.UTF_8));
         Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
         cipher.init(a_mode, new SecretKeySpec(key, 0, 16, "AES"));
         return cipher.doFinal(a_input);
      }
      catch (GeneralSecurityException a_ex)
      {
         throw new IllegalArgumentException(a_ex);
      }
   }
}
