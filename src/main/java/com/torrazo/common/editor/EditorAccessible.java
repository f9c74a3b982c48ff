package com.torrazo.common.editor;

public interface EditorAccessible {
   public void setParameters(Preset param);

   public String getValueString(String parameterName);
}
