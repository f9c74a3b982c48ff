/*
 * Base for generators that produce HDL by running Perl (Europa) scripts. Subclasses queue their
 * needs through the protected add methods: classpath resources, disk files, library paths, use
 * lines, variable assignments and subroutine calls. generate then copies resources into
 * projectRoot/europa_temp and disk files into projectRoot. It writes a stub script containing
 * library paths, uses, language and output directory, assignments and calls, in that order, runs
 * the stub with Quartus Perl, and turns a nonzero exit code into GenerateFailed. The stub text is
 * assembled in the shared sw/pw buffer.
 */
package altera.gen.europa;

import altera.gen.CopyResource;
import altera.gen.GenerateFailed;
import altera.gen.Generator;
import altera.util.PerlEncoder;
import altera.util.QuartusExecutables;
import altera.util.Subprocess;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EuropaWrapper implements Generator {
    protected final IModule priv;
    protected final IModuleGenerateHDL.HDLLanguage hdl;
    protected final String wrapperName;
    /**
     * sw collects the stub text written through pw by the private write methods during generate.
     */
    protected final StringWriter sw;
    protected final PrintWriter pw;
    protected List<File> libs;
    protected List<String> uses;
    /**
     * Because this is a HashMap, the assignment lines appear in the stub in no set order, and a
     * repeated name keeps only its last value.
     */
    protected Map<String, Object> assigns;
    protected List<String> subs;
    protected List<String> resourcesFromClasspath;
    protected List<File> filesFromDisk;
    /**
     * These are the Perl variable names that receive the output directory and the language;
     * subclasses can rename them with the setters below.
     */
    protected String outputDirectoryVariable = "output_directory";
    protected String hdlVariable = "language";

    public EuropaWrapper(IModule priv, IModuleGenerateHDL.HDLLanguage hdl, String wrapperName) {
        this.priv = priv;
        this.hdl = hdl;
        this.wrapperName = wrapperName;
        filesFromDisk = new ArrayList();
        resourcesFromClasspath = new ArrayList();
        sw = new StringWriter();
        pw = new PrintWriter(sw);
        libs = new ArrayList();
        uses = new ArrayList();
        subs = new ArrayList();
        assigns = new HashMap();
    }

    public final void generate(File projectRoot) throws GenerateFailed {
        QuartusExecutables qexec = QuartusExecutables.getDefaultQuartusExecutables();

        File tempDir = new File(projectRoot, "europa_temp");
        // mkdirs returns false when the directory already exists, so failure is reported only when
        // the directory is still missing.
        if (!tempDir.mkdirs() && !tempDir.exists()) {
            throw new GenerateFailed("Could not create temporary europa directory " + tempDir.getAbsolutePath());
        }

        for (String res : resourcesFromClasspath) {
            try {
                // Resources are looked up through the concrete subclass's class loader and copied
                // into europa_temp under projectRoot.
                new CopyResource(res, "europa_temp", getClass().getClassLoader()).generate(projectRoot);
            } catch (FileNotFoundException e) {
                throw new GenerateFailed("EuropaWrapper couldn't find resource " + res + " FileNotFoundException:", e);
            }
        }

        for (File f : filesFromDisk) {
            try {
                // Disk files go into projectRoot itself, not europa_temp, and keep only their file
                // name, so two files with the same name overwrite each other.
                Utils.copyFile(f, new File(projectRoot, f.getName()));
            } catch (IOException e) {
                throw new GenerateFailed("EuropaWrapper couldn't find file " + f + " FileNotFoundException:", e);
            }
        }

        // generate perl stub script
        File stubScript;
        try {
            // createTempFile gives a unique stub*.pm name inside tempDir.
            stubScript = File.createTempFile("stub", ".pm", tempDir);
            PrintWriter pwStub = new PrintWriter(new FileWriter(stubScript));
            // Each BEGIN block prepends its path to @INC, so the final search order is the reverse
            // of the writing order: subclass libs first, then perl_lib, europa and bin, and
            // europa_temp last of these.
            writeUseLib(new File(projectRoot, "europa_temp")); // put this in the lib path for reusable europa resources
            writeUseLib(new File(qexec.getQuartusRootdir(), "sopc_builder/bin")); // for base europa files
            writeUseLib(new File(qexec.getQuartusRootdir(), "sopc_builder/bin/europa")); // for base europa files
            writeUseLib(new File(qexec.getQuartusRootdir(), "sopc_builder/bin/perl_lib")); // newer europa stuff
            for (File lib : libs) writeUseLib(lib);
            for (String u : uses) writeUse(u);
            writeAssignment(hdlVariable, Utils.languageNameFromLanguage(hdl).toLowerCase());
            // Backslashes become forward slashes and a trailing slash is added, so C:\proj becomes
            // "C:/proj/". The Java literal "\\\\" is the regex for a single backslash.
            writeAssignment(outputDirectoryVariable, projectRoot.getCanonicalPath().replaceAll("\\\\", "/") + "/");
            for (Map.Entry e : assigns.entrySet())
                writeAssignment(( String ) e.getKey(), e.getValue());
            for (String s : subs)
                writeSubCall(s);
            pwStub.println(sw.toString());
            pwStub.close();
            // PrintWriter swallows IOExceptions, so checkError after close is the only way a
            // failed write shows up here.
            if (pwStub.checkError())
                throw new IOException("Couldn't write " + stubScript);
        } catch (IOException e) {
            throw new GenerateFailed("Failed to generate temporary file for europa generation", e);
        }

        String[] cmd = new String[] {stubScript.getAbsolutePath()};
        Subprocess sub = qexec.runPerl(cmd, null, projectRoot);
        try {
            int retcode = sub.waitFor();
            if (retcode != 0) {
                String err = sub.getStderr();
                String out = sub.getStdout();
                System.out.println("Europa generation failed.  Perl process returned: " + retcode + " stderr: \n" + err);
                // Checks whether stderr says a module could not be found on @INC and names
                // europa_all.pm. Matching "an't locate" covers both "Can't" and "can't". In that
                // case a clearer message about the missing package is thrown instead of the raw
                // output.
                if (err.contains("@INC") && err.contains("an't locate") && err.toLowerCase().contains("europa_all.pm")) {
                    throw new GenerateFailed("Europa generation failed.  The required SoPC-Builder package is probably not installed.");
                } else {
                    throw new GenerateFailed("Europa generation failed.  \nSTDOUT: " + out + "\nSTDERR: " + err);
                }
            } else if (priv.getValue("debug_en", Boolean.class)) {
                System.out.println("Europa generation complete. stdout for " + Utils.join(" ", cmd) + " follows:");
                System.out.println(sub.getStdout());
            }
        } catch (InterruptedException e) {
            throw new GenerateFailed(e);
        }

        // clean up
        if (!priv.getValue("debug_en", boolean.class) && tempDir.isDirectory()) {
            Utils.deleteDirectory(tempDir);
        }
    }

    /**
     * Chooses the PerlEncoder overload by runtime type. Booleans are written as the strings "true"
     * and "false". Any other type, such as Long or Float, raises GenerateFailed.
     */
    private void writeAssignment(String perlName, Object value) throws GenerateFailed {
        if (value instanceof String) {
            PerlEncoder.writeSet(pw, perlName, ( String ) value);
        } else if (value instanceof Integer) {
            PerlEncoder.writeSet(pw, perlName, (( Integer ) value).intValue());
        } else if (value instanceof Double) {
            PerlEncoder.writeSet(pw, perlName, ( Double ) value);
        } else if (value instanceof Boolean) {
            boolean val = (Boolean) value;
            String bool = val ? "true" : "false";
            PerlEncoder.writeSet(pw, perlName, bool);
        } else {
            throw new GenerateFailed("Don't know to output assignment to " + perlName + " from java type " + value.getClass().getCanonicalName() + " (" + value.toString() + ")");
        }
    }

    private void writeUseLib(File library) throws GenerateFailed {
        try {
            // The path is canonicalised, slashes are normalised and it is Perl-encoded. Wrapping
            // it in BEGIN makes it take effect before the following use lines are compiled.
            pw.println("BEGIN{unshift @INC, \"" + PerlEncoder.encode(library.getCanonicalPath().replaceAll("\\\\", "/")) + "\"}");
        } catch (IOException e) {
            throw new GenerateFailed(e);
        }
    }

    private void writeUse(String thingToUse) {
        pw.println("use " + thingToUse + ";");
    }

    private void writeSubCall(String subToCall) {
        // Writes a call to the named subroutine with no arguments.
        pw.println("&" + subToCall + "();");
    }

    protected void addAssignment(String name, Object value) {
        // Replaces any earlier value stored under the same name.
        assigns.put(name, value);
    }

    protected void addUseLib(File library) {
        libs.add(library);
    }

    protected void addUse(String thingToUse) {
        uses.add(thingToUse);
    }

    protected void addSubCall(String subToCall) {
        subs.add(subToCall);
    }

    protected void setOutputDirectoryVariable(String var) {
        this.outputDirectoryVariable = var;
    }

    protected void setHdlVariable(String var) {
        this.hdlVariable = var;
    }

    /**
     * Unlike addResource, the file is checked when it is registered, so a missing file fails
     * immediately rather than during generate.
     */
    protected void addFile(File file) throws GenerateFailed {
        if (file.isFile()) {
            filesFromDisk.add(file);
        } else {
            throw new GenerateFailed("Could not find file " + file.getAbsolutePath());
        }
    }

    protected void addResource(String res) {
        resourcesFromClasspath.add(res);
    }
}
