/*
 * Adapts a DDR controller parameter model to the netlist flow. The constructor creates a module
 * instance and caches its parameter descriptors. createDerivedPrivates then loads the stored
 * private values into that module, converting each by its declared type. The module's values drive
 * everything else: getPorts turns its smart ports into netlist ports and ties off absent ones.
 * getFiles picks the controller, wrapper and optional ECC sources by memory type and ECC setting,
 * copies them into the project directory, registers extra generated files and returns the netlist
 * file list. onCompletion later deletes the wrapper copy that getFiles put in the project
 * directory.
 */
package altera.ipbu.flowbase.netlist.model;

import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.netlist.NetlistConstant;
import altera.ipbu.flowbase.netlist.NetlistFile;
import altera.ipbu.flowbase.netlist.NetlistPort;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;
import altera.util.EMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.imodule.NewDDRClass;
import com.torrazo.imodule.NewDDRModel;
import com.torrazo.parameters.types.FastSimulation;
import com.torrazo.ports.common.SmartPort;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Vector;

/**
 * Model whose state lives in the wrapped module rather than in fields of its own; the base class
 * supplies the stored privates and the flow and plugin managers reached through OBJBASE().
 */
public class DDRControllerMVCModel extends ModelBaseClass {

    /**
     * Descriptors read once in the constructor; deserializePrivates walks them in this order to
     * know each parameter's name and type.
     */
    Collection<IParameterDescriptor> parameterDescriptors;
    /**
     * Module created by the constructor and never replaced; every port, file and completion
     * decision reads its parameter values.
     */
    IModule module;

    public DDRControllerMVCModel () {

        // The module is built from a class object created with a null argument, so the descriptors
        // below come from a fresh instance with its own defaults.
        NewDDRClass clazz = new NewDDRClass(null);
        module = clazz.newInstance();
        parameterDescriptors = module.getParameterDescriptors();
    }

    /**
     * Copies each descriptor's stored private into the module, reading from m_baseModelPrivates,
     * so those privates must be loaded before this runs.
     */
    private void deserializePrivates () {
        for (IParameterDescriptor pd : parameterDescriptors) {
            String parameterName = pd.getName();
            try {
                Type clsType = pd.getType();
                NetlistPrivate netlistPrivate = m_baseModelPrivates.getPrivate(parameterName);
                String value = netlistPrivate.getValue();


                // Both primitive and boxed classes are compared because a descriptor may report
                // either form for the same kind of parameter.
                if(clsType == int.class || clsType == Integer.class) {
                    // A non-numeric value makes the Integer constructor throw
                    // NumberFormatException; the catch below reports it and the loop moves on.
                    module.setValue(parameterName, new Integer(value));
                }
                else if(clsType == double.class || clsType == Double.class) {
                    module.setValue(parameterName, new Double(value));
                }
                else if(clsType == String.class) {
                    module.setValueString(parameterName, value);
                }
                else if(clsType == boolean.class || clsType == Boolean.class) {
                    // Stored booleans may be "1" or "0"; those map directly, e.g. "1" gives true.
                    if( ("1".equals(value)) ||
                            ("0".equals(value))   ) {
                        if("1".equals(value))
                            module.setValue(parameterName, true);
                        else
                            module.setValue(parameterName, false);
                    }
                    else {
                        // Any other text goes to the Boolean constructor, which yields true only
                        // for "true" in any letter case; for example "yes" becomes false.
                        module.setValue(parameterName, new Boolean(value));
                    }
                }
                else if (pd.getType().isEnum()) {
                  // The stored text must match an enum constant name exactly, otherwise valueOf
                  // throws and the parameter keeps its current value.
                  module.setValue(parameterName, Enum.valueOf(pd.getType(), value));
                }
                else {
                    // Unsupported types throw here, but the catch below handles this too, so the
                    // loop never stops early.
                    throw new RuntimeException("Cannot deserialize private: " + parameterName + " as it had unknown type " + clsType.toString());
                }
            }
            catch (Exception e) {
                // Every failure lands here, whether the lookup, a conversion or the unknown-type
                // throw, and all are reported with this same message; the module keeps its prior
                // value for that parameter.
                System.out.println(parameterName + " not found in Privates");
            }
        }
    }
    
