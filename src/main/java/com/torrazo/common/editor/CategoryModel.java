/*
 * Table model showing a single fixed column of parameter category names, one per row.
 */
package com.torrazo.common.editor;

import javax.swing.table.AbstractTableModel;

public class CategoryModel extends AbstractTableModel {

   private static final long serialVersionUID = 1L;

   private String columnName;
   private String[] categoryList;
   
   public static String DEFAULT_OPTION = "All Parameters";
   public static String CONFIG_OPTION = "Configurable Parameters";
   public static String NOT_CONFIG = "not";

   public CategoryModel() {
      columnName = "Category";
      categoryList =
            new String[] { DEFAULT_OPTION,
                           "Memory Attributes",
                           "Memory Initialization Options",
                           "Memory Timing Parameters",
                        };
   }

   public String getColumnName(int c) {
      return columnName;
   }

   public int getRowCount() {
      return categoryList.length;
   }

   public int getColumnCount() {
      return 1;
   }

   /**
    * The column index is ignored because there is only one column; rowIndex must lie between 0 and
    * 3, the four entries built in the constructor.
    */
   public Object getValueAt(int rowIndex, int columnIndex) {
      return categoryList[rowIndex];
   }

}
