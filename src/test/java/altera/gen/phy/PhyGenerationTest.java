/*
 * Generates the altmemphy element into temporary folders and checks exact fragments of the timing
 * scripts, pin scripts and HDL it writes, and also unit-checks the generic lists, a Velocity
 * directive, the pin planner, define substitution, the install-path lookup and MultiThread. Most
 * tests follow one path. create turns alternating name/value strings into a module using a
 * Librarian loaded from the PHY catalog. generate writes that module into a fresh folder under the
 * core name "phy". read then returns one file's text and fails the test if the file was not
 * written.
 */
package altera.gen.phy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import altera.gen.PinPlannerFileGenerator;
import altera.gen.velocity.generics.Generic;
import altera.gen.velocity.generics.VerilogGenericList;
import altera.gen.velocity.generics.VhdlGenericList;
import altera.timing.GeneratePinsFile;
import altera.util.MultiThread;
import altera.util.QuartusExecutables;
import altera.util.Utils;
import altera.util.VerilogSwissArmyKnife;

import com.torrazo.catalog.PHYCatalogCardProvider;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues.EToolContext;
import com.torrazo.sopcmodel.beanelement.BeanConnectionPoint;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;
import com.torrazo.sopcmodel.util.Port;
import com.torrazo.sopcmodel.wire.Wire;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.log.NullLogSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Host;
import standin.HostModule;
import standin.Librarian;

public class PhyGenerationTest {

	/**
	 * JUnit gives each test a fresh root and deletes it afterwards, and newFolder hands out a
	 * distinct folder on every call, so two generations in one test never share output.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every call gets its own folder, and the core name "phy" is the prefix of each file the tests
	 * read, for example phy_ddr_timing.sdc.
	 */
	private File generate(HDLLanguage language, String... values) throws IOException {
		IModule module = create(values);
		File out = folder.newFolder();
		Host.generate(module, out, "phy", language);
		return out;
	}

	/**
	 * The values are read as name, value, name, value. An odd count throws
	 * ArrayIndexOutOfBoundsException at values[i + 1]. The LinkedHashMap keeps the given order,
	 * and a repeated name keeps its last value in its first position. With no values, the element
	 * gets its default settings, which later tests rely on.
	 */
	private static IModule create(String... values) {
		Librarian librarian = new Librarian();
		librarian.load(new PHYCatalogCardProvider());
		Map<String, String> settings = new LinkedHashMap<String, String>();
		for (int i = 0; i < values.length; i += 2) {
			settings.put(values[i], values[i + 1]);
		}
		return Host.create(librarian, "altmemphy", EToolContext.STANDALONE, settings);
	}

	/** The file's text; fails when generation did not write it. */
	public static String read(File dir, String name) throws IOException {
		File file = new File(dir, name);
		assertTrue(name + " written", file.isFile());
		// The delimiter \A matches only at the start of input, so next() returns the whole file as
		// one token. An empty file has no token, so hasNext() is false and the method returns "".
		Scanner s = new Scanner(file, "UTF-8").useDelimiter("\\A");
		try {
			return s.hasNext() ? s.next() : "";
		} finally {
			s.close();
		}
	}

	@Test
	public void stratixIIIDdr2ClocksFollowTheFrequencies() throws Exception {
		// Worked numbers: the period is 1000 / 266.667 = 3.750 ns, and the reference period is
		// 1000 / 125 = 8.000 ns, which is 8000 ps in the PLL. The clk1 ratio gives 125 × 32 / 15 =
		// 266.667 MHz. OUTPUT_FREQ0 of 133.3335 is half the memory clock.
		File out = generate(HDLLanguage.VERILOG, "family", "Stratix III", "mem_if_memtype", "DDR2 SDRAM",
				"mem_if_clk_mhz", "266.667", "pll_ref_clk_mhz", "125");

		String sdc = read(out, "phy_ddr_timing.sdc");
		assertTrue(sdc.contains("set t(period) 3.750"));
		assertTrue(sdc.contains("set t(inclk_period) 8.000"));
		assertTrue(sdc.contains("set corename \"phy\""));
		// In the Java literals each "\\[" is a backslash before the bracket in the file, so Tcl
		// reads the bracket as text and not as a command substitution.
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
		String pins = read(out, "phy_pin_assignments.tcl");
		assertTrue(pins.contains("set mem_dq_IO_STANDARD \"SSTL-18 CLASS I\""));
		assertTrue(pins.contains("-to ${mem_dq_pin_name}\\[7\\]\n"));     // the index is no Tcl command
		assertTrue(read(out, "phy.ppf").contains("mem_dqs"));
	}

	@Test
	public void arriaIIExternalDllAndDqDqsClearbox() throws Exception {
		// Worked numbers: 200 MHz gives a DLL input period of 1,000,000 / 200 = 5000 ps. Eight DQ
		// per DQS gives a bus of 7 DOWNTO 0. The last assertion requires that no europa_temp
		// folder is left behind in the output.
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
		// 0.0625 has four decimal places, and the script must carry all of them rather than a
		// rounded value.
		File out = generate(HDLLanguage.VERILOG, "mem_if_preset", "Custom", "mem_tdss_ck", "0.0625");
		assertTrue(read(out, "phy_ddr_timing.sdc").contains("set t(DSS) 0.0625"));
	}

