// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.ptf;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.altNode.AltNode;

/** Element extension: the element's section of the SOPC Builder PTF file. */
public interface IElementGeneratePTF {
    AltNode generatePTF(IMessageLogger logger);
}
