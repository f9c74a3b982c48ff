package altera.gen;

import altera.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Copies a source file from the JAR to somewhere within a project directory.
 *
 * CopyResource will create directories as necessary.
 *
 */
public class CopyResource implements Generator {
	private final String resourceName, pathname;
	private final boolean append;
	private final ClassLoader cl;
	
	public CopyResource(String resourceName, String pathname, ClassLoader cl) throws FileNotFoundException {
		this(resourceName, pathname, cl, false);
	}
	
	/** Copy a resource into a project
	 *
	 * `append` is passed on when the destination file is written.
	 *
	 * Also, this constructor will probe for existence of the resource file by reading a byte from it.
	 *
	 */
	public CopyResource(String resourceName, String pathname, ClassLoader cl, boolean append) throws FileNotFoundException {
		this.resourceName = resourceName;
		this.pathname = pathname;
		this.append = append;
		this.cl = cl;
		
		// Check that the resource actually exists
		InputStream in = null;
		try {
			try {
				in = Utils.getResourceAsStreamFromCurrentJar(resourceName);
			}
			catch(IOException e) {
				in = cl.getResourceAsStream(resourceName);
			}
			if(in == null)
				throw new FileNotFoundException("CopyResource couldn't find:" + this.resourceName);


			// Probe the stream by reading its first byte; read errors are ignored
			try {
				// An empty resource fails construction; a read error is ignored, and the resource
				// counts as present.
				int b = in.read();
				
				if(b == -1) {
					throw new FileNotFoundException("CopyResource could not read any data from " + resourceName);
				}
			}
			catch(IOException e) {
			}
		}
		finally {
			if(in != null) {
				try { in.close(); }
				catch(IOException e) { }
			}
		}
	}
	
	public String toString() {
		return "CopyResource(" + resourceName + ", " + pathname + ");";
	}
	
	public void generate(File projectRoot) throws GenerateFailed {
		File destDir = new File(projectRoot, pathname);
		File destFile;
		// An existing directory gets a file with the resource's base name: "hdl/a.v" into "rtl"
		// gives "rtl/a.v". Otherwise pathname is the target file itself.
		if(destDir.isDirectory()) {
			destFile = new File(destDir, new File(resourceName).getName());
		}
		else {
			destFile = destDir;
		}
		
		Utils.makeDirsForFile(destFile);

		InputStream in = null;
		try {
			try {
				in = Utils.getResourceAsStreamFromCurrentJar(this.resourceName);
			}
			catch(IOException e) {
				in = this.cl.getResourceAsStream(this.resourceName);
			}

			try {
				int bytes = Utils.writeFileFromInputStream(destFile, in, this.append);
				// Zero bytes only produces a warning; generation still succeeds.
				if(bytes == 0) {
					System.out.println(
							new StringBuilder()
							.append("WARNING Wrote 0 bytes for ").append(this.toString())
							.append(", ")
							.append("using ").append(this.cl)
							.toString());
				}
			}
			catch(IOException e) {
				throw new GenerateFailed("Couldn't copy from " + resourceName + " to " + pathname, e);
			}
		}
		finally {
			if(in != null) {
				try { in.close(); }
				catch(IOException e) { }
			}
		}
	}
}
