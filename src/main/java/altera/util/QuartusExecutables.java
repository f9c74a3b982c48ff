/*
 * Locates a Quartus installation from the QUARTUS_ROOTDIR environment variable and the host OS
 * name, builds paths to its tools under that root, and starts those tools as Subprocess instances.
 * The constructor detects the OS, then checks the root, bin directory, PLL data directory, pll_cmd
 * and qmegawiz, so a bad installation is found at construction rather than at first use. Each path
 * getter branches on the detected OS, and each run method puts the tool path in front of its
 * arguments. A static default instance is shared: it is either set explicitly or created lazily
 * for QII61. Static helpers check qmegawiz results and derive install paths and versions from the
 * classpath.
 */
package altera.util;

import altera.gen.GenerateFailed;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuartusExecutables {
    public static enum Version { QII60,QII60sp1,QII61};
    /**
     * The constructor assigns only WIN32, LINUX or SOLARIS; the tool getters handle just those
     * three and throw for any other value.
     */
    public static enum OS { WIN32,WIN64,LINUX,LINUX64,SOLARIS,SOLARIS64 };

    /**
     * Every tool and data path below is resolved relative to this root.
     */
    protected final File quartusRootDir;
    private final Version ver;
    private final OS os;

    /**
     * Shared default; it stays null if lazy creation fails, so each later
     * getDefaultQuartusExecutables call tries again.
     */
    private static QuartusExecutables def = null;

    /**
     * Throws RuntimeException for an unrecognised OS and FileNotFoundException when
     * QUARTUS_ROOTDIR is unset.
     */
    public QuartusExecutables(Version ver) throws FileNotFoundException {
        this.ver = ver;

    	//1) Get Operating System:
    	String osname = System.getProperty("os.name").toLowerCase();

    	//2) Select right OS
        if(osname.contains("windows"))
        {
              // The OS name is lower-cased first, so "Windows 10" becomes "windows 10" and matches
              // here; SunOS becomes "sunos" and matches the "sun" branch below.
              os = OS.WIN32;
        }
         else if (osname.contains("linux"))
        {
              os = OS.LINUX;
        }
        else if (osname.contains("sun"))
              os = OS.SOLARIS;
        else
            throw new RuntimeException("Couldn't recognise os:" + osname);

        // Test that we can find Quartus
        // Read from env.
        String quartus_rootdir = System.getenv("QUARTUS_ROOTDIR");
        if (quartus_rootdir == null) {
            throw new FileNotFoundException("Couldn't find QUARTUS_ROOTDIR in environment");
        }
        // Both os and quartusRootDir must be assigned before the checks below, because every
        // getter they call derives its path from these two fields.
        quartusRootDir = new File(quartus_rootdir);

        // Check various things exist - mainly we want to blow up early if
        // installation is bad
        Utils.checkIsDir(quartusRootDir);
        Utils.checkIsDir(getQuartusBindir());
        Utils.checkIsDir(getPLLDataDir());
        Utils.checkExists(getPLLCmd());
        Utils.checkExists(getQmegaWizCmd());
    }
    
    public static void setDefaultQuartusExecutables(QuartusExecutables qexec) {
        def=qexec;
    }

    /**
     * Try to set a default value. If the environment variables do not allow it
     * we return null.
     */
    public static QuartusExecutables getDefaultQuartusExecutables() {
        if (def == null) {
            try {
                // On failure only a warning is printed and def stays null, which the caller
                // receives.
                def = new QuartusExecutables(QuartusExecutables.Version.QII61);
            } catch (FileNotFoundException e) {
                System.out.println("Warning: getDefaultQuartusExecutables() couldn't "
                        + "create new qexec. About to return null:"
                        + e.getMessage());
            };
        }
        return def;
    }

    public Subprocess runPerl(String[] args, String[] envp, File cwd) {
        // The tool path goes first and the arguments are shifted by one, e.g. args {"gen.pl","-x"}
        // gives {perl path, "gen.pl", "-x"}.
        String[] cmd = new String[args.length + 1];
        cmd[0] = getPerlCmd().getAbsolutePath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Subprocess result = new Subprocess(cmd, envp, cwd);
        //TODO: Do we need to close result?
        return result;
    }

    // Runs pll_cmd from the Quartus bin directory
    public Subprocess runPLLCmd(String[] args) {
        String[] cmd = new String[args.length + 1];
        cmd[0] = getPLLCmd().getAbsolutePath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        // Null environment and working directory are passed, unlike runPerl, which forwards the
        // caller's values.
        Subprocess result = new Subprocess(cmd, null, null);
        //TODO: Do we need to close result?
        return result;
    }

    public Subprocess runQmegawiz(File wrapper) {
        // A null working directory is passed through to Subprocess.
        return runQmegawiz(wrapper, null);
    }

    public Subprocess runQmegawiz(File wrapper, File workingDir) {
        String[] cmd = new String[4];
        cmd[0] = getQmegaWizCmd().getAbsolutePath();
        cmd[1] = "-silent";
        cmd[2] = "-w-no_ppf_file";
        cmd[3] = wrapper.getAbsolutePath();
        Subprocess result = new Subprocess(cmd, null, workingDir);
        //TODO: Do we need to close result?
        return result;
    }

    public Subprocess runClearbox(File outputFile, File inputFile, 
            String clearbox) {
        // A name containing any upper-case letter is rejected, e.g. "altpll" is accepted and
        // "ALTPLL" throws IllegalArgumentException.
        if (!clearbox.toLowerCase().equals(clearbox)) {
            throw new IllegalArgumentException(
                    "Clearbox DLLs must be specified in lower case");
        }
        String[] cmd = new String[5];
        cmd[0] = getClearboxCmd().getAbsolutePath();
        cmd[1] = clearbox;
        cmd[2] = "-f";
        cmd[3] = inputFile.getAbsolutePath();
        // Only the bare file name goes into CBX_FILE; it resolves correctly because the process
        // runs in the output file's parent directory, e.g. /work/out/pll.v gives CBX_FILE=pll.v
        // with working directory /work/out.
        cmd[4] = "CBX_FILE=" + outputFile.getName();
        
        System.out.println(Utils.join(" ", cmd));
        
        Subprocess result = new Subprocess(cmd, null, 
                outputFile.getAbsoluteFile().getParentFile());
        //TODO: Do we need to close result?
        return result;
    }     

    // TODO: Should fail on a list of warnings from Quartus
    
    /** Fails fast 
     * @throws GenerateFailed
     */
    public static void checkQmegawizResult(Subprocess s, File wrapper) throws GenerateFailed {
        // Checks run in order and the first failure throws: the process did not run ok, then any
        // stderr output, then a missing wrapper file.
        if (!s.runOk()) {
            throw new GenerateFailed("running qmegawiz failed");
        }
        String stdout = s.getStdout();

        // Strip the license server warning from the output
        stdout = stdout.replaceAll("Warning: Can't contact license server \"[^\"]*\" -- this server will be ignored", "");
        stdout = stdout.trim();

        // Any stderr text at all fails the run, and the message carries the raw stdout and stderr.
        if (!s.getStderr().equals(""))
            throw new GenerateFailed("qmegawiz command failed" +
                " stdout:"+s.getStdout()+
                " stderr:"+s.getStderr());

        // Even a clean run fails if qmegawiz did not leave the wrapper file behind.
        if (!wrapper.exists())
            throw new GenerateFailed("qmegawiz command failed - missing wrapper: "+wrapper.getAbsolutePath());
    }


    public File getQuartusBindir() {
        return new File(quartusRootDir, "bin");
    }

    public File getQuartusRootdir() {
        return quartusRootDir;
    }

    /**
     * On WIN32 the PLL data directory is the bin directory itself; the other systems use a
     * platform-named subdirectory of the root.
     */
    public File getPLLDataDir() {
    	switch (os)
    	{
    	  case WIN32:
    		  return new File(quartusRootDir, "bin");
    	  case WIN64:
    		  return new File(quartusRootDir, "bin64");
    	  case SOLARIS:
    		  return new File(quartusRootDir, "solaris");
    	  case SOLARIS64:
    		  return new File(quartusRootDir, "solaris64");
    	  case LINUX:
    		  return new File(quartusRootDir, "linux");
    	  case LINUX64:
    		  return new File(quartusRootDir, "linux64");
    	  default:
    		  throw new RuntimeException("Unexpected enum entry:" + ver);
    	}
    }

    /**
     * The Windows Perl lives under the bin directory, while Linux and Solaris use a Perl under the
     * platform directory of the root.
     */
    public File getPerlCmd() {
        if (os.equals(OS.WIN32)) {
            return new File(getQuartusBindir(), "perl\\bin\\perl.exe");
        }
        if (os.equals(OS.LINUX)) {
            return new File(getQuartusRootdir(), "linux/perl/bin/perl");
        }
        if (os.equals(OS.SOLARIS)) {
            return new File(getQuartusRootdir(), "solaris/perl/bin/perl");
        }

        throw new RuntimeException("Unrecognised os" + os);
    }

    public File getTclshCmd() {
        switch(os) { 
        case WIN32: 
        // Both Windows variants use tclsh84; every other OS uses plain tclsh.
        case WIN64: return new File(getQuartusBindir(), "tclsh84");
        default: return new File(getQuartusBindir(), "tclsh");
        }
        
    }

    /**
     * Windows adds .exe; Linux and Solaris use the bare name in the same bin directory.
     */
    public File getPLLCmd() {
        if (os.equals(OS.WIN32)) {
            return new File(getQuartusBindir(), "pll_cmd.exe");
        }
        if (os.equals(OS.LINUX)) {
            return new File(getQuartusBindir(), "pll_cmd");
        }
        if (os.equals(OS.SOLARIS)) {
            return new File(getQuartusBindir(), "pll_cmd");
        }

        throw new RuntimeException("Unrecognised os" + os);
    }

    public File getQmegaWizCmd() {
        if (os.equals(OS.WIN32)) {
            return new File(getQuartusBindir(), "qmegawiz.exe");
        }
        if (os.equals(OS.LINUX)) {
            return new File(getQuartusBindir(), "qmegawiz");
        }
        if (os.equals(OS.SOLARIS)) {
            return new File(getQuartusBindir(), "qmegawiz");
        }

        throw new RuntimeException("Unrecognised os" + os);
    }

    public File getClearboxCmd() {
        if (os.equals(OS.WIN32)) {
            return new File(getQuartusBindir(), "clearbox.exe");
        }
        if (os.equals(OS.LINUX)) {
            return new File(getQuartusBindir(), "clearbox");
        }
        if (os.equals(OS.SOLARIS)) {
            return new File(getQuartusBindir(), "clearbox");
        }

        throw new RuntimeException("Unrecognised os" + os);
    }

        /**
         * Builds quartus_<module> in the bin directory, e.g. "sh" gives quartus_sh, or
         * quartus_sh.exe on Windows.
         */
        public File getQuartusStarCmd(String module) {
        String cmdname="quartus_" + module;
        if (os.equals(OS.WIN32)) {
            return new File(getQuartusBindir(), cmdname+".exe");
        }
        if (os.equals(OS.LINUX)) {
            return new File(getQuartusBindir(), cmdname);
        }
        if (os.equals(OS.SOLARIS)) {
            return new File(getQuartusBindir(), cmdname);
        }

        throw new RuntimeException("Unrecognised os" + os);
    }
    
    /**
     * @return the directory three levels above the location of
     * ModuleGenerateHDL.class, or null if it cannot be found
     * */
    public static File getCoreInstallationPath() {
        String classpath = "/altera/gen/iptb/ModuleGenerateHDL.class";
        // The leading slash makes the lookup start from the classpath root rather than this
        // class's package.
        URL classUrl = QuartusExecutables.class.getResource(classpath);
        System.out.println("classUrl: " + classUrl);

        if (classUrl == null) { 
            return null;
        }

        // For a class in a jar, getFile gives e.g.
        // "file:/opt/core/lib/iptb/x.jar!/altera/gen/iptb/ModuleGenerateHDL.class"; removing
        // "file:" and decoding the URI path leaves "/opt/core/lib/iptb/x.jar!/…".
        String strMyLocation = classUrl.getFile();
        strMyLocation = strMyLocation.replace("file:", "");
        strMyLocation = URI.create(strMyLocation).getPath();
        // The jar suffix is cut only when ".jar!" plus the class path appears after the first
        // character, leaving e.g. "/opt/core/lib/iptb/x.jar".
        if (strMyLocation.indexOf(".jar!" + classpath) > 0) {
            strMyLocation = strMyLocation.replace("!" + classpath, "");
        }
        File myLocation = new File(strMyLocation);

        System.out.println ("strMyLocation: " + strMyLocation);

        if(!myLocation.exists())
            return null;

        // Three parent steps from the jar: /opt/core/lib/iptb/x.jar gives /opt/core/lib/iptb, then
        // /opt/core/lib, then /opt/core, which is returned.
        File fCoreLibIPToolBench = new File(myLocation.getParent());
        File fCoreLib = new File(fCoreLibIPToolBench.getParent());
        File fCore = new File(fCoreLib.getParent());

        System.out.println("\n Megacore install dir is: " + fCore.getAbsolutePath());
        return fCore;
    }

    /**
     * @return IPTB's version, taken from its installation path
     */
    public static String getIPTBVersion() {
        // This lookup uses the system class loader, not the loader of this class.
        URL iptbURL = ClassLoader.getSystemClassLoader().getResource("altera/ipbu/launcher/IPToolbench.class");

        if (iptbURL == null)
            throw new RuntimeException("Could not find IPToolbench.class in the classpath");

        String strIPTBLocation = iptbURL.getFile();
        strIPTBLocation = strIPTBLocation.replace("jar:file:/", "");

        // The whole path must match; the leading greedy .* picks the last "common/ip_toolbench/"
        // segment, with either slash as separator, and captures a "v" plus digits and dots, e.g.
        // ".../common/ip_toolbench/v1.3/lib/x.jar" gives "v1.3".
        final Pattern pattern = Pattern.compile(".*common[\\\\\\/]ip_toolbench[\\\\\\/](v[\\d\\.]*)[\\\\\\/].*");
        Matcher matcher = pattern.matcher(strIPTBLocation);
        if (matcher.matches()) {
            final String iptbVersion = matcher.group(1);
            System.out.println("\n IPTB version : '" + iptbVersion + "'");
            return iptbVersion;
        }

        // Reached when the path has no versioned ip_toolbench segment.
        throw new RuntimeException("Could not find the version part in IPTB's installation path");
    }
}
