/*
 * Models a DDR memory-controller module whose ports, interfaces, HDL generation and PTF output are
 * all derived from named parameters. The constructor calls init, which installs the parameter
 * groups, sets the memory type from the element class name and builds a wrapped chain of HDL
 * generators. getSmartPorts and getConnectionPoints read the current parameter values to decide
 * which clocks, controller ports and optional ECC interfaces exist. Both methods keep their
 * results in caches that init registers as change listeners. getExtension and hasExtension answer
 * capability queries from the host. generatePTF, getExtAssignments and extraUpdate feed the system
 * file, the memory-initialisation settings and the configuration GUI.
 */
package com.torrazo.imodule;

import altera.gen.BugFixingGenerator;
import altera.gen.CombineGenerators;
import altera.gen.PrintGenerationFinishedMessage;
import altera.gen.ddr.S2GenerateHDL;
import altera.gen.iptb.ModuleGenerateHDL;
import altera.util.QuartusExecutables;
import altera.util.ReadINI;
import altera.util.Utils;

import com.torrazo.common.editor.EditorAccessible;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IElementValidateWithParent;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.entityinterfaces.moduleext.ISetDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.parameters.DDR3Parameters;
import com.torrazo.parameters.DerivedParameters;
import com.torrazo.parameters.FlowSettings;
import com.torrazo.parameters.GeneralSettings;
import com.torrazo.parameters.LocalInterfaceSettings;
import com.torrazo.parameters.MemoryInitialization;
import com.torrazo.parameters.MemorySettings;
import com.torrazo.parameters.MemoryTiming;
import com.torrazo.parameters.OtherSettings;
import com.torrazo.ports.common.SmartPort;
import com.torrazo.ports.ddr.ControllerAvalonPorts;
import com.torrazo.ports.ddr.ControllerExportPorts;
import com.torrazo.ports.ddr.ECCAvalonPorts;
import com.torrazo.ports.ddr.ECCInterruptPorts;
import com.torrazo.sopcmodel.beanelement.BeanConnectionPoint;
import com.torrazo.sopcmodel.beanelement.BeanElement;
import com.torrazo.sopcmodel.clock.Clock;
import com.torrazo.sopcmodel.embeddedsw.Configuration;
import com.torrazo.sopcmodel.embeddedsw.MemoryInfo;
import com.torrazo.sopcmodel.extensions.IElementExtAssignments;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;
import com.torrazo.sopcmodel.ptf.IElementGeneratePTF;
import com.torrazo.sopcmodel.util.Port;
import com.torrazo.sopcmodel.wire.Wire;
import com.torrazo.ui.ddr.DDRGUI;
import com.torrazo.utilities.altNode.AltNode;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each string constant below is a parameter key whose text is the lowercase form of the constant's
 * name. These are the keys passed to getValue, setValue, getValueString and Utils.paramB
 * throughout the class, so renaming a value changes which stored parameter is read.
 */
public class NewDDRModel extends NewXModel implements IModule, ISetDeviceFamily, EditorAccessible, IModuleSetInitialParameterValues, IElementGeneratePTF, IElementExtAssignments {

   // Global Parameters
   public static final String AC_PHASE = "ac_phase";
   public static final String AC_CLK_SELECT = "ac_clk_select";
   public static final String FAMILY = "family";
   public static final String SPEED_GRADE = "speed_grade";
   public static final String PROJECT_FAMILY = "project_family";
   public static final String ENABLE_V72_RSU = "enable_v72_rsu";
   public static final String FAST_SIMULATION_EN = "fast_simulation_en";

