/*
 * A one-column Swing table model that lists preset names. It registers itself with a FilterModel,
 * which can replace the list through setPresetList; each replacement fires a full table refresh.
 */
package com.torrazo.common.editor;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PresetListModel extends AbstractTableModel {

   private static final long serialVersionUID = 1L;

   // The presets that pass the current filters
   private List<Preset> presetList;

   private String[] columnNames = { "Memory Preset" };


   public PresetListModel(FilterModel filterModel) {
      // The filter model refreshes this list whenever a filter changes
      filterModel.setPresetListModel(this);
      // The table is filled from the filter model's current filtering before any filter changes.
      presetList = filterModel.filterPresets();
   }

   public void setPresetList(List<Preset> presetList) {
      this.presetList = presetList;
      fireTableDataChanged();
   }

   public String getColumnName(int c) {
      return columnNames[c];
   }

   public int getRowCount() {
      return presetList.size();
   }

   public int getColumnCount() {
      return columnNames.length;
   }

   public Object getValueAt(int rowIndex, int columnIndex) {
      // The column index is ignored because there is only one column; each row shows its preset's
      // name.
      return presetList.get(rowIndex).getName();
   }
}
