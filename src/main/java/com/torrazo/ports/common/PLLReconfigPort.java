/*
 * Port whose presence depends only on the module's pll_reconfig_ports_en flag. The constructors
 * forward each width form (expression, expression with VHDL type, plain integer, or none) to
 * SmartPort.
 */
package com.torrazo.ports.common;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;

public class PLLReconfigPort extends SmartPort
{

    public PLLReconfigPort(String name, String role, IPort.Direction direction,
            IModule module, String vhdlWidthExpression)
    {
        super(name, role, direction, module, vhdlWidthExpression);
    }

    public PLLReconfigPort(String name, String role, IPort.Direction direction,
            IModule module, String vhdlWidthExpression, IPort.VhdlType vhdlType)
    {
        super(name, role, direction, module, vhdlWidthExpression, vhdlType);
    }
    
    /**
     * After the super call this overwrites the inherited module and vhdlWidthExpression fields, so
     * a port built this way always has a null width expression.
     */
    public PLLReconfigPort(String name, String role, IPort.Direction direction, IModule module)
    {
        super(name, role, direction, module);
        this.module = module;
        this.vhdlWidthExpression = null;
    }

    public PLLReconfigPort(String name, String role, IPort.Direction direction, IModule module, int width)
    {
        super(name, role, direction, module, width);
    }

    @Override
    public boolean isPresent()
    {
        if (getModule().getValue("pll_reconfig_ports_en", Boolean.class)) return true;
        
        return false;
    }
}
