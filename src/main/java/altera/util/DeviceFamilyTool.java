/*
 * Maps loosely written device family names to EDeviceFamily constants and answers grouping
 * questions about families. Each alias table is normalized once at class load by lower-casing it
 * and removing spaces. valueOf normalizes its input the same way and tests the tables in a fixed
 * order. Companion relations come from a shared static one-to-many map, with one key family mapped
 * to two others. It is queried forwards and in reverse.
 */
package altera.util;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;

import java.util.Arrays;
import java.util.List;

public class DeviceFamilyTool {

    /**
     * This must be initialised before the static block below fills it, because static initialisers
     * run in textual order.
     */
    private static final BidirOneToManyMap<EDeviceFamily,EDeviceFamily> companionDeviceMap = new BidirOneToManyMap<EDeviceFamily,EDeviceFamily>();
    
    static{
        // Both listed families reverse-look-up to the key family, and the key family has no
        // reverse entry of its own.
        companionDeviceMap.add(EDeviceFamily.HARDCOPYII,Arrays.asList(EDeviceFamily.STRATIXII, EDeviceFamily.STRATIXIIGX));
    }
    
    /**
     * These raw alias tables must appear before the normalized arrays that copy them. Otherwise
     * those initialisers would read null fields.
     */
    private static final String[] raw_sii    ={"Stratix II",              "Stratix 2",              "Stratix-II",              "Stratix-2",              "s-ii",             "s-2",              "sii",              "s2"}; 
    private static final String[] raw_siigx  ={"Stratix II GX",           "Stratix 2 GX",           "Stratix-II GX",           "Stratix-2 GX",           "s-ii GX",          "s-2 GX",           "sii Gx",           "s2 gx"};
    private static final String[] raw_siii   ={"Stratix III",             "Stratix 3",              "Stratix-III",             "Stratix-3",              "s-iii",            "s-3",              "siii",             "s3"}; 
    private static final String[] raw_siv    ={"Stratix IV",              "Stratix 4",              "Stratix-IV",              "Stratix-4",              "s-iv",             "s-4",              "siv",              "s4"}; 
    /**
     * Normalization keeps hyphens, so hyphenated and unhyphenated spellings are separate entries.
     * Only spaces and case are ignored.
     */
    private static final String[] raw_agx    ={"ArriaGX",                 "Arria-GX",               "stratixiigxlite",         "stratix 2 gx lite",      "stratix-ii gx lite","statix-2 gx lite","s2gxlite",         "s2gxl",            "siigxl",           "siigxlite","sii-gx lite",      "sii-gx-lite",      "s2-gx lite",       "s2-gx-lite",       "agx"};           
    private static final String[] raw_ciii   ={"Cyclone III",             "Cyclone 3",              "Cyclone-III",             "Cyclone-3",              "c-iii",            "c-3",              "ciii",             "c3"}; 
    private static final String[] raw_clps   ={"Tarpon",                  "Cyclone LPS",            "Cyclone LS",              "Cyclone III LPS",        "Cyclone III LS",   "Cyclone III-LPS",  "Cyclone III-LS",   "Cyclone 3 LPS",    "Cyclone 3 LS",    "Cyclone 3-LPS",    "Cyclone 3-LS",     "c3-lps",           "c3-ls",            "c3lps",            "c3ls",             "clps",             "cls",              "c-lps",            "c-ls",             "c lps",            "c ls",             "clps"};
    private static final String[] raw_aiigx  ={"ArriaII",                 "Arria II",               "Arria II GX",             "a2",                     "aii"};
    private static final String[] raw_hcii   ={"HardCopy II",             "HardCopy 2",             "HardCopy-II",             "HardCopy-2",             "hc-ii"             ,"hc-2"            ,"hcii"             ,"hc2"};
    private static final String[] raw_hciii  ={"HardCopy III",            "HardCopy 3",             "HardCopy-III",            "HardCopy-3",             "hc-iii",           "hc-3",              "hciii",             "hc3"};
    private static final String[] raw_hciv   ={"HardCopy IV",             "HardCopy 4",             "HardCopy-IV",             "HardCopy-4",             "hc-iv",            "hc-4",             "hciv",             "hc4"};

    private static final String[] sii=   normalize_strings( raw_sii  );
    private static final String[] siigx= normalize_strings( raw_siigx);
    private static final String[] siii=  normalize_strings( raw_siii );
    private static final String[] siv=   normalize_strings( raw_siv  );
    private static final String[] ciii=  normalize_strings( raw_ciii );
    private static final String[] clps=  normalize_strings( raw_clps );
    private static final String[] agx=   normalize_strings( raw_agx  );
    private static final String[] hcii=  normalize_strings( raw_hcii );
    private static final String[] hciii= normalize_strings( raw_hciii);
    private static final String[] hciv=  normalize_strings( raw_hciv );
    private static final String[] aiigx= normalize_strings( raw_aiigx);
           

