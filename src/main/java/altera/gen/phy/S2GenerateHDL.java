/*
 * Generates the HDL, timing and script files for a memory PHY by queuing generator objects in a
 * list and then running them in order against the output directory. The setters must be called
 * first: setGenerationLanguage is required, setDestinationPaths supplies the directory and
 * setSimulationOutput supplies the simulation-model flag, while the remaining setters store
 * nothing. generateHDL reads module parameters and picks afi or v80 template folders. It then
 * queues stale-file deletions, a block of template pieces per device family that all append into
 * one PHY file, shared tail pieces, a sequencer and its wrapper rendered with generic lists, and
 * optional pin-planner files. The static helpers build those generic lists from module parameters,
 * and the DDR3 builder also serves DDR and DDR2 in afi mode.
 */
package altera.gen.phy;

import altera.gen.ClearboxDQDQSGenerator;
import altera.gen.CopyResource;
import altera.gen.DeleteFile;
import altera.gen.DeleteFilesMatchingReg;
import altera.gen.GenUtils;
import altera.gen.GenerateFailed;
import altera.gen.Generator;
import altera.gen.PLLGenerator;
import altera.gen.PLLReconfigGenerator;
import altera.gen.PinPlannerFileGenerator;
import altera.gen.PinPlannerTCLReplacementGenerator;
import altera.gen.VelocityGenerator;
import altera.gen.europa.ExternalDLLGenerator;
import altera.gen.iptb.ModuleGenerateHDL;
import altera.gen.velocity.generics.Generic;
import altera.gen.velocity.generics.SizedVerilogGeneric;
import altera.timing.GeneratePinsFile;
import altera.timing.GenerateReportTiming;
import altera.timing.GenerateSDC;
import altera.util.EMemoryType;
import altera.util.QuartusExecutables;
import altera.util.UnsupportedHdl;
import altera.util.UnsupportedLocalIfDrate;
import altera.util.UnsupportedMemoryType;
import altera.util.Utils;
import altera.util.WorkArounds;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.imodule.NewPhyModel;
import com.torrazo.megawizard2.html.MegaCoreVersionInfo;
import com.torrazo.parameters.types.FastSimulation;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;
import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * generate HDL for the PHY
 */
public class S2GenerateHDL implements IModuleGenerateFromIPTB2
{
    /**
     * Parameter source for the whole generation: generateHDL, every queued generator and the
     * static generic-list builders all read their settings from it.
     */
    private final IModule module;
    /**
     * Stays null until setGenerationLanguage runs; generateHDL checks it and throws a
     * RuntimeException if it is still null, so that setter must be called first.
     */
    private IModuleGenerateHDL.HDLLanguage language = null;
    /**
     * Directory handed to every generator's generate call in the run loop; it is only assigned by
     * setDestinationPaths, so without that call the generators receive null.
     */
    private File outputDir;
    /**
     * When true, generateHDL appends "_phy" to the wrapper name, so every file this instance
     * writes carries that suffix.
     */
    private final boolean slave;
    /**
     * Combined with the fast_simulation_en parameter, this decides whether an extra fast-mode
     * sequencer wrapper is generated.
     */
    private boolean simgenModel;

    /**
     * Only the module and the slave flag are fixed here; the language, output directory and
     * simulation flag come from later setter calls.
     */
    public S2GenerateHDL(final IModule module, boolean slave)
    {
        this.module = module;
        this.slave = slave;
    }

    /**
     * Accepts the project and keeps nothing; generation never reads a project file.
     */
    @Override
    public void setQuartusProject(File project)
    {
    }

    /**
     * Keeps nothing; the root directory plays no part in generation.
     */
    public void setQuartusRootdir(File rootDir)
    {
    }

    /**
     * Keeps nothing, so every file in the queue is generated regardless of this selection.
     */
    public void setFilesToSkipGeneration(Collection<String> selectedFiles)
    {
    }

    /**
     * Only the model flag is stored; the language argument here is not kept, so the generation
     * language comes solely from setGenerationLanguage.
     */
    @Override
    public void setSimulationOutput(boolean genModel,
            IModuleGenerateHDL.HDLLanguage language)
    {
        this.simgenModel = genModel;
    }

    /**
     * Must run before generateHDL, which rejects a null language; the value selects the PLL, DLL
     * and delay-block output language.
     */
    @Override
    public void setGenerationLanguage(IModuleGenerateHDL.HDLLanguage language)
    {
        this.language = language;
    }

    /**
     * Only outputDir is stored; reportDir is not kept and no report output goes there.
     */
    @Override
    public void setDestinationPaths(File reportDir, File outputDir)
    {
        this.outputDir = outputDir;
    }

    /**
     * Always reports that generation was not cancelled.
     */
    public boolean cancelGeneration()
    {
        return false;
    }

    /**
     * Keeps nothing; the set of files comes entirely from the module parameters in generateHDL.
     */
    @Override
    public void setFilesToGenerate(
            Collection<IModuleGenerateFromIPTB.EIPTBFileType> fileTypes)
    {
    }

    /**
     * Keeps nothing; the greybox flag does not change what is generated.
     */
    @Override
    public void enableGreybox(boolean greyBox)
    {
    }

    // wraps the tx to supply an empty context
    private VelocityGenerator newVelocityTx(
            String templateResource, String wrapper, String outname,
            boolean append)
    {
        // A fresh empty context per call, so a template rendered this way sees no variables beyond
        // what the generator itself supplies and shares no map with other generators.
        return newVelocityTx(new HashMap<String, Object>(),
                templateResource, wrapper, outname,
                append);

    }

    // creates a new velocity tx generator for a verilog template
    // templateResource is the template path within the jar, without extension
    // outname is the name of the output file, wrapped with the wrapper name
    // append is whether to append the tx to an existing file (true), or replace
    // the file (false)
    private VelocityGenerator newVelocityTx(Map<String, Object> context,
            String templateResource, String wrapper, String outname,
            boolean append)
    {
        // Both the template and the output get ".v" appended. For example, templateResource
        // "hdl/datapath/common/alt_mem_phy_ac", outname "alt_mem_phy" and wrapper "w" read
        // template "hdl/datapath/common/alt_mem_phy_ac.v" and write wrapFilename("alt_mem_phy",
        // "w") + ".v". Because most callers pass the same outname, many templates land in one
        // output file, and the append flag decides whether a piece is added to it or replaces it.
        String safe_ext = ".v";
        String filename = templateResource + safe_ext;

        String out_filename = VelocityGenerator.wrapFilename(outname, wrapper)
                + safe_ext;
        return new VelocityGenerator(filename, context, module, wrapper,
                out_filename, append);
    }
                    
    /**
     * VHDL twin of the Verilog helper: identical naming, but ".vhd" is appended to both the
     * template and the output name. It is used only for the rendered sequencer.
     */
    private VelocityGenerator newVelocityTxVhdl(Map<String, Object> context,
            String templateResource, String wrapper, String outname, boolean append)
    {
        String safe_ext =  ".vhd";
        String filename = templateResource + safe_ext;

        String out_filename = VelocityGenerator.wrapFilename(outname, wrapper)
                + safe_ext;
        return new VelocityGenerator(filename, context, module, wrapper,
                out_filename, append);
    }

