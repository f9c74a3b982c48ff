/*
 * Looks up variable values by name, as strings, for the evaluator.
 */
package com.torrazo.etc.minieval;

public interface IMiniEvalSymbolTable {

	public boolean contains(String key);

	public String get(String key);

}
