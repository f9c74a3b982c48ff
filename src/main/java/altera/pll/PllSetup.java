package altera.pll;

/**
 *
 * Fingerprint of a PLL setup as reported by the PLL Manager:
 *
 * - input clock period
 * - output clock period (of primary clock)
 * - VCO phase shift step
 * - number of phase steps per output cycle
 *
 */
public class PllSetup
{
  /** in ps */
  public final int inputPeriod;
  /**
   * In ps. It is derived as input * div / mult with integer division, so it may be truncated.
   */
  public final int outputPeriod;

  /** in ps */
  public final int phaseStep;

  /**
   * This is outputPeriod / phaseStep, rounded to the nearest whole number.
   */
  public final int phaseStepsPerCycle;

  public PllSetup(int inputPeriod, int outputPeriod, int phaseStep, int phaseStepsPerCycle) {
    this.inputPeriod = inputPeriod;
    this.outputPeriod = outputPeriod;
    this.phaseStep = phaseStep;
    this.phaseStepsPerCycle = phaseStepsPerCycle;
  }

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer("PllSetup(");
    sb.append(inputPeriod);
    sb.append(", ");
    sb.append(outputPeriod);
    sb.append(", ");
    sb.append(phaseStep);
    sb.append(", ");
    sb.append(phaseStepsPerCycle);
    sb.append(")");
    return sb.toString();
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == null)
      return false;
    if (o instanceof PllSetup) {
      PllSetup s = (PllSetup) o;
      return
        s.inputPeriod == this.inputPeriod &&
        s.outputPeriod == this.outputPeriod &&
        s.phaseStep == this.phaseStep &&
        s.phaseStepsPerCycle == this.phaseStepsPerCycle;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // toString covers exactly the four fields that equals compares, so equal setups hash equally.
    return this.toString().hashCode();
  }
}
