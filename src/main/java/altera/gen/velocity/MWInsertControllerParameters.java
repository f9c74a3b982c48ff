/*
 * Turns a module's memory settings into one block of HDL assignments that drive a DDR, DDR2 or
 * DDR3 memory controller, written in VHDL or Verilog as the template's Hdl value selects. render
 * reads the language, module and fast-simulation flag from the Velocity context, maps each setting
 * to a fixed bit code or a zero-padded binary number, and appends one assignment per setting in a
 * fixed order. The two hdlAssignment overloads and pad share the formatting: the int overload pads
 * through pad and then calls the string overload. The whole block is collected in one string and
 * written only after every setting has mapped, so a rejected value throws before any output is
 * written.
 */
package altera.gen.velocity;

import altera.util.EMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;

import java.io.IOException;
import java.io.Writer;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;

/**
 * Velocity directive that writes the memory controller parameter assignments.
 */
public class MWInsertControllerParameters extends Directive
{

    /**
     * @see org.apache.velocity.runtime.directive.Directive#getName()
     */
    @Override
    public String getName()
    {
        // Templates call this directive as #mw_insert_controller_parameters.
        return "mw_insert_controller_parameters";
    }

    /**
     * Returns the BLOCK type.
     * 
     * @see org.apache.velocity.runtime.directive.Directive#getType()
     */
    @Override
    public int getType()
    {
        // As a BLOCK directive it needs a closing #end in the template, but render never renders
        // the body node, so anything inside the block is dropped.
        return Directive.BLOCK;
    }

    /**
     * Converts a boolean to an int.
     * @param b the input boolean
     * @return the converted int
     */
    private int btoI(boolean b)
    {
        // Gives the 1 or 0 that the fast-simulation test further down compares against.
        return (b?1:0);
    }

