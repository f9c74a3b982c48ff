/*
 * Tells whether an option is allowed under the given module's settings.
 */
package com.torrazo.parameters.types;

import com.torrazo.entityinterfaces.IModule;

public interface AllowedRanges
{
    public boolean isAllowedOption(IModule module);
}
