/*
 * Unchecked exception for an unsupported local_if_drate. Only the single-string constructor puts
 * the rate into the message; the constructors that also take a message use that message as given.
 */
package altera.util;

public class UnsupportedLocalIfDrate extends UnsupportedOperationException {
    private static final long serialVersionUID = -5586435426117305910L;

    public UnsupportedLocalIfDrate() {
        super("Unsupported local_if_drate.");
    }

    public UnsupportedLocalIfDrate(String rate) {
        super("Unsupported local_if_drate: " + rate);
    }

    public UnsupportedLocalIfDrate(String rate, String message) {
        super(message);
    }

    public UnsupportedLocalIfDrate(String rate, String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedLocalIfDrate(Throwable cause) {
        super(cause);
    }
}
