/*
 * Renders a template found on the classpath through Apache Velocity into a file under a project
 * root. The template sees the module, the HDL language, the wrapper name and any caller-supplied
 * entries. All constructors chain to the six-argument form, which records the template, the output
 * name, the append flag and the debug setting. generate() sets up and initializes an engine, opens
 * the output file, renders, and checks for write errors. In debug mode the engine log goes to a
 * ".log" file beside the output, and each appended render is also written on its own into a
 * numbered snapshot in a "_temp" directory.
 */
package altera.gen;

import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.log.NullLogSystem;

public class VelocityGenerator extends FileGenerator
{
	/**
	 *  Keys placed in the Velocity context.
	 */

	public static final String KEY_MODULE = "IModule";

	public static final String KEY_WRAPPER_NAME = "WrapperName";

	public static final String KEY_HDL = "Hdl";
        
	public static final String KEY_OUTPUT_DIR = "OutputDir";
        
	/**
	 * This variable determines the behavior of logic that must be different for
	 * the fast simulation model.
	 */
	public static final String KEY_FASTSIM = "fastSim";

        /**
         * Puts the wrapper name and an underscore in front of the output name; for example,
         * ("ex.v", "top") gives "top_ex.v".
         */
        public static String wrapFilename(String outputName, String wrapperName)
        {
            return wrapperName + "_" + outputName;
        }

        /**
         * Lists the file loader and then the class loader, with the class loader backed by
         * ClasspathResourceLoader. The userdirective value is a comma-separated list of custom
         * directive classes, so templates that use those directives only parse when it is set.
         */
        private static Properties getDefaultProperties()
        {
            Properties p = new Properties();
            String userDirectives =
                    "altera.gen.velocity.MWPrefixDirective" +  "," +
                    "altera.gen.velocity.MWInsertSequencerGenerics" + "," +
                    "altera.gen.velocity.MWInsertControllerGenerics" + "," +
                    "altera.gen.velocity.MWInsertControllerParameters" + "," +
                    "altera.gen.velocity.MWInitializeSimScript" + "," +
                    "altera.gen.velocity.MWDelete" + "," +
                    "altera.gen.velocity.MWInsertDQGroupAssignments" +  "," +
                    "altera.gen.velocity.MWMessageOff" +  "," +
                    "altera.gen.velocity.MWGenericList" +  "," +
                    "altera.gen.velocity.MWInsertQDRIISequencerGenerics";

                p.setProperty("resource.loader", "file,class");
                p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
                p.setProperty( "userdirective", userDirectives);

                return p;
	}

	/**
	 * Copies every default property into the engine; this has to happen before engine.init(),
	 * which is when the engine reads its configuration.
	 */
	private static void setDefaultProperties(VelocityEngine engine)
        {
                Properties properties = getDefaultProperties();
		for (Iterator it = properties.keySet().iterator(); it.hasNext(); ) {
			String key = (String) it.next();
			Object value = properties.get(key);
			engine.setProperty(key, value);
		}
	}

        @Deprecated
	public VelocityGenerator(String templateName, String outputName, String wrapperName, IModule module)
        {
            // Takes an output name that has no prefix yet, and sets append to false.
            this(templateName, outputName, wrapperName, module, false);
        }

        @Deprecated
	public VelocityGenerator(String templateName, String outputName, String wrapperName, IModule module, boolean append)
        {
            // The argument order differs here, with the output name before the wrapper name. The
            // output name is prefixed through wrapFilename, while the non-deprecated constructors
            // use the output name exactly as given.
            this(templateName, module, wrapperName, wrapFilename(outputName, wrapperName), append);
        }

	public VelocityGenerator(String templateName,
                                 IModule module,
                                 String wrapperName,
                                 String outputName)
        {
            this(templateName, module, wrapperName, outputName, false);
        }


	/**
	 * Starts with an empty map of extra context entries.
	 */
	public VelocityGenerator(String templateName,
                                 IModule module,
                                 String wrapperName,
                                 String outputName,
                                 boolean append)
        {
            this(templateName, new HashMap(), module, wrapperName, outputName, append);
        }

	/**
	 * The extra-context map is stored by reference and read again on every render, so a caller
	 * that later changes the same map changes what later renders see.
	 */
	public VelocityGenerator(String templateName,
                                 Map<String,Object> context,
                                 IModule module,
                                 String wrapperName,
                                 String outputName,
                                 boolean append)
        {
            this.templateName = templateName;
            this.module = module;
            this.outputName = outputName; // don't use getFilename -- it can be overloaded in subclasses
            this.append = append;
            this.wrapperName = wrapperName;
            // The debug setting is read once, here, so later changes to the module's "debug_en"
            // value do not affect this generator.
            debug = module.getValue("debug_en", boolean.class).booleanValue();
            // For example, an output name of "top_ex.v" gives the snapshot directory
            // "top_ex.v_temp" under the project root.
            appendDebugDir = getFileName() + APPEND_DEBUG_DIR_SUFFIX;
            // The HDL language comes from the template's file extension, not from any setting on
            // the module.
            lang = Utils.languageFromExtension(templateName, true);
            this.context = context;
	}

	private File projectDebugDir(File projectRoot) {
		return new File(projectRoot, appendDebugDir);
	}

