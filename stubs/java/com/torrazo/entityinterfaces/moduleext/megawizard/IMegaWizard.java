// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces.moduleext.megawizard;

/** Module extension: the module's MegaWizard editor. */
public interface IMegaWizard {
}
