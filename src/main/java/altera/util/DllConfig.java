/*
 * Holds one row of delay-chain settings: a family, a memory type, a frequency window, a chain
 * length, a tap and a buffer mode. matches decides whether the row applies to a request, and the
 * getters expose the chosen values.
 */
package altera.util;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

public class DllConfig {
    public enum EDelayBufferMode{HIGH,LOW}
    private final IDeviceFamily.EDeviceFamily family;
    private final EMemoryType memType;
    private final int fmin;
    private final int fmax;
    private final int links;
    private final int tap;
    private final EDelayBufferMode mode;

    public DllConfig(IDeviceFamily.EDeviceFamily family, EMemoryType memType, int fmin, int fmax, int cells, int tap, EDelayBufferMode mode){
        this.family = family;
        this.memType = memType;
        this.fmin = fmin;
        this.fmax = fmax;
        this.links = cells;
        this.tap = tap;
        this.mode = mode;
    }

    public double getPhase(){
        // The phase in degrees is the tap's fraction of the chain. For example, tap 3 of 12 links
        // gives 90.0.
        return tap*1.0/links*360;
    }

    public int getChainLength(){
        return links;
    }

    public int getTap(){
        return tap;
    }

    public EDelayBufferMode getDelayBufferMode(){
        return mode;
    }

    public IDeviceFamily.EDeviceFamily getDeviceFamily(){
        return family;
    }

    /**
     * The window includes fmin and excludes fmax. A 400 request matches a 300–400 row only if that
     * row ends above 400.
     */
    public boolean matches(IDeviceFamily.EDeviceFamily family, EMemoryType memType, double freq){
        if(	this.family == family &&
                this.memType == memType &&
                freq>=fmin &&
                freq<fmax){
            return true;
        } else {
            return false;
        }
    }
}
