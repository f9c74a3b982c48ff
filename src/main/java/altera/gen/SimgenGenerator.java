package altera.gen;

import altera.util.QSFUtil;
import altera.util.QuartusExecutables;
import altera.util.Subprocess;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Generates simgen models used for simulation.
 */
public class SimgenGenerator implements Generator {
	private IModuleGenerateHDL.HDLLanguage lang;
	private IModule module;
	private String [] fileDependencies;
	private String topLevelFile;
	
	/**
	 * Generates simgen model for 'topLevelFile', with dependencies from 'fileDependencies'
	 * @param topLevelFile relative path to the toplevel file
	 * @param fileDependencies relative pathes to the dependency files
	 * @param lang HDLLanguage of topLevelFile and of all dependencies (these must match)
	 * @param e an arbitary IModule instance
	 */
	public SimgenGenerator(String topLevelFile, String [] fileDependencies, IModuleGenerateHDL.HDLLanguage lang, IModule e) {
		this.lang = lang;
		this.module = e;
		this.fileDependencies = fileDependencies;
		this.topLevelFile = topLevelFile;
	}
	
	public void generate(File projectRoot) throws GenerateFailed {
		File tlFile = new File(projectRoot.getAbsolutePath(),topLevelFile);
		// The entity name is the file name without its last extension, so "top.v" gives "top".
		// topLevelFile must contain a dot, or substring throws.
		String topLevelEntityName = topLevelFile.substring(0,topLevelFile.lastIndexOf("."));

		// We'll create a temp directory to write our files to, then copy the result back to 
		// projectRoot. (We keep the temp directory around to help in case of errors).
		File tempDir = new File(projectRoot,"simgen_temp");
		
		// Write the QSF
		File qsfFile = new File(tempDir,topLevelEntityName + ".qsf");
		PrintWriter pw = null;
		try {
			tempDir.mkdirs();
			pw = new PrintWriter(new BufferedWriter(new FileWriter(qsfFile)));
			pw.println("set_global_assignment -name FAMILY \"" + Utils.quartusDeviceNameFromAnything(Utils.paramS(module,"FAMILY")) + "\"");
			pw.println("set_global_assignment -name DEVICE AUTO");
			pw.println("set_global_assignment -name TOP_LEVEL_ENTITY " + topLevelEntityName);
			pw.println(QSFUtil.addFileToProject(tlFile.getAbsolutePath()));

			for (int i = 0; i < fileDependencies.length; i++) {
				File df = new File(projectRoot,fileDependencies[i]);
				// Each dependency must exist as a regular file, otherwise generation fails with a
				// partly written QSF. The top-level file is not checked here.
				if (!df.isFile()) throw new IOException("File " + df.getAbsolutePath() + " does not exist");
				pw.println(QSFUtil.addFileToProject(df.getAbsolutePath()));
			}
			pw.close();
		} catch (IOException e1) {
			throw new GenerateFailed(e1);
		} finally {
			if (pw != null)
				pw.close();
		}
		
		// Run quartus_map on the project to produce the simgen model
		System.out.println("Generating the simgen model for " + topLevelFile);
		System.out.println("Running quartus_map...");
		QuartusExecutables qexec = QuartusExecutables.getDefaultQuartusExecutables();
		try {
			// quartus_map runs inside tempDir, so its simgen output lands there and is copied back
			// below.
			Subprocess s = new Subprocess(new String [] { qexec.getQuartusStarCmd("map").getAbsolutePath(),
					qsfFile.getAbsolutePath(), "--simgen", "--simgen_parameter=\"CBX_HDL_LANGUAGE=" + lang.toString() + "\"" }, null, tempDir);
			// runOk being false means the process did not start. Only after a successful start is
			// the exit code awaited.
			if (!s.runOk()) 
				throw new GenerateFailed("Couldn't run quartus_map", s.getError());
			int retcode = s.waitFor();
			if (retcode != 0) {
				System.out.println("quartus_map: " + s.getStdout());
				throw new GenerateFailed("Failed to generate simgen model for " + topLevelEntityName + 
						" return code was:" + retcode + " stderr:" + s.getStderr() + " stdout:" + s.getStdout());
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag before wrapping, so callers can still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new GenerateFailed(e);
		}
		
		
		File src = null, dest = null;
		try {
			// Verilog output is .vo and VHDL output is .vho. Any other language copies nothing.
			if (lang == IModuleGenerateHDL.HDLLanguage.VERILOG) {
				src = new File(tempDir,topLevelEntityName + ".vo"); 
				dest = new File(projectRoot,topLevelEntityName + ".vo");
				Utils.copyFile(src,dest);
			} else if (lang == IModuleGenerateHDL.HDLLanguage.VHDL){
				src = new File(tempDir,topLevelEntityName + ".vho");
				dest = new File(projectRoot,topLevelEntityName + ".vho");
				Utils.copyFile(src,dest);
			}
		} catch (IOException e) {
			throw new GenerateFailed("Failed to copy " + src.getAbsolutePath() + " to " + dest.getAbsolutePath(),e);
		}
	}
}
