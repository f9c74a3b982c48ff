/*
 * Holds a parameter's name and current value alongside the ParameterInfo that describes its type
 * and range.
 */
package com.torrazo.common.editor;

public class Parameter {
   private String name;
   private String value;
   private ParameterInfo parameterInfo;
   
   public Parameter(String name, String value, ParameterInfo parameterInfo) {
      this.name = name;
      this.value = value;
      this.parameterInfo = parameterInfo;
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
   
   public ParameterInfo getParameterInfo() {
      return parameterInfo;
   }
   
   /**
    * Without a range any value is accepted; otherwise the range's own test decides.
    */
   public boolean isInRange(String value) {
      boolean result = true;
      if (parameterInfo.getRange() != null) {
         result = parameterInfo.getRange().isInRange(value);
      }
      return result;
   }
   
   public String toString() {
      StringBuffer stringForm = new StringBuffer();
      stringForm.append("Parameter name: ").append(getName())
            .append(" value: ").append(getValue());
      return stringForm.toString();
   }
   
   /**
    * The copy gets its own name and value fields but shares the same ParameterInfo object, so a
    * later setValue on one does not change the other.
    */
   public Parameter clone () {
      return new Parameter(getName(), getValue(), getParameterInfo()); 
   }
}
