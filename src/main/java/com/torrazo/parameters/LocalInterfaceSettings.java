/*
 * Registers the local-interface parameters of a memory module and checks them together, reading
 * and writing values only through the shared module object. The two static helpers report the AFI
 * state and whether the user may choose it. Both the parameters' enablement hooks and validate
 * call them. validate both reports problems and rewrites phy_if_type_afi when the user may not
 * choose it, so the AFI checks after that rewrite read the value again. Only the error paths make
 * validate return false; warnings and info messages leave the result true.
 */
package com.torrazo.parameters;

import altera.util.EMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues;
import com.torrazo.imodule.NewXModel;

public class LocalInterfaceSettings extends ParameterGroup {

	/**
	 * Boolean.parseBoolean gives true only for the text "true" in any letter case, so a null,
	 * empty or other value counts as AFI off.
	 */
	public static boolean isAfiModeEnabled(IModule module) {
	    String value = module.getValueString("phy_if_type_afi");
	    boolean afi = Boolean.parseBoolean(value); 
	    return afi;
	}
	

	/**
	 * The double negation reduces to memType == DDR || memType == DDR2. DDR3, QDR2 and every other
	 * type give false, and validate then sets phy_if_type_afi itself.
	 */
	public static boolean isUserAllowedToChooseAfi(IModule module) {
	    String memTypeString = module.getValueString("mem_if_memtype");
        EMemoryType memType = EMemoryType.fromString(memTypeString);
		
		boolean user_allowed_to_choose_afi= ! (memType!=EMemoryType.DDR 
		        && memType!=EMemoryType.DDR2);		        
		return user_allowed_to_choose_afi;
	}
		

    public LocalInterfaceSettings(final IModule module) {
        super(module);
        addParameter(new Parameter<Boolean>("ctl_ecc_en",
                "Enable Error Code Correction", false)); 
        addParameter(new Parameter<Boolean>("clk_source_sharing_en", 
                "Enable the sharing of the pll clock in the case of a multi-ddr system", false){

                    // The value is read as a string here. Only a builder tool context equal to
                    // SOPC_BUILDER, ignoring case, enables clock sharing; any other context
                    // disables it.
                    @Override
                    public boolean isEnabled() {
                        String tool_context = parent.module.getValueString("tool_context");
                        if (tool_context.equalsIgnoreCase("SOPC_BUILDER"))
                            return true;
                        return false;
                    }});
        addParameter(new Parameter<String>("ref_clk_source", 
                "Reference clock source", "")); 
        addParameter(new Parameter<String>("shared_sys_clk_source", 
                "Sysclk source from DDR SDRAM clock-master. Only valid when clock source sharing is enabled", "")); 
        addParameter(new Parameter<Boolean>("user_refresh_en",
                "Enable User-Controlled Memory Refreshes", false)); 
        
        {
            Parameter<Boolean> p = new Parameter<Boolean>("local_if_type_avalon",
                    "Enable Avalon Memory Mapped Interface", true) {

                // For the element class "altmemphy", the memory-mapped interface is disabled for
                // QDR2 and QDR2P and otherwise enabled only while AFI is off. Every other element
                // class keeps it enabled.
                @Override
                public boolean isEnabled() {
                    if (parent.module.getElementClass().getName().equals("altmemphy")) {
                        final EMemoryType memType = EMemoryType.fromString(parent.module
                                .getValueString("mem_if_memtype"));

                		if (memType.equals(EMemoryType.QDR2) || memType.equals(EMemoryType.QDR2P)) {
                			return false;
                		}



                        return ! isAfiModeEnabled(parent.module);
                    } else {
                        return true; 
                    }
                    
                }
            };
            addParameter(p);
        }
        {
        	// This is enabled only where isUserAllowedToChooseAfi holds, that is for DDR and DDR2.
        	// The default of true is kept or overwritten by validate for the other types.
        	Parameter<Boolean> p = new Parameter<Boolean>("phy_if_type_afi","The user request for AFI", true) {
        	                          
    			@Override
    			public boolean isEnabled() {
    				return isUserAllowedToChooseAfi(parent.module);
    			}
        	};
        	addParameter(p);
            // has to be validated, as the validator changes this parameter
        }
        // The default is STANDALONE. validate reads this value as the enum, while the
        // clock-sharing hook above reads it as a string.
        addParameter(new Parameter<IModuleSetInitialParameterValues.EToolContext>("tool_context",
                        "Builder Tool", IModuleSetInitialParameterValues.EToolContext.STANDALONE));

        addParameter(new Parameter<Boolean>("ctl_autopch_en", "Enable Automatic Prechange",
                Boolean.FALSE));
        addParameter(new Parameter<Boolean>("ctl_self_refresh_en", "Enable Self Refresh",
                Boolean.FALSE));
        addParameter(new Parameter<Boolean>("ctl_powerdn_en", "Enable Powerdown requests",
                Boolean.FALSE));

    }

