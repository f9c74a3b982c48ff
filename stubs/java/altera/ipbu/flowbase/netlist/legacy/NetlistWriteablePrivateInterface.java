// Stand-in for the CAD tool's IP Toolbench (not the real product): a private store that can be written.
package altera.ipbu.flowbase.netlist.legacy;

import altera.ipbu.flowbase.netlist.NetlistPrivate;

public interface NetlistWriteablePrivateInterface {

	/** Adds the private, or replaces the one of the same name. */
	void addModifyPrivate(NetlistPrivate prvt);
}
