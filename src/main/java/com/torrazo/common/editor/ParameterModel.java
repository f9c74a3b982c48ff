/*
 * Table model behind the parameter grid: it shows the parameters of one preset in three columns
 * and lets only the value column be edited. setTable rebuilds the visible row list for a category,
 * leaving out parameters that do not apply to the preset model's wizard. An edit in setValueAt
 * passes through a confirmation for non-configurable parameters of a non-custom preset, a range
 * check and a reset of dependents that fall out of range, and a confirmed change to such a
 * parameter turns the preset into a custom one and renames it in the editor. Rows are the preset's
 * own Parameter objects, so edits change the preset directly.
 */
package com.torrazo.common.editor;

import com.torrazo.ui.common.PresetEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class ParameterModel extends AbstractTableModel implements ListSelectionListener {
	
	private static final long serialVersionUID = 1L;

	private Preset currentPreset;
	private PresetEditor editor;
	private PresetModel presetModel;
	
	private String[] columnNames = { "Parameter", "Value", "Units" };
	
	/**
	 * Replaced by a new list on every setTable call; rows index straight into it, so getRowCount
	 * and getValueAt follow whichever category was set last.
	 */
	public List<Parameter> parameterList;
	

	public ParameterModel(Preset currentPreset, PresetEditor editor, PresetModel presetModel) {
		this.currentPreset = currentPreset;
		this.editor = editor;
		this.presetModel = presetModel;
		
		// The constructor starts with the default view, which is the configurable parameters
		// followed by the non-configurable ones.
		setTable(CategoryModel.DEFAULT_OPTION);
	}

	
	public Preset getCurrentPreset() {
		return currentPreset;
	}

	
	public List<Parameter> getParameterList() {
		return parameterList;
	}

	
	public String getColumnName(int c) {
		return columnNames[c];
	}

	
	public int getRowCount() {
		return parameterList.size();
	}

	
	public int getColumnCount() {
		return columnNames.length;
	}

	
	/**
	 * Only column 1, the value, can be edited; name and units are read-only.
	 */
	public boolean isCellEditable(int row, int column) {
		return (column == 1);
	}

	
	public void setValueAt(Object value, int row, int col) {
		// Stays 0 unless the warning dialog is shown, so edits that need no confirmation proceed
		// as if OK were chosen; OK is option index 0, while Cancel or closing the dialog gives a
		// different value.
		int result = 0;		
		Parameter param = parameterList.get(row);

		// Only do something if the value has changed
		if(!((String)value).equals(param.getValue())) {
			// If this is not a configurable parameter, then
			// the user must verify the action
			if(!param.getParameterInfo().isConfigurable() && !currentPreset.isCustom()) {
				String[] options = { "OK", "Cancel" };
				// Cancel is the initially selected option, so a quick Enter rejects the change.
				result = JOptionPane.showOptionDialog(	editor, 
														"Modifying this parameter will create a custom preset.",
														"Warning",
														JOptionPane.YES_NO_OPTION,
														JOptionPane.WARNING_MESSAGE,
														null,
														options,
														options[1]);
			}
			
			if(result == 0) {
				// Out-of-range values leave the parameter unchanged and only show a message;
				// dependents are rechecked only after a value is accepted.
				if(param.isInRange((String)value)) {
					param.setValue((String)value);
					currentPreset.setEdit(true);
					
					// This parameter might have dependencies on other parameters
					if(param.getParameterInfo().hasDependentParameters()) {
						// Runs after the new value is stored, so each dependent is rechecked with
						// that value in place.
						validateDependentParameters(param.getParameterInfo().getDependentParameterList());
					}
					
					// The same condition as the warning dialog, checked again so only a confirmed
					// change to a non-configurable parameter makes the preset custom; after that,
					// later edits skip the dialog.
					if(!param.getParameterInfo().isConfigurable() && !currentPreset.isCustom()) {
						setCustom();
					}
					
					this.fireTableDataChanged();
				}
				else {
					Range r = param.getParameterInfo().getRange();
					// A value rejected for any range kind other than these two gets no message.
					if(r instanceof ContinuousRange) {
						ContinuousRange range = (ContinuousRange)r;
						JOptionPane.showMessageDialog(editor, "This value should be between " + range.getMin() + " and " + range.getMax(), "Invalid Input", JOptionPane.ERROR_MESSAGE);
					}
					if(r instanceof ContinuousBinaryRange) {
						ContinuousBinaryRange range = (ContinuousBinaryRange)r;
						JOptionPane.showMessageDialog(editor, "This value should be a binary value between " + range.getMin() + " and " + range.getMax(), "Invalid Input", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
	}


	@Override
	public void valueChanged(ListSelectionEvent e) {
	}

	
	public Object getValueAt(int rowIndex, int columnIndex) {
		Parameter p = parameterList.get(rowIndex);
		String value;
		
		switch(columnIndex) {
			case 0: value = p.getParameterInfo().getDisplayName();	break;
			case 1: value = p.getValue();							break;
			case 2: value = p.getParameterInfo().getUnits();		break;
			default: value = null;									break;
		}

		return value;
	}

	
	/**
	 * Example: a preset named "Fast" becomes "Custom (Fast)", and the editor shows that name too.
	 */
	private void setCustom() {
		String oldName = currentPreset.getName();
		String newName = "Custom (" + oldName + ")";
		
		currentPreset.setCustom(true);
		currentPreset.setName(newName);
		editor.setPresetName(newName);
	}
	
	
	/**
	 * Each dependent now out of range is reset to the first entry of its range list; dependents
	 * still in range keep their values.
	 */
	private void validateDependentParameters(List<ParameterInfo> paramList) {
		Iterator<ParameterInfo> i = paramList.iterator();
		ParameterInfo pi;
		Parameter param;
		
		while(i.hasNext()) {
			pi = i.next();
			param = currentPreset.getParameter(pi.getName());
			if(!param.isInRange(param.getValue())) {
				param.setValue(pi.getRange().getRangeList().get(0));
			}
		}
	}
	
	
	/**
	 * The default option shows configurable parameters first, then non-configurable ones, each in
	 * preset order; any other category string is passed straight to addParameters.
	 */
	public void setTable(String category) {
		parameterList = new ArrayList<Parameter>();
		
		if(category.equals(CategoryModel.DEFAULT_OPTION)) {
			addParameters(CategoryModel.CONFIG_OPTION);
			addParameters(CategoryModel.NOT_CONFIG);
		}
		else {
			addParameters(category);
		}

		// Notifies the table because the whole row set has been replaced.
		fireTableDataChanged();
	}
	
	
	private void addParameters(String category) {
		Preset preset = currentPreset;
		ParameterInfo pi;
		Iterator<Parameter> i = preset.getParameterList().iterator();
		// add parameters that are in the selected 
		// category, and add parameters that are not
		// configurable if the Not Configurable option is selected
		while(i.hasNext()) {
			Parameter p = i.next();
			pi = p.getParameterInfo();
			// only add this parameter if it is applicable for the current wizard
			if(pi.isApplicable(presetModel.getWizard()) && !p.getName().equals("mem_if_memtype")) {
				// A parameter joins the list if the category is the non-configurable option and it
				// is not configurable, if the category is the configurable option and it is
				// configurable, or if its own category equals the given string.
				if(category.equals(CategoryModel.NOT_CONFIG) && !pi.isConfigurable()) {
					parameterList.add(p);
				}
				else if(category.equals(CategoryModel.CONFIG_OPTION) && pi.isConfigurable()) {
					parameterList.add(p);
				}
				else if(pi.getCategory().equals(category))
					parameterList.add(p);
			}
		}
	}
}
