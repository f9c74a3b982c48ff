package altera.assignments;

import altera.util.CSVFile;
import altera.util.DeviceFamilyTool;
import altera.util.EMemoryType;
import altera.util.PinAssignmentVariables;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Class to create assignments, (rather than asgn file)
 * Note you need to call
 *        Collection<IPort> ports = ...;
 *        for(InstAssign instAssign: (new AssignmentsFromCSVFile(mod)).getAssignmentsForPorts(ports)){
 *            iptb.forecastInstanceAssignment(instAssign.to, instAssign.name, instAssign.value, instAssign.comments);
 *        }
 */
public class AssignmentsFromCSVFile {
    /**
     * Classpath resource holding the rule table. getResourceAsStream returns null when the
     * resource is absent.
     */
    private static String TABLE_NAME = "altera/tables/instance_assignments.csv";

    protected CSVFile f;
    /**
     * Columns 1 to 7 hold the match criteria read by checkMatch. From column 8 on, cells come in
     * name/value pairs.
     */
    protected final int firstAssignColumn = 8;
    protected final IModule module;

    public AssignmentsFromCSVFile(IModule module) throws IOException {
        this.module = module;
        InputStream in = AssignmentsFromCSVFile.class.getClassLoader().getResourceAsStream(TABLE_NAME);
        f = CSVFile.read(CSVFile.ECSVFormat.EXCEL, new InputStreamReader(in));
    }

