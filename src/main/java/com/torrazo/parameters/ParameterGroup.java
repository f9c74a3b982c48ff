/*
 * Holds a named set of parameter descriptors with their current values, and notifies listeners
 * when a value changes. A name must first go through addParameter, which links the parameter to
 * this group and seeds its value with the default; setValue and setValueString reject names that
 * were never added. getValue falls back to a default computed by the descriptor when the stored
 * value is null. validate is a hook that subclasses override with their own checks.
 */
package com.torrazo.parameters;

import altera.util.MapFromIModule;
import altera.util.NosyMap;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ParameterGroup implements IElement
{
   /**
    * Both maps are keyed by parameter name and only gain keys in addParameter, so every value key
    * has a matching descriptor.
    */
   protected Map<String, IParameterDescriptor> parameterDescriptors = new HashMap<String, IParameterDescriptor>();
   protected Map<String, Object> parameterValues = new HashMap<String,Object>();
   protected IModule module;

   /**
    * Listeners are notified in the order they were added.
    */
   protected Collection<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();


   public ParameterGroup(IModule module)
   {
      this.module = module;
   }

   /**
    * A second parameter with the same name replaces both the descriptor and the current value, and
    * no change event is fired.
    */
   public void addParameter(Parameter param)
   {
      param.setParent(this);
      parameterDescriptors.put(param.getName(), param);
      parameterValues.put(param.getName(), param.getDefaultValue());
   }


   public IModule getIModule()
   {
      return module;
   }

   /**
    * The group reports no name or element class of its own; element details come from the module
    * returned by getIModule.
    */
   public String getName()
   {
      return null;
   }

   public IElementClass getElementClass()
   {
      return null;
   }

   public Collection<IParameterDescriptor> getParameterDescriptors()
   {
      return parameterDescriptors.values();
   }

   /**
    * Fires only when the stored value was null or differs by equals, so setting the same value
    * again is silent; a name never added throws IllegalArgumentException before anything is
    * stored.
    */
   public void setValue(String parameterName, Object parameterValue)
   {
      IParameterDescriptor paramDesc = parameterDescriptors.get(parameterName);
      if (paramDesc == null)
         throw new IllegalArgumentException();
      Object oldValue = parameterValues.put(parameterName,parameterValue);
      if ((oldValue == null) || !(oldValue.equals(parameterValue)))
         fireChangeEvent(parameterName, oldValue, parameterValue);
   }


   /**
    * Parses the text by the descriptor's type; for example "12" for an Integer parameter becomes
    * 12. Bad integer or double text throws NumberFormatException, Boolean text is true only for
    * "true" in any case, and enum text must match a constant name exactly.
    */
   public void setValueString(String parameterName, String parameterValue)
   {
      IParameterDescriptor paramDesc = parameterDescriptors.get(parameterName);
      if (paramDesc == null)
         throw new IllegalArgumentException();
      Class type = paramDesc.getType();
      Object newValue;
      if (type.equals(Integer.class))
         newValue = Integer.parseInt(parameterValue);
      else if (type.equals(Double.class))
         newValue = Double.valueOf(parameterValue);
      else if (type.equals(String.class))
         newValue = parameterValue;
      else if (type.equals(Boolean.class))
         newValue = new Boolean(parameterValue);
      else  if (type.isEnum())
         newValue = Enum.valueOf(paramDesc.getType(),parameterValue);
      else
         throw new RuntimeException("Unsupported parameter type " + type.getName() + " for parameter " + parameterName);

      setValue(parameterName, newValue);
   }

   /**
    * The cast is unchecked: clazz is never compared with the stored value, so a mismatch only
    * shows up as a ClassCastException where the caller uses the result.
    */
   public <T> T getValue(String parameterName, Class<T> clazz)
   {
      // When no value is stored, the default may be computed from the values
      // of other parameters of the module.
      Object value = parameterValues.get(parameterName);
      if (value == null)
      {
         IParameterDescriptor descObj =  parameterDescriptors.get(parameterName);
         // descObj could be null or a new Parameter interface
         if (descObj != null && descObj instanceof  Parameter)
         {
            // For a base Parameter, getDefaultValue(Map) ignores this map and returns its fixed
            // default.
            NosyMap<String, Object> parameters = new NosyMap<String, Object>(new MapFromIModule(module));
            Parameter p = (Parameter) descObj;
            value = p.getDefaultValue(parameters); 
         }
         // neither a stored value nor a default is available
         if (value == null)
            throw new IllegalArgumentException();
      }
      return (T) value;
   }


   public String getValueString(String parameterName)
   {
      Object value = getValue(parameterName, Object.class);
      // Enums are written with name(), so the text matches what Enum.valueOf in setValueString
      // accepts.
      if (value.getClass().isEnum())
      {
         Enum<?> v = (Enum<?>) value;
         return v.name();
      }
      else
         return value.toString();
   }

   /**
    * Base groups accept any values; subclasses such as MemoryTiming override this to log problems
    * and return false.
    */
   public boolean validate(IMessageLogger logger)
   {
      return true;
   }

   protected void fireChangeEvent(String parameterName, Object oldValue, Object newValue)
   {
      Iterator<PropertyChangeListener> it = listeners.iterator();
      while(it.hasNext())
      {
         // Each listener receives its own event object, with this group as the source.
         PropertyChangeEvent ev = new PropertyChangeEvent(this, parameterName, oldValue, newValue);
         PropertyChangeListener listener = it.next();
         listener.propertyChange(ev);
      }
   }

   public void addChangeListener(PropertyChangeListener listener)
   {
      listeners.add(listener);
   }

   public void removeChangeListener(PropertyChangeListener listener)
   {
      listeners.remove(listener);
   }

   public boolean hasExtension(Class aClass)
   {
      return false;
   }

   public <T> T getExtension(Class<T> aClass)
   {
      return null;
   }


   /**
    * Loads the XML as a classpath resource through this class's loader; parse or I/O failures are
    * printed and rethrown as a RuntimeException that names the path.
    */
   public void importFromXML(String xmlClassPath)
   {
      SAXBuilder builder = new SAXBuilder();

      Document doc = null;
      try
      {
         ClassLoader cl = this.getClass().getClassLoader();
         InputStream is = cl.getResourceAsStream(xmlClassPath);
         doc = builder.build(is);

      }
      catch (JDOMException e)
      {
         e.printStackTrace();
         throw new RuntimeException("Failed to read " + xmlClassPath, e);
      }
      catch (IOException e)
      {
         e.printStackTrace();
         throw new RuntimeException("Failed to read " + xmlClassPath, e);
      }
      Element root = doc.getRootElement();
      List parameterInfos = root.getChildren("parameter_info");
      for(Object parameterInfo : parameterInfos)
      {
      }
   }
}
