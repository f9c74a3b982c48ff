/*
 * Holds an inclusive pair of bounds and tests membership: when the value and both bounds are
 * Comparable it is checked by ordering, otherwise it matches only by equality with a bound.
 */
package com.torrazo.parameters;

import com.torrazo.entityinterfaces.IParameterDescriptor.Range;

public class ArbitraryRange<T> implements Range<T> {

	private T low;
	private T high;
	
	public ArbitraryRange(T low, T high) {
		this.low = low;
		this.high = high;
	}

	public T getLow() {
		return low;
	}

	public T getHigh() {
		return high;
	}

	@SuppressWarnings("unchecked")
	public boolean isInRange(T arg) {
		if((arg instanceof Comparable) && (low instanceof Comparable) && (high instanceof Comparable)) {
			Comparable<T> cArg = (Comparable<T>) arg;
			if(cArg.compareTo(low) >= 0) {
				if(cArg.compareTo(high) <= 0) {
					return true;
				}
			} 
		} else {
			// Without an ordering, a value lying between the bounds counts as outside; only
			// equality with low or high passes.
			if(arg.equals(high) || arg.equals(low)) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		return "low: " + low + " high: " + high;
	}
}
