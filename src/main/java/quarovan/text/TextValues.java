/*
 * Formats numbers with a fixed count of decimals, using Locale.ROOT so the decimal separator is a
 * dot whatever the default locale.
 */
package quarovan.text;

import java.util.Locale;

public class TextValues
{
    public static String formatNumber(double value, int decimals)
    {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    /**
     * Picks the unit by size, one decimal: 1500 gives 1.5us, 2500000 gives 2.5ms, and a second or
     * more is shown in s.
     */
    public static String nanosToTime(long nanos)
    {
        if (nanos < 1000L * 1000L)
            return formatNumber(nanos / 1000.0, 1) + "us";
        if (nanos < 1000L * 1000L * 1000L)
            return formatNumber(nanos / 1000000.0, 1) + "ms";
        return formatNumber(nanos / 1000000000.0, 1) + "s";
    }
}
