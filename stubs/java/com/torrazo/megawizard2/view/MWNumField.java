// Stand-in for the CAD tool's MegaWizard (host): only what the plug-in uses.
package com.torrazo.megawizard2.view;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.megawizard2.MWGUIBaseClass;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/** Edits a numeric module parameter (integers in the given radix). */
public class MWNumField extends JTextField implements MWView {
    private MWGUIBaseClass megaWizard;
    private String parameterName;
    private int radix = 10;

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
        refresh();
    }

    public void setRadix(int radix) {
        this.radix = radix;
    }

    /** Starts editing: Enter or leaving the field sets the parameter. */
    public void init() {
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commit();
            }
        });
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commit();
            }
        });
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
        Object value = megaWizard.getModule().getValue(parameterName, Object.class);
        if (value instanceof Integer) {
            setText(Integer.toString((Integer) value, radix));
        } else {
            setText(String.valueOf(value));
        }
    }

    /** Sets the parameter to the number typed; text that is no number shows the parameter again. */
    private void commit() {
        if (megaWizard == null || parameterName == null) {
            return;
        }
        IModule module = megaWizard.getModule();
        String text = getText().trim();
        String value;
        try {
            if (module.getValue(parameterName, Object.class) instanceof Integer) {
                value = String.valueOf(Integer.parseInt(text, radix));
            } else {
                value = String.valueOf(Double.parseDouble(text));
            }
        } catch (NumberFormatException e) {
            refresh();
            return;
        }
        if (!value.equals(module.getValueString(parameterName))) {
            module.setValueString(parameterName, value);
        }
        refresh();
    }
}
