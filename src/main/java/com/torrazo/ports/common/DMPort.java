/*
 * Shows the data-mask ports only when the mem_if_dm_pins_en parameter equals "Yes" in any letter
 * case; any other text hides them.
 */
package com.torrazo.ports.common;

import com.torrazo.entityinterfaces.IModule;

public class DMPort extends PortExistenceCondition
{
    public DMPort(IModule module)
    {
        super(module);
    }

    @Override
    public boolean isPresent()
    {
        String mem_if_dm_pins_en = getModule().getValue("mem_if_dm_pins_en", String.class);
        if (mem_if_dm_pins_en.equalsIgnoreCase("Yes")) return true;
        else return false;
    }

}
