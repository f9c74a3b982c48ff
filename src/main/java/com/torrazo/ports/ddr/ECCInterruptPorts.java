/*
 * A port group with a single output, ecc_interrupt, whose second argument is the Interrupt.IRQ
 * constant rather than a string literal.
 */
package com.torrazo.ports.ddr;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.ports.common.PortGroup;
import com.torrazo.ports.common.SmartPort;
import com.torrazo.sopcmodel.interrupt.Interrupt;

/**
 * Interrupt port of the ECC logic.
 */
public class ECCInterruptPorts extends PortGroup
{
    public ECCInterruptPorts(IModule module)
    {
        super (module);

		add(new SmartPort("ecc_interrupt", Interrupt.IRQ, IPort.Direction.Output, module));
	}

    private static final long serialVersionUID = -2049157718023640961L;
}
