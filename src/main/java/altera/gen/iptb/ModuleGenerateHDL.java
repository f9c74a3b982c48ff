/*
 * Builds the argument list for an IP Toolbench "generate" run of a memory PHY, PHY slave or memory
 * controller module, runs it on a helper thread, then checks the output files and runs follow-up
 * generators. The setters store the output directories, language, simulation flag, greybox choice,
 * file types and project, all before generateHDL is called. generateHDL reads module values
 * (family, mem_if_memtype, ctl_ecc_en, debug_en) and combines them with that state into simgen,
 * greybox, nativelink and path options. WaitingThread starts the toolbench service and blocks
 * until the toolbench calls terminate. generateHDL joins it, then calls generateHdlSelfTest and
 * runs IpAdvisorFileGenerator for every mode except Phy.
 */
package altera.gen.iptb;

import altera.gen.GenUtils;
import altera.gen.Generator;
import altera.gen.IpAdvisorFileGenerator;
import altera.ipbu.launcher.IPToolbench;
import altera.ipbu.launcher.IPToolbenchController;
import altera.util.DeviceFamilyTool;
import altera.util.EMemoryType;
import altera.util.HdlTools;
import altera.util.UnsupportedMemoryType;
import altera.util.Utils;
import altera.util.WorkArounds;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.parameters.LocalInterfaceSettings;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;
import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB.EIPTBFileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class ModuleGenerateHDL implements IModuleGenerateFromIPTB2 {
   private final IModule m_module;
   private HDLLanguage language;
   /**
    * Selects the generation mode. Phy adds the megafunction options, PhySlave appends "_phy" to
    * the output name, and Controller picks a controller wrapper as the simgen top.
    */
   public enum  PhyController { Phy, Controller, PhySlave } 
   private File reportDir = null;
   private File outputDir = null;
   private final PhyController phyController;
   private File quartusProject = null;
   private boolean simgenModel;
   private boolean greyboxModel;
   /**
    * Records the outcome of the latest enableGreybox call. Only GREYBOX_REQUESTED_BUT_SKIPPED
    * makes generateHDL log a warning.
    */
   private EGreyboxStatus greyboxModel_status = EGreyboxStatus.GREYBOX_NOT_REQUESTED;
   public enum  EGreyboxStatus { GREYBOX_NOT_REQUESTED, GREYBOX_REQUESTED_AND_GENERATED, GREYBOX_REQUESTED_BUT_SKIPPED }
   /**
    * Holds CAN_GENERATE until enableGreybox recomputes it from the module.
    */
   private EGreyboxSupport       greyboxModel_support = EGreyboxSupport.GREYBOX_CAN_GENERATE;
   /**
    * Maps each support value to the warning text logged when a greybox request is skipped.
    */
   private HashMap<EGreyboxSupport, String> greybox_skipped_messages;
   /**
    * When null, generateHDL adds no per-file-type flags.
    */
   private Collection<EIPTBFileType> iptbProducts;

   public enum  EGreyboxSupport { GREYBOX_CAN_GENERATE,GREYBOX_CANT_GENERATE_DUE_TO_EXTERNAL_DLL,GREYBOX_CANT_GENERATE_DUE_TO_OTHER }

   public ModuleGenerateHDL(IModule m_module, PhyController phyController) {
      this.m_module = m_module;
      this.phyController = phyController;
      
      // Every EGreyboxSupport constant gets an entry, so the lookup in generateHDL always finds a
      // key.
      greybox_skipped_messages = new HashMap<EGreyboxSupport, String> ();
      
      greybox_skipped_messages.put(EGreyboxSupport.GREYBOX_CANT_GENERATE_DUE_TO_EXTERNAL_DLL, "The Resource and Timing Estimation Model cannot generate due to the External DLL instantiation.");
      greybox_skipped_messages.put(EGreyboxSupport.GREYBOX_CANT_GENERATE_DUE_TO_OTHER, "The Resource and Timing Estimation Model cannot generate.");
      greybox_skipped_messages.put(EGreyboxSupport.GREYBOX_CAN_GENERATE, "");

   }

   /**
    * generateHDL turns this into -projectpath (the parent directory, with backslashes changed to
    * '/') and -projectname (the file name).
    */
   public void setQuartusProject(File project) {
      this.quartusProject = project;
   }

   public void setQuartusRootdir(File rootDir) {
   }

   public void setFilesToSkipGeneration(Collection<String> selectedFiles) {
   }
   
   /**
    * Only the flag is kept. generateHDL turns it into -simgen_enable.enabled:1 or :0 and logs a
    * message when it is set.
    */
   public void setSimulationOutput(boolean genModel, IModuleGenerateHDL.HDLLanguage language) {
      this.simgenModel = genModel;
   }

   /**
    * Must be set before generateHDL, which calls language.equals. The language decides the file
    * extensions, the VHDL-only nativelink entries, -simgen_enable.language and the Verilog-only
    * -simgen2:0.
    */
   public void setGenerationLanguage(IModuleGenerateHDL.HDLLanguage language) {
      this.language = language;
   }

   /**
    * outputDir must be non-null before generateHDL, which always takes its absolute path for the
    * simgen2 initialization file and the wrapper file.
    */
   public void setDestinationPaths(File reportDir, File outputDir) {
      this.reportDir = reportDir;
      if (this.reportDir != null) {
      }
      this.outputDir = outputDir;
   }

   public boolean cancelGeneration() {
      return false;
   }

   @Override
   public void enableGreybox(boolean greyBox) {
      // Support is recomputed on every call, so the module's dll_external value at call time
      // decides the outcome.
      greyboxModel_support = ModuleGenerateHDL.isGreyboxPossible ( m_module );
      
      // Greybox output is enabled only when support is CAN_GENERATE and it was requested. A
      // request that cannot be met becomes REQUESTED_BUT_SKIPPED, and no request always gives
      // NOT_REQUESTED.
      if ( greyboxModel_support == EGreyboxSupport.GREYBOX_CAN_GENERATE) {
         greyboxModel = greyBox;
         if (greyBox) {
            greyboxModel_status =  EGreyboxStatus.GREYBOX_REQUESTED_AND_GENERATED;
         }
         else {
            greyboxModel_status =  EGreyboxStatus.GREYBOX_NOT_REQUESTED;
         }
      }
      else {
         greyboxModel = false;
         if (greyBox) {
            greyboxModel_status = EGreyboxStatus.GREYBOX_REQUESTED_BUT_SKIPPED;
         }
         else {
            greyboxModel_status = EGreyboxStatus.GREYBOX_NOT_REQUESTED;
         }
      }
   }

   public static EGreyboxSupport isGreyboxPossible(IModule module) {
      // A true dll_external yields the external-DLL reason. Every other module reports that
      // generation is possible.
      if ( module.getValue("dll_external",Boolean.class)) {
         return EGreyboxSupport.GREYBOX_CANT_GENERATE_DUE_TO_EXTERNAL_DLL;
      }
      else {
         return EGreyboxSupport.GREYBOX_CAN_GENERATE;
      }
   }

   public void setFilesToGenerate(Collection<EIPTBFileType> fileTypes) {
      iptbProducts = fileTypes;
   }

   /**
    * Arguments are appended in a fixed order: parameters, root directory, sequencer and controller
    * options, nativelink, simgen2, greybox, family, file types, project, the fixed generator flag,
    * then library and flow directories, debug level and, last, the wrapper path. The toolbench
    * runs synchronously before the self-test and the generators.
    */
   public void generateHDL(String usersOutputName, IMessageLogger logger, IQuartusSynthLink reporter) {
      String[] iptbArgArray = new String[0];

      Collection<IParameterDescriptor> paramDescs = m_module.getParameterDescriptors();
      ArrayList<String> args = new ArrayList<String>();
      
      IDeviceFamily.EDeviceFamily family = DeviceFamilyTool.valueOf(this.m_module.getValueString("family"));
      EMemoryType memtype = EMemoryType.fromString(m_module.getValue("mem_if_memtype", String.class));
      
      List<String> nativelink_includes = new LinkedList<String>();
      
      // Together with memtype and language, this decides through GenUtils which sequencer projects
      // are simulated or black-boxed.
      boolean afi_switch = LocalInterfaceSettings.isAfiModeEnabled(m_module);
     
      String vhdl_extension     = ".vhd";
      String verilog_extension  = ".v";
      
      Collection<Generator> generators = new Vector<Generator>();

      // The constant contains no ';', so the split yields the single element "-iptb_generator 1",
      // which is appended after the project options.
      String iptbArgs = "-iptb_generator 1";
      if (iptbArgs != null) {
         iptbArgArray = iptbArgs.split(";");  
      }

      for (IParameterDescriptor mypd : paramDescs) {
         String valueString = m_module.getValueString(mypd.getName());
         // An empty value is replaced with XX. For example, a parameter foo whose value is "" is
         // passed as "-parameterization.foo:XX".
         if ("".equals(valueString)) {
            valueString = "XX";
         }
         args.add("-parameterization." + mypd.getName() + ":" + valueString);
      }
      
      // If QUARTUS_ROOTDIR is unset, getenv returns null and string concatenation produces the
      // text "null".
      args.add("-quartus_rootdir:" + System.getenv("QUARTUS_ROOTDIR"));
      args.add("-simgen.use_alt_top:1");
      
      
      String outputName;
      
      // For example, a user name "mem" becomes "mem_phy" in PhySlave mode. The other modes keep
      // "mem".
      if (phyController == PhyController.PhySlave){
         outputName = usersOutputName + "_phy";
      } else {
         outputName = usersOutputName;
      }
      
      String alt_mem_phy_delay_entity;
      
      // With user name "mem", Phy gives "mem_alt_mem_phy_delay" and the other modes give
      // "mem_phy_alt_mem_phy_delay". It is black-boxed for any DDR type, and added to nativelink
      // only under the condition below.
      if ( phyController == PhyController.Phy ) {
         alt_mem_phy_delay_entity     = usersOutputName + "_alt_mem_phy_delay";
      } else {
         alt_mem_phy_delay_entity     = usersOutputName + "_phy_alt_mem_phy_delay";
      }

      
      if ( (language == HDLLanguage.VHDL) &&
           ( (family == IDeviceFamily.EDeviceFamily.STRATIXIII) || (family == IDeviceFamily.EDeviceFamily.STRATIXIV) ) &&
           ( (memtype == EMemoryType.DDR) || (memtype == EMemoryType.DDR2) || (memtype == EMemoryType.DDR3) )) {
         nativelink_includes.add(HdlTools.extend(alt_mem_phy_delay_entity, HDLLanguage.VHDL));
      }
      
      switch (phyController) {
      case Phy:
         // parameters for a regular PHY, then falls through to the shared PHY settings
         args.add("-megafunction");
         args.add("-megawiz_name:ALTMEMPHY");
      case PhySlave:
         // There are three outcomes: the whole sequencer is simulated (its wrapper becomes
         // alt_top); only the wrapper is simulated (the sequencer is also black-boxed and an init
         // file is named); or neither (no sequencer options).
         if ( GenUtils.isSequencerSimgened(memtype, afi_switch, language) ) {
            String sequencerwrapper = GenUtils.getSequencerWrapperProjectName( outputName, memtype, afi_switch );
            args.add("-simgen.alt_top:" + sequencerwrapper);
         }
         else if ( GenUtils.isSequencerWrapperSimgenedAndSequencerBlackBoxed(memtype, afi_switch, language) ) {
               String sequencerwrapper = GenUtils.getSequencerWrapperProjectName( outputName, memtype, afi_switch );
               args.add("-simgen.alt_top:" + sequencerwrapper);
               args.add("-simgen.command: --simgen_arbitrary_blackbox=+" + GenUtils.getSequencerProjectName ( outputName, memtype, afi_switch ) + " --ini=simgen_tri_bus_opt=on" );
               // For example, outputDir /work and outputName mem_phy give
               // /work/mem_phy_simgen_init.txt.
               args.add("-simgen.parameter:SIMGEN_INITIALIZATION_FILE=" + outputDir.getAbsolutePath() + "/" + outputName + "_simgen_init.txt");
         }
         break;
      case Controller:
         // parameters for a controller
         switch (memtype) {
         case DDR:
         case DDR2:
            if ( m_module.getValue("ctl_ecc_en", Boolean.class) ) {
               args.add("-simgen.alt_top:" + outputName + "_auk_ddr_hp_controller_ecc_wrapper");
            } else {
               args.add("-simgen.alt_top:" + outputName + "_auk_ddr_hp_controller_wrapper");
            }
            break;
         case DDR3:
            if ( m_module.getValue("ctl_ecc_en", Boolean.class) ) {
               args.add("-simgen.alt_top:" + outputName + "_auk_ddr3_hp_controller_ecc_wrapper");
            } else {
               args.add("-simgen.alt_top:" + outputName + "_auk_ddr3_hp_controller_wrapper");
            }
            break;
         }
         
         List<String> excludes = new LinkedList<String> ();
         // The controller's excludes name the PHY files, which are generated under the output name
         // plus "_phy".
         String outputName_phy = outputName + "_phy";
         
         if (GenUtils.isSequencerSimgened(memtype, afi_switch, language)) {
            excludes.add(GenUtils.getSequencerProjectName(outputName_phy, memtype, afi_switch) + vhdl_extension);
         }
         
         // Exclude sequencer wrapper
         excludes.add ( GenUtils.getSequencerWrapperProjectName(outputName_phy, memtype, afi_switch) + vhdl_extension );
         // Exclude sequencer wrapper for verilog as well
         {
            // The wrapper is excluded in both .vhd and .v form, whatever the language.
            excludes.add ( GenUtils.getSequencerWrapperProjectName(outputName_phy, memtype, afi_switch) + verilog_extension );
            
            if ( language == HDLLanguage.VHDL ) {
               nativelink_includes.add( outputName + "_phy.vho");
               nativelink_includes.add( GenUtils.getSequencerWrapperProjectName(outputName_phy, memtype, afi_switch) + ".vho");
            }

         }

         // For VHDL, the PHY's generated sources are kept out of nativelink. Their .vho models are
         // listed as includes above instead.
         if (language.equals(HDLLanguage.VHDL)) {
            excludes.add(outputName + "_phy.vhd");
            excludes.add(outputName + "_phy_alt_mem_phy.v");
            excludes.add("alt_mem_phy_defines.v");
         }
         
         // The names are comma-joined, for example "-simgen.nativelink_excludes:a.vhd,b.v".
         args.add("-simgen.nativelink_excludes:" + Utils.join(",", excludes));
         break;
      default:
         throw new RuntimeException("Unknown enum value:" + phyController);
      }
      // The option is emitted only when at least one include was collected.
      if ( nativelink_includes.size() > 0 ) {
         args.add("-simgen.nativelink_includes:" + Utils.join(",",nativelink_includes));
      }
      args.add("-simgen.family:" + m_module.getValue("family", String.class));
      args.add("-simgen2.family:" + m_module.getValue("family", String.class));
      {
         List<String> simgen2Command = new ArrayList<String> ();
         {
            List<String> simgen_arbitrary_blackbox = new LinkedList<String> ();
            // The list always holds at least the wrapper, the reconfig and the PLL names. With
            // outputName "mem", the joined option ends in
            // "+mem_alt_mem_phy_reconfig;+mem_alt_mem_phy_pll", with each name given a '+' prefix
            // and joined by ';'.
            simgen_arbitrary_blackbox.add( GenUtils.getSequencerWrapperProjectName ( outputName , memtype, afi_switch ));
            simgen_arbitrary_blackbox.add( outputName + "_alt_mem_phy_reconfig" );
            simgen_arbitrary_blackbox.add( outputName + "_alt_mem_phy_pll" );
            if ((memtype == EMemoryType.DDR) || (memtype == EMemoryType.DDR2) || (memtype == EMemoryType.DDR3) ) {
               simgen_arbitrary_blackbox.add ( alt_mem_phy_delay_entity );
            }
            
            if (GenUtils.usesAltDqDqs ( family )) {
               // black-box the DQ/DQS in simgen
               simgen_arbitrary_blackbox.add( outputName + "_alt_mem_phy_dq_dqs" );    
            }
            
            if ( simgen_arbitrary_blackbox.size() > 0 ) {
               List<String> plussed = new LinkedList<String>();
               for ( String s : simgen_arbitrary_blackbox ) {
                  plussed.add("+"+s);
               }
               simgen2Command.add ("--simgen_arbitrary_blackbox="+Utils.join(";", plussed));
            }

            
         }
         simgen2Command.add("--ini=simgen_tri_bus_opt=on");
         
         // The black-box option and the tri-bus ini setting are joined with single spaces into one
         // simgen2 command option.
         args.add("-simgen2.command:" + Utils.join(" ", simgen2Command));
      }
      args.add("-simgen2.parameter:SIMGEN_INITIALIZATION_FILE=" + outputDir.getAbsolutePath() + "/" + outputName + "_simgen_init.txt");

      // Any language other than VHDL is reported as "Verilog HDL".
      args.add("-simgen_enable.language:" + ((language == HDLLanguage.VHDL) ? "vhdl" : "Verilog HDL"));
      args.add("-simgen_enable.enabled:" + (simgenModel ? "1"  : "0"));
      
      if ( simgenModel ) {
         Utils.info(logger, "Generating the Functional Simulation Model");
      }
      

      // Greybox options are added only in the Phy and PhySlave modes, so a controller never
      // receives them. Inside these blocks gb_enabled is always 1. Backslashes in the library
      // directory become '/', and a trailing '/' is added.
      if ((greyboxModel) && (phyController == PhyController.Phy)) {
         args.add("-greybox.gb_enabled:" + (greyboxModel ? "1" : "0"));
         args.add("-greybox.gb_extra_libdirs:" + outputDir.getAbsolutePath() .replaceAll("\\\\","/")+ "/");
         Utils.info(logger, "Generating the Resource and Timing Estimation Model");
      }

      if ((greyboxModel) && (phyController == PhyController.PhySlave)) {
         args.add("-greybox.gb_enabled:" + (greyboxModel ? "1" : "0"));
         args.add("-greybox.use_alt_top:true");
         // The PhySlave greybox top is the user's name, without the "_phy" suffix that outputName
         // carries.
         args.add("-greybox.alt_top:" + usersOutputName);
         args.add("-greybox.gb_extra_libdirs:" + outputDir.getAbsolutePath() .replaceAll("\\\\","/")+ "/");
         Utils.info(logger, "Generating the Resource and Timing Estimation Model");
      }

      // The warning text comes from the support value set by the same enableGreybox call that
      // marked the request as skipped.
      if ((greyboxModel_status == EGreyboxStatus.GREYBOX_REQUESTED_BUT_SKIPPED) ) {
         Utils.warning(logger,greybox_skipped_messages.get(greyboxModel_support));
      }
      
      args.add("-devicefamily:"+ m_module.getValueString("family"));
      if (language.equals(HDLLanguage.VERILOG))
         args.add("-simgen2:0");
      
      args.add("-limitfiles");
      
      if (iptbProducts != null) {
         for (EIPTBFileType e : iptbProducts){
            // Each file type becomes a lowercase flag, for example a constant named ABC becomes
            // "-abc".
            args.add("-"+e.toString().toLowerCase());
         }
      }
      
      if (quartusProject != null) {
         args.add("-projectpath:" + quartusProject.getParent().replace("\\","/"));
         args.add("-projectname:" + quartusProject.getName());
      }

      for (String iptbArg : iptbArgArray) {
         args.add(iptbArg);
      }

      // The core name selects the megacore library and flow directories and the -wizard value.
      String corename;
      switch (phyController) {
      case Phy:
      case PhySlave:
         corename = "altmemphy";
         break;
      case Controller:
         if ( memtype.equals(EMemoryType.DDR) ) {
            corename = "ddr_high_performance_controller";
         }
         else if ( memtype.equals(EMemoryType.DDR2) ) {
            corename = "ddr2_high_performance_controller";
         }
         else if ( memtype.equals(EMemoryType.DDR3) ) {
            corename = "ddr3_high_performance_controller";
         }
         else {
            throw new UnsupportedMemoryType(memtype);
         }
         break;
      default:
         throw new RuntimeException("Unknown enum value:" + phyController);
      }
      
      // The wrapper path is built from outputDir's string form plus the language's extension, and
      // it is the last argument passed.
      File wrapperFile = new File(outputDir + java.io.File.separator + outputName + Utils.extensionFromLanguage(language));
      args.add("-lib_dir:" + new File(WorkArounds.megacoreDir(corename), "/lib").getAbsolutePath());
      args.add("-flow_dir:" + WorkArounds.megacoreCommonDir(corename).getAbsolutePath());
      args.add("-wizard:" + corename); //e.g. altmemphy
      args.add("-no_lib");
      args.add("-qip.gx_libs:1");
      // debug_en false gives -debug:0 and true gives -debug:3. The same value makes WaitingThread
      // print progress.
      if (!m_module.getValue("debug_en",boolean.class)) {
         args.add("-debug:0");
      } else {
         args.add("-debug:3");
      }
      args.add("-silent");
      args.add(wrapperFile.getAbsolutePath());

      for (String arg : args) {
         Utils.debug(logger, arg);
      }
      // start followed by join makes the run synchronous. Failures are only printed, so the
      // self-test and the generators still run.
      try {
         Thread waitingThread = new WaitingThread(args.toArray(new String[0]));
         waitingThread.start();
         waitingThread.join();
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
      catch (Exception e) {
         e.printStackTrace();
      }

      // The self-test only logs and never throws, so a bad generation does not stop the generators
      // below.
      generateHdlSelfTest(usersOutputName, logger);

      Utils.debug(logger, "Generate Exiting");
      
      // generate advisor document model
      switch (phyController) {
      case Phy:
         break;
      case Controller:   
      default:
         generators.add ( new IpAdvisorFileGenerator ( usersOutputName, m_module ));
         break;
      }
      
      
      // A failing generator is printed and the loop continues with the next one.
      Iterator<Generator> i = generators.iterator();
      while ( i.hasNext() ) {
         Generator g = i.next();
         try {
            g.generate ( outputDir );
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Checks the expected outputs and the error files that must not appear, logging warnings only.
    * Controller expects its wrapper, plus the simgen wrapper model for VHDL with simulation on.
    * PhySlave expects the "_phy" file. Phy checks only that the error files are absent.
    */
   private void generateHdlSelfTest(String usersOutputName, IMessageLogger logger) {

      EMemoryType memtype = EMemoryType.fromString(m_module.getValue("mem_if_memtype", String.class));
      
      List<File> existent = new LinkedList<File>();
      List<File> absent = new LinkedList<File>();
      
      // The error file names use .vhd whatever the language.
      absent.add(new File(outputDir, usersOutputName + ".vhd.err"));
      absent.add(new File(outputDir, usersOutputName + "_phy.vhd.err"));

      if (phyController == PhyController.Controller) {
         existent.add(new File(outputDir, HdlTools.extend(usersOutputName, language)));
         if ( (language == HDLLanguage.VHDL) && (simgenModel) ) {
            
            switch ( memtype ) {
            case DDR:
            case DDR2:
               existent.add ( new File( outputDir, HdlTools.simgenExtend(usersOutputName + "_auk_ddr_hp_controller_wrapper", language) ));
               break;
            case DDR3:
               existent.add ( new File( outputDir, HdlTools.simgenExtend(usersOutputName + "_auk_ddr3_hp_controller_wrapper", language) ));
               break;
            }

         }
      } else if (phyController == PhyController.PhySlave) {
         existent.add(new File(outputDir, HdlTools.extend(usersOutputName + "_phy", language)));
      } else if (phyController == PhyController.Phy) {

      } else {
         throw new RuntimeException("Unexpected generation mode!");
      }

      for (File f : existent) {
         // An expected file must be a regular file. An absent entry counts as a failure if any
         // path exists there, a directory included.
         if (f.isFile()) {
            Utils.debug(logger, f + " successfully created with simgen.");
         }
         else {
            Utils.warning(logger, f + " doesn't exist but should have been created by IPToolbench.");
         }
      }

      for (File f : absent) {
         if (!f.exists()) {
            Utils.debug(logger, f + " is absent (as expected).");
         }
         else {
            Utils.warning(logger, f + " exists but should not have been created by IPToolbench.");
         }
      }
   }

   /**
    * Runs the toolbench service and waits on its own monitor until terminate sets the flag.
    */
   class WaitingThread extends Thread implements IPToolbenchController {

      String args[];
      IPToolbench iptb;
      /**
       * Written and read only inside synchronized(this), so the monitor makes the update visible
       * across threads.
       */
      boolean terminated = false;

      public WaitingThread(String args[]) {
         this.args = args;
      }

      /**
       * Called back by the toolbench. If it arrives before run reaches the wait loop, the flag is
       * already true and run does not block.
       */
      public void terminate(int exitCode) {
         try {
            synchronized (this) {
               terminated = true;
               this.notifyAll();
            }
         } catch (Exception e) {
            System.err.println(e.getMessage());
         }
      }

      public void run() {
         // runs the iptb "generate" service in this thread and waits
         // until the iptb calls terminate()

         boolean debug;
         debug = m_module.getValue("debug_en",boolean.class);
         
         try {
            // The decoder class file is looked up through IPToolbench's class loader. If it is
            // missing, the service is never started, run ends, and the join in generateHDL
            // returns.
            String classname = "altera/ipbu/cnx2hdl/CnxDecoder.class";
            if (debug)
               System.out.println("trying to load " + classname);
            ClassLoader cl = IPToolbench.class.getClassLoader();

            if (cl.getResource(classname) == null) {
               System.out.println("WARNING: can't load cnxto hdl");
            } else {
               if (debug)
                  System.out.println("calling iptb...");
               // Flushing before and after the service keeps this thread's console output in order
               // with the toolbench's.
               System.out.flush();
               System.err.flush();

               try {
                  // This thread is passed as the controller, which lets the toolbench call
                  // terminate when it finishes.
                  iptb = IPToolbench.iptb_service_main(args, this);
                  iptb.runService("generate");

                  try {
                     synchronized (this) {
                        // The loop re-checks the flag after each wakeup, so a spurious wakeup
                        // cannot end the wait early.
                        while (!terminated)
                           this.wait();
                     }
                  } catch (InterruptedException e) {
                     System.out.println("I have been interrupted");
                  } catch (Exception e) {
                     e.printStackTrace(System.err);
                  }
               } catch (Exception e) {
                  System.err.println(e.getMessage());
                  e.printStackTrace(System.err);
               }
            }
            System.out.flush();
            System.err.flush();

            if (debug)
               System.out.println("...iptb done");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
