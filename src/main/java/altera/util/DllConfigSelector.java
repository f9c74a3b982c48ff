/*
 * Finds the delay-chain settings for a family, memory type and frequency from a table resource.
 * The first constructed instance loads the table through DllConfigCsvReader into a static list
 * that all instances share. select then scans that list in file order. supportsFamily separately
 * reports which families the table is meant to cover.
 */
package altera.util;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.EnumSet;
import java.util.List;

/**Uses dll_settings.csv to determine the correct DLL settings for a given configuration.
 */
public class DllConfigSelector {
    public static final String RESOURCE = "/altera/tables/dll_settings.csv";

    /** The set of families supported by this selector. */
    public static final EnumSet<IDeviceFamily.EDeviceFamily> supportedFamilies = EnumSet.of(
            IDeviceFamily.EDeviceFamily.STRATIXIII,
            IDeviceFamily.EDeviceFamily.STRATIXIV,
            IDeviceFamily.EDeviceFamily.ARRIAII,
            IDeviceFamily.EDeviceFamily.HARDCOPYIV,
            IDeviceFamily.EDeviceFamily.HARDCOPYIII
        );

    public static boolean supportsFamily(IDeviceFamily.EDeviceFamily family){
        return supportedFamilies.contains(family);
    }

    /**
     * This list is shared by every instance and stays null until the first constructor or
     * initConfigs call loads it.
     */
    private static List<DllConfig> configs;

    public DllConfigSelector(){
        if(configs == null){
            initConfigs();
        }
    }
    
    public void initConfigs(){
    	InputStream stream = DllConfigSelector.class.getResourceAsStream(RESOURCE);
    	DllConfigCsvReader reader = null;
    	InputStreamReader streamReader = null;

    	// getResourceAsStream returns null for a missing resource, so this check runs before any
    	// reader is built.
    	if(stream==null) throw new ResourceNotFoundException("Resource couldn't be found: " + RESOURCE);
    	
    	try {
            streamReader = new InputStreamReader(stream);
            reader = new DllConfigCsvReader(streamReader);
        } catch (IOException e) {
        	throw new ResourceNotFoundException("IOException while reading resource:" + RESOURCE, e);
        } finally{
        	if(streamReader != null){
        		try {
					streamReader.close();
				} catch (IOException ignore) {}
        	}
    		if(stream != null){
        		try {
					stream.close();
				} catch (IOException ignore) {}
        	}
        }

        // This line runs only when parsing succeeded, since any exception from the reader leaves
        // the method first.
        configs=reader.getConfs();
    }

    public DllConfig select(IDeviceFamily.EDeviceFamily family, EMemoryType mem, double freq){
        DllConfig config=null;
        // The frequency is rounded to the nearest integer before matching, so 333.4 becomes 333
        // and 333.5 becomes 334.
        int ifreq=(int)Math.round(freq);
        // Every row is scanned and the last match is kept, so a later row in the file overrides an
        // earlier overlapping one.
        for(DllConfig c:configs){
            if(c.matches(family,mem,ifreq)){
                config=c;
            }
        }
        if(config==null){
            throw new LookupException("No valid DLL configuration could be selected.");
        }
        return config;
    }
}
