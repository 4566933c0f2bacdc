package com.solsatra.android.GAND.GloftGC20.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings with AES/ECB/PKCS5Padding and encodes the result
 * with ByteCodec.
 */
public final class AesCipher {
   private static String aesKey;

   static {
      // key characters are rebuilt from a start value and running differences
      byte[] seed1 = new byte[25];
      byte[] sums = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      seed1[0] = 0;

      for(int i = 1; i < 24; ++i) {
         seed1[i] = (byte)(seed1[i - 1] + sums[i]);
      }

      aesKey = new String(seed1, 0, 24);
   }

   /**
    * Pads the input with spaces to a multiple of 16 characters,
    * encrypts it and encodes the result.
    *
    * @param value the plaintext string to encrypt
    * @return the encoded ciphertext
    */
   public static String encrypt(String value) {
      byte[] encrypted = null;

      try {
         int remainder = value.length() % 16;
         int paddingNeeded = 16 - remainder;
         StringBuffer buf;

         if(paddingNeeded > 0 && paddingNeeded < 16) {
            buf = new StringBuffer(value.length() + paddingNeeded);
            buf.insert(0, value);

            for(; paddingNeeded > 0; --paddingNeeded) {
               buf.append(" ");
            }

            value = buf.toString();
         }

         SecretKeySpec keySpec = new SecretKeySpec(ByteCodec.toBytes(aesKey), "AES");
         Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
         cipher.init(1, keySpec);

         encrypted = cipher.doFinal(value.getBytes());
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }


      return new String(ByteCodec.encode(encrypted));
   }
}
