/*
 * Builds the netlist description of an ALTMEMPHY memory PHY from one parameter module, which the
 * constructor creates and every later method reads. createDerivedPrivates first copies each stored
 * private into that module, converting the text by the parameter's declared type. getPorts turns
 * the module's smart ports into NetlistPorts, and getConstants turns chosen parameters into
 * NetlistConstants through the param* helpers. getFiles copies generated HDL into the project
 * directory, writes the simgen init file and registers every output with the plugin manager.
 * onCompletion later deletes the simulation wrapper copy and init file that getFiles left behind.
 */
package altera.ipbu.flowbase.netlist.model;

import altera.gen.GenUtils;
import altera.gen.GenerateFailed;
import altera.gen.Generator;
import altera.gen.SimgenInitializationFileGenerator;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.netlist.NetlistConstant;
import altera.ipbu.flowbase.netlist.NetlistFile;
import altera.ipbu.flowbase.netlist.NetlistPort;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;
import altera.util.DeviceFamilyTool;
import altera.util.EMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.imodule.AltMemPhyClass;
import com.torrazo.imodule.NewPhyModel;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.parameters.LocalInterfaceSettings;
import com.torrazo.parameters.types.FastSimulation;
import com.torrazo.ports.common.SmartPort;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class DDRPHYMVCModel extends ModelBaseClass {

	public static ILibrarian librarian;
	/**
	 * Taken from the module once, in the constructor; deserializePrivates walks this collection to
	 * decide which privates to look up.
	 */
	Collection<IParameterDescriptor> parameterDescriptors;
	/**
	 * Holds all parameter values for this model; getPorts, getConstants, getFiles and onCompletion
	 * all read from it, so it must be filled before any of them run.
	 */
	IModule module;

	public DDRPHYMVCModel() {
		super();

		// The class object is built with a null argument and used only to make the module instance
		// below.
		AltMemPhyClass clazz = new AltMemPhyClass(null);
		
		module = clazz.newInstance();
		parameterDescriptors = module.getParameterDescriptors();

	}

	/**
	 * Copies each private whose name matches a parameter descriptor into the module, converting
	 * its text by the descriptor's type; a failure for one parameter is logged and the loop moves
	 * on to the next.
	 */
	private void deserializePrivates() {
		
		 for( IParameterDescriptor pd : parameterDescriptors ) {
			 
			 String parameterName = pd.getName();
			 NetlistPrivate netlistPrivate;
			 String value;
			 try { 
				 Type clsType = pd.getType();
				 // The lookup is inside the try, so a missing private, a bad number or an unknown
				 // type all end in the same catch below.
				 netlistPrivate = m_baseModelPrivates.getPrivate(parameterName); 
				 value = netlistPrivate.getValue();
				 
				 // Integer and Double values are parsed from the private's text; text such as
				 // "abc" throws NumberFormatException, which is caught below.
				 if( clsType == int.class || clsType == Integer.class ) {
					 module.setValue(parameterName, new Integer(value) );
					 
				 } else if( clsType == double.class || clsType == Double.class ) {
					 module.setValue(parameterName, new Double(value) );
					 
				 } else if( clsType == String.class ) {
					 module.setValueString( parameterName, value );
					 
				 } else if( clsType == boolean.class || clsType == Boolean.class ) { // booleans may be stored as "1"/"0"
					 if( "1".equals(value) || "0".equals(value) ) {
						 if( value.equals("1") )
							 module.setValue(parameterName, true );
						 else
							 module.setValue(parameterName, false );
						 
					 } else {
						 // Text other than "1" or "0" goes through Boolean(String), which gives
						 // true only for "true" in any case; "yes" would become false.
						 module.setValue(parameterName, new Boolean(value) );
					 }
				 } else if( pd.getType().isEnum() ) {
					 // The text must match an enum constant name exactly, or valueOf throws
					 // IllegalArgumentException, which the catch below absorbs.
					 module.setValue(parameterName, Enum.valueOf(pd.getType(), value) );
					 
				 } else {
					 // This exception is thrown inside the try, so the catch below absorbs it and
					 // it is reported only as a missing private.
					 throw new RuntimeException( "Cannot deserialize private: " + parameterName + " as it had unknown type " + clsType.toString() );
				 }
			 }
			 catch(Exception e) {
				 // The same message is printed for every failure in this loop, including
				 // conversion errors, not only for absent privates.
				 System.out.println(parameterName + " not found in Privates");
			 }
		 }
	}

	/**
	 * Order matters: the module must hold the deserialized values before the listener hook runs.
	 */
	protected void createDerivedPrivates() {

        deserializePrivates();
        onNotifyListener();

    }

	/**
	 * Empty in this class; called only from createDerivedPrivates once the privates are in the
	 * module.
	 */
	protected void onNotifyListener() {
    }

    public IModule getModule() { 
    	return module;
    }


    /**
     * Adds or replaces a private in the model's private store.
     * @param prvt - the private to add or modify
     */
    protected void addModifyPrivate(NetlistPrivate prvt) {
        ((NetlistWriteablePrivateInterface)m_baseModelPrivates).addModifyPrivate(prvt);
    }

    /**
     * Returns the netlist top name with "_alt_mem_phy" appended, for example "top" gives
     * "top_alt_mem_phy"; getFiles uses this name for the concatenated PHY file.
     */
    public String getModuleName() {

    	String phyName;

    	try {
    		// A NullPointerException anywhere along this chain is printed, and the method then
    		// returns null instead of a name.
    		String topLevelModuleName = super.OBJBASE().getFlowManager().getNetlistTop();
			phyName = topLevelModuleName + "_" + "alt_mem_phy";
    	} catch( NullPointerException e ) {
    		e.printStackTrace();
    		return null;
    	}

    	return phyName;
    }

    /**
     * Looks up a port by name within the result of getPorts; a null or empty name throws before
     * any ports are built.
     */
    public NetlistPort getPort(String szName)
            throws NullPointerException, EntryNotFoundException {

        if (szName == null || szName.length() < 1)
            throw new NullPointerException("Null or Empty Port Name");

        // Every call rebuilds the whole port list from the module, so repeated lookups repeat that
        // work.
        NetlistPort[] nps = getPorts();

        // getPorts returns null after an internal failure; the loop is then skipped and the lookup
        // ends in EntryNotFoundException.
        if( nps != null ) {
            for (int i = 0; i < nps.length; i++) {
                if (nps[i].equals(szName))
                    return nps[i];
            }
        }

        throw new EntryNotFoundException("Port " + szName + " not found");
    }

    /**
     * Builds the netlist ports from the module's smart ports. Ports that are not
     * present are tied to gnd (inputs) or left open (outputs and bidirs).
     */
    public NetlistPort[] getPorts()
    {
        try
        {
        	// Guards the NewPhyModel cast below: a module whose element class is not named
        	// altmemphy, ignoring case, throws, and the outer catch turns that into a null result.
        	if(!module.getElementClass().getName().equalsIgnoreCase("altmemphy")){
        		throw new RuntimeException( "Incorrect MVCModel class loaded for wizard " + module.getElementClass().getName() );
        	}
            Collection<SmartPort> smartPorts  = ((NewPhyModel)module).getSmartPorts();
            Vector<NetlistPort> vPorts = new Vector<NetlistPort>();

            for( SmartPort smartPort : smartPorts ) {
            	NetlistPort netlistPort = null;

            	// A port that is not present is still listed, but tied off: inputs connect to
            	// "gnd" and outputs or bidirs to "open".
            	if(!smartPort.isPresent()) {
					String connectTo = null;	
					if( smartPort.getDirection().equals(IPort.Direction.Input) )
						connectTo = "gnd";
					else if( smartPort.getDirection().equals(IPort.Direction.Output) || smartPort.getDirection().equals(IPort.Direction.Bidir) )
						connectTo = "open";
					else {
						// Caught by the outer catch, so a single port with an odd direction makes
						// getPorts return null for the whole list.
						throw new RuntimeException( "Unknown direction " + smartPort.getDirection().toString() + " of port " + smartPort.getName() );
					}
            		
            		// A one-bit STD_LOGIC_VECTOR is passed as bounds 0 down to 0 instead of as a
            		// width of 1, so its vector range is kept; any other port uses the width form.
            		if( smartPort.getWidth() == 1 && smartPort.getVhdlType().equals(IPort.VhdlType.STD_LOGIC_VECTOR) ) {
                		netlistPort = new NetlistPort(smartPort.getName(), getNetlistDirection(smartPort.getDirection()), smartPort.getWidth()-1, 0, connectTo);
                	} else {
                		netlistPort = new NetlistPort(smartPort.getName(), getNetlistDirection(smartPort.getDirection()), smartPort.getWidth(), connectTo);
                	}
					
				} else {

                	if( smartPort.getWidth() == 1 && smartPort.getVhdlType().equals(IPort.VhdlType.STD_LOGIC_VECTOR) ) {
                		netlistPort = new NetlistPort(smartPort.getName(), getNetlistDirection(smartPort.getDirection()), smartPort.getWidth()-1, 0);
                	} else {
                		netlistPort = new NetlistPort(smartPort.getName(), getNetlistDirection(smartPort.getDirection()), smartPort.getWidth());
                	}
                	
				}
            	
            	vPorts.add(netlistPort);

            }
        	System.out.println("ALTMEMPHY Returning list of Ports to IPTB");
        	System.out.println(vPorts.toString());

            // The one-element array passed in is filled only when the list is empty, and then it
            // comes back holding a single null; otherwise a new array of exactly vPorts.size() is
            // returned.
            return vPorts.toArray(new NetlistPort[1]);
        }
        catch (Exception t)
        {
            // Any failure is printed and the method falls through to return null, which getPort
            // treats as no ports.
            t.printStackTrace();
        }

        return null;
    }

	/**
	 * Maps the port direction to the integer direction code passed to NetlistPort: Input is 1,
	 * Output is 2 and Bidir is 3; any other value gives 0.
	 */
	private int getNetlistDirection(IPort.Direction direction) {
		switch( direction )
		{
		case Input:
			return 1;
		case Output:
			return 2;
		case Bidir:
			return 3;
		}

		return 0;
	}

    /**
     * Looks up a constant by name in a freshly built getConstants array; a null or empty name
     * throws before the array is built.
     */
    public NetlistConstant getConstant(String szName)
            throws NullPointerException, EntryNotFoundException {

        if (szName == null || szName.length() < 1)
            throw new NullPointerException("Null or Empty Constant Name");

        NetlistConstant[] ncs = getConstants();

        if( ncs != null ) {
            for (int i = 0; i < ncs.length; i++) {
                if (ncs[i].equals(szName))
                    return ncs[i];
            }
        }

        throw new EntryNotFoundException("Constant " + szName + " not found");
    }

    /*
     * Helper functions to make code a bit more readable
     */
	public NetlistConstant paramI(String name)
	{
		NetlistConstant nc = null;
        try
        {
        	String valueString = null;
        	try {
             	// The parameter is read under the lowercase form of the name, so "DQS_PHASE" reads
             	// "dqs_phase"; a null Integer would throw NullPointerException at toString and the
             	// method would return null.
             	Integer value = module.getValue(name.toLowerCase(), Integer.class);
             	valueString = value.toString();
        	} catch( IllegalArgumentException e ) {
        		System.out.println("DDRPHYMVCModel not including parameter:" + name);
        		// When the module rejects the name, the helper returns null, and getConstants
        		// later drops nulls, so an unknown parameter simply leaves no constant.
        		return null;
        	}
        	// The constant is emitted under the uppercase name with type code 2, for example value
        	// 72 gives DQS_PHASE = "72".
        	nc = new NetlistConstant(name.toUpperCase(), 2, valueString);
        	
        } catch (NullPointerException e) {
        	e.printStackTrace();
       	} catch (NetlistInvalidTypeException e) {
       		e.printStackTrace();
       	}
		return nc;
	}

	public NetlistConstant paramIB(String name)
	{
		NetlistConstant nc = null;
        try
        {
        	String valueString = null;
        	try {
            	// Unboxing a null Boolean throws NullPointerException, which the outer catch
            	// prints, leaving nc null.
            	boolean value = module.getValue(name.toLowerCase(), Boolean.class);
            	if( value == true )
            		valueString = "1";
            	else
            		valueString = "0";
        	} catch( IllegalArgumentException e ) {
        		System.out.println("DDRPHYMVCModel not including parameter:" + name);
        		return null;
        	}
        	// true becomes "1" and false becomes "0", stored with type code 2 like the integer
        	// constants.
        	nc = new NetlistConstant(name.toUpperCase(), 2, valueString);
        } catch (NullPointerException e) {
        	e.printStackTrace();
       	} catch (NetlistInvalidTypeException e) {
       		e.printStackTrace();
       	}
		return nc;
	}

	public NetlistConstant paramB2S(String name)
	{
		NetlistConstant nc = null;
        try
        {
        	String valueString = null;
        	try {
	        	boolean value = module.getValue(name.toLowerCase(), Boolean.class);
	        	if( value == true )
	        		valueString = "true";
	        	else
	        		valueString = "false";
        	} catch( IllegalArgumentException e ) {
        		System.out.println("DDRPHYMVCModel not including parameter:" + name);
        		return null;
        	}
	        // Unlike paramIB, the boolean is written as the words "true" or "false", with type
	        // code 1.
	        nc = new NetlistConstant(name.toUpperCase(), 1, valueString);
	    } catch (NullPointerException e) {
        	e.printStackTrace();
       	} catch (NetlistInvalidTypeException e) {
       		e.printStackTrace();
       	}

		return nc;
	}

	public NetlistConstant paramIS(String name)
	{
		NetlistConstant nc = null;
        try
        {
        	String valueString = null;
        	try {
	        	// Only "yes", in any case, gives "1"; every other string gives "0", and a null
	        	// string throws NullPointerException, which is caught below.
	        	String value = module.getValue(name.toLowerCase(), String.class);
	        	if( value.equalsIgnoreCase("yes") )
	        		valueString = "1";
	        	else
	        		valueString = "0";
        	} catch( IllegalArgumentException e ) {
        		System.out.println("DDRPHYMVCModel not including parameter:" + name);
        		return null;
        	}
	        // The name is kept exactly as passed, not uppercased, unlike paramI and paramIB.
	        nc = new NetlistConstant(name, 2, valueString);
        } catch (NullPointerException e) {
        	e.printStackTrace();
       	} catch (NetlistInvalidTypeException e) {
       		e.printStackTrace();
       	}
		return nc;
	}

	public NetlistConstant paramS(String name)
	{
		NetlistConstant nc = null;
        try
        {
        	String valueString = "";
        	try {
             valueString = module.getValue(name.toLowerCase(), String.class);
        	} catch( IllegalArgumentException e ) {
        		System.out.println("DDRPHYMVCModel not including parameter:" + name);
        		return null;
        	}
	        // The name is kept as passed and the string is used unchanged, with type code 1.
	        nc = new NetlistConstant(name, 1, valueString);
        } catch (NullPointerException e) {
        	e.printStackTrace();
       	} catch (NetlistInvalidTypeException e) {
       		e.printStackTrace();
       	}
		return nc;
	}

	public NetlistConstant paramS(String name, boolean caps)
	{
		NetlistConstant nc = null;
        try
        {
        	String valueString = "";
        	try {
	             valueString = module.getValue(name.toLowerCase(), String.class);
	        	} catch( IllegalArgumentException e ) {
	        		System.out.println("DDRPHYMVCModel not including parameter:" + name);
	        		return null;
	        	}
			// The name is always uppercased, while the value is uppercased only when caps is true;
			// for example read_deskew_mode with caps becomes READ_DESKEW_MODE holding the value in
			// capitals.
			if(caps) {
				nc = new NetlistConstant(name.toUpperCase(), 1, valueString.toUpperCase());
			} else {
				nc = new NetlistConstant(name.toUpperCase(), 1, valueString);
			}
        } catch (NullPointerException e) {
        	e.printStackTrace();
       	} catch (NetlistInvalidTypeException e) {
       		e.printStackTrace();
       	}
		return nc;
	}
	
	public NetlistConstant paramFamilyS()
	{
		NetlistConstant nc = null;
        try
        {
            // There is no IllegalArgumentException catch here, so an unknown "family" parameter
            // propagates to the caller; a null value throws NullPointerException at toString and
            // the method returns null.
            String familyname = module.getValue("family", String.class).toString();
            nc = new NetlistConstant("FAMILY", 1, familyname);
        } catch (NullPointerException e) {
        	e.printStackTrace();
       	} catch (NetlistInvalidTypeException e) {
       		e.printStackTrace();
       	}
		return nc;
	}

	public NetlistConstant paramFamilyMemIfMemtype()
	{
		NetlistConstant nc = null;
        try
        {
			// If fromString gives null, the switch throws NullPointerException, which the catch
			// below prints, returning null.
			EMemoryType memtype = EMemoryType.fromString( module.getValue("mem_if_memtype", String.class) );

			switch( memtype ) {
			case DDR:
				nc = new NetlistConstant("MEM_IF_MEMTYPE", 1, "DDR");
				break;
			case DDR2:
				nc = new NetlistConstant("MEM_IF_MEMTYPE", 1, "DDR2");
				break;
			case DDR3:
				nc = new NetlistConstant("MEM_IF_MEMTYPE", 1, "DDR3");
				break;
			case QDR2:
			// Both QDR2 and QDR2P are written as "QDRII".
			case QDR2P:
				nc = new NetlistConstant("MEM_IF_MEMTYPE", 1, "QDRII");
				break;
			default:
				// This exception is not caught here, so any other memory type aborts getConstants
				// entirely.
				throw new RuntimeException( "Unsupported memory type " + module.getValue("mem_if_memtype", String.class) );
			}

		} catch (NullPointerException e) {
        	e.printStackTrace();
       	} catch (NetlistInvalidTypeException e) {
       		e.printStackTrace();
       	}
		return nc;
	}

    /**
     * Builds the constant list in two layouts chosen by AFI mode, appending family- and
     * memory-type-specific entries, then removes every null left by helpers that could not read
     * their parameter.
     */
    public NetlistConstant[] getConstants()
    {
    	List<NetlistConstant> c = new LinkedList<NetlistConstant>();

    	// memtype is read once here and is used only in the non-AFI branch, both to force OCT off
    	// and to add the preset read latency for QDR types.
    	EMemoryType memtype = EMemoryType.fromString( getModule().getValueString("mem_if_memtype") );
    	boolean afi_switch = LocalInterfaceSettings.isAfiModeEnabled(module);

        IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));

    	// The AFI branch emits a shorter general set, then adds levelling, deskew, PLL
    	// reconfiguration and postamble inversion for Stratix III-family devices and the dedicated
    	// memory clock for Stratix II-family devices.
    	if( afi_switch ) {
    		// General
    		c.add( paramFamilyS() );
    		c.add( paramFamilyMemIfMemtype() );
    		c.add( paramS("DLL_DELAY_BUFFER_MODE") );
    		c.add( paramI("DLL_DELAY_CHAIN_LENGTH") );
    		c.add( paramI("DQS_DELAY_CTL_WIDTH") );
    		c.add( paramS("DQS_OUT_MODE") );
    		c.add( paramI("DQS_PHASE") );
    		c.add( paramI("DQS_PHASE_SETTING") );    		
    		c.add( paramI("DWIDTH_RATIO") );
    		c.add( paramI("MEM_IF_DWIDTH") );
    		c.add( paramI("MEM_IF_ADDR_WIDTH") );
    		c.add( paramI("MEM_IF_BANKADDR_WIDTH") );
    		c.add( paramI("MEM_IF_CS_WIDTH") );
    		c.add( paramI("MEM_IF_DM_WIDTH") );
    		c.add( paramIS("MEM_IF_DM_PINS_EN") );
    		c.add( paramI("MEM_IF_DQ_PER_DQS") );
    		c.add( paramI("MEM_IF_DQS_WIDTH") );
    		c.add( paramIB("MEM_IF_OCT_EN") );
    		c.add( paramI("MEM_IF_CLK_PAIR_COUNT") );
    		c.add( paramI("MEM_IF_CLK_PS") );
    		c.add( paramS("MEM_IF_CLK_PS_STR") );
    		// DDR Parameters
    		c.add( paramI("mem_if_mr_0") );
    		c.add( paramI("mem_if_mr_1") );
    		c.add( paramI("mem_if_mr_2") );
    		c.add( paramI("mem_if_mr_3") );
    		c.add( paramI("PLL_STEPS_PER_CYCLE") );
    		c.add( paramI("SCAN_CLK_DIVIDE_BY") );
    		c.add( paramIB("MEM_IF_DQSN_EN") );
    		c.add( paramS("DLL_EXPORT_IMPORT") );
    		c.add( paramI("MEM_IF_ADDR_CMD_PHASE") );
    		c.add( paramI("RANK_HAS_ADDR_SWAP") );
    		
    		// Family Specific Parameters
    		if( DeviceFamilyTool.isStratix3Family(family) ) {
	    		c.add( paramIB("levelling") );
	    		c.add( paramS("read_deskew_mode", true) );
	    		c.add( paramS("write_deskew_mode", true) );
	    		c.add( paramIB("PLL_RECONFIG_PORTS_EN") );
	    		c.add( paramB2S("INVERT_POSTAMBLE_CLK") );
    		}
    		
    		if( DeviceFamilyTool.isStratix2Family(family)  ) {
    			c.add( paramIB("DEDICATED_MEMORY_CLK_EN") );
    		}
    	} else {
    		// The non-AFI branch emits a longer, fixed list covering clocks, mimic path,
    		// postamble, resync and PLL settings.
    		c.add( paramB2S("INVERT_POSTAMBLE_CLK") );
    		c.add( paramIB("ADDR_CMD_2T_EN") );
    		c.add( paramS("ADDR_CMD_ADD_1T") );
    		c.add( paramS("ADDR_CMD_NEGEDGE_EN") );
    		c.add( paramI("ADDR_COUNT_WIDTH") );
    		c.add( paramIB("CAPTURE_MIMIC_PATH") );
    		c.add( paramI("CLOCK_INDEX_WIDTH") );
    		c.add( paramIB("DDR_MIMIC_PATH_EN") );
    		c.add( paramIB("DEDICATED_MEMORY_CLK_EN") );
    		c.add( paramS("DLL_EXPORT_IMPORT") );
            c.add( paramS("DLL_DELAY_BUFFER_MODE") );
    		c.add( paramI("DLL_DELAY_CHAIN_LENGTH") );
    		c.add( paramS("DQS_OUT_MODE") );
    		c.add( paramI("DQS_PHASE_SETTING") );
    		c.add( paramI("DQS_PHASE") );
   			c.add( paramI("DWIDTH_RATIO") );
    		c.add( paramFamilyS() );
    		try
   			{
    			StringBuffer sb = new StringBuffer();
    			// The English locale fixes the decimal point, and %.1f rounds half up to one
    			// place, so 2.5 gives "2.5" and 3.75 gives "3.8".
    			Formatter f = new Formatter(sb, Locale.ENGLISH);
    			f.format("%.1f", module.getValue("mem_tcl", Double.class));
    			c.add(new NetlistConstant("MEM_TCL", 1, sb.toString()));
   			}
	    	catch (NullPointerException e)
   			{
	    		e.printStackTrace();
	    	}
	    	catch (NetlistInvalidTypeException e)
	   		{
	    		e.printStackTrace();
	    	}
    		c.add( paramIB("GENERATE_WRITE_DQS") );
    		c.add( paramI("LOCAL_IF_CLK_PS") );
    		c.add( paramI("LOCAL_IF_AWIDTH") );
    		c.add( paramI("LOCAL_IF_BURST_LENGTH") );
    		c.add( paramI("LOCAL_BURST_LEN_BITS") );
    		c.add( paramI("LOCAL_IF_DWIDTH") );
    		c.add( paramS("LOCAL_IF_DRATE",true) );
    		c.add( paramS("LOCAL_IF_TYPE_AVALON_STR") );
    		c.add( paramI("MEM_ADDR_CMD_BUS_COUNT") );
    		c.add( paramFamilyMemIfMemtype() );
    		c.add( paramI("MEM_IF_DWIDTH") );
    		c.add( paramI("MEM_IF_BE_WIDTH") );
    		c.add( paramI("MEM_IF_DQS_WIDTH") );
    		c.add( paramI("MEM_IF_ROWADDR_WIDTH") );
    		c.add( paramI("MEM_IF_BANKADDR_WIDTH") );
    		c.add( paramI("MEM_IF_CS_WIDTH") );
    		c.add( paramI("MEM_IF_DM_WIDTH") );
    		c.add( paramIS("MEM_IF_DM_PINS_EN") );

    		c.add( paramIB("MEM_IF_DQSN_EN") );
    		// OCT is always disabled for QDRII memories
    		NetlistConstant nc = null;
    		String name = "MEM_IF_OCT_EN";
    		try {
    			// Read before the memory type check, so an unknown name fails here even for QDR
    			// memories and leaves nc null.
    			Boolean mem_if_oct_en = module.getValue(name.toLowerCase(), Boolean.class);
    			String valueString = null;
    			if( memtype == EMemoryType.QDR2 || memtype == EMemoryType.QDR2P ) {
    				valueString = "0";
    			} else {
		    		// A null value is treated as false, so the constant is "0" unless the
		    		// parameter is set to true.
		    		if( mem_if_oct_en != null && mem_if_oct_en == true )
		    			valueString = "1";
		    		else
		    			valueString = "0";
    			}
	        	nc = new NetlistConstant(name, 2, valueString);
        	} catch( IllegalArgumentException e ) {
        		System.out.println("DDRPHYMVCModel not including parameter:" + name);
        	} catch (NullPointerException e) {
            	e.printStackTrace();
           	} catch (NetlistInvalidTypeException e) {
           		e.printStackTrace();
           	}
    		// Added even when null; the cleanup loop below removes it.
    		c.add(nc);

    		c.add( paramI("MEM_IF_DQ_PER_DQS") );
    		c.add( paramIB("MEM_IF_DQS_CAPTURE_EN") );
    		c.add( paramI("MEM_IF_POSTAMBLE_EN_WIDTH") );
    		c.add( paramI("MEM_IF_CLK_PAIR_COUNT") );
    		c.add( paramI("MEM_IF_CLK_PS") );

    		c.add( paramIB("MIMIC_DEBUG_EN") );
    		c.add( paramIB("MIMIC_PATH_TRACKING_EN") );
    		c.add( paramI("NUM_MIMIC_SAMPLE_CYCLES") );
    		c.add( paramI("NUM_DEBUG_SAMPLES_TO_STORE") );
    		c.add( paramS("ODT_ADD_1T") );
    		c.add( paramS("PLL_EXPORT_IMPORT") );
    		c.add( paramS("MEM_IF_CLK_PS_STR") );
    		c.add( paramI("PLL_REF_CLK_PS") );
    		c.add( paramI("PLL_STEPS_PER_CYCLE") );
    		c.add( paramS("PLL_TYPE") );
    		c.add( paramI("POSTAMBLE_INITIAL_LAT") );
    		c.add( paramI("POSTAMBLE_AWIDTH") );
    		c.add( paramIB("POSTAMBLE_CALIBRATION_AND_SETUP_EN") );
    		c.add( paramIB("POSTAMBLE_HALFT_EN") );
    		c.add( paramIB("POSTAMBLE_RESYNC_LAT_CTL_EN") );
    		c.add( paramI("RDP_INITIAL_LAT") );
    		c.add( paramIB("RDP_RESYNC_LAT_CTL_EN") );
    		c.add( paramIB("RESYNC_CALIBRATION_AND_SETUP_EN") );
    		c.add( paramIB("RESYNC_CALIBRATE_ONLY_ONE_BIT_EN") );
    		c.add( paramI("RESYNC_PIPELINE_DEPTH") );
    		c.add( paramI("READ_LAT_WIDTH") );
    		c.add( paramI("TRAINING_DATA_WIDTH") );
    		c.add( paramI("SCAN_CLK_DIVIDE_BY") );
    		c.add( paramIB("USE_MEM_CLK_FOR_ADDR_CMD_CLK") );
    		c.add( paramS("ADDR_CMD_ADD_INTERMEDIATE_REGS"));
    		c.add( paramI("QDRII_MEM_DLL_NUM_CLK_CYCLES"));
    		c.add( paramIB("PLL_RECONFIG_PORTS_EN") );
    		c.add( paramIB("reg_dimm") );
    		
    		// The preset read latency appears only for QDR2 and QDR2P memories.
    		if( memtype == EMemoryType.QDR2 || memtype == EMemoryType.QDR2P ) {
    			c.add( paramI("mem_if_preset_rlat") );
    		}
    	}
    	
    	// Drop parameters that could not be resolved
    	Iterator<NetlistConstant> i = c.iterator();

    	// Removal goes through the iterator so that nulls can be dropped while the list is being
    	// walked; the order of the remaining constants is kept.
    	while( i.hasNext() ) {
    		NetlistConstant con = i.next();
    		if( con == null )
    			i.remove();
    	}
    	
        return c.toArray(new NetlistConstant[0]);
    }

    public NetlistFile getFile(String szFileName) throws EntryNotFoundException, NullPointerException {

        if(szFileName == null || szFileName.length() < 1)
            throw new NullPointerException("Null or Empty string for NetlistFile name");

        NetlistFile[] nf = getFiles();

        if( nf != null ) {
            for(int i=0;i<nf.length;++i)
            {
                // File names are matched ignoring case, unlike the port and constant lookups.
                if (nf[i].getName().equalsIgnoreCase(szFileName))
                    return nf[i];
            }
        }
        throw new EntryNotFoundException("Entry " + szFileName +
                " not found in NetlistFile list");
    }

    /**
     * Copies the simulation sources from the output directory into the project directory,
     * generates the simgen init file, and registers each netlist and generate-time file; copy or
     * generation failures become RuntimeExceptions.
     */
    public NetlistFile[] getFiles() {

        boolean afi_switch = LocalInterfaceSettings.isAfiModeEnabled(module);
        String wrapperName = super.OBJBASE().getFlowManager().getNetlistTop();
		EMemoryType memType = EMemoryType.fromString(Utils.paramS(module, "mem_if_memtype"));
		// FastSimulation decides below whether the plain synthesis wrapper or its fast-mode
		// variant is placed in the project directory.
		FastSimulation fastSimulation = getModule().getValue("fast_simulation_en",	FastSimulation.class);
		
		// Copy all required simulation files
		File simgenDir  = new File(super.OBJBASE().getFlowManager().getProjectDirectory());
		File outputDir = new File(super.OBJBASE().getFlowManager().getOutputDirectory());

		File sequencerFile = new File(outputDir,
				GenUtils.getSequencerProjectName(wrapperName, memType, afi_switch) + ".vhd");

		File synthWrapperFile = new File(outputDir, GenUtils.getSequencerWrapperProjectName(wrapperName, memType,
				afi_switch) + ".v");

		// The project-directory copy keeps the synthesis wrapper's file name, which onCompletion
		// rebuilds in order to delete it.
		File dstSimWrapper = new File(simgenDir, synthWrapperFile.getName());

		ArrayList<NetlistFile> res = new ArrayList<NetlistFile>();

    	try {
			// With fast simulation disabled, the synthesis wrapper is copied; otherwise the
			// "_fast_mode.v" file is moved into place under the wrapper's name, so it no longer
			// stays in the output directory.
			if( fastSimulation == FastSimulation.DISABLED ) {
				
				Utils.copyFile(synthWrapperFile, dstSimWrapper);
			}
			else {
				File srcWrapperSim = new File(outputDir,
						GenUtils.getSequencerWrapperProjectName(wrapperName, memType, afi_switch) + "_fast_mode.v");
				srcWrapperSim.renameTo(dstSimWrapper);
			}

			// The sequencer and the defines file are copied in both modes.
			Utils.copyFile(sequencerFile, new File(simgenDir, sequencerFile.getName()));

			File definesFile = new File(outputDir, "alt_mem_phy_defines.v");
			Utils.copyFile(definesFile, new File(simgenDir, definesFile.getName()));
		}
		catch (IOException e) {
			throw new RuntimeException("Failed to copy design files to the simgen folder", e);
		}

        // Register the generated files and describe them to the plugin manager
        String hdl = OBJBASE().getFlowManager().getHdlType();
        try {
        	int fType = 1;
        	// The last NetlistFile argument follows the project HDL: 1 for VHDL and 2 otherwise;
        	// the two sequencer entries below fix it at 2 and 1 whatever the HDL.
        	int netlistFileType = hdl.equalsIgnoreCase( "vhdl" ) ? 1 : 2;
			res.add(new NetlistFile(StaticValues.getDesignFileName(GenUtils.getSequencerWrapperProjectName(wrapperName,memType,afi_switch),"Verilog"), 2, 1, 2));
			res.add(new NetlistFile(StaticValues.getDesignFileName(GenUtils.getSequencerProjectName(wrapperName, memType, afi_switch),"vhd"), 2, 1, 1));
			super.OBJBASE().getPluginManager().addGenerateTimeFile(GenUtils.getSequencerWrapperProjectName(wrapperName,memType,afi_switch) + ".v", "A wrapper file that calls the sequencer file, this file is for compilation.");
			super.OBJBASE().getPluginManager().addGenerateTimeFile(GenUtils.getSequencerProjectName(wrapperName, memType, afi_switch) + ".vhd", "Contains the sequencer used during calibration.");

            // A special instance for generating a copy of sequencer simgen init_file
            Generator simgenInitFileGenerator = null;
            try {
            	// The generator writes into the output directory; a GenerateFailed becomes a
            	// RuntimeException.
            	simgenInitFileGenerator = new SimgenInitializationFileGenerator(wrapperName, module);
                simgenInitFileGenerator.generate(outputDir);
            } catch (GenerateFailed e) {
            	throw new RuntimeException("Failed to generate simgen initialization file in " + simgenDir.getAbsolutePath());
            }

			// ext follows the project HDL, so the generated PLL, delay and dq_dqs files are looked
			// up as .vhd or .v to match.
			String ext = OBJBASE().getFlowManager().getHdlType()
					.equalsIgnoreCase("vhdl") ? ".vhd" : ".v";
			// Get the FPGA family from the module parameters
			IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(Utils.paramS(module, "family"));
			// Built from getModuleName, so it resolves to the netlist top plus "_alt_mem_phy.v".
			File concatenatedPhyFile = new File(outputDir, getModuleName()+".v");
			File altdqdqsFile = new File(outputDir, wrapperName
					+ "_alt_mem_phy_dq_dqs" + ext);
			File delayFile = new File(outputDir, wrapperName
					+ "_alt_mem_phy_delay" + ext);
			File pllFile = new File(outputDir, wrapperName
					+ "_alt_mem_phy_pll" + ext);
			File pllReconfigFile = new File(outputDir, wrapperName
					+ "_alt_mem_phy_reconfig" + ext);
			try {
				// The delay file is copied and registered only if it exists, while the PHY and PLL
				// files below are copied unconditionally, so a missing one throws.
				if (delayFile.isFile()) {
					Utils.copyFile(delayFile, new File(simgenDir, delayFile.getName()));
					res.add(new NetlistFile(StaticValues.getDesignFileName(
							wrapperName + "_alt_mem_phy_delay", hdl),
							2,
							fType, netlistFileType));
					super.OBJBASE().getPluginManager().addGenerateTimeFile(
							wrapperName + "_alt_mem_phy_delay" + ext,
							"Includes a delay module for simulation.");
				}
				Utils.copyFile(concatenatedPhyFile, new File(simgenDir,
						concatenatedPhyFile.getName()));
				Utils.copyFile(pllFile, new File(simgenDir, pllFile.getName()));
				if (pllReconfigFile.isFile())
					Utils.copyFile(pllReconfigFile, new File(simgenDir,
							pllReconfigFile.getName()));
				// The dq_dqs file is copied and registered only for families that use it, and the
				// same check is repeated after the copy block.
				if (GenUtils.usesAltDqDqs(family))
					Utils.copyFile(altdqdqsFile, new File(simgenDir,
							altdqdqsFile.getName()));
			} catch (IOException e) {
				throw new RuntimeException(
						"Failed to copying concatenated phy file to "
								+ simgenDir.getAbsolutePath(), e);
			}
			if (GenUtils.usesAltDqDqs(family)) {
				res.add(new NetlistFile(StaticValues.getDesignFileName(
						wrapperName + "_alt_mem_phy_dq_dqs", hdl),
						2,
						fType, netlistFileType));
				super.OBJBASE().getPluginManager().addGenerateTimeFile(
						wrapperName + "_alt_mem_phy_dq_dqs" + ext, "");// dq_dqs
			}
			// The top wrapper and the PLL entries use the project HDL, while the _alt_mem_phy
			// entry is always registered as Verilog.
			res.add(new NetlistFile(StaticValues.getDesignFileName(wrapperName, hdl),
					2,
					fType, netlistFileType));
			res.add(new NetlistFile(StaticValues.getDesignFileName(wrapperName
							+ "_alt_mem_phy", "Verilog"),
					2,
					fType, 2));
			res.add(new NetlistFile(StaticValues.getDesignFileName(wrapperName
					+ "_alt_mem_phy_pll", hdl),
					2,
					fType, netlistFileType));

			super.OBJBASE()
					.getPluginManager()
					.addGenerateTimeFile(
							wrapperName + "_alt_mem_phy.v",
							"Contains all modules of the ALTMEMPHY variation except for the sequencer.");
			super.OBJBASE()
					.getPluginManager()
					.addGenerateTimeFile(
							wrapperName + "_alt_mem_phy_pll" + ext,
							"The PLL megafunction file for your ALTMEMPHY variation.");
			super.OBJBASE()
					.getPluginManager()
					.addGenerateTimeFile(
							wrapperName + "_pin_assignments.tcl",
							"Contains I/O standard, drive strength, output enable grouping, and termination assignments for your ALTMEMPHY"
									+ " variation. If your top-level design pin names do not match the default pin names or a prefixed version"
									+ ", edit the assignments in this file.");
			super.OBJBASE()
					.getPluginManager()
					.addGenerateTimeFile(
							wrapperName + "_ddr_pins.tcl",
							"Contains procedures used in the "
									+ wrapperName
									+ "_report_timing.tcl file.");
			super.OBJBASE().getPluginManager().addGenerateTimeFile(
					wrapperName + "_report_timing.tcl",
					"Script that reports timing for your ALTMEMPHY"
							+ " variation during compilation.");
			super.OBJBASE().getPluginManager().addGenerateTimeFile(
					wrapperName + "_ddr_timing.sdc",
					"Contains timing constraints for your ALTMEMPHY variation.");
			super.OBJBASE().getPluginManager().addGenerateTimeFile(
					wrapperName + "_alt_mem_phy_pll.qip",
					"Quartus II IP file for the ALTPLL variation, containing "
							+ "the files associated with the ALTPLL"
							+ " megafunction.");

			// Reconfiguration files are registered only for Stratix II-family devices, even though
			// the copy above depends only on whether the file exists.
			if (DeviceFamilyTool.isStratix2Family(family)) {
				res
						.add(new NetlistFile(StaticValues.getDesignFileName(wrapperName
								+ "_alt_mem_phy_reconfig", hdl),
								2,
								fType, netlistFileType));
				super
						.OBJBASE()
						.getPluginManager()
						.addGenerateTimeFile(
								wrapperName + "_alt_mem_phy_reconfig" + ext,
								"The PLL reconfiguration block model.");
				super.OBJBASE().getPluginManager()
						.addGenerateTimeFile(
								wrapperName + "_alt_mem_phy_reconfig.qip",
								"Quartus II IP file for the ALTPLL_RECONFIG variation,"
										+ " containing the files associated with the ALTPLL_RECONFIG"
										+ " megafunction.");
			}
			super.OBJBASE().getPluginManager().addGenerateTimeFile(
					"alt_mem_phy_defines.v",
					"Contains constants used in the interface.");
			super.OBJBASE().getPluginManager().addGenerateTimeFile(
					wrapperName + ".ppf",
					"Pin planner file for your ALTMEMPHY variation.");
			// The clearbox note is registered only for the ARRIAII family.
			if (family.equals(IDeviceFamily.EDeviceFamily.ARRIAII))
				OBJBASE()
						.getPluginManager()
						.addGenerateTimeFile(
								wrapperName
										+ "_alt_mem_phy_dq_dqs.vhd_clearbox.txt",
								"Clearbox wysiwyg");
		} catch( NetlistInvalidTypeException e ) {
    		// NetlistFile construction errors are rethrown unchecked with the cause attached.
    		throw new RuntimeException( "ASSERT", e );
    	}

        return res.toArray(new NetlistFile[0]);
    }

    /**
     * Must run after getFiles: it removes the sequencer wrapper copy placed in the project
     * directory and the simgen init text file in the output directory.
     */
    public void onCompletion()
    {
    	File simgenDir = new File(super.OBJBASE().getFlowManager().getProjectDirectory());
		String wrapperName = super.OBJBASE().getFlowManager().getNetlistTop();
		EMemoryType memType = EMemoryType.fromString(Utils.paramS(module, "mem_if_memtype"));
				
		// The name is built with the same helper and arguments as in getFiles, so the module's
		// memory type and AFI mode must not change between the two calls.
		File wrapperFile = new File(simgenDir, GenUtils.getSequencerWrapperProjectName(wrapperName, memType,
				LocalInterfaceSettings.isAfiModeEnabled(module)) + ".v");
		// Only a wrapper that exists and then fails to delete throws; an absent wrapper is
		// skipped.
		if (wrapperFile.isFile() && !wrapperFile.delete()) {
			throw new RuntimeException("Failed to delete sequencer wrapper used for simgen");
		}
		
		File outputDir = new File(super.OBJBASE().getFlowManager().getOutputDirectory());
		File simgenInitFile = new File(outputDir, wrapperName + "_simgen_init.txt");
		// The result of this delete is ignored, so a missing or locked init file does not raise an
		// error.
		simgenInitFile.delete();
    }
}
