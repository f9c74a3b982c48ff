/*
 * Unchecked exception for a generic kind that a writer cannot render; the Verilog declaration
 * writer throws it from its fallback branch, with the kind appended to the message.
 */
package altera.gen.velocity.generics;

public class UnsupportedGenericType extends UnsupportedOperationException {

    private static final long serialVersionUID = -5586435426117305910L;

    public UnsupportedGenericType () {
        super("Unsupported generic type.");
    }

    public UnsupportedGenericType (Generic.EGenericType type) {
        super("Unsupported generic type: " + type);
    }

    public UnsupportedGenericType (String message) {
        super(message);
    }

    public UnsupportedGenericType (String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedGenericType (Throwable cause) {
        super(cause);
    }

}
