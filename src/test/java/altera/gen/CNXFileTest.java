/*
 * Runs CNXFile.main with no arguments while standard output is captured in memory. It then checks
 * the first line, checks that two retrieval-info lines appear anywhere, and checks that the last
 * line is "done".
 */
package altera.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CNXFileTest {

	@Test
	public void mainPrintsRetrievalInfo() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(bytes));
		try {
			CNXFile.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// Splitting on \r?\n accepts both Windows and Unix line endings.
		List<String> lines = Arrays.asList(bytes.toString().split("\r?\n"));
		assertEquals("// megafunction wizard: %ALTPLL%", lines.get(0));
		assertTrue(lines.contains("// Retrieval info: PRIVATE: INCLK0_FREQ_EDIT STRING \"100.000\""));
		assertTrue(lines.contains("// Retrieval info: CONSTANT: scan_chain_mif_file STRING \"betapll.mif\""));
		assertEquals("done", lines.get(lines.size() - 1));
	}

}
