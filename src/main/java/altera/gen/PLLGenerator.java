/*
 * Builds the PLL wrapper named by getOutputName and hands it to runQmegawiz. generate loads a CNX
 * template from the class path and sets its private parameters from module values and the device
 * family. It then writes the template in the chosen HDL language, keeps a _.bak copy, runs the
 * tool and checks its result. For families that GenUtils.isStratixIISeries accepts, the
 * reconfiguration file name set here is the same one PLLReconfigGenerator writes.
 */
package altera.gen;

import altera.util.EMemoryType;
import altera.util.QuartusExecutables;
import altera.util.Subprocess;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generator that generates a PLL wrapper file.
 * The wrapper is built from a CNX template stored in the jar file,
 * parameterised from the module and then run through qmegawiz.
 */
public class PLLGenerator implements Generator
{
	private final IModule iModule;	
	private final QuartusExecutables qexec;
	private final String wrappername;
    private final IModuleGenerateHDL.HDLLanguage lang;
	
	public PLLGenerator(String wrappername, IModuleGenerateHDL.HDLLanguage lang, IModule iModule, QuartusExecutables qexec) {
		super();
		this.wrappername = wrappername;
		this.lang = lang;
        this.iModule = iModule;
		this.qexec = qexec;
	}
	
	public void generate(File projectRoot) throws GenerateFailed {
		IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(this.iModule.getValue("family", String.class));
        EMemoryType memtype = EMemoryType.fromString(this.iModule.getValueString("mem_if_memtype"));

		String outputName = getOutputName();
		File pllwrapper = new File(projectRoot, outputName);
		// The stale wrapper and its sibling .cnx, whose path Utils.rootname derives from the
		// wrapper path, are removed so nothing from an earlier run survives.
		Utils.tryToDelete(pllwrapper);
		File pllCNXFile = new File(Utils.rootname(pllwrapper) + ".cnx");
		Utils.tryToDelete(pllCNXFile);

		PrintWriter out = null;

		try {
			 
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(pllwrapper)));

			// The template folder depends on the family prefix from GenUtils; prefix "x" gives
			// hdl/datapath/x_style/alt_mem_phy_pll.v.
			String datapath_df_folder = "hdl/datapath/"+GenUtils.getDFpreffix(this.iModule)+"_style/";
			String pllSourceName = "alt_mem_phy_pll.v";

			InputStream in = CNXFile.class.getClassLoader().getResourceAsStream(datapath_df_folder + pllSourceName);

			// A missing template raises RuntimeException rather than GenerateFailed; the finally
			// block still closes the wrapper file that is already open.
			if (in == null) {
				throw new RuntimeException("Couldn't find:" + pllSourceName);
			}

			CNXFile cnx = new CNXFile(in);

			cnx.setPriv("INCLK0_FREQ_EDIT", Utils.paramS(this.iModule,"pll_ref_clk_mhz"));

			// set the output frequencies from the family's clock ratios
			{
				double if_freq = Utils.paramD(this.iModule,"mem_if_clk_mhz");
				
				// Each ratio index becomes one output: with mem_if_clk_mhz 200 and ratios starting
				// 0.5, 1, OUTPUT_FREQ0 is "100.0" and OUTPUT_FREQ1 is "200.0".
				double[] ratios = getClockRatios(family);
				for ( int clknum = 0 ; clknum < ratios.length ; ++clknum ) {
					double ckfreq = if_freq * ratios[clknum];

					cnx.setPriv("OUTPUT_FREQ" + clknum, Double.toString(ckfreq));
				}
			}

			String speedGrade = Utils.paramS(this.iModule,"speed_grade");
			// The speed grade is normalised first, so "I3L" becomes "3l"; a value of any other
			// form throws.
			cnx.setPriv("DEVICE_SPEED_GRADE", pllSpeedGradeFromIModuleValue(speedGrade));
            cnx.setPriv("INTENDED_DEVICE_FAMILY", Utils.quartusDeviceName(family));
			if(GenUtils.hasStratixIIITypePLL(family))
			{
				Integer period = this.iModule.getValue("mem_if_clk_ps", Integer.class);
				Integer stepsPerCycle = this.iModule.getValue("pll_steps_per_cycle", Integer.class);
				// Integer division truncates: a 2500 ps period with 48 steps gives a 52 ps step.
				// Both values must be set, since unboxing null throws NullPointerException.
				int phase_step = period.intValue() / stepsPerCycle.intValue();
				cnx.setPriv("MANUAL_PHASE_SHIFT_STEP_EDIT", Integer.toString(phase_step));
				cnx.setPriv("MANUAL_PHASE_SHIFT_STEP_UNIT", "ps");
			}
			
			if(GenUtils.hasStratixIIITypeIOR(family))
			{
                int acPhase = this.iModule.getValue("ac_phase",Integer.class);
                boolean levelling = this.iModule.getValue("levelling", Boolean.class);
                String rate = this.iModule.getValue("local_if_drate", String.class);
                cnx.setPriv("PHASE_SHIFT6", Integer.toString(acPhase));

                int c0Phase;
                int c2Phase;
                int c3Phase;

                // Phases for outputs 0, 2 and 3: DDR3 with levelling uses -40, 0, 0 at any rate.
                // DDR3 without levelling needs half rate, which gives 30, 60, -90, and throws
                // otherwise. Other memory types use 30, 60, -90 at half rate and 0, 0, -90
                // otherwise.
                switch(memtype)
                {
                    case DDR3:
                        if(levelling)
                        {
                            c0Phase = -40;
                            c2Phase = 0;
                            c3Phase = 0;
                            break;
                        }
                        if(rate.equalsIgnoreCase("half"))
                        {
                            c0Phase = 30;
                            c2Phase = 60;
                            c3Phase = -90;
                        }
                        else
                            throw new RuntimeException("PHY does not support full rate PHY for DDR3 discrete devices");
                        break;
                    default:
                         if(rate.equalsIgnoreCase("half"))
                         {
                             c0Phase = 30;
                             c2Phase = 60;
                             c3Phase = -90;
                         }
                         else
                         {
                             c0Phase = 0;
                             c2Phase = 0;
                             c3Phase = -90;
                         }
                        break;
                }

                cnx.setPriv("PHASE_SHIFT0", Integer.toString(c0Phase));
                cnx.setPriv("PHASE_SHIFT2", Integer.toString(c2Phase));
                cnx.setPriv("PHASE_SHIFT3", Integer.toString(c3Phase));
		}
		
