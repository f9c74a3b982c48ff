// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces;

/** A bus type: gives the element classes of its start (master/source) and end (slave/sink) points. */
public interface IConnectionKit {
    IElementClass<? extends IConnectionPoint> getConnectionPoint(boolean start);
}
