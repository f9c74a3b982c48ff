/*
 * Holds one rule that attaches a named instance setting, a key and a value, to ports. Each rule is
 * limited by device family, memory type, port-name patterns and two optional Boolean conditions.
 * InstanceAssignmentWriter asks each rule through matches whether it fits a port, then reads
 * getKey and getValue. The static lists give ready-made family and memory-type sets for building
 * rules. No setter exists, and the lists are held as unmodifiable copies, so a rule does not
 * change after construction.
 */
package altera.util;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstanceAssignment {
    /**
     * Eleven families in the order added, wrapped as unmodifiable so no caller can alter the
     * shared list.
     */
    public static final List<IDeviceFamily.EDeviceFamily> ALL_FAMILIES;
    public static final List<EMemoryType> ALL_MEMTYPES;
    /**
     * Three-element subset of ALL_MEMTYPES holding DDR, DDR2 and DDR3 only; QDR2 and QDR2P are
     * left out.
     */
    public static final List<EMemoryType> ALL_DDR;
    
    static {
        List<IDeviceFamily.EDeviceFamily> families = new ArrayList<IDeviceFamily.EDeviceFamily>();
        families.add(IDeviceFamily.EDeviceFamily.STRATIXII);
        families.add(IDeviceFamily.EDeviceFamily.STRATIXIIGX);
        families.add(IDeviceFamily.EDeviceFamily.STRATIXIII);
        families.add(IDeviceFamily.EDeviceFamily.STRATIXIIGXLITE);
        families.add(IDeviceFamily.EDeviceFamily.STRATIXIV);
        families.add(IDeviceFamily.EDeviceFamily.HARDCOPYIII);
        families.add(IDeviceFamily.EDeviceFamily.HARDCOPYIV);
        families.add(IDeviceFamily.EDeviceFamily.CYCLONEIII);
        families.add(IDeviceFamily.EDeviceFamily.TARPON);
        families.add(IDeviceFamily.EDeviceFamily.HARDCOPYII);
        families.add(IDeviceFamily.EDeviceFamily.ARRIAII);
        ALL_FAMILIES = Collections.unmodifiableList(families);
        List<EMemoryType> memTypes = new ArrayList<EMemoryType>();
        memTypes.add(EMemoryType.DDR);
        memTypes.add(EMemoryType.DDR2);
        memTypes.add(EMemoryType.DDR3);
        memTypes.add(EMemoryType.QDR2);
        memTypes.add(EMemoryType.QDR2P);
        ALL_MEMTYPES = Collections.unmodifiableList(memTypes);
        memTypes = new ArrayList<EMemoryType>();
        memTypes.add(EMemoryType.DDR);
        memTypes.add(EMemoryType.DDR2);
        memTypes.add(EMemoryType.DDR3);
        ALL_DDR = Collections.unmodifiableList(memTypes);
    }
    
    private List<IDeviceFamily.EDeviceFamily> families;
    private List<EMemoryType> memTypes;
    private List<String> regexps;
    /**
     * A null in either Boolean field means the rule ignores that condition; otherwise the caller's
     * value must equal it.
     */
    private Boolean differentialIo;
    private Boolean dynamicOct;
    private String key;
    private String value;
    
    /**
     * The three lists are copied, so later changes to the caller's lists do not reach this rule;
     * memTypes and regexps are not null-checked, and a null there makes the ArrayList copy throw
     * NullPointerException.
     */
    public InstanceAssignment(List<IDeviceFamily.EDeviceFamily> families, List<EMemoryType> memTypes, List<String> regexps, Boolean differentialIo, Boolean dynamicOct, String key, String value) {
        if (families == null) {
            throw new NullPointerException("/families/ parameter may not be null.");
        }
        if (families == null) {
            throw new NullPointerException("/families/ parameter may not be null.");
        }
        this.families = Collections.unmodifiableList(new ArrayList<IDeviceFamily.EDeviceFamily>(families));
        this.memTypes = Collections.unmodifiableList(new ArrayList<EMemoryType>(memTypes));
        this.regexps = Collections.unmodifiableList(new ArrayList<String>(regexps));
        this.differentialIo = differentialIo;
        this.dynamicOct = dynamicOct;
        this.key = key;
        this.value = value;
    }
    
    /**
     * True only when family and memType are both listed, at least one pattern matches the whole
     * port name, and each non-null Boolean filter equals the argument. String.matches needs the
     * entire name to match: "mem_dq.*" accepts "mem_dq_0" but not "local_mem_dq". The loop stops
     * at the first pattern that meets every condition.
     */
    public boolean matches(IDeviceFamily.EDeviceFamily family, EMemoryType memType, Boolean differentialIo, Boolean dynamicOct, String portName) {
        boolean match = false;
        
       if (this.families.contains(family)) {
           if (this.memTypes.contains(memType)) {
               for (String r: regexps) {
                   if (portName.matches(r)) {
                       if (this.differentialIo == null || this.differentialIo == differentialIo) {
                           if (this.dynamicOct == null || this.dynamicOct == dynamicOct) {
                               match = true;
                               break;
                           }
                       }
                   }
               }
           }
       }
        
        return match;
    }
    
    public String getKey() {
        return this.key;
    }
    
    public String getValue() {
        return this.value;
    }
 
    @Override
    public String toString() {
        final String COMMA = ",";
        final String COLON = ":";
        
        // Families, memory types and patterns are each joined with a colon by Utils.join and
        // separated by commas; dynamic_oct comes before differential_io, and a line with
        // dynamicOct true, differentialIo null, key K and value V ends in dynamic_oct=true, K="V".
        String s = Utils.join(":", this.families.toArray(new IDeviceFamily.EDeviceFamily[0])) + ","
            + Utils.join(":", this.memTypes.toArray(new EMemoryType[0])) + ","
            + Utils.join(":", this.regexps.toArray(new String[0])) + ",";
        if (this.dynamicOct != null) {
            s = s + "dynamic_oct=" + this.dynamicOct + ",";    
        }
        if (this.differentialIo != null) {
            s = s + "differential_io=" + this.differentialIo + ",";
        }
        s = s + " " + this.key + "=\"" + this.value + "\"";
        
        return s;
    }
    
    public Boolean getDifferentialIo() {
        return this.differentialIo;
    }
    public Boolean getDynamicOct() {
        return this.dynamicOct;
    }
    /**
     * These getters return the unmodifiable copies made in the constructor, so adding to them
     * throws UnsupportedOperationException.
     */
    public List<EMemoryType> getMemTypes() {
        return this.memTypes;
    }
    public List<IDeviceFamily.EDeviceFamily> getFamilies() {
        return this.families;
    }
    public List<String> getPinRegexps() {
        return this.regexps;
    }

}
