package altera.gen;

import altera.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Abstract superclass for a number of generators. It provides a <code>generate</code> that
 * takes care of error checking, creating a PrintWriter carefully etc.
 *
 */
public abstract class FileGenerator implements Generator {
	/**
	 * {@inheritDoc}
	 */
	public void generate(File projectRoot) throws GenerateFailed {
		String fileName = getFileName();
		final File outfile = new File(projectRoot, fileName);
		// Parent directories are created first, so getFileName may return a nested relative path.
		Utils.makeDirsForFile(outfile);
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileOutputStream(outfile));
			writeFile(out);
			// PrintWriter swallows IOExceptions, and checkError flushes and reports them. Without
			// this check a failed write would leave a truncated file with no error.
			if (out.checkError())
				throw new GenerateFailed("Couldn't write " + outfile);
		} catch (IOException e) {
			throw new GenerateFailed(e);
		} finally {
			// Closing here covers every exit, including a GenerateFailed thrown from writeFile.
			if (out != null)
				out.close();
		}
	}

	/**
	 * The file to write the generated output to.
	 *
	 * @return A name relative to the project directory
	 */
	abstract public String getFileName();

	/**
	 * Write the output file
	 *
	 * @param out
	 *            the PrintWriter to write to
	 * @throws IOException
	 *             if an error occurs
	 * @throws GenerateFailed
	 */
	abstract public void writeFile(PrintWriter out) throws IOException, GenerateFailed;
}
