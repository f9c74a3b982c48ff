/*
 * Loads delay-chain setting rows from comma-separated text into an ordered list of DllConfig
 * objects. The constructor reads line by line, skips blank and '#' lines, and hands each remaining
 * line to addLine. addLine parses the columns and appends one config. Parse failures are rethrown
 * as IllegalArgumentException carrying the current line number.
 */
package altera.util;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DllConfigCsvReader {

    List<DllConfig> settings;

    private static boolean isComment(String line){
        String trimmed = line.trim();
        if(trimmed.startsWith("#") || trimmed.length() == 0)
            return true;
        else return false;
    }

    private void addLine(String line){
        final int NUM_COLUMNS=8;
        int c=0;
        // String.split drops trailing empty fields, so a line ending in an empty mode column
        // yields too few cells. That reports the column-count error below.
        String[] cells=line.split(",");
        try{
            IDeviceFamily.EDeviceFamily family=Utils.deviceFamilyFromAnything(cells[c++]);
            EMemoryType memType=EMemoryType.fromString(cells[c++]);
            // The integer columns are not trimmed, so a value such as " 300" throws
            // NumberFormatException.
            int fmin=new Integer(cells[c++]);
            int fmax=new Integer(cells[c++]);

            // two columns that are not used
            c++;
            c++;

            int num_cells=new Integer(cells[c++]);
            int tap=new Integer(cells[c++]);
            String smode=cells[c++];
            DllConfig.EDelayBufferMode mode;
            // The mode must be exactly HIGH or LOW. Any other value throws a plain
            // RuntimeException, which the line-number wrapper in the constructor does not catch.
            if(smode.equals("HIGH"))mode= DllConfig.EDelayBufferMode.HIGH;
            else if(smode.equals("LOW"))mode= DllConfig.EDelayBufferMode.LOW;
            else throw new RuntimeException("Error loading delay buffer mode:" + smode);

            DllConfig conf = new DllConfig(family,memType,fmin,fmax,num_cells,tap,mode);
            settings.add(conf);
        }catch(UnsupportedMemoryType e){
            throw new IllegalArgumentException(e);
        }catch(NumberFormatException e){
            throw new IllegalArgumentException("Expected an integer", e);
        }catch(ArrayIndexOutOfBoundsException e){
            throw new IllegalArgumentException("Expected " + NUM_COLUMNS + " columns in input.", e);
        }
    }

    public DllConfigCsvReader() throws IOException{
        // Reads the same table resource that DllConfigSelector names, through this class's
        // resource lookup.
        this(new LineNumberReader(new InputStreamReader(DllConfigCsvReader.class.getResourceAsStream(DllConfigSelector.RESOURCE))));
    }

    public DllConfigCsvReader(Reader reader) throws IOException{
        LineNumberReader r = new LineNumberReader(reader);
        String line;
        // The list must exist before addLine runs, since every parsed line appends to it.
        settings=new ArrayList<DllConfig>();
        while ((line = r.readLine()) != null) {
            try{
                if(!isComment(line)) addLine(line);
            } catch (IllegalArgumentException e){
                // After readLine, getLineNumber gives the 1-based number of the line just read.
                // Skipped comment lines are still counted.
                throw new IllegalArgumentException("Loading failed at line " + r.getLineNumber() + " - " + e.getMessage(), e);
            }
        }
        r.close();
    }

    public List<DllConfig> getConfs(){
        return settings;
    }
}
