/*
 * Hashes bytes with MD5, writing each digest byte as two hex characters, high nibble first.
 */
package com.welleno.weicharity.simcpux;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The MD5 digest of the bytes as 32 lower-case hex digits.
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            char[] chars = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The & 0x0f drops the sign bits that >> copies from a negative byte: for 0xAB,
                // -85 >> 4 is -6, and -6 & 0x0f is 10, giving a; the low nibble 0xB then gives b.
                chars[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                chars[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
