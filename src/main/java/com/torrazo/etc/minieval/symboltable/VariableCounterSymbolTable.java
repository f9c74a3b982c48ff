package com.torrazo.etc.minieval.symboltable;

import com.torrazo.etc.minieval.IMiniEvalSymbolTable;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Symbol table that passes look-ups to another table and records
 * the names of the variables that were used.
 */
public class VariableCounterSymbolTable implements IMiniEvalSymbolTable
{
	private IMiniEvalSymbolTable table;
	private Set<String> usedVariables = new LinkedHashSet<String>();

	public VariableCounterSymbolTable(IMiniEvalSymbolTable table)
	{
		this.table = table;
	}

	public boolean contains(String key) {
		// Not counted: only get marks a variable as used.
		return table.contains(key);
	}

	public String get(String key) {
		// Recorded even if the wrapped table has no value for key; the set keeps first-use order
		// without duplicates.
		usedVariables.add(key);
		return table.get(key);
	}

	public Collection<String> getUsedVariables() {
		// A copy, so later get or clearStats calls don't change what the caller holds.
		return new LinkedHashSet<String>(usedVariables);
	}

	public void clearStats() {
		usedVariables.clear();
	}

}
