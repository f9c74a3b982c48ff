/*
 * Runs an external command and keeps its standard output and error in memory. The constructor
 * starts the process and two Capture threads that drain its streams; a failed start is recorded
 * rather than thrown, and runOk then reports false. A caller must finish waitFor or waitForHostile
 * before reading text or bytes, because the getters check the resultReady flag set there. The ok
 * flag is shared with the capture threads, which clear it on a read error.
 */
package altera.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subprocess provides a generic "run subprocess and get stdout and stderr"
 * functionality for the rest of the software.
 */
public class Subprocess {
    private Process process;
    private Capture stdout;
    private Capture stderr;
    private boolean resultReady = false;
    /**
     * Volatile because the capture threads may clear it while another thread is waiting.
     */
    private volatile boolean ok = true;
    private IOException failure = null;
    private String[] cmd;
    private String[] envp;
    private File workingdir;

    public Subprocess(String[] cmd, String[] envp, File workingdir) {
        try {
            this.cmd = cmd;
            this.envp = envp;
            // A null environment becomes a copy of this JVM's environment as NAME=value entries.
            if (envp == null) {
                final Map<String, String> vars = System.getenv();
                final List<String> env = new ArrayList<String>();

                for (String var : vars.keySet()) {
                    env.add(var + "=" + vars.get(var));
                }

                this.envp = env.toArray(new String[0]);
            }

            this.workingdir = workingdir;
            // A null directory means the JVM's current directory, from user.dir.
            if (this.workingdir == null) {
                this.workingdir = new File(System.getProperty("user.dir"));
            }

            process = Runtime.getRuntime().exec(this.cmd, this.envp,
                    this.workingdir);
            this.stdout = new Capture(process.getInputStream());
            this.stderr = new Capture(process.getErrorStream());
            this.stdout.start();
            this.stderr.start();
        } catch (IOException e) {
            this.failure = e;
            this.ok = false;
        }
    }

    /**
     * Wait for the process to terminate and then return the exit code. Blocks
     * the thread until the process stops.
     *
     * @throws InterruptedException
     */
    public int waitFor() throws InterruptedException {
        if (runOk()) {
            final int retcode = process.waitFor();
            // Joining the capture threads after exit ensures every byte is copied before
            // resultReady lets the getters read the buffers.
            this.stderr.join();
            this.stdout.join();
            this.resultReady = true;
            return retcode;
        } else {
            // A process that never started reports -1 and leaves resultReady false; the getters
            // still answer, with empty results, because they test runOk first.
            return -1;
        }
    }

    public int waitForHostile(long timeout) throws HostileProcessException,
            IOException, InterruptedException {
        return waitForHostile(timeout, new File[0]);
    }

    public int waitForHostile(long timeout, File files[])
            throws HostileProcessException, IOException, InterruptedException {
        // Polls about five times over the timeout, at least 1 ms and at most MAX_DELTA apart.
        // Example: a 10000 ms timeout gives 2000, capped to 250, so up to 40 polls; a 3 ms timeout
        // gives 1.
        long delta = Math.max(timeout / 5, 1);
        long slept = 0;
        Integer rc = null;
        if (delta > MAX_DELTA) {
            //have to set a maximal granularity to the delay in checking so
            //that we don't sleep the interrupt by a huge amount of time
            delta = MAX_DELTA;
        }

        if (runOk()) {
            do {
                try {
                    // exitValue throws IllegalThreadStateException while the child still runs,
                    // which tells a running child from one that has exited.
                    rc = process.exitValue();
                } catch (IllegalThreadStateException e) {
                    rc = null;
                    // slept counts planned time before the sleep, so the loop ends once that total
                    // reaches the timeout; an interrupt destroys the child before rethrowing.
                    slept += delta;
                    try {
                        Thread.sleep(delta);
                    } catch (InterruptedException e1) {
                        process.destroy();
                        throw e1;
                    }
                }
            } while (rc == null && slept < timeout);

            resultReady = true;
            if (rc == null) {
                // A child still running at the timeout is destroyed and drained, and the command,
                // environment, directory, files and captured output go into the exception.
                process.destroy();
                this.stderr.join();
                this.stdout.join();
                throw new HostileProcessException(cmd, envp,
                        workingdir, files, this.stdout.resultBytes(),
                        this.stderr.resultBytes(), "Error.");
            } else {
                this.stderr.join();
                this.stdout.join();
            }
        } else {
            rc = -1;
        }
        return rc;
    }

    static final long MAX_DELTA = 250;

    public boolean runOk() {
        return this.ok;
    }

    public java.io.IOException getError() {
        return this.failure;
    }

    public String getStdout() {
        if (!runOk()) {
            return "";
        }

        if (!this.resultReady) {
            throw new RuntimeException(
                    "Illegal state: haven't called waitFor yet");
        } else {
            return this.stdout.resultString();
        }
    }

    public String getStderr() {
        if (!runOk()) {
            return "";
        }

        if (!this.resultReady) {
            throw new RuntimeException(
                    "Illegal state: haven't called waitFor yet");
        } else {
            return this.stderr.resultString();
        }
    }

    public byte[] getStdoutBytes() {
        if (!runOk()) {
            return new byte[0];
        }

        if (!this.resultReady) {
            throw new RuntimeException(
                    "Illegal state: haven't called waitFor yet");
        } else {
            return this.stdout.resultBytes();
        }
    }

    public byte[] getStderrBytes() {
        if (!runOk()) {
            return new byte[0];
        }

        if (!this.resultReady) {
            throw new RuntimeException(
                    "Illegal state: haven't called waitFor yet");
        } else {
            return this.stderr.resultBytes();
        }
    }

    /**
     * Captures the output from a single IO stream in a background thread
     */
    class Capture extends Thread {
        private volatile byte[] buffer = new byte[8];
        private volatile int offset = 0;
        private InputStream in;

        public Capture(InputStream in) {
            this.in = in;
        }

        /**
         * Doubles the buffer length until n more bytes fit after offset, then copies the filled
         * part across. Example: length 8, offset 6, n 1024 grows to 2048.
         */
        private void makeAvailable(int n) {
            if (this.buffer.length - this.offset < n) {
                int newlen;
                for (newlen = this.buffer.length; newlen < this.offset + n; newlen *= 2) {
                    if (newlen > (1 << 30) - 1) {
                        throw new RuntimeException("required buffer too big");
                    }
                }
                final byte[] newbuf = new byte[newlen];
                System.arraycopy(this.buffer, 0, newbuf, 0, this.offset);
                this.buffer = newbuf;
            }
            if (this.buffer.length - this.offset < n) {
                throw new RuntimeException("assert");
            }
        }

        @Override
        public void run() {
            int r = 0;
            final byte[] buf = new byte[1024];
            try {
                // The first pass runs with r = 0 and copies nothing; each later pass appends the
                // bytes just read, until read returns -1.
                for (; r != -1; r = this.in.read(buf)) {
                    makeAvailable(r);
                    System.arraycopy(buf, 0, this.buffer, this.offset, r);
                    this.offset += r;
                }
            } catch (IOException e) {
                // A read error ends capture and marks the whole run not ok through the enclosing
                // Subprocess.
                ok = false;
            }
        }

        public String resultString() {
            return new String(this.buffer, 0, this.offset);
        }

        public byte[] resultBytes() {
            final byte[] res = new byte[this.offset];
            System.arraycopy(this.buffer, 0, res, 0, this.offset);
            return res;
        }
    }
}
