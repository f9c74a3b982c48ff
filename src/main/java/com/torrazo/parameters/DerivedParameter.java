/*
 * Parameter flagged as derived whose getValue returns the stored default, seeded from the constant
 * when one is given.
 */
package com.torrazo.parameters;

public class DerivedParameter<T> extends Parameter<T> {
	
	public DerivedParameter(String name, Class<T> type, T constantValue) {
		super(name, type);
		defaultValue = constantValue;
		isDerived = true;
	}
	
	public DerivedParameter(String name, Class<T> type) {
		super(name, type);
		isDerived = true;
	}
	
	public T getValue() {
		return defaultValue;
	}

}
