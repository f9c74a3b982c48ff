/*
 * Writes Tcl remove_all_instance_assignments commands that clear a fixed set of assignment names
 * from every port of a module. The write method walks each connection point, its ports and each
 * assignment name, emitting one command for a scalar port or one per bit for a vector, each target
 * prefixed by the optional prefix.
 */
package altera.util;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

public class RemoveInstanceAssignmentWriter {
    protected List<String> assignments=new LinkedList<String>();
    protected IModule module;
    protected String prefix;

    public RemoveInstanceAssignmentWriter(IModule module) {
        this.module = module;
        // TODO - make this a Set
        assignments.add("DYNAMIC_OCT_CONTROL_GROUP");
        assignments.add("INPUT_TERMINATION");
        prefix="";
    }

    public RemoveInstanceAssignmentWriter(IModule module, String prefix) {
        this(module);
        this.prefix=prefix;
    }

    public static void printRemoveAssn(PrintWriter w, String type, String name, int pin) {
        // The brackets are backslash-escaped so Tcl does not treat them as command substitution,
        // e.g. name "dq" with pin 3 gives dq\[3\].
        String t = name+"\\["+pin+"\\]";
        w.println("remove_all_instance_assignments -name "+type+" -to "+t);        
    }
    public static void printRemoveAssn(PrintWriter w, String type, String to) {
        w.println("remove_all_instance_assignments -name "+type+" -to "+to);        
    }

    protected void removeAssn(PrintWriter w, String type, String to) {
        printRemoveAssn(w, type, prefix+to); 
    }

    protected void removeAssn(PrintWriter w, String type, String to, int pin) {
        printRemoveAssn(w, type, prefix+to, pin); 
    }

    public void write(Writer writer) {
        PrintWriter w = new PrintWriter(writer);
     
        for (IConnectionPoint cp : module.getConnectionPoints()) {

            for (IPort port : cp.getPorts()) {
                String port_name = port.getName();
                for (String assignment:assignments) {

                    // Scalar ports are addressed without a bit index
                    if (port.getWidth()<=1 && port.getVhdlType() != IPort.VhdlType.STD_LOGIC_VECTOR) {
                        removeAssn(w, assignment, port_name);
                        continue;
                    }

                    // A width of 8 gives bits 0 to 7, eight commands per assignment name; a
                    // width-0 vector gives msb -1 and no commands.
                    int msb = port.getWidth()-1;
                    int lsb = 0;
                    for (int bit = lsb; bit<=msb; ++bit) {
                        removeAssn(w, assignment, port_name, bit);

                    } 
                }
            }
        }

        // Only flushed, not closed, so the caller's writer stays open.
        w.flush();
    }

}
