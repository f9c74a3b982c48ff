package com.torrazo.ui.phy;

import altera.util.EMemoryType;
import altera.util.QuartusExecutables;
import altera.util.ReadINI;

import com.torrazo.common.editor.ComboCellEditor;
import com.torrazo.common.editor.DynamicRange;
import com.torrazo.common.editor.EditorAccessible;
import com.torrazo.common.editor.FilterModel;
import com.torrazo.common.editor.Parameter;
import com.torrazo.common.editor.ParameterInfo;
import com.torrazo.common.editor.Preset;
import com.torrazo.common.editor.PresetIO;
import com.torrazo.common.editor.PresetListModel;
import com.torrazo.common.editor.PresetModel;
import com.torrazo.common.editor.Range;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.megawizard2.MWGUIBaseClass;
import com.torrazo.megawizard2.view.MWCombo;
import com.torrazo.megawizard2.view.MWDevicefamilySelector;
import com.torrazo.megawizard2.view.MWNumField;
import com.torrazo.megawizard2.view.MWText;
import com.torrazo.ui.common.PresetEditor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.JDOMException;

public class Tab1 implements ActionListener, ListSelectionListener {

	private JPanel tab1;
	private JTable filterTable;
	private JTable presetTable;
	private MWDevicefamilySelector family;
	private MWCombo speed_grade;

	private MWNumField mem_if_clk_mhz;
	private MWNumField pll_ref_clk_mhz;
	private JButton showAll;
	private JTextField currentMemoryPreset;
	private JButton configurePreset;
	private JLabel presetDescription;
	private MWText pll_ref_clk_ps_label;
	private MWText mem_if_clk_ps_label;
	private MWText local_if_dwidth_label;
	private MWCombo local_if_drate;
	private MWText local_if_clk_mhz_label;
	private JButton load;
	private PresetModel presetModel;
	private PresetListModel presetListModel;
	private FilterModel filterModel;
	private Preset currentPreset;
	private IModule module;
	private MWGUIBaseClass mwgui;
	private PresetIO presetIO;


	// constants
	public static final String LIBRARY_TAG = "-lib";
	public static final String CUSTOM_TAG = "Custom";

	public Tab1(IModule module, MWGUIBaseClass mwgui) {
		$$$setupUI$$$();
		this.module = module;
		this.mwgui = mwgui;
	}

	public void updateGuiFilters(){
		// Memory family or device family changed. Update the contents of the preset table
		String current_family = module.getValueString("family");
		filterModel.init(current_family);
		filterModel.reset();
	}