    @Override
    public boolean validate(final IMessageLogger logger) {
        boolean result = true;
        // Under the builder tool context, a disabled memory-mapped interface is only a warning and
        // does not fail validation.
        if (module.getValue("local_if_type_avalon", Boolean.class).equals(false)
                && module.getValue("tool_context",IModuleSetInitialParameterValues.EToolContext.class).equals(IModuleSetInitialParameterValues.EToolContext.SOPC_BUILDER)) {
            Utils
                    .warning(logger, module,
                            "To create a functional SOPC Builder system, you must select an Avalon Memory-Mapped interface.");
        }
        // The ECC check works as follows: a width of 144 passes because 144 % 72 == 0, while the
        // default width of 64 from the memory settings gives 64 % 72 == 64 and fails.
        if (module.getValue("ctl_ecc_en", Boolean.class).equals(true)
                && module.getValue("mem_if_dwidth", Integer.class) % 72 != 0) {
            Utils
                    .error(logger, module,
                            "Error detection and correction logic requires a memory interface width that is a multiple of 72 bits");
            result = false;
        }


        {
        	// The raw string is kept for the messages below, while the parsed enum drives the
        	// decisions.
        	String memtypeString = module.getValue("mem_if_memtype", String.class);
	        EMemoryType memType = EMemoryType.fromString(module.getValueString("mem_if_memtype"));
	        String familyString = module.getValue("family", String.class);
	        IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(familyString);

	        boolean is_user_allowed_to_choose_afi = isUserAllowedToChooseAfi(module);   
	        
	        
	        boolean afi = Boolean.parseBoolean(module.getValueString("phy_if_type_afi")); 
	        // When the user may not choose, AFI is forced to follow the memory type: on for DDR3,
	        // off for any other type. For example, QDR2 with AFI true is set to false, and DDR3
	        // with AFI false is set to true.
	        if ( ! is_user_allowed_to_choose_afi){
	        	if (! afi && memType.equals(EMemoryType.DDR3)){
	        		module.setValue("phy_if_type_afi",true);
	        		//todo add message about having automatically changed the afi to ON
	        	} else if (afi && ! memType.equals(EMemoryType.DDR3)){
	        		module.setValue("phy_if_type_afi",false);
	        		//todo add message about having automatically changed the afi to OFF
	        	}
	        }
	        // The value is read again because the block above may have just changed it, and the
	        // messages below must describe the final value.
	        afi = Boolean.parseBoolean(module.getValueString("phy_if_type_afi"));	        
	        boolean levelling = module.getValue("levelling", Boolean.class);
	        boolean isStratix3Ddr3NonLevelingAllowed = ((NewXModel)module).readINI.isStratix3Ddr3NonLevellingAfiSequencerAllowed();
	        
	        boolean sequencerUsesLevelling = levelling;
	        	        
	        // With AFI on, leveling gives a hint about discrete devices, and no leveling gives a
	        // DIMM hint only for DDR3 outside Arria II. With AFI off, only DDR and DDR2 get a
	        // warning.
	        if (afi) {
	        	//for DDR3 there exists an AFI with/withouth levelling
	        	if (sequencerUsesLevelling){
	                Utils.info(logger, module, "The design uses the "+ memtypeString +" AFI sequencer with leveling when targeting a "+ memtypeString +" DIMM configuration."+
			                " To use the "+ memtypeString +" sequencer without levelling for a " + memtypeString + " component interface, you must " +
			                "select \"Discrete Device\" as the memory format.");
	        	} else {
	        		if (memType== EMemoryType.DDR3 && family != IDeviceFamily.EDeviceFamily.ARRIAII ){
		                Utils.info(logger, module,"The design uses the "+ memtypeString +" AFI sequencer for " + memtypeString + " without leveling configurations."+
		                " If you require leveling functionality for " + memtypeString + " components with a board layout like a DIMM or an actual "+ memtypeString + " DIMM," +
		                		" you must select \"Unbuffered DIMM\" as the memory format.");
	        		}
	        	}
	        } else {
	        	if (    memType==EMemoryType.DDR 
	        			||  memType==EMemoryType.DDR2
	        	){       		
	        		Utils.warning(logger, module, "The design uses the non-AFI sequencer. Altera recommends using the AFI sequencer.");           
	        	}
	        }
	        
	        //for Arria II
	        String chip_or_dimm = module.getValue("chip_or_dimm", String.class);
	        // chip_or_dimm is matched case-insensitively by substring. So "Unbuffered DIMM", the
	        // default in the memory settings, triggers this error for DDR3 on Arria II.
	        if (family==IDeviceFamily.EDeviceFamily.ARRIAII && memType==EMemoryType.DDR3 && chip_or_dimm.toLowerCase().indexOf	("dimm")!=-1){
	            Utils.error(logger, module,memtypeString + " is only supported in without leveling configurations for "+
	            		Utils.quartusDeviceName(family) + " devices. You must select \"Discrete Device\" as the memory"
	            		+" format.");
	            result = false;
	        }   
	        
	        
	        String gui_name = module.getElementClass().getName();
	        String burst_length = module.getValueString("mem_bl");
	        
	        // mem_bl is compared as text, so only the exact string "8" applies. For DDR or DDR2, a
	        // non-altmemphy class with AFI on fails, and so does altmemphy with AFI off.
	        if (burst_length.equals("8") 
	        		&& ( memType.equals(EMemoryType.DDR) || memType.equals(EMemoryType.DDR2)) 
	        		&& (  ! gui_name.equals("altmemphy") || ! afi ) ){
        		//check that it uses the altmemphy and that it uses the AFI. else signal an error
        		Utils.error(logger, module, "Burst length of 8 for DDR and DDR2 SDRAM is only supported for the ALTMEMPHY with the AFI.");
        		result = false;
	        }   
        }
        
        {

            boolean clk_source_sharing_en = module.getValue("clk_source_sharing_en", Boolean.class);
            
            // controller cores carry "ddr" in their element class name
            boolean controller = module.getElementClass().getName().indexOf("ddr") !=-1;
            // This only adds an info message. module.getName() names this instance, and
            // shared_sys_clk_source names the master it takes clocks from.
            if (clk_source_sharing_en && controller ){
            	String slave = module.getName();
            	String master = module.getValueString("shared_sys_clk_source");
            	Utils.info(logger, "After Quartus Compilation, check the \"PLL Usage\" report to make sure that the PLL outputs are merged correctly. " +
            			"Your master controller ("+master+") should have two more PLL related clocks than your (" +
            			slave+") controller (this report is in \"Compilation Report > Fitter > Resource Section\").");
            }
            
        }
        
        
        
        return result;
    }
}
