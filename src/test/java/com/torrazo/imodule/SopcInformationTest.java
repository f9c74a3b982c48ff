/*
 * Checks what a memory controller module reports outward: the module node it generates for the
 * system description file, and the name/value assignments it and its s1 connection point give.
 * Each test builds a controller with mem_if_dwidth set to 32.
 */
package com.torrazo.imodule;

import static org.junit.Assert.assertEquals;

import altera.util.MessageHoarder;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopcmodel.embeddedsw.Configuration;
import com.torrazo.sopcmodel.embeddedsw.MemoryInfo;
import com.torrazo.sopcmodel.extensions.IElementExtAssignments;
import com.torrazo.sopcmodel.ptf.IElementGeneratePTF;
import com.torrazo.utilities.altNode.AltNode;

import java.util.Map;

import org.junit.Test;

public class SopcInformationTest {

	@Test
	public void generatePTFDescribesTheController() {
		IModule ctl = ConnectionPointsTest.create("altmemddr3", "mem_if_dwidth", "32");
		AltNode module = ctl.getExtension(IElementGeneratePTF.class).generatePTF(new MessageHoarder());
		assertEquals("MODULE", module.getType());
		assertEquals(ctl.getName(), module.getName());
		assertEquals("ddr3_high_perf", module.getAssignment("class"));
		// The wizard-script arguments are expected as the first child and the instantiation
		// setting in the second.
		AltNode wsa = module.getChildren().get(0);
		assertEquals("WIZARD_SCRIPT_ARGUMENTS", wsa.getType());
		assertEquals("DDR3 SDRAM", wsa.getAssignment("memtype"));
		assertEquals("32", wsa.getAssignment("datawidth"));
		assertEquals("1", module.getChildren().get(1).getAssignment("Instantiate_In_System_Module"));
	}

	@Test
	public void memoryAssignmentsGiveTheInitDataWidth() {
		IModule ctl = ConnectionPointsTest.create("altmemddr2", "mem_if_dwidth", "32");
		Map<String, String> assignments = ctl.getExtension(IElementExtAssignments.class).getExtAssignments();
		// A 32-bit interface is expected to give an init data width of 64, twice its width.
		assertEquals("64", assignments.get(MemoryInfo.PREFIX + "MEM_INIT_DATA_WIDTH"));
		assertEquals("SIM_DIR", assignments.get(MemoryInfo.PREFIX + "DAT_SYM_INSTALL_DIR"));
		// Connection-point assignments are asked of the s1 point itself, not of the module.
		Map<String, String> s1 = ConnectionPointsTest.point(ctl, "s1").getExtension(IElementExtAssignments.class)
				.getExtAssignments();
		assertEquals("1", s1.get(Configuration.PREFIX + "isMemoryDevice"));
	}

}
