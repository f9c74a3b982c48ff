// Stand-in for the CAD tool's MegaWizard (host): only what the plug-in uses.
package com.torrazo.megawizard2.view;

import com.torrazo.megawizard2.MWGUIBaseClass;

/** A MegaWizard view that shows (and may edit) one module parameter. */
public interface MWView {
    /** Binds the view to the wizard's module. */
    void setMegaWizard(MWGUIBaseClass megaWizard);

    /** Shows the parameter's current value. */
    void refresh();
}
