// Stand-in for the CAD tool's IP Toolbench (not the real product): the session's owner, told when a service ends.
package altera.ipbu.launcher;

public interface IPToolbenchController {

	void terminate(int exitCode);
}
