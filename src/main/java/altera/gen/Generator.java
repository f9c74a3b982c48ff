package altera.gen;

import java.io.File;

/**
 * Common entry point; each implementation writes its output under projectRoot.
 */
public interface Generator {
	/**
	 * Generate some output.
	 * @param projectRoot the base directory in which to generate the file.
	 * @throws GenerateFailed if some error was encountered during generation
	 */
	public void generate(File projectRoot) throws GenerateFailed;
}
