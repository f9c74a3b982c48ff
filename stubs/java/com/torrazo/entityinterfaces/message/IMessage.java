// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces.message;

/** A message about an element, as the host shows it. */
public interface IMessage {
    EMessageLevel getLevel();

    String getObjectName();

    String getProblemDescription();
}
