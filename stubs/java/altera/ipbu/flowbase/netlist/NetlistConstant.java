// Stand-in for the CAD tool's IP Toolbench (not the real product): a parameter of the variation's netlist.
package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;

public class NetlistConstant {

	private static final int STRING = 1;
	private static final int INTEGER = 2;

	private final String name;
	private final int type;
	private final String value;

	public NetlistConstant(String name, int type, String value) throws NetlistInvalidTypeException {
		if (type == INTEGER) {
			try {
				Long.parseLong(value);
			} catch (NumberFormatException e) {
				throw new NetlistInvalidTypeException("Constant " + name + " is not an integer: " + value);
			}
		} else if (type != STRING) {
			throw new NetlistInvalidTypeException("Constant " + name + " has unknown type " + type);
		}
		this.name = name;
		this.type = type;
		this.value = value;
	}

	/** Netlist entries are looked up by name. */
	public boolean equals(String szName) {
		return name.equals(szName);
	}

	public String toString() {
		return type == STRING ? name + "=\"" + value + "\"" : name + "=" + value;
	}
}
