/*
 * Collects PinAssignmentVariables, at most one per name compared case-insensitively, and prints
 * them as Tcl set commands. extractVariable reads the module's family, memory type,
 * differential-IO and dynamic-OCT settings. For each port of each connection point it then adds
 * the key and value of every assignment that matches those settings and the port name. A variable
 * created for a port gets a combo made of its pin-name variable and a direction suffix. print
 * writes each variable's settings, and printCombinedPinVariables writes the combined pin names.
 */
package altera.util;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * This class holds a list of PinAssignmentVariables and allows tcl script file to be created
 */
public class PinAssignmentVariableList {

    private ArrayList<PinAssignmentVariables> varList;

    public PinAssignmentVariableList() {
        varList = new ArrayList<PinAssignmentVariables>();
    }

    /**
     * A variable whose name is already held is dropped without notice, so the first one added for
     * a name is kept.
     */
    public void addVariable(PinAssignmentVariables var) {
        PinAssignmentVariables foundVar = this.findVar(var.getName());
        if (foundVar == null) {
            varList.add(var);
        }
    }

    public void addVariable(String name, String varCombo) {
        PinAssignmentVariables foundVar = this.findVar(name);
        if (foundVar == null) {
            PinAssignmentVariables var = new PinAssignmentVariables(name);
            var.setVarCombo(varCombo);
            varList.add(var);
        }
    }

    /**
     * Entries are added in list order, so the earlier of two same-named entries is kept.
     */
    public void addVariable(List<PinAssignmentVariables> list) {
        for (PinAssignmentVariables v : list) {
            this.addVariable(v);
        }
    }

    public void extractVariable(List<InstanceAssignment> assignments, IModule module) {

        IDeviceFamily.EDeviceFamily family = DeviceFamilyTool.valueOf(module.getValueString("family"));
        EMemoryType memType = EMemoryType.fromString(module.getValue("mem_if_memtype", String.class));
        // Both values are unboxed to boolean, so a null result throws NullPointerException here.
        boolean differentialIO = module.getValue("mem_if_dqsn_en", Boolean.class);
        boolean dynamicOCT = module.getValue("mem_if_oct_en", Boolean.class);

        for (IConnectionPoint cp : module.getConnectionPoints()) {
            for (IPort port : cp.getPorts()) {
                String name = port.getName();
                String sopcSuffix;
                // For an Output port named mem_dq the combo becomes
                // ${mem_dq_pin_name}${output_suffix}, and other directions get no suffix.
                switch (port.getDirection()) {
                    case Output: {
                        sopcSuffix = "${output_suffix}";
                        break;
                    }
                    case Input: {
                        sopcSuffix = "${input_suffix}";
                        break;
                    }
                    case Bidir: {
                        sopcSuffix = "${bidir_suffix}";
                        break;
                    }
                    default: {
                        sopcSuffix = "";
                    }
                }
//				find port name in the assignment list
                //TODO: looping in a loop, not good for big designs..
                for (InstanceAssignment assn : assignments) {
                    if (assn.matches(family, memType, differentialIO, dynamicOCT, name)) {
//						see if there's already a variable
                        PinAssignmentVariables foundVar = this.findVar(name);
                        // The first matching assignment creates the variable and sets its combo,
                        // and later matches only add keys, replacing any earlier value for the
                        // same key.
                        if (foundVar == null) {
                            PinAssignmentVariables v = new PinAssignmentVariables(name);
                            v.addKey(assn.getKey(), assn.getValue());
                            v.setVarCombo("${" + name + "_pin_name}" + sopcSuffix);
                            varList.add(v);
                        } else {
                            foundVar.addKey(assn.getKey(), assn.getValue());
                        }
                    }
                }
            }
        }
    }

    public void print(PrintWriter out) {
        for (PinAssignmentVariables v : varList) {
            v.printVariable(out);
        }
    }

    public void printCombinedPinVariables(PrintWriter out, String prefix) {
        for (PinAssignmentVariables v : varList) {
            v.printPinNameCombo(out, prefix);
        }
    }

    /**
     * Linear scan, so name must be non-null because equalsIgnoreCase is called on it.
     */
    private PinAssignmentVariables findVar(String name) {
        for (PinAssignmentVariables v : varList) {
            if (name.equalsIgnoreCase(v.getName())) {
                return v;
            }
        }
        return null;
    }
}
