/*
 * A port group that adds six Avalon slave ports for register access. Each port pairs an HDL name
 * with an Avalon signal name and a direction, and some add a width.
 */
package com.torrazo.ports.ddr;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.ports.common.PortGroup;
import com.torrazo.ports.common.SmartPort;

/**
 * Avalon slave ports of the ECC control and status registers (without the interrupt).
 */
public class ECCAvalonPorts extends PortGroup
{
    public ECCAvalonPorts(IModule module)
    {
        super (module);

		// Widths are an 8-bit address, 32-bit data in both directions and 4 byte enables, one per
		// byte of 32 bits. The write and read strobes use the constructor without a width.
		add(new SmartPort("ecc_addr", "address", IPort.Direction.Input, module, 8));
		add(new SmartPort("ecc_wdata", "writedata", IPort.Direction.Input, module, 32));
		add(new SmartPort("ecc_be", "byteenable", IPort.Direction.Input, module, 4));
		add(new SmartPort("ecc_write_req", "write", IPort.Direction.Input, module));
		add(new SmartPort("ecc_rdata", "readdata", IPort.Direction.Output, module, 32));
		add(new SmartPort("ecc_read_req", "read", IPort.Direction.Input, module));
	}

    private static final long serialVersionUID = 3817245021459310117L;
}