	public void initialise() {

		presetIO = new PresetIO();

		family.setMegaWizard(mwgui);
		if (module.getElementClass().getName().equalsIgnoreCase("altmemddr3")) {
			family.setSupportedDeviceFamilies("Stratix III, Stratix IV, Hardcopy III, Hardcopy IV, Arria II GX");
		} else {
			family.setSupportedDeviceFamilies("Stratix II, Stratix II GX, Arria GX, Arria II GX, Cyclone III, Cyclone III LS, Stratix III, Stratix IV, Hardcopy II, Hardcopy III, Hardcopy IV");
		}
		family.populateDeviceSelector();

		String presetFile = null;
		try {
			ClassLoader cl = this.getClass().getClassLoader();
			String paramFile = "com/torrazo/common/editor/parameter_info_library.xml";
			QuartusExecutables qexec = QuartusExecutables.getDefaultQuartusExecutables();
			if(qexec == null){
				throw new RuntimeException("Couldn't find quartus executable.  Is the QUARTUS_ROOTDIR environment variable set?");
			}

			InputStream paramStream = cl.getResourceAsStream(paramFile);
			ReadINI readIni = new ReadINI(qexec, null);
			presetModel = new PresetModel(new InputStreamReader(paramStream), module.getElementClass().getName(), readIni, module);
			String current_family = module.getValueString("family");
			filterModel = new FilterModel(presetModel, current_family);
			presetModel.addPresetInsertionListener(filterModel);

			presetListModel = new PresetListModel(filterModel);

			filterTable.setModel(filterModel);
			presetTable.setModel(presetListModel);

			presetTable.getSelectionModel().addListSelectionListener(this);
			presetTable.setRowHeight(19);
			filterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			filterTable.setRowHeight(19);
			presetTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			TableColumnModel columnModel = filterTable.getColumnModel();
			TableColumn valueColumn = columnModel.getColumn(1);
			valueColumn.setCellEditor(new ComboCellEditor(new JComboBox()));

			showAll.addActionListener(this);

			configurePreset.addActionListener(this);

			load.addActionListener(this);

			initCurrentPreset();
		} catch (JDOMException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "Invalid Preset Library (preset_library.xml)",
					JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "File: " + presetFile + " could not be located.", "I/O Error",
					JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		family.setParameterName("family");
		speed_grade.setParameterName("speed_grade");
		mem_if_clk_mhz.setParameterName("mem_if_clk_mhz");
		mem_if_clk_mhz.setRadix(10);
		mem_if_clk_mhz.init();
		pll_ref_clk_mhz.setParameterName("pll_ref_clk_mhz");
		pll_ref_clk_mhz.setRadix(10);
		pll_ref_clk_mhz.init();
		pll_ref_clk_ps_label.setParameterName("pll_ref_clk_ps_label");
		mem_if_clk_ps_label.setParameterName("mem_if_clk_ps_label");
		local_if_dwidth_label.setParameterName("local_if_dwidth_label");
		local_if_drate.setParameterName("local_if_drate");
		local_if_clk_mhz_label.setParameterName("local_if_clk_mhz_label");

	}

	public JPanel getPanel() {
		return tab1;
	}

	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();

		if (action.equals(load.getActionCommand())) {
			presetIO.loadPreset(tab1, presetModel);
		} else
			// Show all presets button
			if (action.equals(showAll.getActionCommand())) {
				filterModel.reset();

				// 'configure' button
			} else if (action.equals(configurePreset.getActionCommand())) {
				if (currentPreset != null) {
					Preset oldPreset = currentPreset.clone();
					PresetEditor pe;
					Component parent = tab1.getRootPane().getParent();
					if (parent instanceof JDialog) {
						pe = new PresetEditor((JDialog) parent, currentPreset, presetModel, presetIO);
					} else {
						pe = new PresetEditor((JFrame) parent, currentPreset, presetModel, presetIO);
					}

					PresetEditor.ReturnOption option = pe.init();
					if (option == PresetEditor.ReturnOption.OK) {
						if (currentPreset.isEdit()) {
							presetTable.clearSelection();
						}
						// If user pressed 'OK', show the name of the
						// edited preset.
						currentMemoryPreset.setText(currentPreset.getName());

						setPresetDescription();
						((EditorAccessible) module).setParameters(currentPreset);
					} else {
						// If user pressed 'cancel', roll back to the
						// preset as it was before editing.
						setCurrentPreset(oldPreset);
					}
				}
			}

	}

	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			int i = presetTable.getSelectedRow();

