/*
 * Implements the Velocity block directive #mw_insert_sequencer_generics, which writes the generic
 * or parameter list for a memory sequencer. render requires one quoted argument that reads fast or
 * normal in any letter case; a missing argument or any other word raises ParseErrorException. Most
 * values come from module parameters read through Utils. LOCAL_IF_TYPE_AVALON_STR is read with
 * getValue, and RESYNC_CALIBRATE_ONLY_ONE_BIT_EN comes from the Boolean stored in the context
 * under KEY_FASTSIM. Output is a VHDL generic clause when Hdl is VHDL and Verilog parameter
 * declarations otherwise, preceded by a newline.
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

public class MWInsertSequencerGenerics extends Directive {

  /**
   * Context key under which callers store the Boolean that is written as
   * RESYNC_CALIBRATE_ONLY_ONE_BIT_EN.
   */
  public static final String KEY_FASTSIM = "fastSim";

  @Override
  public String getName() {
    return "mw_insert_sequencer_generics";
  }

  @Override
  public int getType() {
    return BLOCK;
  }

  @Override
  public boolean render(InternalContextAdapter ctx, Writer writer, Node node) throws IOException, ResourceNotFoundException, ParseErrorException,
    MethodInvocationException {

    IModuleGenerateHDL.HDLLanguage lang = (IModuleGenerateHDL.HDLLanguage) ctx.get("Hdl");
    IModule m = (IModule) ctx.get("IModule");

    // The context must hold a Boolean here; unboxing a missing value throws NullPointerException
    // before the argument is checked.
    boolean fastSim = (Boolean) ctx.get(KEY_FASTSIM);

    // Child 0 is the quoted argument; a directive with no argument takes the usage error at the
    // end.
    if (node.jjtGetNumChildren() > 0) {
      // The first token is the string literal with its surrounding quotes, which the next line
      // strips by cutting one character from each end.
      String paramString = node.jjtGetChild(0).getFirstToken().toString();
      // remove quotes
      paramString = paramString.substring(1, paramString.length() - 1);
      // The comparison ignores case, so FAST and Normal are accepted too.
      if (!paramString.equalsIgnoreCase("fast") && !paramString.equalsIgnoreCase("normal")) {
        throw new ParseErrorException("Argument of the directive should be set to either fast or normal");
      }

      String sim_gen = "";
      if (lang == IModuleGenerateHDL.HDLLanguage.VHDL) {
        sim_gen += "generic (\n";
        sim_gen += "CLOCK_INDEX_WIDTH                       : natural   :=  " + Utils.paramI(m, "clock_index_width") + ";\n";
        sim_gen += "DWIDTH_RATIO                            : natural   :=  " + Utils.paramI(m, "dwidth_ratio") + ";\n";
        sim_gen += "LOCAL_IF_BURST_LENGTH                   : natural   :=  " + Utils.paramI(m, "local_if_burst_length") + ";\n";
        // Burst lengths above 1 use Utils.log2safe of the length; a length of 1 or less yields 1
        // without calling it.
        sim_gen +=
          "LOCAL_BURST_LEN_BITS                    : natural   :=  "
            + (Utils.paramI(m, "local_if_burst_length") > 1 ? Utils.log2safe(Utils.paramI(m, "local_if_burst_length")) : 1) + ";\n";
        sim_gen += "LOCAL_IF_DWIDTH                         : natural   :=  " + Utils.paramI(m, "local_if_dwidth") + ";\n";
        sim_gen += "LOCAL_IF_AWIDTH                         : natural   :=  " + Utils.paramI(m, "local_if_awidth") + ";\n";
        // The Avalon type string is written inside VHDL string quotes exactly as the module
        // returns it.
        sim_gen += "LOCAL_IF_TYPE_AVALON_STR                : string    :=  \"" + m.getValue("local_if_type_avalon_str", String.class) + "\";\n";
        sim_gen += "PLL_STEPS_PER_CYCLE                     : natural   :=  " + Utils.paramI(m, "pll_steps_per_cycle") + ";\n";
        sim_gen += "READ_LAT_WIDTH                          : natural   :=  " + Utils.paramI(m, "read_lat_width") + ";\n";
        sim_gen += "TRAINING_DATA_WIDTH                     : natural   :=  " + Utils.paramI(m, "training_data_width") + ";\n";
        // Each enable flag is a boolean module parameter, turned into natural 1 or 0 by btoI.
        sim_gen += "RESYNC_CALIBRATION_AND_SETUP_EN         : natural   :=  " + btoI(Utils.paramB(m, "resync_calibration_and_setup_en")) + ";\n";
        sim_gen += "POSTAMBLE_CALIBRATION_AND_SETUP_EN      : natural   :=  " + btoI(Utils.paramB(m, "postamble_calibration_and_setup_en")) + ";\n";
        sim_gen += "MIMIC_PATH_TRACKING_EN                  : natural   :=  " + btoI(Utils.paramB(m, "mimic_path_tracking_en")) + ";\n";
        // This value comes from the context flag rather than a module parameter.
        sim_gen += "RESYNC_CALIBRATE_ONLY_ONE_BIT_EN        : natural   :=  " + btoI(fastSim) + ";\n";
        // There is no trailing semicolon, because the parenthesis on the next line closes the last
        // VHDL generic.
        sim_gen += "ENABLE_DEBUG                            : natural   :=  0\n";
        sim_gen += ");";
      } else {
        sim_gen += "parameter CLOCK_INDEX_WIDTH                              =  " + Utils.paramI(m, "clock_index_width") + ";\n";
        sim_gen += "parameter DWIDTH_RATIO                                  =  " + Utils.paramI(m, "dwidth_ratio") + ";\n";
        sim_gen += "parameter LOCAL_IF_BURST_LENGTH                         =  " + Utils.paramI(m, "local_if_burst_length") + ";\n";
        sim_gen +=
          "parameter LOCAL_BURST_LEN_BITS                          =  "
            + (Utils.paramI(m, "local_if_burst_length") > 1 ? Utils.log2safe(Utils.paramI(m, "local_if_burst_length")) : 1) + ";\n";
        sim_gen += "parameter LOCAL_IF_DWIDTH                               =  " + Utils.paramI(m, "local_if_dwidth") + ";\n";
        sim_gen += "parameter LOCAL_IF_AWIDTH                               =  " + Utils.paramI(m, "local_if_awidth") + ";\n";
        // Verilog stores strings at eight bits per character, so the [39:0] range holds up to five
        // characters.
        sim_gen += "parameter [39:0] LOCAL_IF_TYPE_AVALON_STR               =  \"" + m.getValue("local_if_type_avalon_str", String.class) + "\";\n";
        sim_gen += "parameter PLL_STEPS_PER_CYCLE                           =  " + Utils.paramI(m, "pll_steps_per_cycle") + ";\n";
        sim_gen += "parameter READ_LAT_WIDTH                                =  " + Utils.paramI(m, "read_lat_width") + ";\n";
        sim_gen += "parameter TRAINING_DATA_WIDTH                           =  " + Utils.paramI(m, "training_data_width") + ";\n";
        sim_gen += "parameter RESYNC_CALIBRATION_AND_SETUP_EN               =  " + btoI(Utils.paramB(m, "resync_calibration_and_setup_en")) + ";\n";
        sim_gen += "parameter POSTAMBLE_CALIBRATION_AND_SETUP_EN            =  " + btoI(Utils.paramB(m, "postamble_calibration_and_setup_en")) + ";\n";
        sim_gen += "parameter MIMIC_PATH_TRACKING_EN                        =  " + btoI(Utils.paramB(m, "mimic_path_tracking_en")) + ";\n";
        sim_gen += "parameter RESYNC_CALIBRATE_ONLY_ONE_BIT_EN              =  " + btoI(fastSim) + ";\n";
        // ENABLE_DEBUG is fixed at 0 in both languages.
        sim_gen += "parameter ENABLE_DEBUG                                  =  0;\n";
      }
      writer.write("\n" + sim_gen);
    } else {
      // Raised when the directive is used without its argument child.
      throw new ParseErrorException(
        "Incorrect usage of the #mw_insert_sequencer_generics directive. Usage: \n"
          + "#mw_insert_sequencer_generics (\"<fast or normal>\")\n<line of code>\n#end"
        );
    }
    return true;
  }

  /**
   * Maps true to 1 and false to 0 for the numeric generics.
   */
  private int btoI(boolean b) {
    return b ? 1 : 0;
  }
}
