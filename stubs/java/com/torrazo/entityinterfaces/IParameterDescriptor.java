// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces;

import java.util.List;

/** Describes one parameter of an element. */
public interface IParameterDescriptor<T> {
    interface Range<T> {
        T getLow();

        T getHigh();

        boolean isInRange(T value);
    }

    enum EUnits { }

    String getName();

    String getDisplayName();

    Class<T> getType();

    T getDefaultValue();

    List<Range<T>> getLegalRanges();

    EUnits getUnits();

    boolean isEnabled();

    boolean isVisible();

    boolean isDerived();
}
