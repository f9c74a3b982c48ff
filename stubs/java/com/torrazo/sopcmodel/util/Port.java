// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IPort;

/** A plain port of a connection point. */
public class Port implements IPort {
    private final String name;
    private final String role;
    private final Direction direction;
    private final int width;
    private VhdlType vhdlType = VhdlType.STD_LOGIC;

    protected Port(String name, String role, Direction direction, int width) {
        this.name = name;
        this.role = role;
        this.direction = direction;
        this.width = width;
    }

    public static Port create(String name, String role, Direction direction, int width) {
        return new Port(name, role, direction, width);
    }

    public static Port create(String name, String role, Direction direction) {
        return new Port(name, role, direction, 1);
    }

    public void setVhdlType(VhdlType vhdlType) {
        this.vhdlType = vhdlType;
    }

    public String getName() {
        return name;
    }

    /** The role String exactly as given (callers compare it by reference). */
    public String getRole() {
        return role;
    }

    public Direction getDirection() {
        return direction;
    }

    public int getWidth() {
        return width;
    }

    public int getLowerBound() {
        return 0;
    }

    public VhdlType getVhdlType() {
        return vhdlType;
    }

    @Override
    public String toString() {
        return name + " (" + role + ", " + direction + ", " + width + ")";
    }
}
