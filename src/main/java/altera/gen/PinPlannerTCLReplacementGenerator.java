/*
 * Writes a Tcl script of pin constraints for one memory-interface wrapper, named from the wrapper
 * and written by writeFile. writeFile gathers every port of the module's connection points into a
 * PinAssignmentVariableList and a list of InstanceAssignment objects, and a
 * DQGroupAssignmentGenerator adds its pin names to the same list. printTopComment then prints the
 * user-editable header and variables, followed by the pin variables and the per-port and special
 * instance assignments. Family-specific clock-pair and PLL-merge lines come next, and the DQ group
 * assignments from the same generator come last. The variable list must be fully filled before the
 * header prints it.
 */
package altera.gen;

import altera.assignments.AssignmentsFromCSVFile;
import altera.assignments.InstAssign;
import altera.gen.iptb.ModuleGenerateHDL;
import altera.util.DeviceFamilyTool;
import altera.util.EMemoryType;
import altera.util.InstanceAssignment;
import altera.util.InstanceAssignmentWriter;
import altera.util.PinAssignmentVariableList;
import altera.util.SpecialInstanceAssignmentWriter;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Produces the file through the FileGenerator contract: getFileName names it and writeFile fills
 * the given writer.
 */
public class PinPlannerTCLReplacementGenerator extends FileGenerator {
	/**
	 * Source of every parameter read here, including family, memory type, I/O standard, tool
	 * context and clock-sharing settings.
	 */
	private IModule module;
	private String wrapperName;
	private ModuleGenerateHDL.PhyController mode;

	public PinPlannerTCLReplacementGenerator(String wrapperName,
			IModule entity, ModuleGenerateHDL.PhyController mode) {
		this.wrapperName = wrapperName;
		this.module = entity;
		this.mode = mode;
	}

	/**
	 * For a wrapper named "ctl" this gives "ctl_pin_assignments.tcl", the same name
	 * PrintGenerationFinishedMessage tells the user to run.
	 */
	public String getFileName() {
		return wrapperName + "_pin_assignments.tcl";
	}

