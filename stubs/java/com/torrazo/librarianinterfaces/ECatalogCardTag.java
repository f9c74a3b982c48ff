// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.librarianinterfaces;

public enum ECatalogCardTag { AUTHORSHIP, CONNECTION_TYPES }
