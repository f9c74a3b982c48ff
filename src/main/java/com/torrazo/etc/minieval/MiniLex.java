package com.torrazo.etc.minieval;

/**
 * a small C-like lexical analyzer for easy parsing 
 */
public class MiniLex {
	
	/**
	 * ch is the lookahead character and idx points just past it. '\0' marks end of input, so a NUL
	 * inside the source also ends it.
	 */
	private String source;
	public int idx;
	// token types
	public int type; 
	public String strVal;
	public static final int UNKNOWN = 0;
	public static final int ID      = 1;
	public static final int NUMBER  = 2;
	public static final int STRING  = 3;
	public static final int EOF     = -1;
	
	char ch;
			
	public MiniLex(String _s) {
		source = _s;
		idx = 0;
		getNext();		
	}
	
	private void getNext() {		
		if ( idx < source.length()) {
			ch = source.charAt(idx++);
		} else {
			ch = '\0';
		} 		
	}
		
	public String next() {
		type = UNKNOWN;
	    strVal = "";
		StringBuffer buffer = new StringBuffer();        				
		// At the end next() returns "" with type EOF, which is how the parser detects the end.
		if (ch == '\0') { 
			type = EOF;
			return "";
		}		
		while (Character.isWhitespace(ch)) getNext();
		if (ch == '\0') { 
			type = EOF;
			return "";
		}

		// The token keeps its quotes and backslashes; the parser removes them.
		if (ch == '"') { 
			// read a string. Takes escape sequences into account (i.e. "\"" is valid)
			buffer.append(ch);
			getNext();
			while (ch != '"' && ch != '\0') { 
				buffer.append(ch);
				if (ch =='\\') {
					getNext();
					buffer.append(ch);
				}
				getNext();				
			};
			buffer.append(ch);
			getNext();
			type = STRING;
			
		} else if (Character.isLetter(ch) || ch == '#' || ch=='_') {
			
			// read an identifier with letters, numbers, underscores and hashes
			buffer.append(ch);
			getNext();
			// '#' and '_' are allowed anywhere, so "a#b" is one ID token.
			while (Character.isLetterOrDigit(ch) || ch == '#' || ch=='_') {
				buffer.append(ch);
				getNext();
			};
			type = ID;
			
		} else if (Character.isDigit(ch)) { 
			
			// read a decimal number, or a hexadecimal one when an 'x' follows the first digit
			int radix=10;
			buffer.append(ch);
			getNext();			
			// 'x' after the first digit switches to hex digits, so "0x1F" is one NUMBER token.
			if ((ch == 'x') || (ch=='X')) {
				buffer.append(ch);
				getNext();
				radix = 16; 
			}
			while (Character.digit(ch,radix) >= 0) {
				buffer.append(ch);
				getNext();
			};
			type = NUMBER;
			
		} else if (ch == '<') {			
			
			buffer.append(ch);
			getNext();
			if ((ch == '=') || (ch=='<')) {
				// parse <= and <<
				buffer.append(ch);
				getNext();
			} 
			
		} else if (ch == '>') {			
			
			buffer.append(ch);
			getNext();
			if ((ch == '=') || (ch=='>')) {
				// parse >= and >>
				buffer.append(ch);
				getNext();
			} 
		} else if (ch == '=' || ch=='!') {			
			buffer.append(ch);
			getNext();
			if (ch=='=') {            			
				buffer.append(ch);
				getNext();
			} 
		} else if (ch == '+' || ch == '-') {
			// parse ++, --, += and -=
			char first = ch;
			buffer.append(ch);
			getNext();            			
			if (ch == first || ch=='=') {
				buffer.append(ch);
				getNext();
			}
		} else {   			
			// for anything, read one token, eg for single-character tokens                   
			buffer.append(ch);                         			
			getNext();
		};
		strVal =  buffer.toString();
		return buffer.toString();
	}
}
