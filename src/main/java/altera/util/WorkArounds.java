/*
 * Collects switches that other code consults to pick alternative behaviour, and helpers that find
 * install directories from the classpath. Most switches return constants. The two device-family
 * switches return one value, read once in the static initializer from a ReadINI built on the
 * default executables, so loading the class performs that read. megacoreCommonDir builds on
 * megacoreDir, which builds on findPathFromJarLocation.
 */
package altera.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkArounds {
    private static boolean forceDeviceFamilyToArriaII;

    static {
        final QuartusExecutables qexec =
            QuartusExecutables.getDefaultQuartusExecutables();
        final ReadINI r = new ReadINI(qexec, null);
        forceDeviceFamilyToArriaII = r.isWorkaroundForceArriaII();
    }

    /**
     * Whether generation of files is allowed to fail.
     */
    public static boolean allowGenerationOfFilesToFail() {
        return true;
    }

    public static boolean sopcbDoesntSetDestinationPaths() {
        return true;
    }

    public static boolean sopcbCallsgenerateHDLWithPathInWrapperName() {
        return true;
    }

    public static boolean sopcbPrintsDebugInfo() {
        return true;
    }

    /**
     * Returns the common IP Toolbench bin directory next to the megacore
     * directory.
     */
    public static File megacoreCommonDir(String corename) {
        // The common directory is a fixed relative path under the core directory's parent.
        final File coredir = megacoreDir(corename);

        final File root = coredir.getParentFile();
        return new File(root, "common/ip_toolbench/v1.3.0/bin");
    }

    /**
     * Finds the megacore directory from the location of the jar that holds a
     * known class.
     */
    public static File megacoreDir(String corename) {
        final String cname =
            "com/intellij/uiDesigner/core/AbstractLayout.class";
        // Group 1 captures everything between jar:file: and the /lib/ segment, so the jar holding
        // the known class must sit in that lib subdirectory.
        final String regexp =
            "jar:file:(.+)/lib/ip_toolbench/[^/]+.jar!/" + cname;

        final File f =
            findPathFromJarLocation(cname, regexp,
                    WorkArounds.class.getClassLoader());
        if (f == null) {
            throw new RuntimeException("Couldn't find the megacore directory from the location of " + cname);
        }
        String path = null;
        try {
            // The captured text comes from a URL, so escapes such as %20 are decoded before it is
            // used as a path.
            path = URLDecoder.decode(f.getAbsolutePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException(
                    "Megacore directory path contains illegal characters.", e);
        }
        return new File(path);
    }

    public static File findPathFromJarLocation(String resourceName,
            String regexp, ClassLoader cl) {
        final Pattern p = Pattern.compile(regexp);
        // Returns null after printing the reason and the classpath when the resource is missing or
        // its URL doesn't match; the regexp must match the whole URL and define group 1.
        final URL url = cl.getResource(resourceName);

        if (url != null) {
            final Matcher m = p.matcher(url.toString());
            if (m.matches()) {
                return new File(m.group(1));
            } else {
                System.out.println("Couldn't match:" + url + " with regexp:"
                        + regexp);
            }

        } else {
            System.out.println("Couldn't load class" + resourceName);
        }

        System.err.println("Couldn't find install directory by loading "
                + resourceName + " from classpath"
                + System.getProperty("java.class.path"));
        return null;
    }

    public static boolean speedGradeParameterRangeWrongForC3() {
        return true;
    }

    public static boolean forceDeviceFamilyToArriaII() {
        return forceDeviceFamilyToArriaII;
    }

    public static boolean warnCurrentDeviceFamily() {
        // Reads the same flag, so a warning is due exactly when the family is forced.
        return forceDeviceFamilyToArriaII;
    }

    public static boolean treatUnknownAsArriaII() {
        return false;
    }
}
