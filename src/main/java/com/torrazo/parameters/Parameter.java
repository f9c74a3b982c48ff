package com.torrazo.parameters;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;

import java.util.List;
import java.util.Map;

/**
 * Basic descriptor with a fixed default and no legal ranges. It always reports itself valid and
 * enabled.
 */
public class Parameter<T> implements IParameterDescriptor<T>
{
   protected String name;
   protected String displayName;
   protected T defaultValue;
   protected Class<T> type;
   protected boolean isDerived = false;
   protected boolean isVisible = true;

   protected ParameterGroup parent;


   public Parameter(String name, String displayName, T defaultValue, Class<T> type)
   {
      this.name = name;
      this.displayName = displayName;
      this.defaultValue = defaultValue;
      this.type = type;
   }


   /**
    * The default must be non-null. Its runtime class becomes the parameter type, e.g. 200.0 gives
    * Double.
    */
   public Parameter(String name, String displayName, T defaultValue)
   {
      this(name, displayName, defaultValue, (Class<T>) defaultValue.getClass());
   }


   /**
    * Creates a parameter with an empty display name and no default value.
    *
    * @param name Parameter name
    * @param type Type of the parameter
    */
   public Parameter(String name, Class<T> type)
   {
      this(name, "", null, type);
   }

   /**
    * Returns the legal ranges of values for the parameter. If the range is discrete
    * (say, bus widths) then return a set of ranges all of which have their min value
    * equal to their max value. If the range is continuous, return a single range with
    * the min and max values.
    *
    * @return null, as no legal ranges are defined here
    */
   public List<Range<T>> getLegalRanges() { return null; }

   /**
    * True if the parameter is completely derived from other parameters. Derived
    * indicates that a graphical quickfunction will mark the parameter as greyed out
    * (not editable), but as long as the current parameter value is legal the module
    * will be validated as acceptable. No information about the value this param should
    * take is provided to the user.
    *
    * @return true if this parameter cannot be edited.
    */
   public boolean isDerived() { return isDerived; }

   /**
    * True if the parameter should be visible to the user
    */
   public boolean isVisible() { return isVisible; }

   /**
    * True if the parameter setting won't be greyed out in the GUI
    *
    * @return true if the parameter setting won't be greyed out in the GUI
    */
   public boolean isEnabled() { return true; }


   /**
    * True if the current value of the parameter is legal
    *
    * @return true if the value is currently valid
    */
   public boolean isCurrentlyValid() { return true; }

   /**
    * If the value is invalid, should the parameter be highlighted by the quick function.
    * In all other cases you should ensure that isValid() != isRelatedToError() so that
    * the parameter is always flagged with exactly one of invalid or error highlighting.
    *
    * @return true if the parameter is relevant to the current reason the module is invalid
    */
   public boolean isRelatedToError() { return !isCurrentlyValid(); }

   /**
    * Returns the units of the parameter, which may be null if non-scalar or dimensionless
    */
   public EUnits getUnits() { return null; }

   public String getName() { return name; }

   public String getDisplayName() { return displayName; }

   public Class<T> getType() { return type; }

   /**
    * The base version ignores the map. ParameterGroup.getValue calls this form when no value is
    * stored.
    */
   public T getDefaultValue(Map<String,Object> parameters) { return getDefaultValue(); }

   public T getDefaultValue() { return defaultValue; }

   /**
    * Throws NullPointerException when there is no default, as with the name-and-type constructor.
    */
   public String getDefaultValueString() { return defaultValue.toString(); }


   public boolean hasExtension(Class clazz) { return false; }

   public <TT> TT getExtension(Class<TT> clazz) { return null; }

   public void setParent(ParameterGroup parent)
   {
      this.parent = parent;
   }

   public IModule getModule()
   {
      // parent stays null until setParent runs. ParameterGroup.addParameter does that.
      return parent.getIModule();
   }
}
