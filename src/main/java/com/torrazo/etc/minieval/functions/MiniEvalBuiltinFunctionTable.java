/*
 * An enum that binds each builtin name to one function instance. Each instance is created once,
 * when the enum class initialises, and is shared by every caller. The constant's name is the name
 * that expressions call.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEvalFunction;

/**
 * The functions every expression can call, by name, e.g. "Log2Ceil(x)".
 */
public enum MiniEvalBuiltinFunctionTable {

	AddDbl (new FuncAddDbl()),
	CeilDbl (new FuncCeilDbl()),
	DivDbl (new FuncDivDbl()),
	FloorDbl (new FuncFloorDbl()),
	Log2Ceil (new FuncLog2Ceil()),
	MaxDbl (new FuncMaxDbl()),
	MultDbl (new FuncMultDbl()),
	SubDbl (new FuncSubDbl());

	private final IMiniEvalFunction function;

	MiniEvalBuiltinFunctionTable(IMiniEvalFunction function) {
		this.function = function;
	}

	public IMiniEvalFunction getFunction() {
		return function;
	}

}
