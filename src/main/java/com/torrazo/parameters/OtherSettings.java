/*
 * Defines the "other settings" group of parameters for a memory-interface module and checks them
 * against the chosen device family, memory type, speed grade and clock rate. The constructor
 * registers each parameter. Anonymous subclasses give family-dependent enabled states, defaults
 * and legal values, read live from the module. validate() runs once the module values are set. It
 * first checks CAS latency, then rewrites dependent values such as mem_if_dqsn_en, ac_clk_select,
 * ac_phase, mem_if_oct_en and pipeline_commands, and finally logs errors, warnings and info. Only
 * errors make validate() return false; warnings and info messages leave the result unchanged.
 */
package com.torrazo.parameters;

import altera.gen.GenUtils;
import altera.util.DeviceFamilyTool;
import altera.util.EMemoryType;
import altera.util.FmaxMissingException;
import altera.util.FmaxValidator;
import altera.util.FminMissingException;
import altera.util.UnsupportedDeviceFamily;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.parameters.types.FastSimulation;
import com.torrazo.sopcmodel.util.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parameters are registered in the constructor through ParameterGroup.addParameter; validation
 * reads and writes them through the inherited module reference.
 */
public class OtherSettings extends ParameterGroup {

    /**
     * Supplies the fmin and fmax tables used near the end of validate(); it is built once per
     * instance in the constructor.
     */
    private FmaxValidator fmaxValidator = null;

