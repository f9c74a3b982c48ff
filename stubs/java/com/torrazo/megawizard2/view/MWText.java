// Stand-in for the CAD tool's MegaWizard (host): only what the plug-in uses.
package com.torrazo.megawizard2.view;

import com.torrazo.megawizard2.MWGUIBaseClass;

import javax.swing.JLabel;

/** Shows the value of a (label) module parameter. */
public class MWText extends JLabel implements MWView {
    private MWGUIBaseClass megaWizard;
    private String parameterName;

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
        refresh();
    }

    public void setMegaWizard(MWGUIBaseClass megaWizard) {
        this.megaWizard = megaWizard;
        megaWizard.addView(this);
        refresh();
    }

    public void refresh() {
        if (megaWizard != null && parameterName != null) {
            setText(megaWizard.getModule().getValueString(parameterName));
        }
    }
}
