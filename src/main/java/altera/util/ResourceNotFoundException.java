package altera.util;

/**
 * Thrown when a resource of the plug-in cannot be found or read.
 */
public class ResourceNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Not Velocity's exception of the same name; MWDelete imports that one, so imports must pick
     * the right class.
     */
    public ResourceNotFoundException(String message) {
        super(message);
    }

    public ResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
