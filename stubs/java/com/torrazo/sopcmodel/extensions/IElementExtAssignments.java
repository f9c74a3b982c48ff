// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.extensions;

import java.util.Map;

/** Element extension: assignments the system writes for embedded software. */
public interface IElementExtAssignments {
    Map<String, String> getExtAssignments();
}
