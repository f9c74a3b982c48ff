// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.Collection;

/** An element of a system: a module, a connection point, a parameter group. */
public interface IElement {
    String getName();

    IElementClass<?> getElementClass();

    Collection<IParameterDescriptor> getParameterDescriptors();

    <T> T getValue(String name, Class<T> type);

    String getValueString(String name);

    void setValue(String name, Object value);

    void setValueString(String name, String value);

    boolean validate(IMessageLogger logger);

    boolean hasExtension(Class<?> type);

    <T> T getExtension(Class<T> type);
}
