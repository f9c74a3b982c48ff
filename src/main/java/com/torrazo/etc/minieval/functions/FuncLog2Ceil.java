/*
 * Returns the smallest i with 2^i >= the single integer argument, e.g. 5 gives 3 and 8 gives 3.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncLog2Ceil implements IMiniEvalFunction {
	
	@Override
	public String eval(IMiniEval eval, List<String> argList) throws MiniEvalException {
		if (argList.size() != 1)
			throw new MiniEvalException("Log2Ceil: Expected exactly one argument");

		int i=0;
		int value = Integer.parseInt(argList.get(0));
		// Values up to 1, including 0 and negatives, give 0; the long shift lets 2147483647 reach
		// 31 without overflowing.
		for(;(1L<<i) < value; i++);
		
		return Integer.toString(i);
	}
	
}
