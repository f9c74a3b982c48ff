// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces.message;

/** Receives the messages an element gives. */
public interface IMessageLogger {
    void receiveMessage(IMessage message);
}
