/*
 * Offers one stateless static helper that hashes a string into a hex digest.
 */
package com.lormetro.pfgamelibsx;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PFUtils {

    /**
     * Returns the SHA-1 digest of the string's UTF-8 bytes as lowercase hex.
     */
    public static String getStringSHA1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(text.getBytes("UTF-8"))) {
                // "%02x" writes each signed byte as two unsigned digits: -1 becomes ff and 10
                // becomes 0a, so the 20 digest bytes give 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The Java platform must provide SHA-1 and UTF-8, so neither checked exception should
            // occur; both become unchecked.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
