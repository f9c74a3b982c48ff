/*
 * Evaluates expressions through one evaluator shared by every instance, using a per-instance
 * symbol table that looks names up through the parent element and records which variables each
 * evaluation reads.
 */
package com.torrazo.etc.minieval;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.etc.minieval.symboltable.ElementSymbolTable;
import com.torrazo.etc.minieval.symboltable.VariableCounterSymbolTable;

import java.util.Collection;

public class MiniEvalEntity {

	private static IMiniEval eval = new MiniEvalImpl();
	private VariableCounterSymbolTable symboltable;
	
	public MiniEvalEntity(IElement parent) {
		symboltable = new VariableCounterSymbolTable(new ElementSymbolTable(parent));
	}
	
	public String eval(String s) throws MiniEvalException {
		// Stats are cleared first, so getUsedVariables afterwards reports only the names read by
		// this expression.
		symboltable.clearStats();
		return eval.evaluate(s, symboltable);
	}
	
	public Collection<String> getUsedVariables() {
		return symboltable.getUsedVariables();
	}
	
	public void clearStats() {
		symboltable.clearStats();
	}

}
