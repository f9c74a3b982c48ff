/*
 * Describes the PHY element class to the library: fixed name, display name, description, version
 * and the Interfaces category, plus creation of NewPhyModel instances. At construction it looks up
 * a descriptor resource on the class path and, only when it exists, builds core-info and
 * documentation-info objects from it. getExtension hands out this object or one of those two info
 * objects according to the requested interface, and hasExtension is a null test on that result.
 */
package com.torrazo.imodule;

import altera.util.WorkArounds;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.megawizard2.html.MegaCoreDocumentationInfo;
import com.torrazo.megawizard2.html.MegaCoreInfo;
import com.torrazo.sopcmodel.ensemble.DeviceFamily;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

public class AltMemPhyClass implements IElementClass<NewPhyModel> {
	private final ILibrarian librarian;
	private String name = "altmemphy";    // Name of IElementClass
	private String displayName = "ALTMEMPHY"; // Name to displayed on Library Browser
	private String description = "This is Altera Memory PHY"; // Description to be displayed on Library Browser
	private IVersion version = VersionInfo.getVersion();        // Version number
    private String author = "Altera Corporation";
    
    private IElementClassCoreInfo elementClassCoreInfo = null;
    private IElementClassDocumentationInfo elementClassDocumentationInfo = null;
    
	// @param librarian	interfaces used to access the system library.
	public AltMemPhyClass(final ILibrarian librarian) {
		this.librarian = librarian;
		
		// When the descriptor resource is absent, both info fields stay null, and getExtension
		// returns null for their interfaces.
		final ClassLoader cl = AltMemPhyClass.class.getClassLoader();
        final URL url = cl.getResource("altera/ipbu/alt_mem_phy/alt_mem_phy.ptf");
        if (url != null) {
	        // The same resource path is resolved again here and passed with the device family
	        // list; the documentation object also gets the megacore directory for altmemphy.
	        elementClassCoreInfo = new MegaCoreInfo(AltMemPhyClass.class.getClassLoader().getResource("altera/ipbu/alt_mem_phy/alt_mem_phy.ptf"), 
	        		DeviceFamily.getDeviceFamilies());
	        elementClassDocumentationInfo = new MegaCoreDocumentationInfo(AltMemPhyClass.class.getClassLoader().getResource("altera/ipbu/alt_mem_phy/alt_mem_phy.ptf"),
	        		                                                      WorkArounds.megacoreDir("altmemphy"));
        }
	}

    public NewPhyModel newInstance() {
        // Creates a new module instance of this element class.
        return new NewPhyModel(librarian, this);
    }

	public Class<?> getSubtype() {	return IModule.class; }
	public String getName() {	return name; }
	public String getDisplayName() {	return displayName; }
	public IVersion getVersion() {   return version; }
	public String getDescription() {  return description;}
	public Collection<String> getCategories() {
		final Collection cCategories = new ArrayList();
		cCategories.add("Interfaces");
		return cCategories;
	}
	public String getAuthorship() {   return null;}
	public Collection getParameterStatics() {  return null; }
	public Collection<File> getSourceFiles() {  return null;}
	/**
	 * Builds a fresh NewPhyModel on every call only to test its type, so each check pays the full
	 * construction cost.
	 */
	public boolean instanceHasExtension(Class clazz) {
		if(clazz.isInstance(newInstance()))
			return true;
		else
			return false;
	}
	public boolean hasExtension(Class clazz) {
		Object o = this.getExtension(clazz);
		return o != null;
	}
	/**
	 * A branch matches when the requested type is the named interface or one of its supertypes, so
	 * asking for Object hits the first branch and returns this; the info branches also require a
	 * non-null field.
	 */
	public <T> T getExtension(Class<T> clazz) {
		if(clazz.isAssignableFrom(IElementClass.class))
			return (T)this;
        if(clazz.isAssignableFrom(IElementClassCoreInfo.class) && (elementClassCoreInfo != null))
            return (T)elementClassCoreInfo;
        if(clazz.isAssignableFrom(IElementClassDocumentationInfo.class) && (elementClassDocumentationInfo != null))
            return (T)elementClassDocumentationInfo;
		return null;
	}
	/**
	 * Ignores type and returns this through an unchecked cast; a wrong type fails only where the
	 * caller uses the result.
	 */
	public <X> X getObject(Class<X> type) {
		return (X)this;
	}
	public Class getType() {  return IElementClass.class; }
	 /**
	  * Only AUTHORSHIP yields a value, the author field; every other tag gives null, although
	  * getAuthorship itself returns null.
	  */
	 public String getTag(final ECatalogCardTag key) {
	        switch (key) {
	            case AUTHORSHIP:
	                return author;
	            default:
	                return null;
	        }
	    }}