	@Test
	public void pinAndTimingScriptsEscapeTheBusIndices() throws Exception {
		// Stratix II and Stratix III with QDRII SRAM produce different instance paths. In both,
		// the bus brackets are escaped, while $i and $j stay bare because they are Tcl variables.
		File out = generate(HDLLanguage.VERILOG, "family", "Stratix II");
		assertTrue(read(out, "phy_ddr_pins.tcl").contains("|dqs_group\\[$i\\].dq\\[*\\].dq_io|outclk"));
		assertTrue(read(out, "phy_ddr_timing.sdc").contains("|clk|DDR_CLK_OUT\\[0\\].ddr_clk_out_p|inclk"));
		assertTrue(read(out, "phy_report_timing.tcl").contains("|*|dqs\\[*\\].dqs_io~regout]"));

		out = generate(HDLLanguage.VERILOG, "family", "Stratix III", "mem_if_memtype", "QDRII SRAM");
		String pins = read(out, "phy_ddr_pins.tcl");
		assertTrue(pins.contains("|dqs_group\\[$i\\].dq\\[*\\].*dq_pad|dqi_io_ibuf|i"));
		assertTrue(pins.contains("|dqs_group\\[$j\\].dq\\[*\\].*dq_pad|ddr_qdr_dq_ddio_out_gen"));
		assertTrue(pins.contains("|dqs_group\\[$j\\].dm_gen.dm_pad_gen\\[*\\].dm_pad|"));
	}

	@Test
	public void timingScriptsTakeEachPinAndNameFromTheirOwnGroup() throws Exception {
		File out = generate(HDLLanguage.VERILOG, "family", "Stratix III", "mem_if_memtype", "QDRII SRAM");
		assertTrue(read(out, "phy_report_timing.tcl").contains("set dm_list [lindex $dgroup 1]"));

		// A DDR3 SDRAM preset at 300 MHz, checked for the DLL message in the report script.
		out = generate(HDLLanguage.VERILOG, "family", "Stratix III", "mem_if_memtype", "DDR3 SDRAM",
				"mem_if_preset", "Micron MT8JTF12864AY-80B", "mem_if_clk_mhz", "300");
		assertTrue(read(out, "phy_report_timing.tcl").contains("\"DLL [get_atom_node_info -key name -node $dll_id] has"));

		// GeneratePinsFile is driven on its own and writes into a StringWriter, with no folder
		// generation involved. The Java literal "\\\\" puts two backslashes into the expected
		// text, ahead of the VHDL-style dqs:$i:dqsn_obuf name.
		StringWriter pins = new StringWriter();
		new GeneratePinsFile("phy", HDLLanguage.VHDL, create("family", "Arria II GX", "mem_if_memtype", "DDR2 SDRAM",
				"mem_if_dqsn_en", "true")).writeFile(new PrintWriter(pins));
		assertTrue(pins.toString().contains("set dqsn ${instname}_alt_mem_phy_inst|dpio|\\\\dqs:$i:dqsn_obuf|o"));
	}

	@Test
	public void genericsKeepTheirTypeAndEveryDigit() throws Exception {
		// Double.toString gives "2.5E-4" for 0.00025, so these asserts require the lists to print
		// plain digits. 2.0 must keep its ".0" so that VHDL reads it as a real.
		List<Generic> generics = Arrays.asList(new Generic("T_NS", 0.00025), new Generic("K_NS", 2.0));
		String vhdl = new VhdlGenericList(generics).toHdlList();
		assertTrue(vhdl.contains("T_NS : real    := 0.00025;"));
		assertTrue(vhdl.contains("K_NS : real    := 2.0"));
		assertTrue(new VhdlGenericList(generics).toHdlMap().contains("T_NS => 0.00025,"));
		assertTrue(new VerilogGenericList(generics).toHdlList().contains("localparam T_NS = 0.00025;"));
		assertTrue(new VerilogGenericList(generics).toHdlMap().contains(".T_NS (0.00025),"));

		// The directive class is registered by name, and NullLogSystem silences the engine's log.
		// The template then invokes the directive, which reads the Hdl and IModule entries placed
		// in the context below.
		VelocityEngine engine = new VelocityEngine();
		engine.setProperty("userdirective", "altera.gen.velocity.MWInsertQDRIISequencerGenerics");
		engine.setProperty("runtime.log.logsystem", new NullLogSystem());
		engine.init();
		VelocityContext context = new VelocityContext();
		context.put("Hdl", HDLLanguage.VHDL);
		context.put("IModule", create("family", "Stratix III", "mem_if_memtype", "QDRII SRAM"));
		StringWriter vhd = new StringWriter();
		engine.evaluate(context, vhd, "seq", "#mw_insert_qdrii_sequencer_generics() #end");
		assertTrue(vhd.toString().endsWith(":=  8\n);"));
	}

