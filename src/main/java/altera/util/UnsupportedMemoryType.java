/*
 * Unchecked exception for an unsupported memory type; the EMemoryType constructor appends the type
 * to a fixed message, and the rest pass message or cause straight to
 * UnsupportedOperationException.
 */
package altera.util;

public class UnsupportedMemoryType extends UnsupportedOperationException {
    private static final long serialVersionUID = -5586435426117305910L;

    public UnsupportedMemoryType() {
        super("Unsupported memory type.");
    }

    public UnsupportedMemoryType(EMemoryType type) {
        super("Unsupported memory type: " + type);
    }

    public UnsupportedMemoryType(String message) {
        super(message);
    }

    public UnsupportedMemoryType(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedMemoryType(Throwable cause) {
        super(cause);
    }
}
