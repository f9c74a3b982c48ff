/*
 * Checked error that the evaluator and its functions throw with a message.
 */
package com.torrazo.etc.minieval;

public class MiniEvalException extends Exception {

	public MiniEvalException(String msg) {
		super(msg);
	}

}
