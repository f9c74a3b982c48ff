/*
 * Produces the example-design files for a DDR, DDR2 or DDR3 high-performance controller module.
 * The interface setters store the HDL language, the output directory and the simulation-model
 * flag; the other setters do nothing. generateHDL builds an ordered list of generators and copies
 * one OCP file into place at once. It then runs each generator against the output directory.
 * Controller generics from createControllerGenericList reach the Velocity templates under
 * "controller_generics". setGenerationLanguage and setDestinationPaths must be called before
 * generateHDL, because it reads both fields.
 */
package altera.gen.ddr;

import altera.gen.CopyResource;
import altera.gen.GenerateFailed;
import altera.gen.GenerateSim;
import altera.gen.Generator;
import altera.gen.PinPlannerFileGenerator;
import altera.gen.PinPlannerTCLReplacementGenerator;
import altera.gen.VelocityGenerator;
import altera.gen.europa.DDREuropaWrapper;
import altera.gen.iptb.ModuleGenerateHDL;
import altera.gen.velocity.generics.Generic;
import altera.timing.GenerateExampleTopSDC;
import altera.util.EMemoryType;
import altera.util.UnsupportedMemoryType;
import altera.util.Utils;
import altera.util.WorkArounds;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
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
import java.util.Vector;

public class S2GenerateHDL implements IModuleGenerateFromIPTB2
{
	private final IModule module;
	/**
	 * Stays null until setGenerationLanguage is called; generateHDL passes it to the generators
	 * and to Utils.extensionFromLanguage.
	 */
	private IModuleGenerateHDL.HDLLanguage language = null;
        /**
         * Set only by setDestinationPaths; every generator writes under it, and the OCP file is
         * copied into it.
         */
        private File outputDir;
	/**
	 * Together with the module's fast-simulation setting, decides whether the extra fast-mode
	 * wrapper is generated.
	 */
	private boolean simgenModel;

	public S2GenerateHDL(IModule module) {
		this.module = module;
	}

	public void setQuartusProject(File project) {
	}

	public void setQuartusRootdir(File rootDir) {
	}

	public void setFilesToSkipGeneration(Collection<String> selectedFiles) {
	}


	/**
	 * Only genModel is stored; the language passed here is not kept, and generation uses the value
	 * from setGenerationLanguage.
	 */
	public void setSimulationOutput(boolean genModel, IModuleGenerateHDL.HDLLanguage language) {
		simgenModel = genModel;
	}

	public void setGenerationLanguage(IModuleGenerateHDL.HDLLanguage language) {
		this.language = language;
	}

        public void setDestinationPaths(File reportDir, File outputDir) {
            this.outputDir = outputDir;
        }
	
	/**
	 * Always returns false, so a request to cancel generation is never accepted.
	 */
	public boolean cancelGeneration() { return false; }

	public void setFilesToGenerate(Collection<IModuleGenerateFromIPTB.EIPTBFileType> fileTypes) {
	}

        public void enableGreybox(boolean greyBox) {
        }

