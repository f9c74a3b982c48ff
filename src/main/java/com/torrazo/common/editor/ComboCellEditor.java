/*
 * Combo box cell editor for the filter table that refills its items on every edit from the Filter
 * of the row being edited.
 */
package com.torrazo.common.editor;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class ComboCellEditor extends DefaultCellEditor {

   private static final long serialVersionUID = 1L;

   private JComboBox editor;

   public ComboCellEditor(JComboBox comboBox) {
      super(comboBox);
      this.editor = comboBox;
   }

   /**
    * Assumes the table's model is a FilterModel. The items are rebuilt each time so each row shows
    * its own choices: the (All) entry first when the filter allows it, then the filter's values in
    * their stored order.
    */
   public Component getTableCellEditorComponent(JTable table,
                                                Object value,
                                                boolean isSelected,
                                                int row,
                                                int column) {
      FilterModel fm = (FilterModel)table.getModel();
      Filter f = fm.getFilter(row);

      editor.removeAllItems();
      if (f.hasAllOption()) {
    	  editor.addItem(FilterModel.DEFAULT_OPTION);
      }

      Iterator iterator = f.getFilterList().iterator();
      Object o;
      while (iterator.hasNext()) {
         o = iterator.next();
         editor.addItem(o);
      }

      editor.setSelectedIndex(getIndexOf(value));

      return editor;
   }

   /**
    * Returns the index of the first item equal to value, or 0 when none matches; for example,
    * items (All), DDR2, DDR3 with value DDR3 give 2.
    */
   private int getIndexOf(Object value) {
      int index = 0;
      boolean indexFound = false;

      for (int i = 0; i < editor.getItemCount() && !indexFound; i++) {
         if (value.equals(editor.getItemAt(i))) {
            index = i;
            indexFound = true;
         }
      }

      return index;
   }
}
