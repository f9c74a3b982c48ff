/*
 * Checked exception that FmaxValidator raises when no minimum frequency is known for a device
 * family and memory type.
 */
package altera.util;

/**
 * To indicate that the fmin could not be found.
 */
public class FminMissingException extends Exception {
    private static final long serialVersionUID = 3188574826078655498L;

    /**
     * The no-argument form supplies a fixed default message.
     */
    public FminMissingException() {
        super("No fmin information found.");
    }

    public FminMissingException(String message) {
        super(message);
    }

    public FminMissingException(String message, Throwable cause) {
        super(message, cause);
    }

    public FminMissingException(Throwable cause) {
        super(cause);
    }

}
