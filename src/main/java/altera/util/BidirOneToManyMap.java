/*
 * Keeps a key-to-list map and a value-to-key map side by side so lookups work both ways. Each add
 * updates both maps, and get returns the stored list itself.
 */
package altera.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BidirOneToManyMap<K,V> {
    private Map<K, List<V>> keyToValues;
    private Map<V, K> valueToKey;

    public BidirOneToManyMap(){
        keyToValues=new HashMap<K, List<V>>();
        valueToKey=new HashMap<V, K>();
    }

    public void add(K key, V value){
        List<V> temp=new ArrayList<V>();
        temp.add(value);
        add(key, temp);
    }

    public void add(K key, List<V> values){
        if(keyToValues.get(key)==null){
            keyToValues.put(key, new ArrayList<V>());
        }
        keyToValues.get(key).addAll(values);
        // A value already filed under another key gets its reverse entry moved to the new key but
        // stays in the old key's list. A value added twice under one key appears twice.
        for(V value:values)valueToKey.put(value, key);
    }

    public List<V> get(K key){
        return keyToValues.get(key);
    }

    public K reverseLookUp(V value){
        return valueToKey.get(value);
    }
}
