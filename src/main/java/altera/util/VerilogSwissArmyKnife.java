package altera.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands `NAME macro uses line by line. Each output line ends with the PrintWriter line
 * separator.
 */
public class VerilogSwissArmyKnife {
	public static void substitute(Map<String,String> substitutions,
	      Reader reader, Writer writer) throws IOException {
		BufferedReader r = new BufferedReader(reader);
		PrintWriter w = new PrintWriter(writer);
		String line;
		while ((line = r.readLine()) != null) {
	        // Must put a space at beginning and end of line because there
		    // might be leading or trailing parentheses in the line which
		    // prevent the substitution which must end with a word char.
		    for (String define : substitutions.keySet()) {
	            String value = substitutions.get(define);
	            // The lookahead needs a non-word character after the name, so `WIDTH does not
	            // match inside `WIDTH2. quoteReplacement keeps '$' and '\' in values literal.
	            // Macros are applied in the map's iteration order, so a value containing another
	            // macro is expanded only if that macro comes later.
	            line = (" " + line + " ").replaceAll("`" + define + "(?=\\W)", Matcher.quoteReplacement(value));
	            // Removes the padding spaces added for the match.
	            line = line.substring(1, line.length() - 1);
		    } 
	      w.println(line);
	    }
	}

    public static String substitute(Map<String,String> substitutions,
          String source) {
	    StringWriter writer = new StringWriter();
	    try {
	        substitute(substitutions, new StringReader(source), writer);
	    } catch (IOException e) {
	        // String readers and writers are not expected to throw, so this is treated as fatal.
	        throw new RuntimeException("Critical error reading from or writing to a string!", e);
        }
	    return writer.toString();
	}
	
	/**
	 * Extract defines from a string in the following format:<br/>
	 * <br/>
	 * `define NAME Value<br/>
	 * <br/>
	 * Leading whitespace ignored.
	 */
	public static Map<String,String> extractDefines(String s) {
       return extractDefines(new StringReader(s));
	}
	
	/**
	 * The value is the first whitespace-free token after the name. A trailing // comment is
	 * allowed, but any other trailing text makes the line not match, and it is skipped. A later
	 * define of the same name replaces an earlier one.
	 */
	public static Map<String,String> extractDefines(Reader r) {
        Map<String,String> map = new HashMap<String,String>();  
        BufferedReader reader = new BufferedReader(r);
        final Pattern p =
            Pattern.compile("\\s*`define\\s+([0-9A-Za-z_]+)\\s+(\\S+)\\s*(//.*)?");
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = p.matcher(line.trim());
                if (m.matches()) {
                    String name = m.group(1);
                    String value = m.group(2);
                    map.put(name, value);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Critical exception while reading a string.");
        }
        return map;
	}
}