   // Local interface settings
   public static final String LOCAL_IF_CLK_MHZ = "local_if_clk_mhz";
   public static final String LOCAL_IF_DRATE = "local_if_drate";
   public static final String LOCAL_IF_DWIDTH = "local_if_dwidth";
   public static final String REG_DIMM = "reg_dimm";
   public static final String DWIDTH_RATIO = "dwidth_ratio";
   public static final String DSS_TINIT_TCK = "dss_tinit_tck";
   public static final String DSS_TINIT_RST_US = "dss_tinit_rst_us";
   public static final String DSS_TINIT_RST = "dss_tinit_rst";
   // Write and Read deskew options
   public static final String WRITE_DESKEW_MODE = "write_deskew_mode";
   public static final String WRITE_DESKEW_T10 = "write_deskew_t10";
   public static final String WRITE_DESKEW_T9I = "write_deskew_t9i";
   public static final String WRITE_DESKEW_T9NI = "write_deskew_t9ni";
   public static final String WRITE_DESKEW_RANGE = "write_deskew_range";
   public static final String READ_DESKEW_MODE = "read_deskew_mode";
   // Memory Timing
   public static final String MEM_TCL = "mem_tcl";
   public static final String MEM_BL = "mem_bl";
   public static final String MEM_BTYPE = "mem_btype";
   public static final String MEM_ATCL = "mem_atcl";
   public static final String MEM_WTCL = "mem_wtcl";
   // Memory Settings
   public static final String MEM_RTT_NOM = "mem_rtt_nom";
   public static final String MEM_PASR = "mem_pasr";
   public static final String MEM_SRTR = "mem_srtr";
   public static final String MEM_ASRM = "mem_asrm";
     public static final String MEM_RTT_WR = "mem_rtt_wr";
   public static final String MEM_MPR_LOC = "mem_mpr_loc";
   public static final String MEM_MPR_OPER = "mem_mpr_oper";
   public static final String MEM_DRV_IMPEDANCE = "mem_drv_impedance";
   public static final String MEM_DLL_EN = "mem_dll_en";
   public static final String MEM_DLL_PCH = "mem_dll_pch";
   // Memory Initialization Parameters
   public static final String MEM_IF_MEMTYPE = "mem_if_memtype";
   public static final String MEM_IF_TWR_CK = "mem_if_twr_ck";
   public static final String MEM_IF_DWIDTH = "mem_if_dwidth";
   public static final String MEM_IF_DM_WIDTH = "mem_if_dm_width";
   public static final String MEM_IF_PRESET_RLAT = "mem_if_preset_rlat";
   public static final String MEM_IF_DQSN_EN = "mem_if_dqsn_en";
   public static final String MEM_IF_OCT_EN = "mem_if_oct_en";
   public static final String MEM_IF_MR_0 = "mem_if_mr_0";
   public static final String MEM_IF_MR_1 = "mem_if_mr_1";
   public static final String MEM_IF_MR_2 = "mem_if_mr_2";
   public static final String MEM_IF_MR_3 = "mem_if_mr_3";
   public static final String MEM_IF_TINIT_US = "mem_if_tinit_us";
   public static final String MEM_IF_CLK_MHZ = "mem_if_clk_mhz";
   public static final String MEM_IF_CLK_PS_STR = "mem_if_clk_ps_str";
   public static final String MEM_IF_DQ_PER_DQS = "mem_if_dq_per_dqs";
   public static final String MEM_IF_CS_WIDTH = "mem_if_cs_width";
   public static final String MEM_IF_TINIT_CK = "mem_if_tinit_ck";
   // PLL settings
   public static final String PLL_REF_CLK_MHZ = "pll_ref_clk_mhz";
   public static final String DLL_EXTERNAL = "dll_external";
   // DLL settings
   public static final String DLL_DELAY_BUFFER_MODE = "dll_delay_buffer_mode";
   public static final String DLL_DELAY_CHAIN_LENGTH = "dll_delay_chain_length";
   // Derived params
   public static final String MEM_IF_CLK_PAIR_COUNT = "mem_if_clk_pair_count";
   public static final String MEM_IF_DM_PINS_EN = "mem_if_dm_pins_en";
   public static final String MEM_IF_PSEUDO_X36 = "mem_if_pseudo_x36";
   public static final String PHY_IF_TYPE_AFI = "phy_if_type_afi";
   // Other settings
   public static final String CLK_SOURCE_SHARING_EN = "clk_source_sharing_en";
   public static final String SHARED_SYS_CLK_SOURCE = "shared_sys_clk_source";
   public static final String REF_CLK_SOURCE = "ref_clk_source";
   public static final String DEBUG_EN = "debug_en";
   public static final String EXPORT_DEBUG_PORT = "export_debug_port";
   public static final String CTL_ECC_EN = "ctl_ecc_en";

   /**
    * Address-width, burst and clock-period keys; several of these are read by generateWSAAltNode
    * when the wizard script arguments are written.
    */
   public static final String LOCAL_IF_BURST_LENGTH = "local_if_burst_length";
   public static final String LOCAL_IF_AWIDTH = "local_if_awidth";
   public static final String MEM_IF_BANKADDR_WIDTH = "mem_if_bankaddr_width";
   public static final String MEM_IF_ROWADDR_WIDTH = "mem_if_rowaddr_width";
   public static final String MEM_IF_COLADDR_WIDTH = "mem_if_coladdr_width";
   public static final String MEM_IF_CLK_PS = "mem_if_clk_ps";
   public static final String MEM_IO_STD = "mem_io_std";
   public static final String DQS_OUT_MODE = "dqs_out_mode";
   
