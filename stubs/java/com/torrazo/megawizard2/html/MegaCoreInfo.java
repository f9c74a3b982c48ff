// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.megawizard2.html;

import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A MegaCore's description, read from its .ptf file. The .ptf form read here: one entry a line,
 * key = "value"; blank lines and lines starting with # are skipped. Keys used: description,
 * version, families (comma-separated display names), documentation (path under the megacore dir).
 */
public class MegaCoreInfo implements IElementClassCoreInfo {
    private static final Pattern ENTRY = Pattern.compile("\\s*([\\w.]+)\\s*=\\s*\"([^\"]*)\"\\s*;\\s*");

    private final Map<String, String> entries;
    private final List<String> families = new ArrayList<String>();

    /**
     * @param ptf      the core's .ptf (null: nothing known about the core)
     * @param families the host's device families; those the .ptf lists (all if it lists none) are supported
     */
    public MegaCoreInfo(URL ptf, Collection<? extends IDeviceFamily> families) {
        entries = readPtf(ptf);
        String listed = entries.get("families");
        for (IDeviceFamily f : families) {
            if (listed == null || contains(listed, f.getDisplayName())) {
                this.families.add(f.getDisplayName());
            }
        }
    }

    public String getDescription() {
        return entries.get("description");
    }

    public String getVersion() {
        return entries.get("version");
    }

    public Collection<String> getSupportedFamilies() {
        return Collections.unmodifiableList(families);
    }

    /** The value of a .ptf entry, or null. */
    public String get(String key) {
        return entries.get(key);
    }

    private static boolean contains(String list, String family) {
        for (String s : list.split(",")) {
            if (s.replace(" ", "").equalsIgnoreCase(family.replace(" ", ""))) {
                return true;
            }
        }
        return false;
    }

    /** The entries of a .ptf file (empty for a null URL). */
    static Map<String, String> readPtf(URL ptf) {
        Map<String, String> entries = new LinkedHashMap<String, String>();
        if (ptf == null) {
            return entries;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(ptf.openStream(), "UTF-8"));
            try {
                String line;
                int n = 0;
                while ((line = in.readLine()) != null) {
                    n++;
                    if (line.trim().length() == 0 || line.trim().startsWith("#")) {
                        continue;
                    }
                    Matcher m = ENTRY.matcher(line);
                    if (!m.matches()) {
                        throw new IllegalArgumentException(ptf + ":" + n + ": not key = \"value\";");
                    }
                    entries.put(m.group(1), m.group(2));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + ptf, e);
        }
        return entries;
    }
}
