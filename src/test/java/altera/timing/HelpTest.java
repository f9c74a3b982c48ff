/*
 * Captures what Help.main prints when given no arguments and checks that the text names Cyclone
 * III, and that every non-empty line starts with "#", so the whole help reads as Tcl comments.
 */
package altera.timing;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HelpTest {

	@Test
	public void mainPrintsCaptureHelpAsTclComments() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(bytes));
		try {
			Help.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String output = bytes.toString();
		assertTrue(output, output.contains("Cyclone III"));
		for (String line : output.split("\r?\n")) {
			assertTrue(line, line.length() == 0 || line.startsWith("#"));
		}
	}

}
