/*
 * Builds a JDOM pinplan document listing every port of the module's connection points and
 * pretty-prints it as wrapperName.ppf. Vector ports, including width-1 STD_LOGIC_VECTOR ports, get
 * one range element followed by one element per bit; other ports get one element under their plain
 * name. A pin is marked external only when its port has the export role and its name starts with
 * mem_.
 */
package altera.gen;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.sopcmodel.wire.Wire;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/*
 *  A .ppf file is just an xml file describing the ports/pins in our core
 */

public class PinPlannerFileGenerator extends FileGenerator 
{

	private IModule module;
	private String wrapperName;

	public PinPlannerFileGenerator(String wrapperName, IModule module) 
	{
		super();
		this.wrapperName = wrapperName;
		this.module = module;
	}

	@Override
	public String getFileName() 
	{
		return this.wrapperName + ".ppf";
	}

	@Override
	public void writeFile(PrintWriter out) throws GenerateFailed, IOException 
	{
		// The document is built in full before anything is written. out is closed here after
		// output, and an IOException is wrapped in GenerateFailed.
		Document doc = generateDOM();

		try
		{
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
	           
			outputter.output(doc, out);
			out.close();
		} 
		catch (IOException e) {
	        
			e.printStackTrace();
			throw new GenerateFailed(e);
		}

	    
	}
	
    private Document generateDOM() {
    	        	        	
        // Create an XML document from JDOM.
    	Document doc = new Document(new Element("pinplan"));
    	
        // Add the root element <pinplan>.
        Element root = doc.getRootElement();
        doc.setRootElement(root);

        // These root attributes name the companion pin-assignment Tcl file and the variation that
        // the plan describes.
        root.setAttribute("tcl_file_name", this.wrapperName+"_pin_assignments.tcl");      
        root.setAttribute("variation_name", this.wrapperName);
        root.setAttribute("megafunction_name", this.module.getElementClass().getDisplayName());
        root.setAttribute("specifies", "all_ports");   
        
        Element global = new Element("global");
        // Add a pin entry for every port, and for every bit of vector ports
        for (IConnectionPoint cp : this.module.getConnectionPoints())
		{
			for(IPort port : cp.getPorts())
			{
				Vector<String> pinNames = new Vector<String>();
				// Bit names run from 0 to width-1, so a width-4 port dq gives dq[0] through dq[3];
				// a width of 1 or less falls to the branch below.
				if ( port.getWidth() > 1 )
				{
					int msb = port.getWidth()-1;
					int lsb = 0;
					for ( int bit = lsb ; bit <= msb ; ++bit ) {
						pinNames.add( port.getName() + "[" + bit + "]"  );
					}
				}
				else
				{
					if (port.getVhdlType().equals(IPort.VhdlType.STD_LOGIC_VECTOR))
						pinNames.add( port.getName() + "[0]"  );// this is a width 1 but it goes to be interpretted as a vector
					else 
						pinNames.add( port.getName() );
				}
				// The range element covers the same ports that get bit names above, giving
				// dq[3..0], or x[0..0] for a width-1 vector, and it is added before them.
				if (port.getWidth() > 1 ||  (port.getWidth() == 1 && port.getVhdlType().equals(IPort.VhdlType.STD_LOGIC_VECTOR)))
				{
					Element pin = new Element("pin");
					pin.setAttribute("name", port.getName() + "[" + (port.getWidth() - 1) + "..0]");

					switch (port.getDirection()) {
					case Input:
						pin.setAttribute("direction", "input");
						break;
					case Output:
						pin.setAttribute("direction", "output");
						break;
					case Bidir:
						pin.setAttribute("direction", "bidir");
						break;
					// Any other direction aborts the whole document with RuntimeException.
					default:
						throw new RuntimeException("Unknown value of " + port.getDirection());
					}
					
					// Scope is tested on the port name here and on each pin name below; pin names
					// begin with the port name, so both tests give the same scope.
					if (Wire.EXPORT.equals(port.getRole()) && port.getName().startsWith("mem_"))
					{
						pin.setAttribute("scope", "external");
					}
					else
					{
						pin.setAttribute("scope", "internal");
					}
					global.addContent(pin);
				}



				for (String pinName : pinNames) {
					Element pin = new Element("pin");
					pin.setAttribute("name", pinName);

					switch (port.getDirection()) {
					case Input:
						pin.setAttribute("direction", "input");
						break;
					case Output:
						pin.setAttribute("direction", "output");
						break;
					case Bidir:
						pin.setAttribute("direction", "bidir");
						break;
					default:
						throw new RuntimeException("Unknown value of " + port.getDirection());
					}
					
					String role = port.getRole();
					if (Wire.EXPORT.equals(role) && pinName.startsWith("mem_"))
					{
						pin.setAttribute("scope", "external");
					}
					else
					{
						pin.setAttribute("scope", "internal");
					}
					
					global.addContent(pin);
				}
			}
		}

        // global is added last, so pins appear in connection-point order, then port order, with
        // each range element before its bits.
        root.addContent(global);
    
		return doc;
    }

}
