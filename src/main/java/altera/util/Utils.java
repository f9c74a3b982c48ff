package altera.util;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.ESpeedGrade;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.sopcmodel.util.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public final class Utils
{
    public static final double EPS = 1e-06;
	public static boolean downgrade_critical_warning = false;
    
    /** Create file from input stream.
	 * @param file result file, must be writable.
	 * @param data data to be embedded into file
	 * @return number of bytes written to file.
	 * @throws IOException
	 */
	public static int createFileFromInputStream(File file,InputStream data) throws IOException
	{
		// The file is truncated, not appended to.
		return writeFileFromInputStream(file, data, false);
	}

    public static WriteDeskewConfiguration calcWriteDeskewConfiguration(IModule imodule)
    {
        WriteDeskewConfiguration config = new WriteDeskewConfiguration();
        // All three parameters are read before the memory type is checked, so they must be present
        // even for non-DDR3 modules. A null Integer or Double throws on unboxing.
        ESpeedGrade e_speed_grade = speedGradeFromString(paramS(imodule, "speed_grade"));
        double mem_if_clk_mhz = imodule.getValue("mem_if_clk_mhz", Double.class);
        int dll_delay_chain_length = imodule.getValue("dll_delay_chain_length", Integer.class);
        EMemoryType memtype = EMemoryType.fromString(imodule.getValueString("mem_if_memtype"));
        if( ! memtype.equals(EMemoryType.DDR3))
        {
            config.T10 = 0;
            config.T9NI = 0;
            config.T9I = 0;
            config.WDSK_RANGE = 0;
        }
        else if(e_speed_grade == ESpeedGrade.SG_2 && mem_if_clk_mhz > 460.0)
        {
            config.T10 = 4;
            config.T9NI = 0;
            config.T9I = 0;
            config.WDSK_RANGE = 4;
        }
        else if(e_speed_grade == ESpeedGrade.SG_2 && mem_if_clk_mhz > 400.0)
        {
            config.T10 = 3;
            config.T9NI = 0;
            config.T9I = 0;
            config.WDSK_RANGE = 3;
        }
        else if(e_speed_grade == ESpeedGrade.SG_2 && dll_delay_chain_length == 8)
        {
            config.T10 = 2;
            config.T9NI = 4;
            config.T9I = 0;
            config.WDSK_RANGE = 0;
        }
        else if(e_speed_grade == ESpeedGrade.SG_2 && dll_delay_chain_length == 10)
        {
            config.T10 = 6;
            config.T9NI = 6;
            config.T9I = 0;
            config.WDSK_RANGE = 0;
        }
        else if(e_speed_grade == ESpeedGrade.SG_3 && dll_delay_chain_length == 8 && mem_if_clk_mhz > 375.0)
        {
            config.T10 = 3;
            config.T9NI = 6;
            config.T9I = 0;
            config.WDSK_RANGE = 0;
        }
        else if(e_speed_grade == ESpeedGrade.SG_3 && dll_delay_chain_length == 8)
        {
            config.T10 = 3;
            config.T9NI = 5;
            config.T9I = 0;
            config.WDSK_RANGE = 0;
        }
        else if(e_speed_grade == ESpeedGrade.SG_3 && dll_delay_chain_length == 10)
        {
            config.T10 = 6;
            config.T9NI = 6;
            config.T9I = 0;
            config.WDSK_RANGE = 0;
        }
        else if((e_speed_grade == ESpeedGrade.SG_4 || e_speed_grade == ESpeedGrade.SG_4L) && dll_delay_chain_length == 10)
        {
            config.T10 = 6;
            config.T9NI = 6;
            config.T9I = 0;
            config.WDSK_RANGE = 0;
        }
        else
        {
            config.T10 = 0;
            config.T9NI = 0;
            config.T9I = 0;
            config.WDSK_RANGE = 0;
        }
        return config;
    }
    
    /** Write input stream to file.
	 * @return number of bytes written to file.
	 * @throws IOException
	 */
	public static int writeFileFromInputStream(File file,InputStream data,boolean append) throws IOException
	{
		FileOutputStream out=new FileOutputStream(file,append);
		int bytes_written=0;
		byte[] buf=new byte[100];
		int r=0;
		try{
			// r starts at 0, so the first write is empty. Writing before reading means the final
			// -1 from read is never passed to write.
			while(r!=-1){
				out.write(buf, 0, r);
				bytes_written+=r;
				r=data.read(buf);
			}
		} finally {
			// Only the output file is closed here. The input stream stays with the caller.
			out.close();
		}
		return bytes_written;
	}
	
	/**
	 * Neither stream is flushed or closed; the caller owns both.
	 */
	public static void copyStreams(OutputStream out,InputStream in) throws IOException{
		byte[] buf=new byte[0x400];
		int r=0;
		while(r!=-1){
			out.write(buf, 0, r);
			r=in.read(buf);
		}
	}
	
	public static void copyStreams(Writer out,Reader in) throws IOException{
        char[] buf=new char[1024];
        int r=0;
        while(r!=-1){
            out.write(buf, 0, r);
            r=in.read(buf);
        }
    }

    /** Fetch a resource and write it into a file.
	 * @param cl class loader used to find the resource
	 * @return number of bytes written
	 * @throws IOException
	 */
	public static int createFileFromResource(String resourcename,File dest,ClassLoader cl) throws IOException
	{
		return writeFileFromResource(resourcename, dest, false, cl);
	}

	public static int writeFileFromResource(String resourcename,File dest,boolean append,ClassLoader cl) throws IOException
	{
		// When the destination is a directory, the file takes the last path component of the
		// resource name.
		if(dest.isDirectory()){
			dest=new File(dest,new File(resourcename).getName());
		}

        // check for identical files
        URL url=cl.getResource(resourcename);
        // This check applies only to plain file resources. Opening the destination without append
        // truncates it, so copying a resource onto itself would destroy the source before it is
        // read.
        if(url!=null && url.getProtocol().equals("file")){
            File f=new File(URI.create(url.toString()));
            String sourcePath=f.getCanonicalPath();
            String destPath=dest.getCanonicalPath();
            if(sourcePath.equals(destPath))
                throw new IOException("Source and destination files are the same!  Is the destination on the classpath?  If so, it probably should not be.");
        }
		InputStream in=null;
		try{
			in=cl.getResourceAsStream(resourcename);
			if(in==null)
				throw new FileNotFoundException("resource: "+resourcename);
			return writeFileFromInputStream(dest,in,append);
		} finally {
			if(in!=null){
				try{
					in.close();
					in=null;
				}catch (IOException e) {
				}
			}
		}
	}

	public static int writeFileFromJar(File jarFile, String resourceName, File dest, boolean append) throws IOException
	{
		JarFile jar=new JarFile(jarFile);
		try{
			// The entry is fully written before the finally block closes the jar, because the
			// stream depends on the jar staying open.
			InputStream is=jar.getInputStream(jar.getEntry(resourceName));
			return writeFileFromInputStream(dest, is, append);
		} finally {
			jar.close();
		}
	}
	
	/**
	 * Makes a best estimate of the jar file that the specified class is in.
	 * 
	 * @param klass
	 *			the specified class
	 * @return the path of the jar. 
	 * 			null if the class isn't loaded from an existing jar file. 
	 */
	public static String getCurrentJarPath(Class<?> klass){
		String strMyLocation = null;
		try {
			// The location is URL-decoded so that escapes such as %20 become plain characters
			// before it is used as a path.
			strMyLocation = URLDecoder.decode(klass.getProtectionDomain().getCodeSource().getLocation().getFile().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Critical error finding core installation path.", e);
		}

		strMyLocation = strMyLocation.replace("file:", "");
		// A path containing ".jar" after its first character counts as a jar. Class directories
		// return null.
		if(strMyLocation.indexOf(".jar") > 0)
		{
			File myLocation = new File(strMyLocation);
			if(!myLocation.exists())
			{
				return null;
			}			
			return myLocation.toString();
		}
		return null;
		
	}
	
	public static InputStream getResourceAsStreamFromCurrentJar(String resourceName) throws IOException{
		String jarpath=getCurrentJarPath(Utils.class);
		if(jarpath==null)
			throw new IOException("The current class doesn't appear to be loaded from a jar file.");
		// The JarFile is left open because the returned stream reads from it.
		JarFile jarFile=new JarFile(jarpath);
		ZipEntry e=jarFile.getEntry(resourceName);
		if(e==null){
			throw new IOException("No ZipEntry in "+jarpath+" for "+resourceName);
		}
		return jarFile.getInputStream(e);
	}
	
	public static void copyFile(File src,File dest) throws IOException{

		FileInputStream in=null;
		FileOutputStream out=null;

		if(!src.canRead())
			throw new FileNotFoundException("Can't read source file:"+src.getAbsolutePath());
		File parentFile=dest.getParentFile();
		if(parentFile!=null && !parentFile.isDirectory())
			throw new FileNotFoundException("File Copy failed: directory for destination file doesn't exist:"+dest.getAbsolutePath());

		// for simplicity, always copy to a tempfile first, so we minimise the chance of wrecking the dest file.
		// also allow destfile to have same name as source.
		File tempdestFile=File.createTempFile(dest.getName(),".tmp",dest.getAbsoluteFile().getParentFile());
		try{
			in=new FileInputStream(src);
			out=new FileOutputStream(tempdestFile);
			copyStreams(out, in);
			out.close();
			out=null;
			// The existing destination is removed first because File.renameTo can fail when the
			// target already exists.
			if(dest.exists()){
				if(false==dest.delete())
					throw new IOException("Couldn't remove existsing destination file "+dest);
			}
			if(false==tempdestFile.renameTo(dest))
				throw new IOException("file rename from "+tempdestFile.getPath()+" to "+dest.getPath()+" failed");
		}finally{
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			// After a successful rename the temp file no longer exists. It is still present only
			// when something failed.
			if(tempdestFile.exists()){
				boolean res=tempdestFile.delete();
				if(!res)
					tempdestFile.deleteOnExit();
			}
		}
	}

	/**
	 *  Remove a directory and all its contents.  The results of executing this on a symbolic 
	 *	link is undefined.
	 *
	 *	@param directory the directory to delete
	 */
	public static void deleteDirectory(File directory) {
	    	// listFiles returns null for a non-directory or on an I/O error. In that case nothing
	    	// is deleted, not even the directory itself. Individual delete failures are ignored.
	    	File fileList[] = directory.listFiles();

	    	if (fileList != null) {
			for (int i = 0; i < fileList.length; i++) {
		    		if (fileList[i].isFile())
					fileList[i].delete();
		    		else
					deleteDirectory(fileList[i]); // recurse
			}

			directory.delete();
	    	}
	}

	/**
	 * Returns true when the target is gone or was moved aside to "<name>.old", which is then
	 * deleted at JVM exit. Returns false only if both the delete and the rename fail; the rename
	 * may fail if a ".old" file already exists.
	 */
	public static boolean tryToDelete(File target) {
		if (target.exists()) {
			boolean result = target.delete();

			if (result == false) {

				System.out.println ("Deleting " + target + " failed. Trying to move it");

				// as it failed, rename it:
				File oldfile = new File (target.getPath() + ".old");
				result = target.renameTo (oldfile);

				if (result == false)
					return false;

				oldfile.deleteOnExit ();
				return true;
			}

			return true;
		}

		// it didn't exist to start with :)
		return true;
	}

	/**
	 * c is put in front of every line, so it should be the target language's line-comment marker.
	 * The first line holds only c.
	 */
	public static void writeLegalNotice(String c,PrintWriter out) {
		out.println(c);
		out.println(c+"Legal Notice: (C)2007 Acme Corporation. All rights reserved. Your");
		out.println(c+"use of Acme Corporation's design tools, logic functions and other");
		out.println(c+"software and tools, and its AMPP partner logic functions, and any");
		out.println(c+"output files any of the foregoing (including device programming or");
		out.println(c+"simulation files), and any associated documentation or information are");
		out.println(c+"expressly subject to the terms and conditions of the Acme Program");
		out.println(c+"License Subscription Agreement or other applicable license agreement,");
		out.println(c+"including, without limitation, that your use is for the sole purpose");
		out.println(c+"of programming logic devices manufactured by Acme and sold by Acme");
		out.println(c+"or its authorized distributors. Please refer to the applicable");
		out.println(c+"agreement for further details.");
	}

	/**
	 * An empty array gives "". A null element throws NullPointerException from toString.
	 */
	public static String join(String sep, Object[] array)
	{
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<array.length;i++){
			sb.append(array[i].toString());
			if(i<array.length-1) sb.append(sep);
		}
		return sb.toString();
	}

	public static String join(String sep, Collection<? extends Object> array)
	{
		StringBuffer sb=new StringBuffer();
		Iterator<? extends Object> i = array.iterator();
		while(i.hasNext()){
			sb.append(i.next().toString());
			if(i.hasNext()) sb.append(sep);
		}
		return sb.toString();
	}

	public static void checkExists(File f) throws FileNotFoundException {
		if(!f.exists())
			throw new FileNotFoundException("File "+f.getAbsolutePath()+" could not be found");
	}
	
	public static void checkIsDir(File d) throws FileNotFoundException {
		// An existing plain file also fails this check and gets the same "could not be found"
		// message.
		if(!d.isDirectory())
			throw new FileNotFoundException("Directory "+d.getAbsolutePath()+" could not be found");
	}
	
	public static File toAbsoluteFile(File basedir,String filename){
		File maybeAbsolute=new File(filename);
		File absoluteFile;
		// An absolute filename ignores basedir completely.
		if(maybeAbsolute.isAbsolute()){
			absoluteFile=maybeAbsolute;
		}else{
			absoluteFile=new File(basedir,filename).getAbsoluteFile();
		}
		return absoluteFile;
	}

    public static String getCorename(String name)
    {
        // Both '/' and '\\' count as separators on every platform. A dot before the last separator
        // is ignored: "a.b/top.v" gives "top", and "a.v/top" gives "top".
        int left=Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        int right=name.lastIndexOf('.');
        if(right==-1 || right<left)
            right=name.length();
        return name.substring(left+1, right);
    }

    /** Given the full path of the file, ensure its parent directory exists.
     * @param outfile
     */
    public static void makeDirsForFile(File outfile)
    {
        File outdir=outfile.getParentFile();
        if(outdir!=null && ! outdir.exists())
            outdir.mkdirs();
    }




    /**
     * Strips the extension from the path of the given file.
     * @param f
     * @return the path without the extension, or the unchanged path if the file name has none
     */
    public static String rootname(File f){
        String path=f.getPath();
        // Only the platform separator counts here. The dot must come after it: "a.b/c" is returned
        // unchanged, and "/x/.cfg" becomes "/x/".
        int slashpos=path.lastIndexOf(File.separatorChar);
        int dotpos=path.lastIndexOf('.');
        if(slashpos<dotpos){
            return path.substring(0, dotpos);
        }
        return path;
    }


    /**
     * Finds the closest fraction by repeated mediants of a lower and an upper bound, starting from
     * floor(x)/1 and ceil(x)/1. It stops on an exact hit or when the next denominator would exceed
     * maxDenom. Example: x=2.5 gives bounds 2/1 and 3/1, and the mediant 5/2 hits exactly, so
     * {5,2} is returned.
     */
    public static int[] toRational(double x,int maxDenom){
        int bignom,bigdenom,smallnom,smalldenom;
        bignom=(int) Math.ceil(x);
        bigdenom=1;
        smallnom=(int) Math.floor(x);
        smalldenom=1;
        int nom=smallnom,denom=smalldenom;
        while(true){
            if(x==(double)nom/denom)
                break;
            if(smalldenom+bigdenom>maxDenom){
                break;
            }
            // mediant of the two bounds
            nom = smallnom+bignom;
            denom = smalldenom+bigdenom;
            double newapprox=(double)nom/denom;
            if(x<newapprox){
                // big number must still be above the goal, so we can improve it.
                bignom=nom;
                bigdenom=denom;
            }else{
                // big number is no longer above the goal, so replace the smaller.
                smallnom=nom;
                smalldenom=denom;
            }
        }
        // pick whichever bound is closer to x.
        double bigerr=Math.abs((double)bignom/bigdenom-x);
        double smallerr=Math.abs((double)smallnom/smalldenom-x);
        // On a tie the upper bound wins. For an integer x both bounds are x/1, so the result is
        // {x,1}.
        if(smallerr<bigerr){
            nom=smallnom;
            denom=smalldenom;
        }else{
            nom=bignom;
            denom=bigdenom;
        }
        return new int[]{nom,denom};
    }

    /**Find the log to the base 2 of 'i' (exact when 'i' is a power of two).
     */
    public static int log2(int i){
        // Each mask selects the values whose bit index has one particular bit set, so a single set
        // bit yields its own index. Example: 8 matches 0xAAAAAAAA and 0xCCCCCCCC, giving 1+2=3.
        // With several bits set, the index bits are ORed: 6 gives 3. Zero gives 0.
        int n=0,m,l=1;
        int[] masks={0xAAAAAAAA,0xCCCCCCCC,0xF0F0F0F0,0xFF00FF00,0xFFFF0000};
        for(m=0;m<5;m++){
            if(0!=(masks[m]&i)){
                n+=l;
            }
            l<<=1;
        }
        return n;
    }

    public static int log2safe(int i){
        int res=log2(i);
        // This rejects any value that is not a single set bit. For 0, log2 returns 0 and 1<<0=1,
        // so 0 throws. 0x80000000 passes with 31.
        if((1<<res)!=i)
            throw new IllegalArgumentException("log2safe called on value not of the form 2^n:"+i);
        return res;
    }
    
    public static String hex(int unsignedn,int chars)
    {
        return toRadix(16, unsignedn, chars);
    }
    
    public static int readUnsignedHex(String s)
    {
        // Parsing as long lets values from 80000000 to FFFFFFFF through. The cast then keeps the
        // low 32 bits, so "FFFFFFFF" becomes -1. Longer values lose their upper bits, and anything
        // beyond the long range throws NumberFormatException.
        long inter=Long.parseLong(s, 16); // should be large enough to contain the resulting value
        return (int)inter; // if reading signed values, convert to long first, then shift.
    }
    
    /**Obtain unsigned-style binary representation of the given number.
     * @param unsignedn an unsigned value to represent
     * @param chars character width of the result.
     * @return A binary number created from n. throws if n has more than chars bits.
     */
    public static String binary(int unsignedn,int chars){
        return toRadix(2, unsignedn, chars);
    }

    /**Obtain unsigned-style hex/binary representation of the given number. left padded with '0'.
     * @param radix currently only 2 or 16 is understood
     * @param number an unsigned value to represent
     * @param chars character width of the result.
     * @return A number created from n. throws if n needs more than chars digits.
     */
    private static String toRadix(int radix,int number,int chars){
        int mask;
        int maskWidth;
        if(radix==2){
            mask=1;
            maskWidth=1;
        }else if(radix==16){
            mask=0xf;
            maskWidth=4;
        }else{
            throw new RuntimeException("Unsurported radix in Utils.toRadix() radix="+radix);
        }
        // Digits are produced least significant first and reversed at the end. The unsigned shift
        // treats negative input as 32-bit unsigned, so hex(-1,8) is "FFFFFFFF".
        int n=number;
        StringBuilder sb=new StringBuilder();
        String ch="0123456789ABCDEF";
        for(int i=0;i<chars;i++){
            sb.append(ch.charAt(n&mask));
            n>>>=maskWidth;
        }
        // Any bits left over mean the value did not fit in chars digits. Example: hex(255,2) is
        // "FF", while hex(256,2) throws.
        if(n!=0){
            throw new RuntimeException("Utils.binary of number:"+number+" chars:"+chars+" gave remainder:"+n);
        }
        sb.reverse();
        return sb.toString();
    }
    
    public static boolean closeTo(double a,double b,double eps){
        // The tolerance is absolute, not relative, and the comparison is strict: a difference
        // exactly equal to eps is not close.
        return Math.abs(a-b)<eps;
    }
    
    public static boolean closeTo(double a,double b){
        return closeTo(a,b,EPS);
    }

    /** Get the extension of a filename in the given language,
     * including the dot. E.g. ".v" for verilog.
     */
    public static String extensionFromLanguage(HDLLanguage lang){
        if(lang.equals(HDLLanguage.VERILOG))
            return ".v";
        if(lang.equals(HDLLanguage.VHDL))
            return ".vhd";
        throw new RuntimeException(Utils.class.getCanonicalName() + " doesn't know the extension for " +
                "HDLLanguage " + lang);
    }

    /** Get the language for a given filename (guessed from extension),
     * or throw a RuntimeException if the extension can't be turned into a language;
     * or return null (if throwError==false)
     */
    public static HDLLanguage languageFromExtension(String filename,boolean throwError){
        int dot = filename.lastIndexOf('.');
        if(dot!=-1){
            String ext=filename.substring(dot);
            // The extension is matched case-insensitively, so ".VHD" is recognised. A dot inside a
            // directory name yields an extension containing '/', which never matches.
            ext=ext.toLowerCase();
            if(".v".equals(ext))
                return HDLLanguage.VERILOG;
            if(".vhd".equals(ext))
                return HDLLanguage.VHDL;
        }
        if(throwError)
            throw new RuntimeException("Can't recognise extension:"+filename);
        return null;
    }

    /**Get the character which marks a line comment in a given language.
     * (e.g. "//" for Verilog)
     *
     * Exceptions are thrown for unsupported languages.
     */
    public static String lineCommentFromLanguage(HDLLanguage lang){
        if(lang.equals(HDLLanguage.VERILOG))
            return "//";
        if(lang.equals(HDLLanguage.VHDL))
            return "--";
        throw new RuntimeException(Utils.class.getCanonicalName() + " doesn't know the " +
                "line comment character for HDLLanguage " + lang);
    }

    /**Get the name of a language for printing.
     * (e.g. "Verilog")
     *
     * Exceptions are thrown for unsupported languages.
     */
    public static String languageNameFromLanguage(HDLLanguage lang){
        if(lang.equals(HDLLanguage.VERILOG))
            return "Verilog";
        if(lang.equals(HDLLanguage.VHDL))
            return "VHDL";
        throw new RuntimeException(Utils.class.getCanonicalName() + " doesn't know name of " +
                "HDLLanguage " + lang);
    }

    /** Get the Quartus family string of a device family,
     * if the Quartus string can't be discovered at runtime.
     */
    public static String quartusDeviceName(EDeviceFamily family){
        switch(family){
        case STRATIXII:
            return "Stratix II";
        case STRATIXIIGX:
            return "Stratix II GX";
        case STRATIXIIGXLITE:
            return "Arria GX";
        case STRATIXIII:
            return "Stratix III";
        case STRATIXIV:
            return "Stratix IV";
        case HARDCOPYIII:
            return "HardCopy III";
        case HARDCOPYIV:
            return "HardCopy IV";
        case CYCLONEII:
            return "Cyclone II";
        case CYCLONEIII:
            return "Cyclone III";
        case TARPON:
            return "Cyclone III LS";
        case HARDCOPYII:
            return "HardCopy II";
        case ARRIAII:
        	return "Arria II GX";
        default:
            // Families not listed here throw UnsupportedDeviceFamily rather than returning null.
            throw new UnsupportedDeviceFamily(family);
        }
    }
    
    public static EDeviceFamily deviceFamilyFromAnything(Object o){
        if(o instanceof EDeviceFamily)
            return (EDeviceFamily)o;
        
        // Anything that is not already an enum constant is converted by its toString form. A null
        // argument throws NullPointerException.
        return DeviceFamilyTool.valueOf(o.toString());
    }

    /** Get the Quartus family string of a device family,
     * obtained anyhow
     */
    public static String quartusDeviceNameFromAnything(Object o){
        return quartusDeviceName(deviceFamilyFromAnything(o));
    }
    
    /**Gets a list of all availible speed grades for the family
     * 
     * @param family IDeviceFamily enumerator
     * @return list of ESpeedGrade legal for the input family
     */
    public static List<ESpeedGrade> legalSpeedGradesForFamily(EDeviceFamily family){
        // A new mutable list is built on each call. Families without a case throw.
        List<ESpeedGrade> speedGrades = new ArrayList<ESpeedGrade>();
        switch(family){
        case STRATIXII:
        case STRATIXIIGX:
            speedGrades.add(ESpeedGrade.SG_3);
            speedGrades.add(ESpeedGrade.SG_4); 
            speedGrades.add(ESpeedGrade.SG_5);
            break;
        case STRATIXIIGXLITE:
            speedGrades.add(ESpeedGrade.SG_6);
            break;
        case STRATIXIII:
            speedGrades.add(ESpeedGrade.SG_2);
            speedGrades.add(ESpeedGrade.SG_3);
            speedGrades.add(ESpeedGrade.SG_4);
            speedGrades.add(ESpeedGrade.SG_4L);
            break;
        case STRATIXIV:
            speedGrades.add(ESpeedGrade.SG_2);
            speedGrades.add(ESpeedGrade.SG_3);
            speedGrades.add(ESpeedGrade.SG_4);
            break;
        case HARDCOPYIII:
            speedGrades.add(ESpeedGrade.SG_3);
            break;
        case HARDCOPYIV:
            speedGrades.add(ESpeedGrade.SG_3);
            break;
        case CYCLONEIII:
        case TARPON:
            speedGrades.add(ESpeedGrade.SG_6);
            speedGrades.add(ESpeedGrade.SG_7);
            speedGrades.add(ESpeedGrade.SG_8);
            break;
        case HARDCOPYII:
            speedGrades.add(ESpeedGrade.SG_4);
            break;
    	case ARRIAII:
    		speedGrades.add(ESpeedGrade.SG_4);
    		speedGrades.add(ESpeedGrade.SG_5);
    		speedGrades.add(ESpeedGrade.SG_6);
    		break;
    	default:
            throw new RuntimeException("Unsupported family: " + family);
        }
        
        return speedGrades;
    }
    
    /**Creates a speed grade string based on the IDeviceFamily.ESpeedGrade enum
     * 
     * @param speedGrade IDeviceFamily enum speed grade value
     * @return the part of the enum name after the first '_'
     */
    public static String speedGradeToString(ESpeedGrade speedGrade){
        // Keeps everything after the first '_', so SG_4L gives "4L".
        return speedGrade.toString().substring(speedGrade.toString().indexOf("_")+1);
    }
    
    /** Creates a speed grade enum of the IDeviceFamily.ESpeedGrade type based on received string
     * 
     * @param speedGrade string speed grade value
     * @return IDeviceFamily.ESpeedGrade enum value
     */
    public static ESpeedGrade speedGradeFromString(String speedGrade)
    {
        // Accepts either "4L" or "sg_4l" in any case. A name that matches no constant throws
        // IllegalArgumentException from Enum.valueOf.
        if(speedGrade.toUpperCase().indexOf("SG_") == -1)
        {
            String completeName = "SG_" + speedGrade.toUpperCase();
            return Enum.valueOf(ESpeedGrade.class, completeName);
        }
        else
        {
            return Enum.valueOf(ESpeedGrade.class, speedGrade.toUpperCase());
        }            
    }

    public static void debug(IMessageLogger logger,String message,Object... arguments)
    {
    	// The message is sent only when WorkArounds.sopcbPrintsDebugInfo() returns false.
    	if( ! WorkArounds.sopcbPrintsDebugInfo())
    	{
    		sendMessage(logger, null, EMessageLevel.Debug, message, arguments);
    	}
    }
    
	public static void info(IMessageLogger logger,String message,Object... arguments)
	{
		info(logger, null,message,arguments);
	}
	public static void info(IMessageLogger logger,IElement culprit,String message,Object... arguments)
	{
        sendMessage(logger, culprit, EMessageLevel.Info, message, arguments);
	}

	public static void warning(IMessageLogger logger,String message,Object... arguments){
		warning(logger, null, message, arguments);
	}

    public static void warning(IMessageLogger logger,IElement culprit,String message,Object... arguments){
        sendMessage(logger, culprit, EMessageLevel.Warning, message, arguments);
    }
    
    public static void criticalWarning(IMessageLogger logger, String message, Object... arguments)
    {
    	Utils.criticalWarning(logger, null, message, arguments);
    }
    
    public static void criticalWarning(IMessageLogger logger, IElement culprit, String message, Object... arguments)
    {
    	EMessageLevel level;
    	String actualMessage;
    	// This is a static, process-wide switch. When it is set, every critical warning from every
    	// caller is sent as a Warning tagged "(CRITICAL)" instead of as an Error.
    	if(downgrade_critical_warning){
    		actualMessage = "(CRITICAL) " + message;
    		level = EMessageLevel.Warning;
    	} else{
    		actualMessage = message;
    		level = EMessageLevel.Error;
    	}
    	sendMessage(logger, culprit, level, actualMessage, arguments);
    }

    public static void error(IMessageLogger logger,String message,Object... arguments){
        error(logger, null, message, arguments);
    }

    public static void error(IMessageLogger logger,IElement culprit,String message,Object... arguments){
        sendMessage(logger, culprit, EMessageLevel.Error, message, arguments);
    }

    private static void sendMessage(IMessageLogger logger,IElement culprit, EMessageLevel level, String message,
            Object[] arguments)
    {
        if (level == null)
            level = EMessageLevel.Warning;
        String formattedMessage;
        if(message==null){
            formattedMessage="(null)";
        }else if (arguments.length > 0){
            formattedMessage = MessageFormat.format(message, arguments);
        }else
        {
            formattedMessage = message;
        }
        
        // Without a logger, every level goes to standard output with the same "Utils.debug:"
        // prefix.
        if (logger != null){
            Message msg=Message.create(EMessageID.Other);
            msg.setLevel(level);

            if(culprit!=null){
            	msg.setObject(culprit);
            	msg.setObjectName(culprit.getName());
            }
            
            msg.setProblemDescription(formattedMessage);
            logger.receiveMessage(msg);
        }
        else
        {
        	System.out.println("Utils.debug:"+formattedMessage);
        }

    }

    public static String paramS(IModule imodule, String parameterName)
    {
        // Parameter names are lower-cased before lookup, so callers may pass any case.
        return imodule.getValueString(parameterName.toLowerCase());
    }

    public static int paramI(IModule imodule, String parameterName)
    {
        return imodule.getValue(parameterName.toLowerCase(), Integer.class);    
    }
    
    public static Double paramD(IModule imodule, String parameterName)
    {
        // The value is unboxed and then boxed back into a Double. A missing value throws
        // NullPointerException.
        return imodule.getValue(parameterName.toLowerCase(), Double.class).doubleValue();    
    }

    public static boolean paramB(IModule imodule, String parameterName)
    {
        return imodule.getValue(parameterName.toLowerCase(), Boolean.class);    
    }
    
    /**
     * Only a case-insensitive "Yes" gives true; every other value gives false. A null value throws
     * NullPointerException.
     */
    public static boolean paramBS(IModule module, String param)
    {
        String value=module.getValue(param.toLowerCase(),String.class);
        return value.equalsIgnoreCase("Yes");
    }

	/**
     * Returns an array of classpath entries. 
     * 
     * @return An array of classpath entry URLs. 
     */
    public static URL[] getClasspathUrls() 
    {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        // The system class loader must be a URLClassLoader; otherwise this cast throws
        // ClassCastException.
        return ((URLClassLoader)loader).getURLs(); 
    }
    
    /** Returns a classpath string. 
     * 
     * @return A single-line classpath entry. e.g. /foo.jar:/bar.jar 
     */
    public static String getClasspath() 
    {
        URL[] urls = getClasspathUrls();
        
        String separator = System.getProperty("path.separator");
        StringBuffer classpath = new StringBuffer();
        for(int i = 0; i < urls.length; i++) 
        {    
            if (classpath.length() > 0) 
            {
                classpath.append(separator);
            }
            // Each entry uses only the URL's file part, so the protocol is dropped.
            classpath.append(urls[i].getFile().toString());
        }
        return classpath.toString();
    }
    
    public static boolean inClasspath(URL url) 
    {
        URL[] paths = getClasspathUrls();
        
        for(int i = 0; i < paths.length; i++) 
        {
            if (paths[i].equals(url))
                return true;
        }
        return false;
    }
    
    public static int getNumberofDQSDelayBuffers(IModule priv)
    {
    	String dqsOutMode = priv.getValueString("dqs_out_mode");
    	// Only the last character of dqs_out_mode is used, and it must be a digit. A value ending
    	// in "2" gives 2. An empty value throws StringIndexOutOfBoundsException.
    	return Integer.valueOf(dqsOutMode.substring(dqsOutMode.length() - 1,dqsOutMode.length()));
    }
    
    public static File createTempDir(String prefix, File directory) throws IOException
    {
        // createTempFile reserves a unique name. That file is then replaced by a directory of the
        // same name. Both failures throw IOException without a message.
        File tempFile = File.createTempFile(prefix, "", directory);
        if (!tempFile.delete())
        {
        	throw new IOException();
        }
        if (!tempFile.mkdir())
        {
        	throw new IOException();
        }
        return tempFile;        
    }
    
    public static File createTempDir(String prefix) throws IOException
    {
    	File tempDir = new File(System.getProperty("java.io.tmpdir"));
        return createTempDir(prefix,tempDir);
    }
    
    /**
     * Computes the memory clock period in picoseconds from the reference clock: the reference
     * period is rounded down to whole picoseconds and then scaled by a rational approximation
     * (denominator at most 220) of refClkMHz / memIfClkMhz.
     */
    public static int memClockPeriodRoundedLikeTQ(double refClkMHz, double memIfClkMhz)
    {
        // Example: refClkMHz=100 and memIfClkMhz=300 give ratio 1/3 and inputperiod
        // floor(1e6/100)=10000 ps, so the result is 10000*1/3=3333. The multiply happens before
        // the divide, and the int division truncates.
        int [] mdiv = Utils.toRational(refClkMHz / memIfClkMhz, 220);
        int inputperiod = (int) Math.floor(1e6 / refClkMHz);
        return inputperiod * mdiv[0] / mdiv[1];
    }
}
