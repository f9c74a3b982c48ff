// Stand-in for the CAD tool (host): the host's part, in one short example that drives the plug-in.
package standin;

import altera.ipbu.flowbase.netlist.model.DDRControllerMVCModel;
import altera.ipbu.flowbase.netlist.model.DDRPHYMVCModel;
import altera.ipbu.flowbase.netlist.model.ModelBaseClass;
import com.torrazo.catalog.PHYCatalogCardProvider;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IElementValidateWithParent;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues.EToolContext;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.sopcmodel.extensions.IElementExtAssignments;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;
import com.torrazo.sopcmodel.ptf.IElementGeneratePTF;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Usage: Host list | show element [name=value ...] | generate element outdir [name=value ...]
 *        | iptb phy|controller privates-file outdir [variation=name] [language=VERILOG|VHDL]
 *        | gui element [name=value ...]
 * generate also takes the host's own settings variation=name (default: the element's name) and
 * language=VERILOG|VHDL (default VERILOG). show also takes refclk=none|MHz: the rate of the clock source wired
 * to a controller's refclk in the system built for its validation (default: its pll_ref_clk_mhz), or none;
 * and get=name,... : values to print after validation by name (such as derived ones, which have no descriptor).
 */
public class Host {
    /** The host's message window: prints each message with its level. */
    public static final IMessageLogger LOGGER = new IMessageLogger() {
        public void receiveMessage(IMessage message) {
            System.out.println(message);
        }
    };

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: Host list | show <element> [name=value ...] | generate <element> <outdir> [name=value ...] | iptb <phy|controller> <privates-file> <outdir> | gui <element> [name=value ...]");
            System.exit(2);
        }
        Librarian librarian = new Librarian();
        librarian.load(new PHYCatalogCardProvider());
        String command = args[0];
        if (command.equals("list")) {
            list(librarian);
        } else if (command.equals("show")) {
            Map<String, String> settings = settings(args, 2);
            String refclk = remove(settings, "refclk", null);
            String get = remove(settings, "get", "");
            IModule module = create(librarian, args[1], EToolContext.SOPC_BUILDER, settings);
            show(module);
            for (String name : get.split(",")) {
                if (name.length() > 0) {
                    System.out.println(name + " = " + module.getValueString(name));
                }
            }
            connectionPoints(module);
            if (module.hasExtension(IElementGeneratePTF.class)) {
                System.out.print("PTF:\n" + module.getExtension(IElementGeneratePTF.class).generatePTF(LOGGER));
            }
            if (module.hasExtension(IElementExtAssignments.class)) {
                System.out.println("assignments: " + module.getExtension(IElementExtAssignments.class).getExtAssignments());
            }
            if (module.hasExtension(IElementValidateWithParent.class)) {
                validateInSystem(module, refclk);
            }
        } else if (command.equals("generate")) {
            Map<String, String> settings = settings(args, 3);
            String variation = remove(settings, "variation", args[1]);
            HDLLanguage language = HDLLanguage.valueOf(remove(settings, "language", "VERILOG").toUpperCase());
            IModule module = create(librarian, args[1], EToolContext.STANDALONE, settings);
            show(module);
            generate(module, new File(args[2]), variation, language);
        } else if (command.equals("gui")) {
            IModule module = create(librarian, args[1], EToolContext.STANDALONE, settings(args, 2));
            final CountDownLatch closed = new CountDownLatch(1);
            JFrame frame = gui(module);
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    closed.countDown();
                }
            });
            closed.await();
            show(module);
        } else if (command.equals("iptb")) {
            iptb(librarian, args[1].equals("phy"), new File(args[2]), new File(args[3]), settings(args, 4));
        } else {
            System.err.println("unknown command: " + command);
            System.exit(2);
        }
    }

    /** The components the plug-in registered, as the library browser shows them. */
    static void list(Librarian librarian) {
        for (ICatalogCard card : librarian.getCatalogCards()) {
            IElementClass<?> ec = (IElementClass<?>) card;
            System.out.println(ec.getName() + ": " + ec.getDisplayName() + " " + ec.getVersion());
            System.out.println("  description: " + ec.getDescription());
            System.out.println("  categories: " + ec.getCategories());
            System.out.println("  authorship: " + ec.getTag(ECatalogCardTag.AUTHORSHIP)
                    + ", connection types: " + ec.getTag(ECatalogCardTag.CONNECTION_TYPES));
            System.out.println("  core info: " + ec.hasExtension(IElementClassCoreInfo.class)
                    + ", documentation info: " + ec.hasExtension(IElementClassDocumentationInfo.class));
            ICatalogCard again = librarian.recreate(card);
            System.out.println("  recreated: " + (again == null ? null : again.getName()));
        }
    }

    /**
     * A new variation of the named element, told the tool it is used in (SOPC_BUILDER for the system builder,
     * STANDALONE for the MegaWizard), with the given parameter values, set as the host does.
     */
    public static IModule create(Librarian librarian, String element, EToolContext tool, Map<String, String> values) {
        ICatalogCard card = librarian.findCatalogCard(IElementClass.class, null, element, null, null);
        if (card == null) {
            throw new IllegalArgumentException("No such element: " + element);
        }
        IModule module = (IModule) card.getObject(IElementClass.class).newInstance();
        if (module.hasExtension(IModuleSetInitialParameterValues.class)) {
            module.getExtension(IModuleSetInitialParameterValues.class).setInitialParameterValues(tool);
        }
        for (Map.Entry<String, String> e : values.entrySet()) {
            module.setValueString(e.getKey(), e.getValue());
        }
        return module;
    }

    /** Prints every parameter and validates the variation. */
    static void show(IModule module) {
        Map<String, String> values = new TreeMap<String, String>();
        for (IParameterDescriptor<?> pd : module.getParameterDescriptors()) {
            values.put(pd.getName(), module.getValueString(pd.getName()));
        }
        for (Map.Entry<String, String> e : values.entrySet()) {
            System.out.println(e.getKey() + " = " + e.getValue());
        }
        System.out.println("validate: " + module.validate(LOGGER));
    }

    /** Prints the module's connection points with their ports (name, direction, width). */
    static void connectionPoints(IModule module) {
        for (IConnectionPoint cp : module.getConnectionPoints()) {
            System.out.println("connection point " + cp);
            for (IPort port : cp.getPorts()) {
                System.out.println("  " + port.getName() + " " + port.getDirection() + " " + port.getWidth());
            }
            if (cp.hasExtension(IElementExtAssignments.class)) {
                System.out.println("  assignments: " + cp.getExtension(IElementExtAssignments.class).getExtAssignments());
            }
        }
    }

    /**
     * Puts the module in a system with a clock source wired to its refclk (and to its shared_sys_clk when
     * clk_source_sharing_en is on) and validates it there. refclk: the rate in MHz, "none", or null for the
     * module's pll_ref_clk_mhz.
     */
    public static boolean validateInSystem(IModule module, String refclk) {
        SystemModule system = new SystemModule("system");
        system.add(module);
        if (!"none".equals(refclk)) {
            double mhz = Double.parseDouble(refclk == null ? module.getValueString("pll_ref_clk_mhz") : refclk);
            HostModule clock = system.add(HostModule.clockSource("clk", Math.round(mhz * 1e6)));
            system.connect(clock, "clk", module, "refclk");
            if (module.getValue("clk_source_sharing_en", Boolean.class)) {
                system.connect(clock, "clk", module, "shared_sys_clk");
            }
        }
        System.out.println("system: " + system.getConnections());
        IElementValidateWithParent validation = module.getExtension(IElementValidateWithParent.class);
        Collection<IElement> dependencies = validation.getDependencies(system);
        System.out.println("dependencies: " + dependencies);
        boolean result = validation.validateWithParent(dependencies, LOGGER);
        System.out.println("validateWithParent: " + result + ", ref_clk_source = " + module.getValueString("ref_clk_source"));
        return result;
    }

    /** Shows the module's MegaWizard editor in a window, as the MegaWizard does: the editor validates the module. */
    public static JFrame gui(final IModule module) throws Exception {
        final JFrame frame = new JFrame("MegaWizard: " + module.getElementClass().getName());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JComponent wizard = (JComponent) module.getExtension(IMegaWizard.class);
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.getContentPane().add(wizard);
                frame.pack();
                frame.setVisible(true);
            }
        });
        return frame;
    }

    /** Generates the variation into outdir, as the MegaWizard does, and lists the files written. */
    public static void generate(IModule module, File outdir, String variation, HDLLanguage language) {
        outdir.mkdirs();
        IModuleGenerateFromIPTB2 generator = module.getExtension(IModuleGenerateFromIPTB2.class);
        generator.setGenerationLanguage(language);
        generator.setDestinationPaths(outdir, outdir);
        generator.setSimulationOutput(true, language);
        generator.generateHDL(variation, LOGGER, null);
        String[] files = outdir.list();
        Arrays.sort(files);
        for (String f : files) {
            System.out.println("written: " + f);
        }
    }

    /**
     * IP Toolbench's part: restores a variation from its privates (name=value lines) in the plug-in's netlist
     * model, prints the netlist's ports and constants; the MegaWizard's variation (altmemphy, or altmemddr[23] by
     * memory type) takes the restored values, is validated and is generated into outdir; then the model gathers the simulation
     * files into outdir/simgen and cleans up. Takes variation=name (default: the privates file's name) and
     * language=VERILOG|VHDL.
     */
    static void iptb(Librarian librarian, boolean phy, File privatesFile, File outdir, Map<String, String> settings)
            throws IOException {
        Map<String, String> privates = new java.util.LinkedHashMap<String, String>();
        BufferedReader in = new BufferedReader(new FileReader(privatesFile));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.indexOf('=') > 0 && !line.startsWith("#")) {
                privates.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            }
        }
        in.close();
        String variation = remove(settings, "variation", privatesFile.getName().replaceFirst("\\.[^.]*$", ""));
        HDLLanguage language = HDLLanguage.valueOf(remove(settings, "language", "VERILOG").toUpperCase());
        File simgen = new File(outdir, "simgen");
        ModelBaseClass model = phy ? new DDRPHYMVCModel() : new DDRControllerMVCModel();
        ModelBaseClass.FlowManager flow = model.OBJBASE().getFlowManager();
        flow.setNetlistTop(variation);
        flow.setProjectDirectory(simgen.getPath());
        flow.setOutputDirectory(outdir.getPath());
        flow.setHdlType(language == HDLLanguage.VHDL ? "vhdl" : "verilog");
        model.loadPrivates(privates);
        System.out.println("module: " + model.getModuleName());
        print("port", model.getPorts());
        print("constant", model.getConstants());
        IModule restored = phy ? ((DDRPHYMVCModel) model).getModule() : ((DDRControllerMVCModel) model).getModule();
        String memtype = restored.getValueString("mem_if_memtype");
        String element = phy ? "altmemphy"
                : memtype.startsWith("DDR3") ? "altmemddr3" : memtype.startsWith("DDR2") ? "altmemddr2" : "altmemddr";
        IModule module = create(librarian, element, EToolContext.STANDALONE, new TreeMap<String, String>());
        for (IParameterDescriptor<?> pd : restored.getParameterDescriptors()) {
            if (privates.containsKey(pd.getName())) {
                module.setValue(pd.getName(), restored.getValue(pd.getName(), Object.class));
            }
        }
        module.validate(LOGGER); // as the MegaWizard does after the values are set
        generate(module, outdir, variation, language);
        simgen.mkdirs();
        print("simulation file", model.getFiles());
        for (Map.Entry<String, String> e : model.OBJBASE().getPluginManager().getGenerateTimeFiles().entrySet()) {
            System.out.println("generate-time file: " + e.getKey() + ": " + e.getValue());
        }
        File init = new File(outdir, variation + "_simgen_init.txt");
        print("in simgen", sorted(simgen.list()));
        System.out.println(init.getName() + ": " + init.isFile());
        model.onCompletion();
        print("left in simgen", sorted(simgen.list()));
        System.out.println(init.getName() + " left: " + init.isFile());
    }

    static void print(String label, Object[] items) {
        if (items == null) {
            System.out.println(label + ": null");
            return;
        }
        for (Object item : items) {
            System.out.println(label + ": " + item);
        }
    }

    static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    static Map<String, String> settings(String[] args, int from) {
        Map<String, String> settings = new java.util.LinkedHashMap<String, String>();
        for (int i = from; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            settings.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        return settings;
    }

    static String remove(Map<String, String> settings, String key, String otherwise) {
        String value = settings.remove(key);
        return value == null ? otherwise : value;
    }
}
