// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.util;

import com.torrazo.librarianinterfaces.IVersion;

/** A version such as "9.0". */
public class Version implements IVersion {
    private final String version;

    protected Version(String version) {
        this.version = version;
    }

    public static Version create(String version) {
        return new Version(version);
    }

    public String getLongString() {
        return version;
    }

    @Override
    public String toString() {
        return version;
    }
}
