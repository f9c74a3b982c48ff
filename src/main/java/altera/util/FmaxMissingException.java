/*
 * Signals that no fmax information was found. It is a checked exception whose constructors mirror
 * those of Exception, plus a default message.
 */
package altera.util;

public class FmaxMissingException  extends Exception{
	private static final long serialVersionUID = -5586435426117305910L;

	public FmaxMissingException(){
		super("No fmax information found.");
	}
	
	public FmaxMissingException(String message) {
		super(message);
	}

	public FmaxMissingException(String message, Throwable cause) {
		super(message, cause);
	}

	public FmaxMissingException(Throwable cause) {
		super(cause);
	}
}
