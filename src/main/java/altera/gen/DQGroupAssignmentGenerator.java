/*
 * Builds Tcl set_instance_assignment lines that group a memory interface's data, strobe, mask and
 * clock pins, taking every size and option from the module's parameters. writeFile is the entry
 * point. For QDR2/QDR2P it delegates to qdr2Assignments, which falls back to
 * branch_7_2_style_dq_assnts when pseudo-x36 mode is enabled; for other memory types it builds the
 * lines inline. Pins are written as ${...} Tcl variable references, and getPinNames registers
 * matching variables with bidirectional or output suffixes. doDQSNAssignments decides whether
 * strobe/complement pairing lines and their variable are produced.
 */
package altera.gen;

import altera.util.EMemoryType;
import altera.util.PinAssignmentVariableList;
import altera.util.UnsupportedDeviceFamily;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class DQGroupAssignmentGenerator {
    /**
     * Only used by getFileName to build the output file name.
     */
    private String wrapperName;
    /**
     * Every method rereads its parameters from this module on each call, so results follow the
     * module's current values.
     */
    private IModule module;
    
    public DQGroupAssignmentGenerator ( String wrapperName, IModule module ) {
        this.wrapperName = wrapperName;
        this.module = module;
    }
    
    /**
     * @return an assignment list with default pin assignment variables
     */
    private ArrayList<String> branch_7_2_style_dq_assnts(){
        
        // Produces the grouping used in pseudo-x36 mode: one DQ_GROUP per strobe group, plus QDR
        // D-pin groups, mask groups, strobe pairing and DDR3 clock groups.
        int memIfDWidth = Utils.paramI(module, "mem_if_dwidth");
        int memIfDQPerDQS = Utils.paramI(module, "mem_if_dq_per_dqs");
        int memIfClkPairCount = Utils.paramI(module, "mem_if_clk_pair_count");
        IDeviceFamily.EDeviceFamily deviceFamily = 
            Utils.deviceFamilyFromAnything (Utils.paramS(module, "family"));
        EMemoryType memType = EMemoryType.fromString(Utils.paramS(module, "mem_if_memtype"));
        boolean dm_enable  = Utils.paramS(module, "mem_if_dm_pins_en").equalsIgnoreCase("yes");
        
        // The newline-joined toString reads the last element, so it expects a non-empty list; here
        // the list is only returned and its elements copied.
        ArrayList<String> assgList = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;
            public String toString () {
                String text = "";
                for (int i=0;i<size()-1;i++) text += get(i) + "\n";
                text += get(this.size()-1);
                return text;
            }
        };
        
        // Unlike writeFile, which writes nothing for such families, this path throws.
        if (!GenUtils.hasStratixIIITypeIOR(deviceFamily))
            throw new UnsupportedDeviceFamily(deviceFamily);
        
        String dqPinName = "${mem_dq_pin_name}";
        String dqsPinName = "";
        String dmPinName = "${mem_dm_pin_name}";
        String memClkPinName = "${mem_clk_pin_name}";
        String memClkNPinName = "${mem_clk_n_pin_name}";
        String dPinName = "${mem_d_pin_name}"; // for QDR
        String dqsnPinName = "";
        
        Double mem_tcl = Utils.paramD(module, "mem_tcl");
        // For a QDR datapath whose mem_tcl is within Utils.closeTo of 2.0, 11.5 or 12.5, groups
        // are keyed on the complementary strobe pin; otherwise on the true strobe.
        if (GenUtils.datapathType(module) == GenUtils.DatapathType.QDR &&
                (Utils.closeTo(mem_tcl, 2.0) || Utils.closeTo(mem_tcl, 11.5) || Utils.closeTo(mem_tcl, 12.5 )))
            dqsPinName = "${mem_dqsn_pin_name}";
        else
            dqsPinName = "${mem_dqs_pin_name}";
        
        //If someone asks, we support only 36/18/9/4 pins assignments
        
        int bySelect = 0;
        // Rounds the group size up to the nearest supported width, e.g. 8 becomes 9 and 16 becomes
        // 18; anything above 36 throws.
        if (memIfDQPerDQS <= 4) bySelect = 4;
        else if (memIfDQPerDQS <= 9) bySelect = 9;
        else if (memIfDQPerDQS <= 18) bySelect = 18;
        else if (memIfDQPerDQS <= 36) bySelect = 36;
        else throw new RuntimeException ("Cannot accomodate dq groups for a dqs size of " + memIfDQPerDQS);
        
        // The DDR3 complement name depends on whether the module's element class is altmemphy; for
        // other types the name stays empty, which is harmless because the pairing line is emitted
        // only when doDQSNAssignments is true.
        if (doDQSNAssignments()) {            
            switch (memType) {
                case DDR :
                case DDR2 : 
                    dqsnPinName = "${mem_dqsn_pin_name}";
                    break;
                case DDR3 :
                    if (module.getElementClass().getName().equalsIgnoreCase("altmemphy"))
                        dqsnPinName = "${mem_dqs_n_pin_name}";
                    else
                        dqsnPinName = "${mem_dqsn_pin_name}";
                    break;
                default :
                    break;
            }            
        }
        
        // Integer division gives the group count, e.g. width 72 with 9 per strobe gives 8 groups;
        // a width smaller than the group size gives no iterations at all here.
        for (int i=0;i<memIfDWidth/memIfDQPerDQS;i++) {
            
            // Example: group i=2 with 9 bits per strobe covers bits 18..26.
            int lowerLimit = i*memIfDQPerDQS;
            int upperLimit = ((i+1)*memIfDQPerDQS) - 1;
            
            String optionalBracket = "";
            // The strobe is indexed only when there are several groups; a single group references
            // it bare, with an empty suffix, unlike the ${single_bit} used elsewhere.
            if (memIfDWidth/memIfDQPerDQS>1) 
                optionalBracket="\\["+i+"\\]";                
            
            // Each "\\[" emits \[ so Tcl takes the bracket literally instead of as command
            // substitution.
            assgList.add ( "set_instance_assignment -name DQ_GROUP " + bySelect + " -to " + dqPinName + "\\[" + lowerLimit + ".." + upperLimit + "\\]" + 
                    " -from " + dqsPinName+ optionalBracket);
            
            
            // For QDR2/QDR2P the D pins of the same bit range form a group anchored on the group's
            // first D bit.
            if (memType==EMemoryType.QDR2 || memType==EMemoryType.QDR2P){
                assgList.add( "set_instance_assignment -name MEMORY_INTERFACE_DATA_PIN_GROUP "+ bySelect + " -to " +
                dPinName +  "\\[" + lowerLimit + ".." + upperLimit + "\\]" +
                " -from "+ dPinName + "\\[" + lowerLimit + "\\]");
            }
            if (dm_enable && (memType==EMemoryType.QDR2 || memType==EMemoryType.QDR2P)){
            	int numOfDmsPerDqs = 0;
            	// Mask pins per group: 8 and 18 give 2, 9 gives 1, 36 gives 4; any other size,
            	// such as 4, throws.
            	switch (memIfDQPerDQS) {
            	case 8:
            		numOfDmsPerDqs = 2;
            		break;
            	case 9:
            		numOfDmsPerDqs = 1;
            		break;
            	case 18:
            		numOfDmsPerDqs = 2;
            		break;
            	case 36:
            		numOfDmsPerDqs = 4;
            		break;
            	default:
            		throw new RuntimeException("Unknown dq per dqs " + memIfDQPerDQS);
            	}
            	
            	String dmIndex;
            	if (numOfDmsPerDqs == 1) {
            		dmIndex = String.valueOf(i);
            	} else {
            		// Several masks per group form a range, e.g. 2 per group at i=1 gives "2..3";
            		// a single mask is indexed by i alone.
            		dmIndex = String.valueOf(i * numOfDmsPerDqs + ".." + ((i + 1) * numOfDmsPerDqs - 1));
            	}

            	assgList.add( "set_instance_assignment -name MEMORY_INTERFACE_DATA_PIN_GROUP "+ bySelect + " -to " + dmPinName + "\\[" + dmIndex + "\\]" +
            			" -from " + dPinName + "\\[" + lowerLimit + "\\]");        
            }
            
            // For non-QDR types each group gets exactly one mask bit, indexed by the group number
            // and keyed on the same strobe as the data.
            if ( dm_enable && (memType!=EMemoryType.QDR2 
            && (memType!=EMemoryType.QDR2P))) {
                assgList.add ( "set_instance_assignment -name DQ_GROUP " + bySelect + " -to " + dmPinName + "\\[" + i + "\\]" + 
                        " -from " + dqsPinName+ optionalBracket);
            }
            
            // Pairs each group's complementary strobe with its true strobe, using the same
            // optional index on both.
            if (doDQSNAssignments()) 
                assgList.add ("set_instance_assignment -name DQSB_DQS_PAIR ON" + " -from " + dqsnPinName + optionalBracket + " -to " + dqsPinName + optionalBracket);                
            
        }
        
        //DQ Group assignment for CLK
        
        int numClks = module.getValue("mem_if_clk_pair_count", Integer.class).intValue() * 2;
        
        // Clock group width counts both pins of each pair, e.g. 3 pairs give 6 pins, rounded up to
        // 9.
        if (numClks <= 4) bySelect = 4;
        else if (numClks <= 9) bySelect = 9;
        else if (numClks <= 18) bySelect = 18;
        else if (numClks <= 36) bySelect = 36;
        else throw new RuntimeException ("Cannot accomodate all your " + numClks + " clocks");
        
        String memClkIndex = "";
        
        // Only DDR3 emits clock groups; every other memory type ends with the data lines alone.
        if (memType.equals(EMemoryType.DDR3))
            for (int currentClkPair=0; currentClkPair < memIfClkPairCount; currentClkPair++) {
                // With a single pair, both pins use ${single_bit} and are grouped together.
                if (memIfClkPairCount == 1) {
                    memClkIndex = "${single_bit}";
                    assgList.add (
                        "set_instance_assignment -name MEMORY_INTERFACE_DATA_PIN_GROUP " + bySelect + 
                        " -from " + memClkPinName + memClkIndex + " -to " + memClkNPinName + memClkIndex);                    
                }
                else {
                    // With several pairs, clk[0] anchors the group: pair 0 adds only
                    // clk[0]->clk_n[0], and each later pair k adds clk[0]->clk[k] and
                    // clk[0]->clk_n[k].
                    memClkIndex = "\\["+currentClkPair+"\\]";
                    if (currentClkPair > 0) {
                        assgList.add (
                            "set_instance_assignment -name MEMORY_INTERFACE_DATA_PIN_GROUP " + bySelect + 
                            " -from " + memClkPinName + "\\[0\\]" + " -to " + memClkPinName + memClkIndex);
                    }
                    assgList.add (
                        "set_instance_assignment -name MEMORY_INTERFACE_DATA_PIN_GROUP " + bySelect + 
                        " -from " + memClkPinName + "\\[0\\]" + " -to " + memClkNPinName + memClkIndex);
                }                    
            }

        return assgList;
    }
    
    public ArrayList<String> qdr2Assignments(){
        // Builds QDR2 grouping: data and D pins per strobe group, with D and mask pins keyed on
        // the clock pin, or the pseudo-x36 lines when that option is on.
        int mem_if_dwidth = Utils.paramI(module, "mem_if_dwidth");
        int mem_if_dq_per_dqs = Utils.paramI(module, "mem_if_dq_per_dqs");
        boolean dm_enable  = Utils.paramS(module, "mem_if_dm_pins_en").equalsIgnoreCase("yes");
        // Compared case-insensitively against "Enabled"; the fallback path throws for families
        // without Stratix III-type I/O.
        boolean mem_if_pseudo_x36 = module.getValue("mem_if_pseudo_x36", String.class).equalsIgnoreCase("Enabled");
        
        ArrayList<String> assgList = new ArrayList<String>();
        
        if (mem_if_pseudo_x36)
            assgList.addAll(branch_7_2_style_dq_assnts());
        
        else {
            
            String dqPinName = "${mem_dq_pin_name}";
            String dqsPinName = "";
            String dmPinName = "${mem_dm_pin_name}";
            String memClkPinName = "${mem_clk_pin_name}";
            String dPinName = "${mem_d_pin_name}"; // for QDR
            
            Double mem_tcl = Utils.paramD(module, "mem_tcl");
            if (GenUtils.datapathType(module) == GenUtils.DatapathType.QDR &&
                    (Utils.closeTo(mem_tcl, 2.0) || Utils.closeTo(mem_tcl, 11.5) || Utils.closeTo(mem_tcl, 12.5 )))
                dqsPinName = "${mem_dqsn_pin_name}";
            else
                dqsPinName = "${mem_dqs_pin_name}";
            
            //If someone asks, we support only 36/18/9/4 pins assignments
            
            int num_dqs = mem_if_dwidth/mem_if_dq_per_dqs;
            // The width must be an exact multiple of the group size: 36 with 18 per group gives 2,
            // while 9 with 18 per group clamps 0 to 1 and then fails the check below because 9 !=
            // 18.
            if (num_dqs <=0) num_dqs=1;
           
            if ( mem_if_dwidth != num_dqs * mem_if_dq_per_dqs ) throw new RuntimeException("mem_if_dwidth != num_dqs * mem_if_dq_per_dqs ; " + mem_if_dwidth + " != " + num_dqs + " * " + mem_if_dq_per_dqs);
               
            int bySelect = 0;
            if (mem_if_dq_per_dqs <= 4) bySelect = 4;
            else if (mem_if_dq_per_dqs <= 9) bySelect = 9;
            else if (mem_if_dq_per_dqs <= 18) bySelect = 18;
            else if (mem_if_dq_per_dqs <= 36) bySelect = 36;
            else throw new RuntimeException ("Cannot accomodate dq groups for a dqs size of " + mem_if_dq_per_dqs);

            for ( int i=0;i<num_dqs;i++) {
                int lowerLimit = i*mem_if_dq_per_dqs;
                int upperLimit = ((i+1)*mem_if_dq_per_dqs) - 1;
                if (upperLimit >= mem_if_dwidth) upperLimit = mem_if_dwidth - 1;
                // A single group uses the ${single_bit} variable as its index; several groups use
                // an escaped group number.
                String optionalBracket="${single_bit}"; 
                if (mem_if_dwidth/mem_if_dq_per_dqs>1) optionalBracket="\\["+i+"\\]";                
                assgList.add ( "set_instance_assignment -name DQ_GROUP " + bySelect + " -to " + dqPinName + "\\[" + lowerLimit + ".." + upperLimit + "\\]" + 
                        " -from " + dqsPinName+ optionalBracket);                        
                // D pins of the same bit range are grouped against the clock pin carrying the same
                // index as the strobe.
                assgList.add ( "set_instance_assignment -name DQ_GROUP " + bySelect + " -to " + dPinName  + "\\[" + lowerLimit + ".." + upperLimit + "\\]" + 
                        " -from " + memClkPinName + optionalBracket);  
                
                // Mask count per group follows the same 8/9/18/36 table as the pseudo-x36 path;
                // other sizes throw.
                if ( dm_enable ) {
                	int numOfDmsPerDqs = 0;
                	switch (mem_if_dq_per_dqs) {
                	case 8:
                		numOfDmsPerDqs = 2;
                		break;
                	case 9:
                		numOfDmsPerDqs = 1;
                		break;
                	case 18:
                		numOfDmsPerDqs = 2;
                		break;
                	case 36:
                		numOfDmsPerDqs = 4;
                		break;
                	default:
                		throw new RuntimeException("Unknown dq per dqs " + mem_if_dq_per_dqs);
                	}
                	
                	String dmIndex;
                	if (numOfDmsPerDqs == 1) {
                		dmIndex = String.valueOf(i);
                	} else {
                		dmIndex = String.valueOf(i * numOfDmsPerDqs + ".." + ((i + 1) * numOfDmsPerDqs - 1));
                	}
                	                	
                	// Masks are keyed on the clock pin here, not on the strobe as in the other
                	// paths.
                	assgList.add ( "set_instance_assignment -name DQ_GROUP " + bySelect + " -to " + dmPinName  + "\\[" + dmIndex + "\\]" + 
                			" -from " + memClkPinName + optionalBracket);                      
                }
            }
        }
        return assgList;
    }
 
    /**
     * Writes the whole assignment script to out; QDR2/QDR2P lines come from qdr2Assignments,
     * others are built inline.
     */
    public void writeFile(PrintWriter out) throws IOException, GenerateFailed {
        
        int memIfDWidth = Utils.paramI(module, "mem_if_dwidth");
        int memIfDQPerDQS = Utils.paramI(module, "mem_if_dq_per_dqs");
        int memIfClkPairCount = Utils.paramI(module, "mem_if_clk_pair_count");
        IDeviceFamily.EDeviceFamily deviceFamily = 
            Utils.deviceFamilyFromAnything (Utils.paramS(module, "family"));
        EMemoryType memType = EMemoryType.fromString(Utils.paramS(module, "mem_if_memtype"));
        boolean dm_enable  = Utils.paramS(module, "mem_if_dm_pins_en").equalsIgnoreCase("yes");
        
        ArrayList<String> assgList = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;
            public String toString () {
                String text = "";
                for (int i=0;i<size()-1;i++) text += get(i) + "\n";
                text += get(this.size()-1);
                return text;
            }
        };
        
        // Families without Stratix III-type I/O produce no output at all.
        if (!GenUtils.hasStratixIIITypeIOR(deviceFamily))
            return;
        
        String pllInstanceName = "${::ppl_instance_name}";
        
        String bidirSuffix = "${bidir_suffix}";
        String outputSuffix = "${output_suffix}";
        String dqPinName = "${mem_dq_pin_name}";
        String dqsPinName = "";
        String dmPinName = "${mem_dm_pin_name}";
        String memClkPinName = "${mem_clk_pin_name}";
        String memClkNPinName = "${mem_clk_n_pin_name}";
        String dqsnPinName = "";
        
        Double mem_tcl = Utils.paramD(module, "mem_tcl");
        if (GenUtils.datapathType(module) == GenUtils.DatapathType.QDR &&
                (Utils.closeTo(mem_tcl, 2.0) || Utils.closeTo(mem_tcl, 11.5) || Utils.closeTo(mem_tcl, 12.5 )))
            dqsPinName = "${mem_dqsn_pin_name}";
        else
            dqsPinName = "${mem_dqs_pin_name}";

        // The complement name is set for DDR, DDR2 and DDR3 regardless of doDQSNAssignments, and
        // is used only where that check passes.
        switch (memType) {
            case DDR :
            case DDR2 : 
                dqsnPinName = "${mem_dqsn_pin_name}";
                break;
            case DDR3 :
                if (module.getElementClass().getName().equalsIgnoreCase("altmemphy"))
                    dqsnPinName = "${mem_dqs_n_pin_name}";
                else
                    dqsnPinName = "${mem_dqsn_pin_name}";
        }
        
        int bySelect = 0;
        if (memIfDQPerDQS <= 4) bySelect = 4;
        else if (memIfDQPerDQS <= 9) bySelect = 9;
        else if (memIfDQPerDQS <= 18) bySelect = 18;
        else if (memIfDQPerDQS <= 36) bySelect = 36;
        else throw new RuntimeException ("Cannot accomodate dq groups for a dqs size of " + memIfDQPerDQS);

        // Unlike the pseudo-x36 path, a width below the group size still yields one group, e.g.
        // width 4 with 8 per strobe gives group [0..7].
        int num_dqs = memIfDWidth/memIfDQPerDQS;
        if (num_dqs <=0) num_dqs=1;
        
        if (memType==EMemoryType.QDR2 || memType==EMemoryType.QDR2P){
          assgList.addAll(qdr2Assignments());
        }
        else{
            // Declared outside the loops; it is advanced only by the DDR3 clock loop below.
            int currentClkPair = 0;
            for ( int i=0;i<num_dqs;i++) {
                int lowerLimit = i*memIfDQPerDQS;
                int upperLimit = ((i+1)*memIfDQPerDQS) - 1;
                String optionalBracket="${single_bit}"; 
                if (memIfDWidth/memIfDQPerDQS>1) optionalBracket="\\["+i+"\\]";
                assgList.add ( "set_instance_assignment -name DQ_GROUP " + bySelect + " -to " + dqPinName + "\\[" + lowerLimit + ".." + upperLimit + "\\]" + 
                        " -from " + dqsPinName+ optionalBracket);
                        
                if ( dm_enable ) {
                    // The mask takes the same index as the strobe, so a single group gets
                    // ${single_bit} on both pins.
                    assgList.add ("set_instance_assignment -name DQ_GROUP " + bySelect + " -to " + dmPinName + optionalBracket + 
                            " -from " + dqsPinName + optionalBracket);                        
                }
                
                if (doDQSNAssignments())
                    assgList.add ("set_instance_assignment -name DQSB_DQS_PAIR ON" + " -from " + dqsnPinName + optionalBracket + " -to " + dqsPinName + optionalBracket);
            }
            
            //DQ Group assignment for CLK
            
            int numClks = memIfClkPairCount*2;
            
            if (numClks <= 4) bySelect = 4;
            else if (numClks <= 9) bySelect = 9;
            else if (numClks <= 18) bySelect = 18;
            else if (numClks <= 36) bySelect = 36;
            else throw new RuntimeException ("Cannot accomodate all your " + numClks + " clocks");
            
            String memClkIndex = "";
            
            // DDR3 clock groups and delays are emitted only when levelling is on.
            boolean levelling = module.getValue("levelling", Boolean.class);
            
            if (memType.equals(EMemoryType.DDR3) && levelling)
                for (; currentClkPair < memIfClkPairCount; currentClkPair++) {
                    if (memIfClkPairCount == 1) {
                        memClkIndex = "${single_bit}";
                        assgList.add (
                            "set_instance_assignment -name MEMORY_INTERFACE_DATA_PIN_GROUP " + bySelect + 
                            " -from " + memClkPinName + memClkIndex + " -to " + memClkNPinName + memClkIndex);
                        // Each clock pin and its complement get a D6_DELAY equal to the T10 field
                        // of the write-deskew configuration, recomputed on every call.
                        assgList.add(
                            "set_instance_assignment -name D6_DELAY " + Utils.calcWriteDeskewConfiguration(module).T10 + 
                            " -to " + memClkPinName + memClkIndex);
                        assgList.add(
                                "set_instance_assignment -name D6_DELAY " + Utils.calcWriteDeskewConfiguration(module).T10 + 
                                " -to " + memClkNPinName + memClkIndex);                    
                    }
                    else {
                        memClkIndex = "\\["+currentClkPair+"\\]";
                        if (currentClkPair > 0) {
                            assgList.add (
                                "set_instance_assignment -name MEMORY_INTERFACE_DATA_PIN_GROUP " + bySelect + 
                                " -from " + memClkPinName + "\\[0\\]" + " -to " + memClkPinName + memClkIndex);
                        }
                        assgList.add (
                            "set_instance_assignment -name MEMORY_INTERFACE_DATA_PIN_GROUP " + bySelect + 
                            " -from " + memClkPinName + "\\[0\\]" + " -to " + memClkNPinName + memClkIndex);
                        // For several pairs, both pins of every pair get the same delay as in the
                        // single-pair case.
                        assgList.add(
                            "set_instance_assignment -name D6_DELAY " + Utils.calcWriteDeskewConfiguration(module).T10 +
                            " -to " + memClkPinName + memClkIndex);
                        assgList.add(
                                "set_instance_assignment -name D6_DELAY " + Utils.calcWriteDeskewConfiguration(module).T10 +
                                " -to " + memClkNPinName + memClkIndex);
                    }                    
                }
        }
        // Nothing is printed for an empty list, which also keeps toString from reading a last
        // element that does not exist.
        if (assgList.size() > 0)
            out.println (assgList.toString());
    }
    
    /**
     * Registers the Tcl variables the generated lines refer to, each with a bidirectional or
     * output suffix; unsupported families add nothing.
     */
    public void getPinNames(PinAssignmentVariableList varList) {
        IDeviceFamily.EDeviceFamily deviceFamily = 
            Utils.deviceFamilyFromAnything (Utils.paramS(module, "family"));
        EMemoryType memType = EMemoryType.fromString(Utils.paramS(module, "mem_if_memtype"));
        boolean dm_enable  = Utils.paramS(module, "mem_if_dm_pins_en").equalsIgnoreCase("yes");
        
        String bidirSuffix = "${bidir_suffix}";
        String outputSuffix = "${output_suffix}";
        
        if (GenUtils.hasStratixIIITypeIOR(deviceFamily)) {
            Double mem_tcl = Utils.paramD(module, "mem_tcl");
                        
            varList.addVariable("mem_dq", "${mem_dq_pin_name}" + bidirSuffix);
        
            // Registers whichever strobe variable the assignment lines key on, by the same mem_tcl
            // rule.
            if (GenUtils.datapathType(module) == GenUtils.DatapathType.QDR &&
                    (Utils.closeTo(mem_tcl, 2.0) || Utils.closeTo(mem_tcl, 11.5) || Utils.closeTo(mem_tcl, 12.5 )))
                varList.addVariable("mem_dqsn", "${mem_dqsn_pin_name}" + bidirSuffix);
              else
                varList.addVariable("mem_dqs", "${mem_dqs_pin_name}" + bidirSuffix);      
            
            if (dm_enable)
                varList.addVariable("mem_dm", "${mem_dm_pin_name}" + outputSuffix);          
            
            // Clock variables cover DDR2, DDR3, QDR2 and QDR2P, not DDR.
            if (memType.equals(EMemoryType.DDR2) || memType.equals(EMemoryType.DDR3) || memType.equals(EMemoryType.QDR2) || memType.equals(EMemoryType.QDR2P)){
                varList.addVariable ("mem_clk", "${mem_clk_pin_name}" + bidirSuffix);
                varList.addVariable ("mem_clk_n", "${mem_clk_n_pin_name}" + bidirSuffix);
            }
            
            if (memType.equals(EMemoryType.QDR2) || memType.equals(EMemoryType.QDR2P))
                varList.addVariable("mem_d", "${mem_d_pin_name}" + outputSuffix);
           
            // Adds the complement variable under the DDR3 altmemphy name or the generic name,
            // matching the assignment lines.
            if (doDQSNAssignments())
                switch (memType) {
                    case DDR :
                    case DDR2 : 
                        varList.addVariable("mem_dqsn", "${mem_dqsn_pin_name}" + bidirSuffix);
                        break;
                    case DDR3 :
                        if (module.getElementClass().getName().equalsIgnoreCase("altmemphy"))
                            varList.addVariable("mem_dqs_n", "${mem_dqs_n_pin_name}" + bidirSuffix);
                        else
                            varList.addVariable("mem_dqsn", "${mem_dqsn_pin_name}" + bidirSuffix);
                }
        }
    }

    /**
     * True for every DDR3 interface, and for DDR2 only when mem_if_dqsn_en is set and the family
     * has Stratix III-type I/O or is ARRIAII.
     */
    private Boolean doDQSNAssignments () {
        EMemoryType memType = EMemoryType.fromString(module.getValueString("mem_if_memtype"));
        IDeviceFamily.EDeviceFamily deviceFamily = 
            Utils.deviceFamilyFromAnything (Utils.paramS(module, "family"));
        Boolean doDqsnAssignments = false;
        if (memType.equals(EMemoryType.DDR3) || ((memType.equals(EMemoryType.DDR2)) && module.getValue("mem_if_dqsn_en", Boolean.class) && (GenUtils.hasStratixIIITypeIOR(deviceFamily) || deviceFamily.equals(IDeviceFamily.EDeviceFamily.ARRIAII)))) 
                doDqsnAssignments = true;
        return doDqsnAssignments;
    }
    
    public String getFileName() {
        // The wrapper name plus a fixed suffix, e.g. "top" gives "top_assign_dq_groups.tcl".
        return wrapperName + "_assign_dq_groups.tcl";
    }
}
