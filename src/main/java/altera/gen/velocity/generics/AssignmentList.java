/*
 * Collects assignments and renders them as HDL assignment lines, one per entry, in VHDL or Verilog
 * syntax chosen by the language fixed at construction. Names are padded so the assignment
 * operators line up in one column.
 */
package altera.gen.velocity.generics;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;

import java.util.Collection;
import java.util.LinkedList;

public class AssignmentList extends LinkedList<Assignment> {

    private static final long serialVersionUID = 1L;

    private HDLLanguage lang;

    public AssignmentList(HDLLanguage lang) {
        this.lang = lang;
    }

    public AssignmentList(Collection<? extends Assignment> m, HDLLanguage lang) {
        super(m);
        this.lang = lang;
    }

    /**
     * Each line ends in a newline, and an empty list gives "". Any language other than VHDL or
     * Verilog throws, but only once there is an entry to render.
     */
    public String toHdlList() {

        StringBuffer sb = new StringBuffer();

        for (Assignment a : this ) {
            String name = a.getName();
            String bitPattern = a.getBitPattern();
            int spacingLength;
            // Names shorter than 30 are padded to column 30, e.g. "en" gets 28 spaces; longer
            // names get one space, and a name of exactly 30 gets none.
            if (name.length() > 30) {
                spacingLength = 1;
            }  else {
                spacingLength = 30 - name.length();
            }
            String spacingText = "";
            for (int i = 0; i < spacingLength; i++) {
                spacingText += " ";
            }
            if (lang == HDLLanguage.VHDL) {
                // A multi-bit pattern is written as a string literal and a single bit as a
                // character literal, e.g. bus <= "0101"; versus en <= '1';.
                if (bitPattern.length() > 1) {
                    sb.append(name + spacingText + "<= " + "\"" + bitPattern + "\";\n");
                } else {
                    sb.append(name + spacingText + "<= " + "'" + bitPattern + "';\n");
                }
            } else if (lang == HDLLanguage.VERILOG) {
                // The width prefix is the digit count, e.g. pattern "101" becomes 3'b101.
                sb.append("assign " + name + spacingText + "= " + bitPattern.length() + "'b" + bitPattern + ";\n");
            } else {
                throw new RuntimeException("Unrecognized HDL " + lang);
            }
        }
        return sb.toString();

    }

}
