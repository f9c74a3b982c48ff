/*
 * Greys the background of unselected cells whose parameter is not configurable while the preset is
 * still non-custom, and paints the other unselected cells white; the model is assumed to be a
 * ParameterModel.
 */
package com.torrazo.common.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ParameterTable extends JTable {


	private static final long serialVersionUID = 1L;
	
	private Color customGrey = new Color(230, 230, 230);
	
	
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component c = super.prepareRenderer(renderer, row, column);
		
		// Selected cells keep the renderer's selection colours; both branches set a background
		// because renderer components are reused across cells.
		if(!isCellSelected(row, column))
		{
			ParameterModel pm = (ParameterModel)this.getModel();
			ParameterInfo pi = pm.getParameterList().get(row).getParameterInfo();
			Preset currentPreset = pm.getCurrentPreset();
			
			if(!pi.isConfigurable() && !currentPreset.isCustom())
				c.setBackground(customGrey);
			else
				c.setBackground(Color.WHITE);
		}

		return c;
	}
}
