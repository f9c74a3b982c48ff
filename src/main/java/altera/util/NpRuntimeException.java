/*
 * Unchecked exception offering the four usual RuntimeException constructors, each passing its
 * message and cause to the superclass.
 */
package altera.util;

public class NpRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NpRuntimeException() {
    }

    public NpRuntimeException(String message) {
        super(message);
    }

    public NpRuntimeException(Throwable cause) {
        super(cause);
    }

    public NpRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
