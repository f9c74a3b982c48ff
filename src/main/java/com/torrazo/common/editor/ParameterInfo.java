/*
 * Describes one editable parameter: its identifiers, display text, units, category, whether it is
 * configurable, its allowed range and the wizards it applies to. Other parameters whose valid
 * values depend on this one are collected lazily in a list, and a null list means there are none.
 * isApplicable treats a null wizard list as covering every wizard, while toString writes every
 * field plus the range and the dependent names as a multi-line text block.
 */
package com.torrazo.common.editor;

import java.util.ArrayList;
import java.util.List;

public class ParameterInfo {
	private String name;
	private String displayName;
	private String units;
	private String type;
	private String category;
	private boolean filter;
	private boolean configurable;
	private Range range;
	/**
	 * Wizards this parameter is limited to; null means no restriction, as isApplicable reads it.
	 */
	private List<String> wizardList;
	/**
	 * Stays null until the first addDependentParameter call; hasDependentParameters relies on that
	 * null rather than on an empty list.
	 */
	private List<ParameterInfo> dependentParameterList;
	
	
	
	/**
	 * The dependent list is not set here, so a new instance reports no dependents until one is
	 * added.
	 */
	public ParameterInfo(String name, String displayName, String units, String type, String category, boolean filter, boolean configurable, Range range, List<String> wizardList) {
		this.name = name;
		this.displayName = displayName;
		this.units = units;
		this.type = type;
		this.category = category;
		this.filter = filter;
		this.configurable = configurable;
		this.range = range;
		this.wizardList = wizardList;
	}


	public String getName() {
		return name;
	}
	
	
	public String getDisplayName() {
		return displayName;
	}


	public String getUnits() {
		return units;
	}

	
	public String getType() {
		return type;
	}


	public boolean isFilter() {
		return filter;
	}


	public boolean isConfigurable() {
		return configurable;
	}


	public String getCategory() {
		return category;
	}


	public Range getRange() {
		return range;
	}
	
	
	public boolean hasDependentParameters() {
		return dependentParameterList != null;
	}


	/**
	 * Creates the list on first use; duplicates are not checked, so adding the same info twice
	 * lists it twice.
	 */
	public void addDependentParameter(ParameterInfo pi) {
		if(dependentParameterList == null) { 
			dependentParameterList = new ArrayList<ParameterInfo>();
		}
		dependentParameterList.add(pi);
	}


	/**
	 * Returns the live list or null, so callers should check hasDependentParameters first.
	 */
	public List<ParameterInfo> getDependentParameterList() {
		return dependentParameterList;
	}
	
	
	/**
	 * Example: with wizardList ["a","b"], isApplicable("c") is false; with a null list every
	 * wizard gives true.
	 */
	public boolean isApplicable(String wizard) {
		boolean result = true;
		
		/* if this parameter is not restricted to any wizard,
		 * then it is applicable to all of them.
		 */
		if(wizardList != null) {
			result = wizardList.contains(wizard);
		}
		
		return result;
	}


	public String toString() {
		StringBuffer stringForm = new StringBuffer();
		stringForm.append("-----ParameterInfo-----\n");
		stringForm.append("name:                  ").append(getName()).append("\n");
		stringForm.append("display name:          ").append(getDisplayName()).append("\n");
		stringForm.append("units:                 ").append(getUnits()).append("\n");
		stringForm.append("type:                  ").append(getType()).append("\n");
		stringForm.append("category:              ").append(getCategory()).append("\n");
		stringForm.append("filter:                ").append(isFilter()).append("\n");
		stringForm.append("configurable:          ").append(isConfigurable()).append("\n");
		
		// Only the two range kinds below are printed; any other Range subtype or a null range adds
		// nothing.
		if(range instanceof ContinuousRange) {
			stringForm.append("Continuous range:\n");
			stringForm.append("    ").append("min: ").append(((ContinuousRange)range).getMin());
			stringForm.append("    ").append("max: ").append(((ContinuousRange)range).getMax());
		} else if(range instanceof DiscreteRange) {
			stringForm.append("Discrete range:\n");
			for(String s : range.getRangeList()) {
				stringForm.append("    ").append(s).append("\n");
			}
		}

		// Only the names of dependents are printed, so the dependents' own fields and dependents
		// are not walked.
		if(hasDependentParameters()) {
			stringForm.append("Dependent parameters:\n");
			for(ParameterInfo pi : getDependentParameterList()) {
				stringForm.append("    ").append(pi.getName()).append("\n");
			}
		}
		
		return stringForm.toString();
	}
}
