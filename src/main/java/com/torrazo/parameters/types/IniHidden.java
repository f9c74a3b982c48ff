package com.torrazo.parameters.types;

public interface IniHidden
{
    /**
     * @return the INI switch that must be "on" to show this option, or null if none is needed
     */
    public String requiresIni();
}
