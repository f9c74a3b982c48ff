/*
 * Restores the DDR PHY and controller MVC models from maps of private settings and checks the
 * ports and constants they describe. It also generates the same variation through Host and checks
 * that the model gathers its simulation files, and that onCompletion removes the temporary ones.
 * restore sets the flow manager's netlist top, directories and HDL type before loading the
 * privates. gather calls restore, generates the variation, then asks the model for its files.
 */
package altera.ipbu.flowbase.netlist.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import altera.ipbu.flowbase.netlist.NetlistFile;

import com.torrazo.catalog.PHYCatalogCardProvider;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues.EToolContext;
import com.torrazo.parameters.types.FastSimulation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Host;
import standin.Librarian;

public class IPToolbenchModelTest {

	/**
	 * A 16-bit DDR2 interface with 2 DQS groups and 2 data masks, as name/value pairs.
	 */
	private static final String[] DDR2_PHY = { "family", "Stratix II", "mem_if_memtype", "DDR2 SDRAM",
			"mem_if_clk_mhz", "200.0", "mem_if_dwidth", "16", "mem_if_dqs_width", "2", "mem_if_dm_width", "2",
			"mem_if_preset", "Custom" };

	/**
	 * A 32-bit DDR3 interface with 4 DQS groups and 4 data masks, and fast simulation off.
	 */
	private static final String[] DDR3_CONTROLLER = { "family", "Stratix III", "mem_if_memtype", "DDR3 SDRAM",
			"mem_if_clk_mhz", "300.0", "mem_if_dwidth", "32", "mem_if_dqs_width", "4", "mem_if_dm_width", "4",
			"fast_simulation_en", "DISABLED", "mem_if_preset", "Custom" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** IP Toolbench's part: the model in the flow, restored from the privates. */
	private static ModelBaseClass restore(ModelBaseClass model, File out, String[] privates, String... more) {
		// The flow is configured before loadPrivates runs. The netlist top "v" becomes the prefix
		// of the module and file names checked later, such as v_alt_mem_phy. Simulation files are
		// expected under out/simgen.
		ModelBaseClass.FlowManager flow = model.OBJBASE().getFlowManager();
		flow.setNetlistTop("v");
		flow.setProjectDirectory(new File(out, "simgen").getPath());
		flow.setOutputDirectory(out.getPath());
		flow.setHdlType("verilog");
		model.loadPrivates(map(privates, more));
		return model;
	}

	/**
	 * Pairs in more override same-named pairs in privates while keeping the earlier position.
	 * Either array having an odd length throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> map(String[] privates, String... more) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < privates.length; i += 2)
			map.put(privates[i], privates[i + 1]);
		for (int i = 0; i < more.length; i += 2)
			map.put(more[i], more[i + 1]);
		return map;
	}

	@Test
	public void restoresPrivatesAndDescribesPortsAndConstants() throws Exception {
		// Messages about privates that cannot be used are printed to System.out, so it is captured
		// here with autoflush. It is restored in finally so that a failure here cannot silence
		// later tests.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(bytes, true));
		DDRPHYMVCModel phy;
		DDRControllerMVCModel controller;
		try {
			// "bogus" and "eight" cannot be read as widths. The test expects a "not found in
			// Privates" line for each while loading goes on, and the row address width still
			// resolves to 13.
			phy = (DDRPHYMVCModel) restore(new DDRPHYMVCModel(), folder.getRoot(), DDR2_PHY,
					"mem_if_dqsn_en", "0", "mem_if_rowaddr_width", "bogus");
			controller = (DDRControllerMVCModel) restore(new DDRControllerMVCModel(), folder.getRoot(),
					DDR3_CONTROLLER, "ctl_ecc_en", "0", "mem_if_bankaddr_width", "eight");
			assertEquals("bidir mem_dq[15:0]", phy.getPort("mem_dq").toString());
			assertEquals("bidir mem_dq[31:0]", controller.getPort("mem_dq").toString());
		} finally {
			System.setOut(stdout);
		}
		String out = bytes.toString();
		assertTrue(out.contains("mem_if_rowaddr_width not found in Privates"));
		assertTrue(out.contains("mem_if_bankaddr_width not found in Privates"));

		assertEquals("v_alt_mem_phy", phy.getModuleName());
		assertEquals("16", phy.getModule().getValueString("mem_if_dwidth"));
		assertEquals("bidir mem_dqs[1:0]", phy.getPort("mem_dqs").toString());
		// The local data buses are four times the memory width: 64 bits for 16 here, and 128 bits
		// for 32 in the controller.
		assertEquals("input ctl_wdata[63:0]", phy.getPort("ctl_wdata").toString());
		// The PHY marks mem_reset_n as "(open)" for DDR2, whereas the DDR3 controller's
		// mem_reset_n has no such mark.
		assertEquals("output mem_reset_n (open)", phy.getPort("mem_reset_n").toString());
		assertEquals("FAMILY=\"Stratix II\"", phy.getConstant("FAMILY").toString());
		assertEquals("MEM_IF_MEMTYPE=\"DDR2\"", phy.getConstant("MEM_IF_MEMTYPE").toString());
		// 1,000,000 / 200 MHz = 5000 ps.
		assertEquals("MEM_IF_CLK_PS=5000", phy.getConstant("MEM_IF_CLK_PS").toString());
		assertEquals("MEM_IF_DQSN_EN=0", phy.getConstant("MEM_IF_DQSN_EN").toString());
		assertEquals("MEM_IF_ADDR_WIDTH=13", phy.getConstant("MEM_IF_ADDR_WIDTH").toString());

		assertEquals("v_controller_phy", controller.getModuleName());
		assertEquals(FastSimulation.DISABLED, controller.getModule().getValue("fast_simulation_en", FastSimulation.class));
		assertEquals("output local_rdata[127:0]", controller.getPort("local_rdata").toString());
		assertEquals("output mem_reset_n", controller.getPort("mem_reset_n").toString());
		assertEquals(0, controller.getConstants().length);
	}

	/** Generates the variation as the MegaWizard does, then lets the model gather its simulation files. */
	private NetlistFile[] gather(ModelBaseClass model, String element, String[] privates, File out) throws Exception {
		restore(model, out, privates);
		Librarian librarian = new Librarian();
		librarian.load(new PHYCatalogCardProvider());
		Host.generate(Host.create(librarian, element, EToolContext.STANDALONE, map(privates)), out, "v", HDLLanguage.VERILOG);
		// simgen is the project directory that restore configured, so it is created before
		// getFiles runs.
		new File(out, "simgen").mkdirs();
		NetlistFile[] files = model.getFiles();
		for (NetlistFile f : files)
			assertTrue(f + " gathered", f.getName().equals("v.v") || new File(out, "simgen/" + f).isFile());
		for (String f : model.OBJBASE().getPluginManager().getGenerateTimeFiles().keySet())
			assertTrue(f + " generated", new File(out, f.replace("testbench | ", "testbench/")).isFile());
		return files;
	}

	@Test
	public void gathersSimulationFilesAndCleansUp() throws Exception {
		File out = folder.newFolder();
		DDRPHYMVCModel phy = new DDRPHYMVCModel();
		// The expected order is the order in which getFiles returns the files.
		assertEquals("[v_alt_mem_phy_seq_wrapper.v, v_alt_mem_phy_seq.vhd, v.v, v_alt_mem_phy.v, v_alt_mem_phy_pll.v, "
				+ "v_alt_mem_phy_reconfig.v]", Arrays.toString(gather(phy, "altmemphy", DDR2_PHY, out)));
		File init = new File(out, "v_simgen_init.txt");
		Scanner s = new Scanner(init).useDelimiter("\\A");
		// The init file declares five VHDL components, one per line. onCompletion must delete the
		// file, and the Verilog wrapper, but keep the VHDL sequencer.
		assertEquals("DECLARE_VHDL_COMPONENT=v_alt_mem_phy_pll\nDECLARE_VHDL_COMPONENT=v_alt_mem_phy_reconfig\n"
				+ "DECLARE_VHDL_COMPONENT=v_alt_mem_phy_seq_wrapper\nDECLARE_VHDL_COMPONENT=v_alt_mem_phy_seq\n"
				+ "DECLARE_VHDL_COMPONENT=v_alt_mem_phy_delay\n", s.next());
		s.close();
		assertTrue(new File(out, "simgen/alt_mem_phy_defines.v").isFile());
		phy.onCompletion();
		assertFalse(init.exists());
		assertFalse(new File(out, "simgen/v_alt_mem_phy_seq_wrapper.v").exists());
		assertTrue(new File(out, "simgen/v_alt_mem_phy_seq.vhd").isFile());

		out = folder.newFolder();
		DDRControllerMVCModel controller = new DDRControllerMVCModel();
		assertEquals("[v_auk_ddr3_hp_controller_wrapper.v, auk_ddr3_hp_controller.vhd]",
				Arrays.toString(gather(controller, "altmemddr3", DDR3_CONTROLLER, out)));
		controller.onCompletion();
		assertFalse(new File(out, "simgen/v_auk_ddr3_hp_controller_wrapper.v").exists());
		assertTrue(new File(out, "simgen/auk_ddr3_hp_controller.vhd").isFile());
	}
}
