/*
 * Range given by inclusive minimum and maximum bounds that are kept as strings and parsed on each
 * check as int or double, according to the type field.
 */
package com.torrazo.common.editor;

import java.util.List;

public class ContinuousRange implements Range {
   public static final String INTEGER = "integer";
   public static final String REAL = "real";

   private String min;
   private String max;
   private String type;

   public ContinuousRange(String min, String max, String type) {
      this.min = min;
      this.max = max;
      this.type = type;
   }

   public String getMin() {
      return min;
   }

   public String getMax() {
      return max;
   }

   /**
    * Types other than integer and real always give false. Bounds are inclusive: with min 1, max 8
    * and type integer, 8 passes and 9 fails. A value that does not parse makes the parse call
    * throw NumberFormatException.
    */
   public boolean isInRange(String value) {
      boolean result = false;
      if (type.equals(INTEGER)) {
         int intValue = Integer.parseInt(value);
         int intMin = Integer.parseInt(getMin());
         int intMax = Integer.parseInt(getMax());
         if (intValue >= intMin && intValue <= intMax) {
            result = true;
         }
      } else if (type.equals(REAL)) {
         double doubleValue = Double.parseDouble(value);
         double doubleMin = Double.parseDouble(getMin());
         double doubleMax = Double.parseDouble(getMax());
         if (doubleValue >= doubleMin && doubleValue <= doubleMax) {
            result = true;
         }
      }
      return result;
   }
   
   /**
    * A continuous range has no list of items, so this returns null.
    */
   public List<String> getRangeList() {
      return null;
   }
   
   public String toString() {
      StringBuffer stringForm = new StringBuffer();
      stringForm.append("range: ").append("min: ")
            .append(getMin()).append(" max: ").append(getMax());
      return stringForm.toString();
   }
}
