// Stand-in for the CAD tool's IP Toolbench (not the real product): a private, a name=value setting saved with a
// variation.
package altera.ipbu.flowbase.netlist;

public class NetlistPrivate {

	private final String name;
	private final String value;

	public NetlistPrivate(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
