/*
 * Registers the DDR3-only settings with the owning module through ParameterGroup. Each entry gives
 * a key, a display label and a default. Every entry except the last then gives a fixed list of
 * choices; the last gives a numeric minimum and maximum.
 */
package com.torrazo.parameters;

import com.torrazo.entityinterfaces.IModule;

/**
 * DDR3 SDRAM only settings: mode registers 2 and 3, and the reset time at initialization.
 */
public class DDR3Parameters extends ParameterGroup {

    public DDR3Parameters(IModule module) {
        super(module);
        // The choices are Double, so the default is written 5.0: an int literal 5 would box to
        // Integer and would not compile against Double.
        addParameter(new DiscreteRangeParameter<Double>("mem_wtcl", "CAS write latency", 5.0,
                new Double[] {5.0, 6.0, 7.0, 8.0}));
        // Each label carries its bank-address pattern inside the text. The default is the first
        // entry.
        addParameter(new DiscreteRangeParameter<String>("mem_pasr", "Partial array self refresh", "Full Array",
                new String[] {"Full Array",
                        "Half array {BA[2:0]=000,001,010,011}",
                        "Quarter Array {BA[2:0]=000,001}",
                        "Eighth array {BA[2:0]=000}",
                        "Three Quarters Array {BA[2:0]=010,011,100,101,110,111}",
                        "Half Array {BA[2:0]=100,101,110,111}",
                        "Quarter Array{BA[2:0]=110,111}",
                        "Eighth Array{BA[2:0]=111}"}));
        addParameter(new DiscreteRangeParameter<String>("mem_srtr", "Self refresh temperature range", "Normal",
                new String[] {"Normal", "Extended"}));
        addParameter(new DiscreteRangeParameter<String>("mem_asrm", "Auto self refresh method", "Manual SR Reference (SRT)",
                new String[] {"Manual SR Reference (SRT)", "ASR enable (Optional)"}));
        addParameter(new DiscreteRangeParameter<String>("mem_rtt_wr", "Dynamic ODT (Rtt_WR) value", "Dynamic ODT off",
                new String[] {"Dynamic ODT off", "RZQ/4", "RZQ/2"}));
        addParameter(new DiscreteRangeParameter<String>("mem_mpr_loc", "MPR location", "Predefined Pattern",
                new String[] {"Predefined Pattern", "ODTS readout"}));
        addParameter(new DiscreteRangeParameter<String>("mem_mpr_oper", "MPR operation", "Normal DRAM Operations",
                new String[] {"Normal DRAM Operations", "Dataflow from MPR"}));
        // This is the only continuous range in this group: default 200.0, bounded by 0.0 and
        // 1000.0. The literals are doubles to fit the Double type parameter.
        addParameter(new ContinuousRangeParameter<Double>("dss_tinit_rst_us", "Memory reset time at initialization", 200.0,
                0.0, 1000.0));
    }

}
