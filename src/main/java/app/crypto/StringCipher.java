/*
 * Static front for CipherUtil that passes the text and key through unchanged in both directions.
 */
package app.crypto;

public abstract class StringCipher {

    public static String decrypt(String cipherText, String key) {
        return CipherUtil.decrypt(cipherText, key);
    }

    public static String encrypt(String plainText, String key) {
        return CipherUtil.encrypt(plainText, key);
    }
}
