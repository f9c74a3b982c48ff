/*
 * Registers the memory-device parameters of a module with their defaults and enablement hooks, and
 * checks how they combine in validate. The ini reader is a field initializer, so it exists before
 * the constructor body passes it to the fast-simulation enum parameter. validate later passes the
 * same reader, with the unmodifiable list of fast-simulation choices, to the enum helper. validate
 * also writes values back: it copies the width label, and it resets the preset read latency to 0
 * for non-QDR types. Errors make it return false; critical warnings, warnings and info messages
 * leave the result unchanged.
 */
package com.torrazo.parameters;

import altera.util.EMemoryType;
import altera.util.QuartusExecutables;
import altera.util.ReadINI;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.parameters.types.FastSimulation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MemorySettings extends ParameterGroup {

    /**
     * Each instance creates its own reader when it is constructed, after super(module) and before
     * the parameters below are added.
     */
    ReadINI ini = new ReadINI(QuartusExecutables.getDefaultQuartusExecutables(),null);

    public MemorySettings(final IModule module) {
        super(module);
        // The list keeps the order FAST, DISABLED, SUPERFAST. The unmodifiable wrapper stops the
        // list from being altered through fastSimulationDefaults.
        List<FastSimulation> tempFastSimulation = new ArrayList<FastSimulation>();
        tempFastSimulation.add( FastSimulation.FAST);
        tempFastSimulation.add( FastSimulation.DISABLED);
        tempFastSimulation.add( FastSimulation.SUPERFAST);
        fastSimulationDefaults = Collections.unmodifiableList(tempFastSimulation);
        addParameter(new Parameter<Integer>("mem_if_bankaddr_width", "Bank address width", 2));
        addParameter(new Parameter<Integer>("mem_if_clk_pair_count", "Bank address width", 3));
        addParameter(new Parameter<Integer>("mem_if_coladdr_width", "Bank address width", 10));
        addParameter(new Parameter<Integer>("mem_if_cs_per_dimm", "Bank address width", 2));
        addParameter(new Parameter<Integer>("mem_if_cs_width", "Bank address width", 2));
        // The value is a string of per-chip-select flags, where '1' means mirrored.
        // useMirrorAddressing and the report in validate read it.
        addParameter(new Parameter<String>("mirror_addressing","Mirror Addressing","0"));
        addParameter(new Parameter<Integer>("mem_if_dq_per_dqs", "Bank address width", 8));
        addParameter(new Parameter<String>("mem_if_dm_pins_en", "Bank address width", "Yes"));
        addParameter(new Parameter<Integer>("mem_if_dwidth", "Bank address width", 64));
        addParameter(new Parameter<Integer>("mem_if_pchaddr_bit", "Bank address width", 10));
        addParameter(new Parameter<Integer>("mem_if_rowaddr_width", "Bank address width", 13));
        addParameter(new Parameter<Boolean>("dedicated_memory_clk_en", "Bank address width", false)
        {
            @Override
            public boolean isEnabled() {
                // Dedicated memory clock feature is only supported for four families. 
                // For the other known families the parameter is forced to false and disabled.
                IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                // Every enablement query also writes the value: for the second group of families
                // it stores false, so a stored true is cleared just by asking.
                switch (family){
                    case STRATIXII:
                    case STRATIXIIGX:            
                    case STRATIXIIGXLITE:
                    case HARDCOPYII:
                        return true;
                    case STRATIXIII:
                    case STRATIXIV:
                    case HARDCOPYIII:
                    case HARDCOPYIV:
                    case CYCLONEIII:
                    case TARPON:
                    case ARRIAII:
                        getModule().setValue("dedicated_memory_clk_en", false);
                        return false;
                    // Any family not listed makes each enablement query throw instead of
                    // returning.
                    default:
                        throw new RuntimeException("Unsupported family " + family.toString());
                }
}
        });
        addParameter(new Parameter<String>("vendor", "Bank address width", ""));
        addParameter(new Parameter<String>("chip_or_dimm", "Bank address width", "Unbuffered DIMM"));
        addParameter(new Parameter<Double>("mem_fmax", "Bank address width", 200.0d));

        //TODO - Add in the cycle rate menu thingy. Can't be bothered to write it now, but it will override and disable mem_fmax
        addParameter(new EnumParameter<FastSimulation>(this.module,ini,"fast_simulation_en","Fast simulation mode", FastSimulation.FAST,FastSimulation.class));


        // The default "256" only holds until validate copies local_if_dwidth_after_ecc into this
        // label.
        addParameter(new Parameter<String>("local_if_dwidth_label", "Bank address width", "256"));
        addParameter(new Parameter<Integer>("WIDTH_RATIO",        "Bank address width", 4));
        addParameter(new Parameter<String>("mem_if_preset", "Bank address width", "default"));
        addParameter(new Parameter<Boolean>("mem_dyn_deskew_en", "Dynamic deskew", false){
            @Override
            public boolean isEnabled() {
                // Dynamic deskew is disabled whatever the module state.
                return false;
            }
        });

        addParameter(new Parameter<String>("post_latency_label", "post_latency_label", "cycles (0 cycles=minimum latency, non-deterministic)")
        {
            @Override
            public boolean isEnabled() {
                // mem_if_preset_rlat is looked up in parameterDescriptors when this is called, not
                // here. So it can be added after these labels, and both labels follow its
                // enablement.
                return MemorySettings.this.parameterDescriptors.get("mem_if_preset_rlat").isEnabled();
            }
        });
        addParameter(new Parameter<String>("pre_latency_label", "pre_latency_label", "Fix read latency at:")
        {
            @Override
            public boolean isEnabled() {
                return MemorySettings.this.parameterDescriptors.get("mem_if_preset_rlat").isEnabled();
            }
        });
        addParameter(new DiscreteRangeParameter<Integer>("mem_if_preset_rlat", "mem_if_preset_rlat", Integer.class)
        {
            @Override
            public List<IParameterDescriptor.Range<Integer>> getLegalRanges() {
                // The legal values are 0 or 15 through 22, and the list is rebuilt on each call.
                // validate applies the same bounds.
                ArrayList<IParameterDescriptor.Range<Integer>> res = new ArrayList<IParameterDescriptor.Range<Integer>>();
                res.add(new ArbitraryRange<Integer>(0,0));
                res.add(new ArbitraryRange<Integer>(15,22));
                return res;
            }

            @Override
            public Integer getDefaultValue() {
                return 0;
            }

            @Override
            public boolean isEnabled() {
                // A null memory type leaves the parameter enabled. Otherwise only QDR2 and QDR2P
                // enable it, which matches validate resetting it to 0 for other types.
                final String value = parent.module.getValueString("mem_if_memtype");
                if (value==null)
                    return true;
                final EMemoryType memType = EMemoryType.fromString(value);
                return  (memType == EMemoryType.QDR2 || 
                        memType == EMemoryType.QDR2P);

            }
        });

    }


    /**
     * The field is declared here but assigned in the constructor before any parameter is added.
     */
    List<FastSimulation> fastSimulationDefaults;

    @Override
    public boolean validate(final IMessageLogger logger) {
        boolean result = true;
        // keep local_if_dwidth_label equal to local_if_dwidth_after_ecc
        this.getIModule().setValue("local_if_dwidth_label",
                String.valueOf(module.getValue("local_if_dwidth_after_ecc", Integer.class)));

        //dedicated clock mode allows at most 3 clock pairs
        final IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(this.getIModule().getValueString("family"));
        final EMemoryType memtype = EMemoryType.fromString(this.getIModule().getValueString("mem_if_memtype"));
        // For example, 4 clock pairs with dedicated clock mode on is an error for any family; the
        // family only appears in the message.
        if (this.getIModule().getValue("dedicated_memory_clk_en", Boolean.class) &&
                this.getIModule().getValue("mem_if_clk_pair_count", Integer.class)>3) {
            Utils.error(logger,module, "Device family " + family +" can only support a maximum of 3 output clock pairs in dedicated clock mode. Click \"Modify Parameters\" to change the requirement or disable dedicated clock mode.");
            result= false;
        }

        // For QDR2 and QDR2P, unless mem_if_pseudo_x36 is "Enabled" in any letter case, the width
        // must split into whole DQS groups. Take 36 bits at 9 per group: that gives 4 groups, so 4
        // clock pairs are needed. Take 40 bits at 9 per group: integer division gives 4, and 4 * 9
        // = 36 != 40, which is an error.
        if (memtype == EMemoryType.QDR2 || memtype == EMemoryType.QDR2P){
            int mem_if_clk_pair_count = this.getIModule().getValue("mem_if_clk_pair_count", Integer.class);
            int mem_if_dwidth = this.getIModule().getValue("mem_if_dwidth", Integer.class);
            int mem_if_dq_per_dqs = this.getIModule().getValue("mem_if_dq_per_dqs", Integer.class);
        	boolean mem_if_pseudo_x36 = module.getValue("mem_if_pseudo_x36", String.class).equalsIgnoreCase("Enabled");
        	if(!mem_if_pseudo_x36){
        		int num_dqs = mem_if_dwidth / mem_if_dq_per_dqs;

        		// the data width must be a whole multiple of the DQ group size,
        		// and there must be one clock pair per DQS group
        		if (mem_if_dwidth != num_dqs * mem_if_dq_per_dqs) {
        			Utils.error(logger, module, "mem_if_dwidth != num_dqs * mem_if_dq_per_dqs ; "+mem_if_dwidth+" != "+num_dqs+" * "+mem_if_dq_per_dqs );
        			result = false;
        		} else if ( mem_if_clk_pair_count != num_dqs )
        			{

        				// A wrong clock pair count is only a critical warning and does not clear
        				// result.
        				String message = "\"Output clock pairs from FPGA\" must be set to "+num_dqs+".  Click \"Modify Parameters\" to change this setting.";
        				Utils.criticalWarning(logger, module, message);
        			}
        	}
        }


        // DM pins cannot be driven by FPGA for x4 mode with differential DQS
        if (this.getIModule().getValue("mem_if_dm_pins_en", String.class).equalsIgnoreCase("yes") &&
            this.getIModule().getValue("mem_if_dq_per_dqs", Integer.class) == 4 &&
            this.getIModule().getValue("mem_if_dqsn_en", Boolean.class)) {

            Utils.error(logger, module, "Differential DQS in x4 mode does not support \"Drive DM pins from FPGA\" setting of Yes.");
            result = false;
        }

        // The fast_simulation_en value is checked against the unmodifiable default list and the
        // same ini reader the parameter was built with.
        EnumParameter.validateAnEnumParam(module, FastSimulation.class, "fast_simulation_en",fastSimulationDefaults,ini);

        //validate the cal latency

        Integer mem_if_preset_rlat =  this.getIModule().getValue("mem_if_preset_rlat", Integer.class);

        switch (memtype){
            case QDR2:
            case QDR2P: {
                // The bound in the message works out as 15 + 8 - 1 = 22, so it matches the legal
                // range of 0 or 15 through 22 declared on the parameter.
                if ( mem_if_preset_rlat!=0 && (mem_if_preset_rlat < 15 || mem_if_preset_rlat>22)){
                    final int MIN_LATENCY=15;
                    final int LATENCY_VARIATION = 8;
                    Utils.error(logger,module, "mem_if_preset_rlat must be zero (for automatic latency detection during calibration) or a value between "+ MIN_LATENCY +" and "+(MIN_LATENCY+LATENCY_VARIATION-1)+" (inclusive).");
                    result = false;
                }
                break;
            }
            // For non-QDR types, any nonzero latency is set back to 0 silently, without a message
            // and without failing validation.
            default: {
                if (mem_if_preset_rlat != 0 ){
                    this.getIModule().setValue("mem_if_preset_rlat", 0);
                }
            }
        }

        Integer coladdr_width = module.getValue("mem_if_coladdr_width",
                Integer.class);
        Integer rowaddr_width = module.getValue("mem_if_rowaddr_width",
                Integer.class);
        {
            switch (memtype){
                case DDR:
                case DDR2:  {
                    // This applies only to DDR and DDR2. The defaults of 10 column bits and 13 row
                    // bits pass, while 13 and 13 fail.
                    if (coladdr_width >= rowaddr_width) {
                        Utils.error(logger, module, "For DDR SDRAM and DDR2 SDRAM, column address width must be less than row address width.");
                        result = false;
                    }
                }
                // no default case
            }
        }

        // address mirroring is reported, and rejected without leveling
        boolean levelling = module.getValue("levelling",Boolean.class);
        String mirror = module.getValue("mirror_addressing",String.class);
        boolean use_mirror_addressing = useMirrorAddressing(mirror);
        if (use_mirror_addressing) {
            String message = "The \"Address Mirroring\" feature is enabled for chipselects";
            // The loop scans from the rightmost character and reports positions counted from the
            // right. For example, "0101" produces "enabled for chipselects 0 2."
            for (int i=mirror.length()-1;i>=0;i--) {
                if (mirror.charAt(i)=='1') {
                    message += " "+(mirror.length()-1 - i);
                }
            }
            message += ".";
            Utils.info(logger, module, message);
            String gui_name = module.getElementClass().getName();
            // Any element class other than "altmemphy", compared ignoring case, counts as a
            // controller and gets the simulation warning.
            boolean controller = ! gui_name.equalsIgnoreCase("altmemphy");

            if (controller) {
                Utils.warning(logger, module, "Address mirroring is currently not supported by the memory simulation model generated with the example testbench. To simulate successfully you must replace it with a model which supports this feature.");
            }

        }
        // Unlike the messages above, this fails validation. It depends only on mirroring being set
        // and the levelling flag being false.
        if (use_mirror_addressing && (!levelling)){
            Utils.error(logger, "The \"Address Mirroring\" feature is not supported for DDR3 SDRAM without leveling. ");
            result = false;
        }

        return result;

    }


    /**
     * The method returns true at the first '1'. An empty string gives false, and any character
     * other than '1' counts as not mirrored.
     */
    public static boolean useMirrorAddressing(String mirror) {
        for (int i=0;i<mirror.length();i++) {
            if (mirror.charAt(i)=='1') {
                return true;
            }
        }
        return false;

    }

}
