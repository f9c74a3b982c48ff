/*
 * Registers the general memory-interface settings (device family, memory type, clock frequencies,
 * speed grade, data rate and dedicated clock phase) and validates them together with values kept
 * by other groups. Family changes go through setValue, which records every requested family in
 * desired_family but stores only supported ones; validate then compares the two and reports a
 * refusal. validate also checks tWTR against the data rate, delegates memory-type and family
 * compatibility to isMemTypeAllowedWithCurrentFamilyAndRate, resets an illegal speed grade and
 * refreshes the display labels, returning false when the family, tWTR or memory-type check fails.
 */
package com.torrazo.parameters;

import altera.util.DeviceFamilyTool;
import altera.util.EMemoryType;
import altera.util.UnsupportedDeviceFamily;
import altera.util.Utils;
import altera.util.WorkArounds;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor.Range;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.ESpeedGrade;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class GeneralSettings extends ParameterGroup {

	/**
	 * DEFAULT_FAMILY seeds both the family parameter and desired_family, so at start the two agree
	 * and validate finds no mismatch.
	 */
	private static final String DEFAULT_FAMILY = "Stratix II";

	// initialize the desired family to the same as FAMILY parameter
	private String desired_family = DEFAULT_FAMILY;
	
	public GeneralSettings(IModule module) {
		super(module);
		addParameter(new Parameter<Boolean>("new_variant", "new_variant", true));
		addParameter(new Parameter<String>("family", "Device Family", DEFAULT_FAMILY));
		addParameter(new Parameter<String>("project_family", "Device Family", ""));
		addParameter(new Parameter<String>("quartus_project_exists", "quartus_project_exists", "false"));

		addParameter(new Parameter<Double>("mem_if_clk_mhz", "Memory Interface Frequency", 200.0) {
			@Override
			public Double getDefaultValue() {
				// The default depends on the owning module's element class: a class named
				// altmemddr3, in any letter case, gets 300 MHz and every other class 200, so this
				// getter decides the reported default rather than the 200.0 passed to the
				// constructor.
				String wizardName = getModule().getElementClass().getName();
				
				//300 MHz is the default for the DDR3 wizard
				if(wizardName.equalsIgnoreCase("altmemddr3"))
					return 300.0;
				else
					return 200.0;
			};
		});
		addParameter(new DiscreteRangeParameter<String>("mem_if_memtype", "Memory Type", "DDR SDRAM", new String[] {
				"DDR SDRAM", "DDR2 SDRAM", "DDR3 SDRAM", "QDRII SRAM" }));
		// The reference clock defaults to 100 MHz and is limited to one inclusive range of 10 to
		// 1000 MHz.
		addParameter(new ContinuousRangeParameter<Double>("pll_ref_clk_mhz", "PLL Reference Clock Frequency", 100.0,
				10.0, 1000.0));
		addParameter(new Parameter<String>("speed_grade", "Device Speed Grade", "4") {
			public List<Range<String>> getLegalRanges() {
				// Legal speed grades are recomputed on each call from the current family value,
				// one range per grade with the grade text as low bound and an empty high bound.
				EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
				List<Range<String>> legalRanges = new ArrayList<Range<String>>();
				List<ESpeedGrade> speedGrades = Utils.legalSpeedGradesForFamily(family);
				
				for( ESpeedGrade sg : speedGrades )
					legalRanges.add(new  ArbitraryRange<String>(Utils.speedGradeToString(sg), ""));

				return legalRanges;
			}
		});

		addParameter(new Parameter<Boolean>("enable_v72_rsu", "Enable generation of the 7.2 RSU.", false) {
			// Always hidden, whatever its value.
			public boolean isVisible() {
				return false;
			}
		});

		// These three label parameters have no display name; validate rewrites them on each run
		// from the clock frequencies.
		addParameter(new Parameter<String>("pll_ref_clk_ps_label", null, ""));
		addParameter(new Parameter<String>("local_if_clk_mhz_label", null, ""));
		addParameter(new Parameter<String>("mem_if_clk_ps_label", null, ""));
		
		addParameter(new Parameter<String>("local_if_drate", null, "HALF") {
			public List<Range<String>> getLegalRanges() {
				EDeviceFamily family = Utils.deviceFamilyFromAnything(getModule().getValue("family", String.class));
				EMemoryType memtype = EMemoryType.fromString(getModule().getValue("mem_if_memtype", String.class));

				List<Range<String>> legalRanges = new ArrayList<Range<String>>();
				
				// Rate choices depend on memory type: DDR3 and QDR types always offer Half and
				// Full, DDR and DDR2 only on the listed families, and any other combination yields
				// an empty list.
				switch( memtype )
				{
					// these architectures can support Full or Half rates
					case DDR:
					case DDR2:
						switch( family )
						{
							case STRATIXII:
							case STRATIXIIGX:
							case STRATIXIIGXLITE:
							case ARRIAII:
							case HARDCOPYII:
							case CYCLONEIII:
							case TARPON:
							case STRATIXIII:
							case STRATIXIV:
							case HARDCOPYIII:
							case HARDCOPYIV:
								// Each choice is a single-value range, so with String ordering it
								// matches only that exact string.
								legalRanges.add(new  ArbitraryRange<String>("Half", "Half"));
								legalRanges.add(new  ArbitraryRange<String>("Full", "Full"));
								break;
								
							default:
								// ignored
						}
						break;
						
					case DDR3:
					case QDR2:
					case QDR2P:
						legalRanges.add(new  ArbitraryRange<String>("Half", "Half"));
						legalRanges.add(new  ArbitraryRange<String>("Full", "Full"));
						break;
						
					default:
						}
				return legalRanges;
			}
		});

		// dedicated phase shift parameters
		
		addParameter(new ContinuousRangeParameter<Integer>("dedicated_memory_clk_phase", "dedicated memory clock phase",  0, 0, 359){
			// Enabled state follows the boolean dedicated_memory_clk_en value on each call; the
			// label below uses the same rule, so both switch together.
			public boolean isEnabled() {
				return getModule().getValue("dedicated_memory_clk_en", Boolean.class); 
			}
		});
		addParameter(new Parameter<String>("dedicated_memory_clk_phase_label", "dedicated_memory_clk_phase_label", "Dedicated memory clock phase:") {
			public boolean isEnabled() {
				return getModule().getValue("dedicated_memory_clk_en", Boolean.class); 
			}			
		});
		
	}

	@Override
	public boolean validate(IMessageLogger logger) {
		// Errors clear this flag while warnings and info messages leave it true, so only failures
		// in the family, tWTR or memory-type checks make validate return false.
		boolean result = true;
		if (WorkArounds.warnCurrentDeviceFamily()) {
			Utils.warning(logger, "Current device family is {0}", module.getValue("family", String.class));
		}
		String familyString = module.getValue("family", String.class);
		String familyStringProject = module.getValue("project_family", String.class);
		EDeviceFamily family = Utils.deviceFamilyFromAnything(familyString);
		String memtypeString = module.getValue("mem_if_memtype", String.class);
		EMemoryType memtype = EMemoryType.fromString(memtypeString);
		String drate = module.getValueString("local_if_drate");
		String quartus_project_exists = module.getValue("quartus_project_exists", String.class);
		
		EDeviceFamily desired_family = null;

		// use the DeviceFamilyTool and convert the desired_family string to an EDeviceFamily type
		// if the desired_family type is returned then it is valid.
		// if it is not the generate exception UnsupportedDeviceFamily
		try {
			// Converting the requested family string either throws for an unknown name or yields a
			// family; a family that differs from the stored one, as happens when setValue refused
			// it, is thrown here so both cases share one error message.
			desired_family = DeviceFamilyTool.valueOf(this.desired_family);
			if (desired_family != family) {
				// it doesn't match the desired family so throw an exception
				throw new UnsupportedDeviceFamily("Desired device family " + this.desired_family);
			}
		} catch (UnsupportedDeviceFamily e) {
			Utils.error(logger, module, "Device family " + this.desired_family + " is unsupported.  Choose a supported device family.");
			result = false;
		}
		
		// The project-family warning fires only when a project family is set, differs from the
		// wizard's family, is not a companion device of it, and quartus_project_exists holds
		// "true".
		if( !(familyStringProject.equals(null) || familyStringProject.equals("") ) ) {
			if( !familyStringProject.equals(familyString) ) {
				if( !DeviceFamilyTool.areCompanionDevices(Utils.deviceFamilyFromAnything(familyStringProject), family) ) {
					if( quartus_project_exists.equals("true") ) {
						Utils.warning(logger, module, "The device family selected in this wizard (" + familyString + ") is not the same as the device family used in your project (" + familyStringProject + ").");
					}
				}
			}
		}
		
		// point out the HardCopy companion device if the family has one
		if (DeviceFamilyTool.hasHardcopyCompanionDevice(family)
				&& family != EDeviceFamily.STRATIXIIGX
				&& family != EDeviceFamily.STRATIXIIGXLITE)
		{
			// Stratix II GX and its lite form are excluded even when they have a companion device,
			// so they get no migration hint.
			Utils.info(logger, module,
					"If you intend to migrate this design to HardCopy, you must select "
							+ Utils.quartusDeviceName(DeviceFamilyTool.getHardcopyCompanionDevice(family))
							+ " from the Device family pull down above.");
		}

		// The levelling, AFI, width and chip-select values feed only the warnings below and never
		// change the result.
		boolean levelling = module.getValue("levelling", Boolean.class);
		boolean afi = Boolean.parseBoolean(module.getValueString("phy_if_type_afi"));
		int dwidth = module.getValue("mem_if_dwidth", Integer.class);
		int chipselects = module.getValue("mem_if_cs_width", Integer.class);
		int clocks = module.getValue("mem_if_clk_pair_count", Integer.class);

		EMemoryType memType = EMemoryType.fromString(memtypeString);

		// DDR3 wider than 80 bits draws a critical warning only when levelling is on; for example
		// 96 bits with levelling warns, while 96 bits without it says nothing.
		if (memType == EMemoryType.DDR3) {
			if (dwidth > 80) {
				if (levelling) {
					Utils
					.criticalWarning(logger, module,
							"DDR3 SDRAM is only supported with \"Total Memory interface DQ width\" settings of 80 bits or fewer");
				}
			}
		}

		if (memType == EMemoryType.DDR || memType == EMemoryType.DDR2
				|| memType == EMemoryType.DDR3) {
			// Any chip-select count other than one warns for DDR, DDR2 and DDR3, with the wording
			// chosen by whether the AFI interface is used.
			if (chipselects != 1) {
				if (afi) {
					Utils
					.warning(
							logger,
							"Calibration performed on all chip selects; timing analysis only performed on first chip select. Manual timing derating is required.");
				} else {
					Utils
					.warning(
							logger,
							"Calibration and timing analysis only performed on the first chip select. Manual timing derating is required.");
				}
			}
		}

		boolean pll_reconfig_ports_en = module.getValue("pll_reconfig_ports_en", Boolean.class);
		if (pll_reconfig_ports_en) {
			if (DeviceFamilyTool.isStratix3Family(family)) {
				Utils
				.warning(
						logger,
						"If you want to place your memory interface on one side of the FPGA (left or right I/Os), you must edit the generated PLL using the ALTPLL MegaWizard Plug-In to change the PLL type to left right PLL.");
			}
		}

		int twtr = module.getValue("mem_if_twtr_ck", Integer.class);
		// using the MemoryType here in order to get proper "case" support in
		// java.
		switch (memtype) {
		case DDR:
		case DDR2:
		case DDR3:
			// tWTR limits depend on rate: half rate accepts 1 to 6 clock cycles and full rate 1 to
			// 3, so a tWTR of 4 passes at half rate but fails at full rate; any other rate string
			// is not checked.
			if (drate.equalsIgnoreCase("HALF")) {
				if ((twtr < 1) || (twtr > 6)) {
					Utils.error(logger, module, "Write to read period (tWTR) of " + twtr
							+ " tCK is not supported by " + memtypeString
							+ " at " + drate.toLowerCase() + " rate.");
					result = false;
				}
			} else if (drate.equalsIgnoreCase("FULL")) {
				if ((twtr < 1) || (twtr > 3)) {
					Utils.error(logger, module, "Write to read period (tWTR) of " + twtr
							+ " tCK is not supported by " + memtypeString
							+ " at " + drate.toLowerCase() + " rate.");
					result = false;
				}
			}
			break;
		case QDR2:
		case QDR2P:
			// nothing required here
		}

		// Combining with &= keeps any earlier failure; the five-argument check also logs its own
		// errors through the logger.
		result &= isMemTypeAllowedWithCurrentFamilyAndRate(familyString, drate, memtypeString, logger, module );

		// if the familyString changes then change the speed grade if it's currently invalid
		String speedGrade = module.getValue("speed_grade", String.class);
		// If the stored speed grade is not legal for the current family, the first legal grade is
		// stored instead; speedGrade still holds the old text for the 4L check below.
		if( !Utils.legalSpeedGradesForFamily(family).contains(Utils.speedGradeFromString(speedGrade))  )
			module.setValue("speed_grade", Utils.speedGradeToString(Utils.legalSpeedGradesForFamily(family).get(0)) );

		if (family == EDeviceFamily.STRATIXIII && Utils.speedGradeFromString(speedGrade) == ESpeedGrade.SG_4L) {
			Utils.info(logger, "For 4L speed grade devices please refer to the External Memory Interfaces in "
					+ Utils.quartusDeviceName(family) + "  Devices chapter in the "
					+ Utils.quartusDeviceName(family) + " Handbook to ensure that your specific target device supports the memory clock frequency chosen.");
		}

		// Labels are refreshed on every validation: periods come from getPicoSeconds and the local
		// clock is shown with one decimal, for example 133.333 becomes (133.3 MHz).
		module.setValue("pll_ref_clk_ps_label", getPicoSeconds(module.getValue("pll_ref_clk_mhz", Double.class)));
		StringBuffer sb = new StringBuffer();
		Formatter f = new Formatter(sb);
		f.format("%.1f", module.getValue("local_if_clk_mhz", Double.class));
		
		module.setValue("local_if_clk_mhz_label", "(" + sb.toString() + " MHz)"); 
		module.setValue("mem_if_clk_ps_label", getPicoSeconds(module.getValue("mem_if_clk_mhz", Double.class)));

		return result;
	}

	/***
	 * Check that the selected memory type is allowed with the given device family.
	 * @param familyString
	 * @param memtypeString
	 * @return true if the memory type is allowed
	 */
	static public boolean isMemTypeAllowedWithCurrentFamilyAndRate(String familyString, String memtypeString) {
		// Passing null for rate and logger means only families that reject the memory type
		// outright give false; the full-rate checks are skipped and nothing is logged.
		return isMemTypeAllowedWithCurrentFamilyAndRate(familyString, null, memtypeString, null, null);
	}
	
	static public boolean isMemTypeAllowedWithCurrentFamilyAndRate(String familyString, String drate, String memtypeString, IMessageLogger logger, IModule module ) {
		EDeviceFamily family = Utils.deviceFamilyFromAnything(familyString);
		EMemoryType memtype = EMemoryType.fromString(memtypeString);
		boolean memTypeAllowed = true;

		// DDR and DDR2 are allowed with every family; for DDR3 and the QDR types some families
		// reject the type at any rate and others only at full rate.
		switch (memtype) 
		{
		case DDR:
		case DDR2:
			break;
			
		case DDR3: 
			switch( family )
			{
			case STRATIXII:
			case STRATIXIIGX:
			case STRATIXIIGXLITE:
			case HARDCOPYII:
			case CYCLONEIII:
			case TARPON:
				memTypeAllowed = false;

				// show error if logger is present
				if( logger != null )
					Utils.error(logger, module,
							"DDR3 SDRAM is not supported by " + familyString + " devices.");					

				break;

			case ARRIAII:
			case STRATIXIII:
			case STRATIXIV:
			case HARDCOPYIII:
			case HARDCOPYIV:
				// report full rate, which is not allowed
				if( (logger != null) && (drate != null) )
					if( drate.equalsIgnoreCase("FULL") )
					{
						// Full rate is only rejected when both a logger and a rate are given, so
						// without a logger this branch keeps the result true.
						Utils.error(logger, module,
								"DDR3 SDRAM is not supported at full rate by " + familyString + " devices.");					
						memTypeAllowed = false;
					}
	
				break;
				
			default:
				// anything else is OK
				break;
			}

			break;
			
		case QDR2:
		case QDR2P:
			switch( family )
			{
			case STRATIXII:
			case STRATIXIIGX:
			case STRATIXIIGXLITE:
			// Unlike DDR3, Arria II is among the families that reject the QDR types entirely.
			case ARRIAII:
			case HARDCOPYII:
			case CYCLONEIII:
			case TARPON:
				memTypeAllowed = false;

				// show error if logger is present
				if( logger != null )
					Utils.error(logger, module,
							"" + memtypeString + " is not supported by " + familyString + " devices.");					

				break;

			case STRATIXIII:
			case STRATIXIV:
			case HARDCOPYIII:
			case HARDCOPYIV:
				// report full rate, which is not allowed
				if( (logger != null) && (drate != null) )
					if( drate.equalsIgnoreCase("FULL") )
					{
						Utils.error(logger, module,
								"" + memtypeString + " is not supported at full rate by " + familyString + " devices.");					
						memTypeAllowed = false;
					}
	
				break;
				
			default:
				// everything else is ok
				break;
			}
			
			break;
		}

		return memTypeAllowed;
	}
	
	/**
	 * Lists the families this wizard accepts; setValue consults it before storing a new family,
	 * and every other family returns false.
	 */
	public boolean isFamilySupported(EDeviceFamily f) {
		boolean isSupported = false;
		switch( f ) {
		case STRATIXII:
		case STRATIXIIGX:
		case STRATIXIIGXLITE:
		case ARRIAII:
		case HARDCOPYII:
		case CYCLONEIII:
		case TARPON:
		case STRATIXIII:
		case STRATIXIV:
		case HARDCOPYIII:
		case HARDCOPYIV:
			isSupported = true;
			break;
	
		default:
			// it's already set to false so don't set it again here
			break;
		}
		return isSupported;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue(String parameterName, Class<T> clazz) {
		// desired_family is not a registered parameter, so reads of it are answered from the
		// field; the field holds a String, so callers should ask with String.class.
		if (parameterName.equals("desired_family")) {
			return (T) desired_family;
		} else {
			return super.getValue(parameterName, clazz);
		}
	}

	public void setValue(String key, Object value) {
		if ((key != null) && key.equals("desired_family")) {
			// Setting desired_family directly only updates the field; any mismatch with the stored
			// family shows up in the next validate.
			desired_family = value.toString();
		} else if ((key != null) && key.equals("family")) {
			// if value is null then set it to the empty string and check the value
			if( value == null )
				value = "";
			// The requested family is recorded before it is checked, so a refused family stays
			// visible to validate, which then reports it as unsupported while the stored family
			// keeps its old value.
			desired_family = value.toString();
			
			try {
				// check if you can set the value
				EDeviceFamily desired_family = DeviceFamilyTool.valueOf(value.toString());
				
				// check if the family is supported with this wizard
				if( !isFamilySupported(desired_family) ) {
					throw new UnsupportedDeviceFamily("Device family is not supported: " + value.toString());
				} else {
					// Only a known and supported family reaches the stored family parameter; an
					// UnsupportedDeviceFamily from the lookup or the support check is caught with
					// no message.
					super.setValue(key, value);
				}
			} catch (UnsupportedDeviceFamily e) {
				// if not supported just don't set the value
				// we should log an error, but there is no logger here
			}
		} else {
			super.setValue(key, value);
		}
	}

	public void setValueString(String key, String value) {
		// check if family, then call the local setValue method so you can check the value
		if ((key != null) && key.equals("family")) {
			// Routing family through setValue applies the same supported-family check to string
			// updates.
			setValue(key, value);
		} else {
			super.setValueString(key, value);
		}
	}

	private String getPicoSeconds(double mhzValue) {
		// The period in picoseconds is 1e6 divided by the frequency in MHz, rounded: 200 MHz gives
		// 5000, and 300 MHz gives 3333.33, shown as (3333 ps).
		long value = Math.round(1/mhzValue*1e6);
		return "(" + value + " ps)";
	}
}
