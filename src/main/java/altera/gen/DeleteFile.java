/*
 * Deletes one file, resolved against the project root, and fails generation if the file exists but
 * cannot be removed.
 */
package altera.gen;

import java.io.File;

public class DeleteFile implements Generator {
	String filename;

	public DeleteFile (String filename) {
		this.filename = filename;
	}

	public void generate(File projectRoot) throws GenerateFailed {
		File filename = new File (projectRoot, this.filename);
		// A missing file is not an error; only a failed delete throws.
		if (filename.exists()) {
			if (!filename.delete())
				throw new GenerateFailed ("Couldn't automatically delete file : '" + filename + "'.  Deleting it manually should fix the problem when you generate again.");
		}
 	}
}