    /**
     * Pairs a queued generator with an optional progress message; the run loop logs a non-null
     * message at info level before running the generator, and a null message makes the step silent
     * apart from debug output.
     */
    class GeneratorMessage
    {
        Generator g;
        String msg;
        public GeneratorMessage(Generator g, String message)
        {
            this.g = g; msg = message;
        }
        public GeneratorMessage(Generator g)
        {
            this(g, null);
        }
        Generator generator() { return g; }
        String message() { return msg; }
    }

    @Override
    public void generateHDL(String outputFileName, IMessageLogger logger,
            IQuartusSynthLink reporter)
    {
        // Debug traces of the incoming wrapper name and the directory set earlier, logged before
        // the slave suffix is applied.
        Utils.debug(logger, "S2 generateHDL wrapperName:" + outputFileName);
        Utils.debug(logger, "Outputdir:" + outputDir);
        // get the hdl folder locations
        
        final boolean phy_if_type_afi = this.module.getValue("phy_if_type_afi", Boolean.class).booleanValue();
        // Parameters are read once here and then drive folder choice, family pieces, data-rate
        // pieces, external DLL and sequencer selection; each getValue result is unboxed
        // immediately.
        final boolean levelling = this.module.getValue("levelling", Boolean.class).booleanValue();
        final String local_if_drate = this.module.getValue("local_if_drate", String.class);
        final boolean dll_external = this.module.getValue("dll_external", Boolean.class).booleanValue();
        
        // Template folder roots inside the jar, keyed by GenUtils.getDFpreffix. Each datapath and
        // top folder has a "_v80" twin, and the common folder has "common_v80"; the pair used is
        // chosen below from phy_if_type_afi.
        String jar_hdl_datapath_df_folder    = "hdl/datapath/" + GenUtils.getDFpreffix(module) + "_style/";
        String jar_hdl_datapath_df_folder_v80 = "hdl/datapath/" + GenUtils.getDFpreffix(module) + "_style_v80/";
        String jar_hdl_datapath_common = "hdl/datapath/common/";
        String jar_hdl_datapath_common_v80 = "hdl/datapath/common_v80/";
        String jar_hdl_top_df_folder         = "hdl/top/" + GenUtils.getDFpreffix(module) + "/";
        String jar_hdl_top_df_folder_v80     = "hdl/top/" + GenUtils.getDFpreffix(module) + "_v80/";
        

        // Appends the suffix before any file name is derived, so for a wrapper name "ctl" every
        // output, including the timing files, is built from "ctl_phy".
        if (slave)
            outputFileName += "_phy";

        // Thrown as a RuntimeException rather than GenerateFailed, so it is not caught by the
        // method's own handler and reaches the caller.
        if (language == null)
            throw new RuntimeException("setGenerationLanguage() has not been called on IModuleGenerateHDL" + this.toString());

        // A GenerateFailed escaping anything below is caught at the end of the method, logged and
        // swallowed, so the caller sees a normal return; any generators not yet run at that point
        // are skipped.
        try
        {
            // Insertion order is execution order: deletions must run before copies, and each
            // family block's first, non-appending template must run before the pieces that append
            // to the same file.
            List<GeneratorMessage> generators = new LinkedList<GeneratorMessage>();
            // One executable handle shared by the PLL, PLL reconfig and clearbox generators.
            QuartusExecutables qexec = QuartusExecutables
                    .getDefaultQuartusExecutables();

            // common generators
            generators
                    .add(new GeneratorMessage(
                            new GenerateSDC(
                                    outputFileName,
                                    IModuleGenerateHDL.HDLLanguage.VERILOG,
                                    module),
                            "Generating the Synopsys Design Constraints file."));
            // The constraint, timing report and pins generators are always created with VERILOG,
            // whatever language was set; only the later PLL, DLL and delay pieces follow the
            // chosen language.
            generators
                    .add(new GeneratorMessage(
                            new GenerateReportTiming(
                                    outputFileName,
                                    IModuleGenerateHDL.HDLLanguage.VERILOG,
                                    module),
                            "Generating the Timing Report script."));
            // Queued with a null message, so it runs without an info log line.
            generators
                    .add(new GeneratorMessage(
                            new GeneratePinsFile(
                                    outputFileName,
                                    IModuleGenerateHDL.HDLLanguage.VERILOG,
                                    module),
                            null
                            ));

            // Unlike the timing files, the PLL instance is produced in the chosen generation
            // language.
            generators.add(new GeneratorMessage(new PLLGenerator(
                    outputFileName, language, module, qexec),
                    "Generating the ALTPLL Megafunction instance."));

            // Family drives the per-family switch below and memtype drives the sequencer switch;
            // an unknown value makes the corresponding default branch throw.
            IDeviceFamily.EDeviceFamily family = Utils
                    .deviceFamilyFromAnything(Utils.paramS(module, "family"));
            EMemoryType memtype = EMemoryType.fromString(Utils.paramS(module,
                    "mem_if_memtype"));

            // vars shared by the generators below
            String outputFilename = "alt_mem_phy";
            // Same name newVelocityTx produces for outname "alt_mem_phy", which lets the directly
            // built generators in the fourth family group append into the very file the other
            // helpers write.
            String phyHdlFilename = VelocityGenerator.wrapFilename(
                    outputFilename, outputFileName)
                    + VERILOG_EXT;
            // False only for the first top-level template of each family group, which therefore
            // replaces any earlier PHY file; every later piece passes true and appends.
            boolean append = false;

            // remove/create files

            // for phy_if_type_afi use the current folders, otherwise the v80 ones
            String common_df_dir, datapath_df_dir, top_df_dir;
            
            // afi mode uses the current folders and any other mode the v80 ones; every template
            // path below is built from these three variables.
            if (phy_if_type_afi)
            {
                common_df_dir = jar_hdl_datapath_common;
                datapath_df_dir = jar_hdl_datapath_df_folder;
                top_df_dir = jar_hdl_top_df_folder;
            } else
            {
                common_df_dir = jar_hdl_datapath_common_v80;
                datapath_df_dir = jar_hdl_datapath_df_folder_v80;
                top_df_dir = jar_hdl_top_df_folder_v80;
            }

            // Something in this block can throw FileNotFoundException; it is rewrapped as
            // GenerateFailed and ends up logged by the outer handler, with nothing from this
            // method run.
            try
            {
                // The delete is queued before the copy, and since the list runs in order the old
                // defines file is removed before the fresh one is copied from the chosen common
                // folder.
                String defines_file = "alt_mem_phy_defines.v";
                generators.add(new GeneratorMessage(new DeleteFile(defines_file)));
                generators.add(new GeneratorMessage(new CopyResource(common_df_dir + defines_file,
                      "", VelocityGenerator.class.getClassLoader())));

                // For each suffix two regex patterns are queued, giving eight deletions. With base
                // X from wrapFilename, suffix "sii" yields "X_sii.*" and "X_pll_sii.*"; the "." in
                // each pattern is a regex wildcard.
                String[] old_suffixes = new String[] { "sii", "siii", "ciii",
                        "aii" };

                for (int i = 0; i < old_suffixes.length; i++)
                {
                    generators
                            .add(new GeneratorMessage(new DeleteFilesMatchingReg(
                                    VelocityGenerator.wrapFilename(
                                            outputFilename, outputFileName)
                                            + "_" + old_suffixes[i] + ".*" ),null ));
                    generators
                            .add(new GeneratorMessage(new DeleteFilesMatchingReg(
                                    VelocityGenerator.wrapFilename(
                                            outputFilename, outputFileName)
                                            + "_pll_" + old_suffixes[i] + ".*"
                                    ),null));
                }
                // These sequencer file names carry no wrapper prefix, so they are deleted by exact
                // name rather than by pattern.
                String unprefixed_qdr2_sequencer = "alt_mem_phy_qdrii_sequencer.vhd";
                String unprefixed_ddr3_sequencer = "alt_mem_phy_dss.vhd";
                generators.add(new GeneratorMessage(new DeleteFile(unprefixed_qdr2_sequencer)));
                generators.add(new GeneratorMessage(new DeleteFile(unprefixed_ddr3_sequencer)));

            } catch (FileNotFoundException e)
            {
                throw new GenerateFailed(e);
            }

            // Each case group queues its own top template first with append false, then its
            // datapath pieces with append true; families outside the four groups fail at the
            // default branch.
            switch (family)
            {
                case STRATIXII:
                case STRATIXIIGX:
                case STRATIXIIGXLITE:
                case HARDCOPYII:
                {
                    // Creates or replaces the PHY file from the top folder; the pieces that follow
                    // append to it.
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    top_df_dir + outputFilename,
                                    outputFileName, outputFilename, append),
                                    "Generating the ALTMEMPHY Megafunction instance."));
                    // All following pieces in this group pass true and the same outname, so they
                    // are concatenated into the file just created, in the order queued.
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    common_df_dir + "alt_mem_phy_ac",
                                    outputFileName, outputFilename, true)));
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    common_df_dir + "alt_mem_phy_addr_cmd",
                                    outputFileName, outputFilename, true)));
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    datapath_df_dir + "alt_mem_phy_dp_io",
                                    outputFileName, outputFilename, true)));
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    datapath_df_dir + "alt_mem_phy_clk_reset",
                                    outputFileName, outputFilename, true)));
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    common_df_dir + "alt_mem_phy_postamble",
                                    outputFileName, outputFilename, true)));
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    common_df_dir + "alt_mem_phy_read_dp",
                                    outputFileName, outputFilename, true)));

                    // The data-rate string is matched case-insensitively: "half" or "HALF" picks
                    // the plain write datapath, "FULL" the _fr variant. In either case rdata_valid
                    // is added only in afi mode.
                    if (local_if_drate.equalsIgnoreCase("HALF"))
                    {
                        generators
                                .add(new GeneratorMessage(newVelocityTx(
                                        common_df_dir
                                                + "alt_mem_phy_write_dp",
                                        outputFileName, outputFilename, true)));
                        if (phy_if_type_afi)
                            generators
                                    .add(new GeneratorMessage(newVelocityTx(
                                            common_df_dir
                                                    + "alt_mem_phy_rdata_valid",
                                            outputFileName, outputFilename, true)));
                    } else if (local_if_drate.equalsIgnoreCase("FULL"))
                    {
                        generators
                                .add(new GeneratorMessage(newVelocityTx(
                                        common_df_dir
                                                + "alt_mem_phy_write_dp_fr",
                                        outputFileName, outputFilename, true)));
                        if (phy_if_type_afi)
                            generators
                                    .add(new GeneratorMessage(newVelocityTx(
                                            common_df_dir
                                                    + "alt_mem_phy_rdata_valid",
                                            outputFileName, outputFilename, true)));
                    } else
                    {
                        // A RuntimeException, not GenerateFailed, so an unexpected rate escapes
                        // generateHDL instead of being logged and swallowed.
                        throw new RuntimeException(
                                "Unknown local interface data rate");
                    }

                    // The PLL reconfig instance is queued only in this family group.
                    generators.add(new GeneratorMessage(new PLLReconfigGenerator(outputFileName,
                            language, module, qexec),
                            "Generating the ALTPLL_RECONFIG Megafunction instance."));

                    // External DLL is optional and uses the chosen language; in this group it
                    // follows the PLL reconfig step.
                    if (dll_external)
                        generators
                                .add(new GeneratorMessage(new ExternalDLLGenerator(module,
                                        language, outputFileName),
                                        "Generating the External DLL."));

                    break;
                }
                // Queues the same pieces as the first group, minus the PLL reconfig generator, and
                // ends with a clearbox DQ/DQS generator.
                case ARRIAII:
                {
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    top_df_dir + outputFilename,
                                    outputFileName, outputFilename, append),
                                    "Generating the ALTMEMPHY Megafunction instance."));
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    common_df_dir + "alt_mem_phy_ac",
                                    outputFileName, outputFilename, true)));
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    common_df_dir + "alt_mem_phy_addr_cmd",
                                    outputFileName, outputFilename, true)));
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    datapath_df_dir + "alt_mem_phy_dp_io",
                                    outputFileName, outputFilename, true)));
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    datapath_df_dir + "alt_mem_phy_clk_reset",
                                    outputFileName, outputFilename, true)));
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    common_df_dir + "alt_mem_phy_postamble",
                                    outputFileName, outputFilename, true)));
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    common_df_dir + "alt_mem_phy_read_dp",
                                    outputFileName, outputFilename, true)));

                    if (local_if_drate.equalsIgnoreCase("HALF"))
                    {
                        generators
                                .add(new GeneratorMessage(newVelocityTx(
                                        common_df_dir
                                                + "alt_mem_phy_write_dp",
                                        outputFileName, outputFilename, true)));
                        if (phy_if_type_afi)
                            generators
                                    .add(new GeneratorMessage(newVelocityTx(
                                            common_df_dir
                                                    + "alt_mem_phy_rdata_valid",
                                            outputFileName, outputFilename, true)));
                    } else if (local_if_drate.equalsIgnoreCase("FULL"))
                    {
                        generators
                                .add(new GeneratorMessage(newVelocityTx(
                                        common_df_dir
                                                + "alt_mem_phy_write_dp_fr",
                                        outputFileName, outputFilename, true)));
                        if (phy_if_type_afi)
                            generators
                                    .add(new GeneratorMessage(newVelocityTx(
                                            common_df_dir
                                                    + "alt_mem_phy_rdata_valid",
                                            outputFileName, outputFilename, true)));
                    } else
                    {
                        throw new RuntimeException(
                                "Unknown local interface data rate");
                    }

                    if (dll_external)
                        generators
                                .add(new GeneratorMessage(new ExternalDLLGenerator(module,
                                        language, outputFileName),
                                        "Generating the External DLL."));

                    // Queued without a message and after the optional DLL, so it is the last
                    // family-specific step for this group.
                    generators
                            .add(new GeneratorMessage(new ClearboxDQDQSGenerator(
                                    outputFileName, qexec, module, language)));
                    break;
                }
                // No postamble piece here, and the address/command pieces come from the datapath
                // folder in afi mode but from the common folder otherwise; this group also queues
                // no external DLL.
                case CYCLONEIII:
                case TARPON:
                {
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    top_df_dir + outputFilename,
                                    outputFileName, outputFilename, append),
                                    "Generating the ALTMEMPHY Megafunction instance."));

                    // Clock/reset comes directly after the top template here, before the
                    // address/command pieces, whereas the other groups append it later.
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    datapath_df_dir + "alt_mem_phy_clk_reset",
                                    outputFileName, outputFilename, true)));

                    if (phy_if_type_afi)
                    {
                        generators
                                .add(new GeneratorMessage(newVelocityTx(
                                        datapath_df_dir + "alt_mem_phy_ac",
                                        outputFileName, outputFilename, true)));
                        generators
                                .add(new GeneratorMessage(newVelocityTx(
                                        datapath_df_dir + "alt_mem_phy_addr_cmd",
                                        outputFileName, outputFilename, true)));
                    } else
                    {
                        generators
                                .add(new GeneratorMessage(newVelocityTx(
                                        common_df_dir + "alt_mem_phy_ac",
                                        outputFileName, outputFilename, true)));
                        generators
                                .add(new GeneratorMessage(newVelocityTx(
                                        common_df_dir + "alt_mem_phy_addr_cmd",
                                        outputFileName, outputFilename, true)));
                    }

                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    datapath_df_dir + "alt_mem_phy_dp_io",
                                    outputFileName, outputFilename, true)));
                    generators
                            .add(new GeneratorMessage(newVelocityTx(
                                    common_df_dir + "alt_mem_phy_read_dp",
                                    outputFileName, outputFilename, true)));

                    if (local_if_drate.equalsIgnoreCase("HALF"))
                    {
                        generators
                                .add(new GeneratorMessage(newVelocityTx(
                                        common_df_dir
                                                + "alt_mem_phy_write_dp",
                                        outputFileName, outputFilename, true)));
                        if (phy_if_type_afi)
                            generators
                                    .add(new GeneratorMessage(newVelocityTx(
                                            common_df_dir
                                                    + "alt_mem_phy_rdata_valid",
                                            outputFileName, outputFilename, true)));
                    } else if (local_if_drate.equalsIgnoreCase("FULL"))
                    {
                        generators
                                .add(new GeneratorMessage(newVelocityTx(
                                        common_df_dir
                                                + "alt_mem_phy_write_dp_fr",
                                        outputFileName, outputFilename, true)));
                        if (phy_if_type_afi)
                            generators
                                    .add(new GeneratorMessage(newVelocityTx(
                                            common_df_dir
                                                    + "alt_mem_phy_rdata_valid",
                                            outputFileName, outputFilename, true)));
                    } else
                    {
                        throw new RuntimeException(
                                "Unknown local interface data rate");
                    }

                    break;
                }
                case STRATIXIII:
                case STRATIXIV:
                case HARDCOPYIII:
                case HARDCOPYIV:
                {
                    // This group builds generators directly, passing full template names with ".v"
                    // and phyHdlFilename; g is reassigned for each piece, which is safe because
                    // each instance is stored in the list before the next assignment.
                    Generator g = new VelocityGenerator(top_df_dir
                            + "alt_mem_phy.v", module, outputFileName,
                            phyHdlFilename, append);
                    generators
                            .add(new GeneratorMessage(g,
                                    "Generating the ALTMEMPHY Megafunction instance."));

                    // Appends to phyHdlFilename like every later piece; this oct-delay and the
                    // dq_io, dqs_op, dqs_ip and dm pieces appear only in this group.
                    g = new VelocityGenerator(datapath_df_dir
                            + "alt_mem_phy_oct_delay.v", module,
                            outputFileName, phyHdlFilename, true);
                    generators.add(new GeneratorMessage(g));
                    
                    {
                        
                        g = new VelocityGenerator(
                                datapath_df_dir + "alt_mem_phy_ac.v", module,
                                outputFileName, phyHdlFilename,
                                true);
                        generators.add(new GeneratorMessage(g));
                        g = new VelocityGenerator(
                                datapath_df_dir
                                        + "alt_mem_phy_addr_cmd.v", module,
                                outputFileName, phyHdlFilename, true);
                        generators.add(new GeneratorMessage(g));
                        
                    }

                    {
                        g = new VelocityGenerator(
                                datapath_df_dir + "alt_mem_phy_dp_io.v",
                                module, outputFileName, phyHdlFilename,
                                true);
                        generators.add(new GeneratorMessage(g));

                    }

                    g = new VelocityGenerator(datapath_df_dir
                            + "alt_mem_phy_dq_io.v", module, outputFileName,
                            phyHdlFilename, true);
                    generators.add(new GeneratorMessage(g));

                    g = new VelocityGenerator(datapath_df_dir
                            + "alt_mem_phy_clk_reset.v", module,
                            outputFileName, phyHdlFilename, true);

                    generators.add(new GeneratorMessage(g));
                    g = new VelocityGenerator(datapath_df_dir
                            + "alt_mem_phy_postamble.v", module,
                            outputFileName, phyHdlFilename, true);
                    generators.add(new GeneratorMessage(g));
                    g = new VelocityGenerator(common_df_dir
                            + "alt_mem_phy_read_dp_group.v", module,
                            outputFileName, phyHdlFilename, true);
                    generators.add(new GeneratorMessage(g));

                    // rdata_valid depends only on afi mode here, not on the data rate, unlike the
                    // other three groups.
                    if (phy_if_type_afi)
                    {
                        g = new VelocityGenerator(common_df_dir
                                + "alt_mem_phy_rdata_valid.v", module,
                                outputFileName, phyHdlFilename, true);
                        generators.add(new GeneratorMessage(g));                    
                    }
                    

                    // FULL is tested before HALF, both case-insensitively; any other string throws
                    // UnsupportedLocalIfDrate before g is queued, so the previous g is not queued
                    // twice.
                    if (local_if_drate.equalsIgnoreCase("FULL"))
                    {
                        g = new VelocityGenerator(datapath_df_dir
                                + "alt_mem_phy_write_dp_fr.v", module,
                                outputFileName, phyHdlFilename, true);
                    } else if (local_if_drate.equalsIgnoreCase("HALF"))
                    {
                        g = new VelocityGenerator(datapath_df_dir
                                + "alt_mem_phy_write_dp.v", module,
                                outputFileName, phyHdlFilename, true);
                    } else
                    {
                        throw new UnsupportedLocalIfDrate(local_if_drate);
                    }

                    generators.add(new GeneratorMessage(g));

                    g = new VelocityGenerator(datapath_df_dir
                            + "alt_mem_phy_dqs_op.v", module, outputFileName,
                            phyHdlFilename, true);

                    generators.add(new GeneratorMessage(g));

                    // Verilog appends the delay block into the PHY file. VHDL writes it to its own
                    // file, not appended and named without wrapFilename: for "ctl" this gives
                    // "ctl_alt_mem_phy_delay.vhd". Any other language throws UnsupportedHdl.
                    if (language == IModuleGenerateHDL.HDLLanguage.VERILOG)
                    {
                        g = new VelocityGenerator(common_df_dir
                                + "alt_mem_phy_delay.v", module,
                                outputFileName, phyHdlFilename, true);
                    } else if (language == IModuleGenerateHDL.HDLLanguage.VHDL)
                    {
                        String delay_block_outputname = outputFileName + "_alt_mem_phy_delay.vhd";
                        g = new VelocityGenerator(common_df_dir
                                + "alt_mem_phy_delay.vhd", module,
                                outputFileName, delay_block_outputname, false);                         
                    } else
                    {
                        throw new UnsupportedHdl(language);
                    }
                    generators.add(new GeneratorMessage(g));

                    g = new VelocityGenerator(datapath_df_dir
                            + "alt_mem_phy_dqs_ip.v", module, outputFileName,
                            phyHdlFilename, true);
                    generators.add(new GeneratorMessage(g));

                    g = new VelocityGenerator(datapath_df_dir + "alt_mem_phy_dm.v",
                            module, outputFileName, phyHdlFilename, true);
                    generators.add(new GeneratorMessage(g));

                    // Reads dll_external from the module again instead of the local copy; both
                    // come from the same parameter.
                    if (module.getValue("dll_external", Boolean.class).booleanValue())
                    {
                        g = new ExternalDLLGenerator(module, language,
                                outputFileName);
                        generators.add(new GeneratorMessage(g,
                                "Generating an External DLL."));
                    }

                    break;

                }
                // Any family outside the four groups stops generation with a RuntimeException that
                // escapes generateHDL.
                default:
                    throw new RuntimeException("Unrecognised family: "
                            + family.toString());
            }

            // Shared tail pieces for every family, always from the common folder and always
            // appended, so they rely on the family group having created the PHY file first.
            generators.add(new GeneratorMessage(newVelocityTx(common_df_dir
                    + "alt_mem_phy_mux", outputFileName, outputFilename,
                    true)
            ));
            generators.add(new GeneratorMessage(newVelocityTx(common_df_dir
                    + "alt_mem_phy_mimic", outputFileName, outputFilename,
                    true)
            ));
            generators
                    .add(new GeneratorMessage(newVelocityTx(
                            common_df_dir + "alt_mem_phy_mimic_debug",
                            outputFileName, outputFilename, true)));
            generators
                    .add(new GeneratorMessage(newVelocityTx(common_df_dir
                            + "alt_mem_phy_reset_pipe", outputFileName,
                            outputFilename, true)));

            // generics for the synthesis and the simulation sequencers
            Map<String, Object> synthGenerics = new HashMap<String, Object>();
            // Synthesis generics are always built with fast simulation DISABLED, and simulation
            // generics with the module's fast_simulation_en value; only the fast-mode wrapper uses
            // the simulation map.
            Map<String, Object> simGenerics = new HashMap<String, Object>();
            FastSimulation fastSimulation     = module.getValue("fast_simulation_en", FastSimulation.class);

            // sequencers
            switch (memtype)
            {
                // The QDR list ignores fast simulation, so both maps get identical lists.
                case QDR2:
                case QDR2P:
                    synthGenerics.put("qdrii_sequencer_generics", createQDRIISequencerGenericList(module));
                    simGenerics.put("qdrii_sequencer_generics", createQDRIISequencerGenericList(module));
                    break;
                case DDR:
                case DDR2:
                {
                    // In afi mode DDR and DDR2 reuse the DDR3 builder and the
                    // "ddr3_sequencer_generics" key; otherwise they use the DDR builder and the
                    // "ddr_sequencer_generics" key.
                    if (phy_if_type_afi)
                    {
                        synthGenerics.put("ddr3_sequencer_generics", createDdr2AfiSequencerGenericList(module, FastSimulation.DISABLED));
                        simGenerics.put("ddr3_sequencer_generics", createDdr2AfiSequencerGenericList(module, fastSimulation));
                    } else
                    {
                        synthGenerics.put("ddr_sequencer_generics", createDDRSequencerGenericList(module, FastSimulation.DISABLED));
                        simGenerics.put("ddr_sequencer_generics", createDDRSequencerGenericList(module, fastSimulation));
                    }
                    break;
                }
                case DDR3:
                {
                    synthGenerics.put("ddr3_sequencer_generics", createDDR3SequencerGenericList(module, FastSimulation.DISABLED));
                    simGenerics.put("ddr3_sequencer_generics", createDDR3SequencerGenericList(module, fastSimulation));
                    break;
                }

                // Any other memory type stops generation; UnsupportedMemoryType is not caught
                // here.
                default:
                    throw new UnsupportedMemoryType(memtype);

            }

            

            // Output names without prefix and jar template paths for the sequencer and its wrapper
            // all come from GenUtils, keyed by memory type and afi mode, with levelling also
            // affecting the sequencer path.
            String sequencer_noprefix = GenUtils.getSequencerProjectNameNoPreffix(outputFileName, memtype, phy_if_type_afi); 
            String sequencerWrapper_noprefix = GenUtils.getSequencerWrapperProjectNameNoPreffix(outputFileName, memtype, phy_if_type_afi);
            
            String sequencerJarPath = GenUtils.getSequencerJarPath(memtype, phy_if_type_afi, levelling);
            String sequencerWrapperJarPath = GenUtils.getSequencerWrapperJarPath(memtype, phy_if_type_afi);
            
            try
            {
                // When this check is false the sequencer ".vhd" resource is copied unchanged; when
                // true it is rendered as a VHDL template with synthGenerics into its own
                // non-appended file.
                boolean generate_encrypted_seq = GenUtils.isSequencerClearAndPrefixed(memtype, phy_if_type_afi);
                
                GeneratorMessage seq_gm;
                
                if (!generate_encrypted_seq)
                {
                    // Progress is printed to standard output in addition to the logger.
                    System.out.println("#AFI !afi generate sequencer: " + sequencerJarPath + ".vhd");
                    seq_gm = new GeneratorMessage(new CopyResource(sequencerJarPath + ".vhd",
                            "",
                            this.getClass().getClassLoader()));
                } else
                {
                    System.out.println("#AFI afi generate sequencer: " + sequencerJarPath + " " + sequencer_noprefix);
                    seq_gm = new GeneratorMessage(
                            newVelocityTxVhdl(
                                    synthGenerics,
                                sequencerJarPath,
                                outputFileName,
                                sequencer_noprefix, 
                                false)
                        );

                }
                // Only one of the two sequencer generators is queued.
                generators.add(seq_gm);
            } catch (FileNotFoundException e) 
            {
                // A missing sequencer resource only logs a warning; the sequencer is skipped and
                // the rest of the queue, including its wrapper, still runs.
                Utils.warning(logger, "Couldn't find encrypted sequencer. Skipping");
            }

            {
                System.out.println("#AFI generate sequencer wrapper: " + sequencerWrapperJarPath + " " + outputFileName
                      + " " + sequencerWrapper_noprefix);
                // The wrapper is always rendered as Verilog with synthGenerics into its own file,
                // replacing any previous one.
                generators.add(new GeneratorMessage(
                        newVelocityTx(
                                synthGenerics,
                            sequencerWrapperJarPath,
                            outputFileName,
                            sequencerWrapper_noprefix, 
                            false)
                    )
                );

                
                // The fast-mode wrapper is produced only when fast simulation is FAST or SUPERFAST
                // and a simulation model was requested; it uses simGenerics and writes to the
                // wrapper name plus "_fast_mode".
                if ((fastSimulation != FastSimulation.DISABLED) && simgenModel)
                {
                    System.out.println("#AFI generate sequencer wrapper fast mode: " + sequencerWrapperJarPath + " " + sequencerWrapper_noprefix
                                + "_fast_mode");
                    Generator g = newVelocityTx(
                            simGenerics,
                        sequencerWrapperJarPath,
                        outputFileName,
                        sequencerWrapper_noprefix + "_fast_mode", 
                        false);

                    generators.add(new GeneratorMessage(g));
                }
            }

            // Pin-planner and I/O assignment files are queued only when the module is a
            // NewPhyModel.
            if (module instanceof NewPhyModel)
            {
                generators.add(new GeneratorMessage(new PinPlannerFileGenerator(outputFileName,
                        module),
                        "Generating the Pin Planner file."));
                generators.add(new GeneratorMessage(
                        new PinPlannerTCLReplacementGenerator(outputFileName,
                                module,
                                ModuleGenerateHDL.PhyController.Phy),
                        "Generating the I/O Assignments script." ));
            }

            // Runs the queue in insertion order, each generator writing into outputDir.
            for (Iterator<GeneratorMessage> it = generators.iterator(); it.hasNext();)
            {
                GeneratorMessage m =  it.next();
                Generator g = m.generator();
                try
                {
                    // Starts from the negative start time so that adding the end time leaves the
                    // elapsed time: start 1000 gives -1000, end 1250 gives 250 ms.
                    long thegenerator_starttime = -System.currentTimeMillis();
                    Utils.debug(logger,
                                "Running generator: " + g);
                    String msg = m.message();
                    if (msg != null)
                        Utils.info(logger, msg);
                    g.generate(outputDir);

                    thegenerator_starttime += System.currentTimeMillis();
                    Utils.debug(logger, "Generation of "
                            + g.toString() + " took: " +thegenerator_starttime
                            + " ms");

                   
                } catch (GenerateFailed e)
                {
                    // With the work-around enabled a failed generator is logged and the loop moves
                    // to the next one; otherwise the exception reaches the outer handler and the
                    // remaining generators are skipped.
                    if (WorkArounds.allowGenerationOfFilesToFail())
                    {
                        Utils.error(logger,
                                e.getMessage());
                        e.printStackTrace();
                    } else
                    {
                        throw e;
                    }

                }
            }
        } catch (GenerateFailed e)
        {
            // The failure is logged and the method returns normally, so callers learn of it only
            // through the logger.
            Utils.error(logger, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Used for phyHdlFilename; a static final constant is usable above its declaration.
     */
    private final static String VERILOG_EXT = ".v";

    /**
     * Maps module parameters to QDR sequencer generics, renaming some: READ_LAT_WIDTH becomes
     * LATENCY_COUNTER_WIDTH, LOCAL_IF_AWIDTH becomes ADDR_WIDTH and
     * RESYNC_CALIBRATION_AND_SETUP_EN becomes ENABLE_CALIBRATION. The list order is the order of
     * insertion.
     */
    static protected List<altera.gen.velocity.generics.Generic> createQDRIISequencerGenericList(
            IModule module)
    {
        LinkedList<Generic> list  = new LinkedList<Generic>();
        list.add(new Generic("QDRII_MEM_DLL_NUM_CLK_CYCLES", Utils.paramI(module, "QDRII_MEM_DLL_NUM_CLK_CYCLES") ));
        list.add(new Generic("LATENCY_COUNTER_WIDTH", Utils.paramI(module, "READ_LAT_WIDTH") ));
        list.add(new Generic("DWIDTH_RATIO", Utils.paramI(module, "DWIDTH_RATIO") ));
        list.add(new Generic("ADDR_WIDTH", Utils.paramI(module, "LOCAL_IF_AWIDTH") ));
        list.add(new Generic("MEM_IF_CS_WIDTH", Utils.paramI(module, "mem_if_cs_width") ));
        list.add(new Generic("MEM_IF_DWIDTH", Utils.paramI(module, "MEM_IF_DWIDTH") ));
        list.add(new Generic("MEM_IF_DQ_PER_DQS", Utils.paramI(module, "MEM_IF_DQ_PER_DQS") ));
        list.add(new Generic("MEM_IF_DM_WIDTH", Utils.paramI(module, "MEM_IF_DM_WIDTH") ));
        list.add(new Generic("SCAN_CLK_DIVIDE_BY", Utils.paramI(module, "SCAN_CLK_DIVIDE_BY") ));
        // A boolean parameter passed with INTEGER type, so the generic is declared as an integer
        // rather than a boolean.
        list.add(new Generic("ENABLE_CALIBRATION", Generic.EGenericType.INTEGER, Boolean.valueOf(Utils.paramB(module, "RESYNC_CALIBRATION_AND_SETUP_EN"))));
        list.add(new Generic("MEM_IF_PRESET_RLAT", Utils.paramI(module, "mem_if_preset_rlat") ));
        
        return list;
    }

    /**
     * Builds the DDR (non-afi) sequencer generics; fastSim only affects the one-bit resync
     * calibration flag.
     */
    static protected List<altera.gen.velocity.generics.Generic> createDDRSequencerGenericList(
            IModule module, FastSimulation fastSim)
    {
        LinkedList<Generic> list = new LinkedList<Generic>();
        list.add(new Generic("FAMILY", Utils.paramS(module, "family")));
        list
                .add(new Generic("CLOCK_INDEX_WIDTH", Utils.paramI(module,
                        "CLOCK_INDEX_WIDTH")));
        list.add(new Generic("DWIDTH_RATIO", Utils.paramI(module,
                "DWIDTH_RATIO")));
        list.add(new Generic("LOCAL_IF_BURST_LENGTH", Utils.paramI(module,
                "LOCAL_IF_BURST_LENGTH")));
        list.add(new Generic("LOCAL_BURST_LEN_BITS", Utils.paramI(module,
                "LOCAL_BURST_LEN_BITS")));
        list.add(new Generic("LOCAL_IF_DWIDTH", Utils.paramI(module,
                "LOCAL_IF_DWIDTH")));
        list.add(new Generic("LOCAL_IF_AWIDTH", Utils.paramI(module,
                "LOCAL_IF_AWIDTH")));
        // The Avalon type string is added as a sized string generic with the bounds 0 and 39
        // rather than as a plain generic.
        list.add(new SizedVerilogGeneric("LOCAL_IF_TYPE_AVALON_STR",
                Generic.EGenericType.STRING, Utils.paramS(module,
                        "LOCAL_IF_TYPE_AVALON_STR"), 0, 39));
        list.add(new Generic("PLL_STEPS_PER_CYCLE", Utils.paramI(module,
                "PLL_STEPS_PER_CYCLE")));
        list
                .add(new Generic("READ_LAT_WIDTH", Utils.paramI(module,
                        "READ_LAT_WIDTH")));
        list.add(new Generic("TRAINING_DATA_WIDTH", Utils.paramI(module,
                "TRAINING_DATA_WIDTH")));
        // Boolean parameters are passed with INTEGER type, so each is declared as an integer
        // generic.
        list
                .add(new Generic("RESYNC_CALIBRATION_AND_SETUP_EN",
                        Generic.EGenericType.INTEGER, Boolean.valueOf(Utils.paramB(
                                module, "RESYNC_CALIBRATION_AND_SETUP_EN"))));
        list
                .add(new Generic("POSTAMBLE_CALIBRATION_AND_SETUP_EN",
                        Generic.EGenericType.INTEGER, Boolean.valueOf(Utils.paramB(
                                module, "POSTAMBLE_CALIBRATION_AND_SETUP_EN"))));
        list.add(new Generic("MIMIC_PATH_TRACKING_EN", Generic.EGenericType.INTEGER,
                Boolean.valueOf(Utils.paramB(module, "MIMIC_PATH_TRACKING_EN"))));
        // True for FAST or SUPERFAST; since the synthesis map always passes DISABLED, only the
        // simulation list can enable it.
        list
                .add(new Generic("RESYNC_CALIBRATE_ONLY_ONE_BIT_EN",
                        Generic.EGenericType.INTEGER, Boolean.valueOf(
                                fastSim != FastSimulation.DISABLED)));
        // Debug is fixed off for this sequencer whatever the module settings.
        list.add(new Generic("ENABLE_DEBUG", 0));
        
        // Taken from the enable_v72_rsu parameter and passed as an integer generic.
        list
                .add(new Generic("ENABLE_V72_RSU",
                               Generic.EGenericType.INTEGER,
                               Boolean.valueOf(Utils.paramB(module, "enable_v72_rsu"))));

        return list;
    }
    
    /**
     * Returns the third of exactly six version numbers, for example 150 from {8, 0, 150, 0, 0, 0};
     * it returns 0 when no version info exists, the array is null or not six long, or reading
     * fails with IOException.
     */
    public static int findMegacoreBuildNum(ClassLoader cl)
    {
        int build = 0;
        try {            
            MegaCoreVersionInfo version = MegaCoreVersionInfo.createVersionInfo(cl);
            if (version != null)
            {
                int[] numbers = version.getNumbers();
                if ((numbers != null) && (numbers.length == 6))
                    build = numbers[2];
            }
            
        } catch (IOException e)
        {
        }
        return build;
    }
    
    /**
     * Looks up the version info through the class loader of this class.
     */
    public static int findMegacoreBuildNum()
    {
        return findMegacoreBuildNum(S2GenerateHDL.class.getClassLoader());
    }

    /**
     * Builds the DDR3-style sequencer generics, also used for DDR and DDR2 in afi mode; several
     * values below branch on memtype, speed grade, family, levelling and fastSim.
     */
    static protected List<altera.gen.velocity.generics.Generic> createDDR3SequencerGenericList(
            IModule module, FastSimulation fastSim)
    {
        LinkedList<Generic> list = new LinkedList<Generic>();

        // The speed grade gets a "C" prefix, so "3" becomes "C3".
        list.add(new Generic("SPEED_GRADE", "C"
                + Utils.paramS(module, "speed_grade")));
        list.add(new Generic("MEM_IF_DQS_WIDTH", Utils.paramI(module,
                "MEM_IF_DQS_WIDTH")));
        list.add(new Generic("MEM_IF_DWIDTH", Utils.paramI(module,
                "MEM_IF_DWIDTH")));
        list.add(new Generic("MEM_IF_DM_WIDTH", Utils.paramI(module,
                "MEM_IF_DM_WIDTH")));

        list.add(new Generic("MEM_IF_DQ_PER_DQS", Utils.paramI(module,
                "MEM_IF_DQ_PER_DQS")));
        list.add(new Generic("DWIDTH_RATIO", Utils.paramI(module,
                "DWIDTH_RATIO")));
        list.add(new Generic("CLOCK_INDEX_WIDTH", Utils.paramI(module,
                "CLOCK_INDEX_WIDTH")));
        list.add(new Generic("MEM_IF_CLK_PAIR_COUNT", Utils.paramI(module,
                "MEM_IF_CLK_PAIR_COUNT")));

        list.add(new Generic("MEM_IF_ADDR_WIDTH", Utils.paramI(module,
                "MEM_IF_ADDR_WIDTH")));
        list.add(new Generic("MEM_IF_BANKADDR_WIDTH", Utils.paramI(module,
                "MEM_IF_BANKADDR_WIDTH")));
        list.add(new Generic("MEM_IF_CS_WIDTH", Utils.paramI(module,
                "MEM_IF_CS_WIDTH")));

        // Fixed to 0, independent of the module parameters.
        list.add(new Generic("RESYNCHRONISE_AVALON_DBG", 0));
        list.add(new Generic("DBG_A_WIDTH", Utils.paramI(module, "DBG_A_WIDTH")));
        list.add(new Generic("DQS_PHASE_SETTING", Utils.paramI(module,
                "DQS_PHASE_SETTING")));
        list.add(new Generic("SCAN_CLK_DIVIDE_BY", Utils.paramI(module,
                "SCAN_CLK_DIVIDE_BY")));

        list.add(new Generic("PLL_STEPS_PER_CYCLE", Utils.paramI(module,
                "PLL_STEPS_PER_CYCLE")));

        list.add(new Generic("MEM_IF_CLK_PS", Utils.paramI(module,
                "MEM_IF_CLK_PS")));
        list.add(new Generic("DQS_DELAY_CTL_WIDTH", Utils.paramI(module,
                "DQS_DELAY_CTL_WIDTH")));

        // Memory type is parsed again from the module; only DDR3, DDR2 and DDR add MEM_IF_MEMTYPE,
        // and any other type adds no such generic.
        EMemoryType memtype = EMemoryType.fromString(Utils.paramS(module,
                "mem_if_memtype"));
        if (memtype == EMemoryType.DDR3)
            list.add(new Generic("MEM_IF_MEMTYPE", "DDR3"));
        else if (memtype == EMemoryType.DDR2)
        {
            list.add(new Generic("MEM_IF_MEMTYPE", "DDR2"));
        } else if (memtype == EMemoryType.DDR)
        {
            list.add(new Generic("MEM_IF_MEMTYPE", "DDR"));
        }

        list.add(new Generic("RANK_HAS_ADDR_SWAP", Utils.paramI(module,
                "RANK_HAS_ADDR_SWAP")));

        list.add(new Generic("MEM_IF_MR_0", Utils.paramI(module,
                "mem_if_mr_0")));
        list.add(new Generic("MEM_IF_MR_1", Utils.paramI(module,
                "mem_if_mr_1")));
        list.add(new Generic("MEM_IF_MR_2", Utils.paramI(module,
                "mem_if_mr_2")));
        list.add(new Generic("MEM_IF_MR_3", Utils.paramI(module,
                "mem_if_mr_3")));

        // A boolean passed with INTEGER type, as in the other builders.
        list.add(new Generic("MEM_IF_OCT_EN", Generic.EGenericType.INTEGER, Boolean.valueOf(Utils
                .paramB(module, "MEM_IF_OCT_EN"))));

        // version info
        list.add(new Generic("IP_BUILDNUM", findMegacoreBuildNum()));

        list.add(new Generic("FAMILY", Utils.paramS(module, "FAMILY")));
        list.add(new Generic("FAMILYGROUP_ID", Utils.paramI(module,
                "FAMILYGROUP_ID")));
        list.add(new Generic("MEM_IF_ADDR_CMD_PHASE", Utils.paramI(module,
                "MEM_IF_ADDR_CMD_PHASE")));

        // Both default to 0 and keep that value unless the fast-simulation switch sets them;
        // reduce_sim_time is always set there.
        int dss_tinit_rst_us = 0;
        int reduce_sim_time = 0;
        // Assigned in every branch of the switch below, including default, so it is always set
        // before use.
        int capabilities_ddr3_synth;

        // The clock frequency is a Double and is unboxed in the comparison below.
        IDeviceFamily.ESpeedGrade e_speed_grade = Utils
                .speedGradeFromString(Utils.paramS(module, "speed_grade"));
        Double freq = Utils.paramD(module, "mem_if_clk_mhz");
        boolean has_DM = Utils.paramBS(module, "mem_if_dm_pins_en");

        // sequencer capabilities for synthesis depend on speed grade, clock and DM pins
        switch (e_speed_grade)
        {
            // Only speed grade 2 depends on frequency: 533.0 MHz with DM pins gives 255 and
            // without gives 253, while exactly 400.0 is not above 400 and gives 985 or 729. Grades
            // 3, 4 and 4L give 985 with DM pins and 729 without; any other grade gives 217.
            case SG_2:
                if (freq > 400.0)
                {
                    if (has_DM)
                        capabilities_ddr3_synth = 255;
                    else
                        capabilities_ddr3_synth = 253;

                } else
                {
                    if (has_DM)
                        capabilities_ddr3_synth = 985;
                    else
                        capabilities_ddr3_synth = 729;
                }
                break;
            case SG_3:
                if (has_DM)
                    capabilities_ddr3_synth = 985;
                else
                    capabilities_ddr3_synth = 729;
                break;
            case SG_4:
                if (has_DM)
                    capabilities_ddr3_synth = 985;
                else
                    capabilities_ddr3_synth = 729;
                break;
            case SG_4L:
                if (has_DM)
                    capabilities_ddr3_synth = 985;
                else
                    capabilities_ddr3_synth = 729;
                break;
            default:
                capabilities_ddr3_synth = 217;
        }

        int dssCapabilities;
        int dss_tinit_tck_us;

        // DISABLED uses the synthesis capabilities and the module's init times, reading
        // dss_tinit_rst only for DDR3; FAST uses 2, 128 and 200/200; SUPERFAST uses 1, 0 and
        // 200/200.
        switch (fastSim)
        {
            case DISABLED:
                reduce_sim_time = 0;
                dssCapabilities = capabilities_ddr3_synth;
                dss_tinit_tck_us = Utils.paramI(module, "dss_tinit_tck");
                if (memtype == EMemoryType.DDR3)
                    dss_tinit_rst_us = Utils.paramI(module, "dss_tinit_rst");
                break;
            case FAST:
                reduce_sim_time = 2;
                dssCapabilities = 128;
                dss_tinit_tck_us = 200;
                dss_tinit_rst_us = 200;
                break;
            case SUPERFAST:
                reduce_sim_time = 1;
                dssCapabilities = 0;
                dss_tinit_tck_us = 200;
                dss_tinit_rst_us = 200;
                break;
            default:
                throw new RuntimeException("Unknown value for fastsimulation mode:" +
                        fastSim);
        }

        IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(module, "family"));
        boolean levelling = module.getValue("levelling", Boolean.class).booleanValue();
        
        // Applied after the fast-simulation choice and overrides it: for DDR, DDR2, or DDR3
        // without levelling, capabilities become 2048 on CYCLONEIII or TARPON and 0 on any other
        // family. For example, DDR2 with FAST has its 128 replaced by 0 off those two families.
        if ((memtype == EMemoryType.DDR2) || (memtype == EMemoryType.DDR) ||
                ((memtype == EMemoryType.DDR3) && !levelling))
        {
            if (family.equals(IDeviceFamily.EDeviceFamily.CYCLONEIII) || 
                    family.equals(IDeviceFamily.EDeviceFamily.TARPON))
            {
                dssCapabilities = 2048;
            }
            else
                dssCapabilities  = 0;
        }

        // Emitted only after both the speed-grade and memtype overrides are applied.
        list.add(new Generic("CAPABILITIES", dssCapabilities));

        list.add(new Generic("WRITE_DESKEW_T10", Utils.paramI(module,
                "write_deskew_t10")));
        list.add(new Generic("WRITE_DESKEW_T9NI", Utils.paramI(module,
                "write_deskew_t9ni")));
        list.add(new Generic("WRITE_DESKEW_T9I", Utils.paramI(module,
                "write_deskew_t9i")));
        list.add(new Generic("WRITE_DESKEW_RANGE", Utils.paramI(module,
                "write_deskew_range")));

        // The module's DLL delay chain length is passed through as IOE_PHASES_PER_TCK.
        list.add(new Generic("IOE_PHASES_PER_TCK", Utils.paramI(module,
                "dll_delay_chain_length")));
        // Fixed values, not taken from module parameters.
        list
                .add(new Generic("ADV_LAT_WIDTH", 5));
        list
                .add(new Generic("RDP_ADDR_WIDTH", 4));
        list.add(new Generic("IOE_DELAYS_PER_PHS",
                5));
        list.add(new Generic("SINGLE_DQS_DELAY_CONTROL_CODE", 0));
        list.add(new Generic("SNOOP_MRS", 0));
        list.add(new Generic("PRESET_RLAT", 0));

        // DQS capture enable is off for the Cyclone III style families
        if (family.equals(IDeviceFamily.EDeviceFamily.CYCLONEIII) || 
                family.equals(IDeviceFamily.EDeviceFamily.TARPON))
            list.add(new Generic("MEM_IF_DQS_CAPTURE_EN", 0));
        else
            list.add(new Generic("MEM_IF_DQS_CAPTURE_EN", 1));

        // REDUCE_SIM_TIME is 0, 1 or 2 depending on fastSim, as set in the switch above.
        list.add(new Generic("REDUCE_SIM_TIME", reduce_sim_time));
        list.add(new Generic("TINIT_TCK", dss_tinit_tck_us));
        // Non-DDR3 types always get 0 here, discarding the 200 set in FAST or SUPERFAST mode.
        if (memtype == EMemoryType.DDR3)
            list.add(new Generic("TINIT_RST", dss_tinit_rst_us));
        else
            list.add(new Generic("TINIT_RST", 0));

        // Becomes 1 only when the debug port is exported.
        int generate_additional_dbg = 0;

        boolean export_debug_port = module.getValue("export_debug_port", Boolean.class).booleanValue();

        if (export_debug_port)
            generate_additional_dbg = 1;
        list.add(new Generic("GENERATE_ADDITIONAL_DBG_RTL",
                generate_additional_dbg));

        // Chip-select count drives ranks per slot: 1 gives 1 and any larger count gives 2, so 4
        // chip selects still give 2.
        int num_ranks = module.getValue("mem_if_cs_width", Integer.class).intValue();

        // Always one chip select per rank.
        list.add(new Generic("MEM_IF_CS_PER_RANK", 1));

        if (num_ranks == 1) {
            list.add(new Generic("MEM_IF_RANKS_PER_SLOT", 1));
        } else if (num_ranks > 1) {
            list.add(new Generic("MEM_IF_RANKS_PER_SLOT", 2));
        }
        else
            new RuntimeException("Unsupported number of ranks.");


        return list;
    }

    /**
     * Returns the DDR3 builder's list unchanged; its memtype branches still produce DDR- or
     * DDR2-specific MEM_IF_MEMTYPE, CAPABILITIES and TINIT_RST values.
     */
    static protected List<altera.gen.velocity.generics.Generic> createDdr2AfiSequencerGenericList(
            IModule module, FastSimulation fastsimulation)
    {
        List<Generic> list = createDDR3SequencerGenericList(module,
                fastsimulation);
        
        return list;
    }

}
