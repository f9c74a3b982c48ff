/*
 * Integration tests that build a module with the Librarian and Host helpers and generate it into a
 * temporary folder under the variation name ctl. They then read the generated HDL, testbench and
 * side files as text. The third test checks how PerlEncoder formats a double.
 */
package altera.gen.ddr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static altera.gen.phy.PhyGenerationTest.read;

import altera.util.PerlEncoder;

import com.torrazo.catalog.PHYCatalogCardProvider;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues.EToolContext;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Host;
import standin.Librarian;

public class ControllerGenerationTest {

	/**
	 * JUnit creates the rule's folder before each test and removes it afterwards; newFolder adds a
	 * fresh subdirectory for each generate call.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * values holds alternating keys and values, applied after mem_if_preset is set to Custom. An
	 * odd count throws ArrayIndexOutOfBoundsException when the last key is read.
	 */
	private File generate(String element, HDLLanguage language, String... values) throws IOException {
		Librarian librarian = new Librarian();
		librarian.load(new PHYCatalogCardProvider());
		// LinkedHashMap keeps insertion order; a later pair with the same key replaces the value
		// but keeps the original position.
		Map<String, String> settings = new LinkedHashMap<String, String>();
		settings.put("mem_if_preset", "Custom");
		for (int i = 0; i < values.length; i += 2) {
			settings.put(values[i], values[i + 1]);
		}
		IModule module = Host.create(librarian, element, EToolContext.STANDALONE, settings);
		File out = folder.newFolder();
		Host.generate(module, out, "ctl", language);
		return out;
	}

	@Test
	public void ddr2ControllerWithExampleDesign() throws Exception {
		File out = generate("altmemddr2", HDLLanguage.VERILOG, "mem_if_dwidth", "16");

		String wrapper = read(out, "ctl_auk_ddr_hp_controller_wrapper.v");
		assertTrue(wrapper.contains("module ctl_auk_ddr_hp_controller_wrapper ("));
		// matches needs the whole text to match, so the pattern is wrapped in (?s).* ... .*, where
		// (?s) lets . cross newlines. " +" allows any alignment before "=".
		assertTrue(wrapper.matches("(?s).*localparam gMEM_TYPE +\\= \"ddr2_sdram\";.*"));
		// A 16-bit memory interface is expected to give 64 local data bits, four times the width.
		assertTrue(wrapper.matches("(?s).*localparam gLOCAL_DATA_BITS +\\= 64;.*"));
		// \d{3} accepts any three digits, so the test does not pin the CAS latency value.
		assertTrue(wrapper.matches("(?s).*assign mem_tcl +\\= 3'b\\d{3};.*"));
		assertTrue(wrapper.contains("auk_ddr_hp_controller #("));
		read(out, "auk_ddr_hp_controller.vhd");
		read(out, "auk_ddr_hp_controller.ocp");
		assertTrue(read(out, "ctl_ex_lfsr8.v").contains("module ctl_ex_lfsr8 ("));

		String phyWrapper = read(out, "ctl_controller_phy.v");
		assertTrue(phyWrapper.contains("ctl_auk_ddr_hp_controller_wrapper controller ("));
		assertTrue(phyWrapper.contains("ctl_phy phy ("));
		String top = read(out, "ctl_example_top.v");
		assertTrue(top.contains("module ctl_example_top ("));
		assertTrue(top.contains("ctl ctl_inst ("));
		assertTrue(top.contains("inout  [15:0] mem_dq;"));
		assertTrue(read(out, "ctl_example_driver.v").contains("ctl_ex_lfsr8 #("));
		assertTrue(read(out, "testbench/ctl_example_top_tb.v").contains("ctl_mem_model mem ("));
		assertTrue(read(out, "testbench/ctl_mem_model.v").contains("ctl_full_mem_model rank0 ("));
		assertTrue(read(out, "testbench/ctl_full_mem_model.v").contains("parameter MEM_TYPE = \"ddr2_sdram\";"));

		assertTrue(read(out, "ctl_advisor.ipa").contains("variation=\"ctl\""));
		assertTrue(read(out, "ctl_example_top.sdc").contains("[get_ports \"pnf\"]"));
		// The europa_temp directory must not be left behind in the output folder.
		assertFalse(new File(out, "europa_temp").exists());
	}

	@Test
	public void eccWidensTheControllerByOneBitInNine() throws Exception {
		File out = generate("altmemddr3", HDLLanguage.VHDL, "family", "Stratix III", "mem_if_dwidth", "72",
				"ctl_ecc_en", "true");

		// With ECC on, only the _ecc_wrapper variant of the controller wrapper is generated.
		assertFalse(new File(out, "ctl_auk_ddr3_hp_controller_wrapper.v").exists());
		String wrapper = read(out, "ctl_auk_ddr3_hp_controller_ecc_wrapper.v");
		// 72 memory bits give 288 local bits (4 x 72); dropping one bit in nine leaves 288 x 8 / 9
		// = 256 after ECC.
		assertTrue(wrapper.matches("(?s).*localparam gLOCAL_DATA_BITS +\\= 288;.*"));
		assertTrue(wrapper.contains("localparam LOCAL_IF_DWIDTH_AFTER_ECC = 256;"));
		assertTrue(wrapper.contains("altmemecc #("));
		read(out, "altmemecc.vhd");
		assertTrue(read(out, "auk_ddr3_hp_controller.vhd").contains("entity auk_ddr3_hp_controller is"));
		String top = read(out, "ctl_example_top.vhd");
		// The expected 32 bits equal 256 post-ECC bits divided into 8-bit bytes.
		assertTrue(top.contains("pnf_per_byte : out std_logic_vector(31 downto 0)"));
		assertTrue(read(out, "ctl_controller_phy.vhd").contains("ecc_interrupt : out std_logic"));
	}

	@Test
	public void perlValuesKeepEveryDigit() {
		StringWriter text = new StringWriter();
		// 1e6 / 300.0 is the double 3333.3333333333335, and the expected text keeps every digit
		// that Double.toString prints. trim removes any line ending that writeSet adds.
		PerlEncoder.writeSet(new PrintWriter(text, true), "gCLOCK_PERIOD_IN_PS", 1e6 / 300.0);
		assertEquals("$gCLOCK_PERIOD_IN_PS = 3333.3333333333335;", text.toString().trim());
	}
}
