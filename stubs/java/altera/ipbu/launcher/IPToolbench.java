// Stand-in for the CAD tool's IP Toolbench (not the real product). It does not rebuild IP Toolbench's flows:
// a service only ends the session, the way IP Toolbench does when it has finished, by calling the controller's
// terminate from another thread once the calling thread waits for it.
package altera.ipbu.launcher;

public class IPToolbench {

	private final IPToolbenchController controller;

	private IPToolbench(IPToolbenchController controller) {
		this.controller = controller;
	}

	public static IPToolbench iptb_service_main(String[] args, IPToolbenchController controller) {
		return new IPToolbench(controller);
	}

	public void runService(String service) {
		final Thread caller = Thread.currentThread();
		Thread ender = new Thread("IPToolbench " + service) {
			public void run() {
				try {
					while (caller.isAlive() && caller.getState() != Thread.State.WAITING)
						Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
				controller.terminate(0);
			}
		};
		ender.setDaemon(true);
		ender.start();
	}
}
