package altera.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Holds one computed value until any parameter changes.
 * get() returns null when nothing is cached.
 */
public class CacheLine<T> implements PropertyChangeListener {

    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    /**
     * Any property change clears the value, so get() returns null until set() is called again.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        value = null;
    }
}
