// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces;

/** A port (signal) of a connection point. */
public interface IPort {
    enum Direction { Input, Output, Bidir }

    enum VhdlType { STD_LOGIC, STD_LOGIC_VECTOR }

    String getName();

    String getRole();

    Direction getDirection();

    int getWidth();

    int getLowerBound();

    VhdlType getVhdlType();
}
