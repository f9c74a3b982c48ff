// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package standin;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A system: modules and the connections between their connection points. A connection is kept by
 * module and connection-point name, because modules rebuild their points when parameters change.
 */
public class SystemModule extends HostModule {
    /** The system each module was added to. */
    private static final Map<IElement, WeakReference<SystemModule>> OWNERS =
            new WeakHashMap<IElement, WeakReference<SystemModule>>();

    private final List<IModule> modules = new ArrayList<IModule>();
    private final List<Connection> connections = new ArrayList<Connection>();

    public SystemModule(String name) {
        super(name);
    }

    /** Adds the module to this system and returns it. */
    public <M extends IModule> M add(M module) {
        modules.add(module);
        synchronized (OWNERS) {
            OWNERS.put(module, new WeakReference<SystemModule>(this));
        }
        return module;
    }

    /** Connects start.startPoint (master/source side) to end.endPoint (slave/sink side). */
    public void connect(IModule start, String startPoint, IModule end, String endPoint) {
        if (!modules.contains(start) || !modules.contains(end)) {
            throw new IllegalArgumentException("Both modules must be added to " + getName() + " first");
        }
        connections.add(new Connection(start, startPoint, end, endPoint));
    }

    public List<IModule> getModules() {
        return Collections.unmodifiableList(modules);
    }

    public List<Connection> getConnections() {
        return Collections.unmodifiableList(connections);
    }

    /** The system the element was added to, or null. */
    public static SystemModule systemOf(IElement element) {
        synchronized (OWNERS) {
            WeakReference<SystemModule> ref = OWNERS.get(element);
            return ref == null ? null : ref.get();
        }
    }

    /** One connection, from a start module's point to an end module's point, by name. */
    public static class Connection {
        private final IModule start;
        private final String startPoint;
        private final IModule end;
        private final String endPoint;

        Connection(IModule start, String startPoint, IModule end, String endPoint) {
            this.start = start;
            this.startPoint = startPoint;
            this.end = end;
            this.endPoint = endPoint;
        }

        public IModule getStart() {
            return start;
        }

        public String getStartPoint() {
            return startPoint;
        }

        public IModule getEnd() {
            return end;
        }

        public String getEndPoint() {
            return endPoint;
        }

        @Override
        public String toString() {
            return start.getName() + "." + startPoint + " -> " + end.getName() + "." + endPoint;
        }
    }
}
