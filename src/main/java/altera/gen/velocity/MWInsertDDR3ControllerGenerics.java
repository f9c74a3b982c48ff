/*
 * Writes the controller's configuration list from a module's settings: a VHDL generic block when
 * the Hdl value is VHDL, and Verilog parameter declarations otherwise. render gets the language
 * and module from the Velocity context, builds the same sequence of entries in either syntax, and
 * writes the text once at the end. Most entries copy a module setting, such as data width, address
 * widths or chip selects. The memory type becomes a name string, and the pipeline, resynch and DLL
 * options are fixed constants.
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
 * Velocity directive that writes the controller generic list (VHDL) or
 * parameter list (Verilog).
 */
public class MWInsertDDR3ControllerGenerics extends Directive
{

    public String getName()
    {
        // Templates call this directive as #mw_insert_ddr3_controller_generics.
        return "mw_insert_ddr3_controller_generics";
    }

    public int getType()
    {
        // A block directive whose body node render never uses.
        return Directive.BLOCK;
    }

    /**
     * Any language other than VHDL, null included, takes the Verilog branch, because only VHDL is
     * tested.
     */
    public boolean render(InternalContextAdapter context, Writer writer, Node node) throws IOException,
            ResourceNotFoundException, ParseErrorException, MethodInvocationException
    {
        // get the infos from the context
        final HDLLanguage lang = (HDLLanguage) context.get("Hdl");
        final IModule module = (IModule) context.get("IModule");

        String text;

        // handle VHDL...
        if (lang == HDLLanguage.VHDL) {
            
            // The generic list is opened here and closed by the ");" after the last entry.
            text = "generic (\n";
            text += "gLOCAL_DATA_BITS      : integer := "
                    + Utils.paramI(module, "local_if_dwidth") + ";\n";
            // The fixed burst settings differ by language: VHDL gets length 4 with 3 bits, while
            // Verilog gets 1 and 1.
            text += "gLOCAL_BURST_LEN      : integer := 4;\n";
            text += "gLOCAL_BURST_LEN_BITS : integer := 3;\n";
            text += "gLOCAL_AVALON_IF      : string  := \"" + Utils.paramB(module, "local_if_type_avalon") + "\";\n";

            // memory type name used in the generic value
            EMemoryType memtype = EMemoryType.fromString(Utils.paramS(module, "mem_if_memtype"));
            String memtypeName = "";
            // Accepts DDR and DDR2 as well as DDR3, mapping each to its own sdram name; any other
            // type throws before anything is written.
            if (memtype.equals(EMemoryType.DDR)) {
                memtypeName = "ddr_sdram";
            }
            else if (memtype.equals(EMemoryType.DDR2)) {
                memtypeName = "ddr2_sdram";
            }
            else if (memtype.equals(EMemoryType.DDR3)) {
                memtypeName = "ddr3_sdram";
            }
            else {
                throw new RuntimeException("Invalid memory type " + Utils.paramS(module, "mem_if_memtype"));
            }

            text += "gMEM_TYPE             : string  := \"" + memtypeName + "\";\n";
            text += "gMEM_CHIPSELS         : integer := " + Utils.paramI(module, "mem_if_cs_width") + ";\n";
            
            // With one chip select the width is 1 and log2 is not called; only widths above 1 use
            // Utils.log2.
            text += "gMEM_CHIP_BITS        : integer := " + ( Utils.paramI(module, "mem_if_cs_width") > 1 ? Utils.log2(Utils.paramI(module, "mem_if_cs_width")) : 1 ) + ";\n";
            text += "gMEM_ROW_BITS         : integer := " + Utils.paramI(module, "mem_if_rowaddr_width") + ";\n";
            text += "gMEM_BANK_BITS        : integer := " + Utils.paramI(module, "mem_if_bankaddr_width") + ";\n";
            text += "gMEM_COL_BITS         : integer := " + Utils.paramI(module, "mem_if_coladdr_width") + ";\n";
            text += "gMEM_DQ_PER_DQS       : integer := " + Utils.paramI(module, "mem_if_dq_per_dqs") + ";\n";
            text += "gMEM_PCH_BIT          : integer := " + Utils.paramI(module, "mem_if_pchaddr_bit") + ";\n";
            text += "gMEM_ODT_RANKS        : integer := " + Utils.paramI(module, "mem_if_cs_width") + ";\n";
            // reg_dimm is read as a Boolean and written as its text "true" or "false" inside
            // quotes.
            Boolean reg_dimm = module.getValue("reg_dimm",Boolean.class);
            text += "gREG_DIMM             : string  := \"" + reg_dimm.toString() + "\";\n";

            text += "gPIPELINE_COMMANDS    : string  := \"true\";\n";
            text += "gEXTRA_PIPELINE_REGS  : string  := \"false\";\n";
            text += "gADDR_CMD_NEGEDGE     : string  := \"false\";\n";
            // The family setting passes through Utils.quartusDeviceNameFromAnything before it is
            // quoted.
            text += "gFAMILY               : string  := \"" + Utils.quartusDeviceNameFromAnything(Utils.paramS(module, "family")) + "\";\n";
            text += "gRESYNCH_CYCLE        : integer := 1;\n";

            text += "gINTER_RESYNCH        : string  := \"false\";\n";
            text += "gUSER_REFRESH         : string  := \"" + Utils.paramS(module, "user_refresh_en") + "\";\n";
            text += "gPIPELINE_READDATA    : string  := \"false\";\n";

            // VHDL separates generics with semicolons, so the last entry has none before the
            // closing parenthesis.
            text += "gSTRATIX_DLL_CONTROL  : string  := \"false\"\n";

            text += ");\n";

        }
        else {

            // Verilog declarations each end in a semicolon and need no surrounding list syntax.
            text = "parameter gLOCAL_DATA_BITS      = " + Utils.paramI(module, "local_if_dwidth") + ";\n";
            text += "parameter gLOCAL_BURST_LEN      = 1;\n";
            text += "parameter gLOCAL_BURST_LEN_BITS = 1;\n";
            text += "parameter gLOCAL_AVALON_IF      = \"" + Utils.paramB(module, "local_if_type_avalon") + "\";\n";

            // memory type name used in the parameter value
            EMemoryType memtype = EMemoryType.fromString(Utils.paramS(module, "mem_if_memtype"));
            String memtypeName = "";
            if (memtype.equals(EMemoryType.DDR)) {
                memtypeName = "ddr_sdram";
            }
            else if (memtype.equals(EMemoryType.DDR2)) {
                memtypeName = "ddr2_sdram";
            }
            else if (memtype.equals(EMemoryType.DDR3)) {
                memtypeName = "ddr3_sdram";
            }
            else {
                throw new RuntimeException("Invalid memory type " + Utils.paramS(module, "mem_if_memtype"));
            }

            text += "parameter gMEM_TYPE             = \"" + memtypeName + "\";\n";
            text += "parameter gMEM_CHIPSELS         = " + Utils.paramI(module, "mem_if_cs_width") + ";\n";
            // Only counts above 1 call log2 here too, but this call reads the setting under the
            // key MEM_IF_CS_WIDTH.
            text += "parameter gMEM_CHIP_BITS        = " + ( Utils.paramI(module, "mem_if_cs_width") > 1 ? Utils.log2(Utils.paramI(module, "MEM_IF_CS_WIDTH")) : 1 ) + ";\n";
            text += "parameter gMEM_ROW_BITS         = " + Utils.paramI(module, "mem_if_rowaddr_width") + ";\n";
            text += "parameter gMEM_BANK_BITS        = " + Utils.paramI(module, "mem_if_bankaddr_width") + ";\n";
            text += "parameter gMEM_COL_BITS         = " + Utils.paramI(module, "mem_if_coladdr_width") + ";\n";
            text += "parameter gMEM_DQ_PER_DQS       = " + Utils.paramI(module, "mem_if_dq_per_dqs") + ";\n";
            text += "parameter gMEM_PCH_BIT          = " + Utils.paramI(module, "mem_if_pchaddr_bit") + ";\n";
            text += "parameter gMEM_ODT_RANKS        = " + Utils.paramI(module, "mem_if_cs_width") + ";\n";
            Boolean reg_dimm = module.getValue("reg_dimm",Boolean.class); 
            text+="parameter gREG_DIMM             = \""+reg_dimm.toString()+"\";\n";

            text += "parameter gPIPELINE_COMMANDS    = \"true\";\n";
            text += "parameter gEXTRA_PIPELINE_REGS  = \"false\";\n";
            text += "parameter gADDR_CMD_NEGEDGE     = \"false\";\n";
            text += "parameter gFAMILY               = \"" + Utils.quartusDeviceNameFromAnything(Utils.paramS(module, "family")) + "\";\n";
            text += "parameter gRESYNCH_CYCLE        = 1;\n";

            text += "parameter gINTER_RESYNCH        = \"false\";\n";
            text += "parameter gUSER_REFRESH         = \"" + Utils.paramS(module, "user_refresh_en") + "\";\n";
            text += "parameter gPIPELINE_READDATA    = \"false\";\n";

            // Unlike the VHDL branch, the last Verilog entry keeps its semicolon.
            text += "parameter gSTRATIX_DLL_CONTROL  = \"false\";\n";
        }
        
        // The text is written in one call with a leading newline, and render returns true.
        writer.write('\n' + text);

        return true;
    }
}
