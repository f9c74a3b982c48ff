package altera.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/** Thrown when an external process fails.  It captures files and metadata
 * needed to replicate the error in a temporary directory. */
public class HostileProcessException extends Exception {
    private static final long serialVersionUID = 1;

    /**
     * Compared case-insensitively, so USER and HOME are written to cmd.sh as comments and not
     * exported.
     */
    private static final String[] ignored_vars =
        { "user", "home" };

    /** Injects backslash before all backslashes and quotes. There are
     * other characters that should be escaped, but we cannot handle them
     * right now. */
    private static String escapeQuotes(String s) {
        // Backslashes must be doubled before quotes are escaped. Otherwise the backslash added
        // before each quote would be doubled too. Example: a"b\c becomes a\"b\\c.
        s = s.replaceAll("\\\\", "\\\\\\\\");
        s = s.replaceAll("\\\"", "\\\\\"");
        return s;
    }

    private File storeDir;

    /** Create an exception capturing the environment of a process.
     * @param cmd The command array of the command that failed.
     * @param envp The environment variables.
     * @param workingdir The working directory in which the command failed.
     * @param msg Human readable message.
     */
    public HostileProcessException(String[] cmd, String[] envp,
                                   File workingdir, String msg) throws IOException {
        this(cmd, envp, workingdir, new File[0], new byte[0], new byte[0], msg);
    }

    /** Create an exception capturing the environment and files of a process.
     * @param cmd The command array of the command that failed.
     * @param envp The environment variables.
     * @param workingdir The working directory in which the command failed.
     * @param files Files to store with the error.
     * @param stdout The stdout of the process.
     * @param stderr The stderr of the process.
     * @param msg Human readable message.
     */
    public HostileProcessException(String[] cmd, String[] envp,
                                   File workingdir, File[] files,
                                   byte[] stdout, byte[] stderr,
                                   String msg) throws IOException {
        super(msg);
        // Every instance creates a new temporary directory.
        this.storeDir = Utils.createTempDir("hostile-");
        List<File> failedCopies = new ArrayList<File>();
        List<File> okCopies = new ArrayList<File>();
        if (files != null) {
            // A failed copy does not abort. The file is listed under the errors comment in cmd.sh
            // instead. Files sharing a name map to the same destination.
            for (File file: files) {
                File dest = new File(storeDir, file.getName());
                try {
                    Utils.copyFile(file, dest);
                    okCopies.add(file);
                } catch (IOException e) {
                    failedCopies.add(file);
                }
            }
        }
        File cmdFile = new File(storeDir, "cmd.sh");
        File stdoutDump = new File(storeDir, "stdout.txt");
        File stderrDump = new File(storeDir, "stderr.txt");

        OutputStream out = new FileOutputStream(stdoutDump);
        try {
            // A null array throws here. The short constructor passes empty arrays, so both dump
            // files always exist.
            out.write(stdout);
        } finally {
            out.close();
        }
        out = new FileOutputStream(stderrDump);
        try {
            out.write(stderr);
        } finally {
            out.close();
        }

        PrintWriter writer = new PrintWriter(new FileWriter(cmdFile));
        writer.println("#!/bin/bash");
        writer.println();
        writer.println("# Command environment:");
        for (String e: envp) {
            // Limit 2 keeps any further '=' in the value: "A=b=c" exports A as "b=c". An entry
            // without '=' exports an empty value.
            String[] var_value = e.split("=", 2);
            String var = var_value[0];
            String value = "";
            if (var_value.length > 1) {
                value = var_value[1];
            }
            boolean ignore = false;
            for (String ignored_var: ignored_vars) {
                if (var.equalsIgnoreCase(ignored_var)) {
                    ignore = true;
                }
            }
            if (ignore) {
                writer.println("# Folowing variable is ignored for convenience.  Usually it is not relevant.");
                writer.println("# export " + var + "=" + value);
            } else {
                writer.println("export " + var + "=" + value);
            }
        }
        writer.println();
        writer.println("# Change to working directory of original command.");
        writer.println("cd " + workingdir);
        // Each argument is escaped but not wrapped in quotes, and every argument is followed by a
        // space.
        for (String c: cmd) {
            writer.print(escapeQuotes(c));
            writer.print(" ");
        }
        writer.println();
        writer.println();
        if (okCopies.size() > 0) {
            writer.println("# The following files were copied into this directory:");
            for (File file: okCopies) {
                writer.println("#  " + file.getAbsolutePath());
            }
        }
        if (failedCopies.size() > 0) {
            writer.println("# Errors were found copying the following files into this directory.");
            for (File file: failedCopies) {
                writer.println("#  " + file.getAbsolutePath());
            }
        }
        writer.close();
    }

    /** Get where this data has been stored. */
    public File getStoreDir() {
        return storeDir;
    }
}
