/*
 * Checks the static text helpers without starting a server: AmountParser.parseAmount turns typed
 * amounts into numbers or -1, and TextFormatter handles colour codes, compact numbers and word
 * capitals.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.md_5.bungee.api.ChatColor;

import org.junit.jupiter.api.Test;

class FormatTest {

    @Test
    void amountsTakeSuffixesAndRejectTheRest() {
        assertEquals(500, AmountParser.parseAmount("500"));
        assertEquals(2500, AmountParser.parseAmount("2.5k"));
        assertEquals(1_000_000, AmountParser.parseAmount(" 1M "));
        // The dollar sign and the thousands comma are dropped, and the third decimal is rounded
        // away, so 1234.567 comes back as 1234.57.
        assertEquals(1234.57, AmountParser.parseAmount("$1,234.567"));
        assertEquals(1000, AmountParser.parseAmount("1_000"));
        // Blank or null text, zero, negatives, an amount under one cent, non-numbers, a bare
        // suffix, a value too large for a double and NaN must all give -1.
        for (String bad : new String[] {null, "", "0", "-5", "0.004", "abc", "k", "1e400", "NaN"}) {
            assertEquals(-1, AmountParser.parseAmount(bad), bad);
        }
    }

    @Test
    void colorizeTurnsLegacyAndHexCodesIntoColours() {
        assertEquals(ChatColor.GREEN + "Hi " + ChatColor.of("#ff8800") + "there " + ChatColor.of("#00ff00") + "x",
                TextFormatter.colorize("&aHi &#ff8800there {#00ff00}x"));
    }

    @Test
    void compactNumbersKeepTheirSuffix() {
        assertEquals("1.5k", TextFormatter.formatCompact(1500));
        assertEquals("2m", TextFormatter.formatCompact(2_000_000));
        assertEquals("999.5", TextFormatter.formatCompact(999.5));
        // 999,999 shows as 1m rather than 1000k.
        assertEquals("1m", TextFormatter.formatCompact(999_999));
    }

    @Test
    void capitalizeWordsCapitalizesEachWord() {
        assertEquals("Hello Big World", TextFormatter.capitalizeWords("hello big world"));
    }
}
