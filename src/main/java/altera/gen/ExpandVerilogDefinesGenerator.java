/*
 * Rewrites a Verilog file under the project root in place. The whole file is first run through
 * VerilogSwissArmyKnife.substitute into an in-memory buffer. The file is then reopened for
 * writing, and one `define line per entry of defines is written ahead of the substituted text. A
 * file that cannot be found, read or written surfaces as GenerateFailed.
 */
package altera.gen;

import altera.util.VerilogSwissArmyKnife;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

/**
 * Given an list of strings, this class emits a series of {@code}defines followed by a verilog input file,
 * after applying the substitutions to that file. The file is rewritten in place.
 */
public class ExpandVerilogDefinesGenerator implements Generator {
	/**
	 * Key-to-replacement map handed unchanged to VerilogSwissArmyKnife.substitute.
	 */
	Map<String,String> substitutions;
	String filename;
	/**
	 * Each entry becomes its own `define line ahead of the substituted text, in list order.
	 */
	List<String> defines;

	public ExpandVerilogDefinesGenerator(Map<String,String> substitutions, String filename, List<String> defines) {
		this.substitutions=substitutions;
		this.filename=filename;
		this.defines=defines;
	}

	public void generate(File projectRoot) throws GenerateFailed {
		File filename = new File(projectRoot, this.filename);
		StringWriter newcode=new StringWriter();
		try {
			Reader reader=new FileReader(filename);
			try {
				VerilogSwissArmyKnife.substitute(substitutions, reader, newcode);
			} finally {
				reader.close();
			}
		} catch (FileNotFoundException e) {
			throw new GenerateFailed("File \"" + filename + "\" could not be found.", e);
		} catch (IOException e) {
			throw new GenerateFailed("IOException : ", e);
		}
		// Reading must finish and the reader must close before the FileWriter opens, because
		// opening it truncates the same file. After that, the buffered text in newcode is the only
		// copy left.
		try {
			FileWriter file=new FileWriter(filename);
			PrintWriter printer=new PrintWriter(file);
			for (String define : defines) {
				printer.write("`define ");
				printer.println(define);
			}
			printer.write(newcode.toString());
			printer.close();
			// PrintWriter swallows IOExceptions, so calling checkError after close is the only way
			// a failed write is detected.
			if (printer.checkError())
				throw new GenerateFailed("File \"" + filename + "\" could not be written.");
		} catch (FileNotFoundException e) {
			throw new GenerateFailed("File \"" + filename + "\" could not be found.", e);
		} catch (IOException e) {
			throw new GenerateFailed("IOException : ",e);
		}
	}

}
