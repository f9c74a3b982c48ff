/*
 * Range whose allowed values depend on another setting. A key is read from the wizard name, the
 * module or the current preset, and the Range mapped to that key supplies the allowed values.
 * Subclasses read controlParameter and currentPreset directly.
 */
package com.torrazo.common.editor;

import com.torrazo.entityinterfaces.IModule;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DynamicRange implements Range {
   protected String controlParameter;
   private Map<String, Range> rangeMap;
   protected Preset currentPreset;
   private String wizard;
   private IModule module;

   /**
    *
    * @param rangeMap The range map.
    * @param controlParameter The control parameter.
    * @param wizard The wizard.
    * @param module The current module.
    */
   public DynamicRange(Map<String, Range> rangeMap, String controlParameter, String wizard,
         IModule module) {
      this.rangeMap = rangeMap;
      this.controlParameter = controlParameter;
      this.wizard = wizard;
      this.module = module;
   }

   public String getControlParameter() {
      return controlParameter;
   }

   public void setCurrentPreset(Preset currentPreset) {
      this.currentPreset = currentPreset;
   }

   /**
    * A value is valid only if it equals an entry of the list chosen at this moment, so the answer
    * can change when the control value changes; a null list gives false.
    */
   public boolean isInRange(String value) {
      Boolean valid = false;
      List<String> rangeList = getRangeList();
      if (rangeList != null) {
         Iterator<String> i = rangeList.iterator();
         while (i.hasNext() && !valid) {
            if (i.next().equals(value)) {
               valid = true;
            }
         }
      }
      return valid;
   }

   /**
    * Chooses the key: the literal WIZARD uses the wizard name, local_if_drate in any case reads
    * the module value and uppercases it, and anything else reads the control parameter from the
    * current preset, which must have been set. A key absent from the map yields null.
    */
   public List<String> getRangeList() {
      List<String> rangeList = null;
      String v = null;

      if (controlParameter.equals("WIZARD")) {
         v = wizard;
      } else if (controlParameter.equalsIgnoreCase("local_if_drate")) {
         v = module.getValue("local_if_drate", String.class);
         v = v.toUpperCase();
      } else {
         v = currentPreset.getParameter(controlParameter).getValue();
      }

      Range range = rangeMap.get(v);
      if (range != null) {
         rangeList = range.getRangeList();

      }
      return rangeList;
   }

   public String toString() {
      StringBuffer stringForm = new StringBuffer();
      stringForm.append("range: ");
      for (Iterator i = rangeMap.keySet().iterator(); i.hasNext();) {
         stringForm.append(i.next()).append(" ");
      }
      return stringForm.toString();
   }
}
