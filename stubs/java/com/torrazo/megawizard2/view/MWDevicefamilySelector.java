// Stand-in for the CAD tool's MegaWizard (host): only what the plug-in uses.
package com.torrazo.megawizard2.view;

import com.torrazo.entityinterfaces.IModule;

import java.util.ArrayList;
import java.util.List;

/** Lists the device families a wizard supports; choosing one sets the family parameter. */
public class MWDevicefamilySelector extends MWCombo {
    private final List<String> families = new ArrayList<String>();

    /** @param families display names, separated by commas */
    public void setSupportedDeviceFamilies(String families) {
        this.families.clear();
        for (String f : families.split(",")) {
            if (f.trim().length() > 0) {
                this.families.add(f.trim());
            }
        }
    }

    public void populateDeviceSelector() {
        setItems(families);
        refresh();
    }

    @Override
    protected List<String> getLegalValues(IModule module, String name) {
        return families;
    }

    /** Family names match regardless of case and spaces ("HardCopy III", "Hardcopy III"). */
    @Override
    protected boolean sameValue(String item, String value) {
        return item.replace(" ", "").equalsIgnoreCase(value.replace(" ", ""));
    }
}
