/*
 * Existence rule for ports used only with DDR or DDR2 memory: isPresent parses mem_if_memtype on
 * each call and rejects every other type, DDR3 included.
 */
package com.torrazo.ports.common;

import altera.util.EMemoryType;

import com.torrazo.entityinterfaces.IModule;

public class DDRDDR2Port extends PortExistenceCondition
{
    public DDRDDR2Port(IModule module)
    {
        super(module);
    }

    @Override
    public boolean isPresent()
    {
        EMemoryType memtype = EMemoryType.fromString(getModule().getValue("mem_if_memtype", String.class));
        if (!memtype.equals(EMemoryType.DDR) && !memtype.equals(EMemoryType.DDR2))
            return false;
        
        return true;
    }

}
