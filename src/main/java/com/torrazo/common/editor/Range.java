/*
 * The allowed values of a string setting, with a membership test and a listing.
 */
package com.torrazo.common.editor;

import java.util.List;

public interface Range {
   public boolean isInRange(String value);

   public List<String> getRangeList();
}
