/*
 * Renders generics as VHDL text: either generic clause entries with a type and default value, or a
 * generic map association list. Both methods find the longest name first and pad every name one
 * past it so ":" or "=>" aligns. They indent all entries after the first, and they separate
 * entries without terminating the last one.
 */
package altera.gen.velocity.generics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class VhdlGenericList extends GenericList {

    private static final long serialVersionUID = -3995752268423560933L;

    public VhdlGenericList() {
        super();
    }

    public VhdlGenericList(Collection<? extends Generic> m) {
        super(m);
    }
    
    @Override
    public String toHdlList(String indentation) {
        StringWriter sw = new StringWriter();
        PrintWriter w = new PrintWriter(sw);

        int max_generic_len = 0;
        for (Generic g : this) {
            int l = g.getGenericName().length();
            if (l > max_generic_len)
                max_generic_len = l;
        }
        
        boolean first = true;
        for (Iterator<Generic> it = this.iterator(); it.hasNext();) {
            Generic g = it.next();
            String name = g.getGenericName();
            // E.g. names N and SIZE give N four spaces and SIZE one, as in "N    : integer := 4".
            int padding = (max_generic_len + 1) - name.length();
            
            if (first) {
                first = false;
            } else {
                w.print(indentation);
            }
            
            w.print(name);
            w.print(spaces(padding));
            w.print(": ");
            // The type names are padded to the width of "integer" so that ":=" lines up across all
            // three kinds.
            switch (g.getType()) {
            case INTEGER:
                w.print("integer := ");
                w.print((Integer) g.getValue());
                break;
            case DOUBLE:
                w.print("real    := ");
                NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
                f.setGroupingUsed(false);
                // At least one fraction digit keeps a whole value a real literal, e.g. 2.0 prints
                // "2.0" rather than "2"; the English locale, no grouping and the 340-digit cap
                // keep the decimal point and small fractions such as 0.00001.
                f.setMinimumFractionDigits(1);
                f.setMaximumFractionDigits(340);
                String formatted = f.format((Double) g.getValue());
                w.print(formatted);
                break;
            case STRING:
                w.print("string  := ");
                w.print("\"" + ((String) g.getValue()) + "\"");
                break;
            default:
                throw new RuntimeException("Could not convert to generic type " + g.getType());
            }
            // The semicolon only separates entries, so nothing follows the last one.
            if (it.hasNext())
                w.println(";");
        }
        
        return sw.toString();
    }

    @Override
    public String toHdlMap(String indentation) {
        StringWriter sw = new StringWriter();
        PrintWriter w = new PrintWriter(sw);

        int max_generic_len = 0;
        for (Generic g : this) {
            int l = g.getGenericName().length();
            if (l > max_generic_len) {
                max_generic_len = l;
            }
        }

        boolean first = true;
        for (Iterator<Generic> it = this.iterator(); it.hasNext();) {
            Generic g = it.next();
            String name = g.getGenericName();
            int padding = (max_generic_len + 1) - name.length();

            if (first) {
                first = false;
            } else {
                w.print(indentation);
            }

            // Each entry reads like "SIZE => 8"; entries are joined by a comma and line break,
            // with no comma after the last.
            w.print(name);
            w.print(spaces(padding));
            w.print("=> ");
            switch (g.getType()) {
            case INTEGER:
                w.print((Integer) g.getValue());
                break;
            case DOUBLE:
                NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
                f.setGroupingUsed(false);
                // The same formatting as in the declaration list, so a default of 2.0 is mapped as
                // "2.0".
                f.setMinimumFractionDigits(1);
                f.setMaximumFractionDigits(340);
                String formatted = f.format((Double) g.getValue());
                w.print(formatted);
                break;
            case STRING:
                w.print("\"" + ((String) g.getValue()) + "\"");
                break;
            default:
                break;
            }
            if (it.hasNext()) {
                w.println(",");
            }
        }

        return sw.toString();
    }

}
