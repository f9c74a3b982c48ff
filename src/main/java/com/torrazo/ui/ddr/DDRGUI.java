package com.torrazo.ui.ddr;

import com.torrazo.ui.phy.PhyGUI;

/**
 * MegaWizard GUI of the DDR/DDR2/DDR3 High Performance Controller: the memory
 * settings page (Tab1), shared with the ALTMEMPHY.
 */
public class DDRGUI extends PhyGUI {

	/**
	 * Adds no members; init and the page come from PhyGUI.
	 */
	private static final long serialVersionUID = 1L;
}
