/*
 * Describes one of three SDRAM controller element classes, DDR, DDR2 or DDR3, to the library and
 * creates NewDDRModel instances for it. The constructor fixes name, display name and description;
 * given a ControllerType it also loads that variant's descriptor from the class path into
 * core-info and documentation-info objects. The catalog methods report the SDRAM category, the
 * author tag and an avalon connection-type tag, and getExtension returns this object or one of the
 * info objects according to the requested interface.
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

public class NewDDRClass implements IElementClass<NewDDRModel> {
	private final ILibrarian librarian;
	private String name = "altmemddr";    // Name of IElementClass
	private String displayName = "DDR SDRAM High Performance Controller"; // Name to displayed on Library Browser
	private String description = "This is Altera DDR SDRAM High Performance Controllerr"; // Description to be displayed on Library Browser
	private IVersion version = VersionInfo.getVersion();        // Version number
    private String author = "Altera Corporation";
    
    /**
     * Selects which controller variant, names and class-path descriptor the two-argument
     * constructor uses.
     */
    public enum ControllerType {
    	DDR, DDR2, DDR3;
    };
    
    private IElementClassCoreInfo elementClassCoreInfo = null;
    private IElementClassDocumentationInfo elementClassDocumentationInfo = null;
    
    // @param librarian	interfaces used to access the system library.
	public NewDDRClass(final ILibrarian librarian) {
		this.librarian = librarian;
		
		name = "altmemddr";
		displayName = "DDR SDRAM High Performance Controller";
		description = "This is Altera DDR SDRAM High Performance Controller";
	}
	
    // @param librarian	interfaces used to access the system library.
	public NewDDRClass(final ILibrarian librarian, final ControllerType kind) {
		this.librarian = librarian;

		if(kind.equals(ControllerType.DDR)) {
			name = "altmemddr";
			displayName = "DDR SDRAM High Performance Controller";
			description = "This is Altera DDR SDRAM High Performance Controller";
	        // One URL feeds both info objects; the megacore directory name matches the
	        // descriptor's folder name.
	        final URL ptfURL = NewDDRClass.class.getClassLoader().getResource("altera/ipbu/ddr_high_performance_controller/ddr_high_performance_controller.ptf");
	        elementClassCoreInfo = new MegaCoreInfo(ptfURL, DeviceFamily.getDeviceFamilies());
	        elementClassDocumentationInfo = new MegaCoreDocumentationInfo(ptfURL, WorkArounds.megacoreDir("ddr_high_performance_controller"));
		}
		else if(kind.equals(ControllerType.DDR2)) {
			name = "altmemddr2";
			displayName = "DDR2 SDRAM High Performance Controller";
			description = "This is Altera DDR2 SDRAM High Performance Controller";
	        final URL ptfURL = NewDDRClass.class.getClassLoader().getResource("altera/ipbu/ddr2_high_performance_controller/ddr2_high_performance_controller.ptf");
	        elementClassCoreInfo = new MegaCoreInfo(ptfURL, DeviceFamily.getDeviceFamilies());
	        elementClassDocumentationInfo = new MegaCoreDocumentationInfo(ptfURL, WorkArounds.megacoreDir("ddr2_high_performance_controller"));
		}
		else if(kind.equals(ControllerType.DDR3)) { 
			name = "altmemddr3";
			displayName = "DDR3 SDRAM High Performance Controller";
			description = "This is Altera DDR3 SDRAM High Performance Controller";
			final URL ptfURL = NewDDRClass.class.getClassLoader().getResource("altera/ipbu/ddr3_high_performance_controller/ddr3_high_performance_controller.ptf");
			elementClassCoreInfo = new MegaCoreInfo(ptfURL, DeviceFamily.getDeviceFamilies());
	        elementClassDocumentationInfo = new MegaCoreDocumentationInfo(ptfURL, WorkArounds.megacoreDir("ddr3_high_performance_controller"));

		}
	}
    public NewDDRModel newInstance() {
        // Creates a new module instance of this element class.
        return new NewDDRModel(librarian, this);
    }

	public Class<?> getSubtype() {	return IModule.class; }
	public String getName() {	return name; }
	public String getDisplayName() {	return displayName; }
	public IVersion getVersion() {   return version; }
	public String getDescription() {  return description;}
	public Collection<String> getCategories() {
		final Collection cCategories = new ArrayList();
		cCategories.add("Memories and Memory Controllers/SDRAM");
		return cCategories;
	}
	public String getAuthorship() {   return null;}
	public Collection getParameterStatics() {  return null; }
	public Collection<File> getSourceFiles() {  return null;}
	/**
	 * Creates a new NewDDRModel on every call just to test whether it is an instance of clazz.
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
	 * A branch matches when the requested type is the named interface or a supertype of it, so
	 * Object returns this. The info fields are returned even when null, which is how instances
	 * from the one-argument constructor report no such extension.
	 */
	public <T> T getExtension(Class<T> clazz) {
		if(clazz.isAssignableFrom(IElementClass.class))
			return (T)this;
        if(clazz.isAssignableFrom(IElementClassCoreInfo.class))
            return (T)elementClassCoreInfo;
        if(clazz.isAssignableFrom(IElementClassDocumentationInfo.class))
            return (T)elementClassDocumentationInfo;
		return null;
	}
	/**
	 * Ignores type and returns this through an unchecked cast; a mismatch surfaces only where the
	 * caller uses the result.
	 */
	public <X> X getObject(Class<X> type) {
		return (X)this;
	}
	public Class getType() {  return IElementClass.class; }
	/**
	 * AUTHORSHIP gives the author field and CONNECTION_TYPES the fixed string avalon; other tags
	 * give null, and getAuthorship returns null regardless.
	 */
	public String getTag(final ECatalogCardTag key) {
        switch (key) {
            case AUTHORSHIP:
                return author;
            case CONNECTION_TYPES:
                return "avalon";
            default:
                return null;
        }
    }
}