			if(GenUtils.isStratixIISeries(family))
			{
                // This is set after the block above, so for a family that passes both checks the
                // dedicated clock phase would replace PHASE_SHIFT3.
                boolean dedEnabled = this.iModule.getValue("dedicated_memory_clk_en",Boolean.class);

                if(dedEnabled)
                {
                    int dedClockPhase = this.iModule.getValue("dedicated_memory_clk_phase",Integer.class);
                    cnx.setPriv("PHASE_SHIFT3", Integer.toString(dedClockPhase));
                }

                // Wrapper "ddr" gives ddr_alt_mem_phy_pll.mif, the same name PLLReconfigGenerator
                // writes as INIT_FILE_NAME.
                String mifFile = this.wrappername+"_"+"alt_mem_phy_pll"+".mif";
                cnx.setPriv("RECONFIG_FILE", mifFile);
                cnx.setConst("scan_chain_mif_file", mifFile);
			}

			cnx.writeOut(out,this.lang);
			// PrintWriter does not throw on write errors; checkError flushes and reports whether
			// any occurred.
			if (out.checkError())
				throw new GenerateFailed("Couldn't write " + pllwrapper);
		} 
		catch (IOException e) 
		{
			throw new GenerateFailed(e);
		} 
		finally 
		{
			if (out != null)
				out.close();
		}


		// make the backup file of the pll wrapper

		File backupFile = null;
		
		try 
		{
			backupFile = new File(pllwrapper.getPath() + "_.bak");
			if(backupFile.exists())
			{
				boolean result = backupFile.delete();
				result = false;
				if(result != false)
				{
					result = backupFile.renameTo(new File(backupFile.getAbsolutePath()+ "_bak"));
					if(result)
						System.out.println("rename failed");
				}
				
			}			
			// The backup is taken from the wrapper as written from the template, before
			// runQmegawiz processes it.
			Utils.copyFile(pllwrapper,backupFile);
		}
		catch (IOException e) 
		{
			throw new GenerateFailed("Copying backup pll wrapper to "+ backupFile+" failed", e);			
		}

        // projectRoot is passed as an extra argument here. If the wait is interrupted, the stack
        // trace is printed and the result is not checked.
        Subprocess process = this.qexec.runQmegawiz(pllwrapper,projectRoot);

        try
		{
    		process.waitFor();
			QuartusExecutables.checkQmegawizResult(process, pllwrapper);			
		} 
        catch (InterruptedException e) 
        {
	    	e.printStackTrace();
		} 
		
	}

	/**
	 * generate uses this too, so the wrapper file name is defined in one place.
	 */
	public String getOutputName()
	{
		return this.wrappername + "_alt_mem_phy_pll" + Utils.extensionFromLanguage(this.lang);
	}
	
	/**
	 * Ratios multiply mem_if_clk_mhz, one per PLL output, so the array length sets how many
	 * OUTPUT_FREQn values are written: seven, five or six here. Any other family throws.
	 */
	private static double[] getClockRatios(IDeviceFamily.EDeviceFamily family)
	{
		switch (family) {

		case STRATIXIII:
		case STRATIXIV:
		case HARDCOPYIII:
			return new double[] { 0.5, 1, 1, 1, 1, 0.5, 0.5 };
        case HARDCOPYIV:
           return new double[] { 0.5, 1, 1, 1, 1, 0.5, 0.5 };

		case CYCLONEIII:
		case TARPON:
			return new double[] { 0.5, 1, 1, 1, 1 };

		case STRATIXII:
		case STRATIXIIGX:
		case STRATIXIIGXLITE:
		case HARDCOPYII:
            return new double[] { 0.5, 1, 1, 1, 1, 1 };
		case ARRIAII:
			return new double[] { 0.5, 1, 1, 1, 1, 1 };
            
	
		default:
			throw new RuntimeException("Don't know clock output frequency ratios for family:" + family);
		}
	}
	
    /**
     * @param speedGrade string of form "I3L", "I3" or "C3".
     * Strips the optional leading 'C' or 'I' and keeps the number with any trailing 'L'.
     * @return the lower-cased speed grade, e.g. "3l" or "3"
     */
    public static String pllSpeedGradeFromIModuleValue(String speedGrade) {

        // matches requires the whole string to fit, so "C10" gives "10" and "3L" gives "3l", but
        // "I3X" or an empty string throws.
        Pattern pattern = Pattern.compile("[cCiI]?([0-9]+[lL]?)");
        Matcher matcher = pattern.matcher(speedGrade);
        if (matcher.matches()) {
            return matcher.group(1).toLowerCase();
        } else {
                throw new RuntimeException("IModule returned speedGrade:" + speedGrade + " not of the right form");
        }
    }
    
}
