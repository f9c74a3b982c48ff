/*
 * Multiplies all arguments as doubles, starting from 1.0, e.g. ("2","3") gives "6.0".
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncMultDbl implements IMiniEvalFunction {
	
	@Override
	public String eval(IMiniEval eval, List<String> argList) throws MiniEvalException {
		
		// An empty list throws instead of returning the starting value of 1.0.
		if (argList.size() < 1)
			throw new MiniEvalException("Expected arguments, No arguments given for FuncMultDbl function");

		Double result = 1.0;
		
		for ( String val : argList ) {
			Double operand = Double.parseDouble(val);
			result *= operand;
		}
		
		return Double.toString(result);
	}
	
}
