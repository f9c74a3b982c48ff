/*
 * Models the altmemphy memory PHY module on top of the parameter handling in NewXModel. It fills
 * ten parameter groups, builds a chain of HDL generators, and derives its port list by parsing a
 * Verilog top level file and a defines file loaded as resources. The directions of some memory
 * pins are chosen by memory type. The resulting ports are wrapped into one external connection
 * point, and both lists are held in cache lines that are registered as change listeners. The GUI
 * and the generator are handed out through getExtension, and a GUI obtained that way is told to
 * refresh its filters when family or local_if_drate change.
 */
package com.torrazo.imodule;

import altera.gen.BugFixingGenerator;
import altera.gen.CombineGenerators;
import altera.gen.GenUtils;
import altera.gen.PrintGenerationFinishedMessage;
import altera.gen.iptb.ModuleGenerateHDL;
import altera.gen.phy.S2GenerateHDL;
import altera.util.EMemoryType;
import altera.util.QuartusExecutables;
import altera.util.ReadINI;
import altera.util.UnsupportedMemoryType;
import altera.util.Utils;

import com.torrazo.common.editor.EditorAccessible;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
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
import com.torrazo.parameters.QDRIIParameters;
import com.torrazo.ports.common.DirectionProvider;
import com.torrazo.ports.common.IDirectionProvider;
import com.torrazo.ports.common.IPortConditionProvider;
import com.torrazo.ports.common.PortOracle;
import com.torrazo.ports.common.SmartPort;
import com.torrazo.ports.common.VerilogPortExtractor;
import com.torrazo.ports.phy.AltmemphyConditionalPorts;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;
import com.torrazo.sopcmodel.wire.WireConnectionPoint;
import com.torrazo.ui.phy.PhyGUI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPhyModel extends NewXModel implements IModule, ISetDeviceFamily, EditorAccessible, IModuleSetInitialParameterValues, IPortConditionProvider {
	/**
	 * The class object is stored before init runs, and init builds the parameter groups and the
	 * generator, so the model is fully set up once the constructor returns.
	 */
	public NewPhyModel(ILibrarian librarian, AltMemPhyClass clazz) {
		super(librarian);
		elementClass = clazz;
		init();
	}

	/**
	 * The order matters here. The groups are cleared and refilled first, the generators are then
	 * given this model, and the caches are added as listeners last, because addChangeListener only
	 * reaches the groups present in propertyClasses at that moment. The critical warning setting
	 * read from the INI goes into a static field of Utils, which every model shares.
	 */
	public void init() {
		setName("altmemphy");
		QuartusExecutables qexec = QuartusExecutables.getDefaultQuartusExecutables();
		readINI = new ReadINI(qexec, null);
		Utils.downgrade_critical_warning = readINI.isCritcicalWarningsDowngraded();
		propertyClasses.clear();
		propertyClasses.add(new FlowSettings(this, readINI));
		propertyClasses.add(new GeneralSettings(this));
		propertyClasses.add(new MemoryInitialization(this));
		propertyClasses.add(new MemorySettings(this));
		propertyClasses.add(new MemoryTiming(this));
		propertyClasses.add(new OtherSettings(this));
		propertyClasses.add(new LocalInterfaceSettings(this));
		propertyClasses.add(new DerivedParameters(this));

		propertyClasses.add(new QDRIIParameters(this));
		propertyClasses.add(new DDR3Parameters(this));

		generator = initializeGenerator();

		addChangeListener(smartPortCache);
		addChangeListener(connectionPointCache);
	}

	/**
	 * A non-null cached list is returned as is. Otherwise the Verilog sources are parsed, and the
	 * new list is stored in smartPortCache before it is returned.
	 */
	public List<SmartPort> getSmartPorts() {
		List<SmartPort> cachedSmartPorts = smartPortCache.get();
		if(cachedSmartPorts != null) {
			return cachedSmartPorts;
		}

		EMemoryType.fromString(getValueString("mem_if_memtype"));
		Utils.deviceFamilyFromAnything(getValueString("family"));
		boolean afi_switch = LocalInterfaceSettings.isAfiModeEnabled(this);

		// locate the phy top level file and the memory defines file
		String toplevelFileName = "alt_mem_phy.v";
		String jar_hdl_datapath_common = "hdl/datapath/common/";
		String jar_hdl_top_df_folder = "hdl/top/" + GenUtils.getDFpreffix(this) + "/";
		String jar_hdl_top_df_folder_v80 = "hdl/top/" + GenUtils.getDFpreffix(this) + "_v80/";
		String jar_top_location = jar_hdl_top_df_folder_v80;

		// With AFI mode on, the top level comes from hdl/top/P/ instead of hdl/top/P_v80/, where P
		// is the prefix returned by GenUtils.getDFpreffix.
		if (afi_switch)
			jar_top_location = jar_hdl_top_df_folder;

		InputStream definesStream = null;
		InputStream toplevelStream = null;
		VerilogPortExtractor vpe;
		try {
			String definesFileName = "alt_mem_phy_defines.v";

			// load defines file from the current jar, falling back to the classpath
			try {
				definesStream = Utils.getResourceAsStreamFromCurrentJar(definesFileName);
			} catch (IOException ex) {
				// Only an IOException from the jar lookup leads to this classpath path under
				// hdl/datapath/common/. A null stream from either lookup is turned into a
				// RuntimeException just below.
				definesStream = getClass().getClassLoader().getResourceAsStream(
						jar_hdl_datapath_common + definesFileName);
			}

			if (definesStream == null)
				throw new RuntimeException("Couldn't load:" + definesFileName);

			toplevelStream = getClass().getClassLoader().getResourceAsStream(jar_top_location + toplevelFileName);

			if (toplevelStream == null)
				throw new RuntimeException("Couldn't load:" + toplevelFileName);

			// Both streams are closed in the finally block before getSmartPorts is called on the
			// extractor, so anything it needs from them has to be read here in the constructor.
			vpe = new VerilogPortExtractor(toplevelStream, definesStream,this);
		} catch (IOException ex) {
			throw new RuntimeException("Failed to read top level file from classpath", ex);
		}
		finally {
			if(definesStream != null) {
				try {
					definesStream.close();
				} catch (IOException ex) {
				}
			}
			if(toplevelStream != null) {
				try {
					toplevelStream.close();
				} catch (IOException ex) {
				}
			}
		}

		try {
			// The direction map overrides the directions of the memory clock and data pins, which
			// differ between DDR and QDR II memory types.
			List<SmartPort> newSmartPorts = vpe.getSmartPorts(getQDRIIDirectionProviders());
			smartPortCache.set(newSmartPorts);
			return newSmartPorts;
		} catch (IOException ex) {
			throw new RuntimeException("Failed to read ports from top level file " + toplevelFileName, ex);
		}
	}

	@Override
	public List<IConnectionPoint> getConnectionPoints() {
		List<IConnectionPoint> cachedConnectionPoints = connectionPointCache.get();
		if(cachedConnectionPoints != null) {
			return cachedConnectionPoints;
		}

		List<IConnectionPoint> result = new ArrayList<IConnectionPoint>();

		WireConnectionPoint ext1 = WireConnectionPoint.create();
		ext1.setName("external_connection");

		for(SmartPort smartPort : getSmartPorts()) {
			if(smartPort.isPresent()) {
				ext1.addPort(smartPort.toSOPCPort());
			}
		}
		result.add(ext1);

		connectionPointCache.set(result);
		return result;
	}

	@Override
	public PortOracle getPortOracle() {
		return new AltmemphyConditionalPorts(this);
	}

	@SuppressWarnings("deprecation")
	private IModuleGenerateHDL initializeGenerator() {
		boolean slave = false;

		IModuleGenerateHDL pause;
		pause = new IModuleGenerateHDL() {
			@Override
			public void setGenerationLanguage(HDLLanguage language) {
			}

			@Override
			public void setDestinationPaths(File reportDir, File outputDir) {
			}

			@Override
			public void generateHDL(String outputName, IMessageLogger logger, IQuartusSynthLink reporter) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

			}
		};

		CombineGenerators gens = new CombineGenerators();
		gens.add(new S2GenerateHDL(this, slave));
		gens.add(new ModuleGenerateHDL(this, ModuleGenerateHDL.PhyController.Phy));
		gens.add(new PrintGenerationFinishedMessage(this, ModuleGenerateHDL.PhyController.Phy));

		// final step only waits one second
		gens.add(pause);

		return new BugFixingGenerator(gens, this);
	}

	/**
	 * Interfaces this model already implements are returned as the model itself. For the others,
	 * isAssignableFrom matches the requested class or any supertype of it. For example, asking for
	 * IModuleGenerateHDL returns the generator unless the model itself implements that interface.
	 */
	public <T> T getExtension(Class<T> klass) {
		if(klass.isInstance(this)) {
			return klass.cast(this);
		}

		if(klass.isAssignableFrom(IMegaWizard.class)) {
			// a new gui is created and initialized with this model on each request
			PhyGUI gui = new PhyGUI();
			gui.init(this);
			this.gui = gui;
			return (T) gui;
		}

		if (klass.isAssignableFrom(IModuleGenerateFromIPTB2.class))
			return (T)generator;

		if(klass.isAssignableFrom(IModuleGenerateHDL.class)) {
			return (T)generator;
		}

		return null;
	}

	/**
	 * Mirrors the first three checks of getExtension: the model's own interfaces, the wizard and
	 * the IPTB2 generator.
	 */
	public boolean hasExtension(Class klass) {
		if(klass.isInstance(this)) {
			return true;
		}

		if(klass.isAssignableFrom(IMegaWizard.class)) {
			return true;
		}

		if(klass.isAssignableFrom(IModuleGenerateFromIPTB2.class)) {
			return true;
		}

		return false;
	}

	@Override
	public void extraUpdate(String name) {
		// This is called from the setValue and setValueString methods in NewXModel. It does
		// nothing until a GUI has been requested through getExtension.
		if ((name.equals("family") ||name.equals("local_if_drate")) && gui != null)
			((PhyGUI)gui).updateGuiFilters();
	}

	/**
	 * Both providers read mem_if_memtype each time they are asked, so a port's direction follows
	 * the current memory type. For DDR, DDR2 and DDR3 the clocks and data pins are bidirectional.
	 * For QDR2 and QDR2P the clocks are outputs and the data pins are inputs. Any other type
	 * throws UnsupportedMemoryType.
	 */
	private static final Map<String, IDirectionProvider> getQDRIIDirectionProviders() {

		Map<String, IDirectionProvider> providers = new HashMap<String, IDirectionProvider>();

		DirectionProvider memoryClockDirectionProvider = new DirectionProvider() {

			@Override
			public IPort.Direction getDirection(IModule module) {
				EMemoryType memtype = EMemoryType.fromString(module.getValueString("mem_if_memtype"));
				switch (memtype) {
					case DDR:
					case DDR2:
					case DDR3:
						return IPort.Direction.Bidir;
					case QDR2:
					case QDR2P:
						return IPort.Direction.Output;
					default:
						throw new UnsupportedMemoryType(module.getValueString("mem_if_memtype"));
				}
			}
		};
		// The same provider object serves both the true and the complementary clock pin.
		providers.put("mem_clk", memoryClockDirectionProvider);
		providers.put("mem_clk_n", memoryClockDirectionProvider);

		DirectionProvider dataPinsDirectionProvider = new DirectionProvider() {

			@Override
			public IPort.Direction getDirection(IModule module) {
				EMemoryType memtype = EMemoryType.fromString(module.getValueString("mem_if_memtype"));
				switch (memtype) {
					case DDR:
					case DDR2:
					case DDR3:
						return IPort.Direction.Bidir;
					case QDR2:
					case QDR2P:
						return IPort.Direction.Input;
					default:
						throw new UnsupportedMemoryType(module.getValueString("mem_if_memtype"));
				}
			}
		};
		providers.put("mem_dq", dataPinsDirectionProvider);
		providers.put("mem_dqs", dataPinsDirectionProvider);
		providers.put("mem_dqsn", dataPinsDirectionProvider);

		return providers;
	}

}
