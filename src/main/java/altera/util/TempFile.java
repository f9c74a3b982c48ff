package altera.util;

import java.io.File;
import java.io.IOException;

/**
 * Creates temporary files and directories.
 */
public class TempFile {

    /**
     * Creates a pseudo-random temporary directory in the default java.io.tmpdir
     */
    public static File mkdtemp(String suffix) throws IOException {
        return mkdtemp(suffix, TempFile.class.getSimpleName());
    }

    public static File mkdtemp(String suffix, String prefix) throws IOException {
        return mkdtemp(suffix, prefix, null);
    }

    /**
     * createTempFile reserves a unique name, and the file is deleted so mkdir can take that name.
     * Any mkdir failure raises IOException.
     */
    public static File mkdtemp(String suffix, String prefix, File directory)
            throws IOException {
        if (directory == null) {
            directory = new File(System.getProperty("java.io.tmpdir"));
        }
        File tmpfile = File.createTempFile(prefix, suffix, directory);
        //remove the temporary file so a directory can take its name
        tmpfile.delete();

        if (!tmpfile.mkdir()) {
            throw new IOException("Couldn't create the temporary directory " + tmpfile);
        }
        return tmpfile;
    }

    /**
     * A null directory means the default temporary directory, as in File.createTempFile.
     */
    public static File mkstemp(String suffix, String prefix, File directory)
            throws IOException {
        return File.createTempFile(prefix, suffix, directory);
    }

}
