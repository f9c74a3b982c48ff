package altera.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes large atomic writes to a file safer. The contents of the file remain
 * unchanged until the stream is closed and an atomic change is made where by
 * the destination file points to the new content. This is different from how
 * the normal FileOutputStream starts writing to the file immediately so
 * if the write fails or is partial the file is clobbered.
 */
public class SafeFileOutputStream extends OutputStream {
    /**
     * This is the temporary file's stream; the destination is not touched until atomicRename.
     */
    private final FileOutputStream parent;
    private final File destination;
    private final File tempFile;
    private boolean parentClosed = false; 

    public SafeFileOutputStream(File destination) throws IOException {
        this.destination = destination;
        // The temporary file sits in the destination's directory so the rename stays inside one
        // directory. createTempFile rejects destination names shorter than three characters.
        tempFile = File.createTempFile(destination.getName(), ".tmp", destination.getParentFile());
        this.parent = new FileOutputStream(tempFile);
    }

    @Override
    public void close() throws IOException {
        // Closing does not rename. Without a later atomicRename, the destination stays unchanged
        // and the temporary file remains.
        parent.close();
        parentClosed = true;
    }

    @Override
    public void flush() throws IOException {
        parent.flush();
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        parent.write(b, off, len);
    }

    @Override
    public void write(byte[] b) throws IOException {
        parent.write(b);
    }

    @Override
    public void write(int b) throws IOException {
        parent.write(b);
    }

    public void atomicRename() throws IOException {
        if (!parentClosed) {
            throw new IllegalStateException("SafeFileOutputStream must be close()'ed before calling atomicRename()");
        }
        // The retry deletes the destination first, so for a moment no file exists at that path. If
        // the retry also fails, the temporary file and its new content are deleted.
        if (!tempFile.renameTo(destination)) {
            // The rename may fail while the destination exists, so delete it and retry
            destination.delete();
            if (!tempFile.renameTo(destination)) {
                tempFile.delete();
                throw new IOException("Could not rename \n" + tempFile + 
                        "\nto\n" + destination);
            }
        }
    }
}
