/*
 * Wraps another map and records every key requested through get, passing all other operations
 * straight to the wrapped map. The record can be cleared with resetRecord and read as a copy with
 * getRecord. containsKey, keySet, values and entrySet do not add to the record.
 */
package altera.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NosyMap<K, V> implements Map<K, V> {

    private static final long serialVersionUID = 2925104258260603374L;
    private Map<K, V> subject;
    private Set<K> seen;

    public NosyMap(Map<K, V> subject) {
        this.subject = subject;
        resetRecord();
    }

    @Override
    public int size() {
        return subject.size();
    }

    @Override
    public boolean isEmpty() {
        return subject.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return subject.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return values().contains(value);
    }

    @Override
    public V put(K key, V value) {
        return subject.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return subject.remove(key);
    }

    @Override
    public void clear() {
        subject.clear();
    }

    @Override
    public Set<K> keySet() {
        return subject.keySet();
    }

    @Override
    public Collection<V> values() {
        return subject.values();
    }

    @Override
    public V get(Object key) {
        try {
            // The key is recorded before the lookup, so keys absent from the wrapped map also
            // appear in the record.
            seen.add((K) key);
            return subject.get(key);
        } catch (ClassCastException e) {
            return null;
        }
    }

    public void resetRecord() {
        // Replaces the set instead of clearing it.
        seen = new HashSet<K>();
    }

    public Set<K> getRecord() {
        // Returns a copy, so later get calls do not change a record already handed out.
        return new HashSet<K>(seen);
    }

    @Override
    public Set<java.util.Map.Entry<K, V>> entrySet() {
        return subject.entrySet();
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> t) {
        subject.putAll(t);
    }
}