    /**
     * The main render routine that does the work.
     */
    @Override
    public boolean render(InternalContextAdapter context, Writer writer, Node node) throws IOException, ResourceNotFoundException,
            ParseErrorException, MethodInvocationException
    {
        // get the infos from the context
        final HDLLanguage lang = (HDLLanguage) context.get("Hdl");
        final IModule module = (IModule) context.get("IModule");
        // Unboxed on read, so the context must supply a Boolean under "fastSim".
        final boolean fastSimMode = (Boolean) context.get("fastSim");
        
        //declarations
        String text = "";
              
        // The memory type chosen here selects the mapping table for most of the settings below.
        EMemoryType memtype = EMemoryType.fromString(Utils.paramS(module, "MEM_IF_MEMTYPE"));
        
        // first is mem_tcl
        Double mem_tcl = Utils.paramD(module, "MEM_TCL");
        String mem_tcl_code = "";
        // CAS latency is compared as a Double, so half steps such as 2.5 are possible for DDR;
        // each memory type accepts only its own listed latencies and throws on any other.
        if (memtype.equals(EMemoryType.DDR)) {
            //mem_tcl
            if (mem_tcl == 2.0)
                mem_tcl_code = "010";
            else if (mem_tcl == 2.5)
                mem_tcl_code = "110";
            else if (mem_tcl == 3.0)
                mem_tcl_code = "011";
            else {
                throw new RuntimeException("Unrecognized mem_tcl value "+mem_tcl+" for memory type DDR");
            }
        }
        else if (memtype.equals(EMemoryType.DDR2)) {
            //mem_tcl
            if (mem_tcl == 3.0)
                mem_tcl_code = "011";
            else if (mem_tcl == 4.0)
                mem_tcl_code = "100";
            else if (mem_tcl == 5.0)
                mem_tcl_code = "101";
            else if(mem_tcl == 6.0)
                mem_tcl_code = "110";
            else {
                throw new RuntimeException("Unrecognized mem_tcl value "+mem_tcl+" for memory type DDR2");
            }
        }
        else if (memtype.equals(EMemoryType.DDR3)){
            //mem_tcl
            if (mem_tcl == 5.0)
                mem_tcl_code = "001";
            else if (mem_tcl == 6.0)
                mem_tcl_code = "010";
            else if (mem_tcl == 7.0)
                mem_tcl_code = "011";
            else if (mem_tcl == 8.0)
                mem_tcl_code = "100";
            else if (mem_tcl == 9.0)
                mem_tcl_code = "101";
            else if (mem_tcl == 10.0)
                mem_tcl_code = "110";
            else {
                throw new RuntimeException("Unrecognized mem_tcl value "+mem_tcl+" for memory type DDR3");
            }
        }
        else {
            throw new RuntimeException("Unrecognized memory type " + Utils.paramS(module, "MEM_IF_MEMTYPE"));
        }
        
        // write code 
        text+= hdlAssignment("mem_tcl",mem_tcl_code,lang);
        
        // next mem_bl
        String mem_bl = Utils.paramS(module, "MEM_BL");
        String mem_bl_code = "";
        if (memtype.equals(EMemoryType.DDR)) {

            // Burst length is matched as text, and the codes are three bits wide for DDR and DDR2.
            if (mem_bl.equals("2"))
                mem_bl_code = "001";
            else if (mem_bl.equals("4"))
                mem_bl_code = "010";
            else if (mem_bl.equals("8"))
                mem_bl_code = "011";            
            else {
                throw new RuntimeException("Unrecognized mem_bl value "+mem_bl+" for memory type DDR");
            }
        }
        else if (memtype.equals(EMemoryType.DDR2)) {
            
            if (mem_bl.equals("4"))
                mem_bl_code = "010";
            else if (mem_bl.equals("8"))
                mem_bl_code = "011";  
            else {
                throw new RuntimeException("Unrecognized mem_bl value "+mem_bl+" for memory type DDR2");
            }
        }
        else if (memtype.equals(EMemoryType.DDR3)){

            // DDR3 uses two-bit codes, and "On the fly" is accepted as a burst length only for
            // this type.
            if (mem_bl.equals("4"))
                mem_bl_code = "10";
            else if (mem_bl.equals("8"))
                mem_bl_code = "00";
            else if (mem_bl.equals("On the fly"))
                mem_bl_code = "01";
            else {
                throw new RuntimeException("Unrecognized mem_bl value "+mem_bl+" for memory type DDR3");
            }
            
        }
        else {
            throw new RuntimeException("Unrecognized memory type " + Utils.paramS(module, "MEM_IF_MEMTYPE"));
        }
        
        // write code 
        text+= hdlAssignment("mem_bl",mem_bl_code,lang);

        // next mem_btype
        String mem_btype = Utils.paramS(module, "MEM_BTYPE");
        String mem_btype_code;
        // Burst type is matched without regard to case and becomes a single bit, which
        // hdlAssignment writes as a VHDL character literal.
        if (mem_btype.equalsIgnoreCase("sequential"))
            mem_btype_code = "0";
        else if (mem_btype.equalsIgnoreCase("interleaved"))
            mem_btype_code = "1";
        else {
            throw new RuntimeException("Unrecognized mem_btype value "+mem_btype);
        }
        
        // write code
        text+= hdlAssignment("mem_btype",mem_btype_code,lang);
        
        // next mem_dll_en
        String mem_dll_en = Utils.paramS(module, "MEM_DLL_EN");
        String mem_dll_en_code;
        // The code is the inverse of the setting: "yes" gives 0 and "no" gives 1.
        if (mem_dll_en.equalsIgnoreCase("no"))
            mem_dll_en_code = "1";
        else if (mem_dll_en.equalsIgnoreCase("yes"))
            mem_dll_en_code = "0";
        else {
            throw new RuntimeException("Unrecognized mem_dll_en value "+mem_dll_en);
        }
        
        // write code
        text+= hdlAssignment("mem_dll_en",mem_dll_en_code,lang);
        
        // next mem_dqsn_en
        String mem_dqsn_en = Utils.paramS(module, "MEM_IF_DQSN_EN");
        String mem_dqsn_en_code = "";
        // Written only for DDR and DDR2, again inverted ("true" gives 0); DDR3 output has no
        // mem_dqsn_en line.
        if (memtype.equals(EMemoryType.DDR) || memtype.equals(EMemoryType.DDR2)) {
            // opposite of MEM_IF_DQSN_EN value
            if (mem_dqsn_en.equalsIgnoreCase("false"))
                mem_dqsn_en_code = "1";
            else if (mem_dqsn_en.equalsIgnoreCase("true"))
                mem_dqsn_en_code = "0";
            else {
                throw new RuntimeException("Unrecognized mem_dqsn_en value "+mem_dqsn_en);
            }
            
            // write code
            text+= hdlAssignment("mem_dqsn_en",mem_dqsn_en_code,lang);
        }
        
        // next mem_drv_str
        String mem_drv_str = Utils.paramS(module, "MEM_DRV_STR");
        String mem_drv_impedance = Utils.paramS(module, "MEM_DRV_IMPEDANCE");
        String mem_drv_str_code = "";
        // DDR and DDR2 take one bit from MEM_DRV_STR, while DDR3 ignores that setting and takes
        // three bits from MEM_DRV_IMPEDANCE.
        if (memtype.equals(EMemoryType.DDR) || memtype.equals(EMemoryType.DDR2)) {
            if (mem_drv_str.equalsIgnoreCase("normal"))
                mem_drv_str_code = "0";
            else if (mem_drv_str.equalsIgnoreCase("reduced"))
                mem_drv_str_code = "1";
            else {
                throw new RuntimeException("Unrecognized mem_drv_str_ value "+mem_drv_str);
            }
        }
        else if (memtype.equals(EMemoryType.DDR3)){
            
            // Only the two listed impedance strings are accepted for DDR3.
            if (mem_drv_impedance.equalsIgnoreCase("RZQ/6 (Reserved)"))
                mem_drv_str_code = "000";
            else if (mem_drv_impedance.equalsIgnoreCase("RZQ/7"))
                mem_drv_str_code = "001";
            else {
                throw new RuntimeException("Unrecognized mem_drv_str_ value "+mem_drv_impedance);
            }
        }
        
        // write code
        text+= hdlAssignment("mem_drv_str",mem_drv_str_code,lang);
    
        // next mem_odt
        String mem_odt = Utils.paramS(module, "mem_odt");
        String mem_rtt_nom = Utils.paramS(module, "mem_rtt_nom");
        String mem_odt_code = "";
        // DDR and DDR2 read the mem_odt setting as two bits, and DDR3 reads mem_rtt_nom as three
        // bits.
        switch (memtype) {
            case DDR:
            case DDR2: {
                if (mem_odt.equalsIgnoreCase("disabled"))
                    mem_odt_code = "00";
                else if (mem_odt.equalsIgnoreCase("50"))
                    mem_odt_code = "11";
                else if (mem_odt.equalsIgnoreCase("75"))
                    mem_odt_code = "01";
                else if (mem_odt.equalsIgnoreCase("150"))
                    mem_odt_code = "10";
                else {
                    throw new RuntimeException("Unrecognized mem_odt_ value "+mem_odt);
                }
            }
            break;
                
            case DDR3: {
                // For example, an mem_rtt_nom of "RZQ/2" gives "010".
                if (mem_rtt_nom.equalsIgnoreCase("ODT Disabled"))
                    mem_odt_code = "000";
                else if (mem_rtt_nom.equalsIgnoreCase("RZQ/4"))
                    mem_odt_code = "001";
                else if (mem_rtt_nom.equalsIgnoreCase("RZQ/2"))
                    mem_odt_code = "010";
                else if (mem_rtt_nom.equalsIgnoreCase("RZQ/6"))
                    mem_odt_code = "011";
                else {
                    throw new RuntimeException("Unrecognized mem_odt_ value "+mem_rtt_nom);
                }
            }
            break;

            default: 
            break;
        }
        
        // write code
        text+= hdlAssignment("mem_odt",mem_odt_code,lang);
        
        // next mem_twtr
        Integer mem_twtr = Utils.paramI(module, "MEM_IF_TWTR_CK");
        String mem_twtr_code = "";
        // mem_twtr has a different mapping depending on HALF or FULL 
        // data rate
        if (module.getValueString("local_if_drate").equalsIgnoreCase("HALF")) {
            
            // At half rate two clock counts share each code: 1 or 2 gives 01, 3 or 4 gives 10, and
            // 5 or more, or any value below 1, gives 11.
            if (mem_twtr == 1 || mem_twtr == 2)
                mem_twtr_code = "01";
            else if (mem_twtr == 3 || mem_twtr == 4)
                mem_twtr_code = "10";
            else {
                mem_twtr_code = "11";
            }
            
        }
        else if (module.getValueString("local_if_drate").equalsIgnoreCase("FULL")) {
            
            // At full rate each count has its own code up to 3; 3 and every other value give 11.
            if (mem_twtr == 1)
                mem_twtr_code = "01";
            else if (mem_twtr == 2)
                mem_twtr_code = "10";
            else if (mem_twtr == 3)
                mem_twtr_code = "11";
            else {
                mem_twtr_code = "11";
            }
            
        }
        
        // write code
        text+= hdlAssignment("mem_twtr",mem_twtr_code,lang);
        
        // next mem_tinit_time
        String mem_tinit_time_code = "";
        
        // determine if sequencer_skip is set
        final Integer sequencer_skip = btoI(fastSimMode);
        // if fast simulation mode, manually write mem_tinit_time to make init take fewer cycles
        if (memtype.equals(EMemoryType.DDR) || memtype.equals(EMemoryType.DDR2)) {
            // In fast simulation mode a fixed 16-bit pattern replaces the requested init time so
            // that init takes fewer cycles.
            if (sequencer_skip == 1) {
                mem_tinit_time_code = "0000000000100000";
                text = text + hdlAssignment("mem_tinit_time", mem_tinit_time_code, lang);
            }
            // if not fast simulation mode, write the mem_tinit_time originally requested
            else {
                // if input too large, take largest possible value
                String binary_tinit = Integer.toBinaryString(  Utils.paramI(module, "mem_if_tinit_ck")  );
                // Counts wider than 16 bits are clamped to 65535, sixteen ones, because pad would
                // throw on them otherwise.
                if ( binary_tinit.length() > 16 ) {
                    System.out.println("WARNING: For DDR1 and DDR2, if the binary value of mem_tinit_time is greater than 16 bit, we write the maximum allowed instead (65535).\n"
                      +"Note that mem_if_tinit_ck = mem_if_tinit_us * local_if_clk_mhz");
                    text = text + hdlAssignment("mem_tinit_time", 65535, 16, lang);
                }
                else {
                    text = text + hdlAssignment("mem_tinit_time", Utils.paramI(module, "mem_if_tinit_ck"), 16, lang);
                }
            }
        }
        
        // next mem_trcd, mem_twr
        switch (memtype) {
            case DDR:
            case DDR2: {
                // DDR and DDR2 give mem_trcd and mem_twr 3 bits, and pad throws if a count is
                // larger than 7.
                text = text + hdlAssignment("mem_trcd", Utils.paramI(module, "MEM_IF_TRCD_CK"), 3, lang);
                text = text + hdlAssignment("mem_twr", Utils.paramI(module, "mem_if_twr_ck"), 3, lang);
            }
            break;
            
            case DDR3: {
                // DDR3 gives both 4 bits, so counts up to 15 fit.
                text = text + hdlAssignment("mem_trcd", Utils.paramI(module, "MEM_IF_TRCD_CK"), 4, lang);
                text = text + hdlAssignment("mem_twr", Utils.paramI(module, "mem_if_twr_ck"), 4, lang);
            }
            break;
            
            default: 
            break;
        }

        // next mem_tras
        text = text + hdlAssignment("mem_tras", Utils.paramI(module, "MEM_IF_TRAS_CK"), 4, lang);
        
        // next mem_trp
        text = text + hdlAssignment("mem_trp", Utils.paramI(module, "MEM_IF_TRP_CK"), 3, lang);
        
        // next mem_trfc
        text = text + hdlAssignment("mem_trfc", Utils.paramI(module, "MEM_IF_TRFC_CK"), 7, lang);

        // next mem_tmrd
        if (memtype.equals(EMemoryType.DDR) || memtype.equals(EMemoryType.DDR2)) {
            // mem_tmrd, like mem_tinit_time and mem_dqsn_en, appears only in DDR and DDR2 output.
            text = text + hdlAssignment("mem_tmrd", Utils.paramI(module, "MEM_IF_TMRD_CK"), 2, lang);
        }

        // next mem_trefi
        text = text + hdlAssignment("mem_trefi", Utils.paramI(module, "MEM_IF_TREFI_CK"), 16, lang);

        // All assignments go out in one write, led by a newline so the block starts on its own
        // line.
        writer.write('\n' + text);

        // Returning true tells Velocity the directive rendered.
        return true;
    }

