/*
 * Reads integer timing parameters from property resources on the classpath, picked by device
 * family. Each file loaded gets the previous file's Properties as its defaults, so a key in a
 * later file hides the same key in an earlier one. Lookup keys are built by DSParam from the
 * parameter name plus, for some parameters, the speed grade and DQS phase count held in Deps.
 * newDatasheet is the public entry point.
 */
package altera.timing;

import altera.util.Utils;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads parameters from text files in altera.timing package, based
 * on datasheet parameters.
 *
 */
public class Datasheet
{
	private Properties prop;
	private String[] propertiesFileNames;
	private Deps deps;
	/**
	 * Each constant gives the key used in the properties file. The default is the bare name; tDCD
	 * adds "_" and the speed grade; tDQS_PHASE_JITTER adds "_" and the phase count; tDQS_PSERR
	 * adds both. With 4 phases, tDQS_PHASE_JITTER looks up "tDQS_PHASE_JITTER_4".
	 */
	public enum DSParam
	{
		tDCD {
			@Override
			public String nameInPropertiesFile(Deps deps) {
				return name() + "_" + deps.sg;
			}
		},
		tPLL_PSERR,
		tOUTHALFJITTER,
		tDQS_CLK_SKEW_ADDER,
		tDQS_PERIOD_JITTER,
		tDQS_PHASE_JITTER {
				@Override
				public String nameInPropertiesFile(Deps deps) {
					return name() + "_" + deps.dqsphases;
				}
			},
		tDQS_PSERR
			{
				@Override
				public String nameInPropertiesFile(Deps deps) {
					return name() + "_" + deps.sg + "_" + deps.dqsphases;
				}
			};
		public String nameInPropertiesFile(Deps deps)
		{
			return name();
		}
	}

  /**
   * newDatasheet fills dqsphases from its dqsDelayChains argument.
   */
  static class Deps
  {
    public final IDeviceFamily.ESpeedGrade sg;
    public final int dqsphases;

    public Deps(IDeviceFamily.ESpeedGrade sg, int dqsphases) {
      this.sg = sg;
      this.dqsphases = dqsphases;
    }
  }

	Datasheet(Deps deps, String[] propertiesFileNames)
	{
		Properties prophead = null;
		for (String propertiesFileName : propertiesFileNames) {
			if (prophead == null)
				prophead = new Properties();
			else
				prophead = new Properties(prophead);
			// A resource that is not found, or that fails to load, ends construction with a
			// RuntimeException naming the file.
			InputStream in = getClass().getClassLoader().getResourceAsStream(propertiesFileName);
			try {
				if (in == null)
					throw new IOException(propertiesFileName);
				prophead.load(in);
				in.close();
			} catch (IOException e) {
				throw new RuntimeException("Couldn't find datasheet for " + propertiesFileName);
			}
		}

		this.prop = prophead;
		this.propertiesFileNames = propertiesFileNames;
    this.deps = deps;
	}

	public static Datasheet newDatasheet(IDeviceFamily.EDeviceFamily family, IDeviceFamily.ESpeedGrade sg,
                                       int dqsDelayChains)
	{
		String[] propertiesFileNames = datasheetFileNames(family, sg);
    Deps deps = new Deps(sg, dqsDelayChains);
 		return new Datasheet(deps, propertiesFileNames);
 	}

	/**
	 * HardCopy and related variants share their base family's file; any unlisted family throws.
	 * STRATIXIV maps to "altera/timing/datasheet-StratixIV.dat".
	 */
	static String[] datasheetFileNames(IDeviceFamily.EDeviceFamily family, IDeviceFamily.ESpeedGrade sg)
	{
		String familyName, path;
		switch(family) {
		case STRATIXIII: case HARDCOPYIII:
			familyName = "StratixIII";
			break;
    case STRATIXIV: case HARDCOPYIV:
      familyName = "StratixIV";
			break;
    case ARRIAII:
      familyName = "ArriaII";
      break;
		case CYCLONEIII: case TARPON:
			familyName = "CycloneIII";
			break;
		case STRATIXII:
		case STRATIXIIGX:
		case HARDCOPYII:
		case STRATIXIIGXLITE:
			familyName = "StratixII";
			break;
		default:
			throw new RuntimeException("Unknown Family:" + family);
		}
		path = "altera/timing/datasheet-" + familyName;
		String[] propertiesFileNames= {
			path + ".dat",
		};
		return propertiesFileNames;
	}

	/**
	 * A key that is missing, or a value that is not an integer, raises a RuntimeException that
	 * lists the files searched; no default value is ever returned.
	 */
	public int getValueI(DSParam param)
	{
    String nameInPropertiesFile = param.nameInPropertiesFile(deps);
    String s = prop.getProperty(nameInPropertiesFile);
		if (s != null) {
			try {
				int res = Integer.parseInt(s);
				return res;
			} catch (NumberFormatException e) {
				throw new RuntimeException("Couldn't parse integer parameter " + param +
                                   " or value" + s + "from file " +
                                   Utils.join(", ", propertiesFileNames));
			}
		} else {
			throw new RuntimeException(
        "Couldn't find parameter " + param +
        " (" + nameInPropertiesFile + ")from files " +
        Utils.join(", ", propertiesFileNames));
		}
	}
}
