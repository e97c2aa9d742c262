/*
 * Parses a typed money amount such as "$1,250" or "2.5k" into a positive value rounded to cents,
 * giving -1 for null, blank, unparsable or non-positive input.
 */
package unnamed;

import java.util.Locale;

public final class AmountParser
{
    public static double parseAmount(String input)
    {
        if (input == null) return -1D;
        // Commas, dollar signs and underscores are removed wherever they appear, so "1,2,3" reads
        // as 123.
        String s = input.trim().toLowerCase(Locale.ROOT)
                .replace(",", "").replace("$", "").replace("_", "");
        if (s.isEmpty()) return -1D;
        double mult = 1D;
        // Only the last character can be a scale suffix; "2.5k" becomes 2.5 times 1000, or 2500.
        switch (s.charAt(s.length() - 1))
        {
            case 'k' : mult = 1_000D; break;
            case 'm' : mult = 1_000_000D; break;
            case 'b' : mult = 1_000_000_000D; break;
            case 't' : mult = 1_000_000_000_000D; break;
            default  : break;
        }
        if (mult != 1D) s = s.substring(0, s.length() - 1);
        try
        {
            double val = Double.parseDouble(s) * mult;
            long cents = Math.round(val * 100D);
            // NaN, infinite and values that round to zero or below give -1. For example, "1.234"
            // rounds to 1.23.
            if (Double.isNaN(val) || Double.isInfinite(val) || cents <= 0L) return -1D;
            return cents / 100D;
        }
        catch (NumberFormatException e) { return -1D; }
    }
}
