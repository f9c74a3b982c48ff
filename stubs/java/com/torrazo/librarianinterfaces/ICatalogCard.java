// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.librarianinterfaces;

import java.util.Collection;

/** An entry of the host's library. */
public interface ICatalogCard {
    String getName();

    String getDisplayName();

    String getDescription();

    IVersion getVersion();

    Collection<String> getCategories();

    String getTag(ECatalogCardTag tag);

    /** The kind of object the card stands for, e.g. IElementClass.class. */
    Class<?> getType();

    /** For element classes: the kind of their instances, e.g. IModule.class. */
    Class<?> getSubtype();

    /** The object this card stands for, seen as the given type. */
    <X> X getObject(Class<X> type);
}