    /**
     * Helper method to create HDL parameter assignment.
     * @param name the HDL parameter name
     * @param bitPattern the assignment in binary (e.g. with the right amount of zeroes)
     * @param lang the HDL language
     * @return the assignment formatted correctly
     */
    private String hdlAssignment(String name, String bitPattern, HDLLanguage lang)
    {
        int spacingLength;
        // Names up to 30 characters are padded so the operator starts at column 30; longer names
        // get one space. For "mem_trp" (7 characters) that is 23 spaces.
        if (name.length()>30) {
            spacingLength=1;
        }
        else {
            spacingLength=30-name.length();
        }
        String spacingText="";
        for (int i=0; i < spacingLength; i++) 
        {
            spacingText=spacingText+" ";
        }
        
        // VHDL uses double quotes for vectors of two or more bits and single quotes for one bit,
        // giving mem_btype '0' but mem_trp "101".
        if (lang == HDLLanguage.VHDL) 
        {
            //if a bit-vector, then quote
            if (bitPattern.length()>1) {
                return name + spacingText + "<= \"" + bitPattern + "\";\n";
            }
            else {
                return name + spacingText + "<= '" + bitPattern + "';\n";
            }
        }
        else if (lang == HDLLanguage.VERILOG)
        {
            // The Verilog width comes from the pattern length, so "101" is written as 3'b101.
            return "assign " + name + spacingText + "= " + bitPattern.length() + "'b" + bitPattern + ";\n";
        }
        else { // throw exception
            throw new RuntimeException("Unrecognized HDL " + lang);
        }
    }
    
