package com.torrazo.ports.common;

import com.torrazo.entityinterfaces.IModule;

/**
 * A condition, on the settings of a module, under which a port exists.
 */
public abstract class PortExistenceCondition
{
    private final IModule module;

    public PortExistenceCondition(IModule module)
    {
        // Fixed at construction; isPresent reads this module's settings each time it is called.
        this.module = module;
    }

    public IModule getModule()
    {
        return module;
    }

    public abstract boolean isPresent();
}
