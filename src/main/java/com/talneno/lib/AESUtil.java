/*
 * Encrypts and decrypts strings with AES using a key made from any text by padding or cutting it
 * to an AES key length. selfKey shapes the key, selfEncode returns Base64 ciphertext without line
 * breaks, and selfDecode reverses it; both return null when the cipher step throws.
 */
package com.talneno.lib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    /**
     * Pads to the next of 16, 24 or 32 chars by appending the digit i % 10 for each position i, or
     * cuts to 32. Example: "abc" becomes "abc3456789012345", while a key of exactly 16 chars is
     * padded to 24 because only shorter keys take the first branch.
     */
    public static String selfKey(String key) {
        int n = key.length();
        if (n < 16) {
            for (int i = n; i < 16; i++)
                key += i % 10;
        } else if (n < 24) {
            for (int i = n; i < 24; i++)
                key += i % 10;
        } else if (n < 32) {
            for (int i = n; i < 32; i++)
                key += i % 10;
        } else {
            key = key.substring(0, 32);
        }
        return key;
    }

    public static String selfEncode(String key, String data) {
        String s = null;
        // A null key throws here, outside the try; failures inside the try return null instead.
        SecretKey secretKey = new SecretKeySpec(selfKey(key).getBytes(), "AES");
        try {
            // The bare "AES" transformation leaves mode and padding to the provider defaults, so
            // selfDecode must use the same string.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            s = new String(Base64.encodeToString(cipher.doFinal(data.getBytes()), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String selfDecode(String key, String message) {
        String s = null;
        SecretKey secretKey = new SecretKeySpec(selfKey(key).getBytes(), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // Decodes Base64 first, then decrypts and builds the text with the default charset.
            s = new String(cipher.doFinal(Base64.decode(message.getBytes(), Base64.NO_WRAP)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

}
