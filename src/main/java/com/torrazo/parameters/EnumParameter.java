package com.torrazo.parameters;

import altera.util.ReadINI;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor.Range;
import com.torrazo.parameters.types.AllowedRanges;
import com.torrazo.parameters.types.IniHidden;

import java.util.ArrayList;
import java.util.List;

public class EnumParameter<T extends Enum<?>> extends Parameter<T> {

	private final Class<T> type;
	private final ReadINI readIni;
	private final IModule module;

	public EnumParameter(IModule module, ReadINI readIni, String name, String displayName, T defaultValue,
			Class<T> type) {
		super(name, displayName, defaultValue, type);
		this.module = module;
		this.readIni = readIni;
		this.type = type;
	}

	/**
	 * Each allowed constant becomes a one-value range (c, c). Constants rejected by module rules
	 * or by an ini switch that is off are left out.
	 */
	@Override
	public List<Range<T>> getLegalRanges() {
		ArrayList<Range<T>> res = new ArrayList<Range<T>>();
		for (T c : type.getEnumConstants()) {
			if (isAValidEnumParameterOption(readIni, module, c)) {
				res.add(new ArbitraryRange<T>(c, c));
			}
		}
		return res;
	}

	/**
	 * Set a value and make sure it is valid for this Enum module this is important for
	 * any Enum values that are ini-hidden
	 * 
	 * @param module
	 *            which sets the initial value
	 * @param type
	 *            of the parameter
	 * @param name
	 *            of parameter
	 * @param defaults
	 *            is a list of values you want to set for an Enum parameter, if the
	 *            those values are invalid then continue to look further down the list. If
	 *            none work then don't set anything and just leave it as it was set by the
	 *            module.
	 * @param readini
	 *            interface to the .ini file
	 */
	static public <TT> void validateAnEnumParam(IModule module, Class<TT> type, String name, List<TT> defaults,
			ReadINI readini) {
		// validate it is a proper value
		TT value = module.getValue(name, type);
		// Only an invalid current value is replaced. The first valid entry of defaults wins, in
		// list order; if none is valid, the value stays as it was.
		if (!isAValidEnumParameterOption(readini, module, value)) {
			// the value isn't good so set it to one of the alternate values
			TT newValue = null;
			for (TT option : defaults) {
				if (isAValidEnumParameterOption(readini, module, option)) {
					newValue = option;
					break;
				}
			}
			// set the new value
			if (newValue != null) {
				module.setValue(name, newValue);
			} else {
				System.err.println("Warning: none of the default values for parameter:" + name + " are valid "
						+ Utils.join(" ", defaults));
			}
		}
	}

	/**
	 * A value passes only if it is non-null, is accepted by the module when it implements
	 * AllowedRanges, and, when IniHidden names an ini key, that key reads "on" in any case. Values
	 * implementing neither interface always pass.
	 */
	static private <TTT> boolean isAValidEnumParameterOption(ReadINI readini, IModule module, TTT value) {
		// check the basics
		if (value == null)
			return false;

		// if it is not allowed then return false
		if (value instanceof AllowedRanges) {
			AllowedRanges ar = (AllowedRanges) value;
			if (!ar.isAllowedOption(module)) {
				return false;
			}
		}
		// if it requires an ini and the ini is off then return false
		if (value instanceof IniHidden) {
			IniHidden iniHidden = (IniHidden) value;
			String ini = iniHidden.requiresIni();
			if (ini != null) {
				String iniVal = readini.getAltmemphyINI(ini);
				if (!"on".equalsIgnoreCase(iniVal)) {
					return false;
				}
			}
		}

		// passed all tests so it is good
		return true;
	}
}
