/*
 * Detects the host platform through a case-insensitive substring match on the os.name system
 * property.
 */
package altera.util;

public class OS {

    public static boolean isWindows() {
        return isWhatEver("windows");
    }

    public static boolean isLinux() {
        return isWhatEver("linux");
    }


    private static boolean isWhatEver(String name) {
        String s = System.getProperty("os.name");
        return (s.toLowerCase().contains(name));
    }
}
