/*
 * Maps a module's device family, memory type and clock settings onto the names, PLL counter
 * numbers and timing values the generators need. Most lookups read the "family" parameter through
 * Utils.deviceFamilyFromAnything, switch on the resulting EDeviceFamily, and throw for a family
 * they don't list. The sequencer naming methods share one rule, isSequencerClearAndPrefixed, which
 * decides whether a name carries the output-name prefix; the NoPreffix variants strip that prefix
 * back off. The Tcl writers emit text straight into a caller-supplied PrintWriter and never close
 * it.
 */
package altera.gen;

import altera.pll.PllManager.PllType;
import altera.timing.GenerateSDC;
import altera.util.EMemoryType;
import altera.util.TclEncoder;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class GenUtils {

	/**
	 * Groups families into the four suffixes used for family-specific names, e.g. HARDCOPYIV
	 * yields "_siii".
	 */
	private static String getSuffix(IModule module) {
		final EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(module, "family"));
		switch (family) {
		case CYCLONEIII:
		case TARPON:
			return "_ciii";
		case STRATIXII:
		case STRATIXIIGX:
		case HARDCOPYII:
		case STRATIXIIGXLITE:
			return "_sii";
		case STRATIXIII:
		case STRATIXIV:
		case HARDCOPYIII:
		case HARDCOPYIV:
			return "_siii";
		case ARRIAII:
			return "_aii";
		default:
			throw new IllegalArgumentException("Unrecognised Family:"+family);
		}
	}

	/**
	 * Drops the leading underscore of the suffix, so a STRATIXII module gives "sii".
	 */
	public static String getDFpreffix(IModule module) {
		return getSuffix(module).substring(1);
	}

	/**
	 * The four series predicates partition exactly the families that getSuffix groups, so a family
	 * satisfies at most one of them.
	 */
	public static boolean isStratixIISeries(EDeviceFamily family) {
		return family==EDeviceFamily.STRATIXII
				|| family==EDeviceFamily.STRATIXIIGX
				|| family==EDeviceFamily.HARDCOPYII
				|| family==EDeviceFamily.STRATIXIIGXLITE ;
	}

	public static boolean isCycloneIIISeries(EDeviceFamily family) {
		return family==EDeviceFamily.CYCLONEIII
				|| family==EDeviceFamily.TARPON;
	}

	public static boolean isArriaIISeries(EDeviceFamily family) {
		return family==EDeviceFamily.ARRIAII;
	}

	public static boolean isStratixIIISeries(EDeviceFamily family) {
		return family==EDeviceFamily.STRATIXIII
				|| family==EDeviceFamily.HARDCOPYIII
				|| family==EDeviceFamily.HARDCOPYIV
				|| family==EDeviceFamily.STRATIXIV;
	}
	
	/**
	 * Copies the Tcl helper library, bundled as a classpath resource, into out, looking it up
	 * through the class loader that loaded GenerateSDC. Only the reader is closed; out stays open
	 * so the caller can keep writing after the library text.
	 */
	public static void writeSDClib(PrintWriter out) throws IOException {
		InputStreamReader ins = null;

		try {
			final ClassLoader cl = GenerateSDC.class.getClassLoader();
			final String resource = "altera/timing/sdclib.tcl";
			ins = new InputStreamReader(cl.getResourceAsStream(resource));
			Utils.copyStreams(out, ins);
		} finally {
			if (ins != null)
				ins.close();
		}
	}

	public static enum DatapathType { DDR, QDR };

	/**
	 * Only QDR2 and QDR2P select the QDR datapath; every other memory type, DDR3 included, is
	 * treated as DDR.
	 */
	public static DatapathType datapathType(IModule module) {
		final EMemoryType mem = EMemoryType.fromString(module.getValue("mem_if_memtype", String.class));
		if (mem==EMemoryType.QDR2 || mem==EMemoryType.QDR2P)
			return DatapathType.QDR;
		else
			return DatapathType.DDR;
	}

	/**
	 * Returns true for every listed family except the Stratix II series (STRATIXII, STRATIXIIGX,
	 * STRATIXIIGXLITE, HARDCOPYII).
	 */
	public static boolean dqIsMacro(IModule module) {
		final EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(module, "family"));
		switch (family) {
		case CYCLONEIII:
		case TARPON:
		case ARRIAII:
		case STRATIXIII:
		case STRATIXIV:
		case HARDCOPYIII:
		case HARDCOPYIV:
			return true;
		case STRATIXII:
		case STRATIXIIGX:
		case STRATIXIIGXLITE:
		case HARDCOPYII:
			return false;
		default:
			throw new RuntimeException("ASSERT: Unrecognised Family:"+family);
		}
	}

	/**
	 * Unlike hasStratixIIITypeIOR below, this also accepts the Cyclone III and Arria II families,
	 * so a family can have the newer PLL type without the newer IO register type.
	 */
	public static boolean hasStratixIIITypePLL(EDeviceFamily family) {
		return
			family==EDeviceFamily.STRATIXIII
			||	family==EDeviceFamily.CYCLONEIII
			||	family==EDeviceFamily.TARPON
			||	family==EDeviceFamily.STRATIXIV
			||	family==EDeviceFamily.HARDCOPYIV
			||  family==EDeviceFamily.HARDCOPYIII
			||  family==EDeviceFamily.ARRIAII
			;
	}

	public static boolean hasStratixIIITypeIOR(EDeviceFamily family) {
		return family==EDeviceFamily.STRATIXIII
			|| family==EDeviceFamily.HARDCOPYIV
			|| family==EDeviceFamily.HARDCOPYIII
			|| family==EDeviceFamily.STRATIXIV;
	}

	public static enum EClockType {
		ADDR_CMD,
		DQSOUTPUT,	/* output clock for writing dqs */
		SYSTEM,
		CKOUTPUT,
		RESYNCCAPTURE,	/* PLL clock used for resync */
		MIMIC			/* PLL clock used for timing calibration clock */
	};

	public static enum ERiseFall { RISE, FALL };

	/**
	 * This method represents true knowledge of which count in the PLL is connected to which clock
	 */
	public static int getPLLClockNumber( EClockType type, IModule module ) {
		final EDeviceFamily family=Utils.deviceFamilyFromAnything(module.getValueString("family"));
		// Picks the PLL output counter index that drives each clock role.
		switch(type) {
		case ADDR_CMD:
			if (isStratixIIISeries(family))
				return 6;
			else
			{
				// Other families take the counter from the ac_clk_select phase string: "0" or
				// "180" gives counter 1, and "90" or "270" gives counter 2. Any other number
				// throws, and a non-numeric string fails in Integer.parseInt.
				int acPhase = Integer.parseInt(module.getValue("ac_clk_select", String.class));
				int clkno;
				switch(acPhase) {
					case 0: case 180: clkno=1; break;
					case 90: case 270: clkno=2; break;
					default: throw new RuntimeException("Illegal phase for device family phase:"+acPhase+" family:"+family);
				}
				return clkno;
			}
		case SYSTEM:
			// The counter depends on the data width ratio: 2 maps to counter 1 and 4 to counter 0.
			final int dwidth_ratio = module.getValue("dwidth_ratio", Integer.class);
			switch (dwidth_ratio) {
			case 2: return 1;
			case 4: return 0;
			default: throw new RuntimeException("Unrecognised rate:"+dwidth_ratio+" expected either 2 or 4");
			}
		case CKOUTPUT:
			// The Stratix II series and Arria II use counter 3 only when a dedicated memory clock
			// is enabled. The Stratix III and Cyclone III series use counter 3 only for DDR3
			// SDRAM. Every other case uses counter 1.
			switch(family) {
			case STRATIXII:
			case STRATIXIIGX:
			case STRATIXIIGXLITE:
			case HARDCOPYII:
			case ARRIAII:
				if ( module.getValue("dedicated_memory_clk_en", Boolean.class) )
					return 3;
				else
					return 1;
			case STRATIXIII:
			case STRATIXIV:
			case HARDCOPYIII:
			case HARDCOPYIV:
			case CYCLONEIII:
			case TARPON:
				final String mem_if_memtype = module.getValue("mem_if_memtype", String.class);
				boolean phy_ddr_timing = mem_if_memtype.equals("DDR3 SDRAM");
				return phy_ddr_timing ? 3 : 1;
			default: throw new RuntimeException("Unknown Family:"+family);
			}
		case DQSOUTPUT:
			// Uses the same DDR3 test as CKOUTPUT, applied to every family: counter 3 for exactly
			// "DDR3 SDRAM", counter 1 otherwise.
			final String mem_if_memtype = module.getValue("mem_if_memtype", String.class);
			boolean phy_ddr_timing = mem_if_memtype.equals("DDR3 SDRAM");
			return phy_ddr_timing ? 3 : 1;
		case RESYNCCAPTURE:
			// Resync capture sits on counter 4 and the mimic clock on counter 5. The Cyclone III
			// series is the exception, where each is one lower (3 and 4).
			switch(family) {
			case STRATIXII:
			case STRATIXIIGX:
			case STRATIXIIGXLITE:
			case HARDCOPYII:
			case ARRIAII:
				return 4;
			case STRATIXIII:
			case STRATIXIV:
			case HARDCOPYIII:
			case HARDCOPYIV:
				return 4;
			case CYCLONEIII:
			case TARPON:
				return 3;
			default: throw new RuntimeException("Unknown Family:"+family);
			}
		case MIMIC:
			switch(family) {
			case STRATIXII:
			case STRATIXIIGX:
			case STRATIXIIGXLITE:
			case HARDCOPYII:
			case ARRIAII:
				return 5;
			case STRATIXIII:
			case STRATIXIV:
			case HARDCOPYIII:
			case HARDCOPYIV:
				return 5;
			case CYCLONEIII:
			case TARPON:
				return 4;
			default: throw new RuntimeException("Unknown Family:"+family);
			}
		default: throw new RuntimeException("assert type:"+type);
		}
	}

	/**
	 * Emits Tcl that sets every listed clock-uncertainty variable. For STRATIXII and HARDCOPYII,
	 * the script sources ${corename}_cu.tcl from its own directory when run for HardCopy II and
	 * that file exists, warning about each setting the file fails to define. Otherwise it warns,
	 * except under quartus_fit, and sets every variable to 0. Other families just get every
	 * variable set to 0.
	 */
	public static void writeHCIIClockUncertainty(PrintWriter out, EDeviceFamily family ) {
		final String[] settings =  {
				"fpga_tREAD_CAPTURE_SETUP_ERROR",
				"fpga_tREAD_CAPTURE_HOLD_ERROR",

				"fpga_RESYNC_SETUP_ERROR",
				"fpga_RESYNC_HOLD_ERROR",

				"fpga_PA_DQS_SETUP_ERROR",
				"fpga_PA_DQS_HOLD_ERROR",


				"WR_DQS_DQ_SETUP_ERROR",
				"WR_DQS_DQ_HOLD_ERROR",

				"fpga_tCK_ADDR_CTRL_SETUP_ERROR",
				"fpga_tCK_ADDR_CTRL_HOLD_ERROR",

				"fpga_tDQSS_SETUP_ERROR",
				"fpga_tDQSS_HOLD_ERROR",

				"fpga_tDSSH_SETUP_ERROR",
				"fpga_tDSSH_HOLD_ERROR",
		};

		if (family==EDeviceFamily.STRATIXII || family==EDeviceFamily.HARDCOPYII) {

			out.println("set dirname [file dirname [info script]] ");
			// ${corename}, $dirname and $fn are Tcl variables expanded when the script runs, not
			// Java substitutions.
			out.println("set fn [file join $dirname ${corename}_cu.tcl]");
			out.println("if { $::TimeQuestInfo(family) == \"HardCopy II\" &&  [file exists $fn]} {");
			out.println("  source $fn");
			out.println("  foreach s [list " +  Utils.join(" ",settings) + "] {");
			out.println("    if { ! [info exists $s] } {");
			out.println("      post_message -type critical_warning \"ALTMEMPHY: Missing setting in $fn:$s\"");
			out.println("    }");
			out.println("  }");
			out.println("} else {");
			out.println("  if { $::TimeQuestInfo(family) == \"HardCopy II\" } {");
			out.println("    if { $::TimeQuestInfo(nameofexecutable) != \"quartus_fit\"} {");
			out.println("      post_message -type warning \"HardCopy II clock uncertainty file $fn could not be found\"");
			out.println("    }");
			out.println("  }");


			for ( final String m : settings) {
				TclEncoder.writeSet(out, m, 0);
			}
			out.println("}");
		} else {	/* write zeros for the other families */
			for ( final String m : settings) {
				TclEncoder.writeSet(out, m, 0);
			}
		}
	}

	public static double getClockLatency(IModule imodule, EClockType clock, ERiseFall risefall) {
		// The period in ns is 1000 / mem_if_clk_mhz, so 200 MHz gives 5 ns; the result is an edge
		// time within one period.
		final double period = (1000.0 / imodule.getValue("mem_if_clk_mhz", Double.class));
		final double rising_edge;

		switch (clock) {
		case ADDR_CMD:
			int acPhase;
			final EDeviceFamily family=Utils.deviceFamilyFromAnything(Utils.paramS(imodule, "family"));
			// The Stratix III series takes ac_phase directly in degrees. Other families map
			// ac_clk_select "0" or "180" to 0 degrees, and "90" or "270" to 270 degrees.
			if (isStratixIIISeries(family))
			{
				acPhase=imodule.getValue("ac_phase",Integer.class);
			} else {
				int acClkSelect = Integer.parseInt(imodule.getValue("ac_clk_select", String.class));
				switch(acClkSelect) {
				case 0: case 180: acPhase=0; break;
				case 90: case 270: acPhase=270; break;
				default: throw new RuntimeException("Illegal phase for device family phase:"+acClkSelect+" family:"+family);
				}
			}
			// Converts degrees to ns: with a 5 ns period, 270 degrees gives 3.75 ns.
			rising_edge = (((double) acPhase) / 360.0) * period;
			break;
		case CKOUTPUT:
			// With a dedicated memory clock, its configured phase sets the edge. Without one,
			// CKOUTPUT drops into the DQSOUTPUT case and its rising edge is 0.
			if (imodule.getValue("dedicated_memory_clk_en", boolean.class)) {
				final int dedClockPhase = imodule.getValue("dedicated_memory_clk_phase", Integer.class);
				rising_edge = (dedClockPhase / 360.0) * period;
				break;
			}
			// otherwise fall through to DQS
		case DQSOUTPUT:
			rising_edge = 0;
			break;
		default:
			throw new RuntimeException("Assert: getClockLatency:"+clock);
		}

		// A falling edge is half a period after the rising one, and the result is folded back into
		// [0, period) by one add or subtract. For example, with a 5 ns period and a 3.75 ns rising
		// edge, FALL gives 6.25, which is returned as 1.25.
		final double edge = (risefall==ERiseFall.RISE ? rising_edge : rising_edge + 0.5 * period);
		if (edge < 0.0) {
			return edge + period;
		} else if (edge >= period) {
			return edge - period;
		} else {
			return edge;
		}
	}

	/**
	 * This method returns the stem of the PLL clock
	 *
	 * @param priv
	 * @param language the HDL language
	 * @return stem of the PLL
	 *
	 */
	public static String getPLLStem(IModule priv, HDLLanguage language ) {
		// Returns a hierarchy name pattern with ${instname} left for the generated Tcl to fill in.
		// The Stratix III series and Arria II match any alt_mem_phy_*inst instance under
		// auto_generated|pll1, the Cyclone III series uses the same path without the wildcard, and
		// the Stratix II series ends at the pll node.
		final EDeviceFamily family=Utils.deviceFamilyFromAnything(priv.getValueString("family"));
		switch(family) {
		case STRATIXII:
		case STRATIXIIGX:
		case STRATIXIIGXLITE:
		case HARDCOPYII:
			return
				"${instname}_alt_mem_phy_inst|clk|*|altpll_component|pll|";
		case STRATIXIII:
		case STRATIXIV:
		case HARDCOPYIII:
		case HARDCOPYIV:
			return
				"${instname}_alt_mem_phy_*inst|clk|*|altpll_component|auto_generated|pll1|";
		case CYCLONEIII:
		case TARPON:
			return
				"${instname}_alt_mem_phy_inst|clk|*|altpll_component|auto_generated|pll1|";
		case ARRIAII:
			return
				"${instname}_alt_mem_phy_*inst|clk|*|altpll_component|auto_generated|pll1|";
		default: throw new RuntimeException("Assert");
		}
	}

	public static String getPLLClock(IModule priv, HDLLanguage language, int clock)
	{
		// The doubled backslashes put literal backslashes before the brackets in the generated
		// text, as Tcl needs for literal brackets; clock 4 ends in "pll1|clk\[4\]".
		return
			GenUtils.getPLLStem(priv, language)
			+ "clk\\[" + clock + "\\]";
	}

	public static void writeParamNsPs(IModule priv, PrintWriter out, String tclName, String param)
	{
		// Reads an integer parameter and writes it divided by 1000, so 2500 becomes 2.5.
		final int value=Utils.paramI(priv, param);
		final double value_ns=(value/1000.0);
		TclEncoder.writeSet(out, tclName, value_ns, 3);
	}

	public static String getSequencerProjectName(String output_name, EMemoryType memType, boolean afi_switch ) {
		// Base names are alt_mem_phy_seq for DDR/DDR2 with the AFI switch and for DDR3,
		// alt_mem_phy_sequencer for DDR/DDR2 without it, and alt_mem_phy_qdrii_sequencer for
		// QDR2/QDR2P. Every case except DDR/DDR2 without AFI gets output_name and "_" in front, so
		// output "ctl" with DDR3 gives "ctl_alt_mem_phy_seq".
		String result="";
		switch (memType) {
		case DDR:
		case DDR2:
			if (afi_switch) {
				result = "alt_mem_phy_seq";
			}
			else {
				result="alt_mem_phy_sequencer";
			}
			break;
		case DDR3:	result="alt_mem_phy_seq"; break;
		case QDR2:
		case QDR2P:
			result="alt_mem_phy_qdrii_sequencer";
			break;
		default:
			throw new RuntimeException("unknown memtype:"+memType);
		}
		if (isSequencerClearAndPrefixed(memType, afi_switch))
			result=output_name+"_"+result;
		return result;
	}

	public static String getSequencerProjectNameNoPreffix(String output_name, EMemoryType memType, boolean afi_switch ) {
		// Strips output_name and its underscore when the name was prefixed, which gives back the
		// base name the switch chose; "ctl_alt_mem_phy_seq" becomes "alt_mem_phy_seq".
		if (isSequencerClearAndPrefixed(memType, afi_switch) )
			return getSequencerProjectName(output_name, memType, afi_switch).substring(output_name.length()+1);
		else
			return getSequencerProjectName(output_name, memType, afi_switch);
	}

	public static String getSequencerWrapperProjectName(String output_name, EMemoryType memType, boolean afi_switch) {
		// Unlike sequencer names, wrapper names are prefixed with output_name and "_" for every
		// memory type.
		switch (memType) {
		case DDR:
		case DDR2:
			if (afi_switch) {
				return output_name+"_alt_mem_phy_seq_wrapper";
			}
			else {
				return output_name+"_alt_mem_phy_sequencer_wrapper";
			}
		case DDR3:	return output_name+"_alt_mem_phy_seq_wrapper";
		case QDR2P:
		case QDR2: return output_name+"_alt_mem_phy_qdrii_sequencer_wrapper";
		default:
			throw new RuntimeException("unknown memtype:"+memType);
		}
	}

	public static String getSequencerWrapperProjectNameNoPreffix(String output_name, EMemoryType memType, boolean afi_switch) {
		// Because every wrapper name starts with output_name and an underscore, cutting
		// output_name.length()+1 characters leaves just the base wrapper name.
		return getSequencerWrapperProjectName(output_name, memType, afi_switch).substring(output_name.length()+1);
	}


	/**
	 * Gets the root location of the sequencer
	 */
	public static String getSequencerJarPath( EMemoryType memType, boolean afi_switch, boolean levelling_switch ) {
		// Only DDR3 consults levelling_switch, choosing the seq_levelling tree when it is set.
		// AFI-enabled DDR/DDR2 share the plain seq tree with non-levelling DDR3.
		switch (memType) {
		case QDR2:
		case QDR2P: 
			return "alt_mem_phy_qdrii_sequencer";
		case DDR:
		case DDR2:
			if (afi_switch) {
				return "hdl/sequencer/seq/alt_mem_phy_seq";
			}
			else {
				return "alt_mem_phy_sequencer";
			}
		case DDR3:
			if (levelling_switch) {
				return "hdl/sequencer/seq_levelling/alt_mem_phy_seq";
			}
			else {
				return "hdl/sequencer/seq/alt_mem_phy_seq";
			}
		default:
			throw new RuntimeException("unknown memtype:"+memType);
		}
	}

	public static String getSequencerWrapperJarPath( EMemoryType memType, boolean afi_switch ) {
		// Wrapper paths follow the sequencer choice. AFI-enabled DDR/DDR2 and DDR3 share the
		// common seq wrapper, non-AFI DDR/DDR2 use the common_v80 sequencer wrapper, and the QDR
		// types use the qdrii wrapper.
		switch (memType) {
		case DDR:
		case DDR2:
			if (afi_switch) {
				return "hdl/datapath/common/alt_mem_phy_seq_wrapper";
			} else {
				return "hdl/datapath/common_v80/alt_mem_phy_sequencer_wrapper";
			}
		case DDR3: return "hdl/datapath/common/alt_mem_phy_seq_wrapper";
		case QDR2:
		case QDR2P: return "alt_mem_phy_qdrii_sequencer_wrapper";
		default:
			throw new RuntimeException("unknown memtype:"+memType);
		}
	}

	public static boolean isSequencerClearAndPrefixed( EMemoryType memType, boolean afi_switch ) {
		/*
		 * For DDR and DDR2 without the AFI switch the sequencer filenames
		 * are not preffixed with the phy name.
		 */
		if ( (memType==EMemoryType.DDR || memType==EMemoryType.DDR2) && ! afi_switch )
			return false;
		else
			return true;
	}

	public static boolean isSequencerSimgened( EMemoryType memType, boolean afi_switch, HDLLanguage language ) {
		// A sequencer that is not prefixed (DDR/DDR2 without AFI) counts as simgened for any
		// language. A prefixed one counts only when the language is Verilog and either the AFI
		// switch is on or the memory is QDR2/QDR2P. So DDR3 in Verilog with the AFI switch off
		// returns false.
		final boolean clear = isSequencerClearAndPrefixed( memType, afi_switch );
		if (clear) {
			if ( (afi_switch && language==HDLLanguage.VERILOG)
				||	(memType.equals(EMemoryType.QDR2) && language==HDLLanguage.VERILOG)  || (memType.equals(EMemoryType.QDR2P) && language==HDLLanguage.VERILOG)
			)
			return true ;
			return false;
		}
		return true;

	}


	/**
	 * In the SDC simple verilog wrapper the sequencer is black boxed ({@code}defines) for vhdl designs <b>BUT NOT</b> 
	 * in memtype DDR or DDR2 without the AFI switch
	 */
	public static boolean isSequencerWrapperSimgenedAndSequencerBlackBoxed( EMemoryType memType, boolean afi_switch, HDLLanguage language ) {
		// Tracing isSequencerSimgened, this is true exactly when the language is VHDL and the
		// memory is not DDR/DDR2 with the AFI switch off, because a prefixed sequencer is never
		// simgened under VHDL.
		boolean sequencer_simgened=isSequencerSimgened( memType, afi_switch, language );
		if (sequencer_simgened==false && language==HDLLanguage.VHDL) {
			return true;
		} else {
			return false;
		}
	}

	public static PllType getPLLTypeFromFamily(EDeviceFamily family ) {
		final PllType type;
		// The Stratix II series falls through into the Stratix III group, so every listed family
		// except CYCLONEIII and TARPON maps to EPLL; those two map to FPLL.
		switch(family) {
		case STRATIXII:
		case STRATIXIIGX:
		case STRATIXIIGXLITE:
		case HARDCOPYII:

		case STRATIXIII:
		case STRATIXIV:
		case HARDCOPYIII:
		case HARDCOPYIV:
		case ARRIAII:
			type=PllType.EPLL;
			break;
		case CYCLONEIII:
		case TARPON:
			type=PllType.FPLL;
			break;

		default: throw new RuntimeException("Can't recognise family:" + family + " in OtherSettings.getPll_steps_per_cycle");
		}
		return type;
	}

	/**
	 * Returns true if the family uses AltDqDqs, which is only the case for ArriaII.
	 */
	public static boolean usesAltDqDqs(EDeviceFamily family) {
		switch(family) {
		case STRATIXII:
		case STRATIXIIGX:
		case STRATIXIIGXLITE:
		case HARDCOPYII:
		case STRATIXIII:
		case STRATIXIV:
		case HARDCOPYIII:
		case HARDCOPYIV:
		case CYCLONEIII:
		case TARPON:
			return false;
		case ARRIAII:
			return true;
		default: throw new RuntimeException("Can't recognise family:" + family + " in OtherSettings.getPll_steps_per_cycle");
		}
	}

}