   public static final String MEM_ODT = "mem_odt";
   public static final String PIPELINE_COMMANDS = "pipeline_commands";
   public static final String DQS_PHASE = "dqs_phase";
   public static final String DEDICATED_MEMORY_CLK_EN = "dedicated_memory_clk_en";
   public static final String DEDICATED_MEMORY_CLK_PHASE = "dedicated_memory_clk_phase";
   public static final String PLL_STEPS_PER_CYCLE = "pll_steps_per_cycle";

   public static final String LOCAL_IF_TYPE_AVALON = "local_if_type_avalon";
   public static final String MEM_IF_PCHADDR_BIT = "mem_if_pchaddr_bit";
   public static final String USER_REFRESH_EN = "user_refresh_en";
   public static final String CLOCK_INDEX_WIDTH = "clock_index_width";
   public static final String READ_LAT_WIDTH = "read_lat_width";
   public static final String TRAINING_DATA_WIDTH = "training_data_width";
   public static final String RESYNC_CALIBRATION_AND_SETUP_EN = "resync_calibration_and_setup_en";
   public static final String POSTAMBLE_CALIBRATION_AND_SETUP_EN = "postamble_calibration_and_setup_en";
   public static final String MIMIC_PATH_TRACKING_EN = "mimic_path_tracking_en";
   public static final String LOCAL_IF_TYPE_AVALON_STR = "local_if_type_avalon_str";
   public static final String DQS_DELAY_CTL_WIDTH = "dqs_delay_ctl_width";
   public static final String PLL_RECONFIG_DATA_SIZE = "pll_reconfig_data_size";
   public static final String DQS_PHASE_SETTING = "dqs_phase_setting";
   public static final String MEM_IF_ADDR_WIDTH = "mem_if_addr_width";
   public static final String MEM_IF_DQS_WIDTH = "mem_if_dqs_width";
   public static final String SCAN_CLK_DIVIDE_BY = "scan_clk_divide_by";
   public static final String DLL_EXPORT_IMPORT = "dll_export_import";
   public static final String MEM_IF_ADDR_CMD_PHASE = "mem_if_addr_cmd_phase";
   public static final String ADDR_CMD_2T_EN = "addr_cmd_2t_en";
   public static final String ADDR_CMD_ADD_1T = "addr_cmd_add_1t";
   public static final String ADDR_CMD_NEGEDGE_EN = "addr_cmd_negedge_en";
   public static final String ADDR_COUNT_WIDTH = "addr_count_width";
   public static final String CAPTURE_MIMIC_PATH = "capture_mimic_path";
   public static final String DDR_MIMIC_PATH_EN = "ddr_mimic_path_en";
   public static final String GENERATE_WRITE_DQS = "generate_write_dqs";
   public static final String LOCAL_IF_CLK_PS = "local_if_clk_ps";
   public static final String LOCAL_BURST_LEN_BITS = "local_burst_len_bits";
   public static final String MEM_ADDR_CMD_BUS_COUNT = "mem_addr_cmd_bus_count";
   public static final String MEM_IF_BE_WIDTH = "mem_if_be_width";
   public static final String MEM_IF_DQS_CAPTURE_EN = "mem_if_dqs_capture_en";
   public static final String MEM_IF_POSTAMBLE_EN_WIDTH = "mem_if_postamble_en_width";
   public static final String MIMIC_DEBUG_EN = "mimic_debug_en";
   public static final String NUM_DEBUG_SAMPLES_TO_STORE = "num_debug_samples_to_store";
   public static final String NUM_MIMIC_SAMPLE_CYCLES = "num_mimic_sample_cycles";
   public static final String PLL_EXPORT_IMPORT = "pll_export_import";
   public static final String ODT_ADD_1T = "odt_add_1t";
   public static final String PLL_REF_CLK_PS = "pll_ref_clk_ps";
   public static final String PLL_TYPE = "pll_type";
   public static final String POSTAMBLE_INITIAL_LAT = "postamble_initial_lat";
   public static final String POSTAMBLE_AWIDTH = "postamble_awidth";
   public static final String POSTAMBLE_HALFT_EN = "postamble_halft_en";
   public static final String POSTAMBLE_RESYNC_LAT_CTL_EN = "postamble_resync_lat_ctl_en";
   public static final String RDP_RESYNC_LAT_CTL_EN = "rdp_resync_lat_ctl_en";
   public static final String RDP_INITIAL_LAT = "rdp_initial_lat";
   public static final String RESYNC_PIPELINE_DEPTH = "resync_pipeline_depth";
   public static final String RESYNC_CALIBRATE_ONLY_ONE_BIT_EN = "resync_calibrate_only_one_bit_en";
   public static final String USE_MEM_CLK_FOR_ADDR_CMD_CLK = "use_mem_clk_for_addr_cmd_clk";
   public static final String ADDR_CMD_ADD_INTERMEDIATE_REGS = "addr_cmd_add_intermediate_regs";
   public static final String QDRII_MEM_DLL_NUM_CLK_CYCLES = "qdrii_mem_dll_num_clk_cycles";
   public static final String PLL_RECONFIG_PORTS_EN = "pll_reconfig_ports_en";

