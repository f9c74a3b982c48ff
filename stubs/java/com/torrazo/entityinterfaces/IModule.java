// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;

/** A module instance in a system. */
public interface IModule extends IElement {
    void setName(String name);

    List<IConnectionPoint> getConnectionPoints();

    Collection<IElement> getDependencies(IModule parent);

    /** The module tells the listener of every parameter change (the MegaWizard's views follow them). */
    void addChangeListener(PropertyChangeListener listener);

    void removeChangeListener(PropertyChangeListener listener);
}
