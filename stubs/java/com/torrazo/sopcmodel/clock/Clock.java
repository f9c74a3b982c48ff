// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.clock;

/** The clock bus type. */
public class Clock {
    public static final String CLOCK = "clk";
    public static final String RESET_N = "reset_n";
}
