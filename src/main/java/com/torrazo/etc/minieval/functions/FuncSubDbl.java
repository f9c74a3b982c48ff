/*
 * Subtracts the second of exactly two arguments from the first as doubles, e.g. ("5","1.5") gives
 * "3.5".
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncSubDbl implements IMiniEvalFunction {
	
	@Override
	public String eval(IMiniEval eval, List<String> argList) throws MiniEvalException {
		// Both too few and too many arguments throw, and the message includes the count given.
		if (argList.size() != 2)
			throw new MiniEvalException("Expected 2 arguments, "+argList.size()+" arguments given for FuncSubDbl function");                

		Double result =  Double.parseDouble(argList.get(0)) - Double.parseDouble(argList.get(1));
		
		return Double.toString(result);
	}
	
}
