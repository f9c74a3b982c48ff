// Stand-in for the CAD tool (host): the host's part, in one short example that drives the plug-in.
package standin;

import com.torrazo.catalog.PHYCatalogCardProvider;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.sopcmodel.extensions.IModuleGenerateFromIPTB2;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Usage: Host list | show element [name=value ...] | generate element outdir [name=value ...]
 * generate also takes the host's own settings variation=name (default: the element's name) and
 * language=VERILOG|VHDL (default VERILOG).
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
            System.err.println("usage: Host list | show <element> [name=value ...] | generate <element> <outdir> [name=value ...]");
            System.exit(2);
        }
        Librarian librarian = new Librarian();
        librarian.load(new PHYCatalogCardProvider());
        String command = args[0];
        if (command.equals("list")) {
            list(librarian);
        } else if (command.equals("show")) {
            show(create(librarian, args[1], settings(args, 2)));
        } else if (command.equals("generate")) {
            Map<String, String> settings = settings(args, 3);
            String variation = remove(settings, "variation", args[1]);
            HDLLanguage language = HDLLanguage.valueOf(remove(settings, "language", "VERILOG").toUpperCase());
            IModule module = create(librarian, args[1], settings);
            show(module);
            generate(module, new File(args[2]), variation, language);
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

    /** A new variation of the named element with the given parameter values, set as the host does. */
    public static IModule create(Librarian librarian, String element, Map<String, String> values) {
        ICatalogCard card = librarian.findCatalogCard(IElementClass.class, null, element, null, null);
        if (card == null) {
            throw new IllegalArgumentException("No such element: " + element);
        }
        IModule module = (IModule) card.getObject(IElementClass.class).newInstance();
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
