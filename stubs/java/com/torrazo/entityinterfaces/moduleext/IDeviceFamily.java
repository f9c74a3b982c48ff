// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces.moduleext;

/** A device family the host offers to modules. */
public interface IDeviceFamily {
    enum EDeviceFamily {
        STRATIXII, STRATIXIIGX, STRATIXIIGXLITE, STRATIXIII, STRATIXIV, CYCLONEII, CYCLONEIII, TARPON,
        HARDCOPYII, HARDCOPYIII, HARDCOPYIV, ARRIAII
    }

    enum ESpeedGrade { SG_2, SG_3, SG_4, SG_4L, SG_5, SG_6, SG_7, SG_8 }

    String getDisplayName();
}