    /**
     * Helper method to create HDL parameter assignment.
     * Intended to convert int to binaryString with ZeroPadding.
     * @param name the HDL parameter name
     * @param value The integer to be converted to a binary string
     * @param bitWidth The number of bits the binary string should have
     * @param lang the HDL language
     * @return the assignment formatted correctly
     */
    private String hdlAssignment(String name, int value, int bitWidth, HDLLanguage lang) 
    {
        // For example, value 5 with width 3 gives "101", which pad keeps as it is. A value of 200
        // at width 7 gives "11001000", eight bits, so pad throws.
        String tempBitString = Integer.toBinaryString(value);
        tempBitString = pad(tempBitString, bitWidth);
        return hdlAssignment(name, tempBitString, lang);
    }
    
    
    /**
     * Helper method to pad a binary string with zeroes
     * @param num the binary string to pad
     * @param width the number of bits the resulting string should be
     * @return the binary value with the correct number of zeroes
     */
    private String pad(String num, int width) 
    {
        // Leading zeros are added until the string is width long, so "11" with width 4 becomes
        // "0011". A string longer than width throws instead of being cut.
        if (num.length() == width) 
        {
            return num;
        }
        else if (num.length() > width) 
        {
            throw new RuntimeException("Width of " + num + " is already greater than " + width + ". Unable to pad zeroes" );
        }
        else
        {
            String result = num;
            // The bound is taken from num, which stays unchanged, so the loop adds exactly width
            // minus the starting length zeros.
            for (int i=0; i<width-num.length(); i++) 
            {
                result = "0" + result;
            }
            return result;
        }
    }
    
}
