// Stand-in for the CAD tool's IP Toolbench (not the real product): a port, constant, file or private is not there.
package altera.ipbu.flowbase.exceptions;

public class EntryNotFoundException extends Exception {

	public EntryNotFoundException(String message) {
		super(message);
	}
}
