/*
 * Describes, for the module's SOPC view, which ports the memory controller offers, how each is
 * sized and whether it exists. Nested PortGroup subclasses each fill the inherited ports list in
 * their constructor with SmartPort entries bound to the same IModule, one group per interface: the
 * local data slave, exported memory, DLL and PLL signals, clocks, the ECC slave and the interrupt.
 * Ports that depend on configuration override isPresent or getWidth. Those overrides read module
 * parameters each time they are called, so their answers follow the module's current values rather
 * than the values at construction. getSOPCPorts converts a group into Port objects in the order
 * the constructor added them.
 */
package com.torrazo.ports.common;

import static altera.util.DeviceFamilyTool.isStratix2Family;
import static altera.util.DeviceFamilyTool.isStratix3Family;
import static com.torrazo.entityinterfaces.IPort.Direction.Bidir;
import static com.torrazo.entityinterfaces.IPort.Direction.Input;
import static com.torrazo.entityinterfaces.IPort.Direction.Output;
import static com.torrazo.entityinterfaces.IPort.VhdlType.STD_LOGIC_VECTOR;
import static com.torrazo.ports.common.DQSDQSNPort.EPortType.DQS;
import static com.torrazo.ports.common.DQSDQSNPort.EPortType.DQSN;
import static com.torrazo.sopcmodel.clock.Clock.CLOCK;
import static com.torrazo.sopcmodel.wire.Wire.EXPORT;

import altera.util.EMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.sopcmodel.util.Port;

import java.util.ArrayList;
import java.util.Collection;

/** The set of ports on the user facing side of the MegaCore.
 *
 *  @deprecated
 */
@Deprecated
abstract public class Ports
{
    /** Set of ports. */
    public static class PortGroup
    {
        /**
         * Filled only by subclass constructors; the ArrayList keeps insertion order, which is the
         * order getSOPCPorts reports ports in.
         */
        protected Collection<SmartPort> ports = new ArrayList<SmartPort>();

        /**
         * Hands back the group's own collection, not a copy, so anything a caller adds or removes
         * changes the group itself.
         */
        public Collection<SmartPort> getSmartPorts()
        {
            return ports;
        }

        public Collection<Port> getSOPCPorts()
        {
            // A fresh list that shadows the field of the same name, so callers can modify the
            // result without touching the group.
            Collection<Port> ports = new ArrayList<Port>();
            // isPresent is not consulted here, so ports that are absent under the current settings
            // are converted as well.
            for(SmartPort port : getSmartPorts())
            {
                // toSOPCPort is called on each port in turn, giving one Port per SmartPort; an
                // empty group yields an empty list.
                ports.add(port.toSOPCPort());
            }
            return ports;
        }
    }

    /** Data slave ports for SOPC (plus reset_request_n).*/
    public static class DataSlavePorts extends PortGroup
    {
        /**
         * Each SmartPort pairs a controller signal name with a slave role such as address or
         * write, a direction and, where given, the name of the module parameter that holds its
         * width.
         */
        public DataSlavePorts(IModule module)
        {
            // The address width tracks local_if_awidth.
            ports.add(new SmartPort("local_address",        "address",           Input,  module, "local_if_awidth"));
            ports.add(new SmartPort("local_write_req",      "write",             Input,  module));
            ports.add(new SmartPort("local_read_req",       "read",              Input,  module));
            // beginbursttransfer is offered only when local_if_type_avalon is true. The value is
            // read on every isPresent call, and a null from getValue would throw
            // NullPointerException when unboxed into the boolean result.
            ports.add(new SmartPort("local_burstbegin",     "beginbursttransfer",Input,  module)
                {
                    public boolean isPresent()
                    {
                        return getModule().getValue("local_if_type_avalon", Boolean.class);
                    };
                });
            ports.add(new SmartPort("local_ready",          "waitrequest_n",     Output, module));
            // Read and write data both use local_if_dwidth_after_ecc, so they match each other and
            // the width that the local_be byte count is derived from.
            ports.add(new SmartPort("local_rdata",          "readdata",          Output, module, "local_if_dwidth_after_ecc"));
            ports.add(new SmartPort("local_rdata_valid",    "readdatavalid",     Output, module));
            ports.add(new SmartPort("local_wdata",          "writedata",         Input,  module, "local_if_dwidth_after_ecc"));
            // The width comes from the override below, which is why null is passed where the other
            // ports name a width parameter.
            ports.add(new SmartPort("local_be",             "byteenable",        Input,  module, null)
                {
                    public int getWidth()
                    {
                        // Gives one enable bit per byte of local data. A 64-bit width gives 8 and
                        // a 72-bit width gives 9; integer division drops any remainder, so 36
                        // gives 4.
                        return getModule().getValue("local_if_dwidth_after_ecc", Integer.class)/8;
                    };
                });
            // The burst count width is the value of local_burst_len_bits.
            ports.add(new SmartPort("local_size",           "burstcount",        Input,  module, "local_burst_len_bits"));
            ports.add(new SmartPort("reset_request_n",      "resetrequest_n",    Output, module));
        }
    }

