// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package standin;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.beanelement.BeanConnectionPoint;
import com.torrazo.sopcmodel.clock.Clock;
import com.torrazo.sopcmodel.util.Port;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A module the host itself provides (e.g. a clock source): plain values and connection points. */
public class HostModule implements IModule {
    private String name;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final List<IConnectionPoint> points = new ArrayList<IConnectionPoint>();
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public HostModule(String name) {
        this.name = name;
    }

    /** A clock source: value "clockRate" and one clock output point "clk" of that rate (Hz). */
    public static HostModule clockSource(String name, long clockRate) {
        HostModule m = new HostModule(name);
        m.setValue("clockRate", clockRate);
        BeanConnectionPoint clk = new BeanConnectionPoint("clock", true);
        clk.setName(Clock.CLOCK);
        clk.addPort(Port.create(Clock.CLOCK, Clock.CLOCK, IPort.Direction.Output));
        clk.setValue("clockRateKnown", Boolean.TRUE);
        clk.setValue("clockRate", clockRate);
        m.addConnectionPoint(clk);
        return m;
    }

    public void addConnectionPoint(IMutableConnectionPoint point) {
        point.setModule(this);
        points.add(point);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<IConnectionPoint> getConnectionPoints() {
        return points;
    }

    public Collection<IElement> getDependencies(IModule parent) {
        return new ArrayList<IElement>();
    }

    public IElementClass<?> getElementClass() {
        return null;
    }

    public Collection<IParameterDescriptor> getParameterDescriptors() {
        return Collections.emptyList();
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String name, Class<T> type) {
        if (!values.containsKey(name)) {
            throw new IllegalArgumentException("Unknown parameter " + name);
        }
        return (T) values.get(name);
    }

    public String getValueString(String name) {
        return String.valueOf(getValue(name, Object.class));
    }

    public void setValue(String name, Object value) {
        Object old = values.put(name, value);
        listeners.firePropertyChange(name, old, value);
    }

    public void setValueString(String name, String value) {
        setValue(name, value);
    }

    public void addChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    public boolean validate(IMessageLogger logger) {
        return true;
    }

    public boolean hasExtension(Class<?> type) {
        return type.isInstance(this);
    }

    public <T> T getExtension(Class<T> type) {
        return type.isInstance(this) ? type.cast(this) : null;
    }

    @Override
    public String toString() {
        return name;
    }
}
