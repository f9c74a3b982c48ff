package altera.util;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

/** Some very specific functions useful when working with HDL files. */
public class HdlTools {
    /** Extend a filename with either .vhd or .v. */
    public static String extend(String filename, IModuleGenerateHDL.HDLLanguage hdl) {
        if (hdl == IModuleGenerateHDL.HDLLanguage.VHDL) {
            return filename + ".vhd";
        } else if (hdl == IModuleGenerateHDL.HDLLanguage.VERILOG) {
            return filename + ".v";
        } else {
            // UnsupportedHdl needs no throws clause here, so it is unchecked. Any other language,
            // including null, ends here.
            throw new UnsupportedHdl(hdl);
        }
    }
    
    /** Extend a filename with either .vho or .vo. */
    public static String simgenExtend(String filename, IModuleGenerateHDL.HDLLanguage hdl) {
        if (hdl == IModuleGenerateHDL.HDLLanguage.VHDL) {
            return filename + ".vho";
        } else if (hdl == IModuleGenerateHDL.HDLLanguage.VERILOG) {
            return filename + ".vo";
        } else {
            throw new UnsupportedHdl(hdl);
        }
    }
}
