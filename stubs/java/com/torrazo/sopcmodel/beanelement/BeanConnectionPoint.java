// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A connection point of a bus type ("avalon", "conduit", "clock", "interrupt", ...) on its start
 * (master/source) or end (slave/sink) side, holding plain values, ports and extensions.
 */
public class BeanConnectionPoint implements IMutableConnectionPoint {
    private final String type;
    private final boolean start;
    private String name;
    private IModule module;
    private IElementClass<?> elementClass;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final List<IPort> ports = new ArrayList<IPort>();
    private final List<IConnectionPoint> associated = new ArrayList<IConnectionPoint>();
    private final Map<Class<?>, Object> extensions = new LinkedHashMap<Class<?>, Object>();

    public BeanConnectionPoint(String type, boolean start) {
        this.type = type;
        this.start = start;
    }

    public String getType() {
        return type;
    }

    /** True on the start (master/source) side of a connection. */
    public boolean isStart() {
        return start;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IModule getModule() {
        return module;
    }

    public void setModule(IModule module) {
        this.module = module;
    }

    public IElementClass<?> getElementClass() {
        return elementClass;
    }

    public void setElementClass(IElementClass<?> elementClass) {
        this.elementClass = elementClass;
    }

    public Collection<IParameterDescriptor> getParameterDescriptors() {
        return Collections.emptyList();
    }

    /** The stored value as it was set (the class only names what the caller expects). */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String name, Class<T> type) {
        return (T) values.get(name);
    }

    public String getValueString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public void setValueString(String name, String value) {
        values.put(name, value);
    }

    public boolean validate(IMessageLogger logger) {
        return true;
    }

    public List<IPort> getPorts() {
        return ports;
    }

    public void addPort(IPort port) {
        ports.add(port);
    }

    public List<IConnectionPoint> getAssociatedConnectionPoints() {
        return associated;
    }

    public void addAssociatedConnectionPoint(IConnectionPoint point) {
        associated.add(point);
    }

    public <T> void addExtension(T extension, Class<T> type) {
        extensions.put(type, extension);
    }

    public boolean hasExtension(Class<?> type) {
        return getExtension(type) != null;
    }

    public <T> T getExtension(Class<T> type) {
        if (type.isInstance(this)) {
            return type.cast(this);
        }
        return type.cast(extensions.get(type));
    }

    @Override
    public String toString() {
        return (module == null ? "" : module.getName() + ".") + name + " (" + type + (start ? ", start)" : ", end)");
    }
}
