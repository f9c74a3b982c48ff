// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces.elementclassext;

import java.io.File;

/** Element-class extension: where a MegaCore's documentation is. */
public interface IElementClassDocumentationInfo {
    /** The core's documentation file, or null if it names none. */
    File getDocumentation();
}
