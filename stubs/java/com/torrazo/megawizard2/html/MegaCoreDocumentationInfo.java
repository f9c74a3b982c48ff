// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.megawizard2.html;

import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;

import java.io.File;
import java.net.URL;

/** Where a MegaCore's documentation is: the "documentation" entry of its .ptf, under the megacore dir. */
public class MegaCoreDocumentationInfo implements IElementClassDocumentationInfo {
    private final File megacoreDir;
    private final String documentation;

    /** @param ptf the core's .ptf (null: no documentation known) */
    public MegaCoreDocumentationInfo(URL ptf, File megacoreDir) {
        this.megacoreDir = megacoreDir;
        this.documentation = MegaCoreInfo.readPtf(ptf).get("documentation");
    }

    public File getMegacoreDir() {
        return megacoreDir;
    }

    public File getDocumentation() {
        return documentation == null ? null : new File(megacoreDir, documentation);
    }
}
