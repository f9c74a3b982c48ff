// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.embeddedsw;

import java.util.Map;

/** Writes a memory's embedded-software settings (initialisation files) into an assignment map. */
public class MemoryInfo {
    public static final String PREFIX = "embeddedsw.memoryInfo.";

    /** Where the .dat/.sym initialisation files are installed. */
    public enum InstallDir { SIM_DIR }

    private final Map<String, String> assignments;

    public MemoryInfo(Map<String, String> assignments) {
        this.assignments = assignments;
    }

    public void setMemInitDataWidth(int width) {
        assignments.put(PREFIX + "MEM_INIT_DATA_WIDTH", Integer.toString(width));
    }

    public void setGenerateDatSym(boolean generate) {
        assignments.put(PREFIX + "GENERATE_DAT_SYM", generate ? "1" : "0");
    }

    public void setDatSymInstallDir(InstallDir dir) {
        assignments.put(PREFIX + "DAT_SYM_INSTALL_DIR", dir.name());
    }
}
