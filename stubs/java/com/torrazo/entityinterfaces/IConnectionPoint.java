// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces;

import java.util.List;

/** An interface of a module (avalon, clock, conduit, ...) through which modules are connected. */
public interface IConnectionPoint extends IElement {
    String getType();

    IModule getModule();

    List<IPort> getPorts();
}
