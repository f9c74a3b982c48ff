package altera.util;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads frequency limits from a CSV table and checks a design's frequency against them. Each row
 * gives a device family, speed grade, memory type, IO standard, top/bottom Fmax, left/right Fmax
 * and an optional Fmin.
 */
public class FmaxValidator {

    /**
     * One table row. A null number means the cell was missing or not a number.
     */
    class Restriction {
	IDeviceFamily.EDeviceFamily deviceFamily;
	IDeviceFamily.ESpeedGrade speedGrade;
	EMemoryType memType;
	String io_std;
	Double fmax_top_bottom;
	Double fmax_left_right;
        Double fmin;
    }

    List<Restriction> restrictions;

    /** Return <code>true</code> if string is a comment or blank. */
    private static boolean isComment(String line) {
        // A '#' counts as a comment only at the start of the line, after leading whitespace.
        // Whitespace-only lines are skipped as well.
        String trimmed = line.trim();
        if ((trimmed.startsWith("#")) || (trimmed.length() == 0)) {
            return true;
        }
        return false;
    }

    private IDeviceFamily.ESpeedGrade toSpeedGrade(String s) {
	// Prefixes and upper-cases the cell, so "c3" becomes SG_C3. valueOf throws
	// IllegalArgumentException if no constant matches.
	return IDeviceFamily.ESpeedGrade.valueOf(("SG_" + s).toUpperCase());
    }

    private void addLine(String line) {
	// String.split drops trailing empty cells, so "a,b,c,d,300,," yields five cells. That is why
	// columns five and six are checked against the length. A row with fewer than five cells throws
	// ArrayIndexOutOfBoundsException.
	String[] cells = line.split(",");
	IDeviceFamily.EDeviceFamily device_family = DeviceFamilyTool.valueOf(cells[0]);
	IDeviceFamily.ESpeedGrade speed_grade = null;
	// Only a cell that is empty after trimming leaves the speed grade null. Other text goes to
	// toSpeedGrade untrimmed.
	if (cells[1].trim().length() > 0) {
	    speed_grade = toSpeedGrade(cells[1]);
	}
	EMemoryType mem_type = EMemoryType.fromString(cells[2]);
	String io_std = cells[3];
	Double top_bottom_fmax = null;
	Double left_right_fmax = null;
	Double fmin = null;
	try {
	    // Unparseable numbers are silently left null rather than rejecting the row.
	    top_bottom_fmax = new Double(cells[4]);
	} catch (NumberFormatException eat) {
	}
	if (cells.length > 5) {
	    try {
		left_right_fmax = new Double(cells[5]);
	    } catch (NumberFormatException eat) {
	    }
	}
	if (cells.length > 6) {
	    try {
		fmin = new Double(cells[6]);
	    } catch (NumberFormatException eat) {
	    }
	}

	Restriction r = new Restriction();
	r.deviceFamily = device_family;
	r.speedGrade = speed_grade;
	r.memType = mem_type;
	r.io_std = io_std;
	r.fmax_top_bottom = top_bottom_fmax;
	r.fmax_left_right = left_right_fmax;
	r.fmin = fmin;

	// Only remember restrictions that add data.
	if (r.fmax_left_right != null || r.fmax_top_bottom != null) {
	    restrictions.add(r);
	}
    }

    /** Create validator with default data set. */
    public FmaxValidator() throws IOException {
	// If the resource is absent, getResourceAsStream returns null and the InputStreamReader
	// constructor throws NullPointerException.
	this (new LineNumberReader(new InputStreamReader(FmaxValidator.class.getResourceAsStream("/altera/tables/fmax.csv"))));
    }

    /** Create restriction set from CSV file. */
    public FmaxValidator(Reader reader) throws IOException {
	LineNumberReader r = new LineNumberReader(reader);

	restrictions = new ArrayList<Restriction>();
        String line;
        while ((line = r.readLine()) != null) {
            if (!isComment(line)) {
                addLine(line);
            }
        }
    }

    /**
     * Exact match on all three keys. A row with a blank speed grade matches only a null
     * speed_grade argument.
     */
    private boolean restrictionApplies(Restriction r, IDeviceFamily.EDeviceFamily device_family, IDeviceFamily.ESpeedGrade speed_grade, EMemoryType mem_type) {
	if (r.deviceFamily == device_family &&
	    r.speedGrade == speed_grade &&
	    r.memType == mem_type) {
	    return true;
	}
	return false;
    }

    /**
     * Ignores speed grade, so rows of every grade for the family and memory type apply.
     */
    private boolean restrictionApplies(Restriction r, IDeviceFamily.EDeviceFamily device_family, EMemoryType mem_type) {
	if (r.deviceFamily == device_family &&
	    r.memType == mem_type) {
	    return true;
	}
	return false;
    }

