// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces;

import com.torrazo.librarianinterfaces.ICatalogCard;

/** A class of elements: the catalog card that creates instances of T. */
public interface IElementClass<T> extends ICatalogCard {
    T newInstance();

    boolean hasExtension(Class<?> type);

    /** Whether instances have the extension. */
    boolean instanceHasExtension(Class<?> type);

    <X> X getExtension(Class<X> type);
}