	/**
	 * Errors from generators and missing resources are logged through the logger, not thrown.
	 * RuntimeExceptions, such as an unknown memory type, wizard name or OCP copy failure, still
	 * escape to the caller.
	 */
	public void generateHDL(String wrapperName,
							IMessageLogger logger,
							IQuartusSynthLink reporter)
        {
            try {
                // A Vector keeps insertion order, so generators run in the order they are added
                // below.
                Collection<Generator> generators = new Vector<Generator>();


                Utils.info(logger, "Generating the Example Design.");
                generators.add(new DDREuropaWrapper(module, language, wrapperName));
                generators.add(new GenerateSim(wrapperName, module, language));

                VelocityGenerator gen;
                Map<String, Object> map;
                // This map is shared by the LFSR generator and the normal wrapper generator, with
                // fastSim set to false.
                map = new HashMap<String, Object>();
                map.put("controller_generics", createControllerGenericList(module));
                map.put(VelocityGenerator.KEY_FASTSIM, false);
                // Only DDR, DDR2 and DDR3 pass the switch below; any other type throws before any
                // generator is created.
                EMemoryType memtype = EMemoryType.fromString(module.getValue("mem_if_memtype", String.class));
                String ex_lfsr8;
                String wrapperTemplate;
                String fastModeOutputName;
                String encryptedController;
                String lang_ext = Utils.extensionFromLanguage(language);
                // The template name is "ex_lfsr8" plus the extension that
                // Utils.extensionFromLanguage returns for the chosen language; the output name
                // then gets the wrapper prefix.
                ex_lfsr8 = "ex_lfsr8" + lang_ext;
                // DDR and DDR2 share the same templates and encrypted controller; for each family,
                // "ctl_ecc_en" picks the ECC or the plain wrapper, together with its fast-mode
                // output name.
                switch (memtype) {
                    case DDR:
                    case DDR2:
                        if (module.getValue("ctl_ecc_en", Boolean.class)) {
                            wrapperTemplate = "auk_ddr_hp_controller_ecc_wrapper.v";
                            fastModeOutputName = "auk_ddr_hp_controller_ecc_wrapper_fast_mode.v";
                        } else {
                            wrapperTemplate = "auk_ddr_hp_controller_wrapper.v";
                            fastModeOutputName = "auk_ddr_hp_controller_wrapper_fast_mode.v";
                        }
                        encryptedController = "auk_ddr_hp_controller.vhd";
                        break;
                    case DDR3:
                        if (module.getValue("ctl_ecc_en", Boolean.class)) {
                            wrapperTemplate = "auk_ddr3_hp_controller_ecc_wrapper.v";
                            fastModeOutputName = "auk_ddr3_hp_controller_ecc_wrapper_fast_mode.v";
                        } else {
                            wrapperTemplate = "auk_ddr3_hp_controller_wrapper.v";
                            fastModeOutputName = "auk_ddr3_hp_controller_wrapper_fast_mode.v";
                        }
                        encryptedController = "auk_ddr3_hp_controller.vhd";
                        break;
                    default:
                        throw new RuntimeException("Assert unknown memtype" + memtype);
                }

                gen = new VelocityGenerator(ex_lfsr8, map, module, wrapperName, VelocityGenerator.wrapFilename(ex_lfsr8, wrapperName), false);
                generators.add(gen);

                // This constructor runs outside the inner try, so a FileNotFoundException here
                // goes to the outer catch and ends generation before any generator has run.
                CopyResource cr = new CopyResource(encryptedController, "", this.getClass().getClassLoader());
                generators.add(cr);
                gen = new VelocityGenerator(wrapperTemplate, map, module, wrapperName, VelocityGenerator.wrapFilename(wrapperTemplate, wrapperName), false);
                generators.add(gen);
                // A missing ECC resource is only logged here, and generation goes on without it.
                if (module.getValue("ctl_ecc_en", Boolean.class)) {
                     try {
                         Utils.info(logger, "Generating the Error Code Detection and Correction Logic.");
                         generators.add(new CopyResource("altmemecc.vhd", "", this.getClass().getClassLoader()));
                     } catch (java.io.FileNotFoundException e) {
                         e.printStackTrace();
                         Utils.error(logger, "Generation error: " + e.getMessage());
                     }
                 }

                // The fast-mode wrapper is added only when fast simulation is not DISABLED and a
                // simulation model was requested. A new map is needed because VelocityGenerator
                // keeps its map by reference; putting fastSim true into the shared map would
                // change the wrappers already added.
                if (module.getValue("fast_simulation_en", FastSimulation.class) != FastSimulation.DISABLED
                        && simgenModel) {
                    // Generate the wrapper again with the constant "fastSim" having a
                    // value of "true".
                    map = new HashMap<String, Object>();
                    map.put("controller_generics", createControllerGenericList(module));
                    map.put(VelocityGenerator.KEY_FASTSIM, true);

                    // Uses the same template as the normal wrapper but writes to the prefixed
                    // fast-mode output name.
                    gen = new VelocityGenerator(wrapperTemplate, map, module, wrapperName, VelocityGenerator.wrapFilename(fastModeOutputName, wrapperName), false);
                    generators.add(gen);
                }

                // Copy over the relevant OCP file.
                String wizardName = module.getElementClass().getName();
                String ocpFilePrefix = "";
                String coreName = "";
                // altmemddr and altmemddr2 share the "ddr_hp_controller" prefix but use different
                // core directories; any other wizard name throws.
                if (wizardName.equals("altmemddr")) {
                    ocpFilePrefix = "ddr_hp_controller";
                    coreName = "ddr_high_performance_controller";
                } else if (wizardName.equals("altmemddr2")) {
                    ocpFilePrefix = "ddr_hp_controller";
                    coreName = "ddr2_high_performance_controller";
                } else if (wizardName.equals("altmemddr3")) {
                    ocpFilePrefix = "ddr3_hp_controller";
                    coreName = "ddr3_high_performance_controller";
                } else {
                    throw new RuntimeException("Could not recognize wizard name " + wizardName);
                }

                File ocpFile;
                // The source is lib/auk_<prefix>.ocp under the directory that
                // WorkArounds.megacoreDir returns for the core name.
                ocpFile = new File(WorkArounds.megacoreDir(coreName), "lib/auk_" + ocpFilePrefix + ".ocp");

                try {
                    // The copy happens at once, before any generator runs. An IOException becomes
                    // a RuntimeException, which the catches of generateHDL do not handle.
                    Utils.copyFile(ocpFile, new File(outputDir, "auk_" + ocpFilePrefix + ".ocp"));
                }
                catch (IOException e)
                {
                    throw new RuntimeException(e);
                }

                Utils.info( logger, "Generating the Pin Planner file.");
                PinPlannerFileGenerator pin = new PinPlannerFileGenerator(wrapperName, module);
                generators.add(pin);

                // The controller's HDL synthesis constraints are produced here as well.
                PinPlannerTCLReplacementGenerator tclGenerator =
                        new PinPlannerTCLReplacementGenerator(wrapperName,
                                                              module,
                                                              ModuleGenerateHDL.PhyController.Controller);

                generators.add(tclGenerator);

                Utils.info(logger, "Generating the Synopsys Design Constraints file for the example top level.");
                // The output name for this SDC file is the wrapper name followed by
                // "_example_top".
                generators.add(new GenerateExampleTopSDC(module, wrapperName + "_example_top"));

                int numErrors = 0;
                // Runs each generator in order against outputDir. On GenerateFailed, if
                // WorkArounds.allowGenerationOfFilesToFail() is true, the error is logged and the
                // loop goes on; otherwise it is rethrown, the remaining generators are skipped,
                // and the outer catch logs it.
                for (Iterator<Generator> i = generators.iterator(); i.hasNext(); )
                {
                    Generator g = i.next();
                    try {
                        g.generate(outputDir);
                    } catch (GenerateFailed e) {
                        numErrors++;
                        if (WorkArounds.allowGenerationOfFilesToFail()) {
                            Utils.error(logger, e.getMessage());
                            e.printStackTrace();
                        } else {
                            throw e;
                        }
                    }
                }
            } catch (GenerateFailed e) {
                Utils.error( logger, "Generation error: " + e.getMessage());
            } catch (FileNotFoundException e) {
                Utils.error( logger, "Generation error: " + e.getMessage());
            }

	}

