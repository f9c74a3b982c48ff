/*
 * Table model of the filters used to narrow the preset list. init builds the filter rows from the
 * current parameter info set, with an extra memory type filter first when the wizard is altmemphy.
 * Changing a value re-filters the presets and pushes the result to the PresetListModel, and
 * changing the memory type also rebuilds the filter rows. setPresetListModel has to be called
 * before any value is changed, reset is run or a preset is inserted, because each of these uses
 * that model.
 */
package com.torrazo.common.editor;

import com.torrazo.parameters.GeneralSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FilterModel extends AbstractTableModel implements PresetInsertionListener {

   private static final long serialVersionUID = 1L;

   private PresetModel presetModel;
   private PresetListModel presetListModel;

   // List of filters
   private List<Filter> filterList;
   // The memory type filter should always be the first filter in the list
   private Filter memTypeFilter;

   private String[] columnNames = { "Parameter", "Value" };
   
   public static String DEFAULT_OPTION = "(All)";
   /**
    * Index into the memory type list used as the initial memory type, so the second type is
    * chosen.
    */
   public static int DEFAULT_MEMORY_TYPE_OPTION = 1;


   public FilterModel(PresetModel presetModel, String current_family) {
      this.presetModel = presetModel;
    
      init(current_family);
   }
   /**
    * For altmemphy, when a family is given, the memory types are first reduced to those
    * GeneralSettings allows for it; the list then needs at least two entries for the default index
    * 1 to exist.
    */
   public void init(String current_family) {
	  if (presetModel.getWizard().equals("altmemphy")) {
	         List<String> memTypes = presetModel.getMemoryTypes();
	         if (current_family != null) {
	        	 List<String> memTypes_filtered = new ArrayList<String> ();
	        	 for(String mt: memTypes) {
	        		 if (GeneralSettings.isMemTypeAllowedWithCurrentFamilyAndRate(current_family, mt)) {
	        			 memTypes_filtered.add(mt);
	        		 }
	        	 }
	        	 memTypes = memTypes_filtered;
	         }
	         memTypeFilter = new Filter("Memory type", "mem_if_memtype", memTypes.get(DEFAULT_MEMORY_TYPE_OPTION));
	         memTypeFilter.setFilterList(memTypes);
	         memTypeFilter.setAllOption(false);
	   }  
	   setFilterList();
   }

   /**
    * The value is applied to the row's filter whatever col is. Rows follow filterList order, so
    * row 0 is the memory type filter when one exists.
    */
   public void setValueAt(Object value, int row, int col) {
      Filter f = filterList.get(row);
      f.setValue((String)value);
      if (f.getName().equals("mem_if_memtype")) {
         //This will update the filter values of the
         // filters after this one, depending on the
         // changed memory type
         setFilterList();
      }
      presetListModel.setPresetList(filterPresets());
   }

   public Object getValueAt(int rowIndex, int columnIndex) {
      Object value;

      Filter filter = filterList.get(rowIndex);

      if (columnIndex == 0) {
    	  value = filter.getDisplayName();
      } else {
         value = filter.getValue();
      }
      return value;
   }

   public String getColumnName(int c) {
      return columnNames[c];
   }

   public int getRowCount() {
      return filterList.size();
   }

   public int getColumnCount() {
      return 2;
   }

   public boolean isCellEditable(int row, int column) {
      return (column == 1);
   }

   public Filter getFilter(int index) {
      return filterList.get(index);
   }

   /**
    * Sets every filter that has an "All" option back to it and
    * refreshes the preset list.
    */
   public void reset() {
      for (Filter filter : filterList) {
         if (filter.hasAllOption()) {
            filter.setValue(DEFAULT_OPTION);
         }
      }
      presetListModel.setPresetList(filterPresets());
      fireTableDataChanged();
   }

   /**
    * For altmemphy the set is chosen by the selected memory type, otherwise by the wizard name.
    */
   public ParameterInfoSet getCurrentParameterInfoSet() {
      ParameterInfoSet ps = null;
      String wizard = presetModel.getWizard();
   
      if (wizard.equals("altmemphy")) {
	       ps = presetModel.getParameterInfoSet(memTypeFilter.getValue());
      } else {
    	  ps = presetModel.getParameterInfoSet(wizard);
      }
      return ps;
   }
   
   /**
    * Rebuilds the rows from scratch, so values chosen in filters other than the memory type go
    * back to (All) or to their single value. Only parameters marked as filters and applicable to
    * the wizard get a row.
    */
   private void setFilterList() {
      filterList = new ArrayList<Filter>();
      if (memTypeFilter != null) {
    	  filterList.add(memTypeFilter);

      }
      ParameterInfoSet ps = getCurrentParameterInfoSet();

      for (ParameterInfo pi : ps.getParameterInfoList()) {
         if (pi.isFilter() && pi.isApplicable(presetModel.getWizard())) {
            Filter f = new Filter(pi, DEFAULT_OPTION);
            // Offer the "(All)" option, which is the default value
            f.setAllOption(true);
            setFilterValues(f, ps);
            filterList.add(f);
         }
      }
      fireTableDataChanged();
   }

   /**
    * Collects the distinct values of this parameter over the presets of the set's memory type and
    * sorts them; for example, presets with x, y, x give [x, y]. If only one value exists, it
    * becomes the fixed value and (All) is withdrawn.
    */
   private void setFilterValues(Filter filter, ParameterInfoSet ps) {
      List<String> filterValueList = new ArrayList<String> ();
      String value;

      for (Preset preset : presetModel.getPresetList()) {
         if (ps.getMemoryType().equals(preset.getParameter("mem_if_memtype").getValue())) {
            value = preset.getParameter(filter.getName()).getValue();
            if (!filterValueList.contains(value)) {
               filterValueList.add(value);
            }
         }
      }
      Collections.sort(filterValueList);
      // If the list has only one value in it,
      // then this filter will be set as non "All" type filter
      if (filterValueList.size() == 1) {
         filter.setValue(filterValueList.get(0));
         filter.setAllOption(false);
      }

      filter.setFilterList(filterValueList);
   }

   /**
    * A preset is kept when Preset.matches accepts the filters not set to (All). With every filter
    * at (All), the list from presetModel.getPresetList is returned as it is.
    */
   public List<Preset> filterPresets() {
      List<Filter> searchList = new ArrayList<Filter> ();

      // "All" filters are going to be ignored
      // To optimize search, we only will add filters with a different value
      // than DEFAULT_OPTION
      for (Filter f : filterList) {
         if (!f.getValue().equals(DEFAULT_OPTION)) {
            searchList.add(f);
         }
      }

      List<Preset> presetList;

      if (searchList.size() == 0) {
         presetList = presetModel.getPresetList();
      } else {
         presetList = new ArrayList<Preset> ();
         for (Preset p : presetModel.getPresetList()) {
            if (p.matches(searchList)) {
               presetList.add(p);
            }
         }
      }
      
      return presetList;
   }

   public void setPresetListModel(PresetListModel presetListModel) {
      this.presetListModel = presetListModel;
   }
   
   /**
    * Selects the inserted preset's memory type, then rebuilds the rows and the preset list.
    */
   public void presetInserted(Preset preset) {
      setMemoryTypeFilter(preset.getParameter("mem_if_memtype").getValue());
      setFilterList();
      presetListModel.setPresetList(filterPresets());
   }
   
   /**
    * Only altmemphy has a memory type filter in row 0; setValueAt on that row also rebuilds the
    * rows and refreshes the preset list.
    */
   public void setMemoryTypeFilter(String memType) {
      if (presetModel.getWizard().equals("altmemphy")) {
         setValueAt(memType,0,0);
      }
   }
}