    protected void createDerivedPrivates () {
        // Values must be in the module before listeners are told, so the hook sees the loaded
        // state.
        deserializePrivates();
        onNotifyListener();
    }

    public IModule getModule(){return this.module; }  
    /**
     * Empty hook called after deserialization; subclasses can override it to react to the loaded
     * values.
     */
    protected void onNotifyListener() {}

    /**
     * Writes through a cast, so the base privates object must implement the writeable private
     * interface or a ClassCastException is thrown.
     */
    protected void addModifyPrivate( NetlistPrivate prvt )
    {
        ((NetlistWriteablePrivateInterface)m_baseModelPrivates).addModifyPrivate(prvt);
    }

    public String getModuleName() {
        try {
            // The name is derived from the flow's top-level netlist name; for example, top "mytop"
            // gives "mytop_controller_phy".
            String topLevelModuleName = super.OBJBASE().getFlowManager().getNetlistTop();
            return topLevelModuleName + "_controller_phy";
        } catch (Exception e) {
            // Any failure reaching the flow manager is printed and null is returned, so callers
            // must handle a null name.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Validates the name first: null or empty throws NullPointerException, while a valid name with
     * no match, or a null port list, throws EntryNotFoundException.
     */
    public NetlistPort getPort( String szName ) throws NullPointerException, EntryNotFoundException {

        if( szName != null && szName.length() >= 1 ) {
            NetlistPort[] ports = this.getPorts();
            if( ports != null ) {
                for(int i = 0; i < ports.length; i++ ) {
                    // Returns the first port in getPorts order for which equals reports a match
                    // with the given name.
                    if( ports[i].equals( szName )) {
                        return ports[i];
                    }
                }
            }
            throw new EntryNotFoundException( "Port " + szName + " not found" );
        }

        throw new NullPointerException( "Null or Empty Port Name" );
    }
    public NetlistPort[] getPorts() {
        try {
            // Guards against a module that is not a DDR controller; the lowercased class name must
            // begin with "altmemddr", and a mismatch throws, which the catch turns into a null
            // result.
            if(! module.getElementClass().getName().toLowerCase().startsWith("altmemddr")) {
                throw new RuntimeException(
                        "Incorrect MVCModel class loaded for wizard " +
                                module.getElementClass().getName());
            }

            // The cast relies on the class-name check above having admitted only modules of this
            // model type.
            Collection<SmartPort> smartPorts = ((NewDDRModel) module).getSmartPorts();

            Vector<NetlistPort> vPorts = new Vector<NetlistPort>();
            NetlistPort ipbPort;
            for(SmartPort smartPort : smartPorts) {

                // Absent ports still go into the netlist so the interface keeps its full shape,
                // but they get a fixed connection.
                if(smartPort.isPresent() == false) {
                    // Absent ports are tied off: inputs to gnd, outputs and bidirs left open.
                    String connectTo = null;
                    if(smartPort.getDirection().equals(IPort.Direction.Input))
                        connectTo = "gnd";
                    else if(smartPort.getDirection().equals(IPort.Direction.Output) ||
                            smartPort.getDirection().equals(IPort.Direction.Bidir)) {
                        connectTo = "open";
                    }
                    else {
                        // Only Input, Output and Bidir are tied off; any other direction aborts
                        // the whole list through the catch below.
                        throw new RuntimeException("Unknown direction " + smartPort.getDirection().toString() +
                                " of port " + smartPort.getName());
                    }
                    // A one-bit STD_LOGIC_VECTOR gets explicit bounds width-1 and 0, so width 1
                    // gives the range 0 down to 0 instead of the width-only form used for other
                    // ports.
                    if(smartPort.getWidth() == 1 &&
                            smartPort.getVhdlType().equals(IPort.VhdlType.STD_LOGIC_VECTOR)) {
                        // for single bit vectors
                        ipbPort = new NetlistPort(smartPort.getName(), getNetlistDirection(smartPort.getDirection()),
                                smartPort.getWidth()-1, 0, connectTo);                        
                    }
                    else {
                        ipbPort = new NetlistPort(smartPort.getName(), getNetlistDirection(smartPort.getDirection()),
                                smartPort.getWidth(), connectTo);
                    }
                }
                else {

                    // Same single-bit vector rule as for absent ports, but with no connection
                    // argument, leaving the port for normal wiring.
                    if(smartPort.getWidth() == 1 &&
                            smartPort.getVhdlType().equals(IPort.VhdlType.STD_LOGIC_VECTOR)) {
                        // for single bit vectors
                        ipbPort = new NetlistPort(smartPort.getName(), getNetlistDirection(smartPort.getDirection()),
                                smartPort.getWidth()-1, 0);
                    }
                    else {
                        ipbPort = new NetlistPort(smartPort.getName(), getNetlistDirection(smartPort.getDirection()),
                                smartPort.getWidth());
                    }
                }

                // Add the port to be used to create the netlist
                vPorts.add(ipbPort);
            }
            // Logs the full port list each time ports are built.
            System.out.println("DDR_HP Returning list of Ports to IPTB");
            System.out.println(vPorts.toString());

            // The array argument only fixes the element type; when the list holds one or more
            // ports, the result is sized to the list.
            return vPorts.toArray( new NetlistPort[ 1 ] );
        } catch (Exception e) {
            // Any failure, including the class check, is printed and null is returned; getPort
            // treats a null list as no match.
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Maps port directions to the integer codes NetlistPort takes: Input 1, Output 2, Bidir 3,
     * anything else 0.
     */
    private int getNetlistDirection(IPort.Direction direction) {
        switch (direction) {
            case Input:
                return 1;
            case Output:
                return 2;
            case Bidir:
                return 3;
            default:
                return 0;
        }
    }


    /**
     * Same validation as getPort, but getConstants is always empty, so any non-empty name ends in
     * EntryNotFoundException.
     */
    public NetlistConstant getConstant(String szName) throws NullPointerException, EntryNotFoundException {
        if( szName != null && szName.length() >= 1 )
        {
            NetlistConstant[] constants = this.getConstants();
            if( constants != null )
            {
                for( int i = 0; i < constants.length; i++ )
                {
                    if( constants[i].equals( szName ))
                        return constants[i];
                }
            }
            throw new EntryNotFoundException( "Constant " + szName + " not found" );
        }

        throw new NullPointerException( "Null or Empty Constant Name" );
    }
    public NetlistConstant[] getConstants() {
        return new NetlistConstant[0];
    }

    /**
     * Matches file names ignoring case; null or empty names throw NullPointerException, and names
     * with no match throw EntryNotFoundException.
     */
    public NetlistFile getFile( String szFileName ) throws EntryNotFoundException, NullPointerException {
        if( szFileName != null && szFileName.length() >= 1 ) {
            NetlistFile[] files = getFiles();

            if( files != null ) {
                for( int i = 0; i < files.length; i++ ) {
                    if( files[i].getName().equalsIgnoreCase( szFileName ))
                        return files[i];
                }
            }

            throw new EntryNotFoundException( "Entry " + szFileName + " not found in NetlistFile list" );
        }

        throw new NullPointerException( "Null or Empty string for NetlistFile name" );
    }

    /**
     * Besides returning the file list, this copies design files into the project directory and
     * registers generated files with the plugin manager, so each call has side effects.
     */
    public NetlistFile[] getFiles () {

        String wrapperName = super.OBJBASE().getFlowManager().getNetlistTop();
        // The project directory serves as the simulation staging folder; sources are read from the
        // output directory.
        File simgenDir = new File(super.OBJBASE().getFlowManager().getProjectDirectory());
        File outputDir = new File(super.OBJBASE().getFlowManager().getOutputDirectory());
        // The memory type string in the module selects every file name below.
        EMemoryType memtype = EMemoryType.fromString(
                module.getValueString("mem_if_memtype"));
        File encryptedFile = null;
        // DDR3 uses its own encrypted controller source; every other memory type uses the DDR one.
        if (memtype.equals(EMemoryType.DDR3)) {
            encryptedFile = new File(outputDir, "auk_ddr3_hp_controller.vhd");
        } else {
            encryptedFile = new File(outputDir,
                    "auk_ddr_hp_controller.vhd");
        }
        File wrapperFile = null;
        File eccFile = null;

        switch (memtype) {
            case DDR:
            case DDR2:
                if ( module.
                        getValue("ctl_ecc_en", Boolean.class)) {
                    wrapperFile = new File(outputDir, wrapperName + "_auk_ddr_hp_controller_ecc_wrapper" + ".v");
                    eccFile = new File(outputDir, "altmemecc.vhd");
                } else {
                    wrapperFile = new File(outputDir, wrapperName + "_auk_ddr_hp_controller_wrapper" + ".v");
                    // eccFile stays null without ECC, which is what later skips the ECC copy.
                    eccFile = null;
                }
                break;
            case DDR3:
                if ( module.
                        getValue("ctl_ecc_en", Boolean.class)) {
                    wrapperFile = new File(outputDir, wrapperName + "_auk_ddr3_hp_controller_ecc_wrapper" + ".v");
                    eccFile = new File(outputDir, "altmemecc.vhd");
                } else {
                    wrapperFile = new File(outputDir, wrapperName + "_auk_ddr3_hp_controller_wrapper" + ".v");
                }
                break;
            default:
                break;
        }

        try {
            System.out.println("######## " + encryptedFile.getAbsolutePath() +
                    " to " + new File(simgenDir, encryptedFile.getName()).getAbsolutePath());
            // The encrypted controller is copied under its own name into the project directory.
            Utils.copyFile(encryptedFile, new File(simgenDir, encryptedFile.getName()));
            switch (memtype) {
                case DDR:
                case DDR2:
                    if ( module.
                            getValue("fast_simulation_en", FastSimulation.class) != FastSimulation.DISABLED) {
                        if ( module.
                                getValue("ctl_ecc_en", Boolean.class)) {
                            File wrapperFileFastSim = new File(outputDir, wrapperName + "_auk_ddr_hp_controller_ecc_wrapper_fast_mode" + ".v");
                            wrapperFileFastSim.renameTo(new File(simgenDir, wrapperFile.getName()));
                        } else {
                            File wrapperFileFastSim = new File(outputDir, wrapperName + "_auk_ddr_hp_controller_wrapper_fast_mode" + ".v");
                            wrapperFileFastSim.renameTo(new File(simgenDir, wrapperFile.getName()));
                        }
                    } else {
                        // With fast simulation disabled, the regular wrapper is copied instead,
                        // leaving the original in the output directory.
                        Utils.copyFile(wrapperFile, new File(simgenDir, wrapperFile.getName()));
                    }
                    // falls through to the DDR3 handling
                case DDR3:
                    // Same fast-mode choice as the DDR case, using the DDR3 file names.
                    if (module.getValue("fast_simulation_en", FastSimulation.class) != FastSimulation.DISABLED) {
                        if (module.getValue("ctl_ecc_en", Boolean.class)) {
                            File wrapperFileFastSim = new File(outputDir,
                                    wrapperName + "_auk_ddr3_hp_controller_ecc_wrapper_fast_mode" + ".v");
                            wrapperFileFastSim.renameTo(new File(simgenDir, wrapperFile.getName()));
                        } else {
                            File wrapperFileFastSim = new File(outputDir,
                                    wrapperName + "_auk_ddr3_hp_controller_wrapper_fast_mode" + ".v");
                            wrapperFileFastSim.renameTo(new File(simgenDir, wrapperFile.getName()));
                        }
                    } else {
                        Utils.copyFile(wrapperFile, new File(simgenDir, wrapperFile.getName()));
                    }
                    break;
                default:
                    break;
            }

            // The ECC source is copied only when it was selected above, which happens only with
            // ECC enabled.
            if (eccFile != null) {
                Utils.copyFile(eccFile, new File(simgenDir, eccFile.getName()));
            }

        } catch (IOException e) {
            // A copy failure aborts file generation, with the IOException kept as the cause.
            throw new RuntimeException("Failed to copy design files to the simgen folder", e);
        }
        NetlistFile controller = null;
        NetlistFile wrapper = null;
        NetlistFile ecc = null;
        try {
            switch (memtype) {
                case DDR:
                case DDR2:
                    // Netlist entries use design file names from StaticValues rather than the
                    // absolute paths built above; the controller and ECC are VHDL and the wrapper
                    // is Verilog.
                    controller = new NetlistFile(StaticValues.getDesignFileName("auk_ddr_hp_controller", "vhd"), 2, 1, 1);
                    if (module.
                            getValue("ctl_ecc_en", Boolean.class)) {
                        ecc = new NetlistFile(StaticValues.getDesignFileName("altmemecc", "vhd"), 2, 1, 1);
                        wrapper = new NetlistFile(StaticValues.getDesignFileName(wrapperName + "_auk_ddr_hp_controller_ecc_wrapper", "verilog"),
                                2, 1, 2);
                    } else {
                        wrapper = new NetlistFile(StaticValues.getDesignFileName(wrapperName + "_auk_ddr_hp_controller_wrapper", "verilog"),
                                2, 1, 2);
                    }

                    break;
                case DDR3:
                    controller = new NetlistFile(StaticValues.getDesignFileName("auk_ddr3_hp_controller", "vhd"), 2, 1, 1);
                    if (module.
                            getValue("ctl_ecc_en", Boolean.class)) {
                        ecc = new NetlistFile(StaticValues.getDesignFileName("altmemecc", "vhd"), 2, 1, 1);
                        wrapper = new NetlistFile(StaticValues.getDesignFileName(wrapperName + "_auk_ddr3_hp_controller_ecc_wrapper", "verilog"),
                                2, 1, 2);
                    } else {
                        wrapper = new NetlistFile(StaticValues.getDesignFileName(wrapperName + "_auk_ddr3_hp_controller_wrapper", "verilog"),
                                2, 1, 2);
                    }
                default:
                    break;
            }
        } catch (NullPointerException e) {
            // A null pointer is rethrown unchanged, while an invalid type is only printed, which
            // leaves the affected entries null in the returned array.
            throw e;
        } catch (NetlistInvalidTypeException e) {
            e.printStackTrace();
        }

        // Any HDL setting other than "vhdl" (ignoring case) gets the Verilog extension "v" for the
        // example files below.
        String hdl = OBJBASE().getFlowManager().getHdlType();
        if (hdl.equalsIgnoreCase("vhdl")) {
            hdl = "vhdl";
        } else {
            hdl = "v";
        }

        switch (memtype) {
            case DDR:
            case DDR2:
                // The controller's OpenCore Plus and encrypted source files are registered under
                // DDR names for DDR and DDR2, and under DDR3 names for DDR3.
                super.OBJBASE().getPluginManager().addGenerateTimeFile(
                        "auk_ddr_hp_controller.ocp", "An OpenCore Plus file, for time limited or tethered hardware evaluation.");
                super.OBJBASE().getPluginManager().addGenerateTimeFile(
                        "auk_ddr_hp_controller.vhd", "Encrypted source code for the controller.");
                break;
            case DDR3:
                super.OBJBASE().getPluginManager().addGenerateTimeFile(
                        "auk_ddr3_hp_controller.ocp", "An OpenCore Plus file, for time limited or tethered hardware evaluation.");
                super.OBJBASE().getPluginManager().addGenerateTimeFile(
                        "auk_ddr3_hp_controller.vhd", "Encrypted source code for the controller.");
                break;
            default:
                break;
        }

        // Example and helper files are registered for every memory type, each named from the
        // top-level name plus the HDL extension.
        super.OBJBASE().getPluginManager().addGenerateTimeFile(
                wrapperName + "_example_driver." + hdl, "Example self-checking test generator that matches your variation.");
        super.OBJBASE().getPluginManager().addGenerateTimeFile(
                wrapperName + "_example_top." + hdl, "Example top level design file that you should set as your Quartus II project top level. Instantiates the example driver and the controller.");
        super.OBJBASE().getPluginManager().addGenerateTimeFile(
                wrapperName + "_example_top.sdc", "Example Synopsys Design Constraints file for paths in the example top level.");
        super.OBJBASE().getPluginManager().addGenerateTimeFile(
                wrapperName + "_advisor.ipa", "IP Advisor file that matches your variation. Used by the IP Advisor feature in the Quartus II software.");
        super.OBJBASE().getPluginManager().addGenerateTimeFile(
                wrapperName + "_ex_lfsr8." + hdl, "Example linear feedback shift register that is used to generate the pseudo-random test data for the example driver.");
        // The "testbench | " prefix is part of the registered name and marks this file as
        // testbench material.
        super.OBJBASE().getPluginManager().addGenerateTimeFile("testbench | " +
                        wrapperName + "_example_top_tb." + hdl, "Example testbench that instantiates the example top level design file and the example memory model.");
        super.OBJBASE().getPluginManager().addGenerateTimeFile("testbench | " +
                        wrapperName + "_mem_model." + hdl, "A simple example memory model that matches your variation.");
        super.OBJBASE().getPluginManager().addGenerateTimeFile("testbench | " +
                        wrapperName + "_full_mem_model." + hdl, "Memory model that allocates memory for all available addresses.");
        super.OBJBASE().getPluginManager().addGenerateTimeFile(
                wrapperName + "_pin_assignments.tcl", "TCL script");

        // ECC is read again from the module, and the array order is wrapper, controller, then ECC
        // when it is enabled.
        if (module.getValue("ctl_ecc_en", Boolean.class)) {
            return new NetlistFile[]{wrapper, controller, ecc};
        } else {
            return new NetlistFile[]{wrapper, controller};
        }
    }

    /**
     * Cleans up after generation by deleting the wrapper copy that getFiles put in the project
     * directory.
     */
    public void onCompletion() {
        File simgenDir = new File(super.OBJBASE().getFlowManager().getProjectDirectory());
        String wrapperName = super.OBJBASE().getFlowManager().getNetlistTop();
        File wrapperFile = null;
        EMemoryType memtype = EMemoryType.fromString(
                module.getValueString("mem_if_memtype"));

        // Delete the controller wrapper used for simgen
        if (memtype.equals(EMemoryType.DDR3)) {
            if (module.getValue("ctl_ecc_en", Boolean.class)) {
                wrapperFile = new File(simgenDir, wrapperName + "_auk_ddr3_hp_controller_ecc_wrapper" + ".v");
            } else {
                wrapperFile = new File(simgenDir, wrapperName + "_auk_ddr3_hp_controller_wrapper" + ".v");
            }
        } else {
            if (module.getValue("ctl_ecc_en", Boolean.class)) {
                wrapperFile = new File(simgenDir, wrapperName + "_auk_ddr_hp_controller_ecc_wrapper" + ".v");
            } else {
                wrapperFile = new File(simgenDir, wrapperName + "_auk_ddr_hp_controller_wrapper" + ".v");
            }
        }

        // A missing wrapper is not an error; only a wrapper that exists but cannot be deleted
        // throws.
        if (true == wrapperFile.isFile()) {
            if (false == wrapperFile.delete()) {
                throw new RuntimeException("Failed to delete controller wrapper used for simgen");
            }
        }
    }
}
