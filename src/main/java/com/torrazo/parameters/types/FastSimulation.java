/*
 * Lists the calibration modes offered for simulation, each shown by its label through toString. It
 * limits which modes a module may pick by the memory type read from mem_if_memtype, and
 * isAllowedOption checks a constant against that per-module set.
 */
package com.torrazo.parameters.types;

import altera.util.EMemoryType;

import com.torrazo.entityinterfaces.IModule;

import java.util.EnumSet;

public enum FastSimulation implements IniHidden, AllowedRanges
{
    DISABLED	("Full Calibration (long simulation time)"),
    FAST 		("Quick Calibration"),
    SUPERFAST	("Skip Calibration");
    
    private final String guiName;
    
    FastSimulation(String name)
    {
        this.guiName = name;
    }
    
    public String toString()
    {
        return this.guiName;
    }

    public static EnumSet<FastSimulation> allowedModes(IModule module)
    {
        EMemoryType memtype = EMemoryType.fromString(module.getValueString("mem_if_memtype"));

        // DDR3 allows all three modes, QDR2 and QDR2P allow only full calibration, and any other
        // memory type allows every mode except SUPERFAST.
        switch (memtype) {
            case DDR3:
                return EnumSet.of(DISABLED, FAST, SUPERFAST);
            case QDR2:
            case QDR2P:
                return EnumSet.of(DISABLED);
            default:
                return EnumSet.of(DISABLED, FAST);
        }
    }
    
    public String requiresIni()
    {
        switch(this) {
            case SUPERFAST:
                return null;
            default:
                return null;
        }
    }

    @Override
    public boolean isAllowedOption(IModule module) 
    {
        return allowedModes(module).contains(this);
    }
}
