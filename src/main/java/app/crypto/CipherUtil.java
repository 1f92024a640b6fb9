/*
 * Encrypts and decrypts strings with RC4, keyed from MD5 hex digests of the caller's key plus a
 * random 4-character salt. encrypt puts ten '0' characters and a 16-character MD5 checksum in
 * front of the text, encrypts the result, and returns the salt followed by the HexUtil encoding.
 * decrypt splits off the salt, rebuilds the same RC4 key, decrypts, and returns the content only
 * when the checksum matches. rc4Crypt is symmetric, so both directions use it.
 */
package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Rc4 编码方式
 **/
public abstract class CipherUtil {

    /**
     * Maps a signed byte to 0..255: -1 gives 255 % 256 = 255, and 5 gives 261 % 256 = 5.
     */
    private static int toUnsignedByte(byte b) {
        return (b + 256) % 256;
    }

    /**
     * Picks each character with SecureRandom from a fixed set of lowercase letters and digits; a
     * length of 0 gives an empty string.
     */
    private static String randomString(int length) {
        char[] chars = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        SecureRandom random = new SecureRandom();
        String result = "";

        for(int i = 0; i < length; ++i) {
            result = result + chars[random.nextInt(chars.length)];
        }

        return result;
    }

    /**
     * Returns lowercase hex with two characters per byte, so 32 characters for MD5; a one-digit
     * value is padded with a leading '0'. If MD5 is unavailable, the exception is swallowed and an
     * empty string is returned.
     */
    private static String md5Hex(String text) {
        StringBuffer buffer = new StringBuffer();

        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());

            for(int i = 0; i < digest.length; ++i) {
                String hex = Integer.toHexString(digest[i] & 255);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }

                buffer.append(hex);
            }
        } catch (NoSuchAlgorithmException e) {

        }

        return buffer.toString();
    }

    private static String substringFrom(String text, int start) {
        return safeSubstring(text, start, text.length());
    }

    /**
     * Clamps instead of throwing. With start >= 0 and length >= 0 it returns up to length
     * characters from start, e.g. ("abcdef", 4, 16) gives "ef", and a start past the end gives "".
     * A negative length counts back from start: (s, 5, -3) takes 3 characters from index 2. A
     * negative start keeps begin at 0 and reduces length by that amount: (s, -2, 5) takes the
     * first 3 characters.
     */
    private static String safeSubstring(String text, int start, int length) {
        int begin = 0;
        if (start >= 0) {
            if (length < 0) {
                length *= -1;
                if (start - length < 0) {
                    length = start;
                    start = 0;
                } else {
                    start -= length;
                }
            }

            if (start > text.length()) {
                return "";
            }

            begin = start;
        } else {
            if (length < 0) {
                return "";
            }

            length += start;
            if (length <= 0) {
                return "";
            }
        }

        int count = length;
        if (text.length() - begin < length) {
            count = text.length() - begin;
        }

        return text.substring(begin, count + begin);
    }

    /**
     * The first 4 characters of data must be the salt and the rest the HexUtil-encoded cipher
     * bytes. Returns "2" when all three checksum attempts fail, and "" for a null argument or any
     * exception.
     */
    public static String decrypt(String data, String key) {
        if (data != null && key != null) {
            try {
                // keyA feeds the RC4 key and keyB the checksum; each is the MD5 hex of one
                // 16-character half of MD5(key).
                String keyHash = md5Hex(key);
                String keyA = md5Hex(safeSubstring(keyHash, 0, 16));
                String keyB = md5Hex(safeSubstring(keyHash, 16, 16));
                String cryptKey = keyA + md5Hex(keyA + safeSubstring(data, 0, 4));
                // plain text layout: 10 chars, 16 chars checksum, then the content
                String result = new String(rc4Crypt(HexUtil.decode(substringFrom(data, 4)), cryptKey));
                // The 16 characters after the 10-character prefix must equal the first 16 hex
                // characters of MD5(content + keyB).
                if (safeSubstring(result, 10, 16).equals(safeSubstring(md5Hex(substringFrom(result, 26) + keyB), 0, 16))) {
                    return substringFrom(result, 26);
                } else {
                    // On a mismatch the input is decoded again with one '=' appended, and then
                    // with two.
                    result = new String(rc4Crypt(HexUtil.decode(substringFrom(data + "=", 4)), cryptKey));
                    if (safeSubstring(result, 10, 16).equals(safeSubstring(md5Hex(substringFrom(result, 26) + keyB), 0, 16))) {
                        return substringFrom(result, 26);
                    } else {
                        result = new String(rc4Crypt(HexUtil.decode(substringFrom(data + "==", 4)), cryptKey));
                        return safeSubstring(result, 10, 16).equals(safeSubstring(md5Hex(substringFrom(result, 26) + keyB), 0, 16)) ? substringFrom(result, 26) : "2";
                    }
                }
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * RC4 key scheduling: starts from the identity permutation 0..size-1 and swaps each entry with
     * one chosen by a running sum of entry values and cycling key bytes. An empty key makes i %
     * key.length throw, which encrypt and decrypt turn into "".
     */
    private static byte[] keySchedule(byte[] key, int size) {
        int i = 0;
        byte[] state = new byte[size];

        for(int k = 0; k < size; ++k) {
            state[k] = (byte) k;
        }

        int j = 0;
        for(; i < size; ++i) {
            byte tmp = state[i];
            j = (j + toUnsignedByte(tmp) + key[i % key.length]) % size;
            state[i] = state[j];
            state[j] = tmp;
        }

        return state;
    }

    /**
     * Uses a fresh 256-entry state for each call and XORs the keystream into each byte, so running
     * it twice with the same key restores the input. Returns null if either argument is null.
     */
    private static byte[] rc4Crypt(byte[] data, String key) {
        if (data != null && key != null) {
            byte[] output = new byte[data.length];
            byte[] state = keySchedule(key.getBytes(), 256);
            int j = 0;
            int i = 0;

            for(int n = 0; n < data.length; ++n) {
                i = (i + 1) % state.length;
                byte tmp = state[i];
                j = (j + toUnsignedByte(tmp)) % state.length;
                state[i] = state[j];
                state[j] = tmp;
                output[n] = (byte)(data[n] ^ toUnsignedByte(state[(toUnsignedByte(state[i]) + toUnsignedByte(state[j])) % state.length]));
            }

            return output;
        } else {
            return null;
        }
    }

    /**
     * The salt is the only random input, so the same text and key give different output on each
     * call. A null argument or any exception gives "".
     */
    public static String encrypt(String text, String key) {
        if (text != null && key != null) {
            try {
                String keyHash = md5Hex(key);
                String keyA = md5Hex(safeSubstring(keyHash, 0, 16));
                String keyB = md5Hex(safeSubstring(keyHash, 16, 16));
                String salt = randomString(4);
                String cryptKey = keyA + md5Hex(keyA + salt);

                byte[] encrypted = rc4Crypt(("0000000000" + safeSubstring(md5Hex(text + keyB), 0, 16) + text).getBytes("UTF-8"), cryptKey);
                return salt + HexUtil.encode(encrypted);
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }
    
}
