/*
 * A callable function that is given the evaluator and its arguments as strings.
 */
package com.torrazo.etc.minieval;

import java.util.List;

public interface IMiniEvalFunction {

	public String eval(IMiniEval eval, List<String> argList) throws MiniEvalException;

}
