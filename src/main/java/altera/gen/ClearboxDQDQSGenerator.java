package altera.gen;

import altera.util.EMemoryType;
import altera.util.QuartusExecutables;
import altera.util.Subprocess;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

// Generates a single "dq_dqs" clearbox that covers both the pads and the PHY
// registers
public class ClearboxDQDQSGenerator implements Generator {
	private final QuartusExecutables qexec;
	private final IModule module;
	private final String wrappername;
	private final IModuleGenerateHDL.HDLLanguage lang;
	

	public ClearboxDQDQSGenerator(String wrappername, QuartusExecutables qexec, IModule module, IModuleGenerateHDL.HDLLanguage lang) {
		this.wrappername = wrappername;
		this.qexec = qexec;
		this.module = module;
		this.lang = lang;
	}

	/** Generate the pads for a bank of DQ pins
	 *
	 * projectRoot specifies a directory; this shouldn't end in the name of the wrapper
	 *
	 */
	public void generate(File projectRoot) throws GenerateFailed {
		File outputFile = new File(
				projectRoot,
				wrappername + "_alt_mem_phy_dq_dqs" + Utils.extensionFromLanguage(lang));

		InputStream in = null;
		try {

			EMemoryType memtype = EMemoryType.fromString(Utils.paramS(module, "mem_if_memtype"));

			in = Utils.getResourceAsStreamFromCurrentJar("altdq_dqs_aii.cbx");

			ClearboxFile c = new ClearboxFile(qexec, in);

			c.set("number_of_bidir_dq", module.getValue("mem_if_dq_per_dqs", Integer.class));

			// Set number of single-ended DM pins used by this pad bank
			// This is literally a boolean value
			int dmpins = (module.getValue("mem_if_dm_pins_en", String.class)
					.equalsIgnoreCase("yes") ? 1 : 0);
			c.set("number_of_output_dq", dmpins);

			// Set whether DQS is differential or single-ended
			boolean diffDQS = module.getValue("mem_if_dqsn_en", Boolean.class);
			
			// Written unquoted through setRaw, so the keyword appears bare in the clearbox file.
			c.setRaw("dqs_dqsn_mode", diffDQS ? "DIFFERENTIAL" : "NONE");

			int dqs_delay_chain_phase_setting = module.getValue("dqs_phase_setting", Integer.class).intValue();
			c.set("dqs_delay_chain_phase_setting", dqs_delay_chain_phase_setting);

			String dll_delay_buffer_mode = module.getValue("dll_delay_buffer_mode", String.class); 
			c.setRaw("dll_delay_buffer_mode", dll_delay_buffer_mode);
			// The same DLL mode is written under two keys, so the two settings always agree.
			c.setRaw("delay_buffer_mode", dll_delay_buffer_mode);
					
			// Frequency is written as "<value> MHz"
			String dqs_input_frequency = new StringBuilder()
				.append(module.getValue("mem_if_clk_mhz", Double.class))
				.append(" MHz").toString();
			c.set("dqs_input_frequency", dqs_input_frequency);

			// Sets the postamble clock to be inverted or not
			String invert_postamble_clk = module.getValueString("invert_postamble_clk");
			// Upper-cased and unquoted; any other text passes through as it stands.
			c.setRaw("dqs_enable_ctrl_invert_phase", invert_postamble_clk.toUpperCase());
			
			switch(memtype) {
				case DDR3:
					// DDR3 uses the FF output-enable register mode
					c.set("dqs_oe_reg_mode", "FF");
					
					break;
				default:
					break;
			}

			// Set the phase shift for the DQS
			// Value must be an integer and
			// is specified in 1/100ths of a degree
			double phase_shift = module.getValue("dqs_phase_shift", Double.class);
			// Hundredths of a degree, rounded down: 72.5 degrees gives 7250 and 72.509 gives 7250,
			// so anything finer than 0.01 degree is dropped.
			int phase_shift_cbx = (int) Math.floor(phase_shift * 100.0);
			c.set("dqs_phase_shift", phase_shift_cbx);
			
			Subprocess p = c.generate(outputFile);
			// A process that did not run is reported before waiting on it; after that, a nonzero
			// exit code is also a failure.
			if( ! p.runOk()) {
				throw new GenerateFailed(p.toString() + " didn't runOk()");
			}
			
			int res;
			res = p.waitFor();
			if(res != 0) {
				throw new GenerateFailed("Clearbox result code:" + res);
			}

		}
		catch(IOException e) {
			throw new GenerateFailed(e);
		}
		catch(InterruptedException e) {
			// Restore the interrupt flag so callers still see the interruption after it is
			// wrapped.
			Thread.currentThread().interrupt();
			throw new GenerateFailed(e);
		}
		finally {
			// The template stream is closed on every path; close errors are ignored.
			if(in != null) {
				try { in.close(); } catch(IOException e) { }
			}
		}
	}

}
