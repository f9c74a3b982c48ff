// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.extensions;

import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB;

import java.util.Collection;

/** Module extension: IP Toolbench generation with greybox and file selection. */
public interface IModuleGenerateFromIPTB2 extends IModuleGenerateFromIPTB {
    void enableGreybox(boolean enable);

    void setFilesToGenerate(Collection<IModuleGenerateFromIPTB.EIPTBFileType> fileTypes);
}
