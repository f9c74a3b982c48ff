// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces.moduleext;

/** Module extension: the host tells the module its device family. */
public interface ISetDeviceFamily {
    void setDeviceFamily(IDeviceFamily family);
}
