/*
 * Base for lists of generics that render either as an HDL declaration list or as an instance
 * mapping; subclasses supply both formats, and the no-argument forms pass empty indentation.
 */
package altera.gen.velocity.generics;

import java.util.Collection;
import java.util.LinkedList;

public abstract class GenericList extends LinkedList<Generic> {
    private static final long serialVersionUID = -5425998728372868126L;

    public GenericList() {
        super();
    }

    public GenericList(Collection<? extends Generic> m) {
        super(m);
    }

    /**
     * Returns num spaces; zero or a negative count gives "".
     */
    public static String spaces(int num) {
        StringBuffer b = new StringBuffer();
        while (num > 0) {
            b.append(' ');
            num--;
        }
        return b.toString();
    }

    public String toHdlMap() {
        return toHdlMap("");
    }

    /**
     * The indentation goes before every entry but the first, so the caller positions the first
     * line.
     */
    public abstract String toHdlMap(String indentation);
    
    public String toHdlList() {
        return toHdlList("");
    }

    public abstract String toHdlList(String indentation);
}
