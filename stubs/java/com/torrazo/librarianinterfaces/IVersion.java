// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.librarianinterfaces;

public interface IVersion {
    String getLongString();
}
