// Stand-in for the CAD tool's MegaWizard (host): only what the plug-in uses.
package com.torrazo.megawizard2;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.megawizard2.view.MWView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import standin.Host;

/**
 * A module's MegaWizard editor: holds the module being edited and binds the MegaWizard views
 * inside its pages to the module's parameters. The module is validated once when it is opened (shown)
 * and once after each edit: its messages are printed and the views refreshed. An editor that is never
 * shown (one that the plug-in builds only to set up a module) does not validate.
 */
public abstract class MWGUIBaseClass extends JPanel implements IMegaWizard {
    private IModule module;
    private final List<MWView> views = new ArrayList<MWView>();
    private boolean validating;
    private boolean validationPending;
    private final PropertyChangeListener moduleListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (!validating) { // a value that validate sets starts no other round
                validateLater();
            }
        }
    };

    protected MWGUIBaseClass() {
        super(new BorderLayout());
    }

    public IModule getModule() {
        return module;
    }

    /** Starts editing the module: once shown, its parameter changes are shown in the views. */
    protected void setModule(IModule module) {
        if (this.module != null) {
            this.module.removeChangeListener(moduleListener);
        }
        this.module = module;
        if (isDisplayable()) {
            module.addChangeListener(moduleListener);
            validateLater();
        }
    }

    /** Validates the module once, after the edits made in this event (such as all the values of a preset). */
    private void validateLater() {
        if (validationPending) {
            return;
        }
        validationPending = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                validationPending = false;
                validating = true;
                try {
                    module.validate(Host.LOGGER); // the host's message window
                } finally {
                    validating = false;
                }
                refreshViews();
            }
        });
    }

    /** Shows a page of the wizard and binds the MegaWizard views inside it. */
    protected void addPage(JComponent page) {
        add(page, BorderLayout.CENTER);
        bindViews(page);
    }

    private void bindViews(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof MWView) {
                ((MWView) c).setMegaWizard(this);
            }
            if (c instanceof Container) {
                bindViews((Container) c);
            }
        }
    }

    /** Called by a view when it is bound to this wizard. */
    public void addView(MWView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void refreshViews() {
        for (MWView view : new ArrayList<MWView>(views)) {
            view.refresh();
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (module != null) {
            module.addChangeListener(moduleListener);
            validateLater();
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (module != null) {
            module.removeChangeListener(moduleListener);
        }
    }
}
