/*
 * Hashes a string or byte array with a named MessageDigest algorithm and renders the digest as
 * lowercase hex, two characters per byte.
 */
package com.ralrevik.android.wink.api;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    public static final char[] hexArray = "0123456789abcdef".toCharArray();
    /**
     * Masking with 0xFF turns a signed byte into 0 to 255, and the high nibble is written first,
     * so byte -1 becomes ff and 0x0A becomes 0a.
     */
    public static String bytesToHex(byte[] digest) {
        char[] hexChars = new char[digest.length * 2];
        for ( int j = 0; j < digest.length; j++ ) {
            int v = digest[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String md5(String s) throws NoSuchAlgorithmException {
        return digest(s, "MD5");
    }

    public static String sha256(String s) throws NoSuchAlgorithmException {
        return digest(s, "SHA256");
    }

    public static String sha256(byte[] b) throws NoSuchAlgorithmException {
        return digest(b, "SHA256");
    }

    /**
     * Each call gets a new MessageDigest, so nothing is shared between calls. An algorithm name
     * the installed providers don't recognize throws NoSuchAlgorithmException.
     */
    public static String digest(byte[] b, String algorithm) throws NoSuchAlgorithmException {
        MessageDigest digest;
        digest = MessageDigest.getInstance(algorithm);
        digest.update(b);
        byte[] bb = digest.digest();
        return bytesToHex(bb);
    }

    public static String digest(String s, String algorithm) throws NoSuchAlgorithmException {
        MessageDigest digest;
        digest = MessageDigest.getInstance(algorithm);
        // getBytes uses the platform default charset, so for non-ASCII text the hash depends on
        // that charset.
        digest.update(s.getBytes());
        byte[] bb = digest.digest();
        return bytesToHex(bb);
    }
}
