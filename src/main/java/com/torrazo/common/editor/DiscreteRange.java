/*
 * Range made of an explicit list of allowed strings; a value is valid when it equals one of them.
 */
package com.torrazo.common.editor;

import java.util.Iterator;
import java.util.List;

public class DiscreteRange implements Range {
   private List<String> rangeList;

   public DiscreteRange(List<String> rangeList) {
      this.rangeList = rangeList;
   }

   public List<String> getRangeList() {
      return rangeList;
   }

   /**
    * Stops scanning at the first exact, case-sensitive match; an empty list accepts nothing.
    */
   public boolean isInRange(String value) {
      Iterator<String> i = rangeList.iterator();
      boolean valid = false;
      while (i.hasNext() && !valid) {
         if (i.next().equals(value)) {
            valid = true;
         }
      }
      return valid;
   }
   
   public String toString() {
      StringBuffer stringForm  = new StringBuffer();
      stringForm.append("range: ");
      for (String rangeItem : rangeList) {
         stringForm.append(rangeItem).append(" ");
      }
      return stringForm.toString();
   }
}
