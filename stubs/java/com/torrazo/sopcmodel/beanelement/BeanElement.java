// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.beanelement;

/** Marker of elements that the host handles as beans (the plug-in only names the class). */
public class BeanElement {
}