			if (i != -1) {
				int result = JOptionPane.OK_OPTION;

				// If user had made changes to the current preset, ask whether
				// to
				// allow loss of changes.
				if (currentPreset != null && currentPreset.isEdit()) {
					String[] options = { "OK", "Cancel" };
					result = JOptionPane.showOptionDialog(tab1,
							"If you change presets, you will lose your modifications to the current preset.", "Warning",
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
				}
				if (result == JOptionPane.OK_OPTION) {
					currentMemoryPreset.setText((String) presetListModel.getValueAt(i, 0));
					setCurrentPreset(presetModel.getPreset(currentMemoryPreset.getText()));
					((EditorAccessible) module).setParameters(currentPreset);
				}
			}
		}
	}

	private void initCurrentPreset() {
		String presetName = ((EditorAccessible) module).getValueString("mem_if_preset");
		if (presetName.length() >= LIBRARY_TAG.length()
				&& presetName.substring(0, LIBRARY_TAG.length()).equals(LIBRARY_TAG)) {
			String preset = presetName.substring(LIBRARY_TAG.length()).trim();
			Preset defaultPreset = presetModel.getPreset(preset);
			if (defaultPreset == null) {
				// If the original preset is not found, preselect
				// the first preset of the module's memory type.
				// If DDR3, only a discrete device is taken.
				for (Preset p : presetModel.getPresetList()) {
					if (!p.getParameter("mem_if_memtype").getValue().equals("DDR3 SDRAM")) {
						if (p.getParameter("mem_if_memtype").getValue().equals(module.getValueString("mem_if_memtype"))) {
							if (defaultPreset == null) {
								defaultPreset = p;
							}
						}
					}
					if (p.getParameter("mem_if_memtype").getValue().equals("DDR3 SDRAM")) {
						if (p.getParameter("mem_if_memtype").getValue().equals(module.getValueString("mem_if_memtype"))) {
							if (p.getParameter("chip_or_dimm").getValue().equals("Discrete Device")) {
								if (defaultPreset == null) {
									defaultPreset = p;
								}
							}
						}
					}
				}
			}
			setCurrentPreset(defaultPreset);
			presetName = defaultPreset.getName();
		}
		else {
			if (presetName.equalsIgnoreCase("default")) {
				Preset defaultPreset = null;
				// Take the first preset of the module's memory type.
				// If DDR3, only a discrete device is taken.
				for (Preset p : presetModel.getPresetList()) {
					if (!p.getParameter("mem_if_memtype").getValue().equals("DDR3 SDRAM")) {
						if (p.getParameter("mem_if_memtype").getValue().equals(module.getValueString("mem_if_memtype"))) {
							if (defaultPreset == null) {
								defaultPreset = p;
							}
						}
					}
					if (p.getParameter("mem_if_memtype").getValue().equals("DDR3 SDRAM")) {
						if (p.getParameter("mem_if_memtype").getValue().equals(module.getValueString("mem_if_memtype"))) {
							if (p.getParameter("chip_or_dimm").getValue().equals("Discrete Device")) {
								if (defaultPreset == null) {
									defaultPreset = p;
								}
							}
						}
					}
				}
				setCurrentPreset(defaultPreset);
				presetName = defaultPreset.getName();
			} else {

				// Load the parameters from the current module into the current
				// preset.
				List<ParameterInfo> pil = presetModel.getParameterInfoSet(((EditorAccessible) module).getValueString("mem_if_memtype")).getParameterInfoList();
				List<Parameter> pl = new ArrayList<Parameter>();

				for (ParameterInfo pi : pil) {
					String paramName = pi.getName();
					String paramValue = ((EditorAccessible) module).getValueString(paramName);
					pl.add(new Parameter(paramName, paramValue, pi));
				}
				setCurrentPreset(new Preset(presetName, pl));

				if (presetName.length() >= CUSTOM_TAG.length()
						&& presetName.substring(0, CUSTOM_TAG.length()).equals(CUSTOM_TAG))
					currentPreset.setCustom(true);
			}
		}
		// Select the filtered list of presets appropriate to the
		// parameters of the current preset.
		filterModel.setMemoryTypeFilter(currentPreset.getParameter("mem_if_memtype").getValue());

		currentMemoryPreset.setText(presetName);
		((EditorAccessible) module).setParameters(currentPreset);
	}

	private void setCurrentPreset(Preset p) {
		// Clone it before assigning it so that changes from edits do
		// not pollute
		// the preset held in the preset model.
		currentPreset = p.clone();
		setPresetDescription();
		// Set the current preset for any parameter that has a dynamic range.
		// Find all parameters that have a dynamic range and setPreset on
		// them.
		for (Parameter param : p.getParameterList()) {
			Range range = param.getParameterInfo().getRange();
			if (range instanceof DynamicRange) {
				((DynamicRange) range).setCurrentPreset(currentPreset);
			}
		}
	}

	private void setPresetDescription() {
		StringBuffer sb = new StringBuffer();

		String memTypeStr = currentPreset.getParameter("mem_if_memtype").getValue();
		EMemoryType memType = EMemoryType.fromString(currentPreset.getParameter("mem_if_memtype").getValue());
		if (memType != EMemoryType.QDR2 && memType != EMemoryType.QDR2P) {

			String fmax = currentPreset.getParameter("mem_fmax").getValue();
			String format = currentPreset.getParameter("chip_or_dimm").getValue();
			String latency = currentPreset.getParameter("mem_tcl").getValue();

			int rowbits = Integer.parseInt(currentPreset.getParameter("mem_if_rowaddr_width").getValue());
			int colbits = Integer.parseInt(currentPreset.getParameter("mem_if_coladdr_width").getValue());
			int bankbits = Integer.parseInt(currentPreset.getParameter("mem_if_bankaddr_width").getValue());
			int cs = Integer.parseInt(currentPreset.getParameter("mem_if_cs_width").getValue());
			int csPerDIMM = Integer.parseInt(currentPreset.getParameter("mem_if_cs_per_dimm").getValue());

			int width = Integer.parseInt(currentPreset.getParameter("mem_if_dwidth").getValue());
			long exp = rowbits + colbits + bankbits;
			long result = (long) (Math.pow(2, exp) * width);

			// If there are 2 ranks in DIMM, there is twice the space available with this configuration.
			if (csPerDIMM == 2) {
				result *= 2;
			}

			sb.append(memType.toString());
			sb.append(", ");
			sb.append(fmax);
			sb.append("MHz, ");
			sb.append((long) Math.ceil((result / Math.pow(2.0, 23.0)))).append("MB, ");
			sb.append(width).append(" bits wide, ");
			sb.append(format).append(", ");
			sb.append("CAS ").append(latency).append(", ");
			if (format.equalsIgnoreCase("Discrete Device")) {
				sb.append((cs / csPerDIMM));
				sb.append(" Chip Select");
				if ((cs / csPerDIMM) > 1) {
					sb.append("s");
				}
			}
			if (format.equalsIgnoreCase("Registered DIMM") || format.equalsIgnoreCase("Unbuffered DIMM")) {
				sb.append((cs / csPerDIMM));
				sb.append(" DIMM");
				if ((cs / csPerDIMM) > 1) {
					sb.append("s");
				}
			}
		} else {
			//Build up SRAM Parameter String
			String fmax = currentPreset.getParameter("mem_fmax").getValue();
			String latency = currentPreset.getParameter("mem_tcl").getValue();

			int rowbits = Integer.parseInt(currentPreset.getParameter("mem_if_rowaddr_width").getValue());
			int width = Integer.parseInt(currentPreset.getParameter("mem_if_dwidth").getValue());

			int cs = Integer.parseInt(currentPreset.getParameter("mem_if_cs_width").getValue());
			int exp = (int) (rowbits + log2(cs));
			int bl = Integer.parseInt(currentPreset.getParameter("mem_bl").getValue());

			int result = (int) (Math.pow(2, exp) * width * bl);

			sb.append(memTypeStr.toString());
			sb.append(", ");
			sb.append(fmax);
			sb.append("MHz, ");
			int sizeKB = (int) (result / Math.pow(2.0, 10.0));
			if (sizeKB < 1024) {
				sb.append(sizeKB).append("Kbit, ");
			} else {
				sb.append((sizeKB) / 1024).append("Mbit, ");
			}
			sb.append(width).append(" bits wide, ");
			sb.append("CAS ").append(latency);
		}
		presetDescription.setText(sb.toString());
	}

	private double log2(int value){
		return Math.log(value) / Math.log(2);
	}

	/**
	 * Method generated by IntelliJ IDEA GUI Designer >>> IMPORTANT!! <<< DO NOT edit this method OR call it in your
	 * code!
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		tab1 = new JPanel();
		tab1.setLayout(new GridLayoutManager(4, 1, new Insets(0, 10, 10, 10), -1, -1));
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayoutManager(6, 5, new Insets(2, 10, 5, 10), -1, -1));
		tab1.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0,
				false));
		panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "General Settings"));
		final JLabel label1 = new JLabel();
		label1.setText("Device family:");
		panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final Spacer spacer1 = new Spacer();
		panel1.add(spacer1, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
				GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
		final JLabel label2 = new JLabel();
		label2.setText("Speed grade:");
		panel1.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		speed_grade = new MWCombo();
		panel1.add(speed_grade, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(90, -1), null,
				0, false));
		final JLabel label3 = new JLabel();
		label3.setText("Memory clock frequency:");
		panel1.add(label3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		mem_if_clk_mhz = new MWNumField();
		mem_if_clk_mhz.setRadix(10);
		panel1.add(mem_if_clk_mhz, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(90, -1), null, 0,
				false));
		pll_ref_clk_mhz = new MWNumField();
		panel1.add(pll_ref_clk_mhz, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(90, -1), null, 0,
				false));
		final JLabel label4 = new JLabel();
		label4.setText("PLL reference clock frequency:");
		panel1.add(label4, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JLabel label5 = new JLabel();
		label5.setText("MHz");
		panel1.add(label5, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JLabel label6 = new JLabel();
		label6.setText("MHz");
		panel1.add(label6, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JLabel label7 = new JLabel();
		label7.setText("Local interface clock frequency:");
		panel1.add(label7, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		pll_ref_clk_ps_label = new MWText();
		pll_ref_clk_ps_label.setText("label");
		panel1.add(pll_ref_clk_ps_label, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_CENTER,
				GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null,
				null, null, 0, false));
		mem_if_clk_ps_label = new MWText();
		mem_if_clk_ps_label.setText("label");
		panel1.add(mem_if_clk_ps_label, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_CENTER,
				GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null,
				null, null, 0, false));
		family = new MWDevicefamilySelector();
		panel1.add(family, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(90, -1), null,
				0, false));
		final JLabel label8 = new JLabel();
		label8.setText("Local interface width:");
		panel1.add(label8, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JLabel label9 = new JLabel();
		label9.setText("bits");
		panel1.add(label9, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		local_if_drate = new MWCombo();
		panel1.add(local_if_drate, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
				GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null,
				new Dimension(90, -1), null, 0, false));
		local_if_clk_mhz_label = new MWText();
		local_if_clk_mhz_label.setText("label");
		panel1.add(local_if_clk_mhz_label, new GridConstraints(4, 3, 1, 1, GridConstraints.ANCHOR_CENTER,
				GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null,
				null, null, 0, false));
		local_if_dwidth_label = new MWText();
		local_if_dwidth_label.setText("label");
		panel1.add(local_if_dwidth_label, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
				GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null,
				null, null, 0, false));
		final Spacer spacer2 = new Spacer();
		tab1.add(spacer2, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
				GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
		final JPanel panel2 = new JPanel();
		panel2.setLayout(new GridLayoutManager(2, 2, new Insets(0, 5, 5, 5), -1, -1));
		tab1.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
		panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null));
		final JPanel panel3 = new JPanel();
		panel3.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
		panel2.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
		panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				"Show in 'Memory Presets' List"));
		final JScrollPane scrollPane1 = new JScrollPane();
		scrollPane1.setEnabled(false);
		panel3.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
		filterTable = new JTable();
		filterTable.setDragEnabled(false);
		filterTable.setIntercellSpacing(new Dimension(0, 0));
		filterTable.setPreferredScrollableViewportSize(new Dimension(-1, -1));
		filterTable.setShowHorizontalLines(true);
		filterTable.setShowVerticalLines(true);
		filterTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		scrollPane1.setViewportView(filterTable);
		showAll = new JButton();
		showAll.setText("Show All");
		panel3.add(showAll, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JPanel panel4 = new JPanel();
		panel4.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
		panel2.add(panel4, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
		panel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Memory Presets"));
		final JScrollPane scrollPane2 = new JScrollPane();
		panel4.add(scrollPane2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 93),
				new Dimension(70, 93), new Dimension(-1, 93), 0, false));
		presetTable = new JTable();
		presetTable.setPreferredScrollableViewportSize(new Dimension(-1, -1));
		scrollPane2.setViewportView(presetTable);
		load = new JButton();
		load.setText("Load Preset...");
		panel4.add(load, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JPanel panel5 = new JPanel();
		panel5.setLayout(new GridLayoutManager(3, 1, new Insets(5, 5, 5, 5), -1, -1));
		panel2.add(panel5, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
		final JPanel panel6 = new JPanel();
		panel6.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
		panel5.add(panel6, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
		final JLabel label10 = new JLabel();
		label10.setText("Description: ");
		panel6.add(label10, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		presetDescription = new JLabel();
		presetDescription.setText("");
		panel6.add(presetDescription, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST,
				GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
				null, 0, false));
		final Spacer spacer3 = new Spacer();
		panel6.add(spacer3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
				GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
		final JPanel panel7 = new JPanel();
		panel7.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1));
		panel5.add(panel7, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
		final JLabel label11 = new JLabel();
		label11.setText("Selected memory preset:");
		panel7.add(label11, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
				GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		currentMemoryPreset = new JTextField();
		currentMemoryPreset.setEditable(false);
		panel7.add(currentMemoryPreset, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST,
				GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
				new Dimension(220, -1), null, 0, false));
		configurePreset = new JButton();
		configurePreset.setText("Modify parameters...");
		panel7.add(configurePreset, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST,
				GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
				null, null, 0, false));
		final Spacer spacer4 = new Spacer();
		panel7.add(spacer4, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
				GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
		final Spacer spacer5 = new Spacer();
		panel5.add(spacer5, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
				GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(0, 5), null, 0,
				false));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return tab1;
	}
}
