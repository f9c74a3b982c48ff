// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.File;
import java.util.Collection;

/** Module extension: generation driven from IP Toolbench. */
public interface IModuleGenerateFromIPTB extends IModuleGenerateHDL {
    /** The optional files IP Toolbench can write (passed on as "-" + lower-case name). */
    enum EIPTBFileType { BSF, CMP, INST, BB }

    void setQuartusProject(File project);

    void setQuartusRootdir(File rootDir);

    void setSimulationOutput(boolean genModel, HDLLanguage language);

    void setFilesToSkipGeneration(Collection<String> files);

    boolean cancelGeneration();
}
