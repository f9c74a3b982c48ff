/*
 * Sets up a Perl (Europa) generation run for a DDR, DDR2 or DDR3 SDRAM controller. All of the
 * setup happens in the constructor, which fills the base class's queues: Perl modules to copy from
 * the classpath, modules to load with use, named variable assignments, and subroutine calls.
 * Almost every value is read from the module's parameters through the Utils.param helpers, and a
 * few are fixed constants. Nothing runs until the inherited generate writes these queues into a
 * stub script and executes it.
 */
package altera.gen.europa;

import altera.util.EMemoryType;
import altera.util.UnsupportedMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

public class DDREuropaWrapper extends EuropaWrapper {
    /**
     * Parameters are read at construction time, so later changes to the module are not seen by
     * generate unless a new wrapper is built.
     */
    public DDREuropaWrapper(IModule priv, IModuleGenerateHDL.HDLLanguage hdl, String wrapperName) {
        super(priv, hdl, wrapperName);

        // The memory type is parsed first because the gMEM_TYPE string chosen below depends on it.
        EMemoryType memType = EMemoryType.fromString(Utils.paramS(priv, "MEM_IF_MEMTYPE"));

        // Each resource is copied into europa_temp, which the stub puts on the Perl @INC path.
        // Only four of these modules are loaded with use below; the rest are only placed on that
        // path.
        addResource("generate_ddr_instance.pm");
        addResource("write_ddr_phy_wrapper.pm");
        addResource("write_ddr_phy_afi_wrapper.pm");
        addResource("e_lpm_stratixii_dll.pm");
        addResource("e_lpm_stratixiii_dll.pm");
        addResource("e_lpm_arriaii_dll.pm");
        addResource("write_sii_external_dll.pm");
        addResource("write_siii_external_dll.pm");
        addResource("write_aii_external_dll.pm");
        addResource("write_example_driver.pm");
        addResource("write_example_instance.pm");
        addResource("generate_ddr_model.pm");
        addResource("e_small_ram.pm");

        // The base class writes these use lines before any assignment or subroutine call in the
        // stub.
        addUse("generate_ddr_instance");
        addUse("write_ddr_phy_afi_wrapper");
        addUse("write_ddr_phy_wrapper");
        addUse("generate_ddr_model");

        // The family name is lowercased before it is passed to Perl.
        addAssignment("gFAMILY", Utils.paramS(priv, "family").toLowerCase());

        String gmem_type = null;
        // Maps the enum to the string passed to Perl. Any other memory type throws
        // UnsupportedMemoryType, so construction fails and generate never runs.
        if (memType.equals(EMemoryType.DDR)) gmem_type = "ddr_sdram";
        else if (memType.equals(EMemoryType.DDR2)) gmem_type = "ddr2_sdram";
        else if (memType.equals(EMemoryType.DDR3)) gmem_type = "ddr3_sdram";
        else throw new UnsupportedMemoryType(memType);

        addAssignment("gMEM_TYPE", gmem_type);
        
        addAssignment("pll_reconfig_data_size", Utils.paramI(priv, "pll_reconfig_data_size"));

        addAssignment("gPHY_IF_TYPE_AFI", Utils.paramB(priv, "phy_if_type_afi"));
        addAssignment("gLOCAL_DATA_BITS", Utils.paramI(priv, "local_if_dwidth"));
        addAssignment("LOCAL_IF_DWIDTH_AFTER_ECC", Utils.paramI(priv, "LOCAL_IF_DWIDTH_AFTER_ECC"));
        addAssignment("gMEM_DQ_PER_DQS", Utils.paramI(priv, "MEM_IF_DQ_PER_DQS"));
        // Chip-select width is turned into a bit count with Utils.log2safe; gLEGAL_MEM_CHIP_BITS
        // below applies the same function but forces 1 when the width is 1 or less.
        addAssignment("gMEM_CHIP_BITS", Utils.log2safe(Utils.paramI(priv, "MEM_IF_CS_WIDTH")));
        // The flag is inverted: the capture clock is enabled when DQS capture is disabled.
        addAssignment("gENABLE_CAPTURE_CLK", !Utils.paramB(priv, "MEM_IF_DQS_CAPTURE_EN"));
        addAssignment("gREG_DIMM", Utils.paramB(priv, "reg_dimm"));
        addAssignment("gLOCAL_AVALON_IF", Utils.paramB(priv, "LOCAL_IF_TYPE_AVALON"));
        addAssignment("gMEM_CHIPSELS", Utils.paramI(priv, "MEM_IF_CS_WIDTH"));
        addAssignment("gMEM_BANK_BITS", Utils.paramI(priv, "MEM_IF_BANKADDR_WIDTH"));
        addAssignment("gMEM_DQS_WIDTH", Utils.paramI(priv, "MEM_IF_DQS_WIDTH"));
        addAssignment("DBG_A_WIDTH", Utils.paramI(priv, "dbg_a_width"));
        addAssignment("gMEM_ROW_BITS", Utils.paramI(priv, "MEM_IF_ROWADDR_WIDTH"));
        addAssignment("gMEM_COL_BITS", Utils.paramI(priv, "MEM_IF_COLADDR_WIDTH"));
        addAssignment("gMEM_ADDR_BITS", Utils.paramI(priv, "mem_if_addr_width"));
        addAssignment("gMEM_PCH_BIT", Utils.paramI(priv, "MEM_IF_PCHADDR_BIT"));
        // Integer division: 4 chip selects with 2 per DIMM gives 2 ODT ranks, and 3 with 2 gives 1
        // because the remainder is dropped. A zero MEM_IF_CS_PER_DIMM throws ArithmeticException
        // here.
        addAssignment("gMEM_ODT_RANKS", Utils.paramI(priv, "MEM_IF_CS_WIDTH") /
                Utils.paramI(priv, "MEM_IF_CS_PER_DIMM"));

        addAssignment("gLOCAL_BURST_LEN", Utils.paramI(priv, "LOCAL_IF_BURST_LENGTH"));
        addAssignment("gLOCAL_BURST_LEN_BITS", Utils.paramI(priv, "LOCAL_BURST_LEN_BITS"));
        addAssignment("gUSER_REFRESH", Utils.paramB(priv, "USER_REFRESH_EN"));

        // Converts MHz to a period in picoseconds, for example 1e6 / 200 = 5000.0. The result is a
        // Double, so the Double overload of PerlEncoder.writeSet is used. A 0 MHz value gives
        // Infinity rather than an exception, because this is double division.
        addAssignment("gCLOCK_PERIOD_IN_PS", 1e6 / Utils.paramD(priv, "mem_if_clk_mhz"));
        addAssignment("gEXTRA_PL_REG", false);
        addAssignment("gADDR_CMD_NEGEDGE", false);
        addAssignment("gTINIT_CLOCKS", Utils.paramI(priv, "mem_if_tinit_ck"));

        // DDR SUBSYSTEM //////////////////////

        addAssignment("gNUM_CLOCK_PAIRS", Utils.paramI(priv, "MEM_IF_CLK_PAIR_COUNT"));

        // The example top-level name is derived from the wrapper name, so "ddr_ctl" becomes
        // "ddr_ctl_example_top".
        addAssignment("gTOPLEVEL_NAME", wrapperName + "_example_top");
        addAssignment("gWRAPPER_NAME", wrapperName);
        
        addAssignment("gDDR_PREFIX_NAME", "mem_");

        addAssignment("gPARSE_EXAMPLE_DESIGN", true);
        addAssignment("gTESTBENCH_USE_VECTOR", false);

        // generate already writes the language variable from hdl before the map entries. This
        // entry writes the same lowercase name again later in the stub, so the later line is the
        // one that holds.
        addAssignment("language", Utils.languageNameFromLanguage(hdl).toLowerCase());
        // CAS latency is a fixed String, so it is written through the String overload rather than
        // as a number.
        addAssignment("gCASLATENCY", "2.0");

        // The element class version is used for both version variables.
        String version = priv.getElementClass().getVersion().toString();
        addAssignment("quartus_version", version);
        addAssignment("gWIZARD_VERSION", version);
        addAssignment("gREGTEST_ADD_DLL_PORTS", false);
        
        // Selects between the two clock-generation modes by name.
        addAssignment("gCLOCK_GENERATION", Utils.paramB(priv, "DEDICATED_MEMORY_CLK_EN") ? "dedicated" : "ddio");
        
        addAssignment("MEM_IF_DWIDTH", Utils.paramI(priv, "mem_if_dwidth"));
        addAssignment("MEM_IF_DM_WIDTH", Utils.paramI(priv, "MEM_IF_DM_WIDTH"));
        addAssignment("DWIDTH_RATIO", Utils.paramI(priv, "dwidth_ratio"));
        addAssignment("LOCAL_IF_AWIDTH", Utils.paramI(priv, "LOCAL_IF_AWIDTH"));
        addAssignment("ENABLE_ECC", Utils.paramB(priv, "ctl_ecc_en"));
        addAssignment("mem_if_dqsn_en", Utils.paramB(priv, "mem_if_dqsn_en"));
        addAssignment("pll_ref_clk_ps", Utils.paramI(priv, "PLL_REF_CLK_PS"));
        addAssignment("clock_pos_pin_name", "mem_clk");
        addAssignment("clock_neg_pin_name", "mem_clk_n");
        // A chip-select width of 1 or less gives 1 without calling log2safe; a width of 2 or more
        // uses log2safe of the width.
        addAssignment("gLEGAL_MEM_CHIP_BITS", Utils.paramI(priv, "MEM_IF_CS_WIDTH") > 1 ?
                Utils.log2safe(Utils.paramI(priv, "MEM_IF_CS_WIDTH")) : 1);
        // Trace delays and round-trip clocks are fixed at zero Integers.
        addAssignment("gRTL_ROUNDTRIP_CLOCKS", 0);
        addAssignment("gTPD_DQS_TRACE_TOTAL_NOM", 0);
        addAssignment("gTPD_CLOCK_TRACE_NOM", 0);
        addAssignment("gTPD_CLOCKFEEDBACK_TRACE_NOM", 0);
        addAssignment("gMEM_CLK_PHASE", Utils.paramI(priv, "dedicated_memory_clk_phase"));
        addAssignment("gMEM_CLK_PHASE_EN", Utils.paramB(priv, "dedicated_memory_clk_en"));

        addAssignment("pll_reconfig_ports_en", Utils.paramB(priv, "pll_reconfig_ports_en"));
        addAssignment("dll_external", Utils.paramB(priv, "dll_external"));
        addAssignment("dll_delay_buffer_mode", Utils.paramS(priv, "dll_delay_buffer_mode"));
        addAssignment("dll_delay_chain_length", Utils.paramI(priv, "dll_delay_chain_length"));
        addAssignment("mem_if_clk_ps_str", Utils.paramS(priv, "mem_if_clk_ps_str"));
        addAssignment("dqs_delay_ctl_width", Utils.paramI(priv, "dqs_delay_ctl_width"));
        addAssignment("use_generated_memory_model", Utils.paramB(priv, "use_generated_memory_model"));
        addAssignment("export_debug_port", Utils.paramB(priv, "export_debug_port"));
        addAssignment("ctl_autopch_en", Utils.paramB(priv, "ctl_autopch_en"));
        addAssignment("ctl_powerdn_en", Utils.paramB(priv, "ctl_powerdn_en"));
        addAssignment("ctl_self_refresh_en", Utils.paramB(priv, "ctl_self_refresh_en"));
        addAssignment("mem_if_dm_pins_en", Utils.paramS(priv, "mem_if_dm_pins_en"));
        addAssignment("clk_source_sharing_en", Utils.paramB(priv, "clk_source_sharing_en"));

        // Timing values are passed as the parameter strings, unconverted.
        addAssignment("gMEM_TQHS_PS", Utils.paramS(priv, "mem_tqhs_ps"));
        addAssignment("gMEM_TAC_PS", Utils.paramS(priv, "mem_tac_ps"));
        addAssignment("gMEM_TDQSQ_PS", Utils.paramS(priv, "mem_tdqsq_ps"));

        addAssignment("gMEM_IF_TRCD_NS", Utils.paramS(priv, "mem_if_trcd_ns"));
        addAssignment("gMEM_IF_TWTR_CK", Utils.paramS(priv, "mem_if_twtr_ck"));
        addAssignment("gMEM_IF_TRP_NS", Utils.paramS(priv, "mem_if_trp_ns"));
        addAssignment("gMEM_TDSS_CK", Utils.paramS(priv, "mem_tdss_ck"));
        addAssignment("gMEM_IF_TRFC_NS", Utils.paramS(priv, "mem_if_trfc_ns"));


        // DDR SUBSYSTEM END //////////////////////

        // subcalls
        if (Utils.paramB(priv, "phy_if_type_afi"))
            addSubCall("write_ddr_phy_afi_wrapper");
        else
            addSubCall("write_ddr_phy_wrapper");

        // Subroutine calls run in the order they were added. The PHY wrapper chosen above by
        // phy_if_type_afi comes first, and it matches the gPHY_IF_TYPE_AFI assignment. The example
        // instance, driver, testbench and memory model follow.
        addSubCall("generate_and_parse_example_instance");
        addSubCall("generate_and_parse_example_driver");
        addSubCall("write_example_testbench");
        addSubCall("generate_mem_model");
    }

}
