/*
 * Moves the two memory-model files left in the project root into its testbench subdirectory, and
 * separately renders a simulation script from a template. generate copies each file and marks the
 * original for deletion at JVM exit. writeFileNativelink makes sure the target directory exists
 * and passes it to a VelocityGenerator built from the same wrapper name and module.
 */
package altera.gen;

import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.File;
import java.io.IOException;

public class GenerateSim implements Generator
{
	private final IModule module;
	private final String wrapperName;
	private final IModuleGenerateHDL.HDLLanguage lang;

	public GenerateSim ( String wrapperName, IModule module, IModuleGenerateHDL.HDLLanguage lang)
	{
		super();
		this.wrapperName = wrapperName;
		this.lang = lang;
		this.module = module;

	}
	
	@Override
	public void generate(File projectRoot) throws GenerateFailed {
		File testbenchDir = new File(projectRoot, "testbench");
		// Each name is wrapperName, then a suffix, then the language extension; wrapperName "ddr"
		// gives ddr_mem_model followed by that extension.
		File memmodelFile = new File(projectRoot, this.wrapperName + "_mem_model" + Utils.extensionFromLanguage(this.lang));
		File fullmemmodelFile = new File(projectRoot, this.wrapperName + "_full_mem_model" + Utils.extensionFromLanguage(this.lang));
		File memmodelFileDest = new File(projectRoot, "testbench/" + memmodelFile.getName());
		File fullmemmodelFileDest = new File(projectRoot, "testbench/" + fullmemmodelFile.getName());

		Utils.makeDirsForFile(memmodelFileDest);

		// This is checked after makeDirsForFile, so a testbench directory that still does not
		// exist ends generation with GenerateFailed.
		if (testbenchDir.isDirectory())
		{
			try 
			{
				Utils.copyFile(memmodelFile, memmodelFileDest);
				// Originals are removed only when the JVM exits, so later steps in the same run
				// can still read them.
				memmodelFile.deleteOnExit();
				Utils.copyFile(fullmemmodelFile, fullmemmodelFileDest);
				fullmemmodelFile.deleteOnExit();
			} 
			catch (IOException e) 
			{
				// The message names the first file even when the second copy is the one that
				// failed.
				throw new GenerateFailed("GenerateSim: Could not move " + memmodelFile.getAbsolutePath()
						+ " to " + memmodelFileDest.getAbsolutePath(), e);
			}
		}
		else
		{
			throw new GenerateFailed("GenerateSim: Could not find " + testbenchDir.getAbsolutePath());
		}
	}

	public void writeFileNativelink(File projectRoot) throws GenerateFailed {

		File targetDir = projectRoot;

		// mkdirs returns false both on failure and when the directory already exists, so only a
		// directory that is still missing counts as an error.
		if ( ! targetDir.mkdirs() ) 
		{
			if ( ! targetDir.exists() )
			{
				throw new GenerateFailed("GenerateSim: Could not create directory: " + targetDir.getAbsolutePath());
			}
		}

		Generator nativelinkGenerator = new VelocityGenerator("nativelink_util.tcl", "run_sim.tcl", this.wrapperName, this.module);

		nativelinkGenerator.generate(targetDir);

	}

}