	@Test
	public void generationTakesTheFolderOfAPathNameAndReportsItsFailure() throws Exception {
		// Only Error-level messages are kept, as their problem descriptions.
		final List<String> errors = new ArrayList<String>();
		IMessageLogger logger = new IMessageLogger() {
			public void receiveMessage(IMessage message) {
				if (message.getLevel() == EMessageLevel.Error)
					errors.add(message.getProblemDescription());
			}
		};
		File out = folder.newFolder();
		IModuleGenerateFromIPTB2 generator = create().getExtension(IModuleGenerateFromIPTB2.class);
		generator.setGenerationLanguage(HDLLanguage.VERILOG);
		// A full path is passed as the name, so the generator must split it into the folder out
		// and the core name phy, which the corename line then confirms.
		generator.generateHDL(new File(out, "phy").getPath(), logger, null);
		assertTrue(read(out, "phy_ddr_timing.sdc").contains("set corename \"phy\""));

		// This second generator gets destination paths but never setGenerationLanguage. The
		// failure must reach the logger as an Error rather than escape as an exception, or the
		// assertion below would never run.
		generator = create().getExtension(IModuleGenerateFromIPTB2.class);
		generator.setDestinationPaths(out, out);
		generator.generateHDL("phy", logger, null);
		assertTrue(errors.toString().contains("setGenerationLanguage() has not been called"));
	}

	@Test
	public void hardCopyIIUncertaintyFileIsSourcedFromItsPath() throws Exception {
		String sdc = read(generate(HDLLanguage.VERILOG, "family", "HardCopy II"), "phy_ddr_timing.sdc");
		// The exact whitespace of the sourcing block is checked, including the two-space indent
		// before source.
		assertTrue(sdc.contains("[file exists $fn]} {\n  source $fn\n"));
	}

	@Test
	public void pinPlannerComparesThePortRoleByText() throws Exception {
		final IModule phy = create();
		// The anonymous subclass lends this host module the real phy element class, so the pin
		// planner treats it as a phy module.
		HostModule module = new HostModule("phy") {
			public IElementClass<?> getElementClass() {
				return phy.getElementClass();
			}
		};
		BeanConnectionPoint conduit = new BeanConnectionPoint("conduit", false);
		// new String makes a role that is equal in text to Wire.EXPORT but a different object, so
		// it is treated as exported only when the roles are compared with equals. A width of 2
		// yields the bus entry mem_dq[1..0] and the per-bit entries such as mem_dq[0].
		conduit.addPort(Port.create("mem_dq", new String(Wire.EXPORT), IPort.Direction.Bidir, 2));
		module.addConnectionPoint(conduit);
		File out = folder.newFolder();
		new PinPlannerFileGenerator("phy", module).generate(out);
		String ppf = read(out, "phy.ppf");
		assertTrue(ppf.contains("<pin name=\"mem_dq[1..0]\" direction=\"bidir\" scope=\"external\" />"));
		assertTrue(ppf.contains("<pin name=\"mem_dq[0]\" direction=\"bidir\" scope=\"external\" />"));
	}

	@Test
	public void definesAreSubstitutedLiterally() {
		// The text holds both $ and a backslash, the two characters that java.util.regex
		// replacement strings treat specially. The expected result keeps both unchanged; the Java
		// literal "a\\b" is a, one backslash, b.
		Map<String, String> defines = VerilogSwissArmyKnife.extractDefines("`define SHOW $display\n`define TEXT \"a\\b\"\n");
		assertEquals("initial $display(\"a\\b\");",
				VerilogSwissArmyKnife.substitute(defines, "initial `SHOW(`TEXT);").trim());
	}

	@Test
	public void coreInstallationPathWithASpace() throws Exception {
		// toURI decodes the code-source URL, so the copy sits under "mega core", a name with a
		// space, at lib/ip_toolbench. The class loader has a null parent, so QuartusExecutables is
		// loaded afresh from the copy. Its install path must then be the folder two levels above
		// lib/ip_toolbench.
		File jar = new File(QuartusExecutables.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File core = new File(folder.getRoot(), "mega core");
		File copy = new File(core, "lib/ip_toolbench/" + jar.getName());
		copy.getParentFile().mkdirs();
		Utils.copyFile(jar, copy);
		URLClassLoader loader = new URLClassLoader(new URL[] { copy.toURI().toURL() }, null);
		Object path = loader.loadClass(QuartusExecutables.class.getName()).getMethod("getCoreInstallationPath").invoke(null);
		assertEquals(core, path);
	}

	/**
	 * runB sleeps for 60 s but the test allows only 20 s, so it passes only if waitFor returns as
	 * soon as runA throws. fail() throws an AssertionError, which is not a RuntimeException, so
	 * the catch below cannot swallow it.
	 */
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
			// The task's exception must arrive wrapped, with the original IllegalStateException as
			// the cause.
			assertEquals("failed", e.getCause().getMessage());
		}
	}
}
