// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces;

/** A connection point a module builds and fills in. */
public interface IMutableConnectionPoint extends IConnectionPoint {
    void setName(String name);

    void setModule(IModule module);

    void addPort(IPort port);

    void addAssociatedConnectionPoint(IConnectionPoint point);
}
