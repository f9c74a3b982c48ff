/*
 * Declares the QDRII settings: two choice lists and seven integer timings whose keys end in _ps.
 * validate checks only one rule. For the QDR2 and QDR2P memory types, the I/O standard label must
 * contain "1.5" or "1.8". Every other type returns true without looking at the setting.
 */
package com.torrazo.parameters;

import altera.util.EMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * QDRII and QDRII+ SRAM only settings: the emulation mode, the I/O standard and the memory timing.
 */
public class QDRIIParameters extends ParameterGroup {

    public QDRIIParameters(IModule module) {
        super(module);
        addParameter(new DiscreteRangeParameter<String>("mem_if_pseudo_x36", "x36 emulation mode", "Disabled",
                new String[] {"Disabled", "Enabled"}));
        addParameter(new DiscreteRangeParameter<String>("mem_io_std", "I/O standard", "1.8-V HSTL",
                new String[] {"1.5-V HSTL", "1.8-V HSTL"}));
        // The setup and hold entries share a default of 300 within 0 to 1000. The literals are
        // ints to match Integer.
        addParameter(new ContinuousRangeParameter<Integer>("mem_tsd_ps", "Data setup time (tSD)", 300, 0, 1000));
        addParameter(new ContinuousRangeParameter<Integer>("mem_thd_ps", "Data hold time (tHD)", 300, 0, 1000));
        addParameter(new ContinuousRangeParameter<Integer>("mem_tcqhqv_ps", "Echo clock high to data valid (tCQHQV)", 200, 0, 1000));
        addParameter(new ContinuousRangeParameter<Integer>("mem_tcqhqx_ps", "Echo clock high to data invalid (tCQHQX)", 200, 0, 1000));
        addParameter(new ContinuousRangeParameter<Integer>("mem_tsa_ps", "Address setup time (tSA)", 300, 0, 1000));
        addParameter(new ContinuousRangeParameter<Integer>("mem_tha_ps", "Address hold time (tHA)", 300, 0, 1000));
        // The echo-clock spacing gets a wider bound, 5000, with a default of 1000.
        addParameter(new ContinuousRangeParameter<Integer>("mem_tcqhcqnh_ps", "Echo clock high to echo clock n high (tCQHCQnH)", 1000, 0, 5000));
    }

    @Override
    public boolean validate(IMessageLogger logger) {
        boolean result = true;
        // The memory type is read from the module on each call, so validate tracks the current
        // selection.
        EMemoryType memtype = EMemoryType.fromString(module.getValueString("mem_if_memtype"));

        // the pin assignments know the 1.5-V and 1.8-V I/O standards only
        if (memtype == EMemoryType.QDR2 || memtype == EMemoryType.QDR2P) {
            String mem_io_std = module.getValueString("mem_io_std");
            // This is a substring test: "1.8-V HSTL" passes, and a label containing neither "1.5"
            // nor "1.8" fails.
            if (!mem_io_std.contains("1.5") && !mem_io_std.contains("1.8")) {
                Utils.error(logger, module, "Unknown I/O standard " + mem_io_std + ". Choose a 1.5-V or a 1.8-V I/O standard.");
                result = false;
            }
        }
        return result;
    }

}