    /** Export ports required for SOPC */
    public static class ExportPorts extends PortGroup
    {
        /**
         * Every port here takes the EXPORT role. The order runs from memory pins through status,
         * DLL, PLL reconfiguration and phase-step ports to scan clocks and reset inputs. Presence
         * depends on mem_if_memtype, family, dll_external, phy_if_type_afi, ctl_ecc_en,
         * user_refresh_en and pll_reconfig_ports_en.
         */
        public ExportPorts(IModule module)
        {
            // mem_odt takes its width from mem_if_cs_width, the same parameter as mem_cs_n and
            // mem_cke.
            ports.add(new SmartPort("mem_odt",                  EXPORT,   Output,   module, "mem_if_cs_width",       STD_LOGIC_VECTOR)
                {
                    public boolean isPresent()
                    {
                        // The memory type string is parsed on each call; ODT exists for DDR2 and
                        // DDR3, and any other parsed type leaves the port out.
                        EMemoryType memType = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
                        if (memType.equals(EMemoryType.DDR2) || memType.equals(EMemoryType.DDR3) )
                        {
                            return true;
                        }
                        return false;
                    };
                });
            // mem_clk and mem_clk_n are both Bidir and are both sized by mem_if_clk_pair_count.
            ports.add(new SmartPort("mem_clk",                  EXPORT,   Bidir,    module, "mem_if_clk_pair_count", STD_LOGIC_VECTOR));
            ports.add(new SmartPort("mem_clk_n",                EXPORT,   Bidir,    module, "mem_if_clk_pair_count", STD_LOGIC_VECTOR));
            ports.add(new SmartPort("mem_cs_n",                 EXPORT,   Output,   module, "mem_if_cs_width",       STD_LOGIC_VECTOR));
            ports.add(new SmartPort("mem_cke",                  EXPORT,   Output,   module, "mem_if_cs_width",       STD_LOGIC_VECTOR));
            ports.add(new SmartPort("mem_addr",                 EXPORT,   Output,   module, "mem_if_rowaddr_width",  STD_LOGIC_VECTOR));
            ports.add(new SmartPort("mem_ba",                   EXPORT,   Output,   module, "mem_if_bankaddr_width", STD_LOGIC_VECTOR));
            ports.add(new SmartPort("mem_ras_n",                EXPORT,   Output,   module));
            ports.add(new SmartPort("mem_cas_n",                EXPORT,   Output,   module));
            ports.add(new SmartPort("mem_we_n",                 EXPORT,   Output,   module));
            // The memory data bus is sized by mem_if_dwidth, while the local side uses
            // local_if_dwidth_after_ecc, so the two sides are set by separate parameters.
            ports.add(new SmartPort("mem_dq",                   EXPORT,   Bidir,    module, "mem_if_dwidth",         STD_LOGIC_VECTOR));
            // DQS and its complement are built by DQSDQSNPort, which takes an EPortType selector
            // instead of role, direction and width arguments.
            ports.add(new DQSDQSNPort("mem_dqs",                module, DQS));
            ports.add(new DQSDQSNPort("mem_dqsn",               module, DQSN));
            // The error flag exists only when ctl_ecc_en is true.
            ports.add(new SmartPort("local_rdata_error",        EXPORT,   Output,   module)
                {
                    public boolean isPresent()
                    {
                        return getModule().getValue("ctl_ecc_en", Boolean.class);
                    };
                });
            ports.add(new SmartPort("local_refresh_ack",        EXPORT,   Output,   module));
            // The refresh request input exists only with user_refresh_en, while local_refresh_ack
            // above is listed unconditionally.
            ports.add(new SmartPort("local_refresh_req",        EXPORT,   Input,    module)
                {
                    public boolean isPresent()
                    {
                        return getModule().getValue("user_refresh_en", Boolean.class);
                    }
                });
            ports.add(new SmartPort("local_wdata_req",          EXPORT,   Output,   module));
            ports.add(new SmartPort("local_init_done",          EXPORT,   Output,   module));
            ports.add(new SmartPort("reset_phy_clk_n",          EXPORT,   Output,   module));
            // mem_reset_n exists only for DDR3; DDR2 and every other parsed type leave it out.
            ports.add(new SmartPort("mem_reset_n",              EXPORT,   Output,   module)
                {
                    public boolean isPresent()
                    {
                        EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
	                	 if (memtype.equals(EMemoryType.DDR3))
	                	 {
	                		 return true;
	                	 }
                        return false;
                    }
                });
            // Present only when dll_external is true, whatever the family.
            ports.add(new SmartPort("dqs_delay_ctrl_import",       EXPORT,   Input,   module, "dqs_delay_ctl_width")
                {
                    public boolean isPresent()
                    {
                        Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        if (getModule().getValue("dll_external", Boolean.class))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            // Present for every family except CYCLONEIII and TARPON, including any family the
            // lookup returns that is not named here.
            ports.add(new SmartPort("dll_reference_clk",           EXPORT,   Output,   module)
                {
                    public boolean isPresent()
                    {
                        // The family comes from the module's family string through
                        // Utils.deviceFamilyFromAnything on each call, so a changed family setting
                        // changes the next answer.
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        if (family == EDeviceFamily.CYCLONEIII || family == EDeviceFamily.TARPON)
                        {
                            return false;
                        }
                        return true;
                    };
                });
            // Follows the same family rule as dll_reference_clk and is sized by
            // dqs_delay_ctl_width like the import port, so both DLL control ports take their width
            // from one parameter.
            ports.add(new SmartPort("dqs_delay_ctrl_export",       EXPORT,   Output,   module, "dqs_delay_ctl_width")
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        if (family == EDeviceFamily.CYCLONEIII || family == EDeviceFamily.TARPON)
                        {
                            return false;
                        }
                        return true;
                    };
                });
            // Both branches need dll_external. Without AFI (phy_if_type_afi false), only a family
            // accepted by isStratix3Family qualifies; with AFI, ARRIAII qualifies as well. For
            // example, dll_external true, AFI true and ARRIAII gives true, but the same settings
            // with AFI false give false.
            ports.add(new SmartPort("dqs_offset_delay_ctrl",          EXPORT,   Input,   module, "dqs_delay_ctl_width")
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        // Read once into a local; dll_external, by contrast, is read again in each
                        // condition.
                        boolean phy_if_type_afi = getModule().getValue("phy_if_type_afi", Boolean.class);

                        if ( getModule().getValue("dll_external", Boolean.class) && (! phy_if_type_afi) && isStratix3Family(family))
                        {
                            return true;
                        }
                        else if ( getModule().getValue("dll_external", Boolean.class) && (phy_if_type_afi) && (isStratix3Family(family) || family == EDeviceFamily.ARRIAII))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            // This port and the following ten pll_reconfig ports share one rule: each is present
            // only when pll_reconfig_ports_en is true and isStratix2Family accepts the family.
            ports.add(new SmartPort("pll_reconfig_busy",          EXPORT,   Output,   module)
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        // Unboxed straight into a boolean, so a null from getValue would throw
                        // NullPointerException here.
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix2Family(family))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            ports.add(new SmartPort("pll_reconfig_clk",          EXPORT,   Output,   module)
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix2Family(family))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            ports.add(new SmartPort("pll_reconfig_reset",          EXPORT,   Output,   module)
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix2Family(family))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            ports.add(new SmartPort("pll_reconfig_write_param",          EXPORT,   Input,   module)
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix2Family(family))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            ports.add(new SmartPort("pll_reconfig_read_param",          EXPORT,   Input,    module)
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix2Family(family))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            ports.add(new SmartPort("pll_reconfig",          EXPORT,   Input,    module)
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix2Family(family))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            // Uses a fixed width of 4 bits, and the counter parameter port that follows uses 3
            // bits; both are given as int literals instead of parameter names.
            ports.add(new SmartPort("pll_reconfig_counter_type",      EXPORT,   Input,    module, 4)
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix2Family(family))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            ports.add(new SmartPort("pll_reconfig_counter_param",      EXPORT,   Input,    module, 3)
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix2Family(family))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            ports.add(new SmartPort("pll_reconfig_soft_reset_en_n",          EXPORT,   Input,   module)
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix2Family(family))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            // Data out and data in share pll_reconfig_data_size, so both directions have the same
            // width.
            ports.add(new SmartPort("pll_reconfig_data_out",          EXPORT,   Output,   module, "pll_reconfig_data_size")
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix2Family(family))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            ports.add(new SmartPort("pll_reconfig_data_in",          EXPORT,   Input,   module, "pll_reconfig_data_size")
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix2Family(family))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            // This port and the next three phase-step ports use the same pll_reconfig_ports_en
            // switch but test isStratix3Family instead of isStratix2Family. A family accepted by
            // only one of the two checks therefore gets only that set, and the phase counter
            // select is a fixed 4 bits wide.
            ports.add(new SmartPort("pll_phasecounterselect",          EXPORT,   Input,   module, 4)
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix3Family(family))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            ports.add(new SmartPort("pll_phaseupdown",          EXPORT,   Input,   module)
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix3Family(family))
                        {
                            return true;
                        }
                        return false;
                    };
                });
            ports.add(new SmartPort("pll_phasestep",          EXPORT,   Input,   module)
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix3Family(family))
                        {
                            return true;
                        }
                        return false;
                    }
                });
            ports.add(new SmartPort("pll_phase_done",          EXPORT,   Output,   module)
                {
                    public boolean isPresent()
                    {
                        EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);

                        if (pll_reconfig_ports_en && isStratix3Family(family))
                        {
                            return true;
                        }
                        return false;
                    }
                });
            // pll_reconfig_enable is a PLLReconfigPort rather than an anonymous override, so its
            // presence rule is defined in that class.
            ports.add(new PLLReconfigPort("pll_reconfig_enable",    EXPORT,   Input,   module));
            // Both scan clock outputs depend only on the family passing isStratix3Family, with no
            // parameter switch.
            ports.add(new SmartPort("aux_scan_clk_reset_n",          EXPORT,   Output,   module)
            		{
			        public boolean isPresent()
			        {
			            EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
			            if ( isStratix3Family(family))
			            {
			                return true;
			            }
			            return false;
			        }
		            });
            ports.add(new SmartPort("aux_scan_clk",          EXPORT,   Output,   module)
            		{
            			 public boolean isPresent()
            	            {
            	                EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
            	                if ( isStratix3Family(family))
            	                {
            	                    return true;
            	                }
            	                return false;
            	            }
            		});
             // The two reset inputs carry no presence rule and no width argument.
             ports.add(new SmartPort("soft_reset_n", EXPORT,         Input,      module));
             ports.add(new SmartPort("global_reset_n", EXPORT,       Input,      module));

        }
    }
    /** Clock Ports */
    public static class Clocks extends PortGroup
    {
        /**
         * All five clock ports take the CLOCK role, with no width and no presence override.
         */
        public Clocks(IModule module)
        {
            ports.add(new SmartPort("pll_ref_clk",        CLOCK,    Input,   module));
            ports.add(new SmartPort("phy_clk",            CLOCK,    Output,   module));
            ports.add(new SmartPort("sys_clk_in",         CLOCK,    Input,  module));
            ports.add(new SmartPort("aux_full_rate_clk",  CLOCK,    Output,  module));
            ports.add(new SmartPort("aux_half_rate_clk",  CLOCK,    Output,  module));
        }
    }


    /** ECC slave ports required for SOPC (minus intr).*/
    public static class ECCSlavePorts extends PortGroup
    {
        /**
         * A fixed-size control slave: an 8-bit address, 32-bit data in each direction and 4 byte
         * enables. 4 is 32/8, matching the one-bit-per-byte rule used for local_be.
         */
        public ECCSlavePorts(IModule module)
        {
            ports.add(new SmartPort("ecc_addr",           "address",        Input,   module, 8));
            ports.add(new SmartPort("ecc_wdata",          "writedata",      Input,   module, 32));
            ports.add(new SmartPort("ecc_be",             "byteenable",     Input,   module, 4));
            ports.add(new SmartPort("ecc_write_req",      "write",          Input,   module));
            ports.add(new SmartPort("ecc_rdata",          "readdata",       Output,   module, 32));
            ports.add(new SmartPort("ecc_read_req",       "read",           Input,  module));
        }
    }

    /**
     * Holds the single ECC interrupt output.
     */
    public static class InterruptPorts extends PortGroup
    {

        public InterruptPorts(IModule module)
        {
            // Uses the IRQ role from the interrupt model in place of a slave role or EXPORT.
            ports.add(new SmartPort("ecc_interrupt",    com.torrazo.sopcmodel.interrupt.Interrupt.IRQ,      Output,  module));
        }
    }

}
