/*
 * Writes the PLL reconfiguration wrapper and processes it, only for families that
 * GenUtils.isStratixIISeries accepts. generate fills a fixed CNX template with the PLL's mif file
 * name and the family name, and writes it in the chosen HDL language. It keeps a _.bak copy only
 * when debug_en is set, then runs runQmegawiz and checks the result.
 */
package altera.gen;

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

public class PLLReconfigGenerator implements Generator
{
	private final IModule iModule;	
	private final QuartusExecutables qexec;
	private final String wrappername;
    private final IModuleGenerateHDL.HDLLanguage lang;
	
	public PLLReconfigGenerator(String wrappername, IModuleGenerateHDL.HDLLanguage lang, IModule iModule, QuartusExecutables qexec) {
		super();
		this.wrappername = wrappername;
		this.lang = lang;
        this.iModule = iModule;
		this.qexec = qexec;
	}
	
	private void writePrivate(PrintWriter out, String rem, String key, String type, String value)
	{		
		out.println(rem + " Retrieval info: PRIVATE: " + key + " " + type + " \""+value+"\"");		
	}
	
	private void writePrivate(PrintWriter out, String rem, String key, String type, int value)
	{		
		writePrivate(out, rem, key, type, Integer.toString(value));		
	}

	public void generate(File projectRoot) throws GenerateFailed
	{
		IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(this.iModule,"family"));
		
		// the reconfig block only exists for Stratix II series devices
		if(!GenUtils.isStratixIISeries(family))
			return;

		File pllReconfigWrapper = new File(projectRoot, this.wrappername + "_alt_mem_phy_reconfig" + Utils.extensionFromLanguage(this.lang));

		PrintWriter out = null;
		
		try {
			 
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(pllReconfigWrapper)));

			String pllSourceName = "alt_mem_phy_reconfig.v";

			// The template comes from the sii_style folder for every accepted family, unlike
			// PLLGenerator, which picks the folder by family prefix.
			InputStream in = CNXFile.class.getClassLoader().getResourceAsStream("hdl/datapath/sii_style/" + pllSourceName);
			CNXFile cnx = new CNXFile(in);
			
			// This matches the RECONFIG_FILE name PLLGenerator sets, so wrapper "ddr" gives
			// ddr_alt_mem_phy_pll.mif in both wrappers.
			String mifFileName = this.wrappername + "_alt_mem_phy_pll";
			
			cnx.setPriv("INIT_FILE_NAME", mifFileName + ".mif");
            cnx.setPriv("INTENDED_DEVICE_FAMILY", Utils.quartusDeviceNameFromAnything(family));		

			cnx.writeOut(out,this.lang);
			// checkError flushes and reports write errors that PrintWriter would otherwise hide.
			if (out.checkError())
				throw new GenerateFailed("Couldn't write " + pllReconfigWrapper);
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

		// make the backup file of the reconfig wrapper

		File backupFile = null;
		
		// debug_en must be set, because unboxing null throws. Without it, the backup path is only
		// marked for deletion at JVM exit, so a backup left by an earlier debug run is removed.
		if(this.iModule.getValue("debug_en", Boolean.class))
		{

			try 
			{
				backupFile = new File(pllReconfigWrapper.getPath() + "_.bak");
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
				Utils.copyFile(pllReconfigWrapper,backupFile);
			}
			catch (IOException e) 
			{
				throw new GenerateFailed("Copying backup pll reconfig wrapper to "+ backupFile+" failed", e);			
			}

		}
		else
		{
			backupFile = new File(pllReconfigWrapper.getPath() + "_.bak");
	        backupFile.deleteOnExit();
		}

   
        // Unlike in PLLGenerator, runQmegawiz gets no project root here. An interrupted wait
        // prints the stack trace and skips the result check.
        Subprocess process = this.qexec.runQmegawiz(pllReconfigWrapper);

        try
		{
    		process.waitFor();
			QuartusExecutables.checkQmegawizResult(process, pllReconfigWrapper);			
		} 
        catch (InterruptedException e) 
        {
	    	e.printStackTrace();
		} 

	}
   
}
