/*
 * Logs, after generation, the steps a user must take in Quartus II before compiling. File names in
 * the messages are derived from the output name and the mode, and the example top level is
 * mentioned only outside Phy mode.
 */
package altera.gen;

import altera.gen.iptb.ModuleGenerateHDL;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;

import java.io.File;

/**
 * Print informational message when generation has finished.
 */
public class PrintGenerationFinishedMessage implements
		IModuleGenerateHDL {

	private final ModuleGenerateHDL.PhyController mode;

	public PrintGenerationFinishedMessage(IModule m, ModuleGenerateHDL.PhyController mode) {
		this.mode = mode;
	}

	public void setGenerationLanguage(HDLLanguage language) {
	}

	public void setDestinationPaths(File genDirTopLevel, File genDirTestBench) {
	}

	public void generateHDL(String outputName, IMessageLogger logger,
			IQuartusSynthLink reporter) {

		String sdcfilename;

		// In Phy mode the timing file is outputName_ddr_timing.sdc. In every other mode a name
		// such as "mem" gives "mem_phy_ddr_timing.sdc".
		switch (mode) {
		case Phy:
			sdcfilename = outputName + "_ddr_timing.sdc";
			break;
		default:
			sdcfilename = outputName + "_phy_ddr_timing.sdc";
			break;
		}

		// Same name PinPlannerTCLReplacementGenerator produces for a wrapper given this output
		// name.
		String pinassignments = outputName + "_pin_assignments.tcl";
		String toplevel = outputName + "_example_top";

		Utils.info(
				logger,
				"Before compiling your variation in Quartus II, you should follow these steps:");
		Utils.info(logger,
				"- Enable TimeQuest under Settings, Timing Analysis Settings.");
		Utils.info(logger,
				"- Add the " + sdcfilename
						+ " file to your Quartus II project.");
		Utils.info(logger,
				"- Add I/O Standard assignments by running the "
						+ pinassignments + " script.");
		Utils.info(logger,
				"- Set the Default I/O standard to match the memory interface I/O standard setting.");
		Utils.info(logger,
				"- Turn on Optimize hold timing and select All paths in the Quartus II Fitter Settings.");
		Utils.info(logger,
				"- Turn on Optimize fast-corner timing in the Quartus II Fitter Settings.");
		Utils.info(logger,
				"- Please make sure that address/command pins are placed on the same edge as the CK/CK# pins.");
		// The example top-level entity is suggested only when not in Phy mode.
		if (mode != ModuleGenerateHDL.PhyController.Phy) {
			Utils.info(logger,
					"- Set the top level entity of the project to " + toplevel
							+ ".");
		}
		Utils.info(logger, "See the User Guide for more details.");
	}
};
