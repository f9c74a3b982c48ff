/*
 * Generation step that deletes each regular file directly in the project root whose whole name
 * matches the regular expression. It does not descend into subdirectories, and it stops at the
 * first file it cannot delete.
 */
package altera.gen;

import java.io.File;

public class DeleteFilesMatchingReg implements Generator {
	String regex;

	public DeleteFilesMatchingReg (String regex) {
		this.regex = regex;
	}

	public void generate(File projectRoot) throws GenerateFailed {
		File[] files = projectRoot.listFiles();
		// listFiles gives null when the root is not a directory or cannot be read, so there is
		// nothing to delete.
		if (files == null)
			return;
		for (File file : files) {
			// String.matches needs the whole name to match: "a.*\\.v" matches "abc.v" but not
			// "xabc.v".
			if (file.isFile() && file.getName().matches(regex)) {
				if (!file.delete())
					throw new GenerateFailed ("Couldn't automatically delete file : '" + file + "'.  Deleting it manually should fix the problem when you generate again.");
			}
		}
 	}

	public String toString() { return "DeleteFilesMatchingReg(\"" + regex + "\")"; }
}