   /**
    * Timing and DIMM-related keys that no method in this class reads directly; they are only
    * available as shared names for other code.
    */
   public static final String MEM_TDQSCK_PS = "mem_tdqsck_ps";
   public static final String MEM_FMAX = "mem_fmax";
   public static final String MEM_TDQSS_CK = "mem_tdqss_ck";
   public static final String MEM_TDSS_CK = "mem_tdss_ck";
   public static final String MEM_TDSH_CK = "mem_tdsh_ck";
   public static final String CHIP_OR_DIMM = "chip_or_dimm";
   public static final String LEVELLING = "levelling";

   /**
    * elementClass must be assigned before init runs, because init picks the memory type and
    * generatePTF picks the PTF class from getElementClass().getName().
    */
   public NewDDRModel(ILibrarian librarian, NewDDRClass clazz) {
      super(librarian);
      elementClass = clazz;

      init();
   }

   /**
    * Builds all parameter and generator state from scratch. The module is named "altmemphy" while
    * the parameter groups are constructed, and is renamed "altmemddr" only after the memory type
    * has been set.
    */
   public void init() {
      setName("altmemphy");

      QuartusExecutables qexec = QuartusExecutables.getDefaultQuartusExecutables();

      // The settings reader is created from the default Quartus executables and is handed to
      // FlowSettings below.
      readINI = new ReadINI(qexec, null);
      // The critical-warning downgrade flag is a static field on Utils, so this assignment affects
      // every user of Utils and not just this instance.
      Utils.downgrade_critical_warning = readINI.isCritcicalWarningsDowngraded();

      // Clearing the list first means a second call to init replaces the groups instead of
      // appending a duplicate set.
      propertyClasses.clear();
      propertyClasses.add(new FlowSettings(this, readINI));
      propertyClasses.add(new GeneralSettings(this));
      propertyClasses.add(new MemoryInitialization(this));
      propertyClasses.add(new MemorySettings(this));
      propertyClasses.add(new MemoryTiming(this));
      propertyClasses.add(new OtherSettings(this));
      propertyClasses.add(new LocalInterfaceSettings(this));
      propertyClasses.add(new DDR3Parameters(this));
      propertyClasses.add(new DerivedParameters(this));

      // Only the two names checked here force a memory type. Any other element class name,
      // including "altmemddr", keeps whatever default the parameter groups set for mem_if_memtype.
      if (getElementClass().getName().equals("altmemddr2")) {
         setValue(MEM_IF_MEMTYPE, "DDR2 SDRAM");
      } else if (getElementClass().getName().equals("altmemddr3")) {
         setValue(MEM_IF_MEMTYPE, "DDR3 SDRAM");
      }

      setName("altmemddr");

      // The combined generator holds, in this order: the DDR HDL step, the controller, the PHY,
      // the PHY slave, the completion message, and finally the pause defined below.
      CombineGenerators gen = new CombineGenerators();
      gen.add(new S2GenerateHDL(this));
      gen.add(new ModuleGenerateHDL(this, ModuleGenerateHDL.PhyController.Controller));
      gen.add(new altera.gen.phy.S2GenerateHDL(this, true));
      gen.add(new ModuleGenerateHDL(this, ModuleGenerateHDL.PhyController.PhySlave));
      gen.add(new PrintGenerationFinishedMessage(this, ModuleGenerateHDL.PhyController.Controller));

      // This generator ignores the language and destination settings. Its generateHDL only sleeps
      // for one second; if the sleep is interrupted, the stack trace is printed and the method
      // returns normally.
      IModuleGenerateHDL pause = new IModuleGenerateHDL() {

         @Override
         public void setGenerationLanguage(IModuleGenerateHDL.HDLLanguage language) {
         }

         @Override
         public void setDestinationPaths(File reportDir, File outputDir) {
         }

         @Override
         public void generateHDL(String outputName, IMessageLogger logger, IQuartusSynthLink reporter) {
            try {
               Thread.sleep(1000);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

      };
      gen.add(pause);

      // The wrapped chain is the single object that getExtension returns for both the IPTB2 and
      // the HDL generation interfaces.
      generator = new BugFixingGenerator(gen, this);

      // Both caches receive this module's change notifications. The getters trust any non-null
      // cached list, so the caches must be cleared through these listeners for port lists to
      // follow parameter edits.
      addChangeListener(smartPortCache);
      addChangeListener(connectionPointCache);
   }

   /**
    * Returns every port the module can expose, without filtering on isPresent, whereas
    * getConnectionPoints keeps only the present controller ports. A cache hit returns the same
    * list instance that was stored, so callers share it.
    */
   public List<SmartPort> getSmartPorts() {
      List<SmartPort> cachedSmartPorts = smartPortCache.get();
      if (cachedSmartPorts != null) {
         return cachedSmartPorts;
      }

      List<SmartPort> result = new ArrayList<SmartPort>();

      result.addAll(new ControllerAvalonPorts(this));
      result.addAll(new ControllerExportPorts(this));

      result.add(new SmartPort("pll_ref_clk", Clock.CLOCK, IPort.Direction.Input, this));
      result.add(new SmartPort("phy_clk", Clock.CLOCK, IPort.Direction.Output, this));

      // sys_clk_in exists only when clock-source sharing is enabled. The same flag decides in
      // getConnectionPoints which clock the Avalon slave is tied to.
      if (Utils.paramB(this, CLK_SOURCE_SHARING_EN)) {
         result.add(new SmartPort("sys_clk_in", Clock.CLOCK, IPort.Direction.Input, this));
      }
      result.add(new SmartPort("aux_full_rate_clk", Clock.CLOCK, IPort.Direction.Output, this));
      result.add(new SmartPort("aux_half_rate_clk", Clock.CLOCK, IPort.Direction.Output, this));
      result.add(new SmartPort("soft_reset_n", Wire.EXPORT, IPort.Direction.Input, this));

      // The Boolean is unboxed here, so the ECC-enable parameter must hold a non-null value. When
      // it is true, the ECC slave and interrupt ports are appended after the clock and reset
      // ports.
      if (getValue(CTL_ECC_EN, Boolean.class)) {
         result.addAll(new ECCAvalonPorts(this));
         result.addAll(new ECCInterruptPorts(this));
      }
      
      // The list is cached only after it has been fully built, so a later call never sees a
      // partial list.
      smartPortCache.set(result);

      return result;
   }

   /**
    * Synchronized, so concurrent callers cannot both build the interface list and overwrite each
    * other's cache entry.
    */
   @Override
   public synchronized List<IConnectionPoint> getConnectionPoints() {
      List<IConnectionPoint> cachedConnectionPoints = connectionPointCache.get();
      if (cachedConnectionPoints != null) {
         return cachedConnectionPoints;
      }

      List<IConnectionPoint> result = new ArrayList<IConnectionPoint>();

      // Add Controller Avalon interface

      IMutableConnectionPoint controllerAvalonInterface = newConnectionPoint("avalon", false);
      controllerAvalonInterface.setName("s1");
      controllerAvalonInterface.setValue("isMemoryDevice", Boolean.TRUE);
      controllerAvalonInterface.setValue("maximumPendingReadTransactions", 32);
      controllerAvalonInterface.setValue("linewrapBursts", Boolean.TRUE);

      for (SmartPort smartPort : new ControllerAvalonPorts(this)) {
         if (smartPort.isPresent()) {
            controllerAvalonInterface.addPort(smartPort.toSOPCPort());
         }
      }

      controllerAvalonInterface.setModule(this);

      // The isMemoryDevice assignment extension is attached only when the connection point is a
      // BeanConnectionPoint. Each call of getExtAssignments builds a new ordered map through
      // Configuration.
      if (controllerAvalonInterface instanceof BeanConnectionPoint) {
         BeanConnectionPoint bc = (BeanConnectionPoint) controllerAvalonInterface;
         bc.addExtension(new IElementExtAssignments() {
           public Map<String, String> getExtAssignments() {
             Map<String, String> assignments = new LinkedHashMap<String, String>();
             Configuration config = new Configuration(assignments);
             config.addBoolean("isMemoryDevice", true);
             return assignments;
           }
         }, IElementExtAssignments.class);
      }

      // Add Controller Export Interface

      IMutableConnectionPoint controllerExportPorts = newConnectionPoint("conduit", true);
      controllerExportPorts.setName("external_connection");

      for (SmartPort smartPort : new ControllerExportPorts(this)) {
         if (smartPort.isPresent()) {
            controllerExportPorts.addPort(smartPort.toSOPCPort());
         }
      }

      controllerExportPorts.setModule(this);

      // Add shared sys clock in interface

      IMutableConnectionPoint sharedSysClockIn = newConnectionPoint("clock", false);
      sharedSysClockIn.setName("shared_sys_clk");
      sharedSysClockIn.addPort(Port.create("sys_clk_in", Clock.CLOCK, IPort.Direction.Input));
      sharedSysClockIn.setModule(this);
      sharedSysClockIn.setValue("clockRateKnown", Boolean.TRUE);

      // Add pll ref clk in interface

      IMutableConnectionPoint pllRefClkIn = newConnectionPoint("clock", false);
      pllRefClkIn.setName("refclk");
      pllRefClkIn.addPort(Port.create("pll_ref_clk", Clock.CLOCK, IPort.Direction.Input));
      pllRefClkIn.addPort(Port.create("soft_reset_n", Clock.RESET_N, IPort.Direction.Input));
      pllRefClkIn.setModule(this);
      pllRefClkIn.setValue("clockRateKnown", Boolean.TRUE);
      // The rate is converted from MHz to Hz and then truncated by the cast to long. For example,
      // a pll_ref_clk_mhz of 125.0 becomes 125000000.
      pllRefClkIn.setValue("clockRate", (long) (getValue(PLL_REF_CLK_MHZ, Double.class) * 1E6));

      // sysclk carries phy_clk at the local interface rate; it is always exported, whether or not
      // the Avalon slave is tied to it.
      IMutableConnectionPoint sysclkOut = newConnectionPoint("clock", true);
      sysclkOut.setName("sysclk");
      sysclkOut.setModule(this);
      sysclkOut.addPort(Port.create("phy_clk", Clock.CLOCK, IPort.Direction.Output));
      sysclkOut.setValue("clockRateKnown", Boolean.TRUE);
      sysclkOut.setValue("clockRate", (long) (getValue(LOCAL_IF_CLK_MHZ, Double.class) * 1E6));

      IMutableConnectionPoint auxFullClkOut = newConnectionPoint("clock", true);
      auxFullClkOut.setName("auxfull");
      auxFullClkOut.addPort(Port.create("aux_full_rate_clk", Clock.CLOCK, IPort.Direction.Output));
      auxFullClkOut.setModule(this);
      auxFullClkOut.setValue("clockRateKnown", Boolean.TRUE);
      // auxfull runs at the memory clock rate; for example, a mem_if_clk_mhz of 300.0 gives
      // 300000000.
      auxFullClkOut.setValue("clockRate", (long) (getValue(MEM_IF_CLK_MHZ, Double.class) * 1E6));

      IMutableConnectionPoint auxHalfClkOut = newConnectionPoint("clock", true);
      auxHalfClkOut.setName("auxhalf");
      auxHalfClkOut.addPort(Port.create("aux_half_rate_clk", Clock.CLOCK, IPort.Direction.Output));
      auxHalfClkOut.setModule(this);
      auxHalfClkOut.setValue("clockRateKnown", Boolean.TRUE);
      // auxhalf is half the memory clock; with mem_if_clk_mhz at 300.0 this is 300000000 / 2.0 =
      // 150000000.
      auxHalfClkOut.setValue("clockRate", (long) ((getValue(MEM_IF_CLK_MHZ, Double.class) * 1E6) / 2.0));

      // The Avalon slave is tied to the shared clock input when sharing is enabled, and otherwise
      // to this module's own sysclk output.
      if (Utils.paramB(this, NewDDRModel.CLK_SOURCE_SHARING_EN)) {
         controllerAvalonInterface.addAssociatedConnectionPoint(sharedSysClockIn);
         result.add(sharedSysClockIn);
      } else {
         controllerAvalonInterface.addAssociatedConnectionPoint(sysclkOut);
      }

      // Result order is: the shared clock input (only when sharing is on), s1, the conduit,
      // refclk, sysclk, auxfull, auxhalf, then the ECC interfaces.
      result.add(controllerAvalonInterface);
      result.add(controllerExportPorts);
      result.add(pllRefClkIn);
      result.add(sysclkOut);
      result.add(auxFullClkOut);
      result.add(auxHalfClkOut);

      // add ECC slave and interrupt interfaces
      if (getValue(CTL_ECC_EN, Boolean.class)) {
         IMutableConnectionPoint eccAvalonInterface = newConnectionPoint("avalon", false);
         for (SmartPort smartPort : new ECCAvalonPorts(this)) {
            eccAvalonInterface.addPort(smartPort.toSOPCPort());
         }
         eccAvalonInterface.setName("ecc_slave");
         eccAvalonInterface.setModule(this);
         if (Utils.paramB(this, NewDDRModel.CLK_SOURCE_SHARING_EN)) {
            eccAvalonInterface.addAssociatedConnectionPoint(sharedSysClockIn);
         } else {
            eccAvalonInterface.addAssociatedConnectionPoint(sysclkOut);
         }
         result.add(eccAvalonInterface);

         IMutableConnectionPoint eccInterruptInterface = newConnectionPoint("interrupt", false);
         for (SmartPort smartPort : new ECCInterruptPorts(this)) {
            eccInterruptInterface.addPort(smartPort.toSOPCPort());
         }
         eccInterruptInterface.setName("ecc_interrupt");
         eccInterruptInterface.setModule(this);
         // The interrupt interface is tied to the ECC slave rather than directly to a clock.
         eccInterruptInterface.addAssociatedConnectionPoint(eccAvalonInterface);
         result.add(eccInterruptInterface);
      }

      connectionPointCache.set(result);

      return result;
   }

   /**
    * The checks run in order and the first match wins. Any interface this class implements is
    * answered by the isInstance test at the top, and a type with no matching branch gets null.
    */
   public <T> T getExtension(Class<T> clazz) {
      if (clazz.isInstance(this)) {
         return clazz.cast(this);
      }

      // Each request for the wizard creates and initialises a new DDRGUI and stores it in gui,
      // which extraUpdate later refreshes.
      if (clazz.isAssignableFrom(IMegaWizard.class)) {
         DDRGUI gui = new DDRGUI();
         gui.init(this);
         this.gui = gui;
         return (T) gui;
      }

      if (clazz.isAssignableFrom(IModuleGenerateFromIPTB2.class)) {
         return (T) generator;
      }

      if (clazz.isAssignableFrom(IModuleGenerateHDL.class)) {
         return (T) generator;
      }

      if (clazz.equals(IElementGeneratePTF.class)) {
         return clazz.cast(this);
      }

      if (clazz.equals(IModuleSetInitialParameterValues.class)) {
         return clazz.cast(this);
      }

      // A new DDRSystemValidation is built for every request, so no validation state is kept
      // between calls.
      if (clazz.equals(IElementValidateWithParent.class)) {
         DDRSystemValidation validation = new DDRSystemValidation(this);
         return clazz.cast(validation);
      }

      return null;
   }

   /**
    * Reports capabilities without building anything; in particular, a true answer for the wizard
    * type does not create the GUI.
    */
   public boolean hasExtension(Class clazz) {
      // The raw parameter is copied into a wildcard-typed variable so that isAssignableFrom can be
      // called on it without unchecked warnings.
      Class<?> wildcardClass = clazz;
      if (clazz.isInstance(this)) {
         return true;
      }
      if (wildcardClass.isAssignableFrom(IMegaWizard.class)) {
         return true;
      }

      if (wildcardClass.isAssignableFrom(BeanElement.class)) {
         return true;
      }

      if (wildcardClass.isAssignableFrom(IModuleGenerateFromIPTB2.class)) {
         return true;
      }
      if (wildcardClass.isAssignableFrom(IElementGeneratePTF.class)) {
         return true;
      }
      if (wildcardClass.isAssignableFrom(IModuleSetInitialParameterValues.class)) {
         return true;
      }
      if (clazz.equals(IElementExtAssignments.class)) {
         return true;
      }
      if (clazz.equals(IElementValidateWithParent.class)) {
         return true;
      }
      return false;
   }

   @Override
   public void extraUpdate(String parameterName) {
      // Only changes to family or local_if_drate refresh the GUI filters, and only once
      // getExtension has created a GUI.
      if (parameterName.equals(FAMILY) || parameterName.equals(LOCAL_IF_DRATE)) {
         if (gui != null) {
            ((DDRGUI) gui).updateGuiFilters();
         }
      }
   }

   public Map<String, String> getExtAssignments() {
      Map<String, String> assignments = new LinkedHashMap<String,String>();

      // The mem_if_dwidth text is parsed as an integer and doubled, so a stored "32" gives a
      // memory-init data width of 64. A non-numeric or null value throws NumberFormatException.
      Integer dwidth = (new Integer(getValueString(MEM_IF_DWIDTH))) * 2;

      // MemoryInfo writes its settings into the assignments map passed to it, which is why that
      // map is returned after these calls.
      MemoryInfo memoryInfo = new MemoryInfo(assignments);
      memoryInfo.setMemInitDataWidth(dwidth);
      memoryInfo.setGenerateDatSym(true);
      memoryInfo.setDatSymInstallDir(MemoryInfo.InstallDir.SIM_DIR);

      return assignments;
   }

   /**
    * Builds the MODULE node named after the module. It sets iss_model_name, chooses the class
    * entry from the element class name, and adds the wizard arguments followed by the
    * system-builder info.
    */
   public AltNode generatePTF(IMessageLogger receiver) {
     AltNode modulePTF = new AltNode("MODULE", this.getName());
     AltNode.Builder b = new AltNode.Builder(modulePTF);

     b.addAssignment("iss_model_name", "altera_memory");
     String wizardName = this.getElementClass().getName();

     // Names are compared ignoring case. Any class name other than the three listed throws a
     // RuntimeException, so no PTF is produced for it.
     if (wizardName.equalsIgnoreCase("altmemddr")) {
       b.addAssignment("class", "ddr_high_perf");
     } else if (wizardName.equalsIgnoreCase("altmemddr2")) {
       b.addAssignment("class", "ddr2_high_perf");
     } else if (wizardName.equalsIgnoreCase("altmemddr3")) {
       b.addAssignment("class", "ddr3_high_perf");
     } else {
       throw new RuntimeException("Unknown element class " + this.getElementClass().getName());
     }
     b.addChild(this.generateWSAAltNode());
     b.addChild(this.generateModuleSBI());
     return modulePTF;
   }

   /**
    * Copies selected parameters into WIZARD_SCRIPT_ARGUMENTS as string assignments, in the order
    * listed.
    */
   private AltNode generateWSAAltNode() {
     AltNode wsa = new AltNode("WIZARD_SCRIPT_ARGUMENTS");
     AltNode.Builder b = new AltNode.Builder(wsa);

     b.addAssignment("device_family", getValueString(FAMILY));
     b.addAssignment("datawidth", getValueString(MEM_IF_DWIDTH));
     b.addAssignment("memtype", getValueString(MEM_IF_MEMTYPE));
     b.addAssignment("local_burst_length", getValueString(LOCAL_IF_BURST_LENGTH));
     b.addAssignment("num_chipselects", getValueString(MEM_IF_CS_WIDTH));
     b.addAssignment("cas_latency", getValueString(MEM_TCL));
     // addr_width is given twice, first the local interface address width and later the memory
     // address width at the second call. Which value the node keeps depends on how the builder
     // treats a repeated key.
     b.addAssignment("addr_width", getValueString(LOCAL_IF_AWIDTH));
     b.addAssignment("ba_width", getValueString(MEM_IF_BANKADDR_WIDTH));
     b.addAssignment("row_width", getValueString(MEM_IF_ROWADDR_WIDTH));
     b.addAssignment("col_width", getValueString(MEM_IF_COLADDR_WIDTH));
     b.addAssignment("addr_width", getValueString(MEM_IF_ADDR_WIDTH));
     // clockspeed takes the value stored under mem_if_clk_ps, not the MHz setting.
     b.addAssignment("clockspeed", getValueString(MEM_IF_CLK_PS));
     b.addAssignment("data_width_ratio", getValueString(DWIDTH_RATIO));
     b.addAssignment("reg_dimm", getValueString(REG_DIMM));
     b.addAssignment("dq_per_dqs", getValueString(MEM_IF_DQ_PER_DQS));
     b.addAssignment("phy_if_type_afi", getValueString(PHY_IF_TYPE_AFI));

     return wsa;
   }

   /**
    * The SYSTEM_BUILDER_INFO node holds only the flag that asks for the module to be instantiated
    * in the system module.
    */
   private AltNode generateModuleSBI() {
     AltNode sbi = new AltNode("SYSTEM_BUILDER_INFO");
     AltNode.Builder b = new AltNode.Builder(sbi);
     b.addAssignment("Instantiate_In_System_Module", "1");
     return sbi;
   }
}
