package com.torrazo.ports.common;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;

/**
 * Gives the direction of a port when it depends on the module's settings
 * rather than on the keyword of its declaration.
 */
public interface IDirectionProvider
{
    /**
     * Takes the module whose current settings decide the direction.
     */
    public IPort.Direction getDirection(IModule module);
}
