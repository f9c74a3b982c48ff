/*
 * Holds one pin's name, a combined pin-name expression and a map of assignment keys to values, and
 * prints them as Tcl set commands.
 */
package altera.util;

import java.io.PrintWriter;
import java.util.HashMap;

/**
 * this class holds a list of (key, value) pairs to be used for look up in pin assignment reports and tcl script file generation
 */
public class PinAssignmentVariables {
    private String name;
    private String varCombo;

    private HashMap<String, String> keys;

    public PinAssignmentVariables(String name) {
        this.name = name;
        keys = new HashMap<String, String>();
    }

    public void addKey(String key, String value) {
        keys.put(key, value);
    }

    public void setVarCombo(String v) {
        this.varCombo = v;
    }

    public String getName() {
        return name;
    }

    public void printVariable(PrintWriter out) {
        String varValue = name;
        // Only the first "mem_" is replaced, so mem_dq prints "set mem_dq_pin_name
        // ${pin_prefix}dq", and a name without "mem_" refers to $name itself.
        varValue = varValue.replaceFirst("mem_", "{pin_prefix}");

        out.println("set " + name + "_pin_name" + " $" + varValue);
        // Keys come out in HashMap order, and the OUTPUT_ENABLE_GROUP key, matched
        // case-insensitively, is never printed.
        for (Object k : keys.keySet()) {
            if (k.toString().equalsIgnoreCase("OUTPUT_ENABLE_GROUP")) {
                continue;
            } else
                out.println("set " + name + "_" + k.toString() + " \"" + keys.get(k).toString() + "\"");

        }
        out.println("");
    }

    public void printPinNameCombo(PrintWriter out, String prefix) {
        out.println("set " + name + "_pin_name " + prefix + this.varCombo);
    }
}
