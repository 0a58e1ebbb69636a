/*
 * Turns a byte count into short text with a unit of B, KB, MB or GB, scaling by powers of 1024.
 * The number of decimals is chosen from the size of the scaled value.
 */
package dotc.suposecurity.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * SizeFormatter
 */
public class SizeFormatter {

    private static DecimalFormat integerFormat = new DecimalFormat("#0", new DecimalFormatSymbols(Locale.US));

    private static DecimalFormat decimalFormat = new DecimalFormat("#0.#", new DecimalFormatSymbols(Locale.US));

    /**
     * Values below 10 get two decimals (5 gives "5.00"), values below 100 get one (42.36 gives
     * "42.4"), and larger values get none (146.48 gives "146").
     */
    public static String getFormatPattern(double value) {
        if (value < 10) {
            return "0.00";
        } else if (value < 100) {
            return "##.0";
        } else {
            return "###";
        }
    }

    /**
     * Formats a byte count as B, KB, MB or GB.
     */
    public static String formatSize(long size) {
        // Zero and negative sizes both return "0B". Otherwise, for example, 1536 bytes is 1.5 KB
        // and prints as "1.50KB"; the formats use the device's default locale, so the separator
        // may be a comma.
        if (size > 0) {
            String formatPattern;

            if (size < 1024) {// 字节
                formatPattern = getFormatPattern(size);
                return new DecimalFormat(formatPattern).format((double) size) + "B";

            } else if (size < 1024 * 1024) {// KB
                double value = size / 1024.0;
                formatPattern = getFormatPattern(value);
                return new DecimalFormat(formatPattern).format(value) + "KB";

            } else if (size < 1024 * 1024 * 1024) {// MB
                double value = size / 1024.0 / 1024.0;
                formatPattern = getFormatPattern(value);
                return new DecimalFormat(formatPattern).format(value) + "MB";

            } else {// GB
                // GB is the largest unit, so 5 TB prints as "5120GB".
                double value = size / 1024.0 / 1024.0 / 1024.0;
                formatPattern = getFormatPattern(value);
                return new DecimalFormat(formatPattern).format(value) + "GB";
            }
        } else {
            return "0B";
        }
    }

}