	public void writeFile(java.io.PrintWriter out) throws GenerateFailed,
			java.io.IOException {

		// The group number comes from the wrapper name, so every run for the same wrapper writes
		// the same OUTPUT_ENABLE_GROUP value, and differently named wrappers usually get different
		// groups.
		int outputEnableGroupHash = Math.abs(wrapperName.hashCode());
		// Created before the try blocks because it is used twice: getPinNames feeds the variable
		// list early, and writeFile appends its assignments at the very end.
		DQGroupAssignmentGenerator dqAssg = new DQGroupAssignmentGenerator(
				wrapperName, module);

		// Only these four families receive the QDRII I/O standard assignments built below.
		List<IDeviceFamily.EDeviceFamily> stratixFamilies = new ArrayList<IDeviceFamily.EDeviceFamily>();
		stratixFamilies.add(IDeviceFamily.EDeviceFamily.STRATIXIII);
		stratixFamilies.add(IDeviceFamily.EDeviceFamily.STRATIXIV);
		stratixFamilies.add(IDeviceFamily.EDeviceFamily.HARDCOPYIII);
		stratixFamilies.add(IDeviceFamily.EDeviceFamily.HARDCOPYIV);

		try {
			/* Process interface and local pins */
			PinAssignmentVariableList varList = new PinAssignmentVariableList();

			// Two results are used from this object: setPinVar turns the port list into a pin
			// variable, and getAssignmentsForPorts later yields the per-port assignments written
			// to the script.
			AssignmentsFromCSVFile assGenerator = new AssignmentsFromCSVFile(
					this.module);

			// Flattens the ports of every connection point into one list, which both setPinVar and
			// getAssignmentsForPorts receive.
			ArrayList<IPort> allPorts = new ArrayList<IPort>();
			Collection<IConnectionPoint> conPoints = this.module
					.getConnectionPoints();
			for (IConnectionPoint cp : conPoints) {
				allPorts.addAll(cp.getPorts());
			}
			varList.addVariable(assGenerator.setPinVar(allPorts));

			List<InstanceAssignment> assignments = new ArrayList<InstanceAssignment>();
			List<String> regexps = new ArrayList<String>();

			// Picks the data-pin patterns for the output enable group: DDR matches mem_dq with any
			// suffix plus mem_dm, and QDR matches mem_d exactly plus mem_dm. Any other datapath
			// type aborts with a RuntimeException rather than GenerateFailed, so the catch below
			// does not wrap it.
			switch (GenUtils.datapathType(this.module)) {
			case DDR:
				regexps.add("mem_dq.*");
				regexps.add("mem_dm");
				break;
			case QDR:
				regexps.add("mem_d");
				regexps.add("mem_dm");
				break;
			default:
				throw new RuntimeException("ASSERT");
			}

			// Applies to all families and memory types, grouping the data pins under the
			// hash-derived group number.
			InstanceAssignment outputEnableGroup = new InstanceAssignment(
					InstanceAssignment.ALL_FAMILIES,
					InstanceAssignment.ALL_MEMTYPES, regexps, null, null,
					"OUTPUT_ENABLE_GROUP", (new Integer(outputEnableGroupHash))
							.toString());
			assignments.add(outputEnableGroup);

			// Set-up QDRII/QDRII+ constraints
			// GUI io_standard replacement
			EMemoryType memType = EMemoryType.fromString(this.module
					.getValueString("mem_if_memtype"));

			IDeviceFamily.EDeviceFamily family = DeviceFamilyTool
					.valueOf(this.module.getValueString("family"));

			// For QDRII and QDRII+ only, the GUI I/O standard becomes IO_STANDARD assignments
			// limited to the four families above and to the current memory type alone.
			if (memType == EMemoryType.QDR2
					|| memType == EMemoryType.QDR2P) {
				List<EMemoryType> onlyQdr2 = new ArrayList<EMemoryType>();
				onlyQdr2.add(memType);

				String io_standard_from_gui = this.module
						.getValueString("mem_io_std");

				String io_standard = null;

				// The check is a substring test with 1.5 tried first, so "1.8-V" becomes "1.8-V
				// HSTL CLASS I", and a value containing neither number stops generation with
				// GenerateFailed.
				if (io_standard_from_gui.contains("1.5")) {
					io_standard = "1.5-V HSTL CLASS I";
				} else if (io_standard_from_gui.contains("1.8")) {
					io_standard = "1.8-V HSTL CLASS I";
				} else {
					throw new GenerateFailed(
							"Unknown I/O standard from QDRII+ "
									+ io_standard_from_gui);
				}

				// A fresh list holds the single-ended address, command, strobe and data patterns,
				// keeping them apart from the data patterns given to the output enable group.
				regexps = new ArrayList<String>();
				regexps.add("mem_cs_n");
				regexps.add("mem_cke");
				regexps.add("mem_addr");
				regexps.add("mem_ba");
				regexps.add("mem_ras_n");
				regexps.add("mem_cas_n");
				regexps.add("mem_we_n");
				regexps.add("mem_doff_n");
				regexps.add("mem_rps_n");
				regexps.add("mem_wps_n");
				regexps.add("mem_dqs.*");
				regexps.add("mem_d");
				regexps.add("mem_dm");
				regexps.add("mem_dq");

				InstanceAssignment qdr2GuiIoStd = new InstanceAssignment(
						stratixFamilies, onlyQdr2, regexps, null, null,
						"IO_STANDARD", io_standard);

				assignments.add(qdr2GuiIoStd);

				// Clock pins get the differential form of the same voltage. For example, a GUI
				// value containing "1.5" gives "DIFFERENTIAL 1.5-V HSTL CLASS I".
				if (io_standard_from_gui.contains("1.5")) {
					io_standard = "DIFFERENTIAL 1.5-V HSTL CLASS I";
				} else if (io_standard_from_gui.contains("1.8")) {
					io_standard = "DIFFERENTIAL 1.8-V HSTL CLASS I";
				} else {
					throw new GenerateFailed(
							"Unknown I/O standard from QDRII/QDRII+ "
									+ io_standard_from_gui);
				}

				// Only clock pins matching mem_clk with any suffix take the differential standard.
				regexps = new ArrayList<String>();
				regexps.add("mem_clk.*");

				qdr2GuiIoStd = new InstanceAssignment(stratixFamilies,
						onlyQdr2, regexps, null, null, "IO_STANDARD",
						io_standard);

				assignments.add(qdr2GuiIoStd);
			}

			// Adds the DQ group pin names to varList, so it must come before extractVariable and
			// printTopComment, which read the list.
			dqAssg.getPinNames(varList);

			String tool_context = this.module
					.getValueString("tool_context");

			// SOPC mode is on only when tool_context equals SOPC_BUILDER, ignoring case. It
			// decides the header defaults for sopc_mode, instance_name and single_bit.
			Boolean sopcMode = false;
			if (tool_context.equalsIgnoreCase("SOPC_BUILDER")) {
				sopcMode = true;
			}

			// Runs after all assignments have been collected so that their pin patterns are
			// reflected in the variable list.
			varList.extractVariable(assignments, this.module);

			printTopComment(out, varList, sopcMode);

			// Prefix in front of the memory pin names. It is not set
			// automatically; the user may define ::ppl_instance_name
			// before running the script.
			String pin_prefix;

			// The emitted Tcl keeps any ::ppl_instance_name the caller defined before sourcing the
			// script and otherwise sets it to empty, so by default pin names carry no prefix.
			out.println("if {![info exists ::ppl_instance_name]} {set ::ppl_instance_name {}}");
			pin_prefix = "${::ppl_instance_name}";

			out.println("");

			// Printed after the header because these combined variables are built from the header
			// variables, the suffixes and single_bit.
			varList.printCombinedPinVariables(out, pin_prefix);

			out.println("");

			java.util.Collection<InstAssign> newAssignments = assGenerator
					.getAssignmentsForPorts(allPorts);

			// Writes each per-port assignment from the port-based generator as its own instance
			// assignment line.
			for (InstAssign assign : newAssignments) {
				InstanceAssignmentWriter.printAssn(out,
						assign.name, assign.value, assign.to);
			}

			(new SpecialInstanceAssignmentWriter(this.module, assignments, ""))
					.write(out);

			// On Cyclone III and TARPON, each mem_clk_n/mem_clk pair gets a CKN_CK_PAIR
			// assignment.
			if (family == IDeviceFamily.EDeviceFamily.CYCLONEIII
					|| family == IDeviceFamily.EDeviceFamily.TARPON) {
				PrintWriter pw = new PrintWriter(out);
				int mem_if_clk_pair_count = this.module.getValue(
						"mem_if_clk_pair_count", Integer.class);

				// With one pair, the pin names use ${single_bit}, which is "" in SOPC mode and
				// {[0]} otherwise. With, say, 2 pairs, the loop writes pairs \[0\] and \[1\], with
				// brackets escaped for Tcl.
				if (mem_if_clk_pair_count == 1) {
					pw.println("set_instance_assignment -name CKN_CK_PAIR ON -from ${mem_clk_n_pin_name}${single_bit} -to ${mem_clk_pin_name}${single_bit}");
				} else {
					for (int i = 0; i < mem_if_clk_pair_count; i++) {
						pw.println("set_instance_assignment -name CKN_CK_PAIR ON -from ${mem_clk_n_pin_name}\\[" + i
								+ "\\] -to ${mem_clk_pin_name}\\[" + i + "\\]");
					}
				}
			}

			// Force merging of phy clock domains when the clock source sharing
			// is enabled
			// read the parameter from the bundle
			boolean clk_source_sharing_en = this.module.getValue(
					"clk_source_sharing_en", Boolean.class);

			// discover we are a controller by checking for ddr in the name of
			// the module
			boolean controller = this.module.getElementClass().getName()
					.indexOf("ddr") != -1;

			// Only a controller with clock source sharing enabled merges its PLL outputs with
			// those of the module named in shared_sys_clk_source. Here the slave is this wrapper
			// and the master is that source.
			if (clk_source_sharing_en && controller) {
				String slave = wrapperName;
				String master = this.module.getValueString("shared_sys_clk_source");
				PrintWriter pw = new PrintWriter(out);
				String drate = this.module.getValueString("local_if_drate");
				if (family == IDeviceFamily.EDeviceFamily.ARRIAII) {
					// drate is compared ignoring case, and any value other than HALF is handled as
					// full rate. On Arria II, half rate merges clk[0] and clk[3], while full rate
					// merges clk[1] and clk[3].
					if (drate.equalsIgnoreCase("HALF")) {
						pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
								+ "_phy_alt_mem_phy_clk_reset:clk|" + slave
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[0]\" -to \"*|" + master
								+ "_phy_alt_mem_phy_clk_reset:clk|" + master
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[0]\" ");
						pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
								+ "_phy_alt_mem_phy_clk_reset:clk|" + slave
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[3]\" -to \"*|" + master
								+ "_phy_alt_mem_phy_clk_reset:clk|" + master
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[3]\" ");
					}
					else // Full rate
					{
						pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
								+ "_phy_alt_mem_phy_clk_reset:clk|" + slave
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[1]\" -to \"*|" + master
								+ "_phy_alt_mem_phy_clk_reset:clk|" + master
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[1]\" ");
						pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
								+ "_phy_alt_mem_phy_clk_reset:clk|" + slave
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[3]\" -to \"*|" + master
								+ "_phy_alt_mem_phy_clk_reset:clk|" + master
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[3]\" ");
					}
				}
				else
				if (family == IDeviceFamily.EDeviceFamily.CYCLONEIII
						|| family == IDeviceFamily.EDeviceFamily.TARPON) {
					// Cyclone III and TARPON merge clk[0] and clk[2] at half rate, and clk[1] and
					// clk[2] otherwise.
					if (drate.equalsIgnoreCase("HALF")) {
						pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
								+ "_phy_alt_mem_phy_clk_reset:clk|" + slave
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[0]\" -to \"*|" + master
								+ "_phy_alt_mem_phy_clk_reset:clk|" + master
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[0]\" ");
						pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
								+ "_phy_alt_mem_phy_clk_reset:clk|" + slave
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[2]\" -to \"*|" + master
								+ "_phy_alt_mem_phy_clk_reset:clk|" + master
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[2]\" ");
					} else {
						pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
								+ "_phy_alt_mem_phy_clk_reset:clk|" + slave
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[1]\" -to \"*|" + master
								+ "_phy_alt_mem_phy_clk_reset:clk|" + master
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[1]\" ");
						pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
								+ "_phy_alt_mem_phy_clk_reset:clk|" + slave
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[2]\" -to \"*|" + master
								+ "_phy_alt_mem_phy_clk_reset:clk|" + master
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*:auto_generated|clk[2]\" ");
					}
				}
				else
				if (DeviceFamilyTool.isStratix2Family(family)) {
					// Stratix II family PLLs are matched by names ending in clk0 and clk2 at half
					// rate, or clk1 and clk2 otherwise.
					if (drate.equalsIgnoreCase("HALF")) {
						pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
								+ "_phy_alt_mem_phy_clk_reset:clk|" + slave
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*clk0\" -to \"*|" + master
								+ "_phy_alt_mem_phy_clk_reset:clk|" + master
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*clk0\" ");
						pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
								+ "_phy_alt_mem_phy_clk_reset:clk|" + slave
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*clk2\" -to \"*|" + master
								+ "_phy_alt_mem_phy_clk_reset:clk|" + master
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*clk2\" ");
					} else {
						pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
								+ "_phy_alt_mem_phy_clk_reset:clk|" + slave
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*clk1\" -to \"*|" + master
								+ "_phy_alt_mem_phy_clk_reset:clk|" + master
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*clk1\" ");
						pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
								+ "_phy_alt_mem_phy_clk_reset:clk|" + slave
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*clk2\" -to \"*|" + master
								+ "_phy_alt_mem_phy_clk_reset:clk|" + master
								+ "_phy_alt_mem_phy_pll:*:altpll_component|*clk2\" ");
					}
				} else {
					// All other families name the clock nets write_clk_2x and phy_clk_1x of the
					// clock-reset block directly, whatever the data rate.
					pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
							+ "_phy_alt_mem_phy_clk_reset:clk|write_clk_2x\" -to \"*|" + master
							+ "_phy_alt_mem_phy_clk_reset:clk|write_clk_2x\" ");
					pw.println("set_instance_assignment -name FORCE_MERGE_PLL_FANOUTS ON -from \"*|" + slave
							+ "_phy_alt_mem_phy_clk_reset:clk|phy_clk_1x\" -to \"*|" + master
							+ "_phy_alt_mem_phy_clk_reset:clk|phy_clk_1x\" ");
				}
			}
		} catch (java.io.IOException e) {
			// Only IOExceptions are wrapped here. A GenerateFailed from the I/O standard check
			// passes through unchanged.
			throw new GenerateFailed(
					"While generating pin assignments TCL file.", e);
		}

		// The DQ group assignments are appended after everything else, in their own try so that
		// the failure message tells which part broke.
		try {
			dqAssg.writeFile(out);
		} catch (java.io.IOException e) {
			throw new GenerateFailed(
					"While generating dq group assignments.", e);
		}
	}

	/**
	 * Writes the editable part of the script: sopc_mode and pin_prefix are set only if not already
	 * defined, while instance_name and single_bit are always set. It then prints varList's
	 * variables and the Tcl switch that chooses pin suffixes from sopc_mode.
	 */
	private void printTopComment(java.io.PrintWriter out,
			PinAssignmentVariableList varList, Boolean sopc) {
		// The defaults fit standalone mode, an empty instance name. The SOPC branch below replaces
		// it with the wrapper name, and the standalone branch replaces single_bit with {[0]}.
		String instanceName = "";
		String singleBit = "\"\"";

		out.println("# -------------------------------------------------------------------------\n"
				+ "#\n"
				+ "# ALTMEMPHY v"
				+ module.getElementClass().getVersion().toString()
				+ " "
				+ module.getValueString("mem_if_memtype")
				+ " pin constraints script for "
				+ this.wrapperName
				+ "\n"
				+ "#\n"
				+ "# Please run this script before compiling your design\n"
				+ "#\n"
				+ "# Directions: If your top level pin names do not match the default names, \n"
				+ "#             you should change the variables below to make the constraints \n"
				+ "#             match the specific pin names in your top level design.\n"
				+ "#\n" + "#\n"
				+ "# Make your changes below this line\n"
				+ "# --------------------------------------------------------------------------\n");

		out.println("# Change sopc_mode value from NO to YES to create assignments that match the\n"
				+ "# SOPC Builder top level pin names");

		if (sopc == true) {
			out.println("if {![info exists sopc_mode]} {set sopc_mode YES}");
			instanceName = this.wrapperName;
		} else {
			out.println("if {![info exists sopc_mode]} {set sopc_mode NO}");
			singleBit = "{[0]}";
		}

		out.println("\n# This is the name of your controller instance");
		// In SOPC mode this names the wrapper, so the suffixes below expand, for example, to
		// _from_the_ctl for a wrapper named ctl.
		out.println("set instance_name \"" + instanceName + "\"\n");

		out.println("# This is the prefix for all pin names. Change it if you wish to choose\n"
				+ "# a prefix other than mem_");
		out.println("if {![info exists pin_prefix]} {set pin_prefix \"mem_\"}\n\n");

		out.println("# In SOPC builder, the pin names will be expanded as follow:\n"
				+ "#    Example: mem_cs_n_from_the_<your instance name>\n"
				+ "#\n"
				+ "# In standalone mode, the pin names will be expanded as follow:\n"
				+ "#    Example: mem_cs_n[0]\n");

		varList.print(out);

		out.println("\n# Do not make any changes after this line");
		out.println("# ------------------------------------------------\n");

		out.println("# This single_bit variable is to define whether a [0] index will be added at the end of a single-bit bus pin name");
		out.println("# To not have indexing, replace [0] by \"\".");
		// In SOPC mode this emits set single_bit "", and in standalone mode set single_bit {[0]}.
		out.println("set single_bit " + singleBit + "\n");

		// In SOPC mode output, bidirectional and input pins get _from_the_, _to_and_from_the_ and
		// _to_the_ followed by the instance name. In any other mode all three suffixes are empty.
		out.println("switch $sopc_mode {\n"
				+ "  YES {\n"
				+ "    set output_suffix _from_the_${instance_name}\n"
				+ "    set bidir_suffix _to_and_from_the_${instance_name}\n"
				+ "    set input_suffix _to_the_${instance_name}\n" + "  }\n"
				+ "  default {\n" + "    set output_suffix \"\"\n"
				+ "    set bidir_suffix \"\"\n"
				+ "    set input_suffix \"\"\n" + "  }\n" + "}\n");

	}


}
