/*
 * Writes a text file of component declarations, one "DECLARE_VHDL_COMPONENT=" line per component,
 * with most names built from the wrapper name plus a fixed suffix. The order is fixed: the PLL
 * first, then the reconfig component for four device families only, then the sequencer wrapper and
 * sequencer names from GenUtils, the dq_dqs component for ARRIAII only, and the delay component
 * last. The family and memory type are both read from the module's string values on each call.
 */
package altera.gen;

import altera.util.EMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.parameters.LocalInterfaceSettings;

import java.io.IOException;
import java.io.PrintWriter;

public class SimgenInitializationFileGenerator extends FileGenerator
{
	private String wrapperName;

	private IModule module;
	
	public SimgenInitializationFileGenerator(String wrapperName, IModule module) {
		this.module = module;
		this.wrapperName = wrapperName;
	}

	public String getFileName()
	{
		// For example, a wrapper name of "top" gives "top_simgen_init.txt".
		return wrapperName + "_simgen_init.txt";
	}

	public void writeFile(PrintWriter out) throws IOException, GenerateFailed {
            IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(
                    module.getValueString("family"));

            EMemoryType memtype = EMemoryType.fromString(module.getValueString("mem_if_memtype"));
		out.println("DECLARE_VHDL_COMPONENT=" + wrapperName + "_alt_mem_phy_pll");
                // Only the four listed families get the extra reconfig line, and every other
                // family falls through to the default branch.
                switch (family)
                {
                case STRATIXII:
                case STRATIXIIGX:
                case HARDCOPYII:
                case STRATIXIIGXLITE:
                    out.println("DECLARE_VHDL_COMPONENT=" + wrapperName + "_alt_mem_phy_reconfig");
                    break;
                default:
                    break;
                }

		// Both sequencer names depend on the memory type and on whether the module has AFI mode
		// enabled, so the names here track those two settings.
		out.println("DECLARE_VHDL_COMPONENT=" + GenUtils.getSequencerWrapperProjectName(wrapperName, memtype, LocalInterfaceSettings.isAfiModeEnabled(module)));
		out.println("DECLARE_VHDL_COMPONENT=" + GenUtils.getSequencerProjectName(wrapperName, memtype, LocalInterfaceSettings.isAfiModeEnabled(module)));

                if (family == IDeviceFamily.EDeviceFamily.ARRIAII)
                {
                    out.println("DECLARE_VHDL_COMPONENT=" + wrapperName + "_alt_mem_phy_dq_dqs");
                }
                out.println("DECLARE_VHDL_COMPONENT=" + wrapperName + "_alt_mem_phy_delay");
        }
}
