/*
 * Loads help texts for the timing scripts from an XML resource when constructed, keyed by
 * ETimingHelp, and prints a chosen text as a Tcl comment.
 */
package altera.timing;

import altera.util.TclEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/** Help texts for the generated timing scripts, read from the helptext XML resource. */
public class Help
{
	public static String dataFilePath = "altera/timing/helptext.xml";
	private Element root;
	public enum ETimingHelp
	{
		HEADER,
		CREATERESYNCCLK,
		CREATEMIMICCLK,
		CREATESYSTEMCLK,
		SCANCLK,
		ADDRESSCMDSII,
		ADDRESSCMDSIII,
		WRITESII,
		CAPTURESII,
		CAPTURECIII,
		MIMICSII,
		MIMICSIII,
		RESYNCSII,
		HARDCOPYUNCERTAINTY,
		RESYNCSIII,
		POSTAMBLESII,
		DQSVSCK,
		DQSVSCKDEDICATED,
		DED_OFFSET_SET_TO_ZERO,
		CUTDDIOREGISTERS,
		FOREACHINSTANCE
	}

	/**
	 * Filled only by the constructor; an enum value with no matching item has no entry.
	 */
	public HashMap<ETimingHelp, String> items = new HashMap<ETimingHelp, String>();

	public Help()
	{
		try {
			ClassLoader loader = this.getClass().getClassLoader();
			InputStream in = loader.getResourceAsStream(dataFilePath);
			SAXBuilder builder = new SAXBuilder();
			Document doc;
			try {
				doc = builder.build(in);
			} finally {
				in.close();
			}
			root = doc.getRootElement();

			// An item's "tag" attribute must spell an ETimingHelp constant exactly, because
			// Enum.valueOf throws IllegalArgumentException otherwise. Items without a tag are
			// skipped with a message, and a repeated tag throws.
			for (Object child : root.getChildren("item")) {
				Element item = (Element) child;

				String key = item.getAttributeValue("tag");
				if (key == null) {
					System.out.println("Help.java: Skipping item missing 'tag' field:" + item);
					continue;
				}

				ETimingHelp helpType = Enum.valueOf(ETimingHelp.class ,key);
				String value = item.getText();
				if (null != items.put(helpType, value))
					throw new RuntimeException("Help.java: duplicate tag of:" + helpType);
			}
		} catch (JDOMException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	public void writeHelp(PrintWriter out, ETimingHelp type)
	{
		// A blank line comes first, separating this help block from the script text before it.
		String helpText = items.get(type);
		out.println();
		TclEncoder.writeComment(out, helpText);
	}

	/**
	 * Demo entry point that prints the CAPTURECIII text to standard output.
	 */
	public static void main(String[] args)
	{
		Help help = new Help();
		PrintWriter out = new PrintWriter(System.out);
		help.writeHelp(out, ETimingHelp.CAPTURECIII);
		out.close();
	}
}
