/*
 * Decrypts Base64 text using AES in CBC mode with PKCS5 padding. decrypt decodes the input, builds
 * a 16-byte key from the UTF-8 bytes of a fixed string, uses the same bytes as the IV, and reads
 * the plaintext as UTF-8. aesDecrypt does the cipher work for whatever key and IV it is given.
 */
package app.data;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringCipher {
    public static String decrypt(String encoded) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] encrypted = Base64.decode(encoded, Base64.DEFAULT);
        byte[] keyText = "ABCDEFGHIJKLMNOPQRSTUVWXYZ==".getBytes("UTF-8");

        // 金鑰固定為16位元組，不足補0，同時作為IV使用
        byte[] key = new byte[16];
        System.arraycopy(keyText, 0, key, 0, Math.min(keyText.length, 16));
        byte[] decrypted = aesDecrypt(encrypted, key, key);
        return new String(decrypted, "UTF-8");
    }

    public static byte[] aesDecrypt(byte[] data, byte[] keyBytes, byte[] ivBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);

        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        // doFinal throws BadPaddingException when the key, IV and ciphertext do not fit together;
        // decrypt passes that exception on to its caller.
        return cipher.doFinal(data);

    }
}
