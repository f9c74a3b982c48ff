/*
 * Supplies catalog cards for the memory PHY and its three DDR controller variants. initialise
 * registers one instance of each with an Adder, and recreate rebuilds a card from its stored name.
 * Both pass along the librarian stored by setLibrarian, so that setter has to run first or the
 * cards receive null.
 */
package com.torrazo.catalog;

import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardProvider;
import com.torrazo.librarianinterfaces.ILibrarian;

public class PHYCatalogCardProvider implements ICatalogCardProvider {
	 public static boolean debug = false;
	 
	  private ILibrarian librarian;
	  
	  public void setLibrarian(ILibrarian librarian) {
		    this.librarian = librarian;
	  }

	  /**
	   * Each card is built and added in its own try block, so a card whose construction or
	   * registration throws is skipped and the remaining ones are still added; the stack trace is
	   * printed only when debug is true.
	   */
	  public void initialise(Adder adder) {
		    try {
		      adder.add(new com.torrazo.imodule.AltMemPhyClass(librarian), "");
		    } catch(Throwable e) {
		      if(debug) e.printStackTrace(System.out);
		    }
		    try {
		      adder.add(new com.torrazo.imodule.NewDDRClass(librarian,com.torrazo.imodule.NewDDRClass.ControllerType.DDR), "");
		    } catch(Throwable e) {
		      if(debug) e.printStackTrace(System.out);
		    }
		    try {
		      adder.add(new com.torrazo.imodule.NewDDRClass(librarian,com.torrazo.imodule.NewDDRClass.ControllerType.DDR2), "");
		    } catch(Throwable e) {
		      if(debug) e.printStackTrace(System.out);
		    }
		    try {
		      adder.add(new com.torrazo.imodule.NewDDRClass(librarian,com.torrazo.imodule.NewDDRClass.ControllerType.DDR3), "");
		    } catch(Throwable e) {
		      if(debug) e.printStackTrace(System.out);
		    }
		  }
		  
		  /**
		   * Matches the card's name exactly and ignores the cookie; any name other than the four
		   * listed yields null.
		   */
		  public ICatalogCard recreate(ICatalogCard card, String cookie) {
			    if (card.getName().equals("altmemphy")) {
				    return new com.torrazo.imodule.AltMemPhyClass(librarian);
			    } else if (card.getName().equals("altmemddr")) {
			    		return new com.torrazo.imodule.NewDDRClass(librarian,com.torrazo.imodule.NewDDRClass.ControllerType.DDR);
			    } else if (card.getName().equals("altmemddr2")) {
					return new com.torrazo.imodule.NewDDRClass(librarian,com.torrazo.imodule.NewDDRClass.ControllerType.DDR2);
			    } else if (card.getName().equals("altmemddr3")) {
					return new com.torrazo.imodule.NewDDRClass(librarian,com.torrazo.imodule.NewDDRClass.ControllerType.DDR3);
			    } else {
			        return null;
			    }
			  }
}
