/*
 * Checked exception for PLL settings that cannot be produced, with the four usual Exception
 * constructors.
 */
package altera.pll;

public class PllSynthesisError
  extends Exception
{
  private static final long serialVersionUID = 8037779425793095L;
	public PllSynthesisError()
	{
	}

  public PllSynthesisError(String message) {
    super(message);
  }

  public PllSynthesisError(String message, Throwable cause) {
    super(message, cause);
  }

  public PllSynthesisError(Throwable cause) {
    super(cause);
  }
}
