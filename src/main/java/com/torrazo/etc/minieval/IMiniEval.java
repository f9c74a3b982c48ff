/*
 * Contract for evaluating an expression against a symbol table, to a string or to a boolean.
 */
package com.torrazo.etc.minieval;

public interface IMiniEval {

	public String evaluate(String expression, IMiniEvalSymbolTable symbolTable) throws MiniEvalException;

	public boolean evaluateBoolean(String expression, IMiniEvalSymbolTable symbolTable) throws MiniEvalException;

}
