/*
 * Builds the list of exported pins for a memory controller module by adding ports to the inherited
 * group, all inside the constructor. Each port gets a name, the EXPORT wire kind, a direction, the
 * module, and sometimes a width given as a module parameter name or as a fixed int. Ports are
 * gated in two ways. The data mask and debug ports are tested once, at construction. Most of the
 * others are always added but override isPresent to read memory type, device family or feature
 * flags from the module each time it is called. Apart from the group it fills, the class keeps no
 * state of its own.
 */
package com.torrazo.ports.ddr;

import altera.gen.GenUtils;
import altera.util.DeviceFamilyTool;
import altera.util.EMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.ports.common.DQSDQSNPort;
import com.torrazo.ports.common.PLLReconfigPort;
import com.torrazo.ports.common.PortGroup;
import com.torrazo.ports.common.SmartPort;
import com.torrazo.sopcmodel.wire.Wire;

/**
 * A group of SmartPorts to manage the export pins of the Controller
 */
public class ControllerExportPorts extends PortGroup {

  private static final long serialVersionUID = -8299950409487123648L;

  /**
   * The module goes to super and to every port, so all width lookups and presence checks read the
   * parameters of this one module.
   */
  public ControllerExportPorts(IModule module) {

    super(module);

    // ODT takes its width from mem_if_cs_width, the same parameter as mem_cs_n and mem_cke, so the
    // three always share a width. Presence comes from mem_if_memtype: DDR2 or DDR3 returns true,
    // and any other memory type returns false.
    add(new SmartPort("mem_odt", Wire.EXPORT, IPort.Direction.Output, module, "mem_if_cs_width", IPort.VhdlType.STD_LOGIC_VECTOR) {
      @Override
      public boolean isPresent() {

        // The parameter is read when isPresent runs, not when the port is built, so changing
        // mem_if_memtype later changes the answer without rebuilding the group.
        EMemoryType memType = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));

        if (!memType.equals(EMemoryType.DDR2) && !memType.equals(EMemoryType.DDR3)) {
          return false;
        }

        return true;
      }
    });

    // Both clock halves are Bidir and sized by mem_if_clk_pair_count, so the true and complement
    // vectors stay the same width.
    add(new SmartPort("mem_clk", Wire.EXPORT, IPort.Direction.Bidir, module, "mem_if_clk_pair_count", IPort.VhdlType.STD_LOGIC_VECTOR));
    add(new SmartPort("mem_clk_n", Wire.EXPORT, IPort.Direction.Bidir, module, "mem_if_clk_pair_count", IPort.VhdlType.STD_LOGIC_VECTOR));
    add(new SmartPort("mem_cs_n", Wire.EXPORT, IPort.Direction.Output, module, "mem_if_cs_width", IPort.VhdlType.STD_LOGIC_VECTOR));
    add(new SmartPort("mem_cke", Wire.EXPORT, IPort.Direction.Output, module, "mem_if_cs_width", IPort.VhdlType.STD_LOGIC_VECTOR));

    add(new SmartPort("mem_addr", Wire.EXPORT, IPort.Direction.Output, module, "mem_if_addr_width", IPort.VhdlType.STD_LOGIC_VECTOR));
    add(new SmartPort("mem_ba", Wire.EXPORT, IPort.Direction.Output, module, "mem_if_bankaddr_width", IPort.VhdlType.STD_LOGIC_VECTOR));

    // The three command strobes pass no width argument, unlike the vector ports around them.
    add(new SmartPort("mem_ras_n", Wire.EXPORT, IPort.Direction.Output, module));
    add(new SmartPort("mem_cas_n", Wire.EXPORT, IPort.Direction.Output, module));
    add(new SmartPort("mem_we_n", Wire.EXPORT, IPort.Direction.Output, module));

    // The data bus follows mem_if_dwidth. The strobe vectors after it are DQSDQSNPort objects,
    // which take a DQS or DQSN selector instead of a width passed here.
    add(new SmartPort("mem_dq", Wire.EXPORT, IPort.Direction.Bidir, module, "mem_if_dwidth", IPort.VhdlType.STD_LOGIC_VECTOR));

    // DQS/DQSN vectors
    add(new DQSDQSNPort("mem_dqs", module, DQSDQSNPort.EPortType.DQS));
    add(new DQSDQSNPort("mem_dqsn", module, DQSDQSNPort.EPortType.DQSN));

    // Unlike the isPresent ports, this test runs once at construction. The data mask port is added
    // only when mem_if_dm_pins_en equals Yes ignoring case, so "yes" and "YES" match but "true"
    // does not. A later change to the parameter neither adds nor removes the port. paramS must
    // return non-null here, or equalsIgnoreCase throws.
    String mem_if_dm_pins_en = Utils.paramS(module, "mem_if_dm_pins_en");
    if (mem_if_dm_pins_en.equalsIgnoreCase("Yes")) {
      add(new SmartPort("mem_dm", Wire.EXPORT, IPort.Direction.Output, module, "mem_if_dm_width", IPort.VhdlType.STD_LOGIC_VECTOR));
    }

    // Present only when ctl_ecc_en is true. The Boolean from getValue is unboxed, so if getValue
    // returned null, isPresent would throw NullPointerException instead of hiding the port.
    add(new SmartPort("local_rdata_error", Wire.EXPORT, IPort.Direction.Output, module) {
      @Override
      public boolean isPresent() {
        return getModule().getValue("ctl_ecc_en", Boolean.class);
      }
    });

    add(new SmartPort("local_refresh_ack", Wire.EXPORT, IPort.Direction.Output, module));

    // The refresh request input is gated by user_refresh_en, while local_refresh_ack above it has
    // no override here and carries no condition of its own.
    add(new SmartPort("local_refresh_req", Wire.EXPORT, IPort.Direction.Input, module) {
      @Override
      public boolean isPresent() {
        return getModule().getValue("user_refresh_en", Boolean.class);
      }
    });

    add(new SmartPort("local_wdata_req", Wire.EXPORT, IPort.Direction.Output, module));
    add(new SmartPort("local_init_done", Wire.EXPORT, IPort.Direction.Output, module));
    add(new SmartPort("reset_phy_clk_n", Wire.EXPORT, IPort.Direction.Output, module));


    // debug ports, gated by parameters
    EMemoryType.fromString(Utils.paramS(module, "MEM_IF_MEMTYPE"));
    // Debug ports need both strings to equal true ignoring case, and both are read only once here,
    // so toggling either after construction leaves the group unchanged. For example,
    // phy_if_type_afi = TRUE with export_debug_port = false adds none of the seven dbg_* ports.
    // Note that phy_if_type_afi is compared as text here but read as a Boolean in
    // dqs_offset_delay_ctrl below.
    String export_dbgport = Utils.paramS(module, "export_debug_port");
    String phy_if_type_afi = Utils.paramS(module, "phy_if_type_afi");
    if (phy_if_type_afi.equalsIgnoreCase("true") && export_dbgport.equalsIgnoreCase("true")) {
      // dbg_addr is sized by the dbg_a_width parameter, while the two data ports below pass a
      // fixed width of 32 as an int.
      add(new SmartPort("dbg_addr", Wire.EXPORT, IPort.Direction.Input, module, "dbg_a_width"));
      add(new SmartPort("dbg_wr", Wire.EXPORT, IPort.Direction.Input, module));
      add(new SmartPort("dbg_rd", Wire.EXPORT, IPort.Direction.Input, module));
      add(new SmartPort("dbg_cs", Wire.EXPORT, IPort.Direction.Input, module));
      add(new SmartPort("dbg_wr_data", Wire.EXPORT, IPort.Direction.Input, module, 32));
      add(new SmartPort("dbg_rd_data", Wire.EXPORT, IPort.Direction.Output, module, 32));
      add(new SmartPort("dbg_waitrequest", Wire.EXPORT, IPort.Direction.Output, module));
    }
    
    // The reset output is kept only for DDR3, so DDR2 returns false here even though mem_odt
    // accepts DDR2.
    add (new SmartPort("mem_reset_n", Wire.EXPORT, IPort.Direction.Output, module) {
    @Override
      public boolean isPresent() {
      EMemoryType memtype = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
      if (memtype.equals(EMemoryType.DDR3)) {
        return true;
      } 
      return false;
      }
    });

    // RS, RT pins
    add (new SmartPort("oct_ctl_rs_value", Wire.EXPORT, IPort.Direction.Input, module, 14) {
      // Both OCT control inputs have a fixed width of 14 and the same test. The family string is
      // mapped by deviceFamilyFromAnything and passed to GenUtils.hasStratixIIITypeIOR, and the
      // port is present only when that returns true.
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        if (GenUtils.hasStratixIIITypeIOR(family))  {
          return true;
        }
        return false;
      }
    });
    // Same family test as oct_ctl_rs_value; if the rule changes, change both so the pair stays
    // together.
    add (new SmartPort("oct_ctl_rt_value", Wire.EXPORT, IPort.Direction.Input, module, 14) {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        if (GenUtils.hasStratixIIITypeIOR(family))  {
          return true;
        }
        return false;
      }
    });

    // imported dqs delay control from dll
    add (new SmartPort("dqs_delay_ctrl_import", Wire.EXPORT, IPort.Direction.Input, module, "dqs_delay_ctl_width") {
      // The decision rests on dll_external alone: true keeps the import port and false drops it.
      // The same flag is required by dqs_offset_delay_ctrl below.
      @Override
      public boolean isPresent() {
        Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        if (getModule().getValue("dll_external", Boolean.class)) {
          return true;
        }
        return false;
      }
    });

    // dll reference clk, not for Cyclone III / Tarpon
    add (new SmartPort("dll_reference_clk", Wire.EXPORT, IPort.Direction.Output, module) {
      // This port and dqs_delay_ctrl_export use the inverse of a family match. They are present
      // for every family except CYCLONEIII and TARPON, so any family that maps to neither constant
      // keeps them.
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        if ((family == IDeviceFamily.EDeviceFamily.CYCLONEIII) || (family == IDeviceFamily.EDeviceFamily.TARPON)) {
          return false;
        }
        return true;
      }
    });

    // exported dqs delay control for dll
    add (new SmartPort("dqs_delay_ctrl_export", Wire.EXPORT, IPort.Direction.Output, module, "dqs_delay_ctl_width") {
      // Same CYCLONEIII/TARPON exclusion as dll_reference_clk, so the reference clock and the
      // exported delay control are always present or absent together.
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        if ((family == IDeviceFamily.EDeviceFamily.CYCLONEIII) || (family == IDeviceFamily.EDeviceFamily.TARPON)) {
          // dont need it for CIII
          return false;
        }
        return true;
      }
    });

    // dqs offset delay control input, only with an external dll
    add (new SmartPort("dqs_offset_delay_ctrl", Wire.EXPORT, IPort.Direction.Input, module, "dqs_delay_ctl_width") {
      @Override
      public boolean isPresent() {
        // Both branches below need dll_external true, then split on phy_if_type_afi. Without AFI,
        // only a family passing isStratix3Family qualifies. With AFI, such a family or ARRIAII
        // qualifies. For example, dll_external true, AFI true and ARRIAII gives true; the same
        // with AFI false gives false; dll_external false gives false for any family.
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        // Unboxed into a primitive so the branches can compare it with == false and == true. A
        // null value would throw here before any test runs.
        boolean phy_if_type_afi = getModule().getValue("phy_if_type_afi", Boolean.class);

        // without afi: Stratix III family only
        if (getModule().getValue("dll_external", Boolean.class) && phy_if_type_afi == false && DeviceFamilyTool.isStratix3Family(family)) {
          return true;
        }

        // with afi: Stratix III family or Arria II
        if (getModule().getValue("dll_external", Boolean.class) && phy_if_type_afi == true && 
            (DeviceFamilyTool.isStratix3Family(family) ||
             (family == IDeviceFamily.EDeviceFamily.ARRIAII))
             )
        {
          return true;
        }
        // Reached when neither branch matched, which includes every case with dll_external false.
        return false;
      }
    });


    // PLL Reconfigurability ports (Stratix II family)

    add (new SmartPort("pll_reconfig_busy", Wire.EXPORT, IPort.Direction.Output, module) {
      // The eleven ports from here down to pll_reconfig_data_in share one test.
      // pll_reconfig_ports_en must be true and the family must pass
      // DeviceFamilyTool.isStratix2Family; either one alone hides them.
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        // Unboxed Boolean, so pll_reconfig_ports_en must hold a value whenever isPresent is
        // called.
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix2Family(family)) {
          return true;
        }
        return false;
      }
    });

    add (new SmartPort("pll_reconfig_clk", Wire.EXPORT, IPort.Direction.Output, module) {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix2Family(family)) {
          return true;
        }
        return false;
      }
    });

    add (new SmartPort("pll_reconfig_reset", Wire.EXPORT, IPort.Direction.Output, module) {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix2Family(family)) {
          return true;
        }
        return false;
      }
    });

    add (new SmartPort("pll_reconfig_write_param", Wire.EXPORT, IPort.Direction.Input, module) {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix2Family(family)) {
          return true;
        }
        return false;
      }
    });

    add (new SmartPort("pll_reconfig_read_param", Wire.EXPORT, IPort.Direction.Input, module) {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix2Family(family)) {
          return true;
        }
        return false;
      }
    });

    add (new SmartPort("pll_reconfig", Wire.EXPORT, IPort.Direction.Input, module) {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix2Family(family)) {
          return true;
        }
        return false;
      }
    });

    // counter_type and counter_param pass fixed widths of 4 and 3 as ints rather than parameter
    // names.
    add (new SmartPort("pll_reconfig_counter_type", Wire.EXPORT, IPort.Direction.Input, module, 4) {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix2Family(family)) {
          return true;
        }
        return false;
      }
    });

    add (new SmartPort("pll_reconfig_counter_param", Wire.EXPORT, IPort.Direction.Input, module, 3) {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix2Family(family)) {
          return true;
        }
        return false;
      }
    });

    add (new SmartPort("pll_reconfig_soft_reset_en_n", Wire.EXPORT, IPort.Direction.Input, module) {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix2Family(family)) {
          return true;
        }
        return false;
      }
    });

    // Output and input data both take their width from pll_reconfig_data_size, so the two always
    // match.
    add (new SmartPort("pll_reconfig_data_out", Wire.EXPORT, IPort.Direction.Output, module, "pll_reconfig_data_size") {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix2Family(family)) {
          return true;
        }
        return false;
      }
    });

    add (new SmartPort("pll_reconfig_data_in", Wire.EXPORT, IPort.Direction.Input, module, "pll_reconfig_data_size") {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix2Family(family)) {
          return true;
        }
        return false;
      }
    });

    // PLL Reconfigurability ports (For S3)

    add (new SmartPort("pll_phasecounterselect", Wire.EXPORT, IPort.Direction.Input, module, 4) {
      // The four pll_phase* ports use the same enable flag but test isStratix3Family instead. So
      // on a family where only one of the two family checks passes, only the matching PLL port set
      // can appear.
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix3Family(family)) {
          return true;
        }
        return false;
      }
    });

    add (new SmartPort("pll_phaseupdown", Wire.EXPORT, IPort.Direction.Input, module) {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix3Family(family)) {
          return true;
        }
        return false;
      }
    });

    add (new SmartPort("pll_phasestep", Wire.EXPORT, IPort.Direction.Input, module) {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix3Family(family)) {
          return true;
        }
        return false;
      }
    });

    add (new SmartPort("pll_phase_done", Wire.EXPORT, IPort.Direction.Output, module) {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));
        boolean pll_reconfig_ports_en = getModule().getValue("pll_reconfig_ports_en", Boolean.class);
        if (pll_reconfig_ports_en && DeviceFamilyTool.isStratix3Family(family)) {
          return true;
        }
        return false;
      }
    });

    // No isPresent override is given here, unlike the neighbouring PLL ports, so any gating for
    // this input comes from the PLLReconfigPort type itself.
    add(new PLLReconfigPort("pll_reconfig_enable", Wire.EXPORT, IPort.Direction.Input, module));


    // auxiliary scan clock ports (Stratix III family)
    add (new SmartPort("aux_scan_clk_reset_n", Wire.EXPORT, IPort.Direction.Output,module) {
      // Both aux scan clock outputs depend on family alone, with no enable parameter: they are
      // present whenever isStratix3Family is true.
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));

        if (DeviceFamilyTool.isStratix3Family(family)) {
          return true;
        }
        return false;
      }
    });

    add (new SmartPort("aux_scan_clk", Wire.EXPORT, IPort.Direction.Output,module) {
      @Override
      public boolean isPresent() {
        IDeviceFamily.EDeviceFamily family= Utils.deviceFamilyFromAnything(getModule().getValue("family",String.class));

        if (DeviceFamilyTool.isStratix3Family(family)) {
          return true;
        }
        return false;
      }
    });


    // Added with no override, like the other plain SmartPorts such as local_init_done.
    add(new SmartPort("global_reset_n", Wire.EXPORT, IPort.Direction.Input, module));

    // LocalAutopchreq and LocalPowerdnreq
    // If auto-precharge or power-down is enabled, we need to export these ports.
    add(new SmartPort("local_autopch_req", Wire.EXPORT, IPort.Direction.Input, module) {
      // Presence follows ctl_autopch_en. Auto-precharge has a request but no matching acknowledge
      // port, unlike power-down and self refresh below.
      @Override
      public boolean isPresent() {
        return getModule().getValue("ctl_autopch_en", Boolean.class);
      }
    });

    // Request and acknowledge both read ctl_powerdn_en, so the power-down handshake appears or
    // disappears as a pair.
    add(new SmartPort("local_powerdn_req", Wire.EXPORT, IPort.Direction.Input, module) {
      @Override
      public boolean isPresent() {
        return getModule().getValue("ctl_powerdn_en", Boolean.class);
      }
    });

    add(new SmartPort("local_powerdn_ack", Wire.EXPORT, IPort.Direction.Output, module) {
      @Override
      public boolean isPresent() {
        return getModule().getValue("ctl_powerdn_en", Boolean.class);
      }
    });

    // self refresh
    add(new SmartPort("local_self_rfsh_req", Wire.EXPORT, IPort.Direction.Input, module) {
      // Self refresh likewise gates its request and its acknowledge on the single parameter
      // ctl_self_refresh_en, keeping the two in step.
      @Override
      public boolean isPresent() {
        return getModule().getValue("ctl_self_refresh_en", Boolean.class);
      }
    });
    add(new SmartPort("local_self_rfsh_ack", Wire.EXPORT, IPort.Direction.Output, module) {
      @Override
      public boolean isPresent() {
        return getModule().getValue("ctl_self_refresh_en", Boolean.class);
      }
    });

  }

}
