/*
 * Validates a memory controller module's clock wiring against the system it sits in.
 * getDependencies walks the parent system from the refclk port and, when clk_source_sharing_en is
 * set, from the shared_sys_clk and sysclk ports, returning the non-port elements found.
 * validateWithParent builds the same view from a dependency collection, then hands off to
 * updateClockSlave when clock sharing is on or updateClockMaster when it is off. Both record the
 * refclk driver's module name in ref_clk_source and check its frequency; the slave path also
 * records the controller feeding shared_sys_clk and checks it through validateMaster.
 */
package com.torrazo.imodule;

import altera.util.EMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IElementValidateWithParent;
import com.torrazo.sopcmodel.ensemble.EnsembleWalker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DDRSystemValidation implements IElementValidateWithParent {
	private IModule model;
    public DDRSystemValidation(IModule model){
        this.model  = model;
    }
    public static DDRSystemValidation create(IModule model)  {
        return new DDRSystemValidation(model);
    }
    
	/**
	 * Port names are compared case-insensitively; if two ports match the same name, the later
	 * one's walk result replaces the earlier. The sharing flag is read only for ports whose name
	 * already matched, because && stops early.
	 */
	public Collection<IElement> getDependencies(IModule parent) {
		// collect the elements connected to the DDR clock ports
		final EnsembleWalker systemTraverser = EnsembleWalker.create(parent);
		Collection<IElement> dependencies = new ArrayList<IElement>();
		final List<IConnectionPoint> cpList = model.getConnectionPoints(); 
		List<EnsembleWalker.ElementInfo> refClkMasteringInfos = new ArrayList<EnsembleWalker.ElementInfo>();
		List<EnsembleWalker.ElementInfo> sysClkInMasteringInfos = new ArrayList<EnsembleWalker.ElementInfo>();
        List<EnsembleWalker.ElementInfo> sysClkMasteredInfos = new ArrayList<EnsembleWalker.ElementInfo>();
        
		for (IConnectionPoint cp : cpList) {
			if(cp.getName().equalsIgnoreCase("refclk"))
				  refClkMasteringInfos = systemTraverser.getMasteringInfos(cp);
			if (cp.getName().equalsIgnoreCase("shared_sys_clk") && model.getValue("clk_source_sharing_en", Boolean.class))       
	            sysClkInMasteringInfos = systemTraverser.getMasteringInfos(cp);
	        if(cp.getName().equalsIgnoreCase("sysclk") && model.getValue("clk_source_sharing_en", Boolean.class))
                sysClkMasteredInfos = systemTraverser.getMasteredInfos(cp);
        }	
		// Connection points in the walk results are skipped so only whole elements become
		// dependencies; the same element can be added more than once when several lists contain
		// it.
		if (refClkMasteringInfos.size() != 0) {
            for (EnsembleWalker.ElementInfo masteringInfo : refClkMasteringInfos) {
            	IElement masteringElement = masteringInfo.getElement();
            	if(masteringElement instanceof IConnectionPoint)
            		continue;
            	dependencies.add(masteringElement);
            }
         }
		if (sysClkInMasteringInfos.size() != 0) {
            for (EnsembleWalker.ElementInfo masteringInfo : sysClkInMasteringInfos) {
            	IElement masteringElement = masteringInfo.getElement();
            	if(masteringElement instanceof IConnectionPoint)
            		continue;
            	dependencies.add(masteringElement);
            }
         }
		 // For sysclk the walk goes the other way, collecting what this port masters rather than
		 // what masters it.
		 if (sysClkMasteredInfos.size() != 0) {
	            for (EnsembleWalker.ElementInfo masteredInfo : sysClkMasteredInfos) {
	            	IElement masteredElement = masteredInfo.getElement();
	            	if(masteredElement instanceof IConnectionPoint)
	            		continue;
	            	dependencies.add(masteredElement);
	            }
         }

		 return dependencies;
	}


    /**
     * The walker here is built from the given dependency collection, not from a parent module, so
     * only those elements are visible to the port walks.
     */
    public boolean validateWithParent(Collection<IElement> dep, IMessageLogger logger) {
    	final EnsembleWalker systemTraverser = EnsembleWalker.create(dep);
    	boolean result = true;
    	boolean clockSlave = false;
    	final List<IConnectionPoint> cpList = model.getConnectionPoints();
        IConnectionPoint refClkConnectionPoint = null;
        IConnectionPoint sysClkInConnectionPoint = null;
        IConnectionPoint sysClkConnectionPoint = null;
        List<EnsembleWalker.ElementInfo> refClkMasteringInfos = new ArrayList<EnsembleWalker.ElementInfo>();
        List<EnsembleWalker.ElementInfo> sysClkInMasteringInfos = new ArrayList<EnsembleWalker.ElementInfo>();
        List<EnsembleWalker.ElementInfo> sysClkMasteredInfos = new ArrayList<EnsembleWalker.ElementInfo>();
        
        if(model.getValue("clk_source_sharing_en", Boolean.class))
        	clockSlave = true;

        for (IConnectionPoint cp : cpList) {
        	if(cp.getName().equalsIgnoreCase("refclk")) {
        		refClkConnectionPoint = cp;
    			refClkMasteringInfos = systemTraverser.getMasteringInfos(cp);
        	}
        	if (cp.getName().equalsIgnoreCase("shared_sys_clk") && clockSlave) {
        		sysClkInConnectionPoint = cp;
                sysClkInMasteringInfos = systemTraverser.getMasteringInfos(cp);
        	}
        	if(clockSlave && cp.getName().equalsIgnoreCase("sysclk")) {
        		sysClkConnectionPoint = cp;
                sysClkMasteredInfos = systemTraverser.getMasteredInfos(cp);
        	}
        }
        
        // With sharing on, anything driven by sysclk is reported through Utils.error, but result
        // is not set to false and checking continues.
        if((sysClkMasteredInfos.size() != 0) && (clockSlave)) {
			 Utils.error(logger, "When you turn on \"Use Clock from another controller\", do not connect " + sysClkConnectionPoint.getName() + ".");
        }
        
        // When nothing drives refclk or shared_sys_clk, returns true at once without touching
        // ref_clk_source or shared_sys_clk_source, so their earlier values stay.
        if ((refClkMasteringInfos.size() == 0) && (sysClkInMasteringInfos.size() == 0))
            return result;
        
        if (clockSlave) {
           return updateClockSlave(sysClkInConnectionPoint, refClkConnectionPoint, refClkMasteringInfos, sysClkInMasteringInfos, logger);
        } else {
           return updateClockMaster(refClkConnectionPoint, refClkMasteringInfos, logger);
        }
    }
	      
    /**
     * The refclk section must run first: validateMaster compares the master's ref_clk_source with
     * this model's, which that section has just rewritten.
     */
    private boolean updateClockSlave(IConnectionPoint sysClkInCP, IConnectionPoint refClkCP, 
    		                         List<EnsembleWalker.ElementInfo> refClkMasteringInfos,
    		                         List<EnsembleWalker.ElementInfo> sysClkInMasteringInfos,
    		                         IMessageLogger logger) {
    	boolean result = true;
    	boolean refClkUpdated = false;
    	
    	/* Construct logic for refclk port */
    	if (refClkMasteringInfos.size() != 0) {
            for (EnsembleWalker.ElementInfo masteringInfo : refClkMasteringInfos) {
            	IElement masteringElement = masteringInfo.getElement();
            	if(masteringElement instanceof IConnectionPoint) {
            	   	String name = ((IConnectionPoint)masteringElement).getModule().getName();
            	   	if ((((IConnectionPoint)masteringElement).getType().equals("clock")) && (!refClkUpdated)) {
            	   		/* connected as clock - start */
            	   		model.setValueString("ref_clk_source", name);
                        refClkUpdated = true;
                        
                        // Converts MHz to Hz before comparing with the driver's clockRate: 125.0
                        // becomes 125000000, and 33.333 becomes 33333000 after rounding. A
                        // mismatch goes to Utils.error but leaves result unchanged.
                        long pll_ref_clk_long = Math.round(model.getValue("pll_ref_clk_mhz", Double.class)*1e6);
                        if (pll_ref_clk_long != ((IConnectionPoint)masteringElement).getValue("clockRate", long.class).longValue()) {
                    		 Utils.error(logger, "The PLL reference clock frequency of " + model.getValue("pll_ref_clk_mhz", Double.class) + " MHz " +
                     			      "does not match the clock frequency input to " + refClkCP.getName());
                   		}
                        /* connected as clock - end */              		
           		     } else if (refClkUpdated != true) {
           		    	model.setValueString("ref_clk_source", "");
               	  	 }
               }  
            }
         } else {
         	model.setValueString("ref_clk_source", "");
         }
    	
     	/* Construct logic for sysclk_in port */
    	if (sysClkInMasteringInfos.size() != 0) {
            for (EnsembleWalker.ElementInfo masteringInfo : sysClkInMasteringInfos) {
            	IElement masteringElement = masteringInfo.getElement();
            	if(masteringElement instanceof IConnectionPoint) {
            		String name = masteringElement.getName();
            		if (name.equalsIgnoreCase("sysclk")) {
            		   	/* connected as sysclk - start */
                        model.setValueString("shared_sys_clk_source", ((IConnectionPoint)masteringElement).getModule().getName());
                        // result is assigned, not combined, so with several driving ports the last
                        // one processed decides the returned value.
                        result = validateMaster(((IConnectionPoint)masteringElement).getModule(), logger, sysClkInCP);
                        /* connected as sysclk - end */
            		} else {
            			EMemoryType slaveMemtype = EMemoryType.fromString(model.getValue("mem_if_memtype", String.class));
            			switch (slaveMemtype){
            				case DDR2:
            				case DDR:
                	   			Utils.error(logger, sysClkInCP.getName() +
                   					   " must be connected to a compatible DDR/DDR2 SDRAM High Performance Controller's sysclk output.");
                	   			break;
            				case DDR3:
                	   			Utils.error(logger, sysClkInCP.getName() +
                   					   " must be connected to a compatible DDR3 SDRAM High Performance Controller's sysclk output.");
                	   			break;
            			}
            			result = false;
            		}
           		}
            }        	
		}
    	return result;
    }
    
    /**
     * Same refclk handling as in updateClockSlave, without any shared clock work; it returns true
     * in every case, so a frequency mismatch is only reported through Utils.error.
     */
    private boolean updateClockMaster(IConnectionPoint refClkCP, List<EnsembleWalker.ElementInfo> refClkMasteringInfos, IMessageLogger logger) {
    	boolean refClkUpdated = false;
		/* Construct logic for refclk port */
    	if (refClkMasteringInfos.size() != 0) {
            for (EnsembleWalker.ElementInfo masteringInfo : refClkMasteringInfos) {
            	IElement masteringElement = masteringInfo.getElement();
            	if(masteringElement instanceof IConnectionPoint) {
            	   	String name = ((IConnectionPoint)masteringElement).getModule().getName();
            	   	if ((((IConnectionPoint)masteringElement).getType().equals("clock")) && (!refClkUpdated)) {
            	   		/* connected as clock - start */
            	   		model.setValueString("ref_clk_source", name);
                        refClkUpdated = true;
                        
                        long pll_ref_clk_long = Math.round(model.getValue("pll_ref_clk_mhz", Double.class)*1e6);
                        if (pll_ref_clk_long != ((IConnectionPoint)masteringElement).getValue("clockRate", long.class).longValue()) {
                    		 Utils.error(logger, "The PLL reference clock frequency of " + model.getValue("pll_ref_clk_mhz", Double.class) + " MHz " +
                     			      "does not match the clock frequency input to " + refClkCP.getName());
                   		}
                        /* connected as clock - end */              		
           		     } else if (refClkUpdated != true) {
           		    	model.setValueString("ref_clk_source", "");
               	  	 }
                }
            }
         } else {
         	model.setValueString("ref_clk_source", "");
         }
		return true;
    }
	    
    /**
     * Checks that this model can share the master's clock. Memory types are compatible unless one
     * side is DDR3 and the other DDR or DDR2; any other pair, including types outside these three,
     * passes. Only when compatible are ref_clk_source, local_if_drate and local_if_clk_mhz
     * compared.
     */
    private boolean validateMaster(IModule master, IMessageLogger logger, IConnectionPoint sysClkInCP) {
    	 boolean result = true;
    	 
    	 
    	 boolean compatible = true;
    	 
    	 /* Compatible Check */
    	 EMemoryType slaveMemtype = EMemoryType.fromString(model.getValue("mem_if_memtype", String.class));
    	 EMemoryType masterMemtype = EMemoryType.fromString(master.getValue("mem_if_memtype", String.class));
    	 switch (slaveMemtype){
			case DDR2:
			case DDR:
    	    	 if (masterMemtype.equals(EMemoryType.DDR3)){
    	   			 Utils.error(logger, sysClkInCP.getName() +
    					 " must be connected to a compatible DDR/DDR2 SDRAM High Performance Controller's sysclk output.");
    	   			 compatible = false;
    	    	 }
    	    	 break;
			case DDR3:
    	    	 if (masterMemtype.equals(EMemoryType.DDR) || masterMemtype.equals(EMemoryType.DDR2)){
	   				Utils.error(logger, sysClkInCP.getName() +
	   						" must be connected to a compatible DDR3 SDRAM High Performance Controller's sysclk output.");
	   				compatible = false;
    	    	 }
    	    	 break;
    	 }

    	 if (compatible) {
		    // Compared case-insensitively; this model's value was written by updateClockSlave just
		    // before, and a difference skips the rate and frequency checks.
		    if (!master.getValueString("ref_clk_source").equalsIgnoreCase(model.getValueString("ref_clk_source"))) {
		         Utils.error(logger, model.getName() + ".refclk" + " and " + master.getName() + ".refclk" +
		    	     " must be connected to the same clock source.");
		         result = false;
		    } else {
		    	 String master_drate = master.getValueString("local_if_drate");
		    	 String slave_drate = model.getValueString("local_if_drate");
		    	 double master_sysclk = master.getValue("local_if_clk_mhz", Double.class);
		    	 double slave_sysclk = model.getValue("local_if_clk_mhz", Double.class);

		    	 // Rounds each frequency to two decimals before the exact compare: 166.666 and
		    	 // 166.6704 both become 166.67 and match, while the error message prints the
		    	 // unrounded values.
		    	 master_sysclk = (Math.round((master_sysclk*100)))/100.0;
		    	 slave_sysclk = (Math.round((slave_sysclk*100)))/100.0;

                 if (!(master_drate.equalsIgnoreCase(slave_drate))
                		){
                	 Utils.error(logger, "Local interface clock rate" + " (" + slave_drate.toLowerCase() + ") " +
                         "must be the same as the Local interface clock rate of " + master.getName() + "(" + master_drate.toLowerCase() + ").");
                     result = false;
                 }
                 if (master_sysclk != slave_sysclk) {
                	 Utils.error(logger, "Local interface clock frequency" + " (" + model.getValue("local_if_clk_mhz", Double.class)+ " MHz" + ") " +
                 		   "must be the same as the Local interface clock frequency of " + master.getName() + " ("
                 		   + master.getValue("local_if_clk_mhz", Double.class) + " MHz" + ").");
                     result = false;
                 }
             } 
     	 }
         // An incompatible memory type leaves result true, so folding in compatible is what makes
         // that case return false.
         return result &= compatible;
   }
}
