/*
 * Presence condition that holds only when the module's mem_if_memtype parses to QDR2 or QDR2P.
 */
package com.torrazo.ports.common;

import altera.util.EMemoryType;

import com.torrazo.entityinterfaces.IModule;

public class QDRIIPort extends PortExistenceCondition
{
    public QDRIIPort (IModule module)
    {
        super(module);
    }

    public boolean isPresent()
    {
        EMemoryType memtype = EMemoryType.fromString(getModule().getValue("mem_if_memtype", String.class));
        // Every other memory type, DDR2 and DDR3 included, yields false.
        if (memtype == EMemoryType.QDR2 || memtype == EMemoryType.QDR2P)
        {
            return true;
        }
        return false;
    }
};
