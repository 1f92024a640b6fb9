/*
 * Turns a byte count into kilobytes as text, formatted with Locale.US whatever the device locale
 * is.
 */
package app.crypto;

import android.content.Context;

import java.util.Locale;

public abstract class SizeFormatter {

    public static String formatSize(Context context, long sizeInBytes) {
        return formatSizeLocalized(context, sizeInBytes, false, Locale.US);
    }

    private static String formatSizeLocalized(Context context, long sizeInBytes,
                                              boolean isKb, Locale locale) {
        // A null context gives "0" whatever the size.
        if (context == null) {
            return "0";
        }

        float size = sizeInBytes;
        // Every size is given in KB, divided by 1024 once. With isKb false, every branch prints a
        // whole number, so 3,000,000,000 gives "2929688" and 900 gives "1".
        size /= 1024.0f;

        // Sizes below 1 KB are rounded by %.0f, so 300 bytes (0.29 KB) give "0" and 900 bytes give
        // "1".
        if (size < 1.0f) {
            return String.format(locale, "%.0f", size);
        }

        if (size < 10.0f) {
            // Only the isKb path keeps one decimal, e.g. 5,000 bytes give "4.9"; formatSize always
            // passes false.
            if (isKb) {
                return String.format(locale, "%.1f", size);
            } else {
                return String.format(locale, "%.0f", size);
            }
        } else if (size < 100.0f) {
            if (isKb) {
                return String.format(locale, "%.0f", size);
            } else {
                return String.format(locale, "%.0f", size);
            }
        }

        return String.format(locale, "%.0f", size);
    }
}
