/*
 * Unchecked exception for an unsupported device family; the no-argument and family-type
 * constructors build a fixed message, the latter appending the type, while the others pass message
 * or cause to UnsupportedOperationException.
 */
package altera.util;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

public class UnsupportedDeviceFamily extends UnsupportedOperationException {
    private static final long serialVersionUID = -5586435426117305910L;

    public UnsupportedDeviceFamily() {
        super("Unsupported device family.");
    }

    public UnsupportedDeviceFamily(IDeviceFamily.EDeviceFamily type) {
        super("Unsupported device family: " + type);
    }

    public UnsupportedDeviceFamily(String message) {
        super(message);
    }

    public UnsupportedDeviceFamily(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedDeviceFamily(Throwable cause) {
        super(cause);
    }
}
