package com.torrazo.ui.phy;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.megawizard2.MWGUIBaseClass;

/**
 * MegaWizard GUI of the ALTMEMPHY: the memory settings page (Tab1).
 */
public class PhyGUI extends MWGUIBaseClass {

	private static final long serialVersionUID = 1L;

	private Tab1 tab1;


	/**
	 * Builds the page for the module. This applies the module's preset
	 * (the default one for a new variation) before it returns.
	 */
	public void init(IModule module) {
		// The module is set before Tab1 is built from it.
		setModule(module);
		tab1 = new Tab1(module, this);
		tab1.initialise();
		addPage(tab1.getPanel());
	}


	public void updateGuiFilters() {
		// init must have run first; before that, tab1 is null and this throws.
		tab1.updateGuiFilters();
	}
}
