// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.megawizard2.html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * The installed MegaCore release: six numbers, the third being the build number, read from the
 * class-path resource RESOURCE (one line, six integers separated by dots or spaces).
 */
public class MegaCoreVersionInfo {
    public static final String RESOURCE = "altera/ipbu/megacore_version.txt";

    private final int[] numbers;

    private MegaCoreVersionInfo(int[] numbers) {
        this.numbers = numbers;
    }

    /** The version the class loader's RESOURCE gives, or null if there is none. */
    public static MegaCoreVersionInfo createVersionInfo(ClassLoader cl) throws IOException {
        URL url = cl.getResource(RESOURCE);
        if (url == null) {
            return null;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
        String line;
        try {
            line = in.readLine();
        } finally {
            in.close();
        }
        String[] parts = line == null ? new String[0] : line.trim().split("[.\\s]+");
        if (parts.length != 6) {
            throw new IOException(url + ": expected six numbers");
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            throw new IOException(url + ": " + e.getMessage());
        }
        return new MegaCoreVersionInfo(numbers);
    }

    public int[] getNumbers() {
        return numbers.clone();
    }
}
