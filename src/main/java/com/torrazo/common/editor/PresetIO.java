/*
 * File chooser for loading and saving presets as XML files, starting in a lib folder under a
 * helper-supplied directory and showing only directories and .xml files. loadPreset and savePreset
 * set the mode before showing the dialog, and approveSelection reads that mode to pick its checks
 * before letting the dialog close. On save the preset is renamed after the chosen file without its
 * suffix and marked as neither custom nor edited. A clone is then handed to the preset model with
 * .xml added to the path.
 */
package com.torrazo.common.editor;

import altera.util.WorkArounds;

import com.torrazo.ui.common.PresetEditor;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class PresetIO extends JFileChooser {

	private static final long serialVersionUID = 1L;

	/**
	 * Characters that isFileNameValid rejects in a save name.
	 */
	public static final String INVALID_CHARS = ":\"<>|";
	
	public static final String XML_SUFFIX = ".xml";
	
	public enum IO_MODE {LOAD, SAVE};
	
	/**
	 * Set by loadPreset or savePreset before each dialog; approveSelection treats any mode other
	 * than SAVE, including null, as a load.
	 */
	private IO_MODE mode;
	
	
	public PresetIO() {
		super();
		
		setCurrentDirectory(new File(WorkArounds.megacoreDir(null), "/lib"));
		setFileFilter(new XMLFileFilter());
	}
	
	
	public void loadPreset(Component parent, PresetModel presetModel) {
		mode = IO_MODE.LOAD;
		
		// Blocks until the user approves or cancels; approveSelection may keep the dialog open on
		// a bad choice.
		int returnVal = showOpenDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			presetModel.loadCustomPreset(getSelectedFile());
		}
	}
	
	
	public void savePreset(PresetEditor presetEditor, Preset currentPreset, PresetModel presetModel) {
		mode = IO_MODE.SAVE;
		
		// Suggests the current preset name as the file name.
		setSelectedFile(new File(currentPreset.getName()));
		
		int returnVal = showSaveDialog(presetEditor);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = getSelectedFile();
			
			// Change preset name to the file name (without suffix)
			String name = removeSuffix(file.getName());
			currentPreset.setName(name);
			presetEditor.setPresetName(name);
			presetEditor.refreshParameterTable();
			// Flags are cleared before the clone is taken, so the saved copy carries them cleared
			// as well.
			currentPreset.setCustom(false);
			currentPreset.setEdit(false);
			
			// A clone is saved so later edits to the current preset do not reach the saved object;
			// the path gets .xml added if missing.
			presetModel.saveCustomPreset(currentPreset.clone(), formatOutputPath(file));
		}
	}

	
	/**
	 * Checks the name with the suffix added, so the existence tests look at the file that will
	 * really be read or written; returning without calling super keeps the dialog open.
	 */
	public void approveSelection(){
		File file = formatOutputPath(getSelectedFile());
		boolean valid = true;
	
		if(mode == IO_MODE.SAVE)
		{
		     if(!isFileNameValid(file.getName()))
		     {
		         JOptionPane.showMessageDialog(this, "'" + file.getName() + "' is not a valid preset name.\nPreset names cannot include any of the following characters:\n : \" < > |", "Invalid Preset Name", JOptionPane.ERROR_MESSAGE);
		         valid = false;
		     }
		     else if(file.exists())
		     {
		    	 String[] options = { "Yes", "No" };
		         
		         int result = JOptionPane.showOptionDialog(	this, 
		        		 									"'" + file.getName() + "' already exists. Do you want to replace it?",
		        		 									"Warning",
		        		 									JOptionPane.YES_NO_OPTION,
		        		 									JOptionPane.WARNING_MESSAGE,
		        		 									null,
		        		 									options,
		        		 									options[1]);

		         // Only Yes, option 0, replaces the file; No or closing the dialog keeps the
		         // chooser open.
		         if(result != 0) valid = false;
		     }
		}
		else
		{
			if(!file.exists())
			{
				JOptionPane.showMessageDialog(this, "'" + file.getName() + "'\n This preset does not exist.", "Error", JOptionPane.ERROR_MESSAGE);
				valid = false;
			}
		}
	
	    if(valid)   
	    	super.approveSelection();
	}

	
	// REMOVE THE .xml SUFFIX, IF ANY
	private String removeSuffix(String fileName) {
		// Example: "fast.XML" loses its suffix to give "fast", while "fast.txt" and "fast" are
		// returned unchanged.
		int index = fileName.lastIndexOf('.');

		if(index != -1) {
			String suffix = fileName.substring(index);
			if (suffix.equalsIgnoreCase(XML_SUFFIX)) {
				fileName = fileName.substring(0, index);
			}
		}
		
		return fileName;
	}

	
	// ADD THE MISSING SUFFIX
	private String addSuffix(String fileName) {
		StringBuffer name = new StringBuffer(fileName);
		// Only all-lower or all-upper suffixes count, so "a.Xml" becomes "a.Xml.xml".
		if (!fileName.endsWith(XML_SUFFIX) && !fileName.endsWith(XML_SUFFIX.toUpperCase())) {
			name.append(XML_SUFFIX);
		}
		
		return name.toString();
	}
	

	private File formatOutputPath(File file) {
		// Keeps the parent folder, null for a bare name, and rebuilds only the file name.
		return new File(file.getParent(), addSuffix(file.getName()));
	}
	
	
	private boolean isFileNameValid(String fileName) {
		boolean valid = true;
		// Stops at the first forbidden character found.
		for(int i = 0; valid && i < INVALID_CHARS.length(); i ++) {
    		if(fileName.indexOf(INVALID_CHARS.charAt(i)) != -1)
    			valid = false;
    	}
		return valid;
	}


	class XMLFileFilter extends FileFilter {

		public boolean accept(File f) {
			// Directories stay visible so the user can navigate; the suffix test ignores case.
			return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
		}

		public String getDescription() {
			return ".xml files";
		}
	}
}
