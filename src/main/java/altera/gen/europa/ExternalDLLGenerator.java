/*
 * Sets up a Perl run that writes an external DLL for the device family named in the module's
 * family parameter. All six DLL modules are copied, but only the writer for the matching family is
 * loaded and called. The three supported cases are Stratix II-family, Stratix III-family and
 * exactly Arria II; any other family throws UnsupportedDeviceFamily during construction. The
 * assignments then pass the DLL settings, the wrapper name and the clock period.
 */
package altera.gen.europa;

import altera.util.DeviceFamilyTool;
import altera.util.UnsupportedDeviceFamily;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

public class ExternalDLLGenerator extends EuropaWrapper {
    public ExternalDLLGenerator(IModule priv, IModuleGenerateHDL.HDLLanguage hdl, String wrapperName) {
        super(priv, hdl, wrapperName);

        addResource("e_lpm_stratixii_dll.pm");
        addResource("write_sii_external_dll.pm");
        addResource("e_lpm_stratixiii_dll.pm");
        addResource("write_siii_external_dll.pm");
        addResource("e_lpm_arriaii_dll.pm");
        addResource("write_aii_external_dll.pm");

        IDeviceFamily.EDeviceFamily family = DeviceFamilyTool.valueOf(priv.getValue("family", String.class));
        // The two family-group tests come before the exact Arria II comparison, and the first
        // match wins.
        if (DeviceFamilyTool.isStratix2Family(family)) {
            addUse("write_sii_external_dll");
            addSubCall("write_sii_external_dll");
        } else if (DeviceFamilyTool.isStratix3Family(family)) {
            addUse("write_siii_external_dll");
            addSubCall("write_siii_external_dll");
        } else if (family.equals(IDeviceFamily.EDeviceFamily.ARRIAII)) {
            addUse("write_aii_external_dll");
            addSubCall("write_aii_external_dll");
        } else {
            throw new UnsupportedDeviceFamily(family);
        }

        addAssignment("dll_delay_buffer_mode", Utils.paramS(priv, "dll_delay_buffer_mode"));
        addAssignment("dll_delay_chain_length", Utils.paramI(priv, "dll_delay_chain_length"));
        addAssignment("gWRAPPER_NAME", wrapperName);
        // Same conversion as in the DDR wrapper: 250 MHz gives 4000.0 ps.
        addAssignment("gCLOCK_PERIOD_IN_PS", 1e6 / Utils.paramD(priv, "mem_if_clk_mhz"));
        addAssignment("mem_if_clk_ps_str", Utils.paramS(priv, "mem_if_clk_ps_str"));
    }
}
