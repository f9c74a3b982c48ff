/*
 * Rounds the first argument up and returns it as an int string, e.g. "-1.5" gives "-1"; any
 * further arguments are ignored.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncCeilDbl implements IMiniEvalFunction {
	
	@Override
	public String eval(IMiniEval eval, List<String> argList) throws MiniEvalException {
		if (argList.size() < 1)
			throw new MiniEvalException("Expected arguments, No arguments given for FuncCeilDbl function");

		// The int cast clamps: "1e20" gives 2147483647 and NaN gives 0.
		Integer result = (int) Math.ceil(Double.parseDouble(argList.get(0)));		
		return Integer.toString(result);
	}
	
}
