/*
 * Generates a Tcl script that, when run, finds the physical pins of one memory interface instance
 * and records them by role. writeFile emits a get_ddr_pins procedure whose body depends on the
 * device family, the HDL language and the module parameters in priv. The DQS/DQ group part is
 * written first, then the address/command and clock part; for QDR there are also K/D groups. Each
 * part fills the Tcl array pins_t with a glob pattern per pin role and a walk from the matched
 * internal node to the top-level pins. The procedure then passes every found pin to ddr_pin and
 * also writes those calls to a second Tcl file. Unsupported family, language, rate or datapath
 * combinations throw a RuntimeException while generating, so no partial script is produced for
 * them.
 */
package altera.timing;

import altera.gen.FileGenerator;
import altera.gen.GenUtils;
import altera.util.EMemoryType;
import altera.util.TclEncoder;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Generator for the pin-lookup Tcl file of one core; all state is fixed at construction and each
 * write method only reads it.
 */
public class GeneratePinsFile extends FileGenerator {
  /**
   * Source of every module parameter read below, such as family, memory type, widths and pin
   * enables.
   */
  private IModule priv;
  private final String corename;
  /**
   * Name of the global Tcl variable that is set only when the DQ path is a macro; see the end of
   * writeFile.
   */
  private final String USE_MACRO_TIMING_VAR;
  /**
   * Selects the Verilog or the VHDL naming of hierarchy paths. Each pattern switch throws for any
   * other value.
   */
  private final IModuleGenerateHDL.HDLLanguage lang;

  public GeneratePinsFile(String corename, IModuleGenerateHDL.HDLLanguage lang, IModule priv) {
    this.corename = corename;
    this.lang = lang;
    this.priv = priv;
    // For corename "ddr" this gives "ddr_use_high_performance_timing".
    this.USE_MACRO_TIMING_VAR = corename + "_use_high_performance_timing";
  }

  @Override
  public String getFileName() {
    // For corename "ddr" the file is "ddr_ddr_pins.tcl".
    return corename + "_ddr_pins.tcl";
  }

  public void writeGetIOClockDividerClocks(PrintWriter out, IDeviceFamily.EDeviceFamily family) {
    // For any family that GenUtils.isStratixIIISeries rejects, nothing is written, not even the
    // blank lines.
    if (GenUtils.isStratixIIISeries(family)) {
      out.println("");
      out.println("# Get the list of I/O Clock Divider clocks in the format:");
      out.println("# {{<divider_clkout> <divider_source> <pin|PLL>} ...}");
      // The emitted proc returns a list of triples. Each triple holds the divider output name, the
      // name of its source, and either "pin" or "PLL" to say what kind of source it is.
      out.println("proc get_io_clock_divider_clocks {instname} {");
      out.println("  set io_clock_divider_pattern ${instname}_alt_mem_phy_*inst|*|clkout");
      out.println("  set clkout_pins [get_pins -compatibility_mode $io_clock_divider_pattern]");
      out.println("  set result [list]");
      out.println("  foreach_in_collection clkout $clkout_pins {");
      out.println("    if {[is_node_type_io_clock_divider_clkout $clkout]} {");
      out.println("      set clkout_name [get_node_info -name $clkout]");
      out.println("      set source_clock [get_pll_clock [list $clkout] \"Divider\" \"\" 4]");
      // An empty result from get_pll_clock means no PLL source was found, so the proc walks back
      // to an input pin instead.
      out.println("      if {$source_clock == \"\"} {");
      out.println("        # Divider is driven by pin");
      out.println("        set source_pin [walk_to_pin clock $clkout]");
      out.println("        if {$source_pin != \"\"} {");
      out.println("          set source_clock [get_node_info -name $source_pin]");
      out.println("          lappend result [list $clkout_name $source_clock pin]");
      out.println("        } else {");
      // A divider with neither a PLL nor a pin source only raises a warning and is left out of the
      // result.
      out.println("          post_message -type warning \"Cannot find source clock of $clkout_name\"");
      out.println("        }");
      out.println("      } else {");
      out.println("        # Divider is driven by PLL");
      out.println("        lappend result [list $clkout_name $source_clock PLL]");
      out.println("      }");
      out.println("    }");
      out.println("  }");
      out.println("  return $result");
      out.println("}");
      out.println("");
    }
  }

  @Override
  public void writeFile(PrintWriter out) throws IOException {
    // The family is resolved once here and passed to every section writer, so all sections choose
    // their patterns for the same device.
    IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(priv.getValueString("family"));
    // The library output is written ahead of the procedures this method emits, so it comes first
    // in the generated file.
    GenUtils.writeSDClib(out);

    out.println("");
    writeGetIOClockDividerClocks(out, family);
    out.println("");

    out.println("# ----------------------------------------------------------------");
    out.println("proc get_ddr_pins {instname pins_array_name} {");
    out.println("#");
    out.println("# ----------------------------------------------------------------");
    // upvar makes pins an alias for the caller's array named in pins_array_name, so ddr_pin calls
    // later in this proc fill the caller's array.
    out.println("\tupvar 1 $pins_array_name pins");
    out.println("\tset corename \"" + this.corename + "\"");
    // Make sure we restart afresh
    out.println("\tarray unset pins_t");
    out.println("");

    // The DDR and QDR writers append into pins_t inside the proc body opened above. They must run
    // before the closing loop below, which reads pins_t.
    switch (GenUtils.datapathType(priv)) {
    case QDR:
      writeQDR(out, family);
      break;
    case DDR:
      writeDDR(out, family);
      break;
    default:
      // Any other datapath type stops generation and leaves the output incomplete.
      throw new RuntimeException("assert");
    }

    out.println("");
    // For corename "ddr" the generated proc writes "ddr_autodetectedpins.tcl" in the current
    // directory and opens it for writing, so each run replaces the previous content.
    out.println("\tset outputFileName " + "\""+ this.corename + "_autodetectedpins.tcl" + "\"");
    out.println("\tset f [open $outputFileName w]");
    out.println("");
    // Each pins_t entry maps a role to a list. Each element of that list, whether one pin name or
    // a whole group list, becomes its own ddr_pin call.
    out.println("\tforeach {k v} [array get pins_t] {");
    out.println("\t\tforeach vi $v {");
    out.println("\t\t\tddr_pin $k  $vi pins");
    // The same call is written to the file with [list] quoting, so names containing brackets or
    // spaces read back as single words when the file is sourced.
    out.println("\t\t\tputs $f \"ddr_pin [list $k] [list $vi] pins\"");
    out.println("\t\t}");
    out.println("\t}");
    out.println("\tclose $f");
    out.println("}");
    out.println("");

    // If we're high performance, mark the global variable
    if (GenUtils.dqIsMacro(priv)) {
      // Written after the proc's closing brace, so the variable is set at global scope when the
      // file is sourced, not when get_ddr_pins runs.
      out.println("set " + USE_MACRO_TIMING_VAR + " 1");
      // namespace which returns an empty string when ::override_<var> does not exist. Only a
      // user-defined override variable replaces the default of 1.
      out.println("if {[namespace which -variable ::override_" + USE_MACRO_TIMING_VAR + "] != \"\"} {");
      out.println("\tset " + USE_MACRO_TIMING_VAR + " $::override_" + USE_MACRO_TIMING_VAR);
      out.println("}");
    }
  }

