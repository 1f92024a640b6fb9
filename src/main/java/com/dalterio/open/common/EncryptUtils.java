/*
 * Hashing and decryption helpers: an MD5 hex digest of a string, and AES-CBC decryption of Base64
 * text passed in as bytes.
 */
package com.dalterio.open.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptUtils {

    private EncryptUtils() {
    }

    /**
     * MD5 of the UTF-8 bytes as upper-case hex.
     */
    public static String encryptMD5ToString(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives exactly two digits, negative ones as unsigned, for example 0x0A
                // as "0A" and -1 as "FF", so the result has 32 characters.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, a null data included, gives an empty string.
            return "";
        }
    }

    /**
     * Decodes the Base64 text and decrypts it with AES/CBC/PKCS5Padding. Returns null on failure.
     */
    public static byte[] decryptBase64AES(byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A key that is not 16, 24 or 32 bytes, or an IV that is not 16 bytes, throws here and
            // ends in null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // The input bytes are read as UTF-8 text first, and then Base64-decoded.
            return cipher.doFinal(EncodeUtils.base64Decode(new String(data, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
