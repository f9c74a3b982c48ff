/*
 * Runs MiniEvalImpl over parameter expressions whose names are looked up in the params map through
 * the table below. It covers arithmetic, functions, the ternary, "." concatenation, hex literals,
 * a counting symbol table and the error messages.
 */
package com.torrazo.etc.minieval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.etc.minieval.symboltable.VariableCounterSymbolTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MiniEvalImplTest {

	/**
	 * JUnit builds a new instance for each test, so values put here never carry over to another
	 * test.
	 */
	private final Map<String, String> params = new HashMap<String, String>();

	private final IMiniEvalSymbolTable table = new IMiniEvalSymbolTable() {
		public boolean contains(String key) {
			return params.containsKey(key);
		}

		public String get(String key) {
			return params.get(key);
		}
	};

	@Test
	public void evaluatesParameterExpressions() throws MiniEvalException {
		params.put("mem_if_dwidth", "72");
		params.put("mem_if_dq_per_dqs", "8");
		params.put("mem_if_memtype", "DDR2");
		IMiniEval eval = new MiniEvalImpl();

		assertEquals("71", eval.evaluate("mem_if_dwidth - 1 + 0", table));
		// Worked numbers: 72 / 8 = 9, and Log2Ceil(9) = 4.
		assertEquals("4", eval.evaluate("Log2Ceil(mem_if_dwidth / mem_if_dq_per_dqs)", table));
		// DivDbl keeps the fraction: 72 / 16 = 4.5, which CeilDbl rounds up to 5.
		assertEquals("5", eval.evaluate("CeilDbl(DivDbl(mem_if_dwidth, 16))", table));
		assertEquals("8", eval.evaluate("mem_if_memtype == \"DDR3\" ? 16 : 8", table));
		assertEquals("mem_DDR2", eval.evaluate("\"mem_\" . mem_if_memtype", table));
		assertTrue(eval.evaluateBoolean("(mem_if_dwidth % mem_if_dq_per_dqs) == 0", table));

		// The counter wraps the same table and records each name it looks up, in the order of
		// first use.
		VariableCounterSymbolTable counter = new VariableCounterSymbolTable(table);
		assertEquals("9", eval.evaluate("mem_if_dwidth / mem_if_dq_per_dqs", counter));
		assertEquals(Arrays.asList("mem_if_dwidth", "mem_if_dq_per_dqs"), new ArrayList<String>(counter.getUsedVariables()));
	}

	@Test(timeout = 10000)
	public void unaryMinusHexConstantsGuardedBranchesAndLargeLog2() throws MiniEvalException {
		params.put("divisor", "0");
		IMiniEval eval = new MiniEvalImpl();

		assertEquals("3", eval.evaluate("-2 + 5", table));
		assertEquals("1", eval.evaluate("-2 < 1", table));
		assertEquals("26", eval.evaluate("0x1A", table));
		assertEquals("31", eval.evaluate("0X10 + 15", table));
		// The divisor is 0 and the result is 0, so the division in the branch not taken must never
		// be evaluated.
		assertEquals("0", eval.evaluate("divisor != 0 ? 64 / divisor : 0", table));
		assertEquals("0", eval.evaluate("divisor == 0 ? 0 : (64 % divisor == 0 ? 1 : 2)", table));
		// 1073741825 is 2^30 + 1, so the ceiling is 31. The timeout fails the test if the
		// evaluation never finishes.
		assertEquals("31", eval.evaluate("Log2Ceil(1073741825)", table));
	}

	@Test
	public void unknownFunctionOrParameterIsAnError() {
		IMiniEval eval = new MiniEvalImpl();
		try {
			eval.evaluate("Log2Floor(8)", table);
			fail();
		} catch (MiniEvalException e) {
			assertEquals("Function named 'Log2Floor' not known", e.getMessage());
		}
		try {
			eval.evaluate("local_if_awidth - 1", table);
			fail();
		} catch (MiniEvalException e) {
			assertEquals("Parameter called 'local_if_awidth' not found in expression 'local_if_awidth - 1'", e.getMessage());
		}
	}

}
