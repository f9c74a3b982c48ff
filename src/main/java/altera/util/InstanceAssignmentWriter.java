/*
 * Writes set_instance_assignment command lines for the ports of a module, one line per matching
 * rule key and port bit. write reads the family, memory type and two Boolean options from the
 * module's parameters and filters the InstanceAssignment list against each port. It emits the
 * lines through assign, which adds the prefix and hands off to the static printAssn formatters.
 * Apart from OUTPUT_ENABLE_GROUP values, values and pin names are written as ${...} placeholders
 * rather than concrete text.
 */
package altera.util;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstanceAssignmentWriter {
    public static final String DEFAULT_ASSIGNMENTS_TABLE = "instance_assignments.csv";

    protected IModule module;
    protected List<InstanceAssignment> assignments;
    /**
     * Prepended to every target name by assign; empty unless the three-argument constructor sets
     * it.
     */
    protected String prefix;

    /** Create an InstanceAssignmentWriter with a table to be used for generating output
     * @param module The module in question
     */
    public InstanceAssignmentWriter(IModule module, List<InstanceAssignment> assignments) {
        this.module = module;
        this.assignments = assignments;
        this.prefix = "";
    }

    /**
     * @param module The module in question
     * @param prefix Prefix to be added to pin names
     */
    public InstanceAssignmentWriter(IModule module, List<InstanceAssignment> assignments, String prefix) {
        this(module, assignments);
        this.prefix = prefix;
    }


    /**
     * Appends the bit index in escaped brackets: target "mem_dq" with pin 3 gives "-to
     * mem_dq\[3\]". The value is wrapped in double quotes, and quotes inside it are not escaped.
     */
    public static void printAssn(PrintWriter w, String type, String value,
            String to, int pin) {
        String to_pin = to + "\\[" + pin + "\\]";
        w.println("set_instance_assignment -name " + type
                + " \"" + value + "\""
                + " -to " + to_pin);
    }

    public static void printAssn(PrintWriter w, String type, String value,
            String to) {
        w.println("set_instance_assignment -name " + type
                + " \"" + value + "\""
                + " -to " + to);
    }

    protected void assign(PrintWriter w, String type, String value,
            String to, int pin) {
        printAssn(w, type, value, prefix + to, pin);
    }

    protected void assign(PrintWriter w, String type, String value,
            String to) {
        printAssn(w, type, value, prefix + to);
    }

    /**
     * Writes a set_instance_assignment line for each matching assignment of
     * each port of the module.
     *
     * Some parameter is requested to the module in order to find out which set
     * of instance_assignments should be used.
     *
     */
    public void write(Writer writer) {
        // A null from either Boolean lookup below throws NullPointerException on booleanValue.
        EMemoryType mem = EMemoryType.fromString(this.module.getValue("mem_if_memtype", String.class));
        IDeviceFamily.EDeviceFamily family = DeviceFamilyTool.valueOf(module.getValue("family", String.class));
        boolean differentialIO = module.getValue("mem_if_dqsn_en", Boolean.class).booleanValue();
        boolean dynamicOCT = module.getValue("mem_if_oct_en", Boolean.class).booleanValue();

        PrintWriter w = new PrintWriter(writer);
        for (IConnectionPoint cp: module.getConnectionPoints()) {
            for (IPort port: cp.getPorts()) {
                String name = port.getName();
                // Keyed by assignment name, so when several rules with the same key match, the one
                // later in the list wins; HashMap iteration leaves the order of a port's output
                // lines unspecified.
                Map<String, String> port_assnts = new HashMap<String, String>();
                for (InstanceAssignment assn: assignments) {
                    if (assn.matches(family, mem, differentialIO, dynamicOCT, name)) {
                        port_assnts.put(assn.getKey(), assn.getValue());
                    }
                }

                for (String key: port_assnts.keySet()) {
                    String value = port_assnts.get(key);
                    // A port counts as a vector when it is wider than one bit or typed
                    // STD_LOGIC_VECTOR, so a one-bit std_logic_vector still takes this path; a
                    // width of zero gives msb -1 and writes nothing.
                    if (port.getWidth() > 1 || port.getVhdlType() == IPort.VhdlType.STD_LOGIC_VECTOR) {
                        int msb = port.getWidth() - 1;
                        int lsb = 0;

                        // Except for OUTPUT_ENABLE_GROUP (any case), the rule's value is replaced
                        // by a placeholder: port mem_dq with key IO_STANDARD gives
                        // "${mem_dq_IO_STANDARD}".
                        if (!key.equalsIgnoreCase("OUTPUT_ENABLE_GROUP")) {
                            value = "${" + port.getName() + "_" + key + "}";
                        }
                        name = "${" + port.getName() + "_pin_name}";

                        for (int bit = lsb; bit <= msb; ++bit) {
                            // A one-bit vector gets a single line with a ${single_bit} suffix
                            // instead of an index; a width-2 port gets two lines, for \[0\] and
                            // \[1\].
                            if (msb == 0) {
                                assign(w, key, value, name + "${single_bit}");
                            } else {
                                assign(w, key, value, name, bit);
                            }
                        }
                    } else {
                        if (!key.equalsIgnoreCase("OUTPUT_ENABLE_GROUP")) {
                            value = "${" + port.getName() + "_" + key + "}";
                        }
                        name = "${" + port.getName() + "_pin_name}";

                        assign(w, key, value, name);
                    }
                }
            }
        }

        // Flushed but not closed, so the caller keeps ownership of the writer.
        w.flush();
    }
}