    public Collection<InstAssign> getAssignmentsForPorts(Collection<IPort> ports) {
        ArrayList<InstAssign> res = new ArrayList<InstAssign>();
        int rows = f.getRows();

        for (IPort port : ports) {
            IPort.VhdlType type = port.getVhdlType();

            // Scalar ports get first = last = -1, so the pin loop runs once with pinNum -1. A
            // vector with lower bound 4 and width 8 gives pins 4 to 11.
            int first = (type == IPort.VhdlType.STD_LOGIC_VECTOR) ? port.getLowerBound() : -1;
            int last = (type == IPort.VhdlType.STD_LOGIC_VECTOR) ? port.getWidth() + first - 1 : -1;

            for (int pinNum = first; pinNum <= last; pinNum++) {
                // Row 0 is the header row, so the scan starts at 1.
                for (int row = 1; row < rows; row++) {
                    // skip all parameter entries
                    if (f.getCellString(row, 1).startsWith("#")) {
                        continue;
                    }

                    // Several rows can match the same pin, so one setting name can be emitted more
                    // than once for a pin.
                    if (checkMatch(port, pinNum, row)) {

                        Boolean singleBit = false;
                        // True for a width-1 vector. It is also true for scalars, but only the
                        // vector branch reads it.
                        if (first - last == 0)
                            singleBit = true;

                        // add the settings for this port
                        for (int col = firstAssignColumn; f.exists(row, col); col = col + 2) {
                            if (f.getCellString(row, col).equals(""))
                                break;
                            String name = f.getCellString(row, col);
                            String value = f.getCellString(row, col + 1);
                            // The emitted value is a placeholder built from port and setting name.
                            // Port "dq" and name "X" give "${dq_X}".
                            value = "${" + port.getName() + "_" + name + "}";

                            String to;
                            switch (type) {
                            case STD_LOGIC:
                                to = "${" + port.getName() + "_pin_name}";
                                break;
                            case STD_LOGIC_VECTOR:
                                if (singleBit)
                                    to = "${" + port.getName() + "_pin_name}" + "${single_bit}";
                                else
                                    to = "${" + port.getName() + "_pin_name}" + "\\[" + pinNum + "\\]";
                                break;
                            default:
                                // This only throws when a row actually matches a port of another
                                // type.
                                throw new RuntimeException("Unrecognised VhdlType:" + type);
                            }

                            // Records the table row index (header is row 0) so the assignment can
                            // be traced back.
                            String comments = "line " + row;
                            res.add(new InstAssign(to, name, value, comments));
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Given the spreadsheet, do all the elements of a row match a given port and pin
     */
    protected boolean checkMatch(IPort port, int pinNum, int row) {
        // The name check comes first, so rows naming other ports never reach the checks that throw
        // on bad cells or read module values.
        if (!checkName(port, f.getCellString(row, 7)))
            return false;
        if (!checkFamilyType(f.getCellString(row, 1)))
            return false;
        if (!checkMemType(f.getCellString(row, 2)))
            return false;
        if (!checkDynamicOCT(f.getCellString(row, 3)))
            return false;
        if (!checkDiffDQS(f.getCellString(row, 4)))
            return false;
        if (!checkPinZero(f.getCellString(row, 5), pinNum)) // if pin 0, or pinnum = ddio
            return false;
        if (!checkMinFrequency(f.getCellString(row, 6)))
            return false;
        return true;
    }

    // EXPR can be "TRUE", "FALSE", "ONLY", "-"
    // correponding to has this port pin number 0,doesnt have it, only has 0
    // for the port-us pin combination
    private boolean checkPinZero(String exp, int pinNum) {
        // Scalar ports arrive as -1 and take this branch. "ONLY" rows never apply to them, and any
        // other text passes unchecked.
        if (pinNum != 0) {
            // if pin not zero
            if (exp.equals("ONLY"))
                return false;
            else
                return true;
        } else {
            // For pin 0: "-" and "TRUE" apply, "ONLY" applies, and "FALSE" excludes.
            if (exp.equals("-"))
                return true;
            else if (exp.equals("TRUE") || exp.equals("ONLY")) {
                if (pinNum == 0)
                    return true;
                else
                    return false;
            } else if (exp.equals("FALSE")) {
                if (pinNum != 0)
                    return true;
                else
                    return false;
            }
        }
        // Reached only for pin 0 with text other than the four keywords. Matching is
        // case-sensitive.
        throw new RuntimeException("Bad entry in checkPinZero:" + exp);
    }

    // returns true if a setting has been told a minimum frequency
    // That is lower than the current memory frequency.
    private boolean checkMinFrequency(String exp) {
        if (exp.equals("-"))
            return true;

        // Any text other than "-" must parse as a number. Otherwise parseDouble throws
        // NumberFormatException.
        double minFreq = Double.parseDouble(exp);
        double myFreq = module.getValue("mem_if_clk_mhz", Double.class);

        // The comparison is strict. A cell of "200" applies at 266.7 MHz but not at exactly 200.
        if (minFreq < myFreq)
            return true;

        return false;
    }

    // expr is a string containing a list of families seperated by ':' (a super complicated type)
    private boolean checkFamilyType(String families) {
        IDeviceFamily.EDeviceFamily family = DeviceFamilyTool.valueOf(module.getValue("family", String.class));
        // "A:B" matches if the module's family equals either entry. Entries are compared as enum
        // values.
        for (String familyName : families.split(":")) {
            IDeviceFamily.EDeviceFamily v = DeviceFamilyTool.valueOf(familyName);
            if (family == v) {
                return true;
            }
        }
        return false;
    }

    // expr is a string containing a list of MEMES seperated by ':'
    private boolean checkMemType(String memTypes) {// we need to also add abstract types here
        EMemoryType mem = EMemoryType.fromString(module.getValue("mem_if_memtype", String.class));
        // Same ':' list rule as the family check, applied to memory types.
        for (String memType : memTypes.split(":")) {
            EMemoryType v = EMemoryType.fromString(memType);
            if (v == mem) {
                return true;
            }
        }
        return false;
    }

    // true, false or -( don't care)
    private boolean checkDynamicOCT(String exp) {
        if (exp.equals("-"))
            return true;

        // Only the exact strings "TRUE", "FALSE" and "-" are accepted. Anything else throws.
        if (exp.equals("TRUE")) {
            return module.getValue("mem_if_oct_en", Boolean.class);
        }
        if (exp.equals("FALSE")) {
            return !module.getValue("mem_if_oct_en", Boolean.class);
        }
        throw new RuntimeException("Bad entry in checkDynamicOCT:" + exp);
    }

    // true, false of -(dont care)
    private boolean checkDiffDQS(String exp) {
        if (exp.equals("-"))
            return true;

        if (exp.equals("TRUE")) {
            return module.getValue("mem_if_dqsn_en", Boolean.class);
        }
        if (exp.equals("FALSE")) {
            return !module.getValue("mem_if_dqsn_en", Boolean.class);
        }
        throw new RuntimeException("Bad entry in checkDiffDQS:" + exp);
    }

    // If the pin name is ':' delimited, does any regex match the name.
    // If you want the inverse you need to use a regex with a negative look ahead
    private boolean checkName(IPort port, String pinname) {
        String portName = port.getName();
        // String.matches must match the whole port name, so "dq" does not match "dq_n". Because
        // ':' is the separator, a pattern cannot contain ':'.
        for (String re : pinname.split(":")) {
            if (portName.matches(re))
                return true;
        }
        return false;
    }

    public ArrayList<PinAssignmentVariables> setPinVar(Collection<IPort> ports) {
        ArrayList<PinAssignmentVariables> varList = new ArrayList<PinAssignmentVariables>();

        int rows = f.getRows();
        for (IPort port : ports) {
            // There is one object per port. It is added to varList once for every matching row and
            // pin, so the list can hold the same object repeatedly. Ports with no match add
            // nothing.
            PinAssignmentVariables var = new PinAssignmentVariables(port.getName());
            IPort.VhdlType type = port.getVhdlType();

            int first = (type == IPort.VhdlType.STD_LOGIC_VECTOR) ? port.getLowerBound() : -1;
            int last = (type == IPort.VhdlType.STD_LOGIC_VECTOR) ? port.getWidth() + first - 1 : -1;

            //keywords that get subbed later on to correct the instance assignments
            String sopcSuffix;
            // These placeholders are substituted later. Directions other than the three listed get
            // no suffix.
            switch (port.getDirection()) {
            case Output:
                sopcSuffix = "${output_suffix}";
                break;
            case Input:
                sopcSuffix = "${input_suffix}";
                break;
            case Bidir:
                sopcSuffix = "${bidir_suffix}";
                break;
            default:
                sopcSuffix = "";
                break;
            }

            for (int pinNum = first; pinNum <= last; pinNum++) {
                for (int row = 1; row < rows; row++) {
                    // skip all parameter entries
                    if (f.getCellString(row, 1).startsWith("#")) {

                        continue;
                    }
                    if (checkMatch(port, pinNum, row)) { // if we have a match to add Keys and set Pin var combos
                        for (int col = firstAssignColumn; f.exists(row, col); col = col + 2) {
                            if (f.getCellString(row, col).equals(""))
                                break;
                            String name = f.getCellString(row, col);
                            String value = f.getCellString(row, col + 1);
                            // Unlike getAssignmentsForPorts, this uses the table's value cell.
                            var.addKey(name, value);//add assignment with empty value to be notified when it is set
                            var.setVarCombo("${" + port.getName() + "_pin_name}" + sopcSuffix);
                        }
                        varList.add(var);
                    }
                }
            }
        }
        return varList;
    }

}
