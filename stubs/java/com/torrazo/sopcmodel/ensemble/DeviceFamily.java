// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A device family the host knows, by display name. */
public class DeviceFamily implements IDeviceFamily {
    private static final String[] NAMES = {
        "Stratix II", "Stratix II GX", "Arria GX", "Stratix III", "Stratix IV", "Cyclone III",
        "Cyclone III LS", "HardCopy II", "HardCopy III", "HardCopy IV", "Arria II GX"
    };
    private static final List<DeviceFamily> FAMILIES = new ArrayList<DeviceFamily>();
    static {
        for (String name : NAMES) {
            FAMILIES.add(new DeviceFamily(name));
        }
    }

    private final String displayName;

    private DeviceFamily(String displayName) {
        this.displayName = displayName;
    }

    public static Collection<DeviceFamily> getDeviceFamilies() {
        return Collections.unmodifiableList(FAMILIES);
    }

    /** The family with this display name (case and spaces ignored), or null. */
    public static DeviceFamily find(String displayName) {
        for (DeviceFamily f : FAMILIES) {
            if (f.displayName.replace(" ", "").equalsIgnoreCase(displayName.replace(" ", ""))) {
                return f;
            }
        }
        return null;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
