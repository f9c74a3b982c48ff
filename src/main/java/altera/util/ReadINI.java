/*
 * Reads Quartus INI variables by writing a small Tcl script, running it with quartus_sh -t, and
 * taking the value from stdout between two copies of a marker string. Results are cached per full
 * variable name under a lock, so each name is queried at most once per instance, and error results
 * are cached too. The boolean getters add the ip_altmemphy_ prefix to a name and treat only "on",
 * in any case, as true.
 */
package altera.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * Read the INI vars by calling QII; the values are cached after the first read
 */
public class ReadINI {
    private static final String DEBUG_EN = "debug_en";
    private static final String ALLOW_BY_32 = "allow_ddr_dq_per_dqs_32";
    private static final String WORKAROUND_ARRIAII = "workaround_force_arriaii";
	private static final String ALLOW_DDR3_S3_AFI_SEQ = "allow_ddr3_s3_nonlevelling_afi_seq";   
	private static final String CRITICALWARNINGS_DOWNGRADED = "criticalwarnings_downgraded"; 
    private static final String ALTMEMPHY_PREFIX = "ip_altmemphy_";
    /**
     * Printed just before and just after the value so it can be cut out of any other output
     * quartus_sh writes.
     */
    private static final String SECRET = "+=ReadINI=+.";
    private final QuartusExecutables qexec;
    private final HashMap<String,String> cache = new HashMap<String,String>();
    /**
     * Guards the cache and serialises the Quartus runs, so concurrent callers asking for one name
     * start only one process.
     */
    private Object mutex = new Object();
    /**
     * May be null, in which case the script opens no project.
     */
    private final File project;

    public ReadINI(QuartusExecutables qexec, File project) {
        this.qexec = qexec;
        this.project = project;
    }

    public boolean isDebugEnabled() {
        // Any value other than "on", including cached error text or "Run failed", reads as false.
        return "on".equalsIgnoreCase(getAltmemphyINI(DEBUG_EN));
    }
    
    public boolean isStratix3Ddr3NonLevellingAfiSequencerAllowed() {
        return "on".equalsIgnoreCase(
                getAltmemphyINI(ALLOW_DDR3_S3_AFI_SEQ));
    }

    public boolean isBy32DQSEnabled() {
        return "on".equalsIgnoreCase(getAltmemphyINI(ALLOW_BY_32));
    }
    
    public boolean isCritcicalWarningsDowngraded() {
        return "on".equalsIgnoreCase(getAltmemphyINI(CRITICALWARNINGS_DOWNGRADED));
    }

    public boolean isWorkaroundForceArriaII() {
        return "on".equalsIgnoreCase(getAltmemphyINI(WORKAROUND_ARRIAII));
    }

    public String getAltmemphyINI(String name) {
        try {
            return getINI(ALTMEMPHY_PREFIX + name);
        } catch (InterruptedException e) {
            // InterruptedException is rethrown unchecked so these getters need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public String getINI(String name) throws InterruptedException {
        synchronized(mutex) {
            // A cached stderr text or "Run failed" is returned here just like a real value; the
            // query is never retried.
            if (cache.containsKey(name)) {
                return cache.get(name);
            } 
            File tempfile = null;
            OutputStream out_inter=null;
            PrintWriter out=null;
            String res;
            try {
                tempfile = File.createTempFile("qini", ".tcl");
                tempfile.deleteOnExit();

                out_inter = new FileOutputStream(tempfile);
                out = new PrintWriter(out_inter);
                // The name is passed through the Tcl variable k, so get_ini_var receives it as a
                // single word whatever it contains.
                TclEncoder.writeSet(out, "k", name);
                if (project != null) {
                    out.println("project_open -force \"" + 
                            TclEncoder.encode(project.getAbsolutePath()) + "\"");
                }
                out.println("puts -nonewline \"" + TclEncoder.encode(SECRET) + "\"");
                out.println("puts -nonewline [get_ini_var -name $k]");
                out.println("puts  \"" + TclEncoder.encode(SECRET) + "\"");
                // Both streams are closed so the script is complete on disk before quartus_sh
                // reads it, and nulled so the finally block does not close them again.
                out.close();out = null;
                out_inter.close(); out_inter = null;

                String[] cmdline = new String[] {qexec.getQuartusStarCmd("sh").getAbsolutePath(), 
                        "-t", tempfile.getAbsolutePath()}; 
                Subprocess proc = new Subprocess(cmdline, null, null);
                if (proc.runOk()) {
                    proc.waitFor();
                    // When stderr is not empty, its text becomes the cached result in place of the
                    // value.
                    if (!proc.getStderr().equals("")) {
                        res = proc.getStderr();
                    } else {
                        String output = proc.getStdout();
                        int firstSec = output.indexOf(SECRET);
                        // The second search starts after the first marker's position, e.g. output
                        // "info\n<marker>on<marker>\n" gives "on", and an empty value gives "".
                        int secondSec = output.indexOf(SECRET, firstSec+1);
                        if (firstSec == -1 || secondSec == -1) {
                            // Throws without caching, so a later call with this name runs Quartus
                            // again.
                            throw new RuntimeException("Run didn't find cookie in " + output);
                        }
                        res = output.substring(firstSec+SECRET.length(), secondSec);
                    }
                } else {
                    res = "Run failed";
                } 
                cache.put(name, res);
            } catch (IOException e) {

                throw new RuntimeException("IO Exception:", e);
            } catch (InterruptedException e) {
                throw e;
            } finally {
                if (out != null)
                    out.close();
                if (out_inter != null)
                    try {
                        out_inter.close();
                    } catch (IOException e) {
                    }
                if (tempfile != null)
                    Utils.tryToDelete(tempfile);

            }
            return res;
        }
    }

}
