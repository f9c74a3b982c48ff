/*
 * A generic with a bit range, which the Verilog list prints as "[high : low]" before the name; the
 * value is parsed as in the text constructor.
 */
package altera.gen.velocity.generics;

public class SizedVerilogGeneric extends Generic {

    private int lowIndex;
    private int highIndex;

    public int getHighIndex() { return highIndex; }
    public int getLowIndex() { return lowIndex; }

    public SizedVerilogGeneric(String genericName, EGenericType type, String value, int lowIndex, int highIndex) {
        super (genericName, type, value);
        this.lowIndex = lowIndex;
        this.highIndex = highIndex;
    }
}