    private static boolean inArray(String target, String[] strings){
        target = normalize_string(target);
        for(int i=0; i<strings.length; i++){
            if(target.equals(strings[i])) return true;
        }
        return false;
    }
    
    /**
     * For example, "Stratix II GX" becomes "stratixiigx". Null becomes the empty string, which
     * matches no table entry.
     */
    private static String normalize_string(String str){
        if(str==null) return "";
        String canned = str.toLowerCase();
        canned=canned.replace(" ","");
        return canned;
    }
    
    private static String[] normalize_strings(String[] arr){
        // Copying leaves the raw table unchanged and returns a new normalized array of the same
        // length.
        String[] clone = arr.clone();
        for(int i=0; i<arr.length; i++) clone[i] = normalize_string(arr[i]);
        return clone;
    }
    
    /**
     * The argument's toString is used, so any object whose text matches an alias is accepted. Null
     * throws NullPointerException, and unmatched text throws UnsupportedDeviceFamily carrying the
     * normalized form.
     */
    public static EDeviceFamily valueOf(Object o) {
        if(o==null) throw new NullPointerException("Could not find device family of null object.");
        String s = o.toString();
        s = normalize_string(s);
        // Tables are checked in this order and the first match wins. Normalizing again inside
        // inArray has no further effect.
        if(inArray(s,sii    )) return EDeviceFamily.STRATIXII;
        if(inArray(s,siigx  )) return EDeviceFamily.STRATIXIIGX;
        if(inArray(s,siii   )) return EDeviceFamily.STRATIXIII;
        if(inArray(s,siv    )) return EDeviceFamily.STRATIXIV;
        if(inArray(s,ciii   )) return EDeviceFamily.CYCLONEIII;
        if(inArray(s,clps   )) return EDeviceFamily.TARPON;
        if(inArray(s,agx    )) return EDeviceFamily.STRATIXIIGXLITE;
        if(inArray(s,hcii   )) return EDeviceFamily.HARDCOPYII;
        if(inArray(s,hciii  )) return EDeviceFamily.HARDCOPYIII;
        if(inArray(s,hciv   )) return EDeviceFamily.HARDCOPYIV;
        if(inArray(s,aiigx )) return EDeviceFamily.ARRIAII;
        throw new UnsupportedDeviceFamily("Unsupported device family: " + s);
    }
    
    /**
     * The check is symmetric between a key family and each of its listed companions. Two families
     * listed under the same key are not companions of each other. For example, reverseLookUp on
     * the first gives the key, which does not equal the second.
     */
    public static boolean areCompanionDevices(EDeviceFamily device1, EDeviceFamily device2){
        //forward
        List<EDeviceFamily> l1 = companionDeviceMap.get(device1);
        if(l1!=null && l1.contains(device2)) return true;
        
        EDeviceFamily d1 = companionDeviceMap.reverseLookUp(device1);
        if(d1!=null && d1.equals(device2)) return true;
        
        //otherwise false
        return false;
    }
    
    /**
     * If true, getHardcopyCompanionDevice will cenrtainly not return null.
     */
    public static boolean hasHardcopyCompanionDevice(EDeviceFamily device){
        // This is true only for families stored as values in the companion map. The key family
        // itself returns false.
        EDeviceFamily d1 = companionDeviceMap.reverseLookUp(device);
        if(d1!=null) return true;
        else return false;
    }
    
    /**
     * May be null. See hasHardcopyCompanionDevice before calling.
     */
    public static EDeviceFamily getHardcopyCompanionDevice(EDeviceFamily device){
        // Returns the key family that lists this device, or null when no key lists it.
        EDeviceFamily d1 = companionDeviceMap.reverseLookUp(device);
        if(d1!=null) return d1;
        else return null;
    }
    
    public static boolean isStratix2Family(EDeviceFamily family){
    	// Switching on a null family throws NullPointerException. Families not named here return
    	// false.
    	switch(family){
    	case STRATIXII:
    	case STRATIXIIGX:
    	case STRATIXIIGXLITE:
    	case HARDCOPYII:
    		return true;
    	default:
    		return false;
    	}
    }
    
    public static boolean isStratix3Family(EDeviceFamily family){
    	switch(family){
    	case STRATIXIII:
    	case STRATIXIV:
    	case HARDCOPYIII:
    	case HARDCOPYIV:
    		return true;
    	default:
    		return false;
    	}
    }
}
