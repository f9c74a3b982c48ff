package com.torrazo.parameters;

import com.torrazo.entityinterfaces.IParameterDescriptor.Range;

import java.util.List;

public class ContinuousRangeParameter<T> extends Parameter<T> {

	public ContinuousRangeParameter(String name, String displayName, Class<T> type) {
		super(name, displayName, null, type);
	}
	
	public ContinuousRangeParameter(String name, String displayName, T defaultValue, T minValue, T maxValue) {
		super(name, displayName, defaultValue);
	}

	@Override
	public List<Range<T>> getLegalRanges() {
		return null;
	}
}
