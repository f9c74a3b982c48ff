/*
 * Reads a settings file line by line and keeps each "Retrieval info: PRIVATE:" or "CONSTANT:"
 * comment as an entry object. Each entry is stored both in a map keyed by name and in an ordered
 * list, next to the other comment lines. Because the map and the list share the same objects,
 * values changed with setPriv or setConst show up when writeOut prints the list back in file
 * order. Lines that do not start with -- or // are dropped while reading, so writeOut reproduces
 * only the comment lines.
 */
package altera.gen;

import altera.util.Utils;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Class to read/write settings in DDIO connections cnx files.
 * It needs to write things back with the same comment format and could support
 * PLL and transceiver cnx files
 * But only supports DDIO.
 *
 *
 */
public class CNXFile {

    /**
     * If a name appears twice, the later entry replaces the earlier one in the map, but both stay
     * in alllines, so only the last one can be edited.
     */
    public Map<String, PrivEntry> privValues;
    public Map<String, ConstEntry> constValues;
    public List<Line> alllines; //for storage in the right order

    /**
     *
     * @param in the input stream. Will be closed.
     */
    public CNXFile(InputStream in) throws IOException {
        privValues = new HashMap<String, PrivEntry>();
        constValues = new HashMap<String, ConstEntry>();
        alllines = new Vector<Line>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        // Matches a whole line such as "// Retrieval info: PRIVATE: NAME TYPE \"val\"", with
        // either -- or //. The value must be non-empty and free of quotes. A line whose value is
        // "" fails here and falls through to the plain comment pattern.
        Pattern privatePattern = Pattern
                .compile("(--|//) Retrieval info: PRIVATE: (\\S+) (\\S+) \"([^\"]+)\"\\s*$"); // (note the last blank goes to end)
        Pattern constantPattern = Pattern
                .compile("(--|//) Retrieval info: CONSTANT: (\\S+) (\\S+) \"([^\"]+)\"\\s*$"); // (note the last blank goes to end)
        // matches() needs the whole line, so a line qualifies only if it starts with -- or //.
        // Group 2 keeps everything after the marker, including the leading space.
        Pattern commentPattern = Pattern.compile("(--|//)(.*)$");
        try {
            String line;
            while (null != (line = reader.readLine())) {
                Matcher m = privatePattern.matcher(line);
                if (m.matches()) {
                    //group 1 - comment identifier
                    String name = m.group(2);
                    String type = m.group(3);
                    String value = m.group(4);
                    PrivEntry e = new PrivEntry(name, type, value);
                    privValues.put(name, e);
                    alllines.add(e);
                } else {
                    m = constantPattern.matcher(line);
                    if (m.matches()) {
                        String name = m.group(2);
                        String type = m.group(3);
                        String value = m.group(4);
                        ConstEntry e = new ConstEntry(name, type, value);
                        constValues.put(name, e);
                        alllines.add(e);
                    } else {
                        m = commentPattern.matcher(line);
                        if (m.matches()) {
                            Line e = new UnknownLine(m.group(2));
                            alllines.add(e);
                        }
                    }
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Can only change an entry that was read from the input; an unknown key throws instead of
     * adding a line.
     */
    public void setPriv(String key, String value) {
        PrivEntry entry = privValues.get(key);
        if (entry == null) {
            throw new RuntimeException("Error setting value in CNX. No existing setting for:" + key);
        }
        if (!entry.key.equals(key)) {
            throw new RuntimeException("Internal Error");
        }
        entry.value = value;
    }

    public String getPriv(String key) {
        PrivEntry entry = privValues.get(key);
        if (entry == null) {
            throw new RuntimeException("Error getting value in CNX. No existing setting for:" + key);
        }
        return entry.value;
    }

    public void setConst(String key, String value) {
        ConstEntry entry = constValues.get(key);
        if (entry == null) {
            throw new RuntimeException("Error setting value in CNX. No existing setting for:" + key);
        }
        if (!entry.key.equals(key)) {
            throw new RuntimeException("Internal Error");
        }
        entry.value = value;
    }

    public String getConst(String key) {
        ConstEntry entry = constValues.get(key);
        if (entry == null) {
            throw new RuntimeException("Error getting value in CNX. No existing setting for:" + key);
        }
        return entry.value;
    }

    /**
     * The comment marker comes from the target language, so a file read with -- comments can be
     * written with //. Entry lines are rebuilt from their fields, which drops any trailing
     * whitespace the input had.
     */
    public void writeOut(PrintWriter out, IModuleGenerateHDL.HDLLanguage lang) {
        String rem = Utils.lineCommentFromLanguage(lang);
        for (Line line : alllines) {
            out.println(line.getLine(rem));
        }
    }

    /**
     * Each call to iterator() wraps a fresh iterator over the map values, so the order follows the
     * HashMap, not the file. Entries read the PrivEntry fields live; their setValue returns null
     * and changes nothing, and remove does nothing.
     */
    public Iterable<Map.Entry<String, String>> getPrivates() {
        return new Iterable<Map.Entry<String, String>>() {
            @Override
            public Iterator<Map.Entry<String, String>> iterator() {
                Iterator<CNXFile.PrivEntry> privs = privValues.values().iterator();
                return new MyIterator(privs);
            }
        };
    }

    class MyIterator implements Iterator<Map.Entry<String, String>> {

        private final Iterator<PrivEntry> it;

        MyIterator(Iterator<PrivEntry> it) {
            this.it = it;
        }

        @Override
        public boolean hasNext() {
            return it.hasNext();
        }

        @Override
        public Map.Entry<String, String> next() {
            final PrivEntry p = it.next();
            return new Map.Entry<String, String>() {
                @Override
                public String getKey() {
                    return p.key;
                }

                @Override
                public String getValue() {
                    return p.value;
                }

                @Override
                public String setValue(String value) {
                    return null;
                }
            };
        }

        @Override
        public void remove() {
        }
    }

    /**
     * Reads the betapll.cnx resource and echoes it to stdout with Verilog comment markers.
     */
    public static void main(String[] args) throws IOException {
        InputStream in = CNXFile.class.getClassLoader().getResourceAsStream("altera/gen/betapll.cnx");
        CNXFile f = new CNXFile(in);
        PrintWriter out = new PrintWriter(System.out);
        f.writeOut(out, IModuleGenerateHDL.HDLLanguage.VERILOG);
        out.flush();
        System.out.println("done");
    }

    class PrivEntry implements Line {

        public String key;
        public String type;
        public String value;

        PrivEntry(String key, String type, String value) {
            this.key = key;
            this.type = type;
            this.value = value;
        }

        @Override
        public String getLine(String rem) {
            // Uses the same layout privatePattern accepts, so a written line parses back into an
            // equal entry.
            return rem + " Retrieval info: PRIVATE: " + key + " " + type + " \"" + value + "\"";
        }
    }

    class ConstEntry implements Line {

        public String key;
        public String type;
        public String value;

        ConstEntry(String key, String type, String value) {
            this.key = key;
            this.type = type;
            this.value = value;
        }

        @Override
        public String getLine(String rem) {
            return rem + " Retrieval info: CONSTANT: " + key + " " + type + " \"" + value + "\"";
        }
    }

    class UnknownLine implements Line {

        String line;

        public UnknownLine(String line) {
            this.line = line;
        }

        @Override
        public String getLine(String rem) {
            // Prepends only the marker, because the stored text already holds the space that
            // followed the original marker.
            return rem + line;
        }
    }

    interface Line {

        public String getLine(String rem);
    }
}
