/*
 * Builds the Avalon-side port group of a memory controller module, with each SmartPort mapping a
 * local signal to an Avalon role. Address, data and burst-count widths come from named module
 * values through width expressions, and the other ports are single-bit.
 */
package com.torrazo.ports.ddr;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.ports.common.PortGroup;
import com.torrazo.ports.common.SmartPort;

public class ControllerAvalonPorts extends PortGroup
{
    public ControllerAvalonPorts(IModule module)
    {
        super (module);

		add(new SmartPort("local_address", "address", IPort.Direction.Input, module, "local_if_awidth"));
		add(new SmartPort("local_write_req", "write", IPort.Direction.Input, module));
		add(new SmartPort("local_read_req", "read", IPort.Direction.Input, module));
		// Present only while the module's local_if_type_avalon value is true.
		add(new SmartPort("local_burstbegin", "beginbursttransfer", IPort.Direction.Input, module) {
            @Override
            public boolean isPresent()
            {
                return getModule().getValue("local_if_type_avalon", Boolean.class);
            }
        });
		add(new SmartPort("local_ready", "waitrequest_n", IPort.Direction.Output, module));
		add(new SmartPort("local_rdata", "readdata", IPort.Direction.Output, module, "local_if_dwidth_after_ecc"));
		add(new SmartPort("local_rdata_valid", "readdatavalid", IPort.Direction.Output, module));
		add(new SmartPort("local_wdata", "writedata", IPort.Direction.Input, module, "local_if_dwidth_after_ecc"));
		// The null expression is never used: the width is the data width divided by 8, one
		// byte-enable per byte, so a width of 64 gives 8.
		add(new SmartPort("local_be", "byteenable", IPort.Direction.Input, module, null) {
            @Override
            public int getWidth()
            {
                return getModule().getValue("local_if_dwidth_after_ecc", Integer.class) / 8;
            }
        });
		add(new SmartPort("local_size", "burstcount", IPort.Direction.Input, module, "local_burst_len_bits"));
		add(new SmartPort("reset_request_n", "resetrequest_n", IPort.Direction.Output, module));
	}

    private static final long serialVersionUID = -8299950409487123648L;
}
