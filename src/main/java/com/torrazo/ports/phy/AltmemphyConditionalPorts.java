package com.torrazo.ports.phy;

import altera.util.EMemoryType;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.ports.common.DDRDDR2DDR3Port;
import com.torrazo.ports.common.DDRDDR2Port;
import com.torrazo.ports.common.DMPort;
import com.torrazo.ports.common.PortExistenceCondition;
import com.torrazo.ports.common.PortOracle;
import com.torrazo.ports.common.QDRIIPort;

/**
 * The conditions under which the ports of the ALTMEMPHY top level (hdl/top/.../alt_mem_phy.v) exist.
 * Ports not named here always exist; the family specific ports are only in the top level of their family.
 */
public class AltmemphyConditionalPorts extends PortOracle
{
    private static final long serialVersionUID = 1L;

    /**
     * Each put ties one or more port names to a single condition, built on this module.
     */
    public AltmemphyConditionalPorts(IModule module)
    {
        // address and command pins of the DDR SDRAMs, and their AFI inputs
        put(new String[] {"mem_ba", "mem_cs_n", "mem_cke", "mem_ras_n", "mem_cas_n", "mem_we_n",
                "ctl_ba", "ctl_cs_n", "ctl_cke", "ctl_ras_n", "ctl_cas_n", "ctl_we_n", "ctl_dqs_burst"},
                new DDRDDR2DDR3Port(module));

        // write data, DLL off and read/write port selects of the QDRII SRAMs
        put(new String[] {"mem_d", "mem_doff_n", "mem_rps_n", "mem_wps_n"}, new QDRIIPort(module));

        // DMPort alone decides whether the data mask pins exist.
        put(new String[] {"mem_dm", "ctl_dm"}, new DMPort(module));

        // the negative echo clock of the QDRII SRAMs, or the DDR SDRAM's differential DQS
        put("mem_dqsn", new QDRIIPort(module) {
            @Override
            public boolean isPresent()
            {
                // QDRII is tested first; otherwise the pin exists for any memory type with
                // mem_if_dqsn_en on. The Boolean is unboxed, so the setting must have a value.
                return super.isPresent() || getModule().getValue("mem_if_dqsn_en", Boolean.class);
            }
        });

        // on-die termination: DDR2 and DDR3 SDRAM
        put(new String[] {"mem_odt", "ctl_odt"}, new DDRDDR2DDR3Port(module) {
            @Override
            public boolean isPresent()
            {
                EMemoryType memtype = EMemoryType.fromString(getModule().getValue("mem_if_memtype", String.class));
                // The DDR/DDR2/DDR3 condition minus DDR leaves only DDR2 and DDR3.
                return super.isPresent() && memtype != EMemoryType.DDR;
            }
        });

        // memory reset: DDR3 SDRAM
        put(new String[] {"mem_reset_n", "ctl_rst_n"}, new PortExistenceCondition(module) {
            @Override
            public boolean isPresent()
            {
                // DDR3 alone; every other memory type has no reset pins.
                return EMemoryType.fromString(getModule().getValue("mem_if_memtype", String.class)) == EMemoryType.DDR3;
            }
        });

        // burst begin of the local interface, Avalon only
        put("local_burstbegin", new DDRDDR2Port(module) {
            @Override
            public boolean isPresent()
            {
                // Both must hold: a DDR or DDR2 memory and the Avalon local interface. With the
                // other interface, burst begin is absent.
                return super.isPresent() && getModule().getValue("local_if_type_avalon", Boolean.class);
            }
        });

        // delay control from an external DLL
        put(new String[] {"dqs_delay_ctrl_import", "dqs_offset_delay_ctrl"}, new PortExistenceCondition(module) {
            @Override
            public boolean isPresent()
            {
                // The Boolean is unboxed, so dll_external must have a value when this runs.
                return getModule().getValue("dll_external", Boolean.class);
            }
        });

        // PLL reconfiguration (Stratix II series) and phase stepping (Stratix III series)
        put(new String[] {"pll_reconfig_enable", "pll_reconfig_busy", "pll_reconfig_clk", "pll_reconfig_reset",
                "pll_reconfig_write_param", "pll_reconfig_read_param", "pll_reconfig", "pll_reconfig_counter_type",
                "pll_reconfig_counter_param", "pll_reconfig_soft_reset_en_n", "pll_reconfig_data_out",
                "pll_reconfig_data_in", "pll_phasecounterselect", "pll_phaseupdown", "pll_phasestep", "pll_phase_done"},
                new PortExistenceCondition(module) {
            @Override
            public boolean isPresent()
            {
                // A single switch adds or removes all sixteen ports together.
                return getModule().getValue("pll_reconfig_ports_en", Boolean.class);
            }
        });

        // sequencer debug interface, AFI only
        put(new String[] {"dbg_addr", "dbg_wr", "dbg_rd", "dbg_cs", "dbg_wr_data", "dbg_rd_data", "dbg_waitrequest"},
                new PortExistenceCondition(module) {
            @Override
            public boolean isPresent()
            {
                // A single switch adds or removes all seven debug ports together.
                return getModule().getValue("export_debug_port", Boolean.class);
            }
        });
    }
}
