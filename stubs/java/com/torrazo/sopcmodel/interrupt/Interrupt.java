// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.interrupt;

/** The interrupt bus type. */
public class Interrupt {
    public static final String IRQ = "irq";
}
