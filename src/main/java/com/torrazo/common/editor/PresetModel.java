/*
 * Loads parameter definitions from the given XML reader and preset XML files from the megacore lib
 * directory, then validates each preset against those definitions and keeps the ones that suit the
 * current wizard. The constructor first turns parameter_info_set elements into ParameterInfoSet
 * objects and wires their dynamic-range dependencies. It may then add an extra DDR SDRAM
 * parameter, and only after that builds the preset list, so validation sees the final definitions.
 * Presets added later through add or loadCustomPreset pass the same checks, saveCustomPreset adds
 * after writing the file, and all three notify the insertion listeners. The gui_errors flag
 * decides whether problems appear in dialogs or are thrown as RuntimeException.
 */
package com.torrazo.common.editor;

import altera.util.ReadINI;
import altera.util.Utils;
import altera.util.WorkArounds;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.ui.common.VerboseDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class PresetModel {
	/**
	 * Root of the parameter-definition document; it is read again only by
	 * refreshParameterInfoSetList.
	 */
	private Element paramRoot;
	/**
	 * Synthetic preset_list element holding every preset element gathered from the library files,
	 * plus single-preset files merged in by mergeCustomPresets.
	 */
	private Element presetRoot;
	private String wizard;
	private IModule module;
	/**
	 * Replaced wholesale on each refresh; every lookup by memory type or wizard walks this list in
	 * order and takes the first match.
	 */
	private List<ParameterInfoSet> parameterInfoSetList;
	/**
	 * Holds only presets that passed isValidPreset and isPresetCompatibleWithWizard, and later
	 * additions that pass through add, loadCustomPreset or saveCustomPreset.
	 */
	private List<Preset> presetList;
	/**
	 * Each listener is told about every preset appended after construction, in registration order.
	 */
	private List<PresetInsertionListener> presetInsertionListenerList = new ArrayList<PresetInsertionListener>();
	/**
	 * When false, errors become RuntimeExceptions instead of dialogs; the four-argument
	 * constructor leaves it true.
	 */
	private boolean gui_errors = true;

	public PresetModel(Reader xmlReader, String wizard, ReadINI readIni, IModule module) throws IOException, JDOMException {
		this(xmlReader, wizard, readIni, module, true);
	}

	public PresetModel(Reader xmlReader, String wizard, ReadINI readIni, IModule module, boolean gui_errors) throws IOException, JDOMException {
		String DDR_SDRAM = "DDR SDRAM";
		this.gui_errors = gui_errors;
		this.wizard = wizard;
		this.module = module;
		// The order below matters: presetRoot must exist before refreshPresetList reads it, and
		// the parameter info sets must exist before any preset is validated against them.
		paramRoot = createBuilder().build(xmlReader).getRootElement();
		loadPresetlibraries(new File(WorkArounds.megacoreDir(null), "/lib"));
		refreshParameterInfoSetList();
		boolean inserted_gddr_mem_if_dq_per_dqs = false;
		// When enabled, a DQ-per-DQS parameter with allowed values 4, 8 and 32 is added to the DDR
		// SDRAM info set before presets are built. Because isValidPreset demands every parameter
		// in a set, each DDR SDRAM preset must then carry mem_if_dq_per_dqs.
		boolean allow_samsung_gddr_mem_if_dq_per_dqs = readIni.isBy32DQSEnabled();
		if (allow_samsung_gddr_mem_if_dq_per_dqs) {
			List<String> rangeList = new ArrayList<String>();
			rangeList.add("4"); rangeList.add("8"); rangeList.add("32");
			ParameterInfo ddr_mem_if_dq_per_dqs = new ParameterInfo("mem_if_dq_per_dqs".toLowerCase(), 
					"DQ bits per DQS bit", 
					"bits", 
					"integer", 
					"Memory Attributes", 
					false, 
					false, 
					new DiscreteRange(rangeList), 
					null);
			ParameterInfo pi = null;
			// If several sets report DDR SDRAM, pi ends up as mem_if_dwidth from the last one, and
			// that parameter becomes a dependent of the new one.
			for (ParameterInfoSet set : parameterInfoSetList) {
				if (set.getMemoryType().equals(DDR_SDRAM)) {pi = set.getParameterInfo("mem_if_dwidth");}
			}
			if (pi == null) { throw new RuntimeException("Exception when setting the isBy32DQSEnabled behaviour in the preset model."); }
			ddr_mem_if_dq_per_dqs.addDependentParameter(pi);
			// The same ParameterInfo object is added to every DDR SDRAM set, so the sets share one
			// instance and one dependency list.
			for (ParameterInfoSet set : parameterInfoSetList) {
				if (set.getMemoryType().equals(DDR_SDRAM)) { 
					set.addParameterInfo(ddr_mem_if_dq_per_dqs);
					inserted_gddr_mem_if_dq_per_dqs = true;
				}
			}
		}
		// Reached only with the flag on and no DDR SDRAM set found; in that case the null check
		// above would normally have thrown already.
		if (allow_samsung_gddr_mem_if_dq_per_dqs && !inserted_gddr_mem_if_dq_per_dqs) {
			throw new RuntimeException("Couldn't find parameter info set for " + DDR_SDRAM + ".  Most likely there is a programming bug or load environment error.");
		}
		refreshPresetList();
	}

	// Parser that does not resolve external entities.
	private static SAXBuilder createBuilder() {
		// Turning off both external-entity features keeps parsing limited to the document itself;
		// each parse in this class goes through this builder.
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return builder;
	}

	/**
	 * Returns null when dir does not exist. Only names ending in lowercase .xml or uppercase .XML
	 * match, so a name such as a.Xml is skipped.
	 */
	private File[] getXMLFiles(File dir) {
		File[] fileList = null;
		if (dir.exists()) {
			fileList = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					boolean valid = false;
					if (name.endsWith(".xml") || name.endsWith(".xml".toUpperCase())) {
						valid = true;
					}
					return valid;
				}
			});
		}
		return fileList;
	}

	/**
	 * Parses a standalone preset_list document into Preset objects without validating them or
	 * adding them to this model's list.
	 */
	public List<Preset> buildPresetList(Reader r) throws JDOMException, IOException {
		List<Preset> presetList = new ArrayList<Preset>();
		Element root = createBuilder().build(r).getRootElement();
		if (root.getName().equals("preset_list")) {
			Iterator it = root.getContent(new ElementFilter("preset")).iterator();
			while (it.hasNext()) {
				presetList.add(getPresetObject((Element)it.next()));
			}
		} else {
			throw new JDOMException("Root element is not 'preset_list'");
		}
		return presetList;
	}

	/**
	 * Files whose root is not preset_list are skipped here; single-preset files are picked up
	 * later by mergeCustomPresets.
	 */
	private void loadPresetlibraries(File dir) throws JDOMException, IOException {
		List<Element> presetList = new ArrayList<Element>();
		File[] fileList = getXMLFiles(dir);

		for (File file : fileList) {
			Element root = createBuilder().build(file).getRootElement();
			if (root.getName().equals("preset_list")) {
				Iterator iter = root.getContent(new ElementFilter("preset")).iterator();
				while (iter.hasNext()) {
					presetList.add((Element)iter.next());
				}
			}
		}
		// Elements are gathered first and moved afterwards, so no source document's content
		// changes while it is being iterated; detach is needed because a JDOM element can have
		// only one parent.
		presetRoot = new Element("preset_list");
		for (Element preset : presetList) {
			preset.detach();
			presetRoot.addContent(preset);
		}
	}

	public String getWizard() {
		return wizard;
	}

	/**
	 * Matches either the memory type or the wizard name and returns the first set that fits, or
	 * null if none does.
	 */
	public ParameterInfoSet getParameterInfoSet(String name) {
		ParameterInfoSet ps = null;
		Iterator<ParameterInfoSet> iter = parameterInfoSetList.iterator();
		while (iter.hasNext() && ps == null)  {
			ParameterInfoSet p = iter.next();
			if (p.getMemoryType().equals(name) || p.getWizard().equals(name)) {
				ps = p;
			}
		}
		return ps;
	}

	public List<String> getMemoryTypes() {
		List<String> memTypes = new ArrayList<String>();
		for (ParameterInfoSet ps : parameterInfoSetList) {
			memTypes.add(ps.getMemoryType());
		}
		return memTypes;
	}

	/**
	 * Builds a new list and assigns it at the end, so callers never see a half-filled list.
	 */
	private void refreshParameterInfoSetList() {
		List<ParameterInfoSet> pil = new ArrayList<ParameterInfoSet>();
		Iterator iter = paramRoot.getContent(new ElementFilter("parameter_info_set")).iterator();
		while (iter.hasNext()) {
			pil.add(getParameterInfoSetObject((Element)iter.next()));
		}
		parameterInfoSetList = pil;
	}

	/**
	 * The device_family child must be present; each family name inside it is recorded before the
	 * parameter_info elements are read, and dependencies are wired once all parameters of the set
	 * exist.
	 */
	private ParameterInfoSet getParameterInfoSetObject(Element parameterInfoSet) {
		ParameterInfoSet ps = new ParameterInfoSet(parameterInfoSet.getAttributeValue("name"), parameterInfoSet.getAttributeValue("wizard"));
		Element deviceFamily = parameterInfoSet.getChild("device_family");
		Iterator i = deviceFamily.getContent(new ElementFilter("family")).iterator();
		while (i.hasNext()) {
			Element family = (Element)i.next();
			ps.addDeviceFamily(family.getAttributeValue("name"));
		}

		Iterator iter = parameterInfoSet.getContent(new ElementFilter("parameter_info")).iterator();
		while (iter.hasNext()) {
			Element pi = (Element)iter.next();
			ps.addParameterInfo(getParameterInfoObject(pi));
		}
		setParameterDependencies(ps);
		return ps;
	}

	/**
	 * For each parameter with a DynamicRange, registers it as a dependent of the parameter named
	 * as its control. The control names WIZARD and local_if_drate are not looked up in the set, so
	 * no dependency is recorded for them.
	 */
	private void setParameterDependencies(ParameterInfoSet ps) {
		List<ParameterInfo> pil = ps.getParameterInfoList();
		for (ParameterInfo pi : pil) {
			Range range = pi.getRange();
			if (range instanceof DynamicRange) {
				String ctrlName = ((DynamicRange)range).getControlParameter();
				if (!ctrlName.equals("WIZARD") && !ctrlName.equalsIgnoreCase("local_if_drate")) {
					ParameterInfo ctrlParam = ps.getParameterInfo(ctrlName);
					ctrlParam.addDependentParameter(pi);
				}
			}
		}
	}

	/**
	 * Looks only in the first set whose memory type equals memType; with a null memType nothing
	 * matches and null is returned.
	 */
	private ParameterInfo getParameterInfo(String memType, String name) {
		ParameterInfo pi = null;
		Iterator<ParameterInfoSet> i = parameterInfoSetList.iterator();
		while (i.hasNext() && pi == null) {
			ParameterInfoSet ps = i.next();
			if (ps.getMemoryType().equals(memType)) {
				pi = ps.getParameterInfo(name);
			}
		}
		return pi;
	}

	/**
	 * Takes two passes: the first finds the mem_if_memtype value, and the second looks up each
	 * parameter's definition in that memory type's set. For example, with mem_if_memtype DDR2
	 * SDRAM, a parameter mem_if_dwidth gets the DDR2 SDRAM definition. If no memory type is found,
	 * every parameter gets null info and later counts as unknown.
	 */
	public Preset getPresetObject(Element preset) {
		Preset p = new Preset(preset.getAttributeValue("name"));
		String memType = null;
		Iterator iter = preset.getContent(new ElementFilter("parameter")).iterator();
		while (iter.hasNext() && memType == null) {
			Element parameter = (Element)iter.next();
			if (parameter.getAttributeValue("name").equals("mem_if_memtype")) {
				memType = parameter.getAttributeValue("value");
			}
		}
		iter = preset.getContent(new ElementFilter("parameter")).iterator();
		while (iter.hasNext()) {
			Element parameter = (Element)iter.next();
			String name = parameter.getAttributeValue("name");
			String value = parameter.getAttributeValue("value");
			p.addParameter(new Parameter(name, value, getParameterInfo(memType, name)));
		}
		return p;
	}

	/**
	 * Linear search by exact name that returns the first match or null; duplicate names are not
	 * rejected anywhere here.
	 */
	public Preset getPreset(String name) {
		Preset preset = null;
		for (int i = 0; i < presetList.size() && preset == null; i++) {
			Preset p = presetList.get(i);
			if (p.getName().equals(name)) {
				preset = p;
			}
		}
		return preset;
	}

	/**
	 * Returns the live list, so changes a caller makes to it go straight into the model and do not
	 * notify listeners.
	 */
	public List<Preset> getPresetList() {
		return presetList;
	}

	public List<String> getPresetNames() {
		List<String> presetNames = new ArrayList<String>();
		for (Preset preset : presetList) {
			presetNames.add(preset.getName());
		}
		return presetNames;
	}

	public void addPresetInsertionListener(PresetInsertionListener pil) {
		presetInsertionListenerList.add(pil);
	}

	/**
	 * Writes the preset as pretty-printed XML first. The preset is added and listeners are
	 * notified only if the write succeeded, and the preset is not validated.
	 */
	public void saveCustomPreset(Preset preset, File file) {
		XMLOutputter xout = new XMLOutputter(Format.getPrettyFormat());
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			xout.output(preset.emitXML(), out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Closes the stream on failure because the close in the try block is skipped when
			// output or flush throws.
			if (out != null) {
				try {
					out.close();
				} catch (IOException closeError) {
				}
			}
			String message = "The preset could not be saved: " + e.getMessage();
			if (!gui_errors) {
				throw new RuntimeException(message, e);
			}
			// Reached only in GUI mode; returning here leaves the list unchanged.
			JOptionPane.showMessageDialog(null, message, "I/O Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		presetList.add(preset);
		for (PresetInsertionListener pil : presetInsertionListenerList) {
			pil.presetInserted(preset);
		}
	}
	
	public void displayGuiErrors(boolean gui_errors) {
		this.gui_errors = gui_errors;
	}

	/**
	 * Errors from parsing, validation and compatibility are reported, but only compatibility is
	 * reported on its own; the other messages are collected and shown or thrown together at the
	 * end.
	 */
	public void loadCustomPreset(File file) {
		List<String> messages = new ArrayList<String>();
		Element presetElement = buildPresetFromFile(file);
		// buildPresetFromFile returns null on a parse or I/O error, which becomes the
		// could-not-be-read message.
		Preset p = (presetElement == null) ? null : getPresetObject(presetElement);
		if (p == null) {
			messages.add("The preset file '" + file.getName() + "' could not be read.");
		} else if (isValidPreset(p, messages)) {
			// Compatibility is checked only after validation, which guarantees that mem_if_memtype
			// is present for isPresetCompatibleWithWizard.
			if (isPresetCompatibleWithWizard(p)) {
				presetList.add(p);
				for (PresetInsertionListener pil : presetInsertionListenerList) {
					pil.presetInserted(p);
				}
			} else {
				String message = "The memory type of '" + file.getName() + "' is not compatible with this wizard";
				if (!gui_errors) {
					throw new RuntimeException(message);
				} else {
					JOptionPane.showMessageDialog(null, message, "Invalid Preset", JOptionPane.ERROR_MESSAGE);
				}
			} 
		}
		// A valid preset leaves messages empty, because isValidPreset removes its own header line
		// on success.
		if(messages.size() != 0) {
			if (!gui_errors) {
				throw new RuntimeException(Utils.join(", ", messages));
			} else {
				new VerboseDialog("Invalid Preset", messages).init();
			}
		}
	}

	/**
	 * Programmatic counterpart of loadCustomPreset that always throws on failure, whatever
	 * gui_errors says, and discards the detailed messages.
	 */
	public void add(Preset p) {
		List<String> messages = new ArrayList<String>();
		if (isValidPreset(p, messages)) {
			if (isPresetCompatibleWithWizard(p)) {
				presetList.add(p);
				for (PresetInsertionListener pil : presetInsertionListenerList) {
					pil.presetInserted(p);
				}
				return;
			} else {
				throw new RuntimeException("The Preset is not suitable for the current wizard.  Perhaps it is the wrong memory type?");
			}
		}
		throw new RuntimeException("The Preset is invalid.");
	}

	/**
	 * Only files whose root element is a single preset are merged; a preset_list root fails the
	 * name check and is ignored here.
	 */
	private void mergeCustomPresets(File dir) {
		File[] fileList = getXMLFiles(dir);
		for (File file : fileList) {
			Element preset = buildPresetFromFile(file);
			if (preset != null && preset.getName().equals("preset")) {
				presetRoot.addContent(preset);
			}
		}
	}

	/**
	 * Detaches the root from its Document so it can be given a new parent; parse and I/O errors
	 * are printed and turned into a null return.
	 */
	private Element buildPresetFromFile(File file) {
		Element preset = null;
		try {
			preset = createBuilder().build(file).getRootElement();
			preset.detach();
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return preset;
	}

	/**
	 * Merges single-preset files into presetRoot, then keeps presets that are both valid and
	 * suited to the wizard. Valid presets for other wizards are dropped without a message.
	 */
	private void refreshPresetList() {
		List<Preset> pl = new ArrayList<Preset>();
		List<String> messages = new ArrayList<String>();
		mergeCustomPresets(new File(WorkArounds.megacoreDir(null), "/lib"));
		Iterator iter = presetRoot.getContent(new ElementFilter("preset")).iterator();
		while (iter.hasNext()) {
			Preset p = getPresetObject((Element)iter.next());
			if (isValidPreset(p, messages)) {
				if (isPresetCompatibleWithWizard(p)) {
					pl.add(p);
				}
			}
		}
		presetList = pl;
		// An empty result is fatal: it throws without GUI, and in GUI mode it ends the process
		// with status 1 after the dialog.
		if (presetList.size() == 0) {
			String message = "The preset library (preset_library.xml) contains no valid presets.";
			if (!gui_errors) {
				throw new RuntimeException(message);
			} else {
				JOptionPane.showMessageDialog(null, message, "Invalid Preset Library (preset_library.xml)", JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}
		}
		if (messages.size() != 0) {
			if (!gui_errors) {
				throw new RuntimeException("Invalid Preset Library. " + Utils.join("; ", messages));
			} else {
				new VerboseDialog("Invalid Preset Library", messages).init();
			}
		}
	}

	/**
	 * The altmemphy wizard accepts any memory type; altmemddr, altmemddr2 and altmemddr3 need DDR,
	 * DDR2 and DDR3 SDRAM. Any other wizard accepts nothing. Callers run isValidPreset first so
	 * that mem_if_memtype is present.
	 */
	public boolean isPresetCompatibleWithWizard(Preset p) {
		boolean valid = false;
		Parameter memType = p.getParameter("mem_if_memtype");
		if (getWizard().equals("altmemphy")) {
			valid = true;
		} else if (getWizard().equals("altmemddr") && memType.getValue().equals("DDR SDRAM")) {
			valid = true;
		} else if (getWizard().equals("altmemddr2") && memType.getValue().equals("DDR2 SDRAM")) {
			valid = true;
		} else if (getWizard().equals("altmemddr3") && memType.getValue().equals("DDR3 SDRAM")) {
			valid = true;
		}
		return valid;
	}

	/**
	 * The display_name, type and category children must be present. The filter and configurable
	 * flags depend only on whether their child element exists, not on its content.
	 */
	private ParameterInfo getParameterInfoObject(Element param) {
		String name = param.getAttributeValue("name");
		String displayName = param.getChild("display_name").getAttributeValue("name");
		String units = null;
		String type = param.getChild("type").getAttributeValue("name");
		String category = param.getChild("category").getAttributeValue("name");
		boolean filter = false;
		boolean configurable = false;
		Range range = null;
		List<String> wizardList = null;

		if (param.getChild("units") != null) {
			units = param.getChild("units").getAttributeValue("name");
		}
		if (param.getChild("filter") != null) {
			filter = true;
		}
		if (param.getChild("configurable") != null) {
			configurable = true;
		}
		Element wizardElement = param.getChild("wizard");
		if (wizardElement != null) {
			wizardList = new ArrayList<String>();
			Iterator i = wizardElement.getContent(new ElementFilter("wizard_item")).iterator();
			while (i.hasNext()) {
				Element wizardItem  = (Element)i.next();
				wizardList.add(wizardItem.getAttributeValue("name"));
			}
		}
		Element rangeElement = param.getChild("range");
		if (rangeElement != null) {
			// Any range type other than discrete, continuous or dynamic_binary_continuous is read
			// as a dynamic range.
			if (rangeElement.getAttributeValue("type").equals("discrete")) {
				range = getDiscreteRange(rangeElement);
			} else if (rangeElement.getAttributeValue("type").equals("continuous")) {
				range = getContinuousRange(rangeElement, type);
			} else if (rangeElement.getAttributeValue("type").equals("dynamic_binary_continuous")) {
				range = getContinuousBinaryRange(rangeElement);
			} else {
				range = getDynamicRange(rangeElement);
			}
		}
		return new ParameterInfo(name, displayName, units, type, category, filter, configurable, range, wizardList);
	}

	/**
	 * Maps each nested range's value attribute to a discrete range read from that element; a
	 * repeated value keeps only the last one.
	 */
	private DynamicRange getDynamicRange(Element rangeElement) {
		Map<String, Range> rangeMap = new HashMap<String, Range>();
		Iterator i = rangeElement.getContent(new ElementFilter("range")).iterator();
		while (i.hasNext()) {
			Element range = (Element)i.next();
			rangeMap.put(range.getAttributeValue("value"), getDiscreteRange(range));
		}
		return new DynamicRange(rangeMap, rangeElement.getAttributeValue("name"), getWizard(), module);
	}

	private ContinuousRange getContinuousRange(Element rangeElement, String valueType) {
		String min = rangeElement.getAttributeValue("min");
		String max = rangeElement.getAttributeValue("max");
		return new ContinuousRange(min, max, valueType);
	}
	
	private ContinuousBinaryRange getContinuousBinaryRange(Element rangeElement) {
		String control = rangeElement.getAttributeValue("control");
		return new ContinuousBinaryRange(control, getWizard(), module);
	}

	/**
	 * A min attribute selects numeric generation, and then max must be present too. For example,
	 * min 2, max 8 and step 2 give 2, 4, 6 and 8, and step defaults to 1. Without min, the names
	 * of the range_item children are used.
	 */
	private DiscreteRange getDiscreteRange(Element rangeElement) {
		List<String> rangeList = new ArrayList<String>();
		if (rangeElement.getAttributeValue("min") != null) {
			int min = Integer.parseInt(rangeElement.getAttributeValue("min"));
			int max = Integer.parseInt(rangeElement.getAttributeValue("max"));
			int step = Integer.parseInt(rangeElement.getAttributeValue("step", "1"));
			for (int i = min; i <= max; i += step) {
				rangeList.add(String.valueOf(i));
			}
		} else {
			Iterator i = rangeElement.getContent(new ElementFilter("range_item")).iterator();
			while (i.hasNext()) {
				Element rangeItem = (Element)i.next();
				rangeList.add(rangeItem.getAttributeValue("name"));
			}
		}
		return new DiscreteRange(rangeList);
	}

	/**
	 * Each preset's messages start with a header line, which is removed again if the preset
	 * passes, so only failing presets leave text. The || chain stops at the first failing check,
	 * so later checks never see a parameter with null info.
	 */
	private boolean isValidPreset(Preset preset, List<String> messages) {
		messages.add("----------" + preset.getName() + "----------");
		boolean validPreset = true;
		List<String> dupeList = new ArrayList<String>();
		for (Parameter param : preset.getParameterList()) {
			if (
				!isParameterKnown(param, messages) || 
				!isParameterUnique(param, messages, dupeList, preset) ||
				!isParameterTypeCorrect(param, messages) || 
				!isParameterInRange(param, messages, preset)
			) {
					validPreset = false;
			}
		}
		// Every parameter defined for the preset's memory type must appear in the preset; a
		// missing or unknown memory type fails on its own.
		Parameter memType = preset.getParameter("mem_if_memtype");
		ParameterInfoSet infoSet = (memType == null) ? null : getParameterInfoSet(memType.getValue());
		if (infoSet == null) {
			messages.add("Parameter 'mem_if_memtype' is missing from this preset or names an unknown memory type.\n");
			validPreset = false;
		} else for (ParameterInfo pi : infoSet.getParameterInfoList()) {
			if (preset.getParameter(pi.getName()) == null) {
				messages.add("Parameter '" + pi.getName() + "' is missing from this preset.\n");
				validPreset = false;
			}
		}
		if (validPreset) {
			messages.remove(messages.size() - 1);
		}
		return validPreset;
	}

	/**
	 * Counts how often the name occurs in the preset. Only its first occurrence is flagged,
	 * because dupeList marks the name as reported: with a name listed twice, the first check fails
	 * and the second passes, yet the preset is still invalid.
	 */
	private boolean isParameterUnique(Parameter param, List<String> messages, List<String> dupeList, Preset preset) {
		boolean valid = true;
		int presetCount = 0;
		for (Parameter p : preset.getParameterList()) {
			if (param.getName().equals(p.getName())) {
				presetCount++;
			}
		}
		if (presetCount > 1) {
			if (!dupeList.contains(param.getName())) {
				messages.add("Parameter '" + param.getName() + "' is duplicated in this preset.\n");
				dupeList.add(param.getName());
				valid = false;
			}
		}
		return valid;
	}

	private boolean isParameterKnown(Parameter param, List<String> messages) {
		boolean valid = true;
		if (param.getParameterInfo() == null) {
			messages.add("Parameter '" + param.getName() + "' is an unknown parameter.\n");
			valid = false;
		}
		return valid;
	}

	/**
	 * Only integer and real types are checked; any other type passes here. For example, 3.5 fails
	 * for integer but passes for real.
	 */
	private boolean isParameterTypeCorrect(Parameter param, List<String> messages) {
		boolean valid = true;
		String type = param.getParameterInfo().getType();
		String value = param.getValue();
		if (type.equals("integer")) {
			try {
				Integer.parseInt(value);
			} catch (NumberFormatException e) {
				messages.add("Parameter: '" + param.getName() + "' requires an integer value.\n");
				valid = false;
			}
		} else if (type.equals("real")) {
			try {
				Double.parseDouble(value);
			} catch (NumberFormatException e) {
				messages.add("Parameter: '" + param.getName() + "' requires a numeric value.\n");
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * For a dynamic range controlled by another parameter of the preset, that control must be
	 * present and in range before this value can be checked, since it decides which values are
	 * allowed.
	 */
	private boolean isParameterInRange(Parameter param, List<String> messages, Preset preset) {
		boolean valid = true;
		Range range = param.getParameterInfo().getRange();
		if (range instanceof DynamicRange) {
			((DynamicRange)range).setCurrentPreset(preset);
		}
		if (range instanceof DynamicRange && 
			!((DynamicRange)range).getControlParameter().equals("WIZARD") &&
			!((DynamicRange)range).getControlParameter().equalsIgnoreCase("local_if_drate")
		) {
			Parameter control = preset.getParameter(((DynamicRange)range).getControlParameter());
			if (control == null) {
				messages.add("The value of the parameter '" + param.getName() + "' cannot be verified.");
				messages.add("The range of this parameter is dependent upon the value of the parameter '" + ((DynamicRange)range).getControlParameter() +  "',");
				messages.add("which is missing from this preset.\n");
				valid = false;
			} else {
				if (!control.isInRange(control.getValue())) {
					messages.add("The value of the parameter '" + param.getName() + "' cannot be verified.");
					messages.add("The range of this parameter is dependent upon the value of the parameter '" + ((DynamicRange)range).getControlParameter() +  "',");
					messages.add("which has an invalid value.\n");
					valid = false;
				} else {
					((DynamicRange)range).setCurrentPreset(preset);
					if (!param.isInRange(param.getValue())) {
						messages.add("The value (" + param.getValue() + ") of the parameter '" + param.getName() + "' is out of range.");
						// For a binary continuous range, only its first value is shown as an
						// example; for other dynamic ranges, every allowed value is listed.
						if (range.getRangeList() != null) {
							if (range instanceof ContinuousBinaryRange) {
								messages.add("Only binary values such as \"" + range.getRangeList().get(0) + "\" are avlid");							
							} else {
								messages.add("The valid values for this parameter are:");
								for (String s : range.getRangeList()) {
									messages.add(s);
								}								
							}
						}
						messages.add("");
						valid = false;
					}
				}
			}
		} else {
			// Plain ranges, and dynamic ranges controlled by WIZARD or local_if_drate, are checked
			// directly; continuous ranges report their bounds and other ranges list their values.
			if (!param.isInRange(param.getValue())) {
				messages.add("The value (" + param.getValue() + ") of the parameter '" + param.getName() + "' is out of range.");
				if (range instanceof ContinuousRange) {
					messages.add("Valid values for this parameter are between " + ((ContinuousRange)range).getMin() + " and " + ((ContinuousRange)range).getMax());
				} else {
					List<String> values = range.getRangeList();
					if (values == null) { 
						messages.add("Parameter has no valid values.  Most likely this is a programming error.");
					} else {
						messages.add("The valid values for this parameter are:");
						for (String s : range.getRangeList()) {
							messages.add(s);
						}
					}	
				}
				// The blank entry separates this parameter's messages from the next ones in the
				// dialog or the joined exception text.
				messages.add("");
				valid = false;
			}
		}
		return valid;
	}
}
