/*
 * A modal dialog showing the preset's name read-only, a category table on the left and a
 * ParameterTable in the centre. Selecting a category passes its name to ParameterModel.setTable.
 * init packs and shows the dialog, blocks until it is disposed, then returns the option that
 * actionPerformed recorded. Save writes through PresetIO and leaves the dialog open; OK or Cancel
 * records the choice and disposes. setPresetName and refreshParameterTable are public hooks for
 * updating the name field and repainting the parameter rows. The ParameterModel is given this
 * dialog.
 */
package com.torrazo.ui.common;

import com.torrazo.common.editor.CategoryModel;
import com.torrazo.common.editor.MultiCellEditor;
import com.torrazo.common.editor.ParameterModel;
import com.torrazo.common.editor.ParameterTable;
import com.torrazo.common.editor.Preset;
import com.torrazo.common.editor.PresetIO;
import com.torrazo.common.editor.PresetModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog that edits a preset in place: the parameters of the chosen
 * category are listed and edited in a table; the preset can be saved to a file.
 */
public class PresetEditor extends JDialog implements ActionListener, ListSelectionListener {

	private static final long serialVersionUID = 1L;

	public enum ReturnOption {OK, CANCEL};

	private Preset currentPreset;
	private PresetModel presetModel;
	private PresetIO presetIO;

	private ParameterModel parameterModel;
	private CategoryModel categoryModel;

	private JTextField presetName;
	private JTable categoryTable;
	private ParameterTable parameterTable;
	private JButton save;
	private JButton ok;
	private JButton cancel;

	// Closing the dialog counts as 'cancel'
	private ReturnOption option = ReturnOption.CANCEL;


	public PresetEditor(JDialog owner, Preset currentPreset, PresetModel presetModel, PresetIO presetIO) {
		// Passing true makes the dialog modal, which is what lets init block until the dialog
		// closes.
		super(owner, "Modify Memory Preset", true);
		setup(currentPreset, presetModel, presetIO);
	}


	public PresetEditor(JFrame owner, Preset currentPreset, PresetModel presetModel, PresetIO presetIO) {
		super(owner, "Modify Memory Preset", true);
		setup(currentPreset, presetModel, presetIO);
	}


	private void setup(Preset currentPreset, PresetModel presetModel, PresetIO presetIO) {
		this.currentPreset = currentPreset;
		this.presetModel = presetModel;
		this.presetIO = presetIO;

		presetName = new JTextField(currentPreset.getName(), 30);
		// The name can only be changed through setPresetName, not by typing.
		presetName.setEditable(false);
		JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		namePanel.add(new JLabel("Preset name:"));
		namePanel.add(presetName);

		categoryModel = new CategoryModel();
		categoryTable = new JTable(categoryModel);
		categoryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		categoryTable.setRowHeight(19);
		// The dialog listens to its own category selection, and valueChanged fills the parameter
		// table.
		categoryTable.getSelectionModel().addListSelectionListener(this);
		JScrollPane categoryPane = new JScrollPane(categoryTable);
		categoryPane.setPreferredSize(new Dimension(200, 300));

		parameterModel = new ParameterModel(currentPreset, this, presetModel);
		parameterTable = new ParameterTable();
		parameterTable.setModel(parameterModel);
		parameterTable.setRowHeight(19);
		parameterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With this JTable property, the edit ends when focus leaves the table, for example when a
		// button is clicked.
		parameterTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// Column 1 gets the MultiCellEditor, which requires the parameter model to have at least
		// two columns.
		parameterTable.getColumnModel().getColumn(1).setCellEditor(new MultiCellEditor());
		JScrollPane parameterPane = new JScrollPane(parameterTable);
		parameterPane.setPreferredSize(new Dimension(500, 300));

		save = new JButton("Save...");
		ok = new JButton("OK");
		cancel = new JButton("Cancel");
		save.addActionListener(this);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(save);
		buttons.add(ok);
		buttons.add(cancel);

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		content.add(namePanel, BorderLayout.NORTH);
		content.add(categoryPane, BorderLayout.WEST);
		content.add(parameterPane, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// DISPOSE_ON_CLOSE, combined with option starting as CANCEL, makes the window's close
		// button act as Cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// The listener is already attached, so selecting row 0 fires valueChanged and shows the
		// first category's parameters at once. setRowSelectionInterval throws if the category
		// model has no rows.
		categoryTable.setRowSelectionInterval(0, 0);
	}


	/**
	 * Shows the editor and returns when it is closed.
	 *
	 * @return OK if the user accepted the edited preset, CANCEL otherwise
	 */
	public ReturnOption init() {
		pack();
		setLocationRelativeTo(getOwner());
		// setVisible blocks on a modal dialog until dispose, so option is read only after the user
		// has chosen.
		setVisible(true);
		return option;
	}


	public void setPresetName(String name) {
		presetName.setText(name);
	}


	public void refreshParameterTable() {
		parameterModel.fireTableDataChanged();
	}


	public void actionPerformed(ActionEvent e) {
		// Keep the value being typed in the table
		if (parameterTable.isEditing()) {
			// A half-typed value is committed to the model first; otherwise it would be missing
			// from a saved file or lost on OK.
			parameterTable.getCellEditor().stopCellEditing();
		}

		if (e.getSource() == save) {
			presetIO.savePreset(this, currentPreset, presetModel);
		} else {
			// Any source other than save and ok, here the cancel button, yields CANCEL.
			option = (e.getSource() == ok) ? ReturnOption.OK : ReturnOption.CANCEL;
			dispose();
		}
	}


	public void valueChanged(ListSelectionEvent e) {
		// Events fired while the selection is still being adjusted, such as during a mouse drag,
		// are skipped.
		if (!e.getValueIsAdjusting()) {
			int i = categoryTable.getSelectedRow();
			// -1 means no row is selected.
			if (i != -1) {
				// Column 0 of the category model holds the category name, cast to String for
				// setTable.
				parameterModel.setTable((String) categoryModel.getValueAt(i, 0));
			}
		}
	}
}
