/*
 * Groups the parameter infos for one memory type and wizard, together with a list of device
 * families. addParameterInfo keeps names unique by replacing any entry with the same name in
 * place, so the first insertion fixes a parameter's position. Lookups by name scan the list in
 * insertion order.
 */
package com.torrazo.common.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ParameterInfoSet {
	private String memoryType;
	private String wizard;
	private List<ParameterInfo> parameterInfoList;
	private List<String> deviceFamilyList;
	
	
	public ParameterInfoSet(String memoryType, String wizard) {
		parameterInfoList = new ArrayList<ParameterInfo>();
		deviceFamilyList = new ArrayList<String>();
		
		this.memoryType = memoryType;
		this.wizard = wizard;
	}
	
	
	public String getMemoryType() {
		return memoryType;
	}


	public String getWizard() {
		return wizard;
	}


	public void addParameterInfo(ParameterInfo new_pi) {
		String name = new_pi.getName();
		
		// add the given parameter info to this set, but make sure
		// there are no duplicates
		boolean insertAtEnd = true;
		// The loop does not stop at the first match, but since every insertion goes through this
		// method names stay unique and at most one slot is replaced.
		for(int i = 0; i < parameterInfoList.size(); i++) {
			ParameterInfo p = parameterInfoList.get(i);
			
			if(p.getName().equals(name)) {
				parameterInfoList.set(i, new_pi);
				insertAtEnd = false;
			}
		}
		if(insertAtEnd) {
			parameterInfoList.add(new_pi);
		}
	}
	
	
	/**
	 * Returns null when no entry has the given name; the loop stops at the first match.
	 */
	public ParameterInfo getParameterInfo(String name) {
		ParameterInfo result = null;
		Iterator<ParameterInfo> i = parameterInfoList.iterator();
		while(i.hasNext() && result == null) {
			ParameterInfo pi = i.next();
			if(pi.getName().equals(name)) {
				result = pi;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Hands out a copy, so callers cannot reorder or add to the set except through
	 * addParameterInfo; the infos themselves are shared.
	 */
	public List<ParameterInfo> getParameterInfoList() {
		return new ArrayList<ParameterInfo>(parameterInfoList);
	}


	/**
	 * Unlike the parameter list, this returns the live list, so changes by the caller show up in
	 * the set.
	 */
	public List<String> getDeviceFamilyList() {
		return deviceFamilyList;
	}

	
	public void addDeviceFamily(String family) {
		deviceFamilyList.add(family);
	}


	/**
	 * Prints only the memory type and each parameter name, one per line.
	 */
	public String toString() {
		StringBuffer stringForm = new StringBuffer();
		stringForm.append("-----ParameterInfoSet: ").append(getMemoryType()).append(" -----\n");
		
		Collection<ParameterInfo> pil = getParameterInfoList();
		Iterator<ParameterInfo> i = pil.iterator();

		while(i.hasNext()) {
			ParameterInfo pi = i.next();
			stringForm.append(pi.getName()).append("\n");
		}
		
		return (stringForm.toString());
	}
}
