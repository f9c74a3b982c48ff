package com.torrazo.ui.ddr;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.megawizard2.MWGUIBaseClass;
import com.torrazo.ui.phy.Tab1;

/**
 * MegaWizard GUI of the DDR/DDR2/DDR3 High Performance Controller: the memory
 * settings page (Tab1), shared with the ALTMEMPHY.
 */
public class DDRGUI extends MWGUIBaseClass {

	private static final long serialVersionUID = 1L;

	private Tab1 tab1;


	/**
	 * Builds the page for the module. This applies the module's preset
	 * (the default one for a new variation) before it returns.
	 */
	public void init(IModule module) {
		setModule(module);
		tab1 = new Tab1(module, this);
		tab1.initialise();
		addPage(tab1.getPanel());
	}


	public void updateGuiFilters() {
		tab1.updateGuiFilters();
	}
}
