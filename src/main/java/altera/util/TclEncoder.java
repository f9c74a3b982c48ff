/*
 * Writes Tcl text: quoted string values with escaping, number and boolean set commands, and #
 * comments wrapped to fit an 80-column line. encode escapes everything outside a fixed character
 * set. writeSet picks a number format by type. writeComment wraps with breakLines, then decides
 * whether to frame the lines with rows of #.
 */
package altera.util;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encodes strings for Tcl and writes Tcl set statements and comments.
 */
public class TclEncoder {
    private static final String VERY_SQUARE =
            "################################################################################";

    private static final char[] hexchars = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private final static String safeChars =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRTSUVWXYZ0123456789:;/.,-_+=%&* ";

    public static String encode(String data) {
        final char[] chars = data.toCharArray();
        final StringBuffer res = new StringBuffer(chars.length * 2);
        for (int i = 0; i < chars.length; i++) {
            final char c = chars[i];
            if (safeChars.indexOf(c) != -1) {
                res.append(c);
            } else if (c == '\\') {
                res.append("\\\\");
            } else if (c == '[') {
                res.append("\\[");
            } else if (c == ']') {
                res.append("\\]");
            } else {
                res.append("\\u");
                final int cc = 0xFFFF & c;
                res.append(hexchars[(cc & 0xF000) >> 12]);
                res.append(hexchars[(cc & 0x0F00) >> 8]);
                res.append(hexchars[(cc & 0x00F0) >> 4]);
                res.append(hexchars[(cc & 0x000F)]);
            }
        }

        return res.toString();
    }

    public static void writeSet(PrintWriter out, String k, String v) {
        out.println("set " + k + " \"" + encode(v) + "\"");
    }

    public static void writeSet(PrintWriter out, String k, int v) {
        out.println("set " + k + " " + v);
    }

    /**
     * Set using min number of digits.
     */
    public static void writeSet(PrintWriter out, String k, double v) {
        // Locale.ENGLISH fixes '.' as the decimal point, and lifting the default three-digit
        // fraction cap prints as many digits as the value needs.
        final NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
        f.setGroupingUsed(false);
        f.setMaximumFractionDigits(340);
        final String formatted = f.format(v);
        out.println("set " + k + " " + formatted);
    }

    /*
     * Set using only N decimal digits.
     */
    public static void writeSet(PrintWriter out, String k, double v,
            int precision) {
        final NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
        // Equal minimum and maximum pad or round to exactly precision digits, e.g. 2.5 with
        // precision 3 prints 2.500.
        f.setMinimumFractionDigits(precision);
        f.setMaximumFractionDigits(precision);
        f.setGroupingUsed(false);
        final String formated = f.format(v);
        out.printf("set " + k + " " + formated);
        out.println();
    }

    public static void writeSet(PrintWriter out, String k, boolean v) {
        out.println("set " + k + " " + v);
    }

    static List<String> breakLines(String input) {
        final ArrayList<String> res = new ArrayList<String>();
        // Splits at each CR or LF, dropping spaces before it; a run of whitespace-only lines
        // yields one empty entry, and lastLineWS starting true drops any at the start.
        final String[] paragraphs = input.split(" *[\\r\\n]");

        boolean lastLineWS = true;
        final int MAX_LEN = 80 - 3;
        final int MIN_LEN = MAX_LEN - 10;

        final Pattern ws = Pattern.compile("[\\r\\n\\s]*");
        for (String para : paragraphs) {

            final Matcher m = ws.matcher(para);
            if (!m.matches()) {

                lastLineWS = false;
                int pos = 0;

                while (true) {
                    if (para.length() - pos <= MAX_LEN) {
                        res.add(para.substring(pos));
                        break;
                    }

                    // Breaks at the last space within MAX_LEN (77) columns of pos. If that leaves
                    // fewer than MIN_LEN (67) characters, or there is none, it breaks at the first
                    // space past the limit; with no space at all the rest goes out whole.
                    int breakPos = para.lastIndexOf(' ', pos + MAX_LEN);
                    if (breakPos - pos < MIN_LEN) {
                        breakPos = para.indexOf(' ', pos + MAX_LEN);
                    }
                    if (breakPos == -1) {
                        res.add(para.substring(pos));
                        break;
                    } else {
                        res.add(para.substring(pos, breakPos));

                        // The space at the break is consumed.
                        pos = breakPos + 1;

                    }

                }

            } else {
                if (!lastLineWS) {
                    res.add("");
                    lastLineWS = true;
                }

            }
        }
        return res;
    }

    public static void writeComment(PrintWriter out, String comment,
            boolean forceBlockComment) {
        final List<String> lines = TclEncoder.breakLines(comment);
        final boolean doFooter;
        // Two lines get a blank line before them but no frame; three or more, or a forced block,
        // are framed above and below; one line or none is written bare.
        if (forceBlockComment) {
            doFooter = true;
        } else if (lines.size() >= 2) {
            //for the case of exactly two lines of comment, don't make a block
            if (lines.size() < 3) {
                out.println();
                doFooter = false;
            } else {
                doFooter = true;
            }
        } else {
            doFooter = false;
        }
        if (doFooter) {
            out.println(VERY_SQUARE);
        }

        for (final String line : lines) {
            out.print("# ");
            out.println(line);
        }
        if (doFooter) {
            out.println(VERY_SQUARE);
        }

    }

    public static void writeComment(PrintWriter out, String comment) {
        writeComment(out, comment, false);
    }
}
