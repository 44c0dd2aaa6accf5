/*
 * Computes the SHA-1 digest of a string and returns it as 40 uppercase hex characters.
 */
package it.fenbezo.utiles;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringEncryption {

    private static String convertToHex(byte[] data) {

        StringBuilder sb = new StringBuilder();

        for (byte b : data) {

            // Each byte gives two hex digits, high nibble first. The loop body runs twice, the
            // second time with the low nibble, so 0xA5 becomes "a" then "5". The mask drops the
            // sign bits that promotion to int adds to negative bytes.
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;

            do {

                sb.append((0 <= halfbyte) && (halfbyte <= 9)
                        ? (char) ('0' + halfbyte)

                        : (char) ('a' + (halfbyte - 10)));

                halfbyte = b & 0x0F;

            } while (two_halfs++ < 1);

        }
        return sb.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {



        MessageDigest md;

        md = MessageDigest.getInstance("SHA-1");

        byte[] sha1hash;

        // ISO-8859-1 gives one byte per character, so text.length() equals the byte count.
        // Characters outside that set become "?" before hashing.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());

        sha1hash = md.digest();

        return convertToHex(sha1hash).toUpperCase();
    }
}
