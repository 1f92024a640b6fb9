/*
 * Converts between bytes and hex text: encode writes two lower-case digits per byte, high nibble
 * first, and decode reverses it, accepting either letter case.
 */
package app.crypto;

/**
 * Hex text of bytes, two lower-case characters a byte.
 */
public abstract class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encode(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends negative bytes, so the mask is needed: byte 0xAB (-85) shifts
            // to -6, and -6 & 0x0f is 10, giving 'a'; the low digit is 0x0b, giving 'b'.
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Throws IllegalArgumentException for an odd length or a character that is not hex.
     */
    public static byte[] decode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex.substring(i * 2, i * 2 + 2));
            }
            // For "ff", high 15 and low 15 give 255, which the cast stores as -1.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    public static String toHexString(byte[] bytes) {
        return encode(bytes);
    }
}
