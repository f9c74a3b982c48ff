// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;

import standin.SystemModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Walks the connections of a system: for a connection point, the elements on the other side of its
 * connections (for each connection the partner module, then the partner's connection point).
 */
public class EnsembleWalker {
    /** One element found by the walker. */
    public static class ElementInfo {
        private final IElement element;

        ElementInfo(IElement element) {
            this.element = element;
        }

        public IElement getElement() {
            return element;
        }

        @Override
        public String toString() {
            return String.valueOf(element);
        }
    }

    private final List<SystemModule.Connection> connections;

    private EnsembleWalker(List<SystemModule.Connection> connections) {
        this.connections = connections;
    }

    /** A walker over all connections of the system parent (none if parent is not a system). */
    public static EnsembleWalker create(IModule parent) {
        List<SystemModule.Connection> found = new ArrayList<SystemModule.Connection>();
        if (parent instanceof SystemModule) {
            found.addAll(((SystemModule) parent).getConnections());
        }
        return new EnsembleWalker(found);
    }

    /** A walker over the connections that touch the given elements, in the systems holding them. */
    public static EnsembleWalker create(Collection<IElement> elements) {
        List<SystemModule.Connection> found = new ArrayList<SystemModule.Connection>();
        for (IElement element : elements) {
            SystemModule system = SystemModule.systemOf(element);
            if (system == null) {
                continue;
            }
            for (SystemModule.Connection c : system.getConnections()) {
                if ((c.getStart() == element || c.getEnd() == element) && !found.contains(c)) {
                    found.add(c);
                }
            }
        }
        return new EnsembleWalker(found);
    }

    /** What drives point: the start side of the connections that end at it. */
    public List<ElementInfo> getMasteringInfos(IConnectionPoint point) {
        List<ElementInfo> infos = new ArrayList<ElementInfo>();
        for (SystemModule.Connection c : connections) {
            if (c.getEnd() == point.getModule() && c.getEndPoint().equals(point.getName())) {
                add(infos, c.getStart(), c.getStartPoint());
            }
        }
        return infos;
    }

    /** What point drives: the end side of the connections that start at it. */
    public List<ElementInfo> getMasteredInfos(IConnectionPoint point) {
        List<ElementInfo> infos = new ArrayList<ElementInfo>();
        for (SystemModule.Connection c : connections) {
            if (c.getStart() == point.getModule() && c.getStartPoint().equals(point.getName())) {
                add(infos, c.getEnd(), c.getEndPoint());
            }
        }
        return infos;
    }

    /** Adds the partner module and its current point of that name (skips the connection if the point is gone). */
    private static void add(List<ElementInfo> infos, IModule module, String pointName) {
        for (IConnectionPoint p : module.getConnectionPoints()) {
            if (pointName.equals(p.getName())) {
                infos.add(new ElementInfo(module));
                infos.add(new ElementInfo(p));
                return;
            }
        }
    }
}
