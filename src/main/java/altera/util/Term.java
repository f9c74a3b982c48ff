/*
 * Sums named numeric terms into one Tcl set, writing each term as a comment line first.
 * addTermForDatasheet turns an integer datasheet value into a term, multiplied by multiplier and
 * divided by 1000, e.g. 250 with multiplier 2 gives 0.5.
 */
package altera.util;

import altera.timing.Datasheet;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.List;

public class Term {
    public final String name;
    public final double value;

    public Term(String name, double value) {
        this.name = name;
        this.value = value;
    }

    public static void writeSetFromTerms(PrintWriter out, String tclName,
            int precision, List<Term> terms) {
        // The comment values use the default locale and up to three fraction digits, while the sum
        // is written by TclEncoder with the given precision.
        NumberFormat f = NumberFormat.getInstance();
        f.setMaximumFractionDigits(3);
        double value = 0;
        for (Term t : terms) {
            value += t.value;
            out.println("# " + t.name + " " + f.format(t.value));
        }
        TclEncoder.writeSet(out, tclName, value, precision);
    }

    /**
     * @param multiplier Multiplier for this term
     */
    public static void addTermForDatasheet(Datasheet datasheet,
            List<Term> terms,
            double multiplier, Datasheet.DSParam param) {
        int intValue = datasheet.getValueI(param);
        terms.add(new Term(param.toString(), multiplier * intValue / 1000.0));
    }
}
