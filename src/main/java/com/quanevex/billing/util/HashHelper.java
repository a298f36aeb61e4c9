/*
 * Hashes a string with SHA-1 and returns the digest as lowercase hex, or the input itself when
 * SHA-1 is unavailable.
 */
package com.quanevex.billing.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {

    public static String hash(String s) {
        return sha1Hex(s);
    }

    private static String sha1Hex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(s.getBytes());
            byte[] digest = md.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length && i < 20; i++) {
                // No zero padding is added: byte 0x0a appends "a", not "0a", so results range from
                // 20 to 40 characters.
                hexString.append(Integer.toHexString(0xFF & digest[i]));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException x) {
        }
        return s;
    }

}
