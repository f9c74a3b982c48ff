/*
 * Implements the Velocity block directive #mw_insert_qdrii_sequencer_generics, which writes the
 * generic settings for a QDRII sequencer. render reads the HDL language from the context key Hdl
 * and the module from IModule. It then builds either a VHDL generic (...) clause or a run of
 * Verilog parameter declarations. Widths and the calibration flag come from module parameters; the
 * remaining values are fixed constants. The directive body is never rendered, so only the
 * generated text reaches the writer.
 */
package altera.gen.velocity;

import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.IOException;
import java.io.Writer;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;

public class MWInsertQDRIISequencerGenerics extends Directive {

    @Override
    public String getName() {
        return "mw_insert_qdrii_sequencer_generics";
    }

    @Override
    public int getType() {
        // The BLOCK type means the template must close the directive with #end.
        return BLOCK;
    }

    @Override
    public boolean render(InternalContextAdapter ctx, Writer writer, Node node)
            throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException {

        IModuleGenerateHDL.HDLLanguage lang = (IModuleGenerateHDL.HDLLanguage) ctx.get("Hdl");
        IModule m = (IModule) ctx.get("IModule");

        String sim_gen = "";
        // Any language other than VHDL, null included, falls to the Verilog branch.
        if(lang == IModuleGenerateHDL.HDLLanguage.VHDL) {
            sim_gen += "generic (\n";
            sim_gen += "DWIDTH_RATIO                            : natural   :=  "+Utils.paramI(m, "DWIDTH_RATIO")+";\n";
            // The ADDR_WIDTH generic is filled from the LOCAL_IF_AWIDTH parameter, not from a
            // parameter of the same name.
            sim_gen += "ADDR_WIDTH                             : integer   :=  "+Utils.paramI(m, "LOCAL_IF_AWIDTH")+";\n";
            sim_gen += "MEM_IF_CS_WIDTH                         : integer   :=  "+Utils.paramI(m, "MEM_IF_CS_WIDTH")+";\n";
            sim_gen += "MEM_IF_DWIDTH                           : integer   :=  "+Utils.paramI(m, "MEM_IF_DWIDTH")+";\n";
            sim_gen += "MEM_IF_DQ_PER_DQS                       : integer   :=  "+Utils.paramI(m, "MEM_IF_DQ_PER_DQS")+";\n";
            sim_gen += "MEM_IF_DM_WIDTH                         : integer   :=  "+Utils.paramI(m, "MEM_IF_DM_WIDTH")+";\n";
            sim_gen += "TRAINING_DATA_WIDTH                     : integer   :=  16;\n";
            // The boolean calibration parameter becomes 1 or 0 through btoI, because the generic
            // is an integer.
            sim_gen += "ENABLE_CALIBRATION                      : integer   :=  "+btoI(Utils.paramB(m, "RESYNC_CALIBRATION_AND_SETUP_EN"))+";\n";
            sim_gen += "NUM_CLOCK_CYCLES_MEM_DLL                : integer   :=  1024;\n";
            sim_gen += "NUM_CLOCK_CYCLES_FPGA_DLL               : integer   :=  1280;\n";
            sim_gen += "CAL_ADDRESS_INDEX                       : integer   :=  0;\n";
            sim_gen += "SCAN_PIN_INDEX                          : integer   :=  23;\n";
            // The last generic has no semicolon because VHDL separates list entries with
            // semicolons rather than ending each one; the closing parenthesis and semicolon
            // follow.
            sim_gen += "SCAN_CLK_DIVIDE_BY                      : integer   :=  8\n";
            sim_gen += ");";
        }
        else {
            // Each Verilog parameter declaration is a full statement, so every line, the last
            // included, ends in a semicolon.
            sim_gen += "parameter DWIDTH_RATIO                 =  "+Utils.paramI(m, "DWIDTH_RATIO")+";\n";
            sim_gen += "parameter ADDR_WIDTH                 =  "+Utils.paramI(m, "LOCAL_IF_AWIDTH")+";\n";
            sim_gen += "parameter MEM_IF_CS_WIDTH             =  "+Utils.paramI(m, "MEM_IF_CS_WIDTH")+";\n";
            sim_gen += "parameter MEM_IF_DWIDTH               =  "+Utils.paramI(m, "MEM_IF_DWIDTH")+";\n";
            sim_gen += "parameter MEM_IF_DQ_PER_DQS           =  "+Utils.paramI(m, "MEM_IF_DQ_PER_DQS")+";\n";
            sim_gen += "parameter MEM_IF_DM_WIDTH             =  "+Utils.paramI(m, "MEM_IF_DM_WIDTH")+";\n";
            sim_gen += "parameter TRAINING_DATA_WIDTH         =  16;\n";
            sim_gen += "parameter ENABLE_CALIBRATION          =  "+btoI(Utils.paramB(m, "RESYNC_CALIBRATION_AND_SETUP_EN"))+";\n";
            sim_gen += "parameter NUM_CLOCK_CYCLES_MEM_DLL    =  1024;\n";
            sim_gen += "parameter NUM_CLOCK_CYCLES_FPGA_DLL   =  1280;\n";
            sim_gen += "parameter CAL_ADDRESS_INDEX           =  0;\n";
            sim_gen += "parameter SCAN_PIN_INDEX              =  23;\n";
            sim_gen += "parameter SCAN_CLK_DIVIDE_BY          =  8;\n";
        }

        // The leading newline starts the generated text on its own line after the directive.
        writer.write("\n"+sim_gen);
        return true;
    }

    /**
     * Maps true to 1 and false to 0 for the integer generics and parameters.
     */
    private int btoI(boolean b) {
        return b ? 1 : 0;
    }
}
