/*
 * Presents an IModule's parameters as a read-only Map keyed by parameter name. Size and keys come
 * from the module's parameter descriptors, and each value lookup goes to mod.getValue with
 * Object.class. An IllegalArgumentException from the module is read as "no such key". The mutating
 * methods throw, while keySet, values and entrySet each build a new collection on every call, so
 * editing those collections does not reach the module.
 */
package altera.util;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapFromIModule implements Map<String, Object> {
    IModule mod;

    public MapFromIModule(IModule mod) {
        this.mod = mod;
    }

    public int size() {
        return mod.getParameterDescriptors().size();
    }

    public boolean isEmpty() {
        if (mod.getParameterDescriptors().size() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A name counts as present when getValue accepts it without throwing IllegalArgumentException,
     * and a key that is not a String is never present.
     */
    public boolean containsKey(Object key) {
        if (key instanceof String) {
            try {
                mod.getValue((String) key, Object.class);
                return true;
            } catch (IllegalArgumentException e) {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Builds the full values list first, so each call costs one getValue per parameter.
     */
    public boolean containsValue(Object value) {
        return (this.values().contains(value));
    }

    /**
     * Returns null for keys that are not Strings and for names the module rejects, so absence is
     * never signalled by an exception.
     */
    public Object get(Object key) {
        if (key instanceof String) {
            try {
                return mod.getValue((String) key, Object.class);
            } catch (IllegalArgumentException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The map is read-only: put, remove, putAll and clear all throw RuntimeException.
     */
    public Object put(String key, Object value) {
        throw new RuntimeException("not implemented");
    }

    public Object remove(Object key) {
        throw new RuntimeException("not implemented");
    }

    @SuppressWarnings("unchecked")
    public void putAll(Map t) {
        throw new RuntimeException("not implemented");
    }

    public void clear() {
        throw new RuntimeException("not implemented");
    }

    /**
     * Descriptors with the same name collapse into one key here, so size() can be larger than
     * keySet().size().
     */
    public Set<String> keySet() {
        Collection<IParameterDescriptor> descriptors = mod.getParameterDescriptors();
        Set<String> keys = new HashSet<String>();
        for (IParameterDescriptor descriptor : descriptors) {
            keys.add(descriptor.getName());
        }
        return keys;
    }

    /**
     * Values follow the descriptors' iteration order, and unlike get, an exception from getValue
     * is not caught here.
     */
    public Collection<Object> values() {
        Collection<IParameterDescriptor> descriptors = mod.getParameterDescriptors();
        List<Object> values = new ArrayList<Object>();
        for (IParameterDescriptor descriptor : descriptors) {
            values.add(mod.getValue(descriptor.getName(), Object.class));
        }
        return values;
    }

    /**
     * Keeps the key and the value read when the entry was built, and setValue hands the new value
     * on to the container's put.
     */
    class Entry implements Map.Entry<String, Object> {
        Map<String, Object> container;
        String k;
        Object v;

        public Entry(Map<String, Object> m, String k, Object v) {
            this.container = m;
            this.k = k;
            this.v = v;
        }

        public Object setValue(Object o) {
            this.v = o;
            //TODO:something funny here about value typing.
            return container.put(k, v);
        }

        public String getKey() {
            return this.k;
        }

        public Object getValue() {
            return this.v;
        }

    }

    /**
     * Each entry's value is read from the module at the moment entrySet is called.
     */
    public Set<Map.Entry<String, Object>> entrySet() {
        Set<Map.Entry<String, Object>> entries = new HashSet<Map.Entry<String, Object>>();
        Collection<IParameterDescriptor> descriptors = mod.getParameterDescriptors();
        for (IParameterDescriptor descriptor : descriptors) {
            String k = descriptor.getName();
            entries.add(new Entry(this, k, mod.getValue(k, Object.class)));
        }
        return entries;
    }

}
