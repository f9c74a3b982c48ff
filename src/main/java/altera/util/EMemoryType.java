/*
 * Defines the supported memory types and converts free-form names to them. Each alias table is
 * normalized once at class load by lower-casing it and removing spaces. fromString normalizes its
 * input the same way and tests the tables in order, returning the first match. toString gives each
 * constant a long display name that also appears in its own alias table, so fromString turns it
 * back into the same constant.
 */
package altera.util;

public enum EMemoryType {
    DDR,DDR2,DDR3,QDR2,QDR2P;
    
    private static final String [] ddr   =new String [] {"DDR",   "DDR1",   "DDR SDRAM","DDR1 SDRAM", "DDR-SDRAM","DDR1-SDRAM"};
    private static final String [] ddr2  =new String [] {"DDR2",  "DDR2 SDRAM","DDR2-SDRAM","DDRII",    "DDRII SDRAM","DDRII-SDRAM"}; 
    private static final String [] ddr3  =new String [] {"DDR3",  "DDR3 SDRAM","DDR3-SDRAM","DDRIII",   "DDRIII SDRAM","DDRIII-SDRAM"};
    private static final String [] qdrii =new String [] {"QDRII",  "QDR-II",  "QDR2",       "QDR-2",         "QDRII SRAM",  "QDR-II SRAM", "QDRII-SRAM",     "QDR2 SRAM",    "QDR-2 SRAM", "QDR2-SRAM"};
    private static final String [] qdriip=new String [] {"QDRII+ SRAM", "QDRIIP", "QDRIIP SRAM", "QDRIIP-SRAM", "QDR-II+ SRAM","QDR-II+","QDRII+","QDR2+"};         

    /**
     * Static fields of an enum initialise after the constants, in textual order. So the raw tables
     * above must come before these normalized copies.
     */
    private static final String [] normDdr   =   normalize_strings(ddr   );
    private static final String [] normDdr2  =   normalize_strings(ddr2  );
    private static final String [] normDdr3  =   normalize_strings(ddr3  );
    private static final String [] normQdrii =   normalize_strings(qdrii );
    private static final String [] normQdriip=   normalize_strings(qdriip);

    private static boolean inArray(String target, String[] strings){
        target = normalize_string(target);
        for(int i=0; i<strings.length; i++){
            if(target.equals(strings[i])) return true;
        }
        return false;
    }
    
    private static String normalize_string(String str){
        if(str==null) return "";

        String canned = str.toLowerCase();
        // Hyphens and '+' are kept. For example, "QDR-II+ SRAM" becomes "qdr-ii+sram", and "QDR2+"
        // becomes "qdr2+".
        canned=canned.replace(" ","");
        return canned;
    }
    
    private static String[] normalize_strings(String[] arr){
        String[] clone = arr.clone();
        for(int i=0; i<arr.length; i++) clone[i] = normalize_string(arr[i]);
        return clone;
    }
    
    /**
     * Null throws NullPointerException, and unmatched text throws UnsupportedMemoryType carrying
     * the normalized form. For example, "ddr2 sdram" normalizes to "ddr2sdram" and is found in the
     * second table.
     */
    public   static EMemoryType fromString(String s){
        if(s==null) throw new NullPointerException("Could not find value of Null string.");
        s = normalize_string(s);
        if(inArray(s,normDdr))                       return EMemoryType.DDR; 
        if(inArray(s,normDdr2))                      return EMemoryType.DDR2; 
        if(inArray(s,normDdr3))                      return EMemoryType.DDR3; 
        if(inArray(s,normQdrii))                     return EMemoryType.QDR2; 
        if(inArray(s,normQdriip))                    return EMemoryType.QDR2P;
        throw new UnsupportedMemoryType("Unsupported memory type: " + s);
    }
    
    @Override
    public String toString(){
        // Each returned name is listed in the same constant's alias table, so
        // fromString(x.toString()) returns x.
        switch(this){
        case DDR   : return "DDR SDRAM";
        case DDR2  : return "DDR2 SDRAM";
        case DDR3  : return "DDR3 SDRAM";
        case QDR2  : return "QDRII SRAM";
        case QDR2P : return "QDRII+ SRAM";
        }
        // Every current constant returns inside the switch. Java still requires a throw or return
        // after it.
        throw new RuntimeException("Critical error converting and EMemoryType to a String.");
    }
}
