package altera.gen.phy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import altera.util.MultiThread;
import altera.util.QuartusExecutables;
import altera.util.Utils;
import altera.util.VerilogSwissArmyKnife;

import com.torrazo.catalog.PHYCatalogCardProvider;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues.EToolContext;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Host;
import standin.Librarian;

public class PhyGenerationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File generate(HDLLanguage language, String... values) throws IOException {
		Librarian librarian = new Librarian();
		librarian.load(new PHYCatalogCardProvider());
		Map<String, String> settings = new LinkedHashMap<String, String>();
		for (int i = 0; i < values.length; i += 2) {
			settings.put(values[i], values[i + 1]);
		}
		IModule module = Host.create(librarian, "altmemphy", EToolContext.STANDALONE, settings);
		File out = folder.newFolder();
		Host.generate(module, out, "phy", language);
		return out;
	}

	/** The file's text; fails when generation did not write it. */
	public static String read(File dir, String name) throws IOException {
		File file = new File(dir, name);
		assertTrue(name + " written", file.isFile());
		Scanner s = new Scanner(file, "UTF-8").useDelimiter("\\A");
		try {
			return s.hasNext() ? s.next() : "";
		} finally {
			s.close();
		}
	}

	@Test
	public void stratixIIIDdr2ClocksFollowTheFrequencies() throws Exception {
		File out = generate(HDLLanguage.VERILOG, "family", "Stratix III", "mem_if_memtype", "DDR2 SDRAM",
				"mem_if_clk_mhz", "266.667", "pll_ref_clk_mhz", "125");

		String sdc = read(out, "phy_ddr_timing.sdc");
		assertTrue(sdc.contains("set t(period) 3.750"));
		assertTrue(sdc.contains("set t(inclk_period) 8.000"));
		assertTrue(sdc.contains("set corename \"phy\""));
		assertTrue(sdc.contains("set resync_clock_pattern ${instname}_alt_mem_phy_*inst|clk|*|altpll_component|auto_generated|pll1|clk\\[4\\]"));
		assertTrue(sdc.contains("set pin_file_name \"phy_ddr_pins.tcl\""));
		assertTrue(read(out, "phy_ddr_pins.tcl").contains("proc get_output_clock_id {pin_list pin_type msg_list_name"));
		assertTrue(read(out, "phy_report_timing.tcl").contains("set period 3.750"));

		String pll = read(out, "phy_alt_mem_phy_pll.v");
		assertTrue(pll.contains("module phy_alt_mem_phy_pll ("));
		assertTrue(pll.contains("altpll_component.inclk0_input_frequency = 8000,"));
		assertTrue(pll.contains("altpll_component.clk1_multiply_by = 32,"));
		assertTrue(pll.contains("altpll_component.clk1_divide_by = 15,"));
		assertTrue(pll.contains("// Retrieval info: PRIVATE: OUTPUT_FREQ0 STRING \"133.3335\""));
		assertTrue(read(out, "phy_pin_assignments.tcl").contains("set mem_dq_IO_STANDARD \"SSTL-18 CLASS I\""));
		assertTrue(read(out, "phy.ppf").contains("mem_dqs"));
	}

	@Test
	public void arriaIIExternalDllAndDqDqsClearbox() throws Exception {
		File out = generate(HDLLanguage.VHDL, "family", "Arria II GX", "mem_if_memtype", "DDR2 SDRAM",
				"mem_if_clk_mhz", "200", "mem_if_dq_per_dqs", "8", "dll_external", "true");

		String dqdqs = read(out, "phy_alt_mem_phy_dq_dqs.vhd");
		assertTrue(dqdqs.contains("ENTITY phy_alt_mem_phy_dq_dqs IS"));
		assertTrue(dqdqs.contains("bidir_dq_io\t: INOUT STD_LOGIC_VECTOR (7 DOWNTO 0)"));
		assertTrue(dqdqs.contains("dqs_input_frequency => \"200.0 MHz\""));
		String dll = read(out, "phy_alt_mem_phy_dll_aii.vhd");
		assertTrue(dll.contains("dll : arriaii_dll"));
		assertTrue(dll.contains("input_frequency => \"5000 ps\""));
		assertFalse(new File(out, "europa_temp").exists());
	}

	@Test
	public void timingScriptKeepsEveryDigitOfAMemoryTiming() throws Exception {
		File out = generate(HDLLanguage.VERILOG, "mem_if_preset", "Custom", "mem_tdss_ck", "0.0625");
		assertTrue(read(out, "phy_ddr_timing.sdc").contains("set t(DSS) 0.0625"));
	}

	@Test
	public void definesAreSubstitutedLiterally() {
		Map<String, String> defines = VerilogSwissArmyKnife.extractDefines("`define SHOW $display\n`define TEXT \"a\\b\"\n");
		assertEquals("initial $display(\"a\\b\");",
				VerilogSwissArmyKnife.substitute(defines, "initial `SHOW(`TEXT);").trim());
	}

	@Test
	public void coreInstallationPathWithASpace() throws Exception {
		File jar = new File(QuartusExecutables.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File core = new File(folder.getRoot(), "mega core");
		File copy = new File(core, "lib/ip_toolbench/" + jar.getName());
		copy.getParentFile().mkdirs();
		Utils.copyFile(jar, copy);
		URLClassLoader loader = new URLClassLoader(new URL[] { copy.toURI().toURL() }, null);
		Object path = loader.loadClass(QuartusExecutables.class.getName()).getMethod("getCoreInstallationPath").invoke(null);
		assertEquals(core, path);
	}

	@Test(timeout = 20000)
	public void aTaskThatFailsEndsTheWaitForTheOther() throws Exception {
		MultiThread<String, String> race = new MultiThread<String, String>() {
			protected String runA() {
				throw new IllegalStateException("failed");
			}

			protected String runB() throws InterruptedException {
				Thread.sleep(60000);
				return "late";
			}
		};
		try {
			race.waitFor();
			fail();
		} catch (RuntimeException e) {
			assertEquals("failed", e.getCause().getMessage());
		}
	}
}
