/*
 * Wraps an element as a symbol table: a key counts as present when reading it with getValueString
 * does not throw IllegalArgumentException, and get returns that same read.
 */
package com.torrazo.etc.minieval.symboltable;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;

public class ElementSymbolTable implements IMiniEvalSymbolTable
{
	private IElement element;
	
	public ElementSymbolTable(IElement element)
	{
		this.element = element;
	}
	
	public boolean contains(String key) 
	{
		try {
			element.getValueString(key);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
	
	public String get(String key)
	{
		return element.getValueString(key);
	}
}
