package altera.gen;

import altera.util.Utils;
import altera.util.WorkArounds;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;
import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/** A generator that composes multiple other generators into one.
 * CombineGenerators calls each of its child generators in turn and leaves it
 * to them to do the actual work. 
 * 
 */
public class CombineGenerators implements IModuleGenerateFromIPTB2 {

	/**
	 * Run in list order; each configuration call is passed on in the same order.
	 */
	private final List<IModuleGenerateHDL> children;

	/**
	 * Create a CombineGenerators object with no child generators.
	 */
	public CombineGenerators() {
		children = new Vector<IModuleGenerateHDL>();
	}

	/** Create a CombineGenerators object with a set of child generators
	 *
	 * @param children
	 */
	public CombineGenerators(List<IModuleGenerateHDL> children) {
		// Keeps the caller's list itself, so later changes to it, or calls to add, change which
		// children run.
		this.children = children;
	}

	/** Generate HDL by running each child generator in turn.
	 *
	 * The first RuntimeException from a child is rethrown; unless
	 * WorkArounds allows generation of files to fail, generation stops at the
	 * first error.
	 */
	public void generateHDL(String outputName, IMessageLogger logger, IQuartusSynthLink resources) {
		Utils.debug(logger, "CombineGenerator running " + children.size() + " generators:");
		int number = 1;
		for(IModuleGenerateHDL child: children) {
			Utils.debug(logger, "" + number++ + ":" + child.toString());
		}
		
		RuntimeException err = null;
		for(IModuleGenerateHDL child: children) {
			try {

				// Flushing around each child keeps its console output grouped with it.
				System.err.flush();
				System.out.flush();
				child.generateHDL(outputName, logger, resources);
				System.err.flush();
				System.out.flush();
			}
			catch(RuntimeException th) {
				// Only the first error is kept and rethrown; later ones are just printed to
				// stderr.
				if(err != null) {
					System.err.flush();
					System.out.flush();
					Utils.debug(logger, "Warning: second error detected in CombineGenerators. First error will be thrown later. This error was:");
					th.printStackTrace(System.err);
					System.err.flush();
				}
				else {
					err = th;

					if(WorkArounds.allowGenerationOfFilesToFail()) {
						System.err.flush();
						System.out.flush();
						Utils.debug(logger, "Warning: Generation of " + child + " failed. Holding exception until all generation has finished");
					}
				}
			}

			// Without the workaround, generation stops after the first failing child. With it, all
			// children run and the first error is thrown at the end.
			if(err != null) {
				if(!WorkArounds.allowGenerationOfFilesToFail()) {
					break;
				}
			}
		}

		if(err != null) {
			throw err;
		}
	}

	public void setSimulationOutput(boolean genModel, IModuleGenerateHDL.HDLLanguage language) {
		for(IModuleGenerateHDL child: children) {
			// Only IModuleGenerateFromIPTB2 children get this call; other children are skipped.
			if(child instanceof IModuleGenerateFromIPTB2) {
				IModuleGenerateFromIPTB2 c = (IModuleGenerateFromIPTB2)child;
				c.setSimulationOutput(genModel, language);
			}
		}
	}

	public void setQuartusProject(File project) {
		for(IModuleGenerateHDL child: children) {
			if(child instanceof IModuleGenerateFromIPTB2) {
				IModuleGenerateFromIPTB2 c = (IModuleGenerateFromIPTB2)child;
				c.setQuartusProject(project);
			}
		}
	}

	/**
	 * Not passed on to children, so calling it has no effect.
	 */
	public void setQuartusRootdir(File rootDir) {
	}

	public void setFilesToSkipGeneration(Collection<String> selectedFiles) {
	}

	public void setGenerationLanguage(IModuleGenerateHDL.HDLLanguage language) {
		for(IModuleGenerateHDL child: children) {
			child.setGenerationLanguage(language);
		}
	}


	public void setDestinationPaths(File reportDir, File outputDir) {
		for(IModuleGenerateHDL child: children) {
			child.setDestinationPaths(reportDir, outputDir);
		}
	}

	/**
	 * Always false; running children are never stopped.
	 */
	public boolean cancelGeneration() {
		return false;
	}

	/**
     * Add a child generator.
     *
     */
    public void add(IModuleGenerateHDL h) {
        children.add(h);
    }

	public void enableGreybox(boolean genGreybox) {
		for(IModuleGenerateHDL child: children) {
			if(child instanceof IModuleGenerateFromIPTB2) {
				IModuleGenerateFromIPTB2 c = (IModuleGenerateFromIPTB2)child;
				c.enableGreybox(genGreybox);
			}
		}
	}

	public void setFilesToGenerate(Collection<IModuleGenerateFromIPTB.EIPTBFileType> fileTypes) {
		for(IModuleGenerateHDL child: children) {
			if(child instanceof IModuleGenerateFromIPTB2) {
				IModuleGenerateFromIPTB2 c = (IModuleGenerateFromIPTB2)child;
				c.setFilesToGenerate(fileTypes);
			}
		}
	}
}
