// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.librarianinterfaces;

/** A plug-in's entry point: adds its catalog cards to the host's library. */
public interface ICatalogCardProvider {
    interface Adder {
        void add(ICatalogCard card, String cookie);
    }

    void setLibrarian(ILibrarian librarian);

    void initialise(Adder adder);

    /** Builds the card again from one added before (by name) and its cookie. */
    ICatalogCard recreate(ICatalogCard card, String cookie);
}
