/*
 * Presents as a character stream only the retrieval-info comment lines of a file, with the // or
 * -- prefix removed and a newline added to each; other lines are skipped. read pulls lines from
 * the wrapped BufferedReader and keeps any part that doesn't fit the caller's buffer in
 * leftOverChars, returning it first next time.
 */
package altera.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class VariationFileXMLReader extends Reader {

    public VariationFileXMLReader(File variationFile)
            throws FileNotFoundException {
        this.in =
                new BufferedReader(new InputStreamReader(new FileInputStream(
                        variationFile)));
    }

    public VariationFileXMLReader(Reader in) {
        this.in = new BufferedReader(in);
    }

    @Override
    public void close() throws IOException {
        this.in.close();
    }

    private BufferedReader in;

    private String leftOverChars = null;

    private String retrieval[] = { "// Retrieval info: ", "-- Retrieval info: " };

    private String stripHDLComment(String line) {
        for (int i = 0; i < retrieval.length; i++) {
            // The prefix must start in the first column and include its trailing space; null makes
            // read skip the line.
            if (line.startsWith(retrieval[i])) {
                return line.substring(retrieval[i].length());
            }
        }
        return null;
    }

    private boolean isEOF = false;

    /*
     * Returns -1 at the end of the input and 0 if no characters were read.
     */
    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        int i = 0;
        // Fills the buffer across as many lines as needed. Example: with len 10 and stripped lines
        // "abc=1\n" and "x=22\n", it copies 6, then 4 of 5, leaving "\n" for the next call.
        while (!(i >= len) && !isEOF) {
            String line;
            if (leftOverChars != null) {
                line = leftOverChars;
                leftOverChars = null;
            } else {
                String inline = in.readLine();
                if (inline == null) {
                    isEOF = true;
                    line = null;
                } else {
                    line = stripHDLComment(inline);
                    if (line != null) {
                        line += "\n";
                    }
                }
            }

            if (line != null) {
                final int destAvail = len - i;
                final int srcAvail = line.length();
                final int charsToCopy = Math.min(destAvail, srcAvail);
                line.getChars(0, charsToCopy, cbuf, off + i);
                i += charsToCopy;

                if (charsToCopy < srcAvail) {
                    final char[] leftOverChars = new char[srcAvail - charsToCopy];
                    line.getChars(charsToCopy, srcAvail, leftOverChars, 0);
                    this.leftOverChars = String.copyValueOf(leftOverChars);
                }

            }

        }
        // -1 comes only when nothing was copied and input has ended; 0 only when len is zero
        // before that.
        if (i > 0) {
            return i;
        } else {
            if (isEOF) {
                return -1;
            } else {
                return 0;
            }

        }
    };
}
