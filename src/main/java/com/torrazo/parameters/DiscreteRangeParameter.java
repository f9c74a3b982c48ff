/*
 * Parameter for a fixed set of choices; both constructors hand the superclass only name, display
 * name and default, and getLegalRanges always returns null.
 */
package com.torrazo.parameters;

import com.torrazo.entityinterfaces.IParameterDescriptor.Range;

import java.util.List;

public class DiscreteRangeParameter<T> extends Parameter<T> {

	public DiscreteRangeParameter(String name, String displayName, Class<T> type) {
		super(name, displayName, null, type);
	}
	
	public DiscreteRangeParameter(String name, String displayName, T defaultValue, T[] legalValues) {
		super(name, displayName, defaultValue);
	}

	@Override
	public List<Range<T>> getLegalRanges() {
		return null;
	}
}
