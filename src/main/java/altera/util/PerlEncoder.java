/*
 * Writes Perl scalar assignments whose string values are escaped character by character.
 * Characters from a fixed safe set pass through, a backslash is doubled, characters up to 0xff
 * become \x followed by two lowercase hex digits, and larger ones become \x{hex}. Each writeSet
 * overload prints one line to the given PrintWriter, and only the String overload quotes its
 * value.
 */
package altera.util;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * This utility makes it easy to protect arbitrary strings against perl processing.
 * Create a PrintWriter to some perl file and call writeSet to write a variable set.
 */
public class PerlEncoder {

    private static final char[] hexchars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    //TODO:more?
    private final static String safeChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRTSUVWXYZ0123456789:;/.,-_+= ";

    public static String encode(String data) {
        char[] d = data.toCharArray();
        StringBuffer res = new StringBuffer(d.length * 2);
        char c;
        for (int i = 0; i < d.length; i++) {
            c = d[i];
            // Anything outside the safe set, such as a double quote, $ or @, is escaped, so Perl
            // cannot interpolate or end the string on it.
            if (safeChars.indexOf(c) != -1) {
                res.append(c);
            } else if (c == '\\') {
                res.append("\\\\");
            } else if (c > 0xff) {
                res.append("\\x{" + Integer.toHexString(c) + "}");
            } else {
                // The two hex digits come from the high and low nibble, so a double quote (0x22)
                // becomes \x22.
                res.append("\\x");
                int cc = (0x0000ffff & c);
                res.append(hexchars[(cc & 0x000000f0) >> 4]);
                res.append(hexchars[cc & 0x0000000f]);
            }
        }
        return res.toString();
    }

    // writes every character as a backslash followed by three octal digits
    protected static String backSlashOctalEncode(String data) {
        char[] d = data.toCharArray();
        StringBuffer res = new StringBuffer(d.length * 4);
        int cc;
        for (int i = 0; i < d.length; i++) {
            cc = (0x0000ffff & d[i]);
            res.append("\\");
            // For example 'A' (65) gives 65/64 = 1, (65/8)%8 = 0 and 65%8 = 1, written as \101.
            res.append(hexchars[cc / 64]);
            res.append(hexchars[(cc / 8) % 8]);
            res.append(hexchars[cc % 8]);
        }
        return res.toString();
    }

    public static void writeSet(PrintWriter out, String varname, String value) {
        // Only the value is encoded, and the variable name is written as given.
        out.println("$" + varname + " = \"" + encode(value) + "\";");
    }

    public static void writeSet(PrintWriter out, String varname, int value) {
        out.println("$" + varname + " = " + value + ";");
    }

    public static void writeSet(PrintWriter out, String varname, Double value) {
        // English locale and no grouping give a dot as decimal separator and no thousands commas,
        // so 1234.5 prints as 1234.5, and up to 340 fraction digits keep small values from being
        // rounded away.
        NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
        f.setGroupingUsed(false);
        f.setMaximumFractionDigits(340);
        String formatted = f.format(value);
        out.println("$" + varname + " = " + formatted + ";");
    }

}
