/*
 * Configures the Perl generation of the QDRII example driver, top level and testbench for the
 * given wrapper name. The constructor copies three Perl modules and loads them, then sets
 * variables. Most values come from module parameters, while the memory type, wizard version and
 * pin prefix are fixed. Finally it queues the three writers to run in the order driver, top,
 * testbench.
 */
package altera.gen.europa;

import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

public class PHYQDRIIEuropaWrapper extends EuropaWrapper {
    public PHYQDRIIEuropaWrapper(IModule priv, IModuleGenerateHDL.HDLLanguage hdl, String wrapperName) {
        super(priv, hdl, wrapperName);

        addResource("write_qdrii_new_example_driver.pm");
        addResource("write_qdrii_new_example_top.pm");
        addResource("write_qdrii_new_example_testbench.pm");
        addUse("write_qdrii_new_example_driver");
        addUse("write_qdrii_new_example_top");
        addUse("write_qdrii_new_example_testbench");

        addAssignment("gWRAPPER_NAME", wrapperName);
        addAssignment("gMEM_TYPE", "QDRII");
        addAssignment("gFAMILY", Utils.paramS(priv, "family").toLowerCase());

        addAssignment("MEM_IF_DWIDTH", Utils.paramI(priv, "MEM_IF_DWIDTH"));
        addAssignment("LOCAL_IF_DWIDTH", Utils.paramI(priv, "LOCAL_IF_DWIDTH"));
        addAssignment("gMEM_IF_DQ_PER_DQS", Utils.paramI(priv, "MEM_IF_DQ_PER_DQS"));
        addAssignment("MEM_IF_ROWADDR_WIDTH", Utils.paramI(priv, "MEM_IF_ROWADDR_WIDTH"));
        // This repeats the gMEM_IF_DQ_PER_DQS assignment above with the same value; the map keeps
        // a single entry.
        addAssignment("gMEM_IF_DQ_PER_DQS", Utils.paramI(priv, "MEM_IF_DQ_PER_DQS"));
        addAssignment("gLOCAL_AVALON_IF", Utils.paramB(priv, "LOCAL_IF_TYPE_AVALON"));

        addAssignment("gMEM_CHIPSELS", Utils.paramI(priv, "MEM_IF_CS_WIDTH"));
        addAssignment("gMEM_BANK_BITS", Utils.paramI(priv, "MEM_IF_BANKADDR_WIDTH"));
        addAssignment("gMEM_ROW_BITS", Utils.paramI(priv, "MEM_IF_ROWADDR_WIDTH"));
        addAssignment("gMEM_COL_BITS", Utils.paramI(priv, "MEM_IF_COLADDR_WIDTH"));
        addAssignment("gMEM_PCH_BIT", Utils.paramI(priv, "MEM_IF_PCHADDR_BIT"));

        // Integer division, so 4 chip selects with 2 per DIMM gives 2 ODT ranks; a zero per-DIMM
        // count throws ArithmeticException.
        addAssignment("gMEM_ODT_RANKS", Utils.paramI(priv, "MEM_IF_CS_WIDTH") /
            Utils.paramI(priv, "MEM_IF_CS_PER_DIMM"));
        addAssignment("gMEMORY_BURST_LENGTH", Utils.paramI(priv, "LOCAL_IF_BURST_LENGTH"));
        // This is a fixed string, unlike DDREuropaWrapper, which takes the version from the
        // element class.
        addAssignment("gWIZARD_VERSION", "7.1");
        addAssignment("gQDRII_PIN_PREFIX", "mem");

        // These calls run in the order added, after all of the assignments in the stub.
        addSubCall("write_qdrii_new_example_driver");
        addSubCall("write_qdrii_new_example_top");
        addSubCall("write_qdrii_new_example_testbench");
    }

}
