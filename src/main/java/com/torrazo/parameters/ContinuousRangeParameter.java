/*
 * Describes a parameter whose legal values form one inclusive span from a minimum to a maximum,
 * reported as a single range.
 */
package com.torrazo.parameters;

import com.torrazo.entityinterfaces.IParameterDescriptor.Range;

import java.util.ArrayList;
import java.util.List;

public class ContinuousRangeParameter<T> extends Parameter<T> {

	private T minValue;
	private T maxValue;

	public ContinuousRangeParameter(String name, String displayName, Class<T> type) {
		super(name, displayName, null, type);
	}
	
	public ContinuousRangeParameter(String name, String displayName, T defaultValue, T minValue, T maxValue) {
		super(name, displayName, defaultValue);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public List<Range<T>> getLegalRanges() {
		// The type-only constructor leaves minValue null, so such parameters report null instead
		// of a range list.
		if (minValue == null) {
			return null;
		}
		List<Range<T>> legalRanges = new ArrayList<Range<T>>();
		legalRanges.add(new ArbitraryRange<T>(minValue, maxValue));
		return legalRanges;
	}
}
