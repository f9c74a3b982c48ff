/*
 * Returns the largest argument as a double string, e.g. ("3","7.5","2") gives "7.5".
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncMaxDbl implements IMiniEvalFunction {
	
	@Override
	public String eval(IMiniEval eval, List<String> argList) throws MiniEvalException {
		
		if (argList.size() < 1)
			throw new MiniEvalException("Expected arguments, No arguments given for FuncMaxDbl function");

		// Starts from the first argument; because > is false when either side is NaN, a NaN first
		// argument stays the result and a later NaN is never chosen.
		Double result = Double.parseDouble(argList.get(0));
		
		for ( int i=1; i<argList.size(); i++ ) {
			Double val = Double.parseDouble(argList.get(i));
		
			if ( val > result ) {
				result = val;
			}
		}
		
		return Double.toString(result);
	}
	
}
