/*
 * Recursive-descent evaluator in which every value is a String, and integer operators convert
 * their operands with Integer.parseInt as they need them. evaluate stores the expression, a fresh
 * MiniLex, the symbol table and the first lookahead token in fields, and the private methods read
 * and advance that shared token as they descend. Each method handles one precedence level, from
 * lowest to highest: _cond for ?:, _expr for bitwise and shift operators, _expr2 for comparisons,
 * _expr3 for + - and ".", _term for * / %, and _factor for operands. Truth values are the strings
 * "1" and "0". Function names are resolved first in added libraries and then in the builtin table.
 */
package com.torrazo.etc.minieval;

import com.torrazo.etc.minieval.functions.MiniEvalBuiltinFunctionTable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MiniEvalImpl implements IMiniEval {
	
	/**
	 * Stays null whenever no library is registered, so getFunction can skip the loop.
	 */
	private List<IMiniEvalLibrary> libraries = null;
	
	/**
	 * Libraries are searched in the order they were added and the first non-null result wins, so a
	 * library can shadow a builtin of the same name; an unknown name makes valueOf throw
	 * IllegalArgumentException, which is turned into null.
	 */
	protected IMiniEvalFunction getFunction(String name) {
		if (libraries != null) {
			for (IMiniEvalLibrary library : libraries) {
				IMiniEvalFunction func = library.getFunction(name);
				if (func != null)
					return func;
			}
		}
		try {
			return MiniEvalBuiltinFunctionTable.valueOf(name).getFunction();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public String evaluate(String expression, IMiniEvalSymbolTable symbolTable)	throws MiniEvalException {
		// These fields are overwritten on every call, so one instance parses one expression at a
		// time; the token is primed before the descent starts.
		this.symbolTable = symbolTable;
		exp = expression;
		lexer = new MiniLex(expression);
		token = lexer.next();	
		return _top();
	}
	
	public String getExpression() { return exp; }
		
	private MiniLex lexer;
	private String token;
	private IMiniEvalSymbolTable symbolTable;
	private String exp;
	
	private String _top() throws MiniEvalException {
		String result = _root();
		// Once the whole grammar has been parsed, the token must be "" (end of input); for
		// example, "1 2" stops with "2" still pending and throws.
		if ( !token.equals("")) throw new MiniEvalException("Couldn't evaluate '" + exp + "'");
		return result;
	}
	
	private String _root() throws MiniEvalException {
		return _cond();
	}
	
	private String _cond() throws MiniEvalException {
		String cond = _expr();
		if ( token.equals("?")) {
			token = lexer.next();
			// Only "1" counts as true, so "2" or "abc" selects the false branch; the branch not
			// taken is skipped token by token, so its function calls and variable lookups never
			// run.
			String ifTrue = cond.equals("1") ? _root() : _skip();
			if ( !token.equals(":")) throw new MiniEvalException("Expecting ':' got '" + token + "' in '" + exp + "'");
			token = lexer.next();
			String ifFalse = cond.equals("1") ? _skip() : _root();        		
			return cond.equals("1") ? ifTrue : ifFalse;
		} 
		return cond;
	}
	
	// passes over the branch that is not taken, without evaluating it
	private String _skip() {
		// depth counts open parentheses so that ")", "," and ":" inside them are passed over;
		// pending counts nested "?" whose ":" belongs to them; for example, when skipping "x ? 1 :
		// 2 : 3", pending rises at "?", falls at the first ":", and the loop stops on the second
		// ":" for _cond to match.
		int depth = 0, pending = 0;
		for (; !token.equals(""); token = lexer.next()) {
			if ( token.equals("(")) depth++;
			else if ( depth > 0) { if ( token.equals(")")) depth--; }
			else if ( token.equals("?")) pending++;
			else if ( token.equals(":") && pending > 0) pending--;
			else if ( token.equals(")") || token.equals(",") || token.equals(":")) break;
		}
		// Placeholder only; _cond discards the skipped branch's value.
		return "";
	}
	
	
	/**
	 * All five operators share one left-associative level, e.g. "1|2&3" is (1|2)&3 = 3; a
	 * non-integer operand throws NumberFormatException, not MiniEvalException.
	 */
	private String _expr() throws MiniEvalException {
		String left = _expr2();
		while(true) {
			if ( token.equals("&")) {
				token = lexer.next();
				String right = _expr2();        		
				left =  Integer.toString( Integer.parseInt(left) & Integer.parseInt(right));
			} else if ( token.equals("|")) {
				token = lexer.next();
				String right = _expr2();
				left =  Integer.toString( Integer.parseInt(left) | Integer.parseInt(right));
			} else if ( token.equals("^")) {
				token = lexer.next();
				String right = _expr2();
				left =  Integer.toString( Integer.parseInt(left) ^ Integer.parseInt(right));
			} else if ( token.equals("<<")) {
				token = lexer.next();
				String right = _expr2();
				left =  Integer.toString( Integer.parseInt(left) << Integer.parseInt(right));
			} else if ( token.equals(">>")) {
				token = lexer.next();
				String right = _expr2();
				left =  Integer.toString( Integer.parseInt(left) >> Integer.parseInt(right));
			} else return left;                		
		}	
	}
	
	/**
	 * Relational operators compare numerically, but == and != compare the raw strings, so
	 * "010==10" gives "0" because decimal constants keep their written form.
	 */
	private String _expr2() throws MiniEvalException {
		String left = _expr3();
		while(true) {
			if ( token.equals("<")) {
				token = lexer.next();
				String right = _expr3();
				left = (Integer.parseInt(left) < Integer.parseInt(right)) ? "1" : "0";				
			} else if ( token.equals(">")) {
				token = lexer.next();
				String right = _expr3();
				left = (Integer.parseInt(left) > Integer.parseInt(right)) ? "1" : "0";				
			} else if ( token.equals("<=")) {
				token = lexer.next();
				String right = _expr3();
				left = (Integer.parseInt(left) <= Integer.parseInt(right)) ? "1" : "0";
			} else if ( token.equals(">=")) {
				token = lexer.next();
				String right = _expr3();
				left = (Integer.parseInt(left) >= Integer.parseInt(right)) ? "1" : "0";
			} else if ( token.equals("==")) {
				token = lexer.next();
				String right = _expr3();
				left = (left.equals(right)) ? "1" : "0";
			} else if ( token.equals("!=")) {
				token = lexer.next();
				String right = _expr3();
				left = (!left.equals(right)) ? "1" : "0";
			} else return left;                		
		}			
	}
	
	/**
	 * "." joins the raw strings at the same level as + and -, left to right, e.g. "1+2.3" gives
	 * "3" and then "33".
	 */
	private String _expr3() throws MiniEvalException {
		String left = _term();
		while(true) {
			if ( token.equals("+")) {
				token = lexer.next();
				String right = _term();        	
				left = Integer.toString(Integer.parseInt(left) + Integer.parseInt(right));
			} else if ( token.equals(".")) {
				token = lexer.next();
				String right = _term();
				left = left + right;
			} else if ( token.equals("-")) {
				token = lexer.next();
				String right = _term();
				left = Integer.toString(Integer.parseInt(left) - Integer.parseInt(right));
			} else return left;            
		}	
	}
	
	/**
	 * Java int arithmetic: / and % truncate toward zero (7/2 gives 3, -7%2 gives -1), and a zero
	 * divisor throws ArithmeticException.
	 */
	private String _term() throws MiniEvalException {
		String left = _factor();
		while(true) {
			if ( token.equals("*")) {
				token = lexer.next();
				String right = _factor();        		
				left = Integer.toString(Integer.parseInt(left) * Integer.parseInt(right));
			} else if ( token.equals("/")) {
				token = lexer.next();
				String right = _factor();
				left = Integer.toString(Integer.parseInt(left) / Integer.parseInt(right));
			} else if ( token.equals("%")) {
				token = lexer.next();
				String right = _factor();
				left = Integer.toString(Integer.parseInt(left) % Integer.parseInt(right));
			} else return left;        	
		}	
	}
	
	private String _factor() throws MiniEvalException {
		// Recursing into _factor makes minus bind tighter than *, so "-2*3" is (-2)*3; the lexer
		// reads "--" as one token, so "--2" falls through and throws "Expected parameter".
		if ( token.equals("-")) { 
			token = lexer.next();
			return Integer.toString( -Integer.parseInt(_factor()));
		}
		if ( token.equals("(")) {
			token = lexer.next();
			// Parsing restarts at _root, so a conditional can sit inside parentheses.
			String inner = _root(); 
			if ( !token.equals(")")) throw new MiniEvalException("Expecting ')' got '" + token + "' in '" + exp + "'");
			token = lexer.next();         		
			return inner;
		} 
		else if ( token.startsWith("\"") || token.startsWith("'")) { 
			String value = "?";
			// The token still has its quotes and backslashes; outer quotes are stripped and each
			// backslash is dropped in favour of the following character, e.g. "a\"b" gives a"b; an
			// unterminated literal fails the end check and throws.
			if ( (token.length() > 1) && (token.charAt(token.length()-1) == token.charAt(0) )) {
				StringBuffer buffer = new StringBuffer(token.length());
				for(int i=1; i<token.length()-1; i++) {
					char ch = token.charAt(i);
					if (ch == '\\') ch = token.charAt(++i);
					buffer.append(ch);
				} 
				value = buffer.toString();
				token = lexer.next();				
				return value;				
			} 
			throw new MiniEvalException("Expecting a String constant, got '"+ token + "' in '"+exp+"'"  );			
		}		
		else { 
			String name = token;
			// Captured before next(), which resets lexer.type.
			int idType = lexer.type;		
			token = lexer.next();
			if ( token.equals("(")) {
				token = lexer.next();
				return call(name);        			
			}
			
			// no function call, ie identifier, constant, etc
			try {				
				// first we check if it's a constant, decimal or hexadecimal
				if ( idType == MiniLex.NUMBER && (name.startsWith("0x") || name.startsWith("0X")))
					return Integer.toString(Integer.parseInt(name.substring(2), 16));
				// Used only as a check: a decimal constant is returned exactly as written, so
				// "007" stays "007", while "0x1F" becomes "31".
				Integer.parseInt(name);	
				return name;
			} catch ( NumberFormatException ex) {
				// not a number								
				if ( idType != MiniLex.ID ) {
					// Reached by operators where an operand is expected, e.g. ")" in "1+)", and by
					// numbers that do not fit an int, e.g. 0xFFFFFFFF.
					throw new MiniEvalException("Expected parameter, got '" + name + "' for expression '" + exp + "'");
				} else {
					// ok, we go looking for a parameter in the symbol table..
					if ( symbolTable != null) {
						// Checking contains first turns an unknown name into an exception instead
						// of a null value.
						if ( symbolTable.contains(name)) {
							return symbolTable.get(name);
						} else {
							throw new MiniEvalException("Parameter called '"+name+"' not found in expression '" + exp + "'");
						}
					} else {
						throw new MiniEvalException("Can't evaluate parameter '"+name+"' since symbol table is missing");
					}						
				}			    	
			}		
		}
	}
	
	/**
	 * The function is looked up before any argument is evaluated; arguments are parsed left to
	 * right with _root, "f()" gives an empty list, and a missing ")" ends with "" as an operand,
	 * which throws.
	 */
	private String call(String name) throws MiniEvalException {
		IMiniEvalFunction func = getFunction(name);
		
		if ( func == null ) throw new MiniEvalException("Function named '" + name + "' not known");
		List<String> argList = new LinkedList<String>();
		
		while(!token.equals(")")) {
			argList.add(_root());
			if ( token.equals(",")) token = lexer.next();			
		}
		// Consumes the closing ")" before control returns to the caller's operator loop.
		token = lexer.next();
		return func.eval(this, argList);
	}

	public void addLibrary(IMiniEvalLibrary library) {
		if (libraries == null)
			libraries = new ArrayList<IMiniEvalLibrary>();
		// The same library can be added twice; removeLibrary takes out only one occurrence per
		// call.
		libraries.add(library);		
	}

	public void removeLibrary(IMiniEvalLibrary library) {
		if (libraries != null) {
			libraries.remove(library);
			if (libraries.isEmpty())
				libraries = null;
		}
	}

	@Override
	public boolean evaluateBoolean(String expression, IMiniEvalSymbolTable symbolTable) throws MiniEvalException {
		// Stricter than _cond: any answer other than "1" or "0", e.g. "2", throws instead of
		// counting as false.
		String answer = evaluate(expression, symbolTable);
		if (answer.equals("1"))
			return true;
		else if (answer.equals("0")) 
			return false;
		else 
			throw new MiniEvalException(String.format("Expected '%s' or '%s' when evaluating '%s' got '%s'", "1", "0", expression, answer));
	}

}
