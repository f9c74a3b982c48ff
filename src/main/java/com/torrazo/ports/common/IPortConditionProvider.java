package com.torrazo.ports.common;

/**
 * A module whose ports exist only under some conditions.
 */
public interface IPortConditionProvider
{
    /**
     * The oracle maps port names to the conditions under which those ports exist.
     */
    public PortOracle getPortOracle();
}
