// Stand-in for the CAD tool's MegaWizard (host): only what the plug-in uses.
package com.torrazo.megawizard2.view;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.megawizard2.MWGUIBaseClass;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/** Lists the legal values of a module parameter; choosing one sets the parameter. */
public class MWCombo extends JComboBox implements MWView, ActionListener {
    private MWGUIBaseClass megaWizard;
    private String parameterName;
    private boolean refreshing = false;

    public MWCombo() {
        addActionListener(this);
    }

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
        if (megaWizard == null || parameterName == null) {
            return;
        }
        IModule module = megaWizard.getModule();
        List<String> values = getLegalValues(module, parameterName);
        String value = module.getValueString(parameterName);
        refreshing = true;
        try {
            setItems(values);
            int index = -1;
            for (int i = getItemCount() - 1; i >= 0; i--) {
                if (sameValue((String) getItemAt(i), value)) {
                    index = i;
                }
            }
            setSelectedIndex(index);
        } finally {
            refreshing = false;
        }
    }

    /** Replaces the items when they differ, without setting the parameter. */
    protected void setItems(List<String> values) {
        boolean old = refreshing;
        refreshing = true;
        try {
            List<String> items = new ArrayList<String>();
            for (int i = 0; i < getItemCount(); i++) {
                items.add((String) getItemAt(i));
            }
            if (!items.equals(values)) {
                removeAllItems();
                for (String v : values) {
                    addItem(v);
                }
            }
        } finally {
            refreshing = old;
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (refreshing || megaWizard == null || parameterName == null) {
            return;
        }
        String item = (String) getSelectedItem();
        IModule module = megaWizard.getModule();
        if (item != null && !sameValue(item, module.getValueString(parameterName))) {
            module.setValueString(parameterName, item);
        }
    }

    /** The parameter's legal ranges (one value each), or the constants of an enum parameter. */
    protected List<String> getLegalValues(IModule module, String name) {
        List<String> values = new ArrayList<String>();
        for (IParameterDescriptor pd : module.getParameterDescriptors()) {
            if (pd.getName().equals(name)) {
                List<IParameterDescriptor.Range> ranges = pd.getLegalRanges();
                if (ranges != null) {
                    for (IParameterDescriptor.Range r : ranges) {
                        values.add(String.valueOf(r.getLow()));
                    }
                } else if (pd.getType().isEnum()) {
                    for (Object c : pd.getType().getEnumConstants()) {
                        values.add(((Enum<?>) c).name());
                    }
                }
            }
        }
        return values;
    }

    protected boolean sameValue(String item, String value) {
        return item.equalsIgnoreCase(value);
    }
}
