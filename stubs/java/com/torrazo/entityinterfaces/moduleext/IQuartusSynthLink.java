// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces.moduleext;

/** The host's link to Quartus synthesis, handed through generateHDL. */
public interface IQuartusSynthLink {
}
