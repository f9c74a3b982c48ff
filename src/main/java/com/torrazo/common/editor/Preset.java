/*
 * Named, ordered list of parameters carrying a custom flag and an edit flag. Lookups scan the list
 * by name, matches checks a list of name and value filters against it, and emitXML writes each
 * parameter as a name and value pair. clone calls clone on every parameter and builds a new list,
 * so the copy's list can be edited on its own.
 */
package com.torrazo.common.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class Preset {
	private List<Parameter> parameterList;
	private String name;
	private boolean custom;
	private boolean edit;
	
	
	public Preset(String name, List<Parameter> paramList, boolean custom, boolean edit) {
		this(name, paramList);
		this.custom = custom;
		this.edit = edit;
	}
	
	
	/**
	 * Stores the given list itself rather than a copy, so later changes through either reference
	 * are shared.
	 */
	public Preset(String name, List<Parameter> paramList) {
		this(name);
		parameterList = paramList;
	}
	
	
	public Preset(String name) {
		parameterList = new ArrayList<Parameter>();
		this.name = name;
	}

	
	public boolean isCustom() {
		return custom;
	}
	
	
	public void setCustom(boolean custom) {
		this.custom = custom;
	}
	
	
	public boolean isEdit() {
		return edit;
	}
	
	
	public void setEdit(boolean edit) {
		this.edit = edit;
	}
	
	
	public void addParameter(Parameter parameter) {
		parameterList.add(parameter);
	}
	

	/**
	 * Returns the first parameter with the given name, or null if none matches.
	 */
	public Parameter getParameter(String name) {
		Parameter result = null;
		Iterator<Parameter> i = parameterList.iterator();
		while(i.hasNext() && result == null) {
			Parameter param = i.next();
			if(param.getName().equals(name)) {
				result = param;
			}
		}
		
		return result;
	}
	
	
	public List<Parameter> getParameterList() {
		return parameterList;
	}


	public String getName() {
		return name;
	}

	
	public void setName(String name) {
		this.name = name;
	}

	
	/**
	 * All filters must match for a true result; an empty filter list gives true, and the scan
	 * stops at the first mismatch.
	 */
	public boolean matches(List<Filter> searchList) {
		Iterator<Filter> i = searchList.iterator();
		boolean result = true;
		while(i.hasNext() && result == true) {
			Filter filter = i.next();
			Parameter param = getParameter(filter.getName());
			if(!param.getValue().equals(filter.getValue()))
				result = false;
		}
		
		return result;
	}

	
	/**
	 * Produces a preset element with a name attribute and one parameter child per entry in list
	 * order, each holding name and value attributes.
	 */
	public Document emitXML() {
		Element preset = new Element("preset");
		Element parameter;
		preset.setAttribute("name", getName());
		
		Iterator<Parameter> i = parameterList.iterator();
		
		Parameter param;
		
		while(i.hasNext()) {
			param = i.next();
			parameter = new Element("parameter");
			parameter.setAttribute("name", param.getName());
			parameter.setAttribute("value", param.getValue());
			preset.addContent(parameter);
		}

		return new Document(preset);
	}
	
	
	public String toString() {
		StringBuffer stringForm = new StringBuffer();
		stringForm.append("-----Preset: ").append(getName()).append(" -----\n");
		
		Iterator<Parameter> i = parameterList.iterator();

		while(i.hasNext()) {
			Parameter p = i.next();
			stringForm.append(p.getName()).append(": ").append(p.getValue()).append("\n");
		}
		
		return stringForm.toString();
	}
	
	
	/**
	 * Builds a new list of cloned parameters and keeps the name and both flags, so adding to or
	 * removing from the clone's list leaves this preset's list untouched.
	 */
	public Preset clone() {
		Iterator<Parameter> i = parameterList.iterator();
		List<Parameter> paramList = new ArrayList<Parameter>();
		Parameter p;
		
		while(i.hasNext()) {
			p = i.next();
			paramList.add(p.clone());
		}
		return new Preset(	new String(getName()), 
							paramList,
							isCustom(),
							isEdit());
	}
}
