// Stand-in for the CAD tool's IP Toolbench (not the real product): a file of the variation handed to the flow.
package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;

public class NetlistFile {

	private static final int VHDL = 1;
	private static final int VERILOG = 2;

	private final String name;

	public NetlistFile(String name, int location, int fileType, int hdlType) throws NetlistInvalidTypeException {
		if (hdlType != VHDL && hdlType != VERILOG)
			throw new NetlistInvalidTypeException("File " + name + " has unknown HDL type " + hdlType);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
