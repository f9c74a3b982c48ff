/*
 * Gets PLL settings by writing a request file, running the external PLL command through
 * QuartusExecutables and parsing its standard output into a PllSetup. The seven-argument static
 * getSetup does a single run. The five-argument static getSetup repeats that run with different
 * phase steps for some families until the reported steps per cycle match the request. The instance
 * getSetup wraps the five-argument form and remembers each result or failure per parameter set. It
 * is synchronized, so one manager runs the command for only one caller at a time.
 */
package altera.pll;

import altera.gen.GenUtils;
import altera.util.HostileProcessException;
import altera.util.QuartusExecutables;
import altera.util.Subprocess;
import altera.util.Utils;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PllManager
{
	/**
	 * Hook for rejecting unsupported family / speed grade combinations.
	 * Currently every combination is accepted.
	 **/
	public static final void assertValidSpeedGrade(IDeviceFamily.EDeviceFamily family, int speed_grade)
    throws PllSynthesisError
	{
	}

	/**
   * This method provides a way to shell out to the pll manger, to get PLL settings,
	 * when input and output frequencies are already known.  That way the result can be
	 * cached.  Keep in mind, there will be a process fork, and an I/O round trip
	 * through the pll command.
	 *
	 * @param inputPeriod  VCO input period, in ps.  Note that we're using *periods* here,
	 *                     not frequencies.
	 * @param outputPeriod VCO output period, in ps.
	 * @param pllPhaseStep in ps.  Pass zero to not request manual phase control.
	 *
	 * This method will throw a PllSynthesisError if the pll manager fails to find a solution.
	 */
	public static PllSetup getSetup(QuartusExecutables qexec,
																	IDeviceFamily.EDeviceFamily target, int speedGrade, PllType type,
																	double inputPeriod, double outputPeriod, long pllPhaseStep)
		throws PllSynthesisError
	{
		// Runs before any temp file or process is created, so a rejection here costs no process
		// fork.
		assertValidSpeedGrade(target, speedGrade);

		try {
			File inputFile = File.createTempFile("PLL", ".pp");
			inputFile.deleteOnExit();
			PrintWriter writer;
			// For the tap line, rational[1] is written as mult and rational[0] as div.
			// parsePllCmdOutput later computes output = input * div / mult, so div/mult stands for
			// this output/input ratio.
			double ratio = outputPeriod / inputPeriod;
			int[] rational = Utils.toRational(ratio, 1000);
			writer = new PrintWriter(new java.io.OutputStreamWriter(
													new java.io.FileOutputStream(inputFile)));
			// The phase-control options go on the same line as the period request, and only when a
			// non-zero step was passed.
			writer.print("synthesize 1 period " + inputPeriod);
			if (pllPhaseStep != 0)
				{
					writer.print(" vco_frequency_control MANUAL_PHASE");
					writer.print(" vco_phase_shift_step " + pllPhaseStep);
				}
			writer.println();
			writer.println(
								"tap 0"   +
								"   mult  " + rational[1] +
								"  div   " + rational[0] +
								"  duty  50 phase 0"
								);
			writer.println(); writer.println(); writer.println(); writer.println(); writer.println(); writer.println(); writer.println();
			// Closing flushes the request to disk; the external command reads the file by path, so
			// this must happen before runPLLCmd.
			writer.close();

      String family = Utils.quartusDeviceName(target).toLowerCase();

			String pllTypeName;
			// Only EPLL and FPLL are mapped. Any other value throws a RuntimeException, which the
			// PllSynthesisError handlers of callers do not catch.
			switch (type) {
			case EPLL:
				pllTypeName = "enhanced_pll";
				break;
			case FPLL:
				pllTypeName = "fast_pll";
				break;
			default:
				throw new RuntimeException("don't know about pll type of:"+type);
			}

			File dataFileDir = qexec.getPLLDataDir();
			String[] args = {
				"-use_pll_manager",
				"-pll_data_file_dir", dataFileDir.getAbsolutePath(),
				"-family",      family,
				"-type",        pllTypeName,
				"-speed_grade", String.valueOf(speedGrade),
				inputFile.getAbsolutePath(),
			};
			Subprocess process = qexec.runPLLCmd(args);
      List<File> files = new ArrayList<File>();
      files.add(dataFileDir);
      files.add(inputFile);
			// The data directory and request file are passed along with the limit of 30000. On a
			// HostileProcessException, the error message reports the store directory that the
			// exception gives.
			process.waitForHostile(30000, files.toArray(new File[0]));
			String stdout = process.getStdout();
			try {
				return parsePllCmdOutput(stdout);
			} catch (PllSynthesisError e) {
				// The full argument list is printed so the failing command line can be rerun by
				// hand before the error propagates.
				System.out.println("Couldn't synthesize pll:" + Utils.join(" ",args));
				throw e;
			}

		} catch (java.io.IOException e) {
			throw new PllSynthesisError("Error while running PLL command.",e);
		} catch (java.lang.InterruptedException e) {
			throw new PllSynthesisError("Error while running PLL command.",e);
		} catch (HostileProcessException e) {
			throw new PllSynthesisError("Error while running PLL command.  Transcript stored in: "+e.getStoreDir().getAbsolutePath(),e);
		}
	}

	/**
	 *
	 * Ask the pll command to do better.
	 *
	 * The pll command doesn't report the actual number of discrete phase steps,
	 * so we try a range of different pll step values, from 80 steps per cycle
	 * down to 8, and take the first one that gives the requested step count.
	 *
	 */
	public static PllSetup getSetup(QuartusExecutables qexec,
																	IDeviceFamily.EDeviceFamily family, int speedGrade, PllType type,
																	double inputPeriod, double outputPeriod)
	  throws PllSynthesisError
	{
		// Families that are neither Stratix III-type nor ARRIAII get one run without manual phase
		// control (step 0).
		if (!GenUtils.hasStratixIIITypePLL(family) &&
        family != IDeviceFamily.EDeviceFamily.ARRIAII)
			{
				return getSetup(qexec, family,speedGrade,type,inputPeriod,outputPeriod,0);
			}

		PllSetup setup = null;
		// n from 10 down to 1 asks for 80, 72, ... 8 steps per cycle. For example, with
		// outputPeriod 4000 ps and n = 10, the step is round(4000/80) = 50 ps; if the parsed
		// phaseStepsPerCycle is not 80, the loop tries 72 steps with round(4000/72) = 56 ps. A
		// PllSynthesisError from one attempt is swallowed; RuntimeExceptions still escape.
		for (int n = 10; n > 0; n--)
			{
				try {
					int targetPhaseStepsPerCycle = 8*n;
					long pll_phase_step = Math.round(outputPeriod/targetPhaseStepsPerCycle);
					setup = getSetup(qexec, family,speedGrade,type,inputPeriod,outputPeriod,pll_phase_step);
					if (setup.phaseStepsPerCycle != targetPhaseStepsPerCycle)
						continue;
					return setup;
				} catch (PllSynthesisError e) {
					// try the next step count
				}
			}

		// setup is overwritten only by successful runs, so this returns the last one that
		// succeeded, which is from the smallest n that ran without error. The method throws only
		// when every attempt failed.
		if (setup != null)
			return setup;
		throw new PllSynthesisError("Could not find PLL setup that would work");
	}

  // results and failures of earlier synthesis requests, keyed by request parameters
  private Map<ParamsForGetSetup, PllSetup> cache;
  /**
   * Holds the exception object itself, so a repeated failing request rethrows that same instance
   * without running the command again.
   */
  private Map<ParamsForGetSetup, PllSynthesisError> errorCache;
	private final QuartusExecutables qexec;

	public PllManager(QuartusExecutables qexec) {
    this.qexec = qexec;
    cache = new HashMap<ParamsForGetSetup, PllSetup>();
    errorCache = new HashMap<ParamsForGetSetup, PllSynthesisError>();
  }

  /**
   * The whole lookup, including the external run, happens under the instance lock; concurrent
   * callers wait rather than starting duplicate runs for the same key.
   */
  public synchronized PllSetup getSetup(
																	IDeviceFamily.EDeviceFamily target, int speedGrade, PllType type,
																	double inputPeriod, double outputPeriod)
    throws PllSynthesisError
  {
    ParamsForGetSetup p = new ParamsForGetSetup(target, speedGrade, type, inputPeriod, outputPeriod);
    PllSetup setup;
    if (cache.containsKey(p))
      setup = cache.get(p);
    else {
      // The success map is checked first; a key is put into only one of the two maps, because a
      // failed run never reaches cache.put.
      if (errorCache.containsKey(p))
        throw errorCache.get(p);
      try {
        setup = getSetup(qexec, target, speedGrade, type, inputPeriod, outputPeriod);
        cache.put(p, setup);
      } catch (PllSynthesisError e) {
        errorCache.put(p, e);
        throw e;
      }
    }
    return setup;
  }

  /**
   * Cache key for the five request parameters; both the hash and equals cover all five fields.
   */
  private class ParamsForGetSetup
  {
		final IDeviceFamily.EDeviceFamily target;
		final int speedGrade;
		final PllType type;
		final double inputPeriod;
		final double outputPeriod;
    private int hash;
    public ParamsForGetSetup(IDeviceFamily.EDeviceFamily target, int speedGrade, PllType type,
                             double inputPeriod, double outputPeriod)
    {
    this.target = target;
    this.speedGrade = speedGrade;
    this.type = type;
    this.inputPeriod = inputPeriod;
    this.outputPeriod = outputPeriod;
    // The hash is computed once here, since every field is final. speedGrade is boxed as a Double
    // only to get a hash, and the parts are combined with XOR.
    this.hash =
      new Double(speedGrade).hashCode() ^
      new Double(inputPeriod).hashCode() ^
      new Double(outputPeriod).hashCode() ^
      target.hashCode() ^
      type.hashCode();
    }

    @Override
    public int hashCode() { return hash; }

    @Override
    public boolean equals(Object o) {
      if (o instanceof ParamsForGetSetup) {
        ParamsForGetSetup s = (ParamsForGetSetup) o;
        return
          target.equals(s.target) &&
          speedGrade == s.speedGrade &&
          type.equals(s.type) &&
          inputPeriod == s.inputPeriod &&
          outputPeriod == s.outputPeriod;
      }
      return false;
    }
  }

	public static enum PllType
	{
		EPLL, FPLL
	}

	/**
	 * Scans every line of the command output; a later matching line overwrites an earlier value.
	 */
	public static PllSetup parsePllCmdOutput(String stdout)
		throws PllSynthesisError
	{
		boolean success = false;
		int inputPeriod = 0;
		int outputPeriod = 0;
		int phaseStep = 0;

		Pattern re_fin = Pattern.compile("^Nominal fin ([0-9]+) ps .*");
		// Only tap 0 sets outputPeriod, and integer math uses the input period seen so far. With
		// fin 10000 and mult 5 div 2, the output is 10000*2/5 = 4000 ps. If the tap line comes
		// before the fin line, the input is still 0, giving 0 and later the "couldn't find output
		// period" error.
		Pattern re_tap = Pattern.compile("tap +([0-9]+) +mult +([0-9]+) +div +([0-9]+) +duty +([0-9]+) +phase +([0-9.]+) +delay +([0-9]+) +sclkout_phase +([0-9]+) *");
		Pattern re_vco_step = Pattern.compile("VCO Phase Shift Step +([0-9]+) *ps");

		String[] lines = stdout.split("\n");
		for (int i = 0; i < lines.length; i++)
			{
				String line = lines[i].trim();
				// matches needs the whole trimmed line to be exactly SUCCESS.
				if (line.matches("SUCCESS"))
					success = true;

				Matcher matcher;

				matcher = re_fin.matcher(line);
				if (matcher.matches())
					inputPeriod = Integer.parseInt(matcher.group(1));

				matcher = re_tap.matcher(line);
				if (matcher.matches())
					{
						int tapno = Integer.parseInt(matcher.group(1));
						if (tapno == 0)
							{
								int mul = Integer.parseInt(matcher.group(2));
								int div = Integer.parseInt(matcher.group(3));
								outputPeriod = (inputPeriod*div)/mul;
							}
					}

				matcher = re_vco_step.matcher(line);
				if (matcher.matches())
					phaseStep = Integer.parseInt(matcher.group(1));
			}
		// A missing success line gives a checked PllSynthesisError, which the retry loop catches.
		// Missing values after success give RuntimeExceptions, which end the retry loop.
		if (!success)
			throw new PllSynthesisError("didn't see success string in " + stdout);
		if (success && inputPeriod == 0)
			throw new RuntimeException("couldn't find input period");
		if (success && outputPeriod == 0)
			throw new RuntimeException("couldn't find output period");
		if (success && phaseStep == 0)
			throw new RuntimeException("couldn't find VCO Phase Shift Step");
		// Rounds output period / phase step to whole steps; for example, 4000 / 50 gives 80.
		double d = ((double) outputPeriod)/phaseStep;
		int phaseStepsPerCycle = (int) Math.round(d);
		return new PllSetup(inputPeriod, outputPeriod, phaseStep, phaseStepsPerCycle);
	}
}
