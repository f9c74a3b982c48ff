package altera.util;

/**
 * Thrown when a value cannot be looked up in a table.
 */
public class LookupException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so a failed look-up passes up without throws clauses.
     */
    public LookupException(String message) {
        super(message);
    }
}
