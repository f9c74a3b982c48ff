/*
 * Lets an editor pass in a preset and read parameter values by name.
 */
package com.torrazo.common.editor;

public interface EditorAccessible {
   public void setParameters(Preset preset);

   public String getValueString(String parameterName);
}
