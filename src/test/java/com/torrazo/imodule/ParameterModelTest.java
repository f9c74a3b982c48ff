/*
 * Builds modules through ConnectionPointsTest.create and checks their defaults, the PLL and DLL
 * values derived from clock and family, the validation messages, whether validate fails, and a
 * parameter's legal range. validate and hasError turn the hoarded messages into "Level:
 * description" strings.
 */
package com.torrazo.imodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import altera.util.DllConfigCsvReader;
import altera.util.MessageHoarder;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ParameterModelTest {

	/**
	 * Each string is the level's text, a colon and the description, for example "Error: ...".
	 */
	private static List<String> validate(IModule module) {
		MessageHoarder hoarder = new MessageHoarder();
		module.validate(hoarder);
		List<String> messages = new ArrayList<String>();
		for (IMessage m : hoarder) {
			messages.add(m.getLevel() + ": " + m.getProblemDescription());
		}
		return messages;
	}

	/**
	 * Matches on the text prefix only, so it finds every Error-level message and ignores warnings
	 * and info.
	 */
	private static boolean hasError(List<String> messages) {
		for (String m : messages) {
			if (m.startsWith("Error")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void newInstanceBuildsTheVariationWithAllItsGroups() {
		IModule phy = ConnectionPointsTest.create("altmemphy");
		assertEquals("altmemphy", phy.getName());
		assertEquals("altmemphy", phy.getElementClass().getName());
		// Every descriptor must have a value right after creation.
		for (IParameterDescriptor<?> pd : phy.getParameterDescriptors()) {
			assertNotNull(pd.getName(), phy.getValueString(pd.getName()));
		}
		assertEquals("false", phy.getValueString("debug_en"));                 // FlowSettings, INI through quartus_sh
		assertEquals("Stratix II", phy.getValueString("family"));              // GeneralSettings
		assertEquals("Fast exit", phy.getValueString("mem_dll_pch"));          // MemoryInitialization
		assertEquals("2", phy.getValueString("mem_if_bankaddr_width"));        // MemorySettings
		assertEquals("200.0", phy.getValueString("mem_if_tinit_us"));          // MemoryTiming
		assertEquals("3.0", phy.getValueString("mem_tcl"));                    // OtherSettings (fmax.csv)
		assertEquals("false", phy.getValueString("ctl_ecc_en"));               // LocalInterfaceSettings
		assertEquals("5000", phy.getValueString("mem_if_clk_ps"));             // DerivedParameters (dll_settings.csv)
		assertEquals("1.8-V HSTL", phy.getValueString("mem_io_std"));          // QDRIIParameters
		assertEquals("5.0", phy.getValueString("mem_wtcl"));                   // DDR3Parameters

		IModule ddr2 = ConnectionPointsTest.create("altmemddr2");
		// The altmemddr2 element produces a module named altmemddr.
		assertEquals("altmemddr", ddr2.getName());
		assertEquals("DDR2 SDRAM", ddr2.getValueString("mem_if_memtype"));
		IModule ddr3 = ConnectionPointsTest.create("altmemddr3");
		assertEquals("DDR3 SDRAM", ddr3.getValueString("mem_if_memtype"));
		assertEquals("300.0", ddr3.getValueString("mem_if_clk_mhz"));
		assertEquals("5.0", ddr3.getValueString("mem_tcl"));
	}

	@Test
	public void memoryClockAndFamilyDriveThePllAndDllValues() throws Exception {
		IModule phy = ConnectionPointsTest.create("altmemphy");
		// Stratix II: fastest VCO in range (5 x 200 MHz), DLL settings from the code
		assertEquals(Integer.valueOf(40), phy.getValue("pll_steps_per_cycle", Integer.class));
		assertEquals("16", phy.getValueString("dll_delay_chain_length"));

		// Each setValueString causes the derived values to be recomputed, so the checks below see
		// the Stratix III DDR3 settings at 333 MHz.
		phy.setValueString("family", "Stratix III");
		phy.setValueString("speed_grade", "3");
		phy.setValueString("mem_if_memtype", "DDR3 SDRAM");
		phy.setValueString("mem_if_clk_mhz", "333");
		assertEquals("Stratix III", phy.getValueString("family"));
		assertEquals("32", phy.getValueString("pll_steps_per_cycle"));   // 4 x 333 MHz VCO, 8 taps each
		assertEquals("10", phy.getValueString("dll_delay_chain_length"));
		assertEquals("DELAY_CHAIN2", phy.getValueString("dqs_out_mode"));
		assertEquals(72.0, phy.getValue("dqs_phase_shift", Double.class), 0.0);
		assertEquals("HIGH", phy.getValueString("dll_delay_buffer_mode"));

		// Worked numbers: 1,000,000 / 400 MHz = 2500 ps. The multiplier stays at 4, so the step
		// count stays 32.
		phy.setValue("mem_if_clk_mhz", 400.0);
		assertEquals("2500", phy.getValueString("mem_if_clk_ps"));
		assertEquals("8", phy.getValueString("dll_delay_chain_length"));
		assertEquals(90.0, phy.getValue("dqs_phase_shift", Double.class), 0.0);
		assertEquals("32", phy.getValueString("pll_steps_per_cycle"));   // 4 x 400 MHz VCO
		assertFalse(new DllConfigCsvReader().getConfs().isEmpty());       // the same DLL table by default
	}

	@Test
	public void validationReportsTheFrequencyRules() {
		// At the default 200 MHz, validation yields no error, and the info line reports the 40
		// steps computed above.
		IModule ddr2 = ConnectionPointsTest.create("altmemddr2");
		List<String> messages = validate(ddr2);
		assertFalse(messages.toString(), hasError(messages));
		assertTrue(messages.contains(
				"Info: The PLL will be generated with Memory clock frequency 200.0 MHz and 40 phase steps per cycle"));

		// above the fmax of the left/right banks, then above both
		ddr2.setValueString("mem_if_clk_mhz", "250");
		assertTrue(validate(ddr2).contains("Info: Stratix II speed grade 4 does not support DDR2 SDRAM operation above "
				+ "233.0MHz on the left or right I/O banks.  This design must be placed on the top or bottom I/O banks."));
		ddr2.setValueString("mem_if_clk_mhz", "300");
		assertTrue(validate(ddr2).contains(
				"Warning: Stratix II speed grade 4 does not support DDR2 SDRAM operation above 267.0MHz."));

		// below fmin
		ddr2.setValueString("mem_if_clk_mhz", "100");
		assertTrue(validate(ddr2).contains(
				"Error: The minimum recommended frequency of operation for DDR2 SDRAM on Stratix II is 125.0"));

		// a PLL with too few phase steps: 533 MHz leaves one output counter step of the VCO
		ddr2.setValueString("mem_if_clk_mhz", "533.333");
		assertTrue(validate(ddr2).contains("Error: The PLL input and output frequencies chosen result in an "
				+ "unsuitable PLL setup. It will have only 8 phase steps in a cycle"));

		// a family the wizard does not support is refused and reported
		ddr2.setValueString("mem_if_clk_mhz", "200");
		// The unsupported family is refused and the value stays Stratix II, yet validation still
		// reports the refused choice. Stratix IV is accepted without error.
		ddr2.setValueString("family", "Cyclone II");
		assertEquals("Stratix II", ddr2.getValueString("family"));
		assertTrue(validate(ddr2).contains(
				"Error: Device family Cyclone II is unsupported.  Choose a supported device family."));
		ddr2.setValueString("family", "Stratix IV");
		assertFalse(hasError(validate(ddr2)));
	}

	@Test
	public void theSystemBuilderAsksForAnAvalonInterfaceUnlessTheToolIsSetOtherwise() {
		String warning = "Warning: To create a functional SOPC Builder system, you must select an Avalon "
				+ "Memory-Mapped interface.";
		// create sets SOPC_BUILDER, so with the Avalon interface off the warning appears. Passing
		// tool_context as a setting switches to STANDALONE and removes the warning.
		IModule sopc = ConnectionPointsTest.create("altmemddr2", "local_if_type_avalon", "false");
		assertEquals("SOPC_BUILDER", sopc.getValueString("tool_context"));
		assertTrue(validate(sopc).contains(warning));
		IModule standalone = ConnectionPointsTest.create("altmemddr2", "local_if_type_avalon", "false",
				"tool_context", "STANDALONE");
		assertFalse(validate(standalone).contains(warning));
	}

	@Test
	public void validateFailsWhenARuleReportsAnError() {
		// Arria II GX takes a DDR3 SDRAM DIMM only without leveling
		assertFalse(ConnectionPointsTest.create("altmemphy", "family", "Arria II GX", "mem_if_memtype", "DDR3 SDRAM",
				"chip_or_dimm", "Unbuffered DIMM", "mem_if_clk_mhz", "300").validate(new MessageHoarder()));
		// address mirroring without leveling
		assertFalse(ConnectionPointsTest.create("altmemphy", "family", "Stratix III", "mem_if_memtype", "DDR3 SDRAM",
				"chip_or_dimm", "Discrete Device", "mem_if_clk_mhz", "300", "mirror_addressing", "10")
				.validate(new MessageHoarder()));
		// a QDRII SRAM data width that is not a whole number of DQ groups
		assertFalse(ConnectionPointsTest.create("altmemphy", "family", "Stratix III", "mem_if_memtype", "QDRII SRAM",
				"mem_if_dwidth", "20", "mem_if_dq_per_dqs", "9").validate(new MessageHoarder()));
		// DDR3 SDRAM on a family without it; a clock below the family's minimum
		assertFalse(ConnectionPointsTest.create("altmemddr3").validate(new MessageHoarder()));
		assertFalse(ConnectionPointsTest.create("altmemddr2", "mem_if_clk_mhz", "100").validate(new MessageHoarder()));
		// the CAS latency's fmax does not hold QDRII SRAM back
		assertTrue(ConnectionPointsTest.create("altmemphy", "family", "Stratix III", "mem_if_memtype", "QDRII SRAM",
				"mem_if_clk_mhz", "250", "mem_if_clk_pair_count", "8", "mem_tcl_30_fmax", "200")
				.validate(new MessageHoarder()));
	}

	@Test
	public void continuousParametersGiveTheirRange() {
		// The reference clock must offer one continuous range, from 10.0 to 1000.0.
		for (IParameterDescriptor<?> pd : ConnectionPointsTest.create("altmemphy").getParameterDescriptors()) {
			if (pd.getName().equals("pll_ref_clk_mhz")) {
				assertEquals(1, pd.getLegalRanges().size());
				assertEquals(10.0, pd.getLegalRanges().get(0).getLow());
				assertEquals(1000.0, pd.getLegalRanges().get(0).getHigh());
			}
		}
	}
}
