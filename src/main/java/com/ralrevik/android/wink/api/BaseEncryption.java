/*
 * encrypt and decrypt share deriveKey, so a string round-trips only when decrypt gets the same
 * password and the salt that encrypt returned. The IV needs no separate storage because it travels
 * as the first bytes of the cipher text.
 */
package com.ralrevik.android.wink.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES encryption of small strings, such as the stored auth token. The key is
 * derived from the password and a random salt; both the cipher text (IV first) and the salt are
 * returned Base64-encoded, and the same password and salt decrypt it again.
 */
public class BaseEncryption {
    /**
     * Changing this or KEY_BITS derives a different key, so values already stored no longer
     * decrypt.
     */
    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 256;
    private static final int SALT_BYTES = 16;
    /**
     * AES's block size, which is the length CBC needs for its IV.
     */
    private static final int IV_BYTES = 16;

    /**
     * @return {cipher text, salt}, both Base64
     */
    public static String[] encrypt(String password, String plainText) {
        try {
            return encrypt(password, plainText, new SecureRandom());
        } catch (GeneralSecurityException e) {
            // Failures here come from the platform's crypto setup rather than from the input, so
            // they are rethrown unchecked.
            throw new IllegalStateException("AES encryption unavailable", e);
        }
    }

    /**
     * A fresh salt and IV on each call means encrypting the same text twice gives different
     * outputs.
     */
    private static String[] encrypt(String password, String plainText, SecureRandom random) throws GeneralSecurityException {
        byte[] salt = new byte[SALT_BYTES];
        byte[] iv = new byte[IV_BYTES];
        random.nextBytes(salt);
        random.nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        // With PKCS5 padding a 10-byte plain text encrypts to 16 bytes, so out is 16 + 16 = 32
        // bytes, or 44 Base64 characters.
        byte[] out = new byte[IV_BYTES + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_BYTES);
        System.arraycopy(encrypted, 0, out, IV_BYTES, encrypted.length);
        return new String[]{Base64.encodeToString(out, Base64.NO_WRAP), Base64.encodeToString(salt, Base64.NO_WRAP)};
    }

    public static String decrypt(String password, String cipherText, String salt) throws GeneralSecurityException {
        byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, Base64.decode(salt, Base64.NO_WRAP)),
                new IvParameterSpec(Arrays.copyOfRange(in, 0, IV_BYTES)));
        // A wrong password or salt usually surfaces here as a BadPaddingException from the padding
        // check.
        return new String(cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec deriveKey(String password, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BITS);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }
}
