package altera.gen;

import altera.util.QuartusExecutables;
import altera.util.Subprocess;
import altera.util.Utils;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects key=value settings and bare lines, writes them as a clearbox input file and runs the
 * clearbox tool on it.
 */
public class ClearboxFile {

	/**
	 * Values may hold dots and spaces, so "133.3 MHz" passes. Quotes are rejected because format
	 * adds them.
	 */
	private Pattern
		legalValues = Pattern.compile("[a-zA-Z0-9_. ]+"),
		legalKeys = Pattern.compile("[a-zA-Z0-9_]+");
		
	/** A map of key-value pairs used for the ClearboxFile
	 */
	private final Map<String,Object> settings;
	/**
	 * Bare lines, written after all settings in insertion order; duplicates are kept.
	 */
	private final Collection<String> values;
	private final QuartusExecutables qexec;

	public ClearboxFile(QuartusExecutables qexec) {
		this.qexec = qexec;
		settings = new HashMap<String,Object>();
		values = new ArrayList<String>();
	}

	public ClearboxFile(QuartusExecutables qexec, InputStream init) throws IOException {
		this.qexec = qexec;
		this.settings = new HashMap<String,Object>();
		this.values = new ArrayList<String>();
		
		BufferedReader r = new BufferedReader(new InputStreamReader(init));
		
		// Group 2 keeps any surrounding quotes and is stored raw, so a template value is written
		// back exactly as read.
		Pattern
			reSetting = Pattern.compile("^([a-zA-Z0-9_]+)=(\"?[a-zA-Z0-9_. ]+\"?)$"),
			reValue = Pattern.compile("^[a-zA-Z0-9_]+$"),
			reIgnore = Pattern.compile("^\\s*$");
				
		while(true) {
			final String l = r.readLine();
			if(l == null)
				break;
			
			Matcher
				mSetting = reSetting.matcher(l),
				mValue = reValue.matcher(l),
				mIgnore = reIgnore.matcher(l);

			final boolean
				bSetting = mSetting.matches(),
				bValue = mValue.matches(),
				bIgnore = mIgnore.matches();
			
			// A setting needs '=', which reValue cannot match, so at most one of the first two
			// branches applies.
			if(bSetting && !bValue && !bIgnore) {
				final String key = mSetting.group(1);
				final String value = mSetting.group(2);
				setRaw(key, value);
			}
			else if(!bSetting && bValue && !bIgnore) {
				set(l);
			}
			else if(bSetting || bValue || !bIgnore) {
				// Any non-blank line matching neither form aborts the parse, e.g. "key=" or a
				// value containing '-'.
				throw new RuntimeException("Couldn't parse clearbox line:" + l);
			}
			else {
				// Blank line, ignored
			}
		}
	}

	/** Generate the HDL for a new clearbox file using "clearbox" utility
	 *
	 * @return The process that was invoked to generate the clearbox instance.
	 * @param destination  The name of the HDL file that should be written to disk; the clearbox input file is written to the same directory with a name derived from it.
	 */
	public Subprocess generate(File destination) throws GenerateFailed {
		
		OutputStreamWriter out = null;
		try {
			File directory = destination.getAbsoluteFile().getParentFile();
			// The input file sits beside the output: "x_dq.v" gives "x_dq.v_clearbox.txt".
			String fileName = destination.getName() + "_clearbox.txt";
			File in = new File(directory, fileName);

			out = new OutputStreamWriter(new FileOutputStream(in));
			writeInputFile(out);
			// Closed before the tool runs so the file is complete on disk; nulling it keeps
			// finally from closing it twice.
			out.close();
			out = null;
			
			return qexec.runClearbox(destination, in, "altdq_dqs");
		}
		catch(IOException e) {
			throw new GenerateFailed(e);
		}
		finally {
			if(out != null) try { out.close(); } catch(IOException e) {}
		}
	}


	public void set(String key, boolean value) {
		checkKey(key);
		this.settings.put(key, value);
	}
	
	public void set(String key, int value) {
		checkKey(key);
		this.settings.put(key, value);
	}
	
	public void set(String key, IDeviceFamily.EDeviceFamily value) {
		checkKey(key);
		this.settings.put(key, value);
	}
	
	public void set(String key, String value) {
		checkKey(key);
		checkValue(value);
		this.settings.put(key, value);
	}
	
	public void set(String key) {
		values.add(key);
	}
	
	/** Set a value for a key, using the given string with no formatting
	 *
	 * This overrides any previous value that might have been set.
	 *
	 * The is really only useful for providing values that require exotic formatting.
	 *
	 */
	public void setRaw(String key, String formattedValue) {
		checkKey(key);

		// Bypasses checkValue, so any text is written verbatim. Replaces any earlier value for the
		// key, whatever its type.
		this.settings.put(key, new RawValue(formattedValue));
	}

	private void checkKey(String key) {
		Matcher m = legalKeys.matcher(key);
		if(!m.matches()) {
			throw new IllegalArgumentException("Clearbox key " + key + " contains illegal characters");
		}
	}
	
	private void checkValue(String value) {
		Matcher m = legalValues.matcher(value);
		if(!m.matches()) {
			throw new IllegalArgumentException("Clearbox value " + value + " contains illegal characters");
		}
	}
	
	/** Write a Clearbox input file
	 *
	 */
	void writeInputFile(Writer o) {
		PrintWriter out = new PrintWriter(o);

		// First output all the key-value pairs
		for(Map.Entry<String, Object> entry: settings.entrySet()) {
			// HashMap iteration, so settings are written in no fixed order.
			out.println(entry.getKey() + "=" + format(entry.getValue()));
		}

		// Next dump all the unattached strings
		for(String e: values) {
			out.println(e);
		}
	}

	/** Decide on a suitable string value for a given object
	 *
	 */
	String format(Object value) {
		if(value instanceof IDeviceFamily.EDeviceFamily) {
			IDeviceFamily.EDeviceFamily family = (IDeviceFamily.EDeviceFamily)value;
			return Utils.quartusDeviceName(family);
		}
		else if(value instanceof Integer) {
			return value.toString();
		}
		else if(value instanceof Boolean) {
			if(((Boolean)value).booleanValue())
				return "true";
			else
				return "false";
		}
		else if(value instanceof String) {
			// Only plain strings are quoted; integers, booleans and raw values are written bare.
			return '"' + (String)value + '"';
		}
		else if(value instanceof RawValue) {
			return ((RawValue)value).v;
		}
		else {
			throw new RuntimeException("Don't know what to do with "
					+ value.getClass() + " "
					+ value.toString());
		}
	}

	/** A wrapper for a string that will let it be placed directly into the
	 * Clearbox file, rather than wrapped in quotes.
	 *
	 */
	class RawValue {
		public final String v;
		public RawValue(String v) {
			this.v = v;
		}
	}
	
}
