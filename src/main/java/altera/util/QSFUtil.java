/*
 * Builds set_global_assignment lines whose name and value are each Tcl-encoded and double-quoted.
 * addFileToProject picks VERILOG_FILE or VHDL_FILE from the language derived from the file's
 * extension.
 */
package altera.util;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

/**
 * method's for workin with injecting qsf assignments,
 */
public class QSFUtil {

    public static String globalAssignment(String name, String value) {
        return "set_global_assignment -name " + '"' + TclEncoder.encode(name) + '"' + " " + '"' + TclEncoder.encode(value) + '"';
    }

    public static String addFileToProject(String filename) {
        IModuleGenerateHDL.HDLLanguage lang = Utils.languageFromExtension(filename, true);
        // Any language other than Verilog or VHDL makes qsfAssignmentNameFromLanguage throw a
        // RuntimeException, so no line is produced for it.
        return globalAssignment(qsfAssignmentNameFromLanguage(lang), filename);
    }

    public static String qsfAssignmentNameFromLanguage(IModuleGenerateHDL.HDLLanguage lang) {
        if (lang.equals(IModuleGenerateHDL.HDLLanguage.VERILOG)) {
            return "VERILOG_FILE";
        } else if (lang.equals(IModuleGenerateHDL.HDLLanguage.VHDL)) {
            return "VHDL_FILE";
        } else {
            throw new RuntimeException(Utils.class.getCanonicalName() + " doesn't know how to include HDLLanguage " + lang + " in a qsf file");
        }
    }

}
