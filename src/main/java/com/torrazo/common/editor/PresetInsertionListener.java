/*
 * Callback given the Preset that has just been inserted.
 */
package com.torrazo.common.editor;

public interface PresetInsertionListener {
   public void presetInserted(Preset preset);
}
