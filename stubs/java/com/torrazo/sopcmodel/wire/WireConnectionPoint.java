// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.wire;

import com.torrazo.sopcmodel.beanelement.BeanConnectionPoint;

/** A conduit point: ports exported out of the system as they are. */
public class WireConnectionPoint extends BeanConnectionPoint {
    protected WireConnectionPoint() {
        super("conduit", true);
    }

    public static WireConnectionPoint create() {
        return new WireConnectionPoint();
    }
}
