/*
 * Answers key lookups by asking a list of symbol tables in list order, so a key found in an
 * earlier table hides the same key in any later one.
 */
package com.torrazo.etc.minieval.symboltable;

import com.torrazo.etc.minieval.IMiniEvalSymbolTable;

import java.util.ArrayList;
import java.util.List;

public class CompositeSymbolTable implements IMiniEvalSymbolTable
{
	private List<IMiniEvalSymbolTable> tables = new ArrayList<IMiniEvalSymbolTable>();
	
	/**
	 * Keeps the caller's list itself rather than a copy, so add appends to that same list.
	 */
	public CompositeSymbolTable(List<IMiniEvalSymbolTable> tables)
	{
		this.tables = tables;
	}
	
	public void add(IMiniEvalSymbolTable table) {
		this.tables.add(table);
	}

	public boolean contains(String key) {
		for (IMiniEvalSymbolTable symboltable: tables) {
			if (symboltable.contains(key)) { return true; }
		}
		return false;
	}


	/**
	 * Returns null when no table contains the key.
	 */
	public String get(String key) {
		for (IMiniEvalSymbolTable symboltable: tables) {
			if (symboltable.contains(key)) { 
				return symboltable.get(key);
			}
		}
		return null;
	}

}
