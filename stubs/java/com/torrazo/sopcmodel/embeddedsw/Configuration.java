// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.embeddedsw;

import java.util.Map;

/** Writes embedded-software configuration settings into an assignment map. */
public class Configuration {
    public static final String PREFIX = "embeddedsw.configuration.";
    private final Map<String, String> assignments;

    public Configuration(Map<String, String> assignments) {
        this.assignments = assignments;
    }

    /** Sets PREFIX + name to "1" or "0". */
    public void addBoolean(String name, boolean value) {
        assignments.put(PREFIX + name, value ? "1" : "0");
    }
}