	/**
	 * Names each snapshot by counting the entries already in the directory, adding one, then
	 * appending the template name. With two files present and template "ex.v" this gives "3-ex.v".
	 * A missing directory makes listFiles return null, so the count is 0 and the name is "1-ex.v".
	 * The render goes through the public writeFile, which uses its own new engine.
	 */
	private void writeAppendDebugFile(File projectRoot) throws IOException {
		File debugDir = projectDebugDir(projectRoot);
		File[] list = debugDir.listFiles();
		int num_files = 0;
		if (list != null)
			num_files = list.length;
		File debugFile = new File(debugDir, Integer.toString(num_files + 1) + "-" + templateName);
		Utils.makeDirsForFile(debugFile);
		PrintWriter debugOut = new PrintWriter(new FileOutputStream(debugFile));
		try {
			writeFile(debugOut);
		} finally {
			debugOut.close();
		}
	}

	/**
	 * The output path and the log path both come from getFileName(), so a subclass that overrides
	 * it also moves both files.
	 */
	public void generate(File projectRoot) throws altera.gen.GenerateFailed
        {
            File outfile = new File(projectRoot, getFileName());
            File logfile = new File(projectRoot, getFileName() + ".log");
            VelocityEngine engine = new VelocityEngine();

            setDefaultProperties(engine);
            Utils.makeDirsForFile(outfile);

            PrintWriter out = null;

            try
            {
                // With append true the existing content is kept and new output goes after it; with
                // append false the file is truncated.
                out = new PrintWriter(new FileOutputStream(outfile, append));

                // A debug run that does not append clears the old snapshot directory, so snapshot
                // numbering starts again at 1.
                if (!append && debug) Utils.deleteDirectory(projectDebugDir(projectRoot));
                if (append) {
                            out.println();  // precede with a line break
                    if (debug)
                                writeAppendDebugFile(projectRoot);
                }

                // The logging property must be added before init(). In debug mode the engine log
                // goes to the canonical path of "<output>.log"; otherwise a NullLogSystem discards
                // it.
                if (debug)
                    engine.addProperty("runtime.log", logfile.getCanonicalPath());
                else
                    engine.addProperty("runtime.log.logsystem",
                                            new NullLogSystem());

                try
                {
                        engine.init();
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                        // A failed initialization becomes a RuntimeException, not a
                        // GenerateFailed, so callers that only catch GenerateFailed do not catch
                        // it.
                        throw new RuntimeException("Couldn't initialize VelocityEngine");
                }

                writeFile(out, engine);
                // PrintWriter does not throw on write failures, so checkError() is the only way
                // failed writes show up here.
                if (out.checkError())
                    throw new GenerateFailed("Couldn't write " + outfile);
            }
            catch (IOException e) {
                    // IOExceptions from opening the file or from rendering, including template
                    // load failures, reach the caller as GenerateFailed.
                    throw new GenerateFailed(e);
            } finally {
                    if (out != null)
                            out.close();
            }
	}

	/**
	 * Renders with a fresh engine that has only the default properties and no logging property
	 * set; writeAppendDebugFile uses this for its snapshot.
	 */
	public void writeFile(PrintWriter out) throws IOException {
		VelocityEngine engine = new VelocityEngine();
		setDefaultProperties(engine);
		try {
			engine.init();
		} catch (Exception e) {
			throw new RuntimeException("Couldn't initialize VelocityEngine");
		}
		writeFile(out, engine);
	}

	private void writeFile(PrintWriter out, VelocityEngine engine) throws IOException
        {
                // Builds a new context on every call. The caller's entries go in first and the
                // three fixed keys after them, so a caller entry under "IModule", "Hdl" or
                // "WrapperName" is overwritten.
                VelocityContext context = new VelocityContext();

                for (String k : this.context.keySet()) {
                    Object v = this.context.get(k);
                    context.put(k, v);
                }

                context.put(KEY_MODULE, this.module);
                context.put(KEY_HDL, this.lang);
                context.put(KEY_WRAPPER_NAME, wrapperName);

                Reader r = null;
                URL url = null;

                try
                {
                    // The template is read through this class's class loader, not through the
                    // engine's resource loaders. The URL is looked up only for the parse-error
                    // message and may be null.
                    ClassLoader cl = VelocityGenerator.class.getClassLoader();
                    url = cl.getResource(templateName);
                    InputStream is = cl.getResourceAsStream(templateName);
                    if (is == null)
                    {
                        // This FileNotFoundException is not a ResourceNotFoundException, so it
                        // lands in the generic catch below: its stack trace is printed and it is
                        // reported with the unknown-error message.
                        throw new FileNotFoundException(templateName);
                    }

                    r = new InputStreamReader(is);
                    engine.evaluate(context, out, templateName, r);
                }
                catch (ResourceNotFoundException e) {
                    throw new IOException("Failed to load template " + templateName);
                }
                catch (ParseErrorException e) {
                    // The message includes the output name, the template URL and the parser's own
                    // message.
                    throw new IOException("while generating " + outputName +
                    " from " + url + " ParseErrorException occurred : " + e.getMessage());
                }
                catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException("VelocityGenerator: Unknown error encountered while generating " + outputName);
                }
                finally {
                    // Any error from closing the reader is ignored, so it cannot replace an
                    // exception already being thrown.
                    if (r != null) {
                       try {
                           r.close();
                           r = null;
                       } catch (IOException e) {}
                    }
                }
	}

	/**
	 * Returns the output name as stored; it already carries the wrapper prefix wherever a
	 * constructor added one.
	 */
	public String getFileName() { return outputName; }
	public String toString() { return "VelocityGenerator(\"" + templateName + "\", ...)"; }

        private String templateName;
        private IModule module;
        private String wrapperName;
        private String outputName;
        private boolean append;
        private IModuleGenerateHDL.HDLLanguage lang;
	private Map<String,Object> context;
	private boolean debug;
	private String appendDebugDir;
	private static final String APPEND_DEBUG_DIR_SUFFIX = "_temp";
}
