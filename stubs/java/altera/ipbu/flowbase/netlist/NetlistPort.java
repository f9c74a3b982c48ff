// Stand-in for the CAD tool's IP Toolbench (not the real product): a port of the variation's netlist.
// Direction 1 is input, 2 output, 3 bidir; a port given a width is a scalar when the width is 1, one given
// msb and lsb is a vector. connectTo ("gnd" or "open") ties off a port the variation does not use.
package altera.ipbu.flowbase.netlist;

public class NetlistPort {

	private static final String[] DIRECTIONS = { "?", "input", "output", "bidir" };

	private final String name;
	private final int direction;
	private final int msb;
	private final int lsb;
	private final boolean vector;
	private final String connectTo;

	public NetlistPort(String name, int direction, int width) {
		this(name, direction, width, null);
	}

	public NetlistPort(String name, int direction, int msb, int lsb) {
		this(name, direction, msb, lsb, null);
	}

	public NetlistPort(String name, int direction, int width, String connectTo) {
		this(name, direction, width - 1, 0, width != 1, connectTo);
	}

	public NetlistPort(String name, int direction, int msb, int lsb, String connectTo) {
		this(name, direction, msb, lsb, true, connectTo);
	}

	private NetlistPort(String name, int direction, int msb, int lsb, boolean vector, String connectTo) {
		this.name = name;
		this.direction = direction;
		this.msb = msb;
		this.lsb = lsb;
		this.vector = vector;
		this.connectTo = connectTo;
	}

	/** Netlist entries are looked up by name. */
	public boolean equals(String szName) {
		return name.equals(szName);
	}

	public String toString() {
		String dir = direction >= 1 && direction <= 3 ? DIRECTIONS[direction] : DIRECTIONS[0];
		return dir + " " + name + (vector ? "[" + msb + ":" + lsb + "]" : "")
				+ (connectTo != null ? " (" + connectTo + ")" : "");
	}
}