    /**
     * Builds the validator first, so a failure to load it aborts construction with an unchecked
     * exception before any parameter is registered.
     */
    public OtherSettings(IModule module) {
        super(module);
        try {
            fmaxValidator = new FmaxValidator();
        } catch (IOException e) {
            throw new RuntimeException("Creation of FmaxValidator failed.");
        }

        // On-chip termination can be enabled only on families with Stratix III style I/O, and
        // never for QDR2 or QDR2P, which validate() also forces off.
        addParameter(new Parameter<Boolean>(
                "mem_if_oct_en",
                "",
                false) {
                    @Override public boolean isEnabled() {
                        // Each call reads the family and memory type from the module again, so the
                        // enabled state follows later edits without any cached value.
                        IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                        EMemoryType mem = EMemoryType.fromString(getModule().getValueString("mem_if_memtype"));
                        if (GenUtils.hasStratixIIITypeIOR(family)) {
                            if (mem != EMemoryType.QDR2 && mem != EMemoryType.QDR2P) return true;
                        }
                        return false;
                    }
                });
        // The trace delay is in picoseconds, with a default of 20 and the range limited to 0
        // through 9999.
        addParameter(new ContinuousRangeParameter<Integer>(
                "board_skew_ps",
                "Board Trace Delay",
                20,
                0,
                9999));
        addParameter(new Parameter<Integer>(
                "input_period",
                "Clock Input Period",
                0));
        // The burst length is a plain string with no legal range; validate() allows "2" only for
        // full-rate DDR.
        addParameter(new Parameter<String>(
                "mem_bl",
                "Memory Burst Length",
                "4"));
        addParameter(new DiscreteRangeParameter<String>(
                "mem_btype",
                "Memory Burst Type",
                "Sequential",
                new String[] {"Sequential", "Interleaved"}));
        addParameter(new DiscreteRangeParameter<String>(
                "mem_dll_en",
                "DLL Enable",
                "Yes",
                new String[] {"Yes", "No"}));
        addParameter(new DiscreteRangeParameter<String>(
                "mem_drv_str",
                "Memory Drive Strength",
                "Normal",
                new String[] {"Normal", "Reduced"}));
        addParameter(new DiscreteRangeParameter<String>(
                "mem_odt",
                "Memory On-Die Termination",
                "Disabled",
                new String[] {"Disabled", "Enabled"}));
        // No fixed default is passed here; the value comes from the parameter map overload below.
        addParameter(new DiscreteRangeParameter<Double>(
                "mem_tcl",
                "CAS Latency",
                Double.class) {
                    // Uses CAS latency 3.0 by default and 5.0 for DDR3; any failure, such as a
                    // missing mem_if_memtype entry, quietly keeps 3.0.
                    @Override public Double getDefaultValue(Map<String, Object> parameters)
                    {
                        Double mem_tcl = 3.0;
                        try {
                            EMemoryType mem = EMemoryType.fromString(parameters.get("mem_if_memtype").toString());
                            if (mem == EMemoryType.DDR3) {
                                mem_tcl = 5.0;
                            }
                        } catch (Exception e) {}
                        return mem_tcl;
                    }});
        // There is one fmax limit in MHz for each CAS latency, and isCASLatencyValid builds the
        // key from the latency with its dot removed; for example 2.5 gives mem_tcl_25_fmax.
        addParameter(new Parameter<Double>("mem_tcl_15_fmax","CAS Latency",533.0));
        addParameter(new Parameter<Double>("mem_tcl_20_fmax","CAS Latency",533.0));
        addParameter(new Parameter<Double>("mem_tcl_25_fmax","CAS Latency",533.0));
        addParameter(new Parameter<Double>("mem_tcl_30_fmax","CAS Latency",533.0));
        addParameter(new Parameter<Double>("mem_tcl_40_fmax","CAS Latency",533.0));
        addParameter(new Parameter<Double>("mem_tcl_50_fmax","CAS Latency",533.0));
        addParameter(new Parameter<Double>("mem_tcl_60_fmax","CAS Latency",533.0));
        // Differential DQS can be edited only for DDR2 on the newer families; validate() forces
        // the value for the other combinations.
        addParameter(new Parameter<Boolean>("mem_if_dqsn_en","Enabled Differential DQS",true) {
                @Override public boolean isEnabled() {
                    IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                    EMemoryType memtype = EMemoryType.fromString(getModule().getValue("mem_if_memtype", String.class));
                    switch (family) {
                        case CYCLONEIII:
                        case TARPON:
                        case STRATIXII:
                        case STRATIXIIGX:
                        case STRATIXIIGXLITE:
                        case HARDCOPYII:
                            return false;
                        case STRATIXIII:
                        case STRATIXIV:
                        case HARDCOPYIII:
                        case HARDCOPYIV:
                        case ARRIAII:
                            // A memory type not listed in this inner switch ends its case, drops
                            // out of the outer switch and reaches the exception below.
                            switch (memtype) {
                            case DDR:
                                return false;
                            case DDR2:
                                return true;
                            case DDR3:
                                return false;
                            case QDR2:
                                return false;
                            case QDR2P:
                                return false;
                            }
                        }

                    throw new RuntimeException("Unsupported family " + family.toString());
                }
            }
            );
        // On Stratix III/IV and HardCopy III/IV, validate() pins this value to "dedicated"; on the
        // other families it holds a phase in degrees as text.
        addParameter(new Parameter<String>("ac_clk_select","jdjdjd", "90") {
                @Override public boolean isEnabled() {
                    IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                    if (GenUtils.hasStratixIIITypeIOR(family)) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override public String getDefaultValue(){
                    IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                    switch (family) {
                    case STRATIXIII:
                    case STRATIXIV:
                    case HARDCOPYIII:
                    case HARDCOPYIV:
                        return "dedicated";
                    default:
                        return "90";
                    }
                }

                // The legal set is either the four quadrant phases or only "dedicated", split by
                // family the same way as the default above; any other family throws.
                @Override public List<IParameterDescriptor.Range<String>> getLegalRanges()
                {
                    IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                    List<IParameterDescriptor.Range<String>> legalRanges = new ArrayList<IParameterDescriptor.Range<String>>();
                    switch (family) {
                    case CYCLONEIII:
                    case TARPON:
                    case STRATIXII:
                    case STRATIXIIGX:
                    case STRATIXIIGXLITE:
                    case HARDCOPYII:
                    case ARRIAII:
                        legalRanges.add(new ArbitraryRange<String>("0",""));
                        legalRanges.add(new ArbitraryRange<String>("90",""));
                        legalRanges.add(new ArbitraryRange<String>("180",""));
                        legalRanges.add(new ArbitraryRange<String>("270",""));
                        break;
                    case STRATIXIII:
                    case STRATIXIV:
                    case HARDCOPYIII:
                    case HARDCOPYIV:
                        legalRanges.add(new ArbitraryRange<String>("dedicated",""));
                        break;
                    default:
                        throw new RuntimeException("Invalid device family: " + family.toString());
                    }

                    return legalRanges;
                }
            });

        // No fixed default is passed here; the no-argument default below returns null, and the
        // real default is computed from the parameter map.
        addParameter(new ContinuousRangeParameter<Integer>("ac_phase", "ddd", Integer.class) {
            // On Stratix III style I/O the default is 240 for half rate on non-QDR memory and 270
            // otherwise; on other families it copies ac_clk_select. Any failure keeps 90; for
            // example, ac_clk_select "dedicated" makes Integer.valueOf throw, so the result stays
            // 90.
            @Override public Integer getDefaultValue(Map<String, Object> parameters){
                Integer ac_phase = 90;
                try {
                    IDeviceFamily.EDeviceFamily family = DeviceFamilyTool.valueOf(parameters.get("family"));
                    EMemoryType memtype = EMemoryType.fromString(parameters.get("mem_if_memtype").toString());
                    if (GenUtils.hasStratixIIITypeIOR(family)) {
                        String drate = parameters.get("local_if_drate").toString();
                        if (drate.equalsIgnoreCase("half") && !memtype.equals(EMemoryType.QDR2) && !memtype.equals(EMemoryType.QDR2P))
                            ac_phase = 240;
                        else
                            ac_phase = 270;
                    } else {
                        Integer ac_clk_select = Integer.valueOf(parameters.get("ac_clk_select").toString());
                        ac_phase = ac_clk_select;
                    }
                } catch (Exception e) {}
                return ac_phase;
            }

            @Override
            public Integer getDefaultValue(){
                return null;
            }

            // The phase can be edited directly only where I/O is Stratix III style; elsewhere
            // validate() derives it from ac_clk_select.
            @Override public boolean isEnabled() {
                IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                if (GenUtils.hasStratixIIITypeIOR(family)) return true;
                return false;
            }
        });

        // Checking whether this parameter is enabled also has a side effect: on Cyclone III and
        // TARPON it writes false into the module.
        addParameter(new Parameter<Boolean>(
                "dll_external",
                "ddd", false) {
                @Override public boolean isEnabled() {
                    IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                    switch (family) {
                    case CYCLONEIII:
                    case TARPON:
                        getModule().setValue("dll_external", false);
                        return false;
                    case STRATIXII:
                    case STRATIXIIGX:
                    case STRATIXIIGXLITE:
                    case HARDCOPYII:
                    case STRATIXIII:
                    case STRATIXIV:
                    case HARDCOPYIII:
                    case HARDCOPYIV:
                    case ARRIAII:
                        return true;
                    }
                    // Families missing from the switch fall through to here and are rejected.
                    throw new UnsupportedDeviceFamily(family);
                }
            }
            );

        // As with dll_external, asking whether this is enabled clears the value on families that
        // cannot reconfigure the PLL; only the Stratix II group and HardCopy II allow it.
        addParameter(new Parameter<Boolean>(
                "pll_reconfig_ports_en",
                "ss", false) {
                @Override public boolean isEnabled() {
                    IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
                    switch (family) {
                    case CYCLONEIII:
                    case TARPON:
                    case STRATIXIII:
                    case STRATIXIV:
                    case HARDCOPYIII:
                    case HARDCOPYIV:
                    case ARRIAII:
                        getModule().setValue("pll_reconfig_ports_en", false);
                        return false;
                    case STRATIXII:
                    case STRATIXIIGX:
                    case STRATIXIIGXLITE:
                    case HARDCOPYII:
                        return true;
                    }
                    throw new RuntimeException("Unsupported family " + family.toString());
                }
            }
            );
    }

    /**
     * Returns false when the memory clock exceeds the fmax stored for the current CAS latency,
     * except for QDR2 and QDR2P, which always pass. For example, latency 3.0 gives "3.0", then
     * "30", then mem_tcl_30_fmax, which is 533.0 by default; a 600 MHz clock then warns and
     * returns false.
     */
    private boolean isCASLatencyValid(IMessageLogger logger) {
        String mem_tcl = module.getValue("mem_tcl", Double.class).toString();
        // Removing the dot turns the Double text into the suffix of the per-latency fmax
        // parameters; a latency without a matching parameter would give a null fMax.
        mem_tcl = mem_tcl.replace(".", "");
        Double fMax = module.getValue("mem_tcl_" + mem_tcl + "_fmax",Double.class);
        Double memClock = module.getValue("mem_if_clk_mhz",Double.class);
        final EMemoryType memtype = EMemoryType.fromString(module.getValue("mem_if_memtype",String.class));

        if (memClock > fMax && !memtype.equals(EMemoryType.QDR2P) && !memtype.equals(EMemoryType.QDR2)) {
            Utils.warning(logger, module, "This memory device supports a maximum memory clock frequency of " + fMax + "MHz"
                          + " for a CAS latency of " + module.getValue("mem_tcl", Double.class));
        }
        return memClock <= fMax || memtype.equals(EMemoryType.QDR2P) || memtype.equals(EMemoryType.QDR2);
    }

    /**
     * The steps run in order because later steps read values that earlier steps rewrite. For
     * example, ac_phase is synchronised only after ac_clk_select has been corrected.
     */
    @Override public boolean validate(IMessageLogger logger) {
        boolean ok = true;

        // This assignment replaces the initial true, so a CAS latency failure alone makes the
        // method return false.
        ok = isCASLatencyValid(logger);

        // The family is read twice: as an enum for the switches, and as raw text for the messages.
        IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(module.getValue("family", String.class));
        String familyString = module.getValue("family", String.class);
        EMemoryType memtype = EMemoryType.fromString(module.getValue("mem_if_memtype", String.class));
        final Double mem_if_clk_mhz = module.getValue("mem_if_clk_mhz", Double.class);
        IDeviceFamily.ESpeedGrade speed_grade = Utils.speedGradeFromString(module.getValue("speed_grade", String.class));

        //  Reduce complexity for SOPC AE - narrow the options based on device type
        switch (family)
        {
        // Older families have no differential DQS, so the value is forced off regardless of what
        // the user entered.
        case CYCLONEIII:
        case TARPON:
        case STRATIXII:
        case STRATIXIIGX:
        case STRATIXIIGXLITE:
        case HARDCOPYII:
            module.setValue("mem_if_dqsn_en", false);
            break;
        case STRATIXIII:
        case STRATIXIV:
        case HARDCOPYIII:
        case HARDCOPYIV:
        case ARRIAII:
            // Among the newer families, DDR2 is the only memory type left to the user; DDR is
            // forced off, and DDR3 and the QDR types are forced on.
            switch (memtype)
            {
            case DDR:
                module.setValue("mem_if_dqsn_en", false);
                break;
            case DDR2:
                {
                    final Double memClock = module.getValue("mem_if_clk_mhz",Double.class);
                    final Boolean memIfDqsnEn = module.getValue("mem_if_dqsn_en",Boolean.class);
                    // The threshold is 340 MHz while the message says 333 MHz, so 335 MHz, for
                    // example, gives no warning.
                    if (memClock >= 340.0 && !memIfDqsnEn)
                        Utils.warning(logger, module,"Differential DQS is recommended for frequencies above 333MHz");
                }
                break;
            case DDR3:
                module.setValue("mem_if_dqsn_en", true);
                break;
            case QDR2:
                module.setValue("mem_if_dqsn_en", true);
                break;
            case QDR2P:
                module.setValue("mem_if_dqsn_en", true);
                break;
            }

            break;
        default:
            throw new RuntimeException("Unsupported family " + family.toString());
        }

        // This overrides any user choice of on-chip termination for QDR types before the
        // family-based check below.
        switch (memtype)
        {
        case QDR2:
        case QDR2P:
            // OCT must be disabled for Quad SRAM
            module.setValue("mem_if_oct_en", false);
            break;
        }
        // Cyclone III, TARPON and Arria II always have PLL reconfiguration ports cleared here,
        // matching the isEnabled logic of that parameter for those families.
        switch (family) {
        case CYCLONEIII:
        case TARPON:
        case ARRIAII:
            module.setValue("pll_reconfig_ports_en", false);
            break;
        case STRATIXII:
        case STRATIXIIGX:
        case STRATIXIIGXLITE:
        case HARDCOPYII:
        case STRATIXIII:
        case STRATIXIV:
        case HARDCOPYIII:
        case HARDCOPYIV:
            break;
        default:
            throw new RuntimeException("Unsupported family " + family.toString());
        }

        // This step must run before the ac_phase sync below, because that sync parses
        // ac_clk_select as an integer and "dedicated" would make Integer.valueOf throw.
        switch (family)
        {
        case CYCLONEIII:
        case TARPON:
        case STRATIXII:
        case STRATIXIIGX:
        case STRATIXIIGXLITE:
        case HARDCOPYII:
        case ARRIAII:
            // "dedicated" is not available on these families; fall back to 90 degrees
            if (module.getValueString("ac_clk_select").equals("dedicated"))
                module.setValue("ac_clk_select", "90");
            break;
        case STRATIXIII:
        case STRATIXIV:
        case HARDCOPYIII:
        case HARDCOPYIV:
            // ac_clk_select is a hidden parameter; on these families it is always
            // "dedicated" and the phase is controlled through ac_phase instead
            if (!module.getValueString("ac_clk_select").equals("dedicated"))
                module.setValueString("ac_clk_select", "dedicated");
            break;
        default:
            throw new RuntimeException("Invalid device family: " + family.toString());
        }

        switch (family) {
        case STRATIXIII:
        case STRATIXIV:
        case HARDCOPYIII:
        case HARDCOPYIV:
            // We're ok since on this family we are directly controlling ac_phase
            break;
        default:
            // We want ac_phase to directly correspond to ac_clk_select
            int ac_clk_select = Integer.valueOf(module.getValue("ac_clk_select", String.class));
            int ac_phase = module.getValue("ac_phase", Integer.class);

            if (ac_clk_select != ac_phase)
                module.setValue("ac_phase", ac_clk_select);
            break;
        }

        // Validate ac_phase for every family
        Integer acPhase = module.getValue("ac_phase", Integer.class);
        switch (family) {
        case STRATIXIII:
        case STRATIXIV:
        case HARDCOPYIII:
        case HARDCOPYIV:
            // Values from 180 through 359 are accepted. For example, 90 on half-rate DDR2 logs an
            // error recommending 240, and on full rate or QDR it recommends 270, which matches the
            // ac_phase default.
            if (!(180 <= acPhase && acPhase < 360)) {
                String drate = module.getValue("local_if_drate", String.class);
                int recommendation = 0;
                if (drate.equalsIgnoreCase("half") && !memtype.equals(EMemoryType.QDR2) && !memtype.equals(EMemoryType.QDR2P))
                    recommendation = 240;
                else
                    recommendation = 270;


                Utils.error(logger, module, "Address/command clock phase must be between 180 and 359 " +
                              "on " + familyString
                              + " devices.  " + "Recommended phase is " + recommendation + " degrees.");
                ok = false;
            }
            break;
        default:
            // On the other families ac_phase has just been copied from ac_clk_select, so this
            // catches values outside 0 through 359.
            if (!(acPhase <= 359 && acPhase >= 0)) {
                Utils.error(logger, module, "Address/Command clock phase must be"
                              + " between 0 and 359 degrees");
                ok = false;
            }
            break;
        }
        // DDR2 with CAS latency 3 and ODT enabled needs pipelined commands
        Double mem_tcl = module.getValue("mem_tcl", Double.class);
        String mem_odt = module.getValueString("mem_odt");
        // The comparison unboxes mem_tcl, so only a latency of exactly 3.0 together with any ODT
        // setting other than "Disabled" turns on pipelined commands. This step only ever sets the
        // flag; it never clears it.
        if (memtype == EMemoryType.DDR2 && mem_tcl == 3.0 && !mem_odt.equalsIgnoreCase("Disabled")) {
            module.setValue("pipeline_commands", true);
        }
        // Arria II, the Stratix II group, Cyclone III, TARPON and HardCopy II all lose on-chip
        // termination here, even where the parameter itself could have been enabled.
        switch (family)
        {
        case STRATIXIII:
        case STRATIXIV:
        case HARDCOPYIII:
        case HARDCOPYIV:
            break;
        default:
            // OCT is only supported on Stratix III/IV and HardCopy III/IV
            module.setValue("mem_if_oct_en", false);
            break;
        }
        //  Check for fast simulation mode parameters
        if (GenUtils.hasStratixIIITypeIOR(family) && memtype == EMemoryType.DDR3 &&
            (module.getValue("fast_simulation_en", FastSimulation.class) == FastSimulation.SUPERFAST))
        {
            //  Warn unless CL=6, CWL=5, no additive latency and memory clock <= 400MHz
            if (module.getValue("mem_tcl", Double.class) != 6.0
                || module.getValue("mem_wtcl", Double.class) != 5.0
                || !module.getValue("mem_atcl", String.class).equalsIgnoreCase("Disabled")
                || module.getValue("mem_if_clk_mhz", Double.class) > 400.0)
            {
                Utils.warning(logger, module, "CAS latency = 6, CAS write latency = 5, no additive latency, frequency <= 400 MHz.");
                Utils.warning(logger, module, "DDR3 SDRAM simulation option \"Skip Calibration\" is only supported under these specific conditions:");
            }
        }

        //  For QDR-II SRAM pseudo mode, we need special messages
        if (GenUtils.hasStratixIIITypeIOR(family) && (memtype == EMemoryType.QDR2 || memtype == EMemoryType.QDR2P))
        {
            // Pseudo x36 mode is on only when the string equals "Enabled", ignoring case; any
            // other text counts as off.
            boolean mem_if_pseudo_x36 = module.getValue("mem_if_pseudo_x36", String.class).equalsIgnoreCase("Enabled");
            int mem_if_dq_per_dqs = module.getValue("mem_if_dq_per_dqs", Integer.class);
            int mem_if_clk_pair_count = module.getValue("mem_if_clk_pair_count", Integer.class);
            int mem_if_dwidth = module.getValue("mem_if_dwidth", Integer.class);

            if (mem_if_pseudo_x36 && (mem_if_dq_per_dqs  != 18)) {
                Utils.warning(logger, module, "For QDRII SRAM x36 emulation mode, "
                        + "set the number of DQ pins per chip to 18 in the preset editor.");
            }

            // Each output clock pair must cover exactly 36 DQ pins; for example, 2 pairs require a
            // data width of 72, so a width of 64 warns.
            if (mem_if_pseudo_x36 && (mem_if_dwidth != 36 * mem_if_clk_pair_count)) {
                Utils.warning(logger, module, "For QDRII SRAM x36 emulation mode "
                        + "set the number of output clock pairs "
                        +"in the preset editor such that there is "
                        +"one pair for every 36 DQ pins.");
            }
        }
        // Errors unless the combination is DDR on Cyclone III or TARPON; any other memory type or
        // family with 32 DQ per DQS fails.
        if ((module.getValue("mem_if_dq_per_dqs", Integer.class).intValue() == 32)
                && !(memtype == EMemoryType.DDR && (family == IDeviceFamily.EDeviceFamily.CYCLONEIII || family == IDeviceFamily.EDeviceFamily.TARPON)))
        {
            Utils.error(logger, module, "DDR SDRAM is only supported with \"DQ bits per DQS bit\" " +
                          "setting of 32 on Cyclone III devices.");
            ok = false;
        }

        // Uses the same family as above, read again through Utils.paramS; the checks below use
        // this copy and its string form.
        final IDeviceFamily.EDeviceFamily EDF_family = Utils.deviceFamilyFromAnything(Utils.paramS(module, "family"));
        final String STR_family = Utils.paramS(module, "family");
        final String drate = module.getValueString("local_if_drate");
        // The latency is compared as text, so only the exact string "3.0" passes the DDR check on
        // families outside the Cyclone III series.
        final String tcl = module.getValueString("mem_tcl");
        if (memtype.equals(EMemoryType.DDR)
                && !tcl.equalsIgnoreCase("3.0")
                && !GenUtils.isCycloneIIISeries(family)) {
            Utils.error(logger, module, "Memory type DDR SDRAM is not supported for a CAS latency of " + tcl + " with " + STR_family);
            ok = false;
        }


        final String STR_mem_if_dq_per_dqs = Utils.paramS(module,"mem_if_dq_per_dqs");
        Utils.paramS(module,"mem_if_dm_pins_en");
        final String STR_dedicated_memory_clk_en = Utils.paramS(module,"dedicated_memory_clk_en");

        // The clock is parsed from its text form; a non-numeric value makes parseDouble throw out
        // of validate().
        final double DBL_mem_if_clk_mhz = Double.parseDouble(Utils.paramS(module,"mem_if_clk_mhz"));

        // DQ per DQS = 4 not supported with Cyclone III and Tarpon
        if ((EDF_family.equals(IDeviceFamily.EDeviceFamily.CYCLONEIII)
             || EDF_family.equals(IDeviceFamily.EDeviceFamily.TARPON))
            && STR_mem_if_dq_per_dqs.equals("4"))
        {
            Utils.error(logger, module, STR_family + " does not support \"DQ bits per DQS bit\" setting of 4.");
            ok = false;
        }

        // Dedicated memory clock only supported on Stratix II
        if (!EDF_family.equals(IDeviceFamily.EDeviceFamily.STRATIXII)
            && !EDF_family.equals(IDeviceFamily.EDeviceFamily.STRATIXIIGX)
            && !EDF_family.equals(IDeviceFamily.EDeviceFamily.STRATIXIIGXLITE)
            && !EDF_family.equals(IDeviceFamily.EDeviceFamily.HARDCOPYII)
            && STR_dedicated_memory_clk_en.equals("true"))
        {
            Utils.error(logger, module, "The \"Use dedicated PLL outputs to drive memory clocks\""
                                     + " option is not supported by " + STR_family
                                     + " devices.");
            ok = false;
        }

        // Burst length 2 only supported in full rate DDR SDRAM
        final String mem_bl = Utils.paramS(module,"MEM_BL");
        // Burst length 2 fails for any memory type other than DDR, and also for DDR at any rate
        // other than full, such as half rate.
        if (mem_bl.equals("2") && ((memtype != EMemoryType.DDR)
                              || !(drate.equalsIgnoreCase("full"))))
        {
            Utils.error(logger, module, "DDR SDRAM only supports \"Memory burst length\"" +
                                     " setting of 2 in full-rate mode.");
            ok = false;
        }

        // Check conditions that are dependent on user frequency setting
        Message fmax_msg = null;

        // Display messages if the user has chosen a frequency that's not valid
        // for DR or QDR device
        try {
            // A clock below the known minimum is an error; when the table has no minimum for this
            // family and memory type, the check is skipped.
            if (!fmaxValidator.satisfiesMinimumFrequency(family, memtype, DBL_mem_if_clk_mhz)) {
                Double fmin = fmaxValidator.getFmin(family, memtype);
                Utils.error(logger, module, "The minimum recommended frequency of operation for "
                        + memtype + " on " + Utils.quartusDeviceName(family) + " is " + fmin);
                ok = false;
            }
        } catch (FminMissingException e) {
            //  No minimum frequency is known; nothing to check.
        }

        try {
            // Both bank limits are fetched before the checks, so a missing entry for either side
            // goes straight to the catch block below.
            Double tb_fmax = fmaxValidator.getFmaxTopBottom(family, speed_grade, memtype);
            Double lr_fmax = fmaxValidator.getFmaxLeftRight(family, speed_grade, memtype);
            // When the clock fails on both sides, the warning reports the higher limit. For
            // example, top/bottom 400 and left/right 333 report 400 MHz.
            if (!fmaxValidator.isValidOnTopBottom(family, speed_grade, memtype, DBL_mem_if_clk_mhz) &&
                    !fmaxValidator.isValidOnLeftRight(family, speed_grade, memtype, DBL_mem_if_clk_mhz)) {
                Double fmax;
                if (tb_fmax > lr_fmax) {
                    fmax = tb_fmax;
                }
                else {
                    fmax = lr_fmax;
                }
                Utils.warning(logger, module, Utils.quartusDeviceName(family) + " speed grade " + Utils.speedGradeToString(speed_grade) + " does not support "
                        + memtype + " operation above " + fmax + "MHz.");
            }
            else if (!fmaxValidator.isValidOnTopBottom(family, speed_grade, memtype, DBL_mem_if_clk_mhz)) {
                Utils.info(logger, module, Utils.quartusDeviceName(family) + " speed grade " + Utils.speedGradeToString(speed_grade) + " does not support "
                        + memtype + " operation above  " + tb_fmax + "MHz on the top or bottom I/O banks."
                        + "  This design should be placed on the left or right I/O banks.");

            }
            else if (!fmaxValidator.isValidOnLeftRight(family, speed_grade, memtype, DBL_mem_if_clk_mhz)) {
                Utils.info(logger, module, Utils.quartusDeviceName(family) + " speed grade " + Utils.speedGradeToString(speed_grade) + " does not support "
                        + memtype + " operation above " + lr_fmax + "MHz on the left or right I/O banks."
                        + "  This design must be placed on the top or bottom I/O banks.");
            }
        }
        catch (FmaxMissingException e) {
            // No fmax data for this family, speed grade and memory type
            Utils.warning(logger, module, Utils.quartusDeviceName(family) + " speed grade " + Utils.speedGradeToString(speed_grade) + " does not support "
                    + memtype + ".");
        }
        // The value is unboxed into a primitive, so a null levelling value would throw here.
        final boolean levelling = module.getValue("levelling", Boolean.class);
        // Speed grade 2 running DDR3 above 400 MHz without leveling warns; exactly 400.0 MHz does
        // not.
        if (speed_grade == IDeviceFamily.ESpeedGrade.SG_2 && !levelling && DBL_mem_if_clk_mhz > 400.0 && memtype == EMemoryType.DDR3) {
            Utils.warning(logger, module, Utils.quartusDeviceName(family) + " speed grade " + Utils.speedGradeToString(speed_grade) + " does not support "
                    + memtype + " without leveling operation above 400MHz.");
        }
        if (fmax_msg != null) {
            logger.receiveMessage(fmax_msg);
        }
        // The result is true only if the CAS latency check passed and no error branch above
        // cleared ok.
        return ok;
    }
}
