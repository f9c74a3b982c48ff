/*
 * Holds one row of the filter table: the parameter it filters on, the selected value, the values
 * to choose from and whether an (All) choice is offered.
 */
package com.torrazo.common.editor;

import java.util.List;

public class Filter {

   private String displayName;
   private String name;
   private String value;
   private List<String> filterValues;
   private boolean allOption;

   /**
    * Takes the display name and name from the parameter info; the value list stays null and
    * allOption false until their setters are called.
    */
   public Filter(ParameterInfo pi, String value) {
      this.displayName = pi.getDisplayName();
      this.name = pi.getName();
      this.value = value;
   }

   public Filter(String displayName, String name, String value) {
      this.displayName = displayName;
      this.name = name;
      this.value = value;
   }

   public String getDisplayName() {
      return displayName;
   }

   public String getName() {
      return name;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   public List<String> getFilterList() {
      return filterValues;
   }

   public void setFilterList(List<String> fl) {
      this.filterValues = fl;
   }

   public void setAllOption(boolean allOption) {
      this.allOption = allOption;
   }

   public boolean hasAllOption() {
      return allOption;
   }
}
