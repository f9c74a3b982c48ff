/*
 * Wraps a parent IModuleGenerateHDL and forwards generation calls to it, while recording which
 * setup calls arrived before generateHDL. generateHDL logs each missing setup call, and it can
 * strip a directory from outputName or give the parent destination paths when the WorkArounds
 * switches allow it. When the module's mem_if_preset is "default", it also creates a GUI object
 * and runs init on the module before it delegates. The IModuleGenerateFromIPTB2 methods reach the
 * parent only if the parent implements that interface; otherwise they throw a RuntimeException.
 */
package altera.gen;

import altera.util.Utils;
import altera.util.WorkArounds;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.imodule.NewPhyModel;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;
import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB;
import com.torrazo.ui.ddr.DDRGUI;
import com.torrazo.ui.phy.PhyGUI;

import java.io.File;
import java.util.Collection;

// note we are inheriting from 2!(and so do our designgen_class)
//   if we find parent is of the other type we may have to change our GUI
//  call to not pass the quartus project.
//   The container will have to set parent's destination paths
public class BugFixingGenerator implements IModuleGenerateFromIPTB2 {
    private final IModule module;

    /**
     * Both setDestinationPaths and setQuartusProject set this flag. generateHDL reads it to decide
     * whether it must supply destination paths itself.
     */
    private boolean       setDestinationPathsCalled   = false;
    public boolean       setQuartusProjectCalled     = false;
    /**
     * These three flags only feed the debug messages in generateHDL. setFilesToSkipGeneration and
     * setQuartusRootdir record their call and pass nothing on to the parent.
     */
    private boolean       setFilesToSkipGenerationCalled = false;
    private boolean       setSimulationOutputCalled = false;
    private boolean       setQuartusRootdirCalled = false;

    /**
     * Receives every delegated call. The casts to IModuleGenerateFromIPTB2 below depend on this
     * object's runtime type, not on its declared type.
     */
    public IModuleGenerateHDL      parent;
    
    public BugFixingGenerator(IModuleGenerateHDL gen, IModule module) {
            parent = gen;
            this.module = module;
    }

    @Override
    public void setGenerationLanguage(IModuleGenerateHDL.HDLLanguage language) {
            parent.setGenerationLanguage(language);
    }

    @Override
    public void setDestinationPaths(File reportDir, File outputDir) {
            // Once this is recorded, the sopcbDoesntSetDestinationPaths block in generateHDL
            // leaves the parent's paths alone.
            setDestinationPathsCalled = true;
            parent.setDestinationPaths(reportDir, outputDir);
    }

    @Override
    public void generateHDL(String outputName, IMessageLogger logger, IQuartusSynthLink reporter) {

            // The path check below sets both of these, and the two WorkArounds blocks after it
            // read them.
            boolean outputNameWrong = false;
            File    impliedOutputDir = null;

            //################## first check and warn about things not called or problems:
            if (!setDestinationPathsCalled) {
                    Utils.debug(logger,"BugFixingGenerator: setDestinationPaths has not been called");
            }
            if (!setQuartusProjectCalled) {
                    Utils.debug(logger,"BugFixingGenerator: setQuartusProjectCalled has not been called");
            }
            if (!setFilesToSkipGenerationCalled) {
                    Utils.debug(logger,"BugFixingGenerator: setFilesToSkipGenerationCalled has not been called");
            }
            if (!setSimulationOutputCalled) {
                    Utils.debug(logger,"BugFixingGenerator: setSimulationOutputCalled has not been called");
            }
            //? only called by Altmemphy but no harm in implementing for all
            if (!setQuartusRootdirCalled) {
                    Utils.debug(logger,"BugFixingGenerator: setQuartusRootdirCalled has not been called");
            }
            // Without this substitute, the contains checks below would throw NullPointerException.
            // "fred.v" contains a dot, so it then sets outputNameWrong with a null parent
            // directory, and the ERROR debug line is logged.
            if(outputName == null){
            	Utils.debug(logger,"BugFixingGenerator: outputName is null setting to fred.v");
            	outputName="fred.v";
            }
            
            if(logger == null){
            	Utils.debug(logger,"BugFixingGenerator: Warning IMessageLogger logger is null");
            }
            
            if(reporter == null){
            	Utils.debug(logger,"BugFixingGenerator: Warning IQuartusSynthLink reporter is null");
            }
            
            
            //############## Second check we are actually going to need to do any workarounds
            // and do some of them
            
            
            if (outputName.contains("/") || outputName.contains("\\") || outputName.contains(".")) {
                    // A slash, backslash or dot marks the name as carrying a path or extension.
                    // For example, "/tmp/out/wrap.v" yields "/tmp/out" as impliedOutputDir, while
                    // "wrap.v" yields null. A bare name with only a dot still counts as wrong.
                    Utils.debug(logger,"Warning: outputName in generateHDL contains a path or extension:"
                                    + outputName);
                    File outdirImpliedByWrapperName = new File(outputName).getParentFile();
                    if (outdirImpliedByWrapperName == null) {
                            Utils
                                            .debug(logger,
                                                            "BugFixingGenerator: ERROR couldn't derive outdir, and I thought I was going to be able to");
                    }
                    impliedOutputDir = outdirImpliedByWrapperName;
                    outputNameWrong = true;
            }

            // attempt at fixing the bug where a full path is used for wrapper name
            if (WorkArounds.sopcbCallsgenerateHDLWithPathInWrapperName()) {
                    // File.getName keeps only the last path segment, so "/tmp/out/wrap.v" becomes
                    // "wrap.v" and the extension stays. impliedOutputDir was taken before this
                    // rename, so the next block can still use it.
                    if (outputNameWrong) {
                            String newOutputName = new File(outputName).getName();
                            Utils.debug(logger,"BugFixingGenerator: setting outputName to " + newOutputName
                                            + " from " + outputName);
                            outputName = newOutputName;
                    } else {
                    	Utils.debug(logger,"BugFixingGenerator: WorkArounds.sopcbCallsgenerateHDLWithPathInWrapperName() is enabled, but outputName==\""
                                            + outputName + "\" is valid");
                    }
            }

            // Workaround for the bug where setdestinationpaths is
            // never called
            // we attempt to set up correct paths in case of this bug.
            if (WorkArounds.sopcbDoesntSetDestinationPaths()) {
                    // Runs only if neither setDestinationPaths nor setQuartusProject was recorded.
                    // It uses the directory derived from outputName for both the report and output
                    // dirs, or else the JVM working directory from user.dir.
                    if (!setDestinationPathsCalled) {
                            // if we have good info from wrapper name previous workaround:
                            if (impliedOutputDir != null) {
                                    Utils
                                                    .debug(logger,"BugFixingGenerator: setting up destination paths from wrappername:"
                                                                    + impliedOutputDir.getAbsolutePath());
                                    parent.setDestinationPaths(impliedOutputDir, impliedOutputDir);
                            } else { //use full cwd. 
                                    File userDir = new File(System.getProperty("user.dir"));
                                    Utils.debug(logger,"BugFixingGenerator: setting destination path to" + userDir);
                                    parent.setDestinationPaths(userDir, userDir);
                            }

                    } else {
                    	Utils.debug(logger,"BugFixingGenerator: WorkArounds.sopcbDoesntSetDestinationPaths() is enabled, but setDestinationPaths was called");
                    }

            }
            // if preset is default - e.g. just been created
            if (module.getValueString("mem_if_preset").equalsIgnoreCase("default")) {
                    // The preset compare ignores case. A NewPhyModel gets a PhyGUI and any other
                    // module a DDRGUI; neither object is kept after init returns.
                    if(module instanceof NewPhyModel){
                    	// should call using the IPTB GUI interface
                    	PhyGUI gui =  new PhyGUI();
                        gui.init(module);

                    }else{                    	
                    	DDRGUI gui = new DDRGUI();
                    	gui.init(module);
                    }
            }
        	// Catches every Throwable from the parent, Errors included, prints its stack trace and
        	// reports it through Utils.error. A generation failure therefore never propagates out
        	// of generateHDL.
        	try {
                parent.generateHDL(outputName, logger, reporter);
            } catch (Throwable th) {
                th.printStackTrace();
                Utils.error(logger, "Generation error: " + th);
            }
    }

