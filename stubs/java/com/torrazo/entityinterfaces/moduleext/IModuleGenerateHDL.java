// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;

/** Module extension: writes the HDL of a module. */
public interface IModuleGenerateHDL {
    enum HDLLanguage { VERILOG, VHDL }

    void setGenerationLanguage(HDLLanguage language);

    void setDestinationPaths(File reportDir, File outputDir);

    void generateHDL(String outputName, IMessageLogger logger, IQuartusSynthLink reporter);
}
