/*
 * Provides the parameter store and listener plumbing shared by memory models. Each parameter name
 * is expected to live in exactly one ParameterGroup of propertyClasses. Every get and set asks all
 * the groups and counts which ones reject the name with IllegalArgumentException, so it can detect
 * unknown names and names owned by more than one group. setValue compares the old and new value,
 * runs the subclass hook extraUpdate, then sends a PropertyChangeEvent to the registered
 * listeners. Listeners are also attached to every group, and validation calls detectQuartusProject
 * once before asking each group to validate.
 */
package com.torrazo.imodule;

import altera.gen.BugFixingGenerator;
import altera.ipbu.flowbase.netlist.model.DDRPHYMVCModel;
import altera.util.CacheLine;
import altera.util.ReadINI;
import altera.util.WorkArounds;

import com.torrazo.common.editor.Parameter;
import com.torrazo.common.editor.Preset;
import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.megawizard2.MWGUIBaseClass;
import com.torrazo.parameters.ParameterGroup;
import com.torrazo.ports.common.SmartPort;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public abstract class NewXModel {
    protected String name;
    protected IElementClass<?> elementClass;
    /**
     * Both caches are filled by subclasses. A subclass can register them as change listeners so
     * they hear about parameter changes.
     */
    protected CacheLine<List<IConnectionPoint>> connectionPointCache = new CacheLine<List<IConnectionPoint>>();
    protected CacheLine<List<SmartPort>> smartPortCache = new CacheLine<List<SmartPort>>();
    protected IModuleGenerateHDL generator;
    protected Collection<ParameterGroup> propertyClasses = new ArrayList<ParameterGroup>();
    /**
     * Set by subclasses during their setup. In NewPhyModel it is read from the default Quartus
     * executables.
     */
    public ReadINI readINI;
    protected List<PropertyChangeListener> changeListeners = new Vector<PropertyChangeListener>();
    // used to look up connection kits for new connection points
    protected final ILibrarian librarian;
    /**
     * Makes validate run detectQuartusProject only on its first call.
     */
    private boolean detectQuartusProjectCalled = false;
    /**
     * Lets setDeviceFamily write project_family on the first call only.
     */
    private boolean setDeviceFamilyCalled = false;
    /**
     * Holds the last GUI a subclass created. It stays null until one is requested.
     */
    protected MWGUIBaseClass gui = null;

    protected NewXModel(ILibrarian librarian) {
        this.librarian = librarian;
        // This is a static field, so every model shares it and the most recently constructed
        // model's librarian replaces any earlier one.
        DDRPHYMVCModel.librarian = librarian;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IElementClass getElementClass() {
        return elementClass;
    }

    public Collection<IParameterDescriptor> getParameterDescriptors() {
        Collection<IParameterDescriptor> pds = new ArrayList<IParameterDescriptor>();
        for (ParameterGroup element : this.propertyClasses) {
            pds.addAll(element.getParameterDescriptors());
        }
        return pds;
    }

    public void setValue(String parameterName, Object parameterValue) {
        // When the workaround is active, any requested family is replaced by Arria II before the
        // comparison, so listeners see Arria II as the new value.
        if (WorkArounds.forceDeviceFamilyToArriaII() && parameterName.equals("family")) {
            System.out.println("Ignoring request to set the device family to:" + parameterValue);
            parameterValue = "Arria II";
        }
        // getValue throws rather than return null, so oldValue is non-null and equals can be
        // called on it directly.
        Object oldValue = getValue(parameterName, Object.class);

        if (!oldValue.equals(parameterValue)) {
            int noOfExceptions = 0;
            for (ParameterGroup element : this.propertyClasses) {
                try {
                    element.setValue(parameterName, parameterValue);
                } catch (IllegalArgumentException iae) {
                    noOfExceptions++;
                }
            }

            // Exactly one group must accept the name, so the expected count is size - 1. With the
            // ten groups of NewPhyModel, 10 rejections mean an unknown name, 9 is correct, and 8
            // or fewer mean several groups took the value. The groups that accepted have already
            // been updated by the time this throws.
            if (noOfExceptions == this.propertyClasses.size()) {
                System.out.println("setValue Error");
                throw new IllegalArgumentException("Cannot set value of " + parameterName + ". Unknown parameter");
            } else if (noOfExceptions < (this.propertyClasses.size() - 1)) {
                System.out.println("setValue Error");
                throw new RuntimeException("DDR Internal Error: Parameter " + parameterName
                        + " assigned multiple times. Parameter should only be in one class.");
            }
            // do any additional work needed for each model
            extraUpdate(parameterName);
            // Runs after extraUpdate, and fireChanges re-reads the value, so listeners get the
            // value as stored, not as passed in.
            fireChanges(parameterName, oldValue);
        }
    }

    /**
     * Uses the same family override and ownership check as setValue. It does not compare with the
     * old value and calls no fireChanges, so only group-level listeners hear of the change.
     */
    public void setValueString(String parameterName, String parameterValue) {
        if (WorkArounds.forceDeviceFamilyToArriaII() && parameterName.equals("family")) {
            System.out.println("Ignoring request to set the device family to:" + parameterValue);
            parameterValue = "Arria II";
        }
        int noOfExceptions = 0;
        for (ParameterGroup element : this.propertyClasses) {
            try {
                element.setValueString(parameterName, parameterValue);
            } catch (IllegalArgumentException iae) {
                noOfExceptions++;
            }
        }
        if (noOfExceptions == this.propertyClasses.size()) {
            System.out.println("setValueString Error");
            throw new IllegalArgumentException("Cannot set value of " + parameterName + ". Unknown parameter");
        } else if (noOfExceptions < (this.propertyClasses.size() - 1)) {
            System.out.println("setValueString Error");
            throw new RuntimeException("DDR Internal Error: Parameter " + parameterName
                    + " assigned multiple times. Parameter should only be in one class.");
        }
        // do any additional work needed for each model
        extraUpdate(parameterName);
    }

    /**
     * Because the loop keeps the last non-throwing result, the ownership check below is what
     * guarantees the returned value came from a single group. A null from the owning group is
     * treated as an internal error, so callers never receive null.
     */
    public <T> T getValue(String parameterName, Class<T> clazz) {
        int noOfExceptions = 0;
        T parameter = null;
        for (ParameterGroup element : this.propertyClasses) {
            try {
                parameter = element.getValue(parameterName, clazz);
            } catch (IllegalArgumentException iae) {
                noOfExceptions++;
            }
        }
        if (noOfExceptions == this.propertyClasses.size()) {
            System.out.println("getValue Error: Unknown parameter " + parameterName);
            throw new IllegalArgumentException("Cannot get value of " + parameterName + ". Unknown parameter");
        } else if (noOfExceptions < (this.propertyClasses.size() - 1)) {
            System.out.println("getValue Error: Multiply declared parameter " + parameterName);
            throw new RuntimeException("DDR Internal Error: Parameter " + parameterName
                    + "obtained multiple times. Parameter should only be in one class.");
        } else if (parameter == null) {
            System.out.println("getValue Error: Null parameter " + parameterName);
            throw new RuntimeException("DDR Internal Error: Parameter " + parameterName
                    + "is null. Parameter must be available in settings classes.");
        } else {
            return parameter;
        }
    }

    /**
     * The string counterpart of getValue, with the same ownership and non-null rules.
     */
    public String getValueString(String parameterName) {
        int noOfExceptions = 0;
        String value = null;
        for (ParameterGroup element : this.propertyClasses) {
            try {
                value = element.getValueString(parameterName);
            } catch (IllegalArgumentException iae) {
                noOfExceptions++;
            }
        }
        if (noOfExceptions == this.propertyClasses.size()) {
            System.out.println("getValueString Error: Unknown parameter " + parameterName);
            throw new IllegalArgumentException("Cannot get value of " + parameterName + ". Unknown parameter");
        } else if (noOfExceptions < (this.propertyClasses.size() - 1)) {
            System.out.println("getValueString Error: Multiply declared parameter " + parameterName);
            throw new RuntimeException("DDR Internal Error: Parameter " + parameterName
                    + "obtained multiple times. Parameter should only be in one class.");
        } else if (value == null) {
            System.out.println("getValueString Error: Null parameter " + parameterName);
            throw new RuntimeException("DDR Internal Error: Parameter " + parameterName
                    + "is null. Parameter must be available in settings classes.");
        } else {
            return value;
        }
    }

    /**
     * desired_family and family are set on every call, each through setValue, so each can fire a
     * change event. project_family keeps the family from the first call.
     */
    public void setDeviceFamily(IDeviceFamily iDeviceFamily) {
        setValue("desired_family", iDeviceFamily.getDisplayName());
        setValue("family", iDeviceFamily.getDisplayName());
        if (!setDeviceFamilyCalled) {
            setValue("project_family", iDeviceFamily.getDisplayName());
        }
        setDeviceFamilyCalled = true;
    }

    /**
     * A hook that setValue and setValueString call after storing a value. By default it does
     * nothing.
     */
    public void extraUpdate(String name) {
    }

    /**
     * Only groups present in propertyClasses at call time receive the listener, so it must be
     * added after the groups are filled.
     */
    public void addChangeListener(PropertyChangeListener listener) {
        removeChangeListener(listener); // make sure the listener is there
        // only once
        changeListeners.add(listener);
        for (ParameterGroup element : this.propertyClasses) {
            // remove and re-add the listener to make sure it's
            // the last one in the chain
            element.removeChangeListener(listener);
            element.addChangeListener(listener);
        }
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeListeners.remove(listener);
        for (ParameterGroup element : this.propertyClasses) {
            element.removeChangeListener(listener);
        }
    }

    /**
     * The same event object goes to every model-level listener, in registration order.
     */
    private void fireChanges(String name, Object oldValue) {
        Object newValue = getValue(name, Object.class);
        PropertyChangeEvent evt = new PropertyChangeEvent(this, name, oldValue, newValue);
        for (PropertyChangeListener cl : changeListeners) {
            cl.propertyChange(evt);
        }
    }

    public boolean validate(IMessageLogger logger) {
        boolean result = true;
        // The project check runs before any group validates, so a detected project is already
        // recorded when the groups check their settings.
        if (!detectQuartusProjectCalled) {
            detectQuartusProject();
        }
        for (ParameterGroup element : this.propertyClasses) {
            // The non-short-circuit &= keeps validating the remaining groups after one fails, so
            // every group can log its messages. The result is true only if all groups return true.
            result &= element.validate(logger);
        }
        return result;
    }

    public void detectQuartusProject() {

        // The cast requires the generator to be a BugFixingGenerator, which NewPhyModel's
        // initializeGenerator returns.
        BugFixingGenerator bfg = (BugFixingGenerator) generator;
        boolean quartusprojectexists = bfg.setQuartusProjectCalled;
        if (quartusprojectexists) {
            // A failure to set the flag is printed and swallowed, and the check still counts as
            // done below.
            try {
                setValue("quartus_project_exists", "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        detectQuartusProjectCalled = true;

    }

    /**
     * Set model parameter values given a specified preset. In other words, make model to
     * be configured according to a predefined preset.
     *
     * @param preset preset to be used to configure model's parameters - an instance of
     * {@link com.torrazo.common.editor.Preset}
     */
    public void setParameters(Preset preset) {
        // The preset name is stored before its parameters, so listeners of mem_if_preset fire
        // before the individual values change.
        setValue("mem_if_preset", preset.getName());
        for (Parameter p : preset.getParameterList()) {
            Object value = null;
            String type = p.getParameterInfo().getType();

            // The declared type picks the Java type. For example, type "integer" with value "8"
            // becomes an Integer, type "real" becomes a Double, and any other type is passed on
            // unchanged.
            if (type.equals("integer"))
                value = new Integer(p.getValue());
            else if (type.equals("real"))
                value = new Double(p.getValue());
            else
                value = p.getValue();

            // Each value goes through setValue, so an unknown name in the preset throws
            // IllegalArgumentException and stops the loop partway, leaving the earlier parameters
            // already applied.
            setValue(p.getName(), value);
        }
    }

    public void setInitialParameterValues(IModuleSetInitialParameterValues.EToolContext tool) {
        setValue("tool_context", tool);
    }

    public IModuleGenerateHDL getGenerator() {
        return generator;
    }

    // returns no dependencies
    public Collection<IElement> getDependencies(IModule parent) {
        return new ArrayList<IElement>();
    }

    /**
     * Return a new instance of a connection point of the given bus type.
     *
     * @param type  name of the bus type under which the connection kit is registered
     *              in the librarian
     * @param start passed to the connection kit when obtaining the connection point class
     */
    protected IMutableConnectionPoint newConnectionPoint(String type, boolean start) {
        // The kit is looked up in the librarian by bus type name alone. The other search keys are
        // passed as null.
        ICatalogCard card = librarian.findCatalogCard(IConnectionKit.class, null,
                type, null, null);
        if (card == null) {
            throw new RuntimeException("Connection kit for bus type \""
                    + type + "\" not found");
        }
        IConnectionKit kit = card
                .getObject(IConnectionKit.class);
        IElementClass<IMutableConnectionPoint> ec = (IElementClass<IMutableConnectionPoint>) kit
                .getConnectionPoint(start);
        IMutableConnectionPoint cp = ec.newInstance();
        // A missing kit and a null instance both end in an exception, so callers never receive
        // null.
        if (cp == null) {
            throw new NullPointerException("newInstance returned null");
        }
        return cp;
    }

}