    @Override
    public void setQuartusProject(File project) {
            // Both flags are set before the parent type check, so they stay true even when this
            // method throws.
            setDestinationPathsCalled = true;//this also sets destination paths and so won't need the workaround
            setQuartusProjectCalled = true;
            if (parent instanceof IModuleGenerateFromIPTB2) {
                    ((IModuleGenerateFromIPTB2) parent).setQuartusProject(project);
                    return;
            } else {
                    throw new RuntimeException("Parent wasn't either type of IModuleGenerateFromIPTB:"
                                    + parent.getClass());
            }
    }

    /**
     * Only records the call for the debug check in generateHDL; the parent never sees the root
     * directory.
     */
    public void setQuartusRootdir(File rootDir) {
            setQuartusRootdirCalled = true;
    }

    /**
     * Only records the call; the selected files are not passed to the parent.
     */
    public void setFilesToSkipGeneration(Collection<String> selectedFiles) {
            setFilesToSkipGenerationCalled = true;
    }

    @Override
    public void setSimulationOutput(boolean genmodel, IModuleGenerateHDL.HDLLanguage language) {
            // Same pattern as setQuartusProject: record the flag, then forward or throw.
            setSimulationOutputCalled = true;
            if (parent instanceof IModuleGenerateFromIPTB2) {
                    ((IModuleGenerateFromIPTB2) parent).setSimulationOutput(genmodel, language);
                    return;
            } else {
                    throw new RuntimeException("Parent wasn't either type of IModuleGenerateFromIPTB:"
                                    + parent.getClass());
            }
    }

    @Override
    public void enableGreybox(boolean enable) {
            // Unlike the setters above, this method and setFilesToGenerate record no flag; they
            // only forward or throw.
            if (parent instanceof IModuleGenerateFromIPTB2) {
                    ((IModuleGenerateFromIPTB2) parent).enableGreybox(enable);
                    return;
            } else {
                    throw new RuntimeException("Parent wasn't of type IModuleGenerateFromIPTB2:"
                                    + parent.getClass());
            }
    }

    @Override
    public void setFilesToGenerate(Collection<IModuleGenerateFromIPTB.EIPTBFileType> fileTypes) {
            if (parent instanceof IModuleGenerateFromIPTB2) {
                    ((IModuleGenerateFromIPTB2) parent).setFilesToGenerate(fileTypes);
                    return;
            } else {
                    throw new RuntimeException("Parent wasn't of type IModuleGenerateFromIPTB2:"
                                    + parent.getClass());
            }
    }

    /**
     * Always reports that generation was not cancelled.
     */
    public boolean cancelGeneration() {
            return false;
    }
    
}
