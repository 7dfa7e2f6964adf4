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
    public static String decrypt(String e) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // Malformed Base64 throws IllegalArgumentException, which is not among the declared
        // exceptions.
        byte[] cipher = Base64.decode(e, Base64.DEFAULT);
        byte[] x = "ABCDEFGHIJKLMNOPQRSTUVWXYZ==".getBytes("UTF-8");

        // 金鑰固定為16位元組，不足補0，同時作為IV使用
        byte[] a = new byte[16];
        // The literal is 28 bytes, so Math.min copies only the first 16. That gives the exact
        // 16-byte length AES-128 needs.
        System.arraycopy(x, 0, a, 0, Math.min(x.length, 16));
        byte[] r = aesDecrypt(cipher, a, a);
        return new String(r, "UTF-8");
    }

    public static byte[] aesDecrypt(byte[] a, byte[] b, byte[] c) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(b, "AES");
        IvParameterSpec iv = new IvParameterSpec(c);

        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        // Input must be whole 16-byte blocks, or IllegalBlockSizeException is thrown. A wrong key
        // or IV usually shows up as BadPaddingException.
        return cipher.doFinal(a);

    }
}