	/**
	 * Builds the ordered list of controller generics from module parameters, read through
	 * Utils.paramI, paramS and paramB. Which generics are added depends on the memory type.
	 */
	protected static List<Generic> createControllerGenericList(IModule module) {
		List<Generic> list = new LinkedList<Generic>();

		list.add(new Generic("gLOCAL_DATA_BITS", Utils.paramI(module, "LOCAL_IF_DWIDTH")));
		list.add(new Generic("gLOCAL_BURST_LEN", Utils.paramI(module, "LOCAL_IF_BURST_LENGTH")));
		list.add(new Generic("gLOCAL_BURST_LEN_BITS", Utils.paramI(module, "LOCAL_BURST_LEN_BITS")));
		list.add(new Generic("gLOCAL_AVALON_IF", Utils.paramS(module, "LOCAL_IF_TYPE_AVALON")));
		list.add(new Generic("gDWIDTH_RATIO", Utils.paramI(module, "DWIDTH_RATIO")));

		// The memory type maps to its SDRAM name string; any type other than DDR, DDR2 or DDR3
		// throws UnsupportedMemoryType.
		EMemoryType memtype = EMemoryType.fromString(Utils.paramS(module, "MEM_IF_MEMTYPE"));
		String sMemType;
		if (memtype.equals(EMemoryType.DDR)) {
			sMemType = "ddr_sdram";
		} else if (memtype.equals(EMemoryType.DDR2)) {
			sMemType = "ddr2_sdram";
		} else if (memtype.equals(EMemoryType.DDR3)) {
			sMemType = "ddr3_sdram";
		} else {
			throw new UnsupportedMemoryType(memtype);
		}

		list.add(new Generic("gMEM_TYPE", sMemType));

		list.add(new Generic("gMEM_CHIPSELS", Utils.paramI(module, "MEM_IF_CS_WIDTH")));
		// A chip-select width above 1 goes through Utils.log2; a width of 1 or less gives a fixed
		// 1, so a single chip select still gets one chip-select bit.
		Integer chip_bits = Utils.paramI(module, "MEM_IF_CS_WIDTH") > 1 ? Utils.log2(Utils.paramI(module, "MEM_IF_CS_WIDTH")) : 1;
		list.add(new Generic("gMEM_CHIP_BITS", chip_bits.intValue()));
		list.add(new Generic("gMEM_ROW_BITS", Utils.paramI(module, "MEM_IF_ROWADDR_WIDTH")));
		list.add(new Generic("gMEM_BANK_BITS", Utils.paramI(module, "MEM_IF_BANKADDR_WIDTH")));
		list.add(new Generic("gMEM_COL_BITS", Utils.paramI(module, "MEM_IF_COLADDR_WIDTH")));
		list.add(new Generic("gMEM_DQ_PER_DQS", Utils.paramI(module, "MEM_IF_DQ_PER_DQS")));
		list.add(new Generic("gMEM_PCH_BIT", Utils.paramI(module, "MEM_IF_PCHADDR_BIT")));
		// The number of ODT ranks reuses the chip-select width, so this value always equals
		// gMEM_CHIPSELS.
		list.add(new Generic("gMEM_ODT_RANKS", Utils.paramI(module, "MEM_IF_CS_WIDTH")));
		list.add(new Generic("gPIPELINE_COMMANDS", Utils.paramB(module, "pipeline_commands")));
		list.add(new Generic("gFAMILY", Utils.quartusDeviceNameFromAnything(Utils.paramS(module, "FAMILY"))));
		list.add(new Generic("gREG_DIMM", Utils.paramB(module, "reg_dimm")));
		list.add(new Generic("gUSER_REFRESH", Utils.paramS(module, "USER_REFRESH_EN")));
		// Fixed at 8 for every configuration; no module parameter is read for it.
		list.add(new Generic("ECC_CSR_ADDR_WIDTH", 8));
		// Since memtype is already limited to DDR, DDR2 or DDR3, these two branches do not
		// overlap. DDR and DDR2 get the local address width and the AFI flag, while DDR3 gets the
		// DQ width and the memory address width.
		if (! memtype.equals(EMemoryType.DDR3)) {
			list.add(new Generic("LOCAL_IF_AWIDTH", Utils.paramI(module, "LOCAL_IF_AWIDTH")));
			list.add(new Generic("gUSE_AFI_IF", Utils.paramB(module, "phy_if_type_afi")));
		}
		if (memtype.equals(EMemoryType.DDR3)) {
			list.add(new Generic("gMEM_DQ_WIDTH", Utils.paramI(module, "MEM_IF_DWIDTH")));
			list.add(new Generic("gMEM_ADDR_BITS", Utils.paramI(module, "mem_if_addr_width")));
		}

		return list;
	}
}
