/*
 * Maps port names to existence conditions so callers can ask whether a named port should be
 * generated. A name with no entry counts as present. The bulk puts register one shared condition
 * under many names, replacing earlier entries.
 */
package com.torrazo.ports.common;

import java.util.Collection;
import java.util.HashMap;

public class PortOracle extends HashMap<String, PortExistenceCondition>
{
    
    private static final long serialVersionUID = 1L;

    public boolean isPresent(String name)
    {
        PortExistenceCondition t = this.get(name);
        if (t == null) return true;
        else return t.isPresent();
    }
    
    public void put(String[] portNames, PortExistenceCondition cond)
    {
        for (int i=0;i<portNames.length;i++) put(portNames[i], cond);
    }
    
    public void put(Collection<String> portNames, PortExistenceCondition cond)
    {
        for (String portName : portNames) put(portName, cond);
    }
}
