package altera.util;

/// Metric constants to make code easier to read.
public class SI {
    /// 10^-12 Should only need that for ps
    private static final double p = 1e-12;
    /**
     * Multiply by the public *_to_* constants to get base units, e.g. 200 * MHz_to_Hz = 2.0e8 Hz
     * and 2.5 * ns_to_s = 2.5e-9 s. Divide by the same constant to convert back.
     */
    private static final double n = 1e-9;
    private static final double u = 1e-6;
    private static final double m = 1e-3;
    private static final double k = 1e+3;
    private static final double M = 1e+6;
    private static final double G = 1e+9;
    
    
    /// Hz - 1 * Hz = Hz
    public static final double Hz=1;
    /// kHz
    public static final double kHz_to_Hz=k*Hz;
    /// MHz
    public static final double MHz_to_Hz=M*Hz;
    /// GHz
    public static final double GHz_to_Hz=G*Hz;
    /// s - 1s = 1s note, the lower case looks confusingly good.
    public static final double s=1;
    
    /// ms 
    public static final double ms_to_s=m*s;
 
    /// us 
    public static final double us_to_s=u*s;

    /// ns 
    public static final double ns_to_s=n*s;

    /// ps 
    public static final double ps_to_s=p*s;
    
}
