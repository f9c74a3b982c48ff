package altera.gen;

/**
 * Exception thrown when the GenerateHDL calls fail.
 *
 */
public class GenerateFailed extends Exception
{
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible after this class is
	 * recompiled.
	 */
	private static final long serialVersionUID = 6117244315314408777L;

	/**
	 * The GenerateFailed with a message
	 *
	 * @param message
	 *            the message to be displayed
	 */
	public GenerateFailed(String message)
	{
		super(message);
	}

	/**
	 * The GenerateFailed with a message
	 *
	 * @param message
	 *            the message to be displayed
	 * @param cause
	 *            the cause of the exception
	 */
	public GenerateFailed(String message, Throwable cause)
	{
		super(message,cause);
	}

	/**
	 * The GenerateFailed with an exception
	 *
	 * @param cause
	 *            the cause of the exception
	 */
	public GenerateFailed(Throwable cause)
	{
		// The message defaults to the cause's toString.
		super(cause);
	}
}
