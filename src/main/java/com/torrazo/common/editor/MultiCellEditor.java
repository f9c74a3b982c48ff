package com.torrazo.common.editor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultFormatter;

/**
 * Passes each call to one of four editors, picked per cell by the parameter's range. Listener
 * calls reach only the editor active at that moment.
 */
public class MultiCellEditor implements TableCellEditor {

   private static final long serialVersionUID = 1L;
   
   // Use a combo cell editor
   private TableCellEditor comboEditor;
   
   // Use a real number only cell editor
   private TableCellEditor realEditor =
      new DefaultCellEditor(new JFormattedTextField(new RegexFormatter("[0-9]{0,6}\\.?[0-9]{0,3}")));
   
   // Use an integer only cell editor
   private TableCellEditor intEditor = 
      new DefaultCellEditor(new JFormattedTextField(new RegexFormatter("[0-9]{0,7}")));
   
   // Use a binary only cell editor
   private TableCellEditor binEditor = 
      new DefaultCellEditor(new JFormattedTextField(new RegexFormatter("[01]*")));
       
   // The active editor, the one that is returned in getTableCellEditorComponent(...)
   private TableCellEditor editor;
   
   /**
    * The integer editor is active until the first cell is edited.
    */
   public MultiCellEditor() {
      comboEditor = new DefaultCellEditor(new JComboBox());
      editor = intEditor;
   }
   
   /**
    * ContinuousBinaryRange is a DynamicRange, not a ContinuousRange, so it reaches the binary
    * branch. Any other range, DynamicRange included, becomes a combo box filled from getRangeList,
    * which must not be null there.
    */
   public Component getTableCellEditorComponent(JTable table,
                                                Object value,
                                                boolean isSelected,
                                                int row,
                                                int column) {
      // See what parameter is associated with this table cell
      ParameterModel pm = (ParameterModel) table.getModel();
      Parameter param = pm.parameterList.get(row);
      // Get the parameter type
      ParameterInfo pi = param.getParameterInfo();
      // Find what type of editor
      // If is a continuous range, or there is no range, there are 2 options integer or real
      if (pi.getRange() instanceof ContinuousRange || pi.getRange() == null) {
         // A non-integer type falls back to the real editor.
         if (pi.getType().equals("integer")){
            editor = intEditor;
        } else {
           editor = realEditor;
        }
      } else 	
      // If it is a continuos range, and it is index by a binary control parameter
      if (pi.getRange() instanceof ContinuousBinaryRange) {
    	  editor = binEditor;
      }else {
         // If is not a continuous range then is a combo box list
         // Get the combo box list
         JComboBox combo =(JComboBox)((DefaultCellEditor) comboEditor).getComponent();
         combo.removeAllItems();
         Range range = pi.getRange();
         
         for (String rangeItem : range.getRangeList()) {
            combo.addItem(rangeItem);
         }
         editor = comboEditor;
      }
      return editor.getTableCellEditorComponent(table,
                                                value,
                                                isSelected,
                                                row,
                                                column);
   }

   public Object getCellEditorValue() {
      return editor.getCellEditorValue();
   }

   /**
    * A single mouse click is enough to start editing; other events always
    * start editing.
    */
   public boolean isCellEditable(EventObject evt) {
      boolean result = false;
      if (evt instanceof MouseEvent) {
    	  int clickCount = 1;
         result = ((MouseEvent)evt).getClickCount() >= clickCount;
      } else {
         result = true;
      }
      return result;
   }

   public boolean shouldSelectCell(EventObject anEvent) {
      return editor.shouldSelectCell(anEvent);
   }

   public boolean stopCellEditing() {
      return editor.stopCellEditing();
   }

   public void cancelCellEditing() {
      editor.cancelCellEditing();
   }

   public void addCellEditorListener(CellEditorListener l) {
      editor.addCellEditorListener(l);
   }

   public void removeCellEditorListener(CellEditorListener l) {
      editor.removeCellEditorListener(l);
   }
   
   class RegexFormatter extends DefaultFormatter {
      
      private static final long serialVersionUID = 1L;
      
      private Pattern pattern;
      
      /**
       * Because invalid text is not allowed, each keystroke that breaks the pattern is refused.
       * Patterns must therefore match partial entries, such as "12." for real values, which is why
       * every part is optional.
       */
      public RegexFormatter(String regex) throws PatternSyntaxException {
         setAllowsInvalid(false);
         pattern = Pattern.compile(regex);
      }
      
      /**
       * Text matching the pattern is converted by DefaultFormatter, and anything else is refused
       * with a ParseException.
       */
      public Object stringToValue(String text) throws ParseException {
         Matcher matcher = pattern.matcher(text);
         if (matcher.matches() )
            return super.stringToValue(text);
         else
            throw new ParseException("Pattern did not match",0);
      }
      
   }
}