    /** Get the number of restrictions that apply to given specification. */
    public int getNumRestrictions(IDeviceFamily.EDeviceFamily device_family, IDeviceFamily.ESpeedGrade speed_grade, EMemoryType mem_type) {
	int num = 0;

	for (Restriction r : restrictions) {
	    if (restrictionApplies (r, device_family, speed_grade, mem_type)) {
		num++;
	    }
	}

	return num;
    }

    /** Return the Fmax that applies to given specification. null if unknown.
     * It is possible that there are more than one Fmax that apply to given
     * specification.  If so, the worst-case scenario (smallest
     * document Fmax) will be returned. */
    public Double getFmaxTopBottom(IDeviceFamily.EDeviceFamily device_family, IDeviceFamily.ESpeedGrade speed_grade, EMemoryType mem_type) {
	Double d = null;

	for (Restriction r : restrictions) {
	    if (restrictionApplies(r, device_family, speed_grade, mem_type)) {
		// A null d is replaced by any matching row, and a null row value never replaces a set d.
		// The result is the smallest non-null value, e.g. rows 333 and 300 give 300. It is null
		// only if every matching value is null.
		if ((d == null) || (r.fmax_top_bottom != null && r.fmax_top_bottom < d)) {
		    d = r.fmax_top_bottom;
		}
	    }
	}
	return d;
    }

    /** Return the Fmax that applies to given specification. null if unknown.
     * It is possible that there are more than one Fmax that apply to given
     * specification.  If so, the worst-case scenario (smallest
     * document Fmax) will be returned. */
    public Double getFmaxLeftRight(IDeviceFamily.EDeviceFamily device_family, IDeviceFamily.ESpeedGrade speed_grade, EMemoryType mem_type) {
	Double d = null;

	for (Restriction r : restrictions) {
	    if (restrictionApplies(r, device_family, speed_grade, mem_type)) {
		if ((d == null) || (r.fmax_left_right != null && r.fmax_left_right < d)) {
		    d = r.fmax_left_right;
		}
	    }
	}
	return d;
    }

    /** Return the Fmin that applies to given specification. null if unknown.
     * It is possible that there are more than one Fmin that apply to given
     * specification.  If so, the last one found will be returned. */
    public Double getFmin(IDeviceFamily.EDeviceFamily device_family, EMemoryType mem_type) {
	Double d = null;

	for (Restriction r : restrictions) {
	    if (restrictionApplies(r, device_family, mem_type)) {
		if (r.fmin != null) {
		    // Later rows in file order win among rows with an Fmin, whatever their speed grade.
		    d = r.fmin;
		}
	    }
	}
	return d;
    }


    /** Return true if given Fmax is below the document value plus a
     * tolerance of 1.
     * @param d The Fmax of the system.
     * @throws FmaxMissingException if no Fmax is known for the specification. */
    public boolean isValidOnTopBottom(IDeviceFamily.EDeviceFamily device_family, IDeviceFamily.ESpeedGrade speed_grade, EMemoryType mem_type, double d) throws FmaxMissingException {
	Double fmax = getFmaxTopBottom(device_family, speed_grade, mem_type);
	if (fmax == null) {
	    throw new FmaxMissingException();
	}
	// The check is strict against fmax + 1. With fmax 300, 300.9 passes and 301.0 fails.
	return (d < fmax + 1.0);
    }

    /** Return true if given Fmax is below the document value plus a
     * tolerance of 1.
     * @param d The Fmax of the system.
     * @throws FmaxMissingException if no Fmax is known for the specification. */
    public boolean isValidOnLeftRight(IDeviceFamily.EDeviceFamily device_family, IDeviceFamily.ESpeedGrade speed_grade, EMemoryType mem_type, double d) throws FmaxMissingException {
	Double fmax = getFmaxLeftRight(device_family, speed_grade, mem_type);
	if (fmax == null) {
	    throw new FmaxMissingException();
	}
	return (d < fmax + 1.0);
    }

    /** Returns true if given frequency is greater than document fmin value
     * minus a tolerance of 1.
     * @throws FminMissingException if no fmin is known for the specification.
     */
    public boolean satisfiesMinimumFrequency(IDeviceFamily.EDeviceFamily device_family, EMemoryType mem_type, double d) throws FminMissingException {
        Double fmin = getFmin(device_family, mem_type);

        if (fmin == null) {
            throw new FminMissingException();
        }

        // The check is strict against fmin - 1. With fmin 100, 99.5 passes and 99.0 fails.
        return (d > fmin - 1.0);
   }
}
