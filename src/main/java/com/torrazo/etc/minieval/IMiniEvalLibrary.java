package com.torrazo.etc.minieval;

/**
 * Source of functions that expressions call by name.
 */
public interface IMiniEvalLibrary {

	/**
	 * @return the function called name, or null if this library has none
	 */
	public IMiniEvalFunction getFunction(String name);

}
