/*
 * Writes wrapperName plus _advisor.ipa from an advisor template packed in the jar this class was
 * loaded from. The memory type picks the template's name prefix. Matching jar entries are copied
 * to a scratch file, which is then read line by line into the output with the variation-name
 * placeholder replaced by wrapperName, and finally deleted.
 */
package altera.gen;

import altera.util.EMemoryType;

import com.torrazo.entityinterfaces.IModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpAdvisorFileGenerator extends FileGenerator {

	private IModule module;
	private String wrapperName;

	public IpAdvisorFileGenerator(String wrapperName, IModule module) {
		super();
		this.wrapperName = wrapperName;
		this.module = module;
	}

	@Override
	public String getFileName() {
		return wrapperName + "_advisor.ipa";
	}

	@Override
	public void writeFile(PrintWriter out) throws GenerateFailed, IOException {
		// Any memory type other than DDR, DDR2 or DDR3 leaves the prefix empty, so every entry
		// under altera/gen/ matches below.
		EMemoryType memtype = EMemoryType.fromString(module.getValue("mem_if_memtype", String.class));
		String szFilename = "";
		switch(memtype)
		{
		
		case DDR:
			szFilename = "DDRAdvisor"; 
			break;
		case DDR2:
			szFilename = "DDR2Advisor"; 
			break;
		case DDR3:
			szFilename = "DDR3Advisor";
			break;
		default:
			break;
		}
		// extract the advisor template for this memory type from the jar
		
		JarFile jarFile = null;
		jarFile = new JarFile(getCorePath());
		// This is a relative path, so the scratch file lands in the current working directory;
		// each matching entry overwrites it, leaving the last match in jar order.
		File source = new File("generic.xml"); //Does not matter, it gets deleted later
        if(jarFile != null)
        {
        Enumeration entries = jarFile.entries();
        while(entries.hasMoreElements()) {
          JarEntry jarEntry = (JarEntry)entries.nextElement();
          if(jarEntry.getName().startsWith("altera/gen/"+szFilename))
          {
              InputStream input = jarFile.getInputStream(jarEntry);
               FileOutputStream output = new FileOutputStream(source);
               while(input.available() > 0)
                output.write(input.read());
               output.close();
               input.close(); 
          }
        }
        jarFile.close();
        }
		  LineNumberReader lineReader=null;
		lineReader = new LineNumberReader(new FileReader(source));
		String line = null;
		 try {
				while ((line = lineReader.readLine()) != null) 
				{
					// Lines without the placeholder are copied unchanged; the placeholder is
					// treated as a regular expression both here and by replaceAll.
					if(containsPattern(line,"&lt;variation_name&gt;"))
						line=line.replaceAll("&lt;variation_name&gt;", wrapperName);
					out.println(line);
				}
				out.println("");
				lineReader.close();
				source.delete();
			} catch (Exception e) {
				// Read errors are only printed, so the caller gets no GenerateFailed and the
				// output holds whatever lines were written before the failure.
				e.printStackTrace();
			}
	}
	/**
	 * Decodes the URL path of this class's code source, so %20 becomes a space, and returns its
	 * canonical path, or null if decoding or canonicalising fails.
	 */
	protected String getCorePath()
	{
		File jarfile = null;
		try {
			// location this class was loaded from
			String strMyLocation = URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getFile().toString(), "UTF-8");
			jarfile = new File(strMyLocation );
			return jarfile.getCanonicalPath();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}
	/**
	 * Compiles pattern on every call and reports whether it occurs anywhere in line; any exception
	 * is printed and yields false.
	 */
	private boolean containsPattern(String line, String pattern)
	{
		boolean returnvalue = false;
		
		Pattern regexp = Pattern.compile(pattern);
		Matcher matcher = regexp.matcher("");
		try 
		{
			matcher.reset(line);
			if (matcher.find()) 
			{
				returnvalue = true;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnvalue;		
	}

}
