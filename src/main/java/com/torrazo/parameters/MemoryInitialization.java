/*
 * Declares the mode register choices that every memory type shares, plus the address/command bus
 * count. validate then applies one cross-setting rule. If the module is not the altmemphy element
 * and the memory type is DDR3, the Rtt nominal value must be one of the first four choices. Values
 * are read from the module on each call, so the check follows the current settings rather than the
 * defaults.
 */
package com.torrazo.parameters;

import altera.util.EMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * Mode register settings written at memory initialization that are read for
 * every memory type (mode registers 0 and 1), and the address/command bus count.
 */
public class MemoryInitialization extends ParameterGroup {

    public MemoryInitialization(IModule module) {
        super(module);
        addParameter(new DiscreteRangeParameter<String>("mem_dll_pch", "Precharge power down mode", "Fast exit",
                new String[] {"Fast exit", "Slow exit"}));
        addParameter(new DiscreteRangeParameter<String>("mem_atcl", "Additive latency", "Disabled",
                new String[] {"Disabled", "CL - 1", "CL - 2"}));
        addParameter(new DiscreteRangeParameter<String>("mem_rtt_nom", "ODT Rtt nominal value", "ODT Disabled",
                new String[] {"ODT Disabled", "RZQ/4", "RZQ/2", "RZQ/6", "RZQ/12", "RZQ/8"}));
        addParameter(new DiscreteRangeParameter<String>("mem_drv_impedance", "Output driver impedance", "RZQ/7",
                new String[] {"RZQ/6 (Reserved)", "RZQ/7"}));
        // A plain Parameter with no range, defaulting to one bus.
        addParameter(new Parameter<Integer>("mem_addr_cmd_bus_count", "Address and command bus count", 1));
    }

    @Override
    public boolean validate(IMessageLogger logger) {
        boolean result = true;
        EMemoryType memtype = EMemoryType.fromString(module.getValueString("mem_if_memtype"));
        // The case-insensitive element class name decides the case: any name other than altmemphy
        // counts as a controller.
        boolean controller = !module.getElementClass().getName().equalsIgnoreCase("altmemphy");

        // the controller can only set the first four Rtt nominal values of DDR3 SDRAM
        if (controller && memtype == EMemoryType.DDR3) {
            String mem_rtt_nom = module.getValueString("mem_rtt_nom");
            // The checks ignore case, so "rzq/4" passes, while "RZQ/12" or "RZQ/8" logs an error.
            if (!mem_rtt_nom.equalsIgnoreCase("ODT Disabled") && !mem_rtt_nom.equalsIgnoreCase("RZQ/4")
                    && !mem_rtt_nom.equalsIgnoreCase("RZQ/2") && !mem_rtt_nom.equalsIgnoreCase("RZQ/6")) {
                Utils.error(logger, module, "The controller does not support an ODT Rtt nominal value of " + mem_rtt_nom
                        + ". Click \"Modify Parameters\" to choose ODT Disabled, RZQ/4, RZQ/2 or RZQ/6.");
                // The failure is reported through the logger and the return value rather than by
                // throwing.
                result = false;
            }
        }
        // Returns true for every non-DDR3 type and for the altmemphy element.
        return result;
    }

}
