// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.Collection;

/** Element extension: validation against the system the element sits in. */
public interface IElementValidateWithParent {
    Collection<IElement> getDependencies(IModule parent);

    boolean validateWithParent(Collection<IElement> dependencies, IMessageLogger logger);
}
