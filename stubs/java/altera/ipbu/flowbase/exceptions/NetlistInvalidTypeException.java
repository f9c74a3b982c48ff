// Stand-in for the CAD tool's IP Toolbench (not the real product): a netlist entry of an unknown type, or a value
// that its type does not allow.
package altera.ipbu.flowbase.exceptions;

public class NetlistInvalidTypeException extends Exception {

	public NetlistInvalidTypeException(String message) {
		super(message);
	}
}
