// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces.moduleext;

/** Module extension: the host tells a new module in which tool it is used. */
public interface IModuleSetInitialParameterValues {
    enum EToolContext { STANDALONE, SOPC_BUILDER }

    void setInitialParameterValues(EToolContext context);
}
