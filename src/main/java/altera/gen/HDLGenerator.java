/*
 * Picks the subclass's Verilog or VHDL writer from the extension of getFileName, so a subclass
 * chooses its output language only through the file name.
 */
package altera.gen;

import java.io.IOException;
import java.io.PrintWriter;

public abstract class HDLGenerator extends FileGenerator {

	@Override
	public void writeFile(PrintWriter out) throws IOException, GenerateFailed {
		String fileName = getFileName();
		
		// The extension starts at the last dot and is compared case-sensitively: "a.b.vhd" gives
		// ".vhd", while ".V" is rejected.
		int posExtension = fileName.lastIndexOf('.');
		if ( posExtension == -1 ) {
			throw new GenerateFailed("No extension on filename:" + fileName);
		}
		String ext = fileName.substring(posExtension);
		
		if ( ".v".equals(ext) ) {
			writeVerilog(out);
		} else if ( ".vhd".equals(ext) ) {
			writeVHDL(out);
		} else {
			throw new GenerateFailed("Couldn't recognise extension:" + ext);
		}
	}

	protected abstract void writeVerilog(PrintWriter out) throws IOException;

	protected abstract void writeVHDL(PrintWriter out) throws IOException;

}
