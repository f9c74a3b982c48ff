/*
 * An ordered list of SmartPorts that getSOPCPorts turns, in list order, into Port objects via
 * toSOPCPort. Each call builds a fresh collection, so changes to it do not touch the group.
 */
package com.torrazo.ports.common;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopcmodel.util.Port;

import java.util.ArrayList;
import java.util.Collection;

public class PortGroup extends ArrayList<SmartPort>
{
    private static final long serialVersionUID = -5121169435869093667L;

    public PortGroup(IModule module)
    {
    }

    public Collection<Port> getSOPCPorts()
    {
        Collection<Port> ports = new ArrayList<Port>();
        for (SmartPort port : this)
        {
            ports.add(port.toSOPCPort());
        }
        return ports;
    }
}
