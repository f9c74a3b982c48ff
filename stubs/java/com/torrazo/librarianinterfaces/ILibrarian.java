// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.librarianinterfaces;

/** The host's library of catalog cards (element classes, connection kits, ...). */
public interface ILibrarian {
    /**
     * Finds the card of the given type and name; the other criteria may be null (any).
     * Returns null when there is none.
     */
    ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name, IVersion version, String cookie);
}
