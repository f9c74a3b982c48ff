// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces.elementclassext;

import java.util.Collection;

/** Element-class extension: what the host shows about a MegaCore. */
public interface IElementClassCoreInfo {
    String getDescription();

    /** Display names of the device families the core supports. */
    Collection<String> getSupportedFamilies();
}
