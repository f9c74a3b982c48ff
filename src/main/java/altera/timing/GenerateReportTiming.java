/*
 * Generates a Tcl script that reports memory-interface timing margins for one core; writeFile
 * streams the whole script to the PrintWriter and calls the other write* helpers in the order the
 * script must define and then use its procedures and variables. Settings come from the priv
 * module, and device figures come from a Datasheet built in the constructor. The script re-runs
 * itself under the timing analyzer when needed, emits report_timing panels per instance and
 * operating condition, and can verify high-performance timing assumptions and compute analytic
 * setup/hold margins. It then sorts every collected summary row into a report table and a CSV
 * file. The two uncertainty lists are the only mutable state, filled by
 * initStratixIIResyncPostamble and read again by writeHardcopyTimingPanel.
 */
package altera.timing;

import altera.gen.FileGenerator;
import altera.gen.GenUtils;
import altera.gen.GenUtils.DatapathType;
import altera.gen.GenerateFailed;
import altera.timing.Datasheet.DSParam;
import altera.timing.Help.ETimingHelp;
import altera.util.EMemoryType;
import altera.util.TclEncoder;
import altera.util.Term;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.ESpeedGrade;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class GenerateReportTiming extends FileGenerator {
   /**
    * Source of every configuration value read here, such as family, memory type, clock rates and
    * timing parameters. Getters are called with fixed keys, so a key the module lacks fails at
    * generation time.
    */
   private final IModule priv;
   private final String corename;
   /**
    * Name of a Tcl boolean the generated script reads but never sets; it selects between measured
    * report panels and the analytic margin blocks.
    */
   private final String USE_MACRO_TIMING_VAR;
   /**
    * Device figures for the configured family, speed grade and DQS delay-buffer count, used for
    * Cyclone-style duty-cycle distortion and the uncertainty terms from addTermForDatasheet.
    */
   private final Datasheet datasheet;
   
   // Stratix II Resync/Postamble
   private ArrayList<Term> resync_uncertainty = null;
   /**
    * Both uncertainty lists stay null until initStratixIIResyncPostamble runs, so
    * writeHardcopyTimingPanel depends on writeStratixIIResyncPostamble having been called on the
    * same instance first.
    */
   private ArrayList<Term> postamble_uncertainty = null;
   private final Help help;
   
   /**
    * Reads family, speed grade and the DQS delay-buffer count from priv once, so the datasheet
    * reflects the module settings at construction time and not at writeFile time.
    */
   public GenerateReportTiming(String corename, HDLLanguage lang, IModule priv) {
      this.help = new Help();
      this.corename = corename;
      this.priv = priv;
      EDeviceFamily family = Utils.deviceFamilyFromAnything(priv.getValueString("family"));
      ESpeedGrade sg = Utils.speedGradeFromString(this.priv.getValueString("speed_grade"));
      int numDQSDelayBuffers = Utils.getNumberofDQSDelayBuffers(this.priv);
      this.datasheet = Datasheet.newDatasheet(family, sg, numDQSDelayBuffers);
      // For corename "ddr_core" the Tcl variable is ddr_core_use_high_performance_timing, so every
      // core gets its own switch inside a shared interpreter.
      this.USE_MACRO_TIMING_VAR = corename + "_use_high_performance_timing";
   }

   @Override
   public String getFileName() {
      // The generated script recovers its corename with the regexp (.*)_report_timing.tcl on its
      // own file name, so this suffix and that pattern must stay in step.
      return corename + "_report_timing.tcl";
   }

   // Writes the priv param (expressed in ps) out as the tcl variable tclName (expressed in ns)
   private void writeParamNsPs(PrintWriter out, String tclName, String param) {
      GenUtils.writeParamNsPs(priv, out, tclName, param);
   }

   /**
    * Selects which pair of checks a panel runs: setup and hold, recovery and removal for
    * asynchronous reset paths, or setup alone.
    */
   public enum ReportPanelTypes {
      SETUPHOLD, RECOVERY_REMOVAL, SETUPONLY
   };

   /**
    * Writes one or two report_timing commands, each capped at 100 paths and shown in a panel
    * titled "$instname <name> (<check>)", and stores their results in res_0 and res_1. Element 1
    * of each result goes into the summary row as the setup and hold value. For example, name
    * "Write" with SETUPHOLD produces the panels "Write (setup)" and "Write (hold)" and the summary
    * label "Write ($opcname)".
    */
   public void writeReportPanel(PrintWriter out, String name, String reportcmd,
         ReportPanelTypes type) {
      out.println("# " + name);
      String[] suhold;
      switch (type) {
      case SETUPHOLD:
         suhold = new String[] { "setup", "hold" };
         break;
      case RECOVERY_REMOVAL:
         suhold = new String[] { "recovery", "removal" };
         break;
      case SETUPONLY:
         suhold = new String[] { "setup" };
         // A setup-only panel never runs a second command, so res_1 is preset to a two-element
         // list whose element 1 is empty. The summary row then carries an empty hold value, which
         // the summary printer later leaves unformatted and uncoloured.
         out.println("set res_1 [list xxx \"\"]");
         break;
      default:
         throw new RuntimeException("assert:" + type);
      }
      int i = 0;
      for (String suh : suhold) {
         String panelname = name + " (" + suh + ")";
         // TclEncoder.encode escapes the panel name, which is placed inside double quotes together
         // with the runtime $instname.
         String fullreportcmd = reportcmd + " -npaths 100 -panel_name \"$instname "
               + TclEncoder.encode(panelname) + "\"" + " -" + suh;
         out.println("set res_" + (i++) + " [" + fullreportcmd + "]");
      }
      // Every panel uses order 0, so sort_proc orders panel rows by path label and then by corner.
      writeLappendSummary(out, 0, name, "[lindex $res_0 1]", "[lindex $res_1 1]");
      out.println("");
   }

   public void writeReportPanel(PrintWriter out, String name, String reportcmd) {
      writeReportPanel(out, name, reportcmd, ReportPanelTypes.SETUPHOLD);
   }

   /**
    * The family argument plays no part in the result, which depends only on whether
    * GenUtils.dqIsMacro holds for priv. The same test gates the verify procedure and its
    * per-condition call in writeFile.
    */
   public boolean familyHasAssumptions(EDeviceFamily family) {
      boolean result;
      result = GenUtils.dqIsMacro(priv);
      return result;
   }

   /**
    * These five families are exactly the cases writeVerifyAssumptions switches on before it emits
    * the DLL lookup procedures, so a family added here must also be handled there.
    */
   public boolean familyHasDLL(EDeviceFamily family) {
      return family == EDeviceFamily.STRATIXIII || family == EDeviceFamily.STRATIXIV
            || family == EDeviceFamily.HARDCOPYIII || family == EDeviceFamily.HARDCOPYIV
            || family == EDeviceFamily.ARRIAII;
   }

   /**
    * Emits the generic netlist walker that the DLL and PLL lookups rely on. It loads the atoms
    * package and reads the atom netlist once at script top level, before any traversal runs.
    */
   public void writeTraverseAtomPath(PrintWriter out) {
      out.println("load_package atoms");
      out.println("read_atom_netlist");
      out.println("");
      // Each path point is {atom_type direction port_type ?-optional?}. The current atom must have
      // atom_type; "end" checks that the current output port has port_type, "fanin" moves to the
      // driver of the input port of that type, and "fanout" moves to every sink of the output port
      // of that type. Each step consumes one point, and the result is a list of {atom_id oterm_id}
      // pairs.
      out.println("proc traverse_atom_path {atom_id atom_oport_id path} {");
      out.println("	# Return list of {atom oterm_id} pairs by tracing the atom netlist starting from the given atom_id through the given path");
      out
            .println("	# Path consists of list of {atom_type fanin|fanout|end <port_type> <-optional>}");
      out.println("	set result [list]");
      // An empty path returns an empty list, so a walk that runs out of points before an "end"
      // point finds nothing.
      out.println("	if {[llength $path] > 0} {");
      out.println("		set path_point [lindex $path 0]");
      out.println("		set atom_type [lindex $path_point 0]");
      out.println("		set next_direction [lindex $path_point 1]");
      out.println("		set port_type [lindex $path_point 2]");
      out.println("		set atom_optional [lindex $path_point 3]");
      out.println("		if {[get_atom_node_info -key type -node $atom_id] == $atom_type} {");
      out.println("			if {$next_direction == \"end\"} {");
      out
            .println("				if {[get_atom_port_info -key type -node $atom_id -port_id $atom_oport_id -type oport] == $port_type} {");
      out.println("					lappend result [list $atom_id $atom_oport_id]");
      out.println("				}");
      // When fanin reaches a sink, the source output terminal travels with the driving atom, so a
      // later "end" point can test that terminal's port type.
      out.println("			} elseif {$next_direction == \"fanin\"} {");
      out
            .println("				set atom_iport [get_atom_iport_by_type -node $atom_id -type $port_type]");
      out.println("				if {$atom_iport != -1} {");
      out
            .println("					set iport_fanin [get_atom_port_info -key fanin -node $atom_id -port_id $atom_iport -type iport]");
      out.println("					set source_atom [lindex $iport_fanin 0]");
      out.println("					set source_oterm [lindex $iport_fanin 1]");
      out
            .println("					set result [traverse_atom_path $source_atom $source_oterm [lrange $path 1 end]]");
      out.println("				}");
      // Fanout sinks are entered with port id -1, because only the atom matters for the next
      // point. Results from all branches are merged without duplicates, since several sinks can
      // lead back to the same atom.
      out.println("			} elseif {$next_direction == \"fanout\"} {");
      out
            .println("				set atom_oport [get_atom_oport_by_type -node $atom_id -type $port_type]");
      out.println("				if {$atom_oport != -1} {");
      out
            .println("					set oport_fanout [get_atom_port_info -key fanout -node $atom_id -port_id $atom_oport -type oport]");
      out.println("					foreach dest $oport_fanout {");
      out.println("						set dest_atom [lindex $dest 0]");
      out.println("						set dest_iterm [lindex $dest 1]");
      out
            .println("						set fanout_result_list [traverse_atom_path $dest_atom -1 [lrange $path 1 end]]");
      out.println("						foreach fanout_result $fanout_result_list {");
      // lsearch compares whole {atom oterm} pairs, so the same atom reached through two different
      // output terminals is kept twice.
      out.println("							if {[lsearch $result $fanout_result] == -1} {");
      out.println("								lappend result $fanout_result");
      out.println("							}");
      out.println("						}");
      out.println("					}");
      out.println("				}");
      out.println("			} else {");
      out.println("				error \"Unexpected path\"");
      out.println("			}");
      // When a point does not match and carries -optional, the same atom and port are tried
      // against the rest of the path, which skips that stage. A required point that does not match
      // ends the walk with an empty result.
      out.println("		} elseif {$atom_optional == \"-optional\"} {");
      out
            .println("			set result [traverse_atom_path $atom_id $atom_oport_id [lrange $path 1 end]]");
      out.println("		}");
      out.println("	}");
      out.println("	return $result");
      out.println("}");
      out.println("");
   }

   /**
    * Emits two lookups from a DQS pin to the DLL that feeds its delay chain. Both report problems
    * by appending to a message list that belongs to the caller, through upvar.
    */
   public void writeGetStratixIIIDLL(PrintWriter out) {
      out.println("proc traverse_to_dll_id {dqs_pin msg_list_name} {");
      out.println("	upvar 1 $msg_list_name msg_list");
      out.println("	set dqs_pin_id [get_atom_node_by_name -name $dqs_pin]");
      out
            .println("	set dqs_to_dll_path [list {IO_PAD fanout PADOUT} {IO_IBUF fanout O} {DQS_DELAY_CHAIN fanin DELAYCTRLIN} {DLL end DELAYCTRLOUT}]");
      out
            .println("	set dll_id_list [traverse_atom_path $dqs_pin_id -1 $dqs_to_dll_path]");
      out.println("	set dll_id -1");
      // Exactly one match yields its atom id. Zero or several matches append an error message and
      // return -1.
      out.println("	if {[llength $dll_id_list] == 1} {");
      out.println("		set dll_atom_oterm_pair [lindex $dll_id_list 0]");
      out.println("		set dll_id [lindex $dll_atom_oterm_pair 0]");
      out.println("	} elseif {[llength $dll_id_list] > 1} {");
      out.println("		lappend msg_list \"Error: Found more than 1 DLL\"");
      out.println("	} else {");
      out.println("		lappend msg_list \"Error: DLL not found\"");
      out.println("	}");
      out.println("	return $dll_id");
      out.println("}");
      out.println("");
      // Converts the id to the DLL's node name and returns an empty string when the lookup failed,
      // so verify_assumptions still gets a -dll argument.
      out.println("proc traverse_to_dll {dqs_pin msg_list_name} {");
      out.println("	upvar 1 $msg_list_name msg_list");
      out.println("	set dll_id [traverse_to_dll_id $dqs_pin msg_list]");
      out.println("	if {$dll_id != -1} {");
      out.println("		set result [get_atom_node_info -key name -node $dll_id]");
      out.println("	} else {");
      out.println("		set result \"\"");
      out.println("	}");
      out.println("	return $result");
      out.println("}");
      out.println("");
   }

   /**
    * Emits a lookup from an output pin back to the PLL output clock that drives it. An empty pin
    * name returns an empty string without posting any message.
    */
   public void writeGetDDIOOutClock(PrintWriter out, EDeviceFamily family) {
      out.println("# Get the fitter name of the PLL output driving the given pin");
      out.println("proc traverse_to_ddio_out_pll_clock {pin msg_list_name} {");
      out.println("	upvar 1 $msg_list_name msg_list");
      out.println("	set result \"\"");
      out.println("	if {$pin != \"\"} {");
      out.println("		set pin_id [get_atom_node_by_name -name $pin]");
      // The path lists differ by family. The first set allows two optional delay chains and an
      // optional output phase-alignment stage between the DDIO register and the clock buffer. The
      // other set goes straight from the DDIO output, through an optional clock buffer, to the
      // PLL.
      switch (family) {
      case STRATIXIII:
      case STRATIXIV:
      case HARDCOPYIII:
      case HARDCOPYIV:
         out
               .println("		set pin_to_pll_path [list {IO_PAD fanin PADIN} {IO_OBUF fanin I} {PSEUDO_DIFF_OUT fanin I -optional} {DELAY_CHAIN fanin DATAIN -optional} {DELAY_CHAIN fanin DATAIN -optional} {DDIO_OUT fanin CLKHI -optional} {OUTPUT_PHASE_ALIGNMENT fanin CLK -optional} {CLKBUF fanin INCLK -optional} {PLL end CLK}]");
         break;

      case CYCLONEIII:
      case TARPON:
      case ARRIAII:
         out
               .println("		set pin_to_pll_path [list {IO_PAD fanin PADIN} {IO_OBUF fanin I} {PSEUDO_DIFF_OUT fanin I -optional} {DDIO_OUT fanin CLKHI -optional} {CLKBUF fanin INCLK -optional} {PLL end CLK}]");
         break;

      // Families outside both groups stop generation here with a RuntimeException.
      default:
         throw new RuntimeException("assert");
      }
      // A single match returns the name of the PLL output port; any other count appends an error
      // naming the pin and leaves the result empty.
      out.println("		set pll_id_list [traverse_atom_path $pin_id -1 $pin_to_pll_path]");
      out.println("		if {[llength $pll_id_list] == 1} {");
      out.println("			set atom_oterm_pair [lindex $pll_id_list 0]");
      out
            .println("			set result [get_atom_port_info -key name -node [lindex $atom_oterm_pair 0] -port_id [lindex $atom_oterm_pair 1] -type oport]");
      out.println("		} else {");
      out.println("			lappend msg_list \"Error: PLL clock not found for $pin\"");
      out.println("		}");
      out.println("	}");
      out.println("	return $result");
      out.println("}");
      out.println("");
   }

   /**
    * Writes the deskew mode strings and four integer deskew settings as top-level Tcl variables
    * for every memory type. $write_deskew_t10 is later passed to
    * verify_high_performance_timing_assumptions, and $write_deskew_mode and $read_deskew_mode feed
    * get_tccs and get_tsw, so these variables must be set before those calls.
    */
   public void writeDdr3DeskewTimingParameters(PrintWriter out) {
      String[] settings = { "write_deskew_mode", "read_deskew_mode" };
      for (String k : settings) {
         String v = priv.getValueString(k);
         TclEncoder.writeSet(out, k, v);
      }
      // priv.getValue returns an Integer that is unboxed with intValue, so each of these keys
      // needs a value in the module.
      String[] integerSettings = { "write_deskew_t10", "write_deskew_t9i", "write_deskew_t9ni",
            "write_deskew_range" };
      for (String k : integerSettings) {
         Integer v = priv.getValue(k, Integer.class);
         TclEncoder.writeSet(out, k, v.intValue());
      }
      out.println("");
   }

   /**
    * Writes the helper procedures and then verify_high_performance_timing_assumptions. That
    * procedure gathers read and write pin groups, clock pairs and PLL clocks for one instance,
    * calls verify_assumptions, posts every failed assumption, and returns 1 only when no errors
    * were counted. Memory types other than the five handled below stop generation.
    */
   public void writeVerifyAssumptions(PrintWriter out, EDeviceFamily family) {
      EMemoryType memory_type = EMemoryType.fromString(priv
            .getValueString("mem_if_memtype"));
      String dll_option = "";
      String dqsn_option = "";
      String mimic_option = "";
      String memory_type_string = "";
      switch (memory_type) {
      case DDR:
         memory_type_string = "ddr";
         break;
      case DDR2:
         memory_type_string = "ddr2";
         break;
      case DDR3:
         memory_type_string = "ddr3";
         break;
      case QDR2:
         memory_type_string = "qdr2";
         break;
      case QDR2P:
         memory_type_string = "qdr2p";
         break;
      default:
         throw new RuntimeException("assert");
      }

      // The walker has to be written first, because the DLL and PLL lookup procedures written next
      // call it.
      writeTraverseAtomPath(out);
      if (familyHasDLL(family)) {
         switch (family) {
         case STRATIXIII:
         case STRATIXIV:
         case HARDCOPYIII:
         case HARDCOPYIV:
         case ARRIAII:
            writeGetStratixIIIDLL(out);
            break;
         default:
            throw new RuntimeException("assert");
         }
      }
      writeGetDDIOOutClock(out, family);
      out
            .println("proc verify_high_performance_timing_assumptions {instname pin_array_name write_deskew_t10} {");
      // pins is the caller's array filled by get_ddr_pins. The keys read here are ck_p, ck_n,
      // dqsgroup and, for QDR, dgroup.
      out.println("	upvar 1 $pin_array_name pins");
      out.println("	set num_errors 0");
      out.println("	load_package verify_ddr");
      out.println("	set ck_pins [lsort $pins(ck_p)]");
      out.println("	set ckn_pins [lsort $pins(ck_n)]");
      out.println("	set ck_ckn_pairs [list]");
      out.println("	set failed_assumptions [list]");
      out.println("");
      // CK and CK# pins are paired by position after sorting, so sorted lists {a0 a1} and {b0 b1}
      // give pairs {a0 b0} {a1 b1}. The counts must match and be nonzero; otherwise one error is
      // recorded and no pairs are formed.
      out
            .println("	if {[llength $ck_pins] > 0 && [llength $ck_pins] == [llength $ckn_pins]} {");
      out
            .println("  \t\tfor {set ck_index 0} {$ck_index != [llength $ck_pins]} {incr ck_index} {");
      out
            .println("    \t\tlappend ck_ckn_pairs [list [lindex $ck_pins $ck_index] [lindex $ckn_pins $ck_index]]");
      out.println("		}");
      out.println("	} else {");
      out.println("		incr num_errors");
      out
            .println("		lappend failed_assumptions \"Error: Could not locate same number of CK pins as CK# pins\"");
      out.println("	}");
      out.println("");
      out.println("	set read_pins_list [list]");
      out.println("	set write_pins_list [list]");
      boolean has_dqsn;
      switch (memory_type) {
      case DDR:
      case DDR2:
      case DDR3:
         Integer cs_per_dimm = priv.getValue("mem_if_cs_per_dimm", Integer.class);
         Integer cs_width = priv.getValue("mem_if_cs_width", Integer.class);
         // A chip-select warning also increments num_errors, which skips verify_assumptions and
         // triggers the final critical warning, although no failed_assumptions entry is added for
         // it.
         if (cs_per_dimm > 1) {
            out
                  .println("	post_message -type warning \"Timing Analysis for multiple chip select DDR/DDR2/DDR3-SDRAM configurations is preliminary (memory interface is configured with "
                        + cs_per_dimm + " chip selects per DIMM)\"");
            out.println("	incr num_errors");
         }
         if (cs_width > 1) {
            out
                  .println("	post_message -type warning \"Timing Analysis for multiple chip select DDR/DDR2/DDR3-SDRAM configurations is preliminary (memory interface has a chip select width of "
                        + cs_width + ")\"");
            out.println("	incr num_errors");
         }
         // Any value other than "true", compared without regard to case, leaves DQS# out and
         // suppresses the clock-pair lists and the -read_clock_pairs and -write_clock_pairs
         // options.
         has_dqsn = priv.getValueString("mem_if_dqsn_en").equalsIgnoreCase("true");
         // The first sorted CK pin serves as the mimic pin; with no CK pins, lindex yields an
         // empty string, but num_errors is already nonzero in that case.
         mimic_option = "-mimic_pin [lindex $ck_pins 0]";
         if (has_dqsn) {
            out.println("	set read_clock_pairs [list]");
            out.println("	set write_clock_pairs [list]");
         }
         // A dqsgroup is {dqs dm_list dq_list dqsn}. Reads are checked on DQ alone, and writes on
         // DQ and DM together, both against the same DQS strobe.
         out.println("	foreach dqsgroup $pins(dqsgroup) {");
         out.println("		set dqs [lindex $dqsgroup 0]");
         out.println("		set dq_list [lindex $dqsgroup 2]");
         out.println("		lappend read_pins_list [list $dqs $dq_list]");
         out.println("		set dm_list [lindex $dqsgroup 1]");
         out.println("		lappend write_pins_list [list $dqs [concat $dq_list $dm_list]]");
         if (has_dqsn) {
            out.println("		set dqsn [lindex $dqsgroup 3]");
            out.println("		lappend read_clock_pairs [list $dqs $dqsn]");
         }
         out.println("	}");
         // For DDR types the write clock pairs are the same DQS/DQS# pairs as the read ones.
         if (has_dqsn) {
            out.println("	set write_clock_pairs $read_clock_pairs");
         }
         out.println("	set all_write_dqs_list [get_all_dqs_pins $pins(dqsgroup)]");
         out.println("	set all_d_list [get_all_dq_pins $pins(dqsgroup)]");
         break;
      case QDR2:
      case QDR2P:
         // QDR always has complementary clocks. Reads use the dqsgroup echo clocks, and writes use
         // each dgroup's {k dm_list d_list kn} with its own K/K# pair.
         has_dqsn = true;
         mimic_option = "";
         out.println("  set read_clock_pairs [list]");
         out.println("  set write_clock_pairs [list]");
         out.println("  foreach dqsgroup $pins(dqsgroup) {");
         out.println("    set dqs [lindex $dqsgroup 0]");
         out.println("    set dq_list [lindex $dqsgroup 2]");
         out.println("    lappend read_pins_list [list $dqs $dq_list]");
         out.println("    set dqsn [lindex $dqsgroup 3]");
         out.println("    lappend read_clock_pairs [list $dqs $dqsn]");
         out.println("  }");
         out.println("  foreach dgroup $pins(dgroup) {");
         out.println("    set k [lindex $dgroup 0]");
         out.println("    set dm_list [lindex $dgroup 1]");
         out.println("    set d_list [lindex $dgroup 2]");
         out.println("    set kn [lindex $dgroup 3]");
         out.println("    lappend write_pins_list [list $k [concat $d_list $dm_list]]");
         out.println("    lappend write_clock_pairs [list $k $kn]");
         out.println("  }");
         out.println("  set all_write_dqs_list [get_all_dqs_pins $pins(dgroup)]");
         out.println("  set all_d_list [get_all_dq_pins $pins(dgroup)]");
         break;
      default:
         throw new RuntimeException("assert");
      }
      // An interface with no DQS groups counts as an error, so the DLL lookup below, which needs a
      // DQS pin, is not reached.
      out.println("	if {[llength $pins(dqsgroup)] == 0} {");
      out.println("		incr num_errors");
      out.println("		lappend failed_assumptions \"Error: Could not locate DQS pins\"");
      out.println("	}");
      out.println("");
      // The netlist lookups and the verification call run only when the pin checks above found no
      // error.
      out.println("	if {$num_errors == 0} {");
      out.println("		set msg_list [list]");
      if (familyHasDLL(family)) {
         // $dqs still holds the strobe from the last loop iteration, so the DLL is the one feeding
         // the last DQS group's delay chain.
         out.println("		set dll_name [traverse_to_dll $dqs msg_list]");
         dll_option = "-dll $dll_name";
      }
      // The first pin of each list stands for its whole group when the driving PLL clock is looked
      // up; a failed lookup adds to msg_list instead of stopping.
      out
            .println("		set clk_to_write_d [traverse_to_ddio_out_pll_clock [lindex $all_d_list 0] msg_list]");
      out
            .println("		set clk_to_write_clock [traverse_to_ddio_out_pll_clock [lindex $all_write_dqs_list 0] msg_list]");
      out
            .println("		set clk_to_ck_ckn [traverse_to_ddio_out_pll_clock [lindex $ck_pins 0] msg_list]");
      out.println("");
      // Any lookup message also sets verify_assumptions_exception to 1, so besides the message
      // itself the generic "could not be verified" error is added.
      out.println("		foreach msg $msg_list {");
      out.println("			set verify_assumptions_exception 1");
      out.println("			incr num_errors");
      out.println("			lappend failed_assumptions $msg");
      out.println("		}");
      out.println("");
      out.println("		if {$num_errors == 0} {");
      if (has_dqsn) {
         dqsn_option = "-read_clock_pairs $read_clock_pairs -write_clock_pairs $write_clock_pairs";
      }
      // mem_var collects optional {name value} pairs. For a discrete DDR3 device it becomes "
      // {write_deskew_t10 $write_deskew_t10} {leveled 0}", which is written inside double quotes
      // so Tcl substitutes the deskew value at run time.
      String mem_var = "";
      if (memory_type == EMemoryType.QDR2 || memory_type == EMemoryType.QDR2P) {
         if (priv.getValue("mem_if_pseudo_x36", String.class)
               .equalsIgnoreCase("Enabled")) {
            mem_var += " {pseudo_x36 1}";
         }
      } else if (memory_type == EMemoryType.DDR3) {
         mem_var += " {write_deskew_t10 $write_deskew_t10}";
      }

      if (memory_type == EMemoryType.DDR3
            && priv.getValueString("chip_or_dimm").equalsIgnoreCase("Discrete Device")) {
         mem_var += " {leveled 0}";
      }
      // The -mem_var option is passed only when at least one pair was added, so DDR and DDR2 calls
      // leave it out entirely.
      if (mem_var.length() > 0) {
         out.println("			set mem_var \"" + mem_var + "\"");
         mem_var = " -mem_var $mem_var";
      }
      // Options that do not apply stay empty strings, which leaves extra spaces in the command,
      // harmless to the Tcl parser.
      String verify_assumptions_cmd = "verify_assumptions -memory_type "
            + memory_type_string + mem_var + " -read_pins_list $read_pins_list"
            + " -write_pins_list $write_pins_list"
            + " -ck_ckn_pairs $ck_ckn_pairs" + " -clk_to_write_d $clk_to_write_d"
            + " -clk_to_write_clock $clk_to_write_clock"
            + " -clk_to_ck_ckn $clk_to_ck_ckn " + mimic_option + " " + dll_option + " "
            + dqsn_option;
      out.println("			#puts \"calling " + verify_assumptions_cmd + "\"");
      out.println("			set verify_assumptions_exception 0");
      out.println("			set verify_assumptions_result {0}");
      // catch returns 0 on success and stores the procedure's result, whose first element is an
      // error count and whose remaining elements are messages; a Tcl error returns nonzero and
      // stores the error text.
      out.println("			set verify_assumptions_exception [catch {"
            + verify_assumptions_cmd + "} verify_assumptions_result]");
      out.println("			if {$verify_assumptions_exception == 0} {");
      out.println("				incr num_errors [lindex $verify_assumptions_result 0]");
      out
            .println("				set failed_assumptions [concat $failed_assumptions [lrange $verify_assumptions_result 1 end]]");
      out.println("			}");
      out.println("		}");
      // verify_assumptions_exception is set on every path that reaches this point: to 1 by each
      // lookup message, or to 0 just before the catch.
      out.println("		if {$verify_assumptions_exception != 0} {");
      out
            .println("			lappend failed_assumptions \"Error: Macro timing assumptions could not be verified\"");
      out.println("			incr num_errors");
      out.println("		}");
      out.println("	}");
      out.println("");
      out.println("	if {$num_errors != 0} {");
      out
            .println("		for {set i 0} {$i != [llength $failed_assumptions]} {incr i} {");
      out.println("			set raw_msg [lindex $failed_assumptions $i]");
      // A message such as "Critical Warning: x" splits into type and text, and regsub replaces the
      // first space to give Critical_Warning for post_message. An "Error" type is downgraded to
      // critical_warning, and text without a known prefix is posted as info.
      out
            .println("			if {[regexp {^\\W*(Info|Extra Info|Warning|Critical Warning|Error): (.*)$} $raw_msg -- msg_type msg]} {");
      out.println("				regsub \" \" $msg_type _ msg_type");
      out.println("				if {$msg_type == \"Error\"} {");
      out.println("					set msg_type \"critical_warning\"");
      out.println("				}");
      out.println("				post_message -type $msg_type $msg");
      out.println("			} else {");
      out.println("				post_message -type info $raw_msg");
      out.println("			}");
      out.println("		}");
      out
            .println("		post_message -type critical_warning \"Read Capture and Write timing analyses may not be valid due to violated timing model assumptions\"");
      out.println("	}");
      // The caller stores this in assumptions_valid: 1 when no errors were counted, 0 otherwise.
      out.println("	return [expr $num_errors == 0]");
      out.println("}");
      out.println("");
   }

   /**
    * A row is {corner order label setup hold}, where corner is the runtime $opcname, and the label
    * also shows the corner, as in "Write (Slow 85C Model)". Setup and hold are inserted verbatim,
    * so they may be Tcl variable references or bracketed commands.
    */
   public void writeLappendSummary(PrintWriter out, int order, String pathname, String setup,
         String hold) {
      out.println("lappend summary [list $opcname " + order + " \""
            + TclEncoder.encode(pathname) + " ($opcname)\" " + setup + " " + hold + "]");
   }

   /**
    * Writes the whole script in a fixed order: relaunch guard, corename and batch setup, global
    * parameters, optional verify procedures, per-instance report loop, analytic macro margins, and
    * then the sorted summary output for each instance.
    */
   @Override
   public void writeFile(PrintWriter out) throws IOException, GenerateFailed {
      EDeviceFamily family = Utils.deviceFamilyFromAnything(priv.getValueString("family"));
      boolean isStratixIIDatapath = GenUtils.isStratixIISeries(family);
      boolean isStratixIIIDatapath = GenUtils.isStratixIIISeries(family);
      boolean isCycloneIIIDatapath = GenUtils.isCycloneIIISeries(family);
      boolean isArriaIIDatapath = GenUtils.isArriaIISeries(family);

      // Families with DQS-based capture report read capture to the DQS input clocks; the remaining
      // Cyclone-series path reports to all registers instead.
      boolean has_dqs_based_capture = isStratixIIDatapath || isStratixIIIDatapath
            || isArriaIIDatapath;
      EMemoryType memory_type = EMemoryType
            .fromString(priv.getValueString("mem_if_memtype"));
      Utils.writeLegalNotice("##", out);

      out.println("");
      // Outside the timing analyzer, the script re-runs itself with the extra argument "batch",
      // relays the child's output line by line, and returns 0 before any analysis commands run.
      out
            .println("if { ![info exists quartus(nameofexecutable)] || $quartus(nameofexecutable) != \"quartus_sta\" } {");
      out.println("	puts \"Restarting in quartus_sta...\"");
      out.println("");
      out.println("	set cmd quartus_sta");
      out.println("	if { [info exists quartus(binpath)] } {");
      out.println("		set cmd [file join $quartus(binpath) $cmd]");
      out.println("	}");
      out.println("");
      // catch keeps a failing child run from aborting the relay; its output, error text included,
      // is still printed.
      out.println("	set res [catch { exec $cmd -t [info script] batch } output]");
      out.println("");
      out.println("	# This procedure is 'clever' in that it will write a message using");
      out.println("	# post_message if available and refert to puts otherwise.");
      out
            .println("	# if post_message fails, this procedure changes itself into one that");
      out.println("	# uses a simple 'puts' and continues.");
      // Each line is posted with a type parsed from its "Type: text" prefix and defaults to info.
      // The first failed post_message redefines out to plain puts, so every later line avoids the
      // retry.
      out.println("	proc out { msg } {");
      out.println("		set type info");
      out
            .println("		regexp {^\\W*(Info|Extra Info|Warning|Critical Warning|Error): (.*)$} $msg x type msg");
      out.println("		regsub \" \" $type _ type");
      out
            .println("		if { [catch { post_message -type $type $msg } res] } {");
      out.println("			proc out { msg } {puts $msg}");
      out.println("			out $msg");
      out.println("		}");
      out.println("	}");
      out.println("");
      out.println("	foreach line [split $output \\n] {");
      out.println("		out $line");
      out.println("	}");
      out.println("	return 0");
      out.println("}");
      out.println("");
      out.println("set scriptname [info script]");
      // For "mycore_report_timing.tcl" the regexp captures "mycore"; any other file name stops the
      // script with an error.
      out.println("if { ! [regexp (.*)_report_timing.tcl $scriptname _ corename] } {");
      out.println("	error \"Couldn't determine corename from $scriptname\"");
      out.println("}");
      out.println("");
      // In batch mode the script opens the single project found by globbing *.qpf, builds the
      // timing netlist, and lists every available operating condition. Interactively, opcs is one
      // empty entry, so each instance is analysed once under the current conditions without
      // switching.
      out.println("if {[namespace which -variable ::argv] != \"\" && [lindex $::argv 0] == \"batch\" } {");
      out.println("	post_message -type info \"Running in batch mode\"");
      out.println("");
      out.println("	set proj_name [glob *.qpf]");
      out
            .println("	project_open -revision [get_current_revision $proj_name] $proj_name");
      out.println("");
      out.println("	catch {delete_timing_netlist }");
      out.println("	create_timing_netlist");
      out.println("	read_sdc");
      out.println("");
      out.println("	set opcs [list]");
      out.println("	foreach_in_collection op [get_available_operating_conditions] {");
      out.println("		lappend opcs $op");
      out.println("	}");
      out.println("");
      out.println("	update_timing_netlist");
      out.println("} else {");
      out.println("	set opcs [list \"\"]");
      out.println("}");
      out.println("");
      GenUtils.writeHCIIClockUncertainty(out, family);
      // The deskew variables are written before the verify procedure and the macro blocks that
      // read them.
      writeDdr3DeskewTimingParameters(out);
      // The memory clock period is divided by 1000 into the same nanosecond units that
      // writeParamNsPs produces. It is written with 3 decimals, and the Java value is also
      // embedded as -config_period in the get_tccs and get_tsw commands.
      double period = Utils.memClockPeriodRoundedLikeTQ(
            priv.getValue("pll_ref_clk_mhz", Double.class),
            priv.getValue("mem_if_clk_mhz", Double.class)) / 1000.0;
      TclEncoder.writeSet(out, "period", period, 3);
      out.println("");
      // The verify procedures are defined only for macro DQ configurations, matching the call site
      // inside the operating-condition loop.
      if (familyHasAssumptions(family)) {
         writeVerifyAssumptions(out, family);
      }
      // Appends one pin to a key of the caller's array; for example, "ddr_pin ck_p X pins" adds X
      // to pins(ck_p).
      out.println("proc ddr_pin {n pin pin_array_name} {");
      out.println("	upvar 1 $pin_array_name pins");
      out.println("	lappend pins($n) $pin");
      out.println("}");
      out.println("");
      out.println("load_package report");
      out.println("load_report");
      out.println("");
      out.println("if { ! [timing_netlist_exist] } {");
      out
            .println("	post_message -type error \"Timing Netlist has not been created. Run the 'Update Timing Netlist' task first.\"");
      out.println("	return");
      out.println("}");
      out.println("");
      out.println("source \"${corename}_ddr_pins.tcl\"");
      out.println("");
      out.println("set corename [file tail $corename]");
      out.println("set instance_names [get_core_full_instance_list $corename]");
      out.println("");
      out
            .println("for {set inst_index 0} {$inst_index != [llength $instance_names]} {incr inst_index} {");
      out.println("	set full_instance_name [lindex $instance_names $inst_index]");
      out.println("	set instance_name [get_timequest_name $full_instance_name]");
      out.println("	set instname \"${instance_name}|${corename}\"");
      out.println("");
      out.println("	global TimeQuestInfo");
      out.println("	set family $TimeQuestInfo(family)");
      out.println("");
      // The pin lists are reset for each instance, because get_ddr_pins appends and would
      // otherwise mix in the previous instance's pins.
      out.println("	set pins(ck_p) [list]");
      out.println("	set pins(ck_n) [list]");
      out.println("	set pins(addrcmd) [list]");
      out.println("	set pins(addrcmd_2t) [list]");
      out.println("	set pins(dqsgroup) [list]");
      out.println("	set pins(dgroup) [list]");
      out.println("	get_ddr_pins $instname pins");
      out.println("	# Find all the DQ pins");
      out.println("	set alldqpins [list]");
      out.println("	set alldqdmpins [list]");
      out.println("	set alldqspins [list]");
      // All DQ, all DQ plus DM, and all DQS pins are flattened across groups for the report_timing
      // targets below, using the {dqs dm_list dq_list dqsn} layout.
      out.println("	foreach dqsgroup $pins(dqsgroup) {");
      out.println("		set alldqpins [concat $alldqpins [lindex $dqsgroup 2]]");
      out
            .println("		set alldqdmpins [concat $alldqdmpins [lindex $dqsgroup 2] [lindex $dqsgroup 1]]");
      out.println("		lappend alldqspins [lindex $dqsgroup 0]");
      out.println("	}");
      out.println("");
      // summary is reset for each instance, so each instance's CSV and panel hold only its own
      // rows.
      out.println("	set summary [list]");
      out.println("	foreach opc $opcs {");
      // update_timing_netlist must follow set_operating_conditions, so that each pass reports
      // delays for the newly selected corner.
      out.println("		if {$opc != \"\" } {");
      out.println("			set_operating_conditions $opc ");
      out.println("			update_timing_netlist");
      out.println("		}");
      out.println("");
      out
            .println("		set opcname [get_operating_conditions_info [get_operating_conditions] -display_name]");
      out.println("		set opcname [string trim $opcname]");
      out.println("");
      // HardCopy III and IV are excluded at run time from verification, which also requires the
      // macro-timing variable to be true.
      if (familyHasAssumptions(family)) {
         out.println("		if {$" + USE_MACRO_TIMING_VAR
               + " && $family != \"HardCopy III\" && $family != \"HardCopy IV\"} {");
         out
               .println("			set assumptions_valid [verify_high_performance_timing_assumptions $instname pins $write_deskew_t10]");
         out.println("		}");
         out.println("		# endif " + USE_MACRO_TIMING_VAR);
         out.println("");
      }
      // For macro DQ configurations the measured Write panel is emitted only when the macro-timing
      // variable is false; the analytic Write margin after the loop covers the true case.
      if (GenUtils.dqIsMacro(priv)) {
         out.println("		if {!$" + USE_MACRO_TIMING_VAR + "} {");
      }
      // For QDR the write targets come from the dgroup pins, because dqsgroup holds the read side.
      if (GenUtils.datapathType(priv) == DatapathType.DDR) {

         writeReportPanel(out, "Write",
               "report_timing -detail full_path -to [get_ports $alldqdmpins]");
      } else if (GenUtils.datapathType(priv) == DatapathType.QDR) {
         out
               .println("		set all_d_dm_list [concat [get_all_dq_pins $pins(dgroup)] [get_all_dm_pins $pins(dgroup)]]");
         writeReportPanel(out, "Write",
               "report_timing -detail full_path -to [get_ports $all_d_dm_list]");
      }

      if (GenUtils.dqIsMacro(priv)) {
         out.println("		}");
         out.println("		# endif !" + USE_MACRO_TIMING_VAR);
         out.println("");
      }

      writeReportPanel(out, "Address Command",
            "report_timing -detail full_path -to $pins(addrcmd)");
      if (GenUtils.datapathType(priv) == DatapathType.DDR) {
         // A dwidth_ratio of 4 adds a panel for the pins collected in pins(addrcmd_2t).
         if (priv.getValue("dwidth_ratio", Integer.class) == 4) {
            writeReportPanel(out, "Half Rate Address/Command",
                  "report_timing -detail full_path -to $pins(addrcmd_2t)");
         }
         if (memory_type.equals(EMemoryType.DDR) || memory_type.equals(EMemoryType.DDR2)) {
            // write DQS vs CK, path report for non-DDR3 memories.
            writeReportPanel(out, "DQS vs CK",
                  "report_timing -detail full_path -to [get_ports $alldqspins]");
         }
      }

      if (GenUtils.dqIsMacro(priv)) {
         out.println("		if {!$" + USE_MACRO_TIMING_VAR + "} {");
      }

      // The read capture and resync/postamble panels are gated on the macro-timing variable the
      // same way as the Write panel.
      if (has_dqs_based_capture) {
         writeReportPanel(
               out,
               "Read Capture",
               "report_timing -detail full_path -from [get_ports $alldqpins] -to_clock [get_clocks \"${instname}_ddr_dqsin_*\"]");
      } else {
         writeReportPanel(out, "Read Capture",
               "report_timing -detail full_path -from [get_ports $alldqpins] -to [all_registers]");
      }
      if (isStratixIIDatapath) {
         writeStratixIIResyncPostamble(out);
         writeStratixIIPostambleEnableDisable(out);
      }

      if (GenUtils.dqIsMacro(priv)) {
         out.println("		}");
         out.println("		# endif !" + USE_MACRO_TIMING_VAR);
         out.println("");
      }

      // Restricting the targets to registers under "$full_instance_name|" keeps other logic in the
      // design out of the Phy and Phy Reset panels.
      String onlyWithinInst = "[get_registers  \"$full_instance_name|*\" ]";
      writeReportPanel(out, "Phy", "report_timing -detail full_path -to "
            + onlyWithinInst);
      writeReportPanel(out, "Phy Reset", "report_timing -detail full_path -to "
            + onlyWithinInst, ReportPanelTypes.RECOVERY_REMOVAL);
      // No 'Mimic' report panel for Stratix III or Arria II.
      if (!(isStratixIIIDatapath || isArriaIIDatapath)) {
         // The Mimic panel is setup-only, so its summary row has an empty hold value.
         writeReportPanel(out, "Mimic",
               "report_timing -detail full_path -from $pins(ck_p) -to *",
               ReportPanelTypes.SETUPONLY);
      }
      out.println("}");
      // Rows added after the operating-condition loop are labelled "All Conditions", because the
      // analytic margins are computed once per instance, not once per corner.
      TclEncoder.writeSet(out, "opcname", "All Conditions");

      // The analytic margins below are emitted only for macro DQ configurations and are evaluated
      // only when the macro-timing variable is true at run time.
      if (GenUtils.dqIsMacro(priv)) {
         if (isStratixIIIDatapath || isArriaIIDatapath) {
            out.println("set tDCD 0.02");
            out.println("set tJITper 0.080");
            out.println("set tJITdty 0.070");
         } else if (isCycloneIIIDatapath) {
            // The datasheet duty-cycle figure is in ps; dividing by 1000 writes it in ns, as with
            // the other parameters.
            TclEncoder.writeSet(out, "tDCD_total",
                  datasheet.getValueI(Datasheet.DSParam.tDCD) / 1000.0, 3);
         }
         // The resync window is the clock period less both-sided DQS-to-CK skew, jitter, PHY step
         // and register-window terms, split evenly between setup and hold.
         if ((isStratixIIIDatapath || isArriaIIDatapath)
               && GenUtils.datapathType(priv) == DatapathType.DDR) {
            help.writeHelp(out, ETimingHelp.RESYNCSII);
            writeParamNsPs(out, "tDQSCK", "mem_tdqsck_ps");
            out.println("set fpga_leveling_step 0.050");
            out.println("set fpga_leveling_step_variation 0.019");
            out.println("");
            out.println("package require ::quartus::ddr_timing_model");
            out.println("");
            // dqs_phase_setting is the integer delay-chain setting passed to the jitter lookup,
            // whose ps result is divided by 1000.
            int dqs_delay_chain_length =
                  priv.getValue("dqs_phase_setting", Integer.class);
            out
                  .println("set DQS_clock_period_jitter [expr [get_integer_node_delay -integer "
                        + dqs_delay_chain_length
                        + " -parameters {IO MAX HIGH} -src DQS_JITTER]/1000.0]");
            out.println("set DQS_clock_skew 0.035");
            int pll_steps_per_cycle =
                  priv.getValue("pll_steps_per_cycle", Integer.class);
            // For example, a 2.5 ns period with 48 PLL steps per cycle gives steps of about 0.052
            // ns, so phy_uncertainty is about 0.208 ns.
            out.println("set pll_step_size [expr $period / " + pll_steps_per_cycle + "]");
            out.println("set phy_uncertainty [expr $pll_step_size * 4]");
            out.println("set resync_clock_skew 0.050");
            out.println("set resync_clock_jitter $tJITper");
            if (isArriaIIDatapath) {
               out.println("set resync_micro_tsu 0.09");
               out.println("set resync_micro_th 0.12");
            } else {
               out
                     .println("set resync_micro_tsu [expr [get_ff_node_delay -buried IN0_DFF -micro TSU -parameters {INPUT_PHASE_ALIGNMENT}]/1000.0]");
               out
                     .println("set resync_micro_th [expr [get_ff_node_delay -buried IN0_DFF -micro TH -parameters {INPUT_PHASE_ALIGNMENT}]/1000.0]");
            }
            if (memory_type.equals(EMemoryType.DDR2)
                  || memory_type.equals(EMemoryType.DDR)
                  || priv.getValueString("chip_or_dimm").equalsIgnoreCase(
                        "Discrete Device")) {
               // DDR, DDR2 and discrete DDR3 use this formula; leveled DDR3 goes to the next
               // branch, which adds read-leveling drift.
               out
                     .println("set resync_window [expr $period - 2 * $tDQSCK - 2 * $tJITper - 2 * $DQS_clock_period_jitter - $DQS_clock_skew - $phy_uncertainty - $resync_clock_skew - 2 * $resync_clock_jitter - $resync_micro_tsu - $resync_micro_th]");
            } else if (memory_type.equals(EMemoryType.DDR3)) {
               // Read-leveling drift is the number of whole leveling steps in one PLL step times
               // the per-step variation; for example, floor(0.052/0.050) = 1 gives 0.019 ns, which
               // is subtracted twice.
               out.println("set max_read_leveling_delay_steps [expr floor($pll_step_size / $fpga_leveling_step)]");
               out
                     .println("set read_leveling_delay_VT_variation [expr $max_read_leveling_delay_steps * $fpga_leveling_step_variation]");
               out
                     .println("set resync_window [expr $period - 2 * $tDQSCK - 2 * $tJITper - 2 * $DQS_clock_period_jitter - $DQS_clock_skew - 2 * $read_leveling_delay_VT_variation - $phy_uncertainty - $resync_clock_skew - 2 * $resync_clock_jitter - $resync_micro_tsu - $resync_micro_th]");
            }
            // Setup and hold each get half of the window; a 0.6 ns window yields 0.3 ns for both.
            out.println("set su [round_3dp [expr $resync_window * 0.5]]");
            out.println("set hold [round_3dp [expr $resync_window * 0.5]]");
            writeLappendSummary(out, 0, "Read Resync", "$su", "$hold");
         }
         // Leveled DDR3 modules get two write-leveling rows. This block needs $tJITper and $tDCD
         // from the branch above and the traverse_to_dll_id procedure written by
         // writeVerifyAssumptions.
         if (memory_type.equals(EMemoryType.DDR3)
               && !priv.getValueString("chip_or_dimm").equalsIgnoreCase("Discrete Device")) {
            double mem_fmax = priv.getValue("mem_fmax", Double.class);
            TclEncoder.writeSet(out, "mem_fmax", mem_fmax, 3);
            out.println("# Write Leveling");
            out
                  .println("# The ALTMEMPHY write leveling algorithm increases the DQS output phase and delay until the first 0->1 is found in the write leveling feedback, thus DQS is slightly skewed 1 step to the right of ideal alignment with CK");
            // mem_fmax is in MHz, so 400 gives a min_period of 2.5 ns, and tWLS and tWLH are each
            // 0.13 times that, 0.325 ns.
            out.println("set min_period [round_3dp [expr 1000.0/$mem_fmax]]");
            out.println("set tWLS [round_3dp [expr 0.13 * $min_period]]");
            out.println("set tWLH [round_3dp [expr 0.13 * $min_period]]");
            out.println("set tDQSS_CK " + priv.getValue("mem_tdqss_ck", Double.class));
            out.println("set tDQSS [expr $tDQSS_CK * $period]");
            int dll_delay_chain_length =
                  priv.getValue("dll_delay_chain_length", Integer.class);
            // The DLL delay-chain length is read from the netlist for the first DQS pin. If it
            // cannot be found, the configured length is used with a critical warning; if it
            // differs from the configured length, a warning says calibration may fail.
            out.println("set dll_length 0");
            out.println("set dqs0 [lindex $alldqspins 0]");
            out.println("if {$dqs0 != \"\"} {");
            out.println("	set dll_id [traverse_to_dll_id $dqs0 msg_list]");
            out.println("	if {$dll_id != -1} {");
            out
                  .println("		set dll_length [get_atom_node_info -key UINT_DELAY_CHAIN_LENGTH -node $dll_id]");
            out.println("	}");
            out.println("}");
            out.println("if {$dll_length == 0} {");
            out.println("	set dll_length " + dll_delay_chain_length);
            out
                  .println("	post_message -type critical_warning \"Unable to determine DLL delay chain length.  Assuming default setting of $dll_length\"");
            out.println("} elseif {$dll_length != " + dll_delay_chain_length + "} {");
            out
                  .println("	post_message -type critical_warning \"DLL [get_atom_node_info -key name -node $dll_id] has a different delay chain length ($dll_length) than what is expected by the leveling configuration (expected "
                        + dll_delay_chain_length
                        + ").  The memory interface may not calibrate correctly.\"");
            out.println("}");
            // For example, a 2.5 ns period with a chain length of 10 and a 0.050 ns step gives
            // floor(5.0) = 5 steps, so the VT variation is 5 * 0.019 = 0.095 ns.
            out
                  .println("set max_write_leveling_delay_steps [expr floor($period / $dll_length / $fpga_leveling_step)]");
            out
                  .println("set write_leveling_delay_VT_variation [expr $max_write_leveling_delay_steps * $fpga_leveling_step_variation]");
            out
                  .println("set min_write_leveling_inaccuracy [expr $tWLS + $write_leveling_delay_VT_variation]");
            out
                  .println("set max_write_leveling_inaccuracy [expr $tWLH + $write_leveling_delay_VT_variation + $fpga_leveling_step]");
            out
                  .println("set su [round_3dp [expr $tDQSS - $min_write_leveling_inaccuracy]]");
            out
                  .println("set hold [round_3dp [expr $tDQSS - $max_write_leveling_inaccuracy]]");
            writeLappendSummary(out, 0, "Write Leveling tDQSS", "$su", "$hold");
            out.println("set CK_period_jitter $tJITper");
            out.println("set tDSS_CK " + priv.getValue("mem_tdss_ck", Double.class));
            out.println("set tDSH_CK " + priv.getValue("mem_tdsh_ck", Double.class));
            out.println("set tDSS [expr $tDSS_CK * $period]");
            out.println("set tDSH [expr $tDSH_CK * $period]");

            // With a 2.5 ns period, tDCD 0.02 and tJITdty 0.070, each DQS phase is at least
            // 2.5*0.48 - 0.07 = 1.13 ns.
            out.println("set min_DQS_low [expr $period*(0.5 - $tDCD) - $tJITdty]");
            out.println("set min_DQS_high [expr $period*(0.5 - $tDCD) - $tJITdty]");
            out
                  .println("set su [round_3dp [expr $min_DQS_low - $max_write_leveling_inaccuracy - $CK_period_jitter - $tDSS]]");
            out
                  .println("set hold [round_3dp [expr $min_DQS_high - $min_write_leveling_inaccuracy - $tDSH]]");
            writeLappendSummary(out, 0, "Write Leveling tDSS/tDSH", "$su", "$hold");
         }
         out.println("");
         // This block is skipped at run time when the macro-timing variable is false; discrete
         // DDR3 also skips it on HardCopy III and IV.
         if (memory_type == EMemoryType.DDR3
               && priv.getValueString("chip_or_dimm").equalsIgnoreCase("Discrete Device")) {
            out.println("if {$" + USE_MACRO_TIMING_VAR
                  + " && $family != \"HardCopy III\" && $family != \"HardCopy IV\"} {");
         } else {
            out.println("if {$" + USE_MACRO_TIMING_VAR + "} {");
         }
         // Both DQS-variation terms are fixed at zero here; they keep their place in the read
         // capture formulas.
         writeParamNsPs(out, "board_skew", "board_skew_ps");
         TclEncoder.writeSet(out, "tmin_additional_dqs_variation", 0.0, 3);
         TclEncoder.writeSet(out, "tmax_additional_dqs_variation", 0.0, 3);
         switch (GenUtils.datapathType(priv)) {
         case DDR:
            writeParamNsPs(out, "tDS", "mem_tdsa_ps");
            writeParamNsPs(out, "tDH", "mem_tdha_ps");
            writeParamNsPs(out, "tDQSQ", "mem_tdqsq_ps");
            if (memory_type.equals(EMemoryType.DDR3)) {
               // For DDR3, tQH is given in clock cycles, so it is scaled by the Java period; 0.38
               // cycles at 2.5 ns gives 0.95 ns.
               TclEncoder.writeSet(out, "tQH",
                     Utils.paramD(priv, "mem_tqh_ck").doubleValue() * period, 3);
            } else {
               writeParamNsPs(out, "tQHS", "mem_tqhs_ps");
            }
            writeParamNsPs(out, "tAC", "mem_tac_ps");
            out.println("set all_read_dqs_list [get_all_dqs_pins $pins(dqsgroup)]");
            out.println("set all_write_dqs_list $all_read_dqs_list");
            out.println("set all_d_list [get_all_dq_pins $pins(dqsgroup)]");
            break;
         case QDR:
            out.println("# tSD (in ps)");
            writeParamNsPs(out, "tDS", "mem_tsd_ps");

            out.println("# tHD (in ps)");
            writeParamNsPs(out, "tDH", "mem_thd_ps");

            out.println("# tCQHQV (in ps)");
            writeParamNsPs(out, "tDQSQ", "mem_tcqhqv_ps");

            out.println("# tCQHQX (in ps)");
            writeParamNsPs(out, "tQHS", "mem_tcqhqx_ps");

            if (memory_type == EMemoryType.QDR2P) {
               writeParamNsPs(out, "tCQHCQnH", "mem_tcqhcqnh_ps");
               double mem_fmax = priv.getValue("mem_fmax", Double.class);
               TclEncoder.writeSet(out, "mem_fmax", mem_fmax, 3);

               // The K-to-K# high time is taken as 0.425 of the minimum period; at 400 MHz that is
               // 0.425*1000/400 = 1.0625 ns.
               out.println("set tKHKnH [expr 0.425 * 1000.0 / $mem_fmax]");
            }
            out.println("set all_read_dqs_list [get_all_dqs_pins $pins(dqsgroup)]");
            out.println("set all_write_dqs_list [get_all_dqs_pins $pins(dgroup)]");
            out.println("set all_d_list [get_all_dq_pins $pins(dgroup)]");
            break;
         default:
            throw new RuntimeException("assert");
         }
         TclEncoder.writeSet(out, "mem_if_memtype",
               priv.getValue("mem_if_memtype", String.class));

         // dqs_phase is stored in hundredths of a degree, so 9000 becomes 90.0, and the formulas
         // below divide it by 360.
         double dqs_phase =
               priv.getValue("dqs_phase", Integer.class).intValue() / 100.0;
         TclEncoder.writeSet(out, "dqs_phase", dqs_phase, 3);
         out.println("# Write capture");
         if (memory_type.equals(EMemoryType.DDR3)
               && !priv.getValueString("chip_or_dimm").equalsIgnoreCase("Discrete Device")) {
            // leveled DDR3: the DQ-to-DQS output phase offset follows from the DLL delay chain length
            int dll_delay_chain_length =
                  priv.getValue("dll_delay_chain_length", Integer.class);
            // The offset is in degrees; with a 2.5 ns period, 72 degrees gives 2.5*72/360 = 0.5 ns
            // of write setup before the skew terms are subtracted.
            if (dll_delay_chain_length == 6) {
               TclEncoder.writeSet(out, "dq2dqs_output_phase_offset", 60);
            } else if (dll_delay_chain_length == 10) {
               TclEncoder.writeSet(out, "dq2dqs_output_phase_offset", 72);
            } else {
               TclEncoder.writeSet(out, "dq2dqs_output_phase_offset", 90);
            }
         } else {
            // For the other configurations the offset is measured as the phase of the PLL clock
            // that drives DQS less that of the clock that drives DQ.
            out.println("set msg_list [list]");
            out
                  .println("set dqs_pll_output_id [get_output_clock_id $all_write_dqs_list \"DQS output\" msg_list]");
            out.println("set dqs_pll_clock \"\"");
            out.println("sett_collection dqs_pll_clock_id [get_clocks [get_pin_info -name $dqs_pll_output_id]]");
            out.println("set dqs_output_phase [get_clock_info -phase $dqs_pll_clock_id]");
            out
                  .println("set dq_pll_output_id [get_output_clock_id $all_d_list \"DQ output\" msg_list]");
            out.println("set dq_pll_clock \"\"");
            out.println("sett_collection dq_pll_clock_id [get_clocks [get_pin_info -name $dq_pll_output_id]]");
            out.println("set dq_output_phase [get_clock_info -phase $dq_pll_clock_id]");
            // A negative difference is wrapped into 0 to 360 degrees; for example, DQS at 0 and DQ
            // at 270 give -270 + 360 = 90.
            out
                  .println("set dq2dqs_output_phase_offset [expr $dqs_output_phase - $dq_output_phase]");
            out.println("if {$dq2dqs_output_phase_offset < 0} {");
            out.println("  set dq2dqs_output_phase_offset [expr $dq2dqs_output_phase_offset + 360.0]");
            out.println("}");
         }

         // Builds the channel-to-channel skew call; for the isStratixIIIDatapath case with a chain
         // length of 10 it reads "set tccs [get_tccs $mem_if_memtype $all_write_dqs_list $period
         // -write_deskew $write_deskew_mode -dll_length 10 -config_period 2.5]".
         String tccs_str =
               "set tccs [get_tccs $mem_if_memtype $all_write_dqs_list $period";
         if (isStratixIIIDatapath) {
            int dll_delay_chain_length =
                  priv.getValue("dll_delay_chain_length", Integer.class);
            tccs_str +=
                  " -write_deskew $write_deskew_mode -dll_length " + dll_delay_chain_length
                        + " -config_period " + period;
         }
         if (memory_type == EMemoryType.DDR3
               && priv.getValueString("chip_or_dimm").equalsIgnoreCase("Discrete Device")) {
            tccs_str += "  -ddr3_discrete 1";
         }
         tccs_str += "]";
         out.println(tccs_str);

         String write_deskew_mode = priv.getValueString("write_deskew_mode");

         out.println("set write_board_skew $board_skew");
         // With dynamic deskew, board skew is reduced by the compensated threshold (ps converted
         // to ns) and floored at zero; for example, 0.1 - 0.04 = 0.06. When the query fails or
         // returns empty, the full board skew remains.
         if (write_deskew_mode.equals("dynamic")) {
            out
                  .println("if {[catch {get_micro_node_delay -micro EXTERNAL_SKEW_THRESHOLD -parameters [list IO]} compensated_skew] != 0 || $compensated_skew == \"\"} {");
            out.println("  # No skew compensation");
            out.println("} else {");
            out.println("  set compensated_skew [expr $compensated_skew / 1000.0]");
            out.println("  if {$board_skew > $compensated_skew} {");
            out.println("    set write_board_skew [expr $board_skew - $compensated_skew]");
            out.println("  } else {");
            out.println("    set write_board_skew 0");
            out.println("  }");
            out.println("}");
         }
         // Write setup is the DQ-to-DQS phase offset in ns less board skew, the first tccs element
         // (ps to ns) and tDS; a 90 degree offset at 2.5 ns contributes 0.625 ns.
         out
               .println("set su   [round_3dp [expr {$period*$dq2dqs_output_phase_offset/360.0 - $write_board_skew - [lindex $tccs 0]/1000.0 - $tDS}]]");
         // Hold uses the remainder of the half period after the offset, plus the second tccs
         // element and tDH; the Cyclone-series datapath also subtracts duty-cycle distortion.
         if (isStratixIIIDatapath || isArriaIIDatapath) {
            out
                  .println("set hold [round_3dp [expr {$period*(0.5 - $dq2dqs_output_phase_offset/360.0) - $write_board_skew - [lindex $tccs 1]/1000.0 - $tDH}]]");
         } else if (isCycloneIIIDatapath) {
            out
                  .println("set hold [round_3dp [expr {$period*(0.5 - $dq2dqs_output_phase_offset/360.0) - $tDCD_total - $write_board_skew - [lindex $tccs 1]/1000.0 - $tDH}]]");
         }
         // Pseudo-x36 QDR subtracts an extra setup and hold derating, from ps converted to ns,
         // after rounding.
         if ((memory_type == EMemoryType.QDR2 || memory_type == EMemoryType.QDR2P)
               && priv.getValue("mem_if_pseudo_x36", String.class)
                     .equalsIgnoreCase("Enabled")) {
            out.println("set su_hold_derating [get_qdr_tccs_derating $all_write_dqs_list]");
            out
                  .println("set su [expr {$su - [lindex $su_hold_derating 0]/1000.0}]");
            out
                  .println("set hold [expr {$hold - [lindex $su_hold_derating 1]/1000.0}]");
         }
         writeLappendSummary(out, 0, "Write", "$su", "$hold");

         out.println("# Read capture");
         // The read window call mirrors the tccs call, but only the isStratixIIIDatapath case
         // passes a deskew mode; the Arria II case passes only the chain length.
         String tsw_str = "set tsw [get_tsw $mem_if_memtype $all_read_dqs_list $period";
         if (isStratixIIIDatapath) {
            int dll_delay_chain_length =
                  priv.getValue("dll_delay_chain_length", Integer.class);
            tsw_str +=
                  " -read_deskew $read_deskew_mode -dll_length " + dll_delay_chain_length
                        + " -config_period " + period;
         } else if (isArriaIIDatapath) {
            int dll_delay_chain_length =
                  priv.getValue("dll_delay_chain_length", Integer.class);
            tsw_str += " -dll_length " + dll_delay_chain_length;
         }
         if (memory_type == EMemoryType.DDR3
               && priv.getValueString("chip_or_dimm").equalsIgnoreCase("Discrete Device")) {
            tsw_str += "  -ddr3_discrete 1";
         }
         tsw_str += "]";
         out.println(tsw_str);
         // Read setup is the DQS capture phase in ns less the first tsw element, tDQSQ and read
         // board skew. Hold starts from the data-valid time: tQH for DDR3, the duty-cycle-reduced
         // half period less tQHS for others, and, for QDR2+, the K-to-K# gap less the echo-clock
         // gap.
         if (isStratixIIIDatapath) {
            String read_deskew_mode = priv.getValueString("read_deskew_mode");
            out.println("set read_board_skew $board_skew");
            if (read_deskew_mode.equals("dynamic")) {
               out
                     .println("if {[catch {get_micro_node_delay -micro EXTERNAL_SKEW_THRESHOLD -parameters [list IO]} compensated_skew] != 0 || $compensated_skew == \"\"} {");
               out.println("  # No skew compensation");
               out.println("} else {");
               out.println("  set compensated_skew [expr $compensated_skew / 1000.0]");
               out.println("  if {$board_skew > $compensated_skew} {");
               out
                     .println("    set read_board_skew [expr $board_skew - $compensated_skew]");
               out.println("  } else {");
               out.println("    set read_board_skew 0");
               out.println("  }");
               out.println("}");
            }
            // For example, a 2.5 ns period at 90 degrees gives 0.625 ns before the tsw, tDQSQ and
            // skew terms are subtracted.
            out
                  .println("set su   [round_3dp [expr {$period*$dqs_phase/360.0 - [lindex $tsw 0]/1000.0 - $tDQSQ + $tmin_additional_dqs_variation - $read_board_skew}]]");
            if (memory_type.equals(EMemoryType.DDR3)) {
               out
                     .println("set hold [round_3dp [expr {$tQH - $tmax_additional_dqs_variation - $period*$dqs_phase/360.0 - [lindex $tsw 1]/1000.0 - $read_board_skew}]]");
            } else if (memory_type.equals(EMemoryType.QDR2P)) {
               out
                     .println("set hold [round_3dp [expr {$period*(0.5 - $tDCD) - ($tKHKnH - $tCQHCQnH) - $tQHS - $tmax_additional_dqs_variation - $period*$dqs_phase/360.0 - [lindex $tsw 1]/1000.0 - $read_board_skew}]]");
            } else {
               out
                     .println("set hold [round_3dp [expr {$period*(0.5 - $tDCD) - $tQHS - $tmax_additional_dqs_variation - $period*$dqs_phase/360.0 - [lindex $tsw 1]/1000.0 - $read_board_skew}]]");
            }
            if ((memory_type == EMemoryType.QDR2 || memory_type == EMemoryType.QDR2P)
                  && priv.getValue("mem_if_pseudo_x36", String.class)
                        .equalsIgnoreCase("Enabled")) {
               out
                     .println("set su_hold_derating [get_qdr_tsw_derating $all_read_dqs_list]");
               out
                     .println("set su [expr {$su - [lindex $su_hold_derating 0]/1000.0}]");
               out
                     .println("set hold [expr {$hold - [lindex $su_hold_derating 1]/1000.0}]");
             }
         } else if (isArriaIIDatapath) {
            // Same formulas as the branch above, but without dynamic read deskew, so the full
            // board_skew applies.
            out
                  .println("set su   [round_3dp [expr {$period*$dqs_phase/360.0 - [lindex $tsw 0]/1000.0 - $tDQSQ + $tmin_additional_dqs_variation - $board_skew}]]");
            if (memory_type.equals(EMemoryType.DDR3)) {
               out
                     .println("set hold [round_3dp [expr {$tQH - $tmax_additional_dqs_variation - $period*$dqs_phase/360.0 - [lindex $tsw 1]/1000.0 - $board_skew}]]");
            } else if (memory_type.equals(EMemoryType.QDR2P)) {
               out
                     .println("set hold [round_3dp [expr {$period*(0.5 - $tDCD) - ($tKHKnH - $tCQHCQnH) - $tQHS - $tmax_additional_dqs_variation - $period*$dqs_phase/360.0 - [lindex $tsw 1]/1000.0 - $board_skew}]]");
            } else {
               out
                     .println("set hold [round_3dp [expr {$period*(0.5 - $tDCD) - $tQHS - $tmax_additional_dqs_variation - $period*$dqs_phase/360.0 - [lindex $tsw 1]/1000.0 - $board_skew}]]");
            }
            if ((memory_type == EMemoryType.QDR2 || memory_type == EMemoryType.QDR2P)
                  && priv.getValue("mem_if_pseudo_x36", String.class)
                        .equalsIgnoreCase("Enabled")) {
               out
                     .println("set su_hold_derating [get_qdr_tsw_derating $all_read_dqs_list]");
               out
                     .println("set su [expr {$su - [lindex $su_hold_derating 0]/1000.0}]");
               out
                     .println("set hold [expr {$hold - [lindex $su_hold_derating 1]/1000.0}]");
            }
         } else if (isCycloneIIIDatapath) {
            help.writeHelp(out, ETimingHelp.CAPTURECIII);
            // Capture is centred at a quarter period: each side gets 0.25*period less half the
            // duty-cycle distortion, tAC, its tsw element and half the board skew.
            out
                  .println("set su   [round_3dp [expr {0.25*$period - 0.5*$tDCD_total - $tAC - [lindex $tsw 0]/1000.0 - 0.5 * $board_skew}]]");
            out
                  .println("set hold [round_3dp [expr {0.25*$period - 0.5*$tDCD_total - $tAC - [lindex $tsw 1]/1000.0 - 0.5 * $board_skew}]]");
         } else {
            // A macro DQ configuration whose family is in none of the three datapath groups stops
            // generation here.
            throw new RuntimeException("unreachable in GenerateReportTiming.java");
         }
         writeLappendSummary(out, 0, "Read Capture", "$su", "$hold");

         out.println("");
         out.println("}");
         out.println("# endif " + USE_MACRO_TIMING_VAR);
      }
      // Compares rows by index 1 (order), then index 2 (label), then index 0 (corner); since every
      // row has order 0, rows group by label, with corners in label text order.
      out.println("proc sort_proc {a b} {");
      out.println("	set idxs [list 1 2 0]");
      out.println("	foreach i $idxs {");
      out.println("		set ai [lindex $a $i]");
      out.println("		set bi [lindex $b $i]");
      out.println("		if {$ai > $bi} {");
      out.println("			return 1");
      out.println("		} elseif { $ai < $bi } {");
      out.println("			return -1");
      out.println("		}");
      out.println("	}");
      out.println("	return 0");
      out.println("}");
      out.println("");
      // This line and those after it still run inside the per-instance loop, since the analytic
      // block above closed only its own if.
      out.println("set summary [lsort -command sort_proc $summary]");
      // A single instance writes ${corename}_summary.csv; with several instances the loop index is
      // added, as in mycore1_summary.csv.
      out.println("if {[llength $instance_names] <= 1} {");
      out.println("	set f [open \"${corename}_summary.csv\" w]");
      out.println("} else {");
      out.println("	set f [open \"${corename}${inst_index}_summary.csv\" w]");
      out.println("}");
      out.println("puts $f \"#Path, Setup Margin, Hold Margin\"");
      out
            .println("post_message -type info \"                                                         setup  hold\"");
      // The panel name is placed under the current report folder unless it already starts with
      // that folder, and the folder is created when it is missing.
      out.println("set panel_name \"$instname\"");
      out.println("set root_folder_name [get_current_timequest_report_folder]");
      out
            .println("if { ! [string match \"${root_folder_name}*\" $panel_name] } {");
      out.println("	set panel_name \"${root_folder_name}||$panel_name\"");
      out.println("}");
      out.println("# Create the root if it doesn't yet exist");
      out.println("if {[get_report_panel_id $root_folder_name] == -1} {");
      out.println("	set panel_id [create_report_panel -folder $root_folder_name]");
      out.println("}");
      out.println("");
      out.println("# Delete any pre-existing summary panel");
      // An existing summary panel is deleted, so a rerun replaces the table instead of adding a
      // second one.
      out.println("set panel_id [get_report_panel_id $panel_name]");
      out.println("if {$panel_id != -1} {");
      out.println("	delete_report_panel -id $panel_id");
      out.println("}");
      out.println("");
      out.println("# Create summary panel");
      out.println("set panel_id [create_report_panel -table $panel_name]");
      out
            .println("add_row_to_table -id $panel_id [list \"Path\" \"Operating Condition\" \"Setup Slack\" \"Hold Slack\"] ");
      out.println("foreach summary_line $summary {");
      // foreach with an empty body is used only to unpack the five row elements into corner,
      // order, path, su and hold.
      out
            .println("	foreach {corner order path su hold} $summary_line { }");

      // A negative setup, or a negative non-empty hold, posts the row as a warning with a
      // 50-character path column; otherwise it is info with 53 characters.
      out.println("		if { $su < 0 || ($hold!=\"\" && $hold < 0) } {");
      out.println("			set type warning");
      out.println("			set offset 50");
      out.println("		} else {");
      out.println("			set type info");
      out.println("			set offset 53");
      out.println("		}");
      // Slacks are shown to three decimals; an empty hold from a setup-only panel stays empty in
      // the message, CSV and table.
      out.println("		set su [format %.3f $su]");
      out.println("		if {$hold != \"\"} {");
      out.println("			set hold [format %.3f $hold]");
      out.println("		}");
      out
            .println("		post_message -type $type [format \"%-${offset}s | %6s %6s\" $path $su $hold]");
      out
            .println("		puts $f [format \"\\\"%s\\\",%s,%s\" $path $su $hold]");
      // The Path and Operating Condition columns are always black; each slack column turns red
      // only when its value is negative.
      out.println("		set fg_colours [list black black]");
      out.println("		if { $su < 0 } {");
      out.println("			lappend fg_colours red");
      out.println("		} else {");
      out.println("			lappend fg_colours black");
      out.println("		}");
      out.println("		if { $hold != \"\" && $hold < 0 } {");
      out.println("			lappend fg_colours red");
      out.println("		} else {");
      out.println("			lappend fg_colours black");
      out.println("		}");
      out
            .println("		add_row_to_table -id $panel_id -fcolors $fg_colours [list $path $corner $su $hold] ");
      out.println("	}");
      out.println("	close $f");
      out.println("}");
      out.println("write_timing_report");
      
      // The HardCopy panel reads the uncertainty lists, which exist only after
      // writeStratixIIResyncPostamble has run in this writeFile call.
      if (family == EDeviceFamily.HARDCOPYII) {
         writeHardcopyTimingPanel(out);
      }
   }

   // Uncertainty terms:
   private void initStratixIIResyncPostamble() {
      // Creating fresh lists on each call keeps a second call from doubling the terms.
      resync_uncertainty = new ArrayList<Term>();
      postamble_uncertainty = new ArrayList<Term>();
      // Resync uncertainty is three PLL phase steps plus twice tDQSCK plus the full datasheet DQS
      // adders. The step is an int division in ps; for example, 5000/48 = 104, so the term is
      // 3.0*104/1000 = 0.312 ns.
      resync_uncertainty.add(new Term("sequencer", 3.0
            * (priv.getValue("mem_if_clk_ps", Integer.class) / priv
                  .getValue("pll_steps_per_cycle", Integer.class)) / 1000.0));
      resync_uncertainty.add(new Term("tDQSCK", 2 * priv.getValue("mem_tdqsck_ps",
            Integer.class) / 1000.0));
      addTermForDatasheet(resync_uncertainty, 1.0, DSParam.tDQS_CLK_SKEW_ADDER);
      addTermForDatasheet(resync_uncertainty, 1.0, DSParam.tDQS_PHASE_JITTER);
      // Postamble uses half the resync weights: 1.5 steps (0.156 ns in the same example), one
      // tDQSCK and half of each datasheet adder.
      postamble_uncertainty.add(new Term("sequencer", 1.5
            * ((priv.getValue("mem_if_clk_ps", Integer.class) / priv
                  .getValue("pll_steps_per_cycle", Integer.class)) / 1000.0)));
      postamble_uncertainty.add(new Term("tDQSCK", 1 * priv.getValue(
            "mem_tdqsck_ps", Integer.class) / 1000.0));
      addTermForDatasheet(postamble_uncertainty, 0.5, DSParam.tDQS_CLK_SKEW_ADDER);
      addTermForDatasheet(postamble_uncertainty, 0.5, DSParam.tDQS_PHASE_JITTER);
   }

   /**
    * Emits the resync and postamble checks: the worst single path of each type is measured, an
    * offset is removed, and the results are combined with the uncertainty totals into summary
    * rows. The uncertainty lists are rebuilt first, because Term.writeSetFromTerms writes their
    * sums.
    */
   public void writeStratixIIResyncPostamble(PrintWriter out) {
      initStratixIIResyncPostamble();
      help.writeHelp(out, ETimingHelp.RESYNCSII);
      help.writeHelp(out, ETimingHelp.POSTAMBLESII);
      Term.writeSetFromTerms(out, "resync_uncertainty", 3, resync_uncertainty);
      Term.writeSetFromTerms(out, "postamble_uncertainty", 3, postamble_uncertainty);
      // Initialise tcl vars to -1000, depending upon being overwritten later
      // in the script, otherwise bad resync will pass
      TclEncoder.writeSet(out, "offset", 100.0, 3);
      TclEncoder.writeSet(out, "raw_resync_setup_slack", -1000);
      TclEncoder.writeSet(out, "raw_resync_hold_slack", -1000);
      TclEncoder.writeSet(out, "raw_postamble_setup_slack", -1000);
      TclEncoder.writeSet(out, "raw_postamble_hold_slack", -1000);
      TclEncoder.writeSet(out, "ideal_resync_phase_offset", -1000);
      out.println("");
      out.println("# Get worst case paths");

      // Only the single worst path is fetched (-npaths 1); if no path exists the loop body never
      // runs and the -1000 default remains.
      out
            .println("set paths [get_timing_paths -npaths 1 -setup -from [get_clocks ${instname}_ddr_dqsin*] -to [get_clocks ${instname}_ddr_resync]]");
      out.println("foreach_in_collection resync_setup_path $paths {");
      out.println("  set slack [get_path_info $resync_setup_path -slack]");
      out
            .println("  # set raw_resync_setup_slack [expr {$slack-$offset+$period}] (why +period?)");
      out.println("  set raw_resync_setup_slack [expr {$slack-$offset}]");
      out
            .println("  post_message -type info \"Worst case Resync setup path is from [get_node_info -name [get_path_info -from $resync_setup_path]] to [get_node_info -name [get_path_info -to $resync_setup_path]]\"");
      out.println("}");
      out
            .println("set paths [get_timing_paths -npaths 1 -hold -from [get_clocks ${instname}_ddr_dqsin*] -to [get_clocks ${instname}_ddr_resync]]");
      out.println("foreach_in_collection resync_hold_path $paths {");
      out.println("  set slack [get_path_info $resync_hold_path -slack]");
      out.println("  set raw_resync_hold_slack [expr {$slack-$offset}]");
      out.println("  set source_ff [get_node_info -name [get_path_info -from $resync_hold_path]]");
      out.println("  set dest_ff [get_node_info -name [get_path_info -to $resync_hold_path]]");
      out
            .println("  post_message -type info \"Worst case Resync hold path is from $source_ff to $dest_ff\"");
      out.println("}");
      out
            .println("set paths [get_timing_paths -npaths 1 -recovery -from [get_clocks ${instname}_ddr_postamble] -to [get_clocks ${instname}_ddr_dqsin*]]");
      out.println("set raw_postamble_setup_slack -1000");
      out.println("foreach_in_collection postamble_setup_path $paths {");
      out.println("  set slack [get_path_info  $postamble_setup_path -slack]");
      out.println("  set raw_postamble_setup_slack [expr {$slack-$offset}]");
      out
            .println("  post_message -type info \"Worst case Read Postamble setup path is from [get_node_info -name [get_path_info -from $postamble_setup_path]] to [get_node_info -name [get_path_info -to $postamble_setup_path]]\"");
      out.println("}");
      out
            .println("set paths [get_timing_paths -npaths 1 -removal -from [get_clocks ${instname}_ddr_postamble] -to [get_clocks ${instname}_ddr_dqsin*]]");
      out.println("foreach_in_collection postamble_hold_path $paths {");
      out.println("  set slack [get_path_info  $postamble_hold_path -slack]");
      out.println("  set raw_postamble_hold_slack [expr {$slack-$offset}]");
      out
            .println("  post_message -type info \"Worst case Read Postamble hold path is from [get_node_info -name [get_path_info -from $postamble_hold_path]] to [get_node_info -name [get_path_info -to $postamble_hold_path]]\"");
      out.println("}");
      // The ideal phase shift centres resync between setup and hold; raw setup 0.4 and hold 0.2
      // give (-0.4 + 0.2)*0.5 = -0.1.
      out
            .println("set ideal_resync_phase_offset [expr (-$raw_resync_setup_slack + $raw_resync_hold_slack)*0.5]");
      // Total resync slack sums setup and hold and subtracts the uncertainty and both error terms;
      // half of it is reported as both setup and hold margin.
      out
            .println("set resync_slack [expr {$raw_resync_hold_slack + $raw_resync_setup_slack - $resync_uncertainty - $fpga_RESYNC_SETUP_ERROR - $fpga_RESYNC_HOLD_ERROR}]");
      out
            .println("# Ideal setup slack is (raw_resync_setup_slack + raw_resync_hold_slack) / 2");
      out
            .println("# Need to adjust phase by (ideal_setup_slack - raw_resync_setup_slack)");
      out.println("#post_message -type info \"($opcname)Raw resync setup slack = $raw_resync_setup_slack\"");
      out.println("#post_message -type info \"($opcname)Raw resync hold slack = $raw_resync_hold_slack\"");
      out
            .println("# post_message -type info \"($opcname)Resync skew is [expr $max_raw_resync_setup_slack - $raw_resync_setup_slack] ns\"");
      out.println("#post_message -type info \"($opcname)Ideal resync phase offset = $ideal_resync_phase_offset\"");
      out.println("#post_message -type info \"($opcname)Raw Read Postamble Setup Slack = $raw_postamble_setup_slack\"");
      out.println("#post_message -type info \"($opcname)Raw Read Postamble Hold Slack = $raw_postamble_hold_slack\"");
      // Moving the resync phase by the ideal offset shifts postamble setup and hold in opposite
      // directions, so the offset is subtracted from one and added to the other.
      out
            .println("set postamble_setup_slack [expr {$raw_postamble_setup_slack - $postamble_uncertainty - $ideal_resync_phase_offset - $fpga_PA_DQS_SETUP_ERROR}]");
      out
            .println("set postamble_hold_slack [expr {$raw_postamble_hold_slack - $postamble_uncertainty + $ideal_resync_phase_offset - $fpga_PA_DQS_HOLD_ERROR}]");
      out
            .println("set marginby2 [expr {$resync_slack*0.5}]");
      writeLappendSummary(out, 0, "Read Resync", "$marginby2", "$marginby2");
      writeLappendSummary(out, 0, "Read Postamble", "$postamble_setup_slack",
            "$postamble_hold_slack");
   }

   /**
    * Measures the loop from each postamble register back to itself and keeps the worst maximum and
    * minimum delays, each compared with its clock-to-out included. Setup margin is tRPST less the
    * longest loop and its tco; hold margin is the shortest loop plus its tco.
    */
   public void writeStratixIIPostambleEnableDisable(PrintWriter out) {
      // Postamble enable/disable registers
      out.println("# Read postamble enable/disable");
      TclEncoder.writeSet(out, "min_postamble_loop_delay", 1000);
      TclEncoder.writeSet(out, "max_postamble_loop_delay", -1000);
      // The register pattern escapes the square brackets so that get_nodes matches them literally
      // and does not treat them as Tcl command substitution.
      out
            .println("foreach_in_collection postamble_reg [get_nodes ${full_instance_name}|*|dqs\\[*\\].dqs_io~regout] {");
      out.println("  set postamble_reg_name [get_node_info -name $postamble_reg]");
      out.println("  set utco [get_register_info -tco $postamble_reg]");
      out
            .println("  set max_path_delay [lindex [report_path -from $postamble_reg_name -to $postamble_reg_name] 1]");
      // The comparison includes the tco, but only the path delay is stored; the matching tco is
      // kept separately and added back in the formulas.
      out
            .println("  if {[expr $max_path_delay + $utco] > $max_postamble_loop_delay} {");
      out.println("    set max_postamble_loop_delay $max_path_delay");
      out.println("    set max_postamble_loop_reg_name $postamble_reg_name");
      out.println("    set max_postamble_loop_reg_utco $utco");
      out.println("  }");
      out
            .println("  set min_path_delay [lindex [report_path -from $postamble_reg_name -to $postamble_reg_name -min_path] 1]");
      out
            .println("  if {[expr $min_path_delay + $utco] < $min_postamble_loop_delay} {");
      out.println("    set min_postamble_loop_delay $min_path_delay");
      out.println("    set min_postamble_loop_reg_name $postamble_reg_name");
      out.println("    set min_postamble_loop_reg_utco $utco");
      out.println("  }");
      out.println("}");
      out.println("# tRPST is a memory spec");
      // tRPST is taken as 0.4 of the clock period, so a 5 ns period gives 2.0 ns.
      out.println("set tRPST [round_3dp [expr $period * 0.4]]");
      String postamble_enable_panel_name = "Postamble Enable/Disable";
      out
            .println("report_path -from $max_postamble_loop_reg_name -to $max_postamble_loop_reg_name -panel \"$instname "
                  + postamble_enable_panel_name + " (setup)\"");
      // The formula is kept as a string with its values substituted, so the messages show the
      // arithmetic and eval expr computes the margin.
      out
            .println("set postamble_enable_setup_formula \"$tRPST - $max_postamble_loop_delay - $max_postamble_loop_reg_utco\"");
      out
            .println("set postamble_enable_setup_margin [eval expr $postamble_enable_setup_formula]");
      out
            .println("report_path -from $min_postamble_loop_reg_name -to $min_postamble_loop_reg_name -min_path -panel \"$instname "
                  + postamble_enable_panel_name + " (hold)\"");
      out
            .println("set postamble_enable_hold_formula \"$min_postamble_loop_delay + $min_postamble_loop_reg_utco\"");
      out
            .println("set postamble_enable_hold_margin [eval expr $postamble_enable_hold_formula]");
      out
            .println("post_message -type info \"$instname Postamble Enable/Disable Setup Margin ($opcname) is $postamble_enable_setup_formula = $postamble_enable_setup_margin\"");
      out
            .println("post_message -type info \"$instname Postamble Enable/Disable Hold Margin ($opcname) is $postamble_enable_hold_formula = $postamble_enable_hold_margin\"");
      writeLappendSummary(out, 0, "Read Postamble Enable/Disable",
            "$postamble_enable_setup_margin", "$postamble_enable_hold_margin");
   }

   /**
    * Writes a table of each uncertainty term and its total, then the raw Tcl slack and error
    * variables; the uncertainty lists must already be filled.
    */
   public void writeHardcopyTimingPanel(PrintWriter out) {
      out.println("set panel_name \"[get_report_folder]||$corename - HardCopy Timing Checks\"");
      out.println("if { ! [string match \"TimeQuest Timing Analyzer*\" $panel_name] } {");
      out.println("  set panel_name \"TimeQuest Timing Analyzer||$panel_name\"");
      out.println("}");
      out.println("set panel_id [get_report_panel_id $panel_name]");
      out.println("if {$panel_id != -1} {");
      out.println("  delete_report_panel -id $panel_id");
      out.println("}");
      out.println("");
      out.println("set panel_id [create_report_panel -table $panel_name]");
      out
            .println("add_row_to_table -id $panel_id [list \"Parameter\" \"Term\" \"Value\" ]");
      // Values are shown with exactly three decimals in the default locale, so 0.1 appears as
      // 0.100 and 1.23456 as 1.235.
      NumberFormat f = NumberFormat.getInstance();
      f.setMinimumFractionDigits(3);
      f.setMaximumFractionDigits(3);
      writeOneHardCopyTimingPanel(out, f, "tPOSTAMBLE_UNCERTAINTY", postamble_uncertainty);
      writeOneHardCopyTimingPanel(out, f, "tRESYNC_UNCERTAINTY", resync_uncertainty);
      String[] tclVars = new String[] { "raw_resync_setup_slack", "raw_resync_hold_slack",
            "raw_postamble_setup_slack", "raw_postamble_hold_slack",
            "ideal_resync_phase_offset", "fpga_RESYNC_SETUP_ERROR",
            "fpga_RESYNC_HOLD_ERROR", "fpga_PA_DQS_SETUP_ERROR", "fpga_PA_DQS_HOLD_ERROR" };
      for (String v : tclVars) {
         out.println("add_row_to_table -id $panel_id [list " + v + " Total $" + v + "]");
      }
      // The offset row is a literal 100, matching the offset that writeStratixIIResyncPostamble
      // writes.
      out.println("add_row_to_table -id $panel_id [list offset Total 100]");
      out.println("write_timing_report");
   }

   /**
    * Writes one row per term and then a Total row under the same parameter name; quoted fields are
    * escaped by TclEncoder.encode.
    */
   private void writeOneHardCopyTimingPanel(PrintWriter out, NumberFormat f,
         String parameterName, ArrayList<Term> params) {
      double total = 0.0;
      for (Term t : params) {
         String value = f.format(t.value);

         out.println("add_row_to_table -id $panel_id [list \""
               + TclEncoder.encode(parameterName) + "\" \"" + TclEncoder.encode(t.name)
               + "\"  \"" + TclEncoder.encode(value) + "\"] ");
         // The total adds unrounded values, so it can differ in the last digit from the sum of the
         // displayed rows.
         total += t.value;
      }
      String fmtTotal = f.format(total);
      out.println("add_row_to_table -id $panel_id [list \""
            + TclEncoder.encode(parameterName) + "\" \"Total\"  \""
            + TclEncoder.encode(fmtTotal) + "\"] ");
   }

   /**
    * Delegates to Term.addTermForDatasheet with this generator's datasheet, so the terms use the
    * family, speed grade and buffer count chosen in the constructor.
    */
   public void addTermForDatasheet(List<Term> terms, double multiplier, DSParam p) {
      Term.addTermForDatasheet(datasheet, terms, multiplier, p);
   }
}
