// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.wire;

/** The conduit ("wire") bus type. */
public class Wire {
    /** Role of a port exported out of the system. */
    public static final String EXPORT = "export";
}
