// Stand-in for the CAD tool's IP Toolbench (not the real product): the base of a plug-in's netlist model.
// IP Toolbench keeps the variation's privates and its flow settings here, and asks the model (through the
// abstract methods) for the netlist's ports, constants and files. A host drives a model with
//   OBJBASE().getFlowManager().setNetlistTop/setProjectDirectory/setOutputDirectory/setHdlType(...),
//   loadPrivates(privates), then getPorts(), getConstants(), getFiles(), onCompletion(), and reads the files
//   the model registered from OBJBASE().getPluginManager().getGenerateTimeFiles().
package altera.ipbu.flowbase.netlist.model;

import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.netlist.NetlistConstant;
import altera.ipbu.flowbase.netlist.NetlistFile;
import altera.ipbu.flowbase.netlist.NetlistPort;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ModelBaseClass {

	protected final PrivateStore m_baseModelPrivates = new PrivateStore();
	private final ObjBase objBase = new ObjBase();

	public ObjBase OBJBASE() {
		return objBase;
	}

	/** Puts each name=value private into the model's store and lets the model derive its state from them. */
	public void loadPrivates(Map<String, String> privates) {
		for (Map.Entry<String, String> e : privates.entrySet())
			addModifyPrivate(new NetlistPrivate(e.getKey(), e.getValue()));
		createDerivedPrivates();
	}

	protected abstract void createDerivedPrivates();

	protected abstract void onNotifyListener();

	protected abstract void addModifyPrivate(NetlistPrivate prvt);

	public abstract String getModuleName();

	public abstract NetlistPort getPort(String szName) throws EntryNotFoundException;

	public abstract NetlistPort[] getPorts();

	public abstract NetlistConstant getConstant(String szName) throws EntryNotFoundException;

	public abstract NetlistConstant[] getConstants();

	public abstract NetlistFile getFile(String szFileName) throws EntryNotFoundException;

	public abstract NetlistFile[] getFiles();

	public abstract void onCompletion();

	/** The flow the model runs in and the plug-in services it may use. */
	public static class ObjBase {
		private final FlowManager flowManager = new FlowManager();
		private final PluginManager pluginManager = new PluginManager();

		public FlowManager getFlowManager() {
			return flowManager;
		}

		public PluginManager getPluginManager() {
			return pluginManager;
		}
	}

	/** The settings of the flow: the variation's top-level name, the project (simulation) and output directories, the HDL. */
	public static class FlowManager {
		private String netlistTop;
		private String projectDirectory;
		private String outputDirectory;
		private String hdlType;

		public String getNetlistTop() {
			return netlistTop;
		}

		public void setNetlistTop(String netlistTop) {
			this.netlistTop = netlistTop;
		}

		public String getProjectDirectory() {
			return projectDirectory;
		}

		public void setProjectDirectory(String projectDirectory) {
			this.projectDirectory = projectDirectory;
		}

		public String getOutputDirectory() {
			return outputDirectory;
		}

		public void setOutputDirectory(String outputDirectory) {
			this.outputDirectory = outputDirectory;
		}

		/** "vhdl" or "verilog". */
		public String getHdlType() {
			return hdlType;
		}

		public void setHdlType(String hdlType) {
			this.hdlType = hdlType;
		}
	}

	/** Collects the files the plug-in says it generates, with their descriptions, in the order given. */
	public static class PluginManager {
		private final Map<String, String> generateTimeFiles = new LinkedHashMap<String, String>();

		public void addGenerateTimeFile(String fileName, String description) {
			generateTimeFiles.put(fileName, description);
		}

		public Map<String, String> getGenerateTimeFiles() {
			return generateTimeFiles;
		}
	}

	/** The variation's privates by name. */
	static class PrivateStore implements NetlistWriteablePrivateInterface {
		private final Map<String, NetlistPrivate> privates = new LinkedHashMap<String, NetlistPrivate>();

		NetlistPrivate getPrivate(String name) throws EntryNotFoundException {
			NetlistPrivate p = privates.get(name);
			if (p == null)
				throw new EntryNotFoundException("Private " + name + " not found");
			return p;
		}

		public void addModifyPrivate(NetlistPrivate prvt) {
			privates.put(prvt.getName(), prvt);
		}
	}
}