  /**
   * The DQS groups are emitted before the address/command pins. Both sections add to the same
   * pins_t array inside get_ddr_pins.
   */
  private void writeDDR(PrintWriter out, IDeviceFamily.EDeviceFamily family) {
    writeDDRDQS(out, family);
    writeAddrCmdDDR(out, family);
  }

  private void writeQDR(PrintWriter out, IDeviceFamily.EDeviceFamily family) {
    writeQDRDQS(out, family);
    writeAddrCmdQDR(out, family);
  }

  private void writeAddrCmdDDR(PrintWriter out, IDeviceFamily.EDeviceFamily family) {
    // Write the Addr/Cmd Block
    EMemoryType memType = EMemoryType.fromString(priv.getValueString("mem_if_memtype"));
    // Only DDR2 and DDR3 memory types get ODT pin patterns. For other types, no odt pattern is
    // appended in any family branch.
    boolean hasODT = memType.equals(EMemoryType.DDR2) || memType.equals(EMemoryType.DDR3);

    out.println("\tset patterns [list]");

    String rateStr;
    String addr_cmd;
    // dwidth_ratio 2 selects the full-rate structures and the "addrcmd" type. A ratio of 4 selects
    // half-rate and tags address-like pins "addrcmd_2t". Any other ratio throws.
    int dwidth_ratio = priv.getValue("dwidth_ratio", Integer.class);
    if (dwidth_ratio == 2) {
    	rateStr = "full_rate.";
    	addr_cmd = "addrcmd";
    } else if (dwidth_ratio == 4) {
    	rateStr = "half_rate.";
    	addr_cmd = "addrcmd_2t";
    } else {
    	throw new RuntimeException("Unrecognised rate:" + dwidth_ratio + " expected either 2 or 4");
    }

    String aStr;
    String baStr;
    String casStr;
    String rasStr;
    String wenStr;
    String ckeStr;
    String odtStr;
    String csnStr;
    String ckpStr;
    String cknStr;

    // These defaults are used as they stand by the STRATIXII-group branch and by the Verilog
    // CYCLONEIII/TARPON branch. The other family branches replace all or part of them.
    switch(lang) {
      case VERILOG:
        // The Java text \\[ becomes \[ in the Tcl script, so Tcl does not treat the bracketed
        // index as a command when it reads the pattern.
        aStr   = "*adc*|addr\\[*\\].addr_struct|" + rateStr + "addr_pin";
        baStr  = "*adc*|ba\\[*\\].ba_struct|" + rateStr + "addr_pin";
        casStr = "*adc*|cas_n_struct|" + rateStr + "addr_pin";
        rasStr = "*adc*|ras_n_struct|" + rateStr + "addr_pin";
        wenStr = "*adc*|we_n_struct|" + rateStr + "addr_pin";
        ckeStr = "*adc*|cke\\[*\\].cke_struct|" + rateStr + "addr_pin";
        odtStr = "*adc*|gen_odt.odt\\[*\\].odt_struct|" + rateStr + "addr_pin";
        csnStr = "*adc*|cs_n\\[*\\].cs_n_struct|" + rateStr + "addr_pin";
        ckpStr = "DDR_CLK_OUT\\[*\\].ddr_clk_out_p";
        cknStr = "DDR_CLK_OUT\\[*\\].ddr_clk_out_n";
        break;
      case VHDL:
        // Each \\\\ in Java becomes \\ in the Tcl text, which Tcl reduces to one literal backslash
        // in the pattern. The VHDL hierarchy names use this backslash form.
        aStr   = "\\\\inst2:*adc*|\\\\addr:*:addr_struct|\\\\*:powerup_*:addr_pin";
        baStr  = "\\\\inst2:*adc*|\\\\ba:*:ba_struct|\\\\*:powerup_*:addr_pin";
        casStr = "\\\\inst2:*adc*|cas_n_struct|\\\\*:powerup_*:addr_pin";
        rasStr = "\\\\inst2:*adc*|ras_n_struct|\\\\*:powerup_*:addr_pin";
        wenStr = "\\\\inst2:*adc*|we_n_struct|\\\\*:powerup_*:addr_pin";
        ckeStr = "\\\\inst2:*adc*|\\\\cke:*:cke_struct|\\\\*:powerup_*:addr_pin";
        odtStr = "\\\\inst2:*adc*|\\\\odt:*:odt_struct|\\\\*:powerup_*:addr_pin";
        csnStr = "\\\\inst2:*adc*|\\\\cs_n:*:cs_n_struct|\\\\*:powerup_*:addr_pin";
        ckpStr = "\\\\MIMIC_PATH1:mult_inst1:*:ddr_clk_out_p";
        cknStr = "\\\\MIMIC_PATH1:mult_inst1:*:ddr_clk_out_n";
        break;
      default:
        throw new RuntimeException("Don't know about :" + lang);
    }
    switch (family) {
      case STRATIXII:
      case STRATIXIIGX:
      case HARDCOPYII:
      case STRATIXIIGXLITE:
        // Address, bank, CAS, RAS and WE use the rate-dependent type, for example "addrcmd_2t" at
        // half rate.
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + aStr + "|auto_generated|ddio_outa\\[*\\]|outclk");
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + baStr + "|auto_generated|ddio_outa\\[*\\]|outclk");
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + casStr + "|auto_generated|ddio_outa\\[*\\]|outclk");
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + rasStr + "|auto_generated|ddio_outa\\[*\\]|outclk");
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + wenStr + "|auto_generated|ddio_outa\\[*\\]|outclk");

        // CKE, ODT and chip select are always tagged plain "addrcmd", whatever the rate.
        out.println("lappend patterns addrcmd ${instname}_alt_mem_phy_inst|" + ckeStr + "|auto_generated|ddio_outa\\[*\\]|outclk");
        if (hasODT)
          out.println("lappend patterns addrcmd ${instname}_alt_mem_phy_inst|" + odtStr + "|auto_generated|ddio_outa\\[*\\]|outclk");
        out.println("lappend patterns addrcmd ${instname}_alt_mem_phy_inst|" + csnStr + "|auto_generated|ddio_outa\\[*\\]|outclk");

        // With a dedicated memory clock output, the clock patterns end in a wildcard instead of
        // "|outclk", so they match the dedicated output node directly.
        if (priv.getValue("dedicated_memory_clk_en", boolean.class)) {
          String ded_ckp;
          String ded_ckn;
          switch(lang) {
            case VERILOG:
              ded_ckp = "${instname}_alt_mem_phy_inst|clk|DDR_CLK_OUT\\[*\\].ddr_clk_out_p*";
              ded_ckn = "${instname}_alt_mem_phy_inst|clk|DDR_CLK_OUT\\[*\\].ddr_clk_out_n*";
              break;
            case VHDL:
              ded_ckp = "${instname}_alt_mem_phy_inst|clk|\\\\mimic_path3:mult_inst3:*:ddr_clk_out_p*";
              ded_ckn = "${instname}_alt_mem_phy_inst|clk|\\\\mimic_path3:mult_inst3:*:ddr_clk_out_n*";
              break;
            default:
              throw new RuntimeException("Don't know about :" + lang);
          }
          out.println("lappend patterns ck_p " + ded_ckp);
          out.println("lappend patterns ck_n " + ded_ckn);
        } else {
          out.println("lappend patterns ck_p ${instname}_alt_mem_phy_inst|clk|" + ckpStr + "|outclk");
          out.println("lappend patterns ck_n ${instname}_alt_mem_phy_inst|clk|" + cknStr + "|outclk");
        }
        break;
      case STRATIXIII:
      case STRATIXIV:
      case HARDCOPYIII:
      case HARDCOPYIV:
        // ckpnStr matches both clock polarities at once, and ckpStr/cknStr are set to null. The
        // polarity is worked out later by the generated Tcl, not by separate patterns.
        String ckpnStr;
        switch(lang) {
          case VERILOG:
            aStr = "*adc|*addr\\[*\\].addr_struct|*addr_pin";
            baStr = "*adc|*ba\\[*\\].ba_struct|*addr_pin";
            casStr = "*adc|*cas_n_struct|*addr_pin";
            rasStr = "*adc|*ras_n_struct|*addr_pin";
            wenStr = "*adc|*we_n_struct|*addr_pin";
            ckeStr = "*adc|*cke\\[*\\].cke_struct|*addr_pin";
            odtStr = "*adc|*odt\\[*\\].odt_struct|*addr_pin";
            csnStr = "*adc|*cs_n\\[*\\].cs_n_struct|*addr_pin";
            ckpnStr = "DDR_CLK_OUT\\[*\\].mem_clk_*obuf*";
            cknStr = null;
            ckpStr = null;
            break;
          case VHDL:
            aStr = "\\\\inst2:*adc|*:addr:*:addr_struct|\\\\G2:*addr_pin";
            baStr = "\\\\inst2:*adc|*:ba:*:ba_struct|\\\\G2:*addr_pin";
            casStr = "\\\\inst2:*adc|*:cas_n_struct|\\\\G1:*addr_pin";
            rasStr = "\\\\inst2:*adc|*:ras_n_struct|\\\\G1:*addr_pin";
            wenStr = "\\\\inst2:*adc|*:we_n_struct|\\\\G1:*addr_pin";
            ckeStr = "\\\\inst2:*adc|*:cke:*:cke_struct|\\\\G2:*addr_pin";
            odtStr = "\\\\inst2:*adc|*:odt:*:odt_struct|\\\\G2:*addr_pin";
            csnStr = "\\\\inst2:*adc|*:cs_n:*:cs_n_struct|\\\\G1:*addr_pin";
            ckpnStr = "\\\\DDR_CLK_OUT:*:mem_clk_*";
            cknStr = null;
            ckpStr = null;
            break;
          default:
            throw new RuntimeException("Don't know about :" + lang);
        }

        // This branch matches each pin structure's dataout port and uses "*inst" in the instance
        // path, unlike the "outclk" suffix of the STRATIXII group.
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_*inst|" + aStr + "|dataout");
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_*inst|" + baStr + "|dataout");
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_*inst|" + casStr + "|dataout");
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_*inst|" + rasStr + "|dataout");
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_*inst|" + wenStr + "|dataout");

        out.println("lappend patterns addrcmd ${instname}_alt_mem_phy_*inst|" + ckeStr + "|dataout");
        if (hasODT)
          out.println("lappend patterns addrcmd ${instname}_alt_mem_phy_*inst|" + odtStr + "|dataout");
        out.println("lappend patterns addrcmd ${instname}_alt_mem_phy_*inst|" + csnStr + "|dataout");

        // Clock pins are sorted into CK and CKn by the name of their source
        out.println("set pattern ${instname}_alt_mem_phy_*inst|clk|" + ckpnStr);
        // Each matched clock node must fan out to exactly one port. Zero or several ports raise a
        // critical warning, and that node contributes no pin.
        out.println("foreach_in_collection c [get_pins -compatibility_mode $pattern] {");
        out.println("  set name [get_node_info -name $c]");
        out.println("  set ports [map_get_node_name [walk_to_pin fanout $c]]");
        out.println("  if {[llength $ports] == 0} {");
        out.println("    post_message -type critical_warning \"Could not find any clock pins for variation $corename, from pattern $pattern\"");
        out.println("  } elseif { [llength $ports] == 1 } {");
        // A node whose name matches "*mem_clk_n*" counts as CKn. Every other match counts as CK.
        out.println("    if { [string match [escape_brackets ${instname}_alt_mem_phy_*inst|clk|*mem_clk_n*] $name] } {");
        out.println("      lappend pins_t(ck_n) [lindex $ports 0]");
        out.println("    } else {");
        out.println("      lappend pins_t(ck_p) [lindex $ports 0]");
        out.println("    }");
        out.println("  } else {");
        out.println("    post_message -type critical_warning \"Found too many clock pins for variation $corename, from pattern $pattern\"");
        out.println("  }");
        out.println("}");
        // Duplicates are dropped here because several internal nodes can lead to the same port.
        out.println("set pins_t(ck_p) [lsort -unique $pins_t(ck_p)]");
        out.println("set pins_t(ck_n) [lsort -unique $pins_t(ck_n)]");
        out.println("");
        // CK and CKn are expected in pairs. Unequal counts only warn and do not stop the script.
        out.println("if { [llength $pins_t(ck_p)] != [llength $pins_t(ck_n)] } {");
        out.println("\tpost_message -type critical_warning \"Did not find the same number of CK and CKn pins for variation $corename\"");
        out.println("}");
        out.println();
        break;
      case CYCLONEIII:
      case TARPON:
        // Only VHDL replaces the clock patterns here. For Verilog the defaults are used unchanged.
        switch(lang) {
          case VERILOG:
            // Verilog keeps the default clock patterns
            break;
          case VHDL:
            ckpStr = "\\\\mult_inst:*:ddr_clk_out_p";
            cknStr = "\\\\mult_inst:*:ddr_clk_out_n";
            break;
          default:
            throw new RuntimeException("Don't know about :" + lang);
        }

        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + aStr   + "|auto_generated|ddio_outa\\[*\\]|dataout");
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + baStr  + "|auto_generated|ddio_outa\\[*\\]|dataout");
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + casStr + "|auto_generated|ddio_outa\\[*\\]|dataout");
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + rasStr + "|auto_generated|ddio_outa\\[*\\]|dataout");
        out.println("lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + wenStr + "|auto_generated|ddio_outa\\[*\\]|dataout");

        // CKE, ODT and chip select match only output 0 of their DDIO, while the other address and
        // command signals match every output through [*].
        out.println("lappend patterns addrcmd    ${instname}_alt_mem_phy_inst|" + ckeStr + "|auto_generated|ddio_outa\\[0\\]|dataout");
        if (hasODT)
          out.println("lappend patterns addrcmd    ${instname}_alt_mem_phy_inst|" + odtStr + "|auto_generated|ddio_outa\\[0\\]|dataout");
        out.println("lappend patterns addrcmd    ${instname}_alt_mem_phy_inst|" + csnStr + "|auto_generated|ddio_outa\\[0\\]|dataout");
        out.println("lappend patterns ck_p ${instname}_alt_mem_phy_inst|clk|" + ckpStr + "|auto_generated|ddio_outa\\[*\\]|dataout");
        out.println("lappend patterns ck_n ${instname}_alt_mem_phy_inst|clk|" + cknStr + "|auto_generated|ddio_outa\\[*\\]|dataout");
        break;
      case ARRIAII:
        // This branch sets one set of patterns for both languages, with no language switch.
        aStr = "*adc|*addr\\[*\\].addr_struct|*addr_pin";
        baStr = "*adc|*ba\\[*\\].ba_struct|*addr_pin";
        casStr = "*adc|*cas_n_struct|*addr_pin";
        rasStr = "*adc|*ras_n_struct|*addr_pin";
        wenStr = "*adc|*we_n_struct|*addr_pin";
        ckeStr = "*adc|*cke\\[*\\].cke_struct|*addr_pin";
        odtStr = "*adc|*odt\\[*\\].odt_struct|*addr_pin";
        csnStr = "*adc|*cs_n\\[*\\].cs_n_struct|*addr_pin";
        ckpStr = "DDR_CLK_OUT\\[*\\].mem_clk_obuf|o";
        cknStr = "DDR_CLK_OUT\\[*\\].mem_clk_n_obuf|o";

        out.println("	lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + aStr + "|auto_generated|ddio_outa\\[*\\]|dataout");
        out.println("	lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + baStr + "|auto_generated|ddio_outa\\[*\\]|dataout");
        out.println("	lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + casStr + "|auto_generated|ddio_outa\\[*\\]|dataout");
        out.println("	lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + rasStr + "|auto_generated|ddio_outa\\[*\\]|dataout");
        out.println("	lappend patterns " + addr_cmd + " ${instname}_alt_mem_phy_inst|" + wenStr + "|auto_generated|ddio_outa\\[*\\]|dataout");

        out.println("	lappend patterns addrcmd    ${instname}_alt_mem_phy_inst|" + ckeStr + "|auto_generated|ddio_outa\\[0\\]|dataout");
        if (hasODT)
          out.println("	lappend patterns addrcmd    ${instname}_alt_mem_phy_inst|" + odtStr + "|auto_generated|ddio_outa\\[0\\]|dataout");
        out.println("	lappend patterns addrcmd    ${instname}_alt_mem_phy_inst|" + csnStr + "|auto_generated|ddio_outa\\[0\\]|dataout");
        // ckpStr already ends at the output buffer's "o" port, so no suffix is added here.
        out.println("	lappend patterns ck_p ${instname}_alt_mem_phy_inst|clk|" + ckpStr);
        out.println("	lappend patterns ck_n ${instname}_alt_mem_phy_inst|clk|" + cknStr);
        break;
      default:
        throw new RuntimeException("Don't know about family " + family);
    }
    // Runs after a branch has finished, so it sees every pattern appended above. Clocks the
    // STRATIXIII branch already placed in pins_t are not in $patterns.
    writeFindPinsFromPatterns(out);
  }

  /**
   * Emits the Tcl loop that turns the list of role/pattern pairs built in $patterns into pins_t
   * entries. The list must be filled before this loop runs.
   */
  private void writeFindPinsFromPatterns(PrintWriter out) {
    out.println("");
    out.println("	foreach {pin_type pattern} $patterns { ");
    // The fanout walk goes from the matched internal output node to the device pins it drives. The
    // results are converted to names.
    out.println("		set ports [map_get_node_name [walk_to_pins fanout [get_pins -compatibility_mode $pattern]]]");
    out.println("		if {[llength $ports] == 0} {");
    // A pattern that matches no pin only warns. The script goes on with the next pair.
    out.println("			post_message -type critical_warning \"Could not find pin of type $pin_type from pattern $pattern\"");
    out.println("		} else {");
    // Duplicates are removed within one pattern's results only. A pin found by two patterns is
    // appended twice.
    out.println("			foreach port [lsort -unique $ports] {");
    out.println("				lappend pins_t($pin_type) $port");
    out.println("			}");
    out.println("		}");
    out.println("	}");
  }

  private void writeAddrCmdQDR(PrintWriter out, IDeviceFamily.EDeviceFamily family) {
    // QDR address and control pins use the same role/pattern list as DDR and are resolved through
    // writeFindPinsFromPatterns.
    out.println("set patterns [list]");
    switch (family) {
      case STRATIXIII:
      case STRATIXIV:
      case HARDCOPYIII:
      case HARDCOPYIV:
        String aStr, wpsnStr, rpsnStr, ckpStr, cknStr;

        switch(lang) {
          case VERILOG:
            aStr   = "*adc|qdrii.addr\\[*\\].addr_struct|*addr_pin";
            wpsnStr   = "*adc|qdrii.wps_n\\[*\\].wps_n_struct|*addr_pin";
            rpsnStr   = "*adc|qdrii.rps_n\\[*\\].rps_n_struct|*addr_pin";
            ckpStr = "DDR_CLK_OUT\\[*\\].mem_clk_obuf";
            cknStr = "DDR_CLK_OUT\\[*\\].mem_clk_n_obuf";
            break;
          case VHDL:
            aStr   = "\\\\inst2:*adc|\\\\qdrii:addr:*:addr_struct|\\\\G*:addr_pin";
            wpsnStr   = "\\\\inst2:*adc|\\\\qdrii:wps_n:*:wps_n_struct|\\\\G*:addr_pin";
            rpsnStr   = "\\\\inst2:*adc|\\\\qdrii:rps_n:*:rps_n_struct|\\\\G*:addr_pin";
            ckpStr = "\\\\DDR_CLK_OUT:*:DDR_DDR*:mem_clk_obuf";
            cknStr = "\\\\DDR_CLK_OUT:*:DDR_DDR*:mem_clk_n_obuf";
            break;
          default:
            throw new RuntimeException("Don't know about :" + lang);
        }

        // All QDR address, write-select and read-select pins are tagged "addrcmd". This path has
        // no half-rate type.
        out.println("lappend patterns addrcmd ${instname}_alt_mem_phy_*inst|" + aStr + "|dataout");
        out.println("lappend patterns addrcmd ${instname}_alt_mem_phy_*inst|" + wpsnStr + "|dataout");
        out.println("lappend patterns addrcmd ${instname}_alt_mem_phy_*inst|" + rpsnStr + "|dataout");
        // The clock patterns end at the output buffers' "o" port.
        out.println("lappend patterns ck_p ${instname}_alt_mem_phy_*inst|clk|" + ckpStr + "|o");
        out.println("lappend patterns ck_n ${instname}_alt_mem_phy_*inst|clk|" + cknStr + "|o");
        writeFindPinsFromPatterns(out);
        break;
      case STRATIXII:
      case STRATIXIIGX:
      case HARDCOPYII:
      case STRATIXIIGXLITE:
      case CYCLONEIII:
      case TARPON:
      case ARRIAII:
      // Every other family throws, so QDR generation supports only the STRATIXIII, STRATIXIV,
      // HARDCOPYIII and HARDCOPYIV cases.
      default:
        throw new RuntimeException("Don't know about family " + family);
    }
  }

  /**
   * Emits a Tcl loop with one pass per DQS group. Each pass resolves that group's DQS, DQSn, DM
   * and DQ pins and appends one group record to pins_t(dqsgroup).
   */
  private void writeDDRDQS(PrintWriter out, IDeviceFamily.EDeviceFamily family) {
    // The comparison ignores case, so any other value, such as "1", leaves DQSn lookup off.
    boolean has_dqsn = priv.getValueString("mem_if_dqsn_en").equalsIgnoreCase("true");
    // The group count is computed in Java and written as a constant. For example, a width of 72
    // with 8 DQ per DQS gives 9, so the loop runs i from 0 to 8.
    out.println("\tset dqsgroups " + calcDQSGroups(priv));
    out.println("	for {set i 0} {$i < $dqsgroups} {incr i} {");

    String dqs_str, dq_str, dm_str, dqsn_str;
    switch (family) {
      case STRATIXII:
      case STRATIXIIGX:
      case HARDCOPYII:
      case STRATIXIIGXLITE:
        switch (lang) {
          case VERILOG:
            // "$i" is left in the Java string on purpose. Tcl replaces it with the loop index each
            // pass, so one pattern serves every group.
            dqs_str = "dqs\\[$i\\].dqs_io";
            dq_str = "dqs_group\\[$i\\].dq\\[*\\].dq_io";
            dm_str = "dm\\[$i\\].dm_pin";
            break;
          case VHDL:
            dqs_str = "\\\\dqs:$i:dqs_io";
            dq_str = "\\\\DQS_GROUP:$i:DQ_PINS:*:dq_io";
            dm_str = "\\\\DM_PIN:$i:dm_pin";
            break;
          default:
            throw new RuntimeException("Don't know about :" + lang);
        }

        out.println("		set dqs ${instname}_alt_mem_phy_inst|dpio|" + dqs_str + "|outclk");
        out.println("		set dq  ${instname}_alt_mem_phy_inst|dpio|" + dq_str + "|outclk");
        out.println("		set dm  ${instname}_alt_mem_phy_inst|dpio|" + dm_str + "|auto_generated|ddio_outa\\[*\\]|outclk");
        break;

      case STRATIXIII:
      case STRATIXIV:
      case HARDCOPYIII:
      case HARDCOPYIV:
        switch (lang) {
          case VERILOG:
            dqs_str = "dqs_group\\[$i\\].dqs_op_gen.dqs_op|obuf|o";
            dq_str = "dqs_group\\[$i\\].dq\\[*\\].dq_pad|gen_ddr_obuf.dq_obuf_inst|o";
            dm_str = "dqs_group\\[$i\\].dm_gen.dm_pad_gen\\[*\\].dm_pad|dq_obuf_inst|o";
            dqsn_str = "dqs_group\\[$i\\].dqs_op_gen.dqsn_op_gen.dqsn_op|obuf|o";
            break;
          case VHDL:
            dqs_str = "\\\\dqs:$i:dqs_obuf|o";
            dq_str = "\\\\dqs_group:$i:dq:*:dq_pad|*dq_obuf_inst|o";
            dm_str = "\\\\dqs_group:$i:*:dm_pad|dq_obuf_inst|o";
            dqsn_str = "\\\\dqs:$i:dqsn_obuf|o";
            break;
          default:
            throw new RuntimeException("Don't know about :" + lang);
        }

        // "*inst" in this path lets the pattern match instance names with extra text before
        // "inst".
        out.println("		set dqs ${instname}_alt_mem_phy_*inst|dpio|" + dqs_str);
        out.println("		set dq ${instname}_alt_mem_phy_*inst|dpio|" + dq_str);
        out.println("		set dm  ${instname}_alt_mem_phy_*inst|dpio|" + dm_str);
        // The dqsn pattern is emitted only in this branch and the ARRIAII branch. The STRATIXII
        // and CYCLONEIII/TARPON branches never set $dqsn.
        if (has_dqsn)
          out.println("		set dqsn ${instname}_alt_mem_phy_*inst|dpio|" + dqsn_str);
        break;

      case CYCLONEIII:
      case TARPON:
        switch (lang) {
          case VERILOG:
            dqs_str = "dqs\\[$i\\].dqs_ddio_out|dataout";
            dq_str = "dqs_group\\[$i\\].dq\\[*\\].dq_ddio_out|dataout";
            dm_str = "dm\\[$i\\].dm_ddio_out|dataout";
            break;
          case VHDL:
            dqs_str = "\\\\dqs:$i:dqs_obuf|o";
            dq_str = "\\\\dqs_group:$i:dq:*:dq_obuf|o";
            dm_str = "\\\\dm:$i:dm_obuf|o";
            break;
          default:
            throw new RuntimeException("Don't know about :" + lang);
        }

        out.println("		set dqs ${instname}_alt_mem_phy_inst|dpio|" + dqs_str );
        out.println("		set dq  ${instname}_alt_mem_phy_inst|dpio|" + dq_str );
        out.println("		set dm  ${instname}_alt_mem_phy_inst|dpio|" + dm_str );
        break;

      case ARRIAII:
        switch (lang) {
          case VERILOG:
            dqs_str = "dqs_group\\[$i\\].*.dqs_obuf|o";
            dqsn_str = "dqs_group\\[$i\\].*.dqsn_obuf|o";
            dq_str = "dqs_group\\[$i\\].dq_dqs|bidir_dq_*_output_ddio_out_inst|dataout";
            dm_str = "dqs_group\\[$i\\].dq_dqs|output_dq_0_output_ddio_out_inst|dataout";
            break;
          case VHDL:
            dqs_str = "\\\\dqs:$i:dqs_obuf|o";
            dqsn_str = "\\\\dqs:$i:dqsn_obuf|o";
            dq_str = "\\\\dqs_group:$i:dq:*:dq_obuf|o";
            dm_str = "\\\\dm:$i:dm_obuf|o";
            break;
          default:
            throw new RuntimeException("Don't know about :" + lang);
        }

        out.println("		set dqs ${instname}_alt_mem_phy_inst|dpio|" + dqs_str );
        if (has_dqsn)
          out.println("		set dqsn ${instname}_alt_mem_phy_inst|dpio|" + dqsn_str);
        out.println("		set dq  ${instname}_alt_mem_phy_inst|dpio|" + dq_str);
        out.println("		set dm  ${instname}_alt_mem_phy_inst|dpio|" + dm_str);
        break;
      default:
        throw new RuntimeException("Don't know about family " + family);
    }
    
    out.println("");
    // Each group must yield exactly one DQS pin. Any other count only raises a critical warning.
    out.println("		set dqs_p [map_get_node_name [walk_to_pins fanout [get_pins -compatibility_mode $dqs]]]");
    out.println("		if { [llength $dqs_p] != 1} { post_sdc_message critical_warning \"Could not find DQS pin number $i\" } ");
    out.println("");
    if (has_dqsn) {
      out.println("		set dqsn_p [map_get_node_name [walk_to_pins fanout [get_pins -compatibility_mode $dqsn]]]");
      out.println("		if { [llength $dqsn_p] != 1} { post_sdc_message critical_warning \"Could not find DQSn pin number $i\" } ");
    } else {
      // Without DQSn the list is empty, so [lindex $dqsn_p 0] below yields an empty string in the
      // group record.
      out.println("		set dqsn_p [list]");
    }

    // DM pins are only looked up when they are enabled
    out.println("");
    int num_dm_pins;
    // When DM pins are enabled, exactly one DM pin is expected per group. Otherwise dm_p is an
    // empty list and no DM lookup is emitted.
    if (Utils.paramBS(priv, "MEM_IF_DM_PINS_EN")) {
      num_dm_pins = 1;
      out.println("		set dm_p  [map_get_node_name [walk_to_pins fanout [get_pins -compatibility_mode $dm]]]");
      out.println("		if { [llength $dm_p] != " + num_dm_pins + "} { post_sdc_message critical_warning \"Could not find DM pin for DQS pin number $i\" } ");
    } else {
      num_dm_pins = 0;
      out.println("		set dm_p [list]");
    }

    // Every DQ pin of a group is expected
    int num_dq_pins = priv.getValue("mem_if_dq_per_dqs", Integer.TYPE);
    out.println("");
    // The DQ pattern uses [*], so one lookup collects every DQ pin of group $i.
    out.println("		set dq_p  [map_get_node_name [walk_to_pins fanout [get_pins -compatibility_mode $dq]]]");
    // The expected count is baked in from mem_if_dq_per_dqs. For 8 DQ per DQS, a group that finds
    // 7 warns "Found 7 pins. Expecting 8."
    out.println("		if { [llength $dq_p] != " + num_dq_pins +
                   "} { post_sdc_message critical_warning \"Could not find correct number of DQ pins for DQS pin $i. Found [llength $dq_p] pins. Expecting " + num_dq_pins + ".\" } ");
    out.println("");
    // A group record is the list {DQS, DM list, sorted DQ list, DQSn}. Sorting the DQ names makes
    // the order the same from run to run.
    out.println("		set dqsgroup [list [lindex $dqs_p 0] $dm_p [lsort $dq_p] [lindex $dqsn_p 0]]");
    // Each pass appends its record, so after the loop pins_t(dqsgroup) holds one record per group,
    // in index order.
    out.println("		lappend pins_t(dqsgroup) $dqsgroup");
    out.println("	}");
    out.println("");
  }
  
  private void writeQDRDQS(PrintWriter out, IDeviceFamily.EDeviceFamily family) {
    // Unlike the DDR path, the count is written through TclEncoder.writeSet and not with a leading
    // tab.
    TclEncoder.writeSet(out, "dqsgroups", calcDQSGroups(priv));
    out.println("for {set i 0} {$i < $dqsgroups} {incr i} {");
    String cq_str, cqn_str, q_str;
    String d_str, bws_str, k_str, kn_str;

    switch (family) {
      case STRATIXIII:
      case STRATIXIV:
      case HARDCOPYIII:
      case HARDCOPYIV:
        // Only Verilog patterns exist for QDR read groups. VHDL throws here.
        switch (lang) {
          case VERILOG:
            cq_str = "dqs_group\\[$i\\].dqs_ip|qdr_ibuf_gen.dqs_inpt_io_ibuf|i";
            cqn_str = "dqs_group\\[$i\\].dqs_ip|qdr_ibuf_gen.dqsn_inpt_io_ibuf|i";
            q_str = "dqs_group\\[$i\\].dq\\[*\\].*dq_pad|dqi_io_ibuf|i";
            break;
          default:
            throw new RuntimeException("Don't know about :" + lang);
        }
        out.println("  set cq ${instname}_alt_mem_phy_inst|dpio|" + cq_str);
        out.println("  set cqn ${instname}_alt_mem_phy_inst|dpio|" + cqn_str);
        out.println("  set q  ${instname}_alt_mem_phy_inst|dpio|" + q_str);
        // CQ, CQn and Q are inputs, so the walk goes backward through fanin to reach the pins that
        // drive the input buffers.
        out.println("  set cq_p [map_get_node_name [walk_to_pins fanin [get_pins -compatibility_mode $cq]]]");
        out.println("  set cqn_p [map_get_node_name [walk_to_pins fanin [get_pins -compatibility_mode $cqn]]]");
        out.println("  set q_p  [map_get_node_name [walk_to_pins fanin [get_pins -compatibility_mode $q]]]");
        int num_q_pins_per_cq = priv.getValue("mem_if_dq_per_dqs", Integer.TYPE);
        out.println("  if { [llength $cq_p] != 1} { post_sdc_message critical_warning \"Could not find CQ pin number $i\" } ");
        out.println("  if { [llength $cqn_p] != 1} { post_sdc_message critical_warning \"Could not find CQn pin number $i\" } ");
        out.println("  if { [llength $q_p] != " + num_q_pins_per_cq + "} { post_sdc_message critical_warning \"Could not find correct number of Q pins for CQ pin $i. Found [llength $q_p] pins. Expecting " + num_q_pins_per_cq + ".\" } ");
        // The record keeps the DDR shape {clock, DM list, data, inverted clock} with an empty DM
        // slot, so both kinds of record have the same positions.
        out.println("set dqsgroup [list [lindex $cq_p 0] [list] $q_p [lindex $cqn_p 0]]");
        out.println("lappend pins_t(dqsgroup) $dqsgroup");
        
        // Closes the read-group loop. The K/D write-group loop follows as a separate loop.
        out.println("}");
        
        boolean has_DM = Utils.paramBS(priv, "MEM_IF_DM_PINS_EN");
        int num_bws_pins;

        // The write-group count comes straight from the clock pair count parameter.
        TclEncoder.writeSet(out, "dgroups", calcQDRDGroups(priv));
        
        // With 4 read groups and 2 clock pairs, dqsgroups_per_dgroup becomes 4/2 = 2. When the
        // counts are equal, it stays 1.
        out.println("set dqsgroups_per_dgroup 1");
        out.println("if {$dqsgroups > $dgroups} {");
        out.println("  set dqsgroups_per_dgroup [expr $dqsgroups / $dgroups]");
        // With more clock pairs than read groups, the extra pairs are ignored by clamping dgroups
        // to the read-group count.
        out.println("} elseif {$dqsgroups < $dgroups} {");
        out.println("  post_sdc_message critical_warning \"Ignored K pin pairs greater or equal than $dqsgroups.\"");
        out.println("  set dgroups $dqsgroups");
        out.println("}");

        int dwidth = Utils.paramI(priv, "mem_if_dwidth");

        // This runs after the clamp, so it uses the final dgroups. For a width of 36 and 2 write
        // groups, Tcl integer division gives 18 D pins per group.
        out.println("set num_d_per_dgroup [expr " + dwidth + " / $dgroups]");

        // Each pass resolves one K/Kn pair and the D and BWSn pins of the read groups it covers.
        out.println("for {set i 0} {$i < $dgroups} {incr i} {");

        switch (family) {
          case STRATIXIII:
          case STRATIXIV:
          case HARDCOPYIII:
          case HARDCOPYIV:
            switch (lang) {
              case VERILOG:
                // K and Kn are the true and inverted outputs of the same differential buffer,
                // indexed by $i.
                k_str = "${instname}_alt_mem_phy_inst|clk|DDR_CLK_OUT\\[$i\\].mem_clk_pdiff|o";
                kn_str = "${instname}_alt_mem_phy_inst|clk|DDR_CLK_OUT\\[$i\\].mem_clk_pdiff|obar";
                // The D and BWS patterns use $j, the inner loop variable, so each one is expanded
                // once per covered read group.
                d_str = "${instname}_alt_mem_phy_inst|dpio|dqs_group\\[$j\\].dq\\[*\\].*dq_pad|ddr_qdr_dq_ddio_out_gen.dq_ddio_inst|dataout";
                bws_str = "${instname}_alt_mem_phy_inst|dpio|dqs_group\\[$j\\].dm_gen.dm_pad_gen\\[*\\].dm_pad|ddr_qdr_dm_ddio_gen.dm_ddio_inst|dataout";
                break;
              default:
                throw new RuntimeException("Don't know about :" + lang);
            }
            out.println("  set k " + k_str);
            out.println("  set kn " + kn_str);
            out.println("  set bws_p [list]");
            out.println("  set d_p [list]");
            // Write group i covers read groups i*n up to (i+1)*n - 1. With n = 2, group 1 covers
            // read groups 2 and 3.
            out.println("  for {set j [expr $i * $dqsgroups_per_dgroup]} {$j < [expr ($i + 1) * $dqsgroups_per_dgroup]} {incr j} {");
            out.println("    set d  " + d_str);
            out.println("    set d_p [concat $d_p [map_get_node_name [walk_to_pins fanout [get_pins -compatibility_mode $d]]]]");
            // BWS lookups are emitted only when DM pins are enabled. Otherwise bws_p stays the
            // empty list set above.
            if (has_DM) {
              out.println("    set bws " + bws_str);
              out.println("    set bws_p [concat $bws_p [map_get_node_name [walk_to_pins fanout [get_pins -compatibility_mode $bws]]]]");
            }
            out.println("  }");
            if (has_DM) {
              num_bws_pins = Utils.paramI(priv, "MEM_IF_DM_WIDTH");
              // The expected BWSn count per write group is MEM_IF_DM_WIDTH / dgroups. For example,
              // 4 pins over 2 groups expects 2.
              out.println("  if { [llength $bws_p] != [expr " + num_bws_pins + " / $dgroups]} { post_sdc_message critical_warning \"Could not find BWSn pin for K pin number $i\" } ");
            } else {
              out.println("  set bws_p [list]");
              num_bws_pins = 0;
            }
            out.println("  set k_p [map_get_node_name [walk_to_pins fanout [get_pins -compatibility_mode $k]]]");
            out.println("  if { [llength $k_p] != 1} { post_sdc_message critical_warning \"Could not find K pin number $i\" } ");
            out.println("  set kn_p [map_get_node_name [walk_to_pins fanout [get_pins -compatibility_mode $kn]]]");
            out.println("  if { [llength $kn_p] != 1} { post_sdc_message critical_warning \"Could not find Kn pin number $i\" } ");

            out.println("  if { [llength $d_p] != $num_d_per_dgroup} { post_sdc_message critical_warning \"Could not find correct number of D pins for K pin $i. Found [llength $d_p] pins. Expecting $num_d_per_dgroup.\" } ");
            // A write-group record is {K, BWS list, D list, Kn}, the same shape as the read-group
            // records. It is stored under pins_t(dgroup).
            out.println("  set dgroup [list [lindex $k_p 0] $bws_p $d_p [lindex $kn_p 0]]");
            out.println("  lappend pins_t(dgroup) $dgroup");
            out.println("}");
            break;
          default:
            throw new RuntimeException("Don't know about family " + family);
        }
        break;
        
      case STRATIXII:
      case STRATIXIIGX:
      case HARDCOPYII:
      case STRATIXIIGXLITE:
      default:
        throw new RuntimeException("Don't know about family " + family);
    }
  }
  
  /**
   * Integer division truncates, so 20/8 gives 2. A zero mem_if_dq_per_dqs throws
   * ArithmeticException. Both the DDR and the QDR loops use this count.
   */
  public static int calcDQSGroups(IModule priv) {
    return Utils.paramI(priv, "mem_if_dwidth") / Utils.paramI(priv, "mem_if_dq_per_dqs");
  }

  /**
   * Returns the clock pair count unchanged. The generated Tcl may then clamp it against the
   * read-group count.
   */
  public static int calcQDRDGroups(IModule priv) {
    return Utils.paramI(priv, "mem_if_clk_pair_count");
  }

}
