/*
 * Static helpers that turn config text into colored chat strings and format numbers. colorize
 * expands &#RRGGBB and {#RRGGBB} into hex colors before translating '&' codes. The DecimalFormat
 * instances are kept per thread because DecimalFormat is not thread-safe. formatCompact shortens
 * values with k, m, b or t suffixes.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

public class TextFormatter {
  private static final Pattern legacyHexPattern = Pattern.compile("&#([A-Fa-f0-9]{6})");
  private static final Pattern bracketHexPattern = Pattern.compile("\\{#([A-Fa-f0-9]{6})}");

  private static final DecimalFormatSymbols symbols;
  private static final ThreadLocal<DecimalFormat> integerFormat;
  private static final ThreadLocal<DecimalFormat> twoDecimalFormat;
  private static final ThreadLocal<DecimalFormat> flexibleFormat;
  private static final String[] suffixes = {"", "k", "m", "b", "t"};

  static {
    DecimalFormatSymbols customSymbols = new DecimalFormatSymbols(Locale.ROOT);
    // Both formats built from these symbols group with '.' and use ',' for decimals, for example
    // 1.234,50. flexibleFormat builds its own symbols the other way round.
    customSymbols.setGroupingSeparator('.');
    customSymbols.setDecimalSeparator(',');
    symbols = customSymbols;

    integerFormat = ThreadLocal.withInitial(() -> new DecimalFormat("#,##0", symbols));
    twoDecimalFormat = ThreadLocal.withInitial(() -> new DecimalFormat("#,##0.00", symbols));
    flexibleFormat =
        ThreadLocal.withInitial(
            () -> {
              DecimalFormatSymbols plain = new DecimalFormatSymbols(Locale.ROOT);
              plain.setGroupingSeparator(',');
              plain.setDecimalSeparator('.');
              // formatNumber keeps up to two decimals and drops trailing zeros, so 1234.5 becomes
              // "1,234.5" and 1000 becomes "1,000".
              return new DecimalFormat("#,##0.##", plain);
            });
  }

  public static String colorize(String input) {
    if (input == null || input.isEmpty()) return input;

    Matcher matcherLegacy = legacyHexPattern.matcher(input);
    StringBuffer bufferLegacy = new StringBuffer();
    while (matcherLegacy.find()) {
      // Hex forms are expanded before the '&' codes are translated, because
      // translateAlternateColorCodes leaves "&#" untouched. ChatColor.of output contains no '$' or
      // '\', so appendReplacement needs no quoting.
      matcherLegacy.appendReplacement(
          bufferLegacy, ChatColor.of("#" + matcherLegacy.group(1)).toString());
    }
    matcherLegacy.appendTail(bufferLegacy);

    Matcher matcherBracket = bracketHexPattern.matcher(bufferLegacy.toString());
    StringBuffer bufferBracket = new StringBuffer();
    while (matcherBracket.find()) {
      matcherBracket.appendReplacement(
          bufferBracket, ChatColor.of("#" + matcherBracket.group(1)).toString());
    }
    matcherBracket.appendTail(bufferBracket);

    return ChatColor.translateAlternateColorCodes('&', bufferBracket.toString());
  }

  public static String formatNumber(double number) {
    return flexibleFormat.get().format(number);
  }

  public static String formatCompact(double value) {
    if (Double.isNaN(value) || Double.isInfinite(value)) return "0";

    // The value is first rounded to two places, so 999.999 becomes 1000.00 and moves into the k
    // range.
    double base = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    int suffixIndex = 0;

    // The loop stops at "t", so larger values keep that suffix; for example, 5e15 becomes "5000t".
    while (suffixIndex < suffixes.length - 1 && Math.abs(base) >= 1_000) {
      base /= 1_000;
      suffixIndex++;
    }

    int scale = suffixIndex == 0 ? 2 : 1;
    String out = formatFixed(base, scale);

    // Catches rounding that reaches 1000. For 999,950 the base is 999.95, which rounds to "1000"
    // at scale 1. It is then divided again to 0.99995, which becomes "1", giving "1m".
    if (suffixIndex < suffixes.length - 1
        && Math.abs(new BigDecimal(out).doubleValue()) >= 1_000) {
      base /= 1_000;
      suffixIndex++;
      out = formatFixed(base, 1);
    }

    return out + suffixes[suffixIndex];
  }

  private static String formatFixed(double number, int scale) {
    // BigDecimal.valueOf uses the double's shortest decimal text. stripTrailingZeros plus
    // toPlainString turns "1.50" into "1.5" and gives "1000" instead of "1E+3".
    return BigDecimal.valueOf(number)
        .setScale(scale, RoundingMode.HALF_UP)
        .stripTrailingZeros()
        .toPlainString();
  }

  public static String capitalizeWords(String text) {
    if (text == null || text.isEmpty()) return text;
    // Splitting on single spaces drops empty pieces, so runs of spaces collapse to one. The rest
    // of each word is lowercased with the default locale; for example, "hELLO  world" becomes
    // "Hello World".
    String[] words = text.split(" ");
    StringBuilder capitalized = new StringBuilder();

    for (String word : words) {
      if (word.length() > 0) {
        capitalized
            .append(Character.toUpperCase(word.charAt(0)))
            .append(word.substring(1).toLowerCase())
            .append(" ");
      }
    }
    return capitalized.toString().trim();
  }
}
