/*
 * Drives the wizard's Swing window as a user would and checks the module's parameter values, the
 * filter and preset tables, and the dialogs' text. Each test opens a module's GUI, either through
 * open or through Host.main on its own thread. Every action on a component runs on the event
 * dispatch thread through edt. Components are found by walking the container tree by type and
 * index, and buttons by their text. A click that may open a modal dialog is posted with
 * invokeLater, so the test thread is free to find the new window with waitFor, which polls every
 * window. settle flushes the event queue before an assertion reads results, and closeWindows
 * disposes every window after each test.
 */
package com.torrazo.ui.phy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import altera.util.WorkArounds;

import com.torrazo.catalog.PHYCatalogCardProvider;
import com.torrazo.common.editor.ContinuousBinaryRange;
import com.torrazo.common.editor.FilterModel;
import com.torrazo.common.editor.Parameter;
import com.torrazo.common.editor.ParameterInfo;
import com.torrazo.common.editor.ParameterModel;
import com.torrazo.common.editor.ParameterTable;
import com.torrazo.common.editor.PresetListModel;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues.EToolContext;
import com.torrazo.megawizard2.view.MWCombo;
import com.torrazo.megawizard2.view.MWDevicefamilySelector;
import com.torrazo.megawizard2.view.MWNumField;
import com.torrazo.megawizard2.view.MWText;
import com.torrazo.ui.common.PresetEditor;
import com.torrazo.ui.common.VerboseDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Host;
import standin.Librarian;

/** The MegaWizard GUI driven as a user would (under a display, e.g. xvfb-run). */
public class MegaWizardTest {

	/**
	 * The five names the preset table is expected to list, in this order, when the memory type is
	 * DDR2; two tests compare against it.
	 */
	private static final String[] DDR2_PRESETS = { "Micron MT47H32M16CC-3", "Micron MT47H64M8CF-25E",
			"Micron MT47H128M8CF-3", "Micron MT16HTF12864AY-667", "Micron MT18HTF12872PY-667" };

	/**
	 * Preset files the tests write or save go in this folder, which is removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by open; the gui-command test leaves it unset because the host builds its own module.
	 */
	private IModule module;
	/**
	 * The window that find, click and closeMessage search; set by open, or by the gui-command test
	 * from the frame it waits for.
	 */
	private JFrame frame;

	/**
	 * Runs after each test and also inside a test before reopening. waitFor searches every window,
	 * so a window left showing would be found by the next search.
	 */
	@After
	public void closeWindows() throws Exception {
		edt(new Step() {
			public void run() {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			}
		});
	}

	@Test
	public void guiCommandValidatesEachEditAndPrintsTheParametersOnClose() throws Exception {
		// The host prints warnings and the final parameters to standard output, so the output is
		// captured. Autoflush sends each println to the buffer, and the finally block restores the
		// real stream.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(bytes, true));
		try {
			// The host runs on its own thread so this thread can drive its window. An exception
			// there ends only that thread, and shows up below as missing output.
			Thread host = new Thread() {
				public void run() {
					try {
						Host.main(new String[] { "gui", "altmemddr2" });
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			};
			host.start();
			// A null window to skip lets any showing frame match.
			final JFrame window = (JFrame) waitFor(JFrame.class, null);
			assertEquals("MegaWizard: altmemddr2", window.getTitle());
			frame = window;
			assertEquals(Arrays.asList(DDR2_PRESETS), presetNames());
			assertEquals("Stratix II", find(MWDevicefamilySelector.class, 0).getSelectedItem());

			// the memory clock typed in (MWNumField 0): the wizard validates, labels and messages follow
			final MWNumField clock = find(MWNumField.class, 0);
			edt(new Step() {
				public void run() {
					// postActionEvent fires the field's action listeners as pressing Enter would.
					clock.setText("300");
					clock.postActionEvent();
				}
			});
			// Validation runs on the event thread, so the queue is flushed before the labels are
			// read.
			settle();
			// 300 MHz gives a period of 1/300 MHz, about 3333 ps. The next label is expected to
			// read 150.0 MHz, half the typed clock.
			assertEquals("(3333 ps)", find(MWText.class, 1).getText());
			assertEquals("(150.0 MHz)", find(MWText.class, 2).getText());
			// The warning goes to standard output, so it is looked for in the capture, which
			// doubles as the failure message.
			assertTrue(bytes.toString(), bytes.toString().contains("Warning: altmemddr: Stratix II speed grade 4 "
					+ "does not support DDR2 SDRAM operation above 267.0MHz."));
			selectPreset(1); // 8 bits wide
			settle();
			// Choosing the 8-bit preset is expected to give a local interface width of 32.
			assertEquals("32", find(MWText.class, 3).getText());
			edt(new Step() {
				public void run() {
					// Closing through WINDOW_CLOSING, like the title-bar button, is what makes the
					// host print the parameters checked below.
					window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
				}
			});
			// The wait is bounded at 20 s. If the host has not finished, the checks below fail on
			// missing lines instead of hanging.
			host.join(20000);
		} finally {
			System.setOut(stdout);
		}
		String output = bytes.toString();
		// The parameters are printed as "name = value" lines.
		assertTrue(output, output.contains("mem_if_preset = Micron MT47H64M8CF-25E\n"));
		assertTrue(output, output.contains("mem_if_dwidth = 8\n"));
		assertTrue(output, output.contains("mem_if_clk_ps_label = (3333 ps)\n"));
		assertTrue(output, output.contains("local_if_dwidth_label = 32\n"));
	}

	@Test
	public void filtersThePresetsAndAppliesTheChosenOne() throws Exception {
		open("altmemphy");
		// Filter 0 is the memory type; its choices depend on the selected family.
		assertEquals(Arrays.asList("DDR SDRAM", "DDR2 SDRAM"), filterModel().getFilter(0).getFilterList());
		// The preset count follows the current filter values: 3 at first, 5 with DDR2 chosen, 1
		// with both filters set.
		assertEquals(3, presetNames().size());
		editFilter("Memory type", "DDR2 SDRAM");
		assertEquals(Arrays.asList(DDR2_PRESETS), presetNames());
		editFilter("Memory format", "Registered DIMM");
		assertEquals(Arrays.asList("Micron MT18HTF12872PY-667"), presetNames());
		// Selecting a preset row copies its values into the module's parameters, as the checks
		// below show.
		selectPreset(0);
		assertEquals("Micron MT18HTF12872PY-667", module.getValueString("mem_if_preset"));
		assertEquals("72", module.getValueString("mem_if_dwidth"));
		assertEquals("Registered DIMM", module.getValueString("chip_or_dimm"));
		assertEquals("DDR2 SDRAM", module.getValueString("mem_if_memtype"));

		// a new family offers the memory types it supports and shows every preset again
		choose(find(MWDevicefamilySelector.class, 0), "Stratix III");
		assertEquals("Stratix III", module.getValueString("family"));
		assertEquals(Arrays.asList("DDR SDRAM", "DDR2 SDRAM", "DDR3 SDRAM", "QDRII SRAM"),
				filterModel().getFilter(0).getFilterList());
		// Changing the family is expected to show all 5 presets again, and changing the rate to do
		// the same (209).
		assertEquals(5, presetNames().size());
		editFilter("Memory format", "Discrete Device");
		assertEquals(3, presetNames().size());
		choose(find(MWCombo.class, 2), "Full"); // speed grade, family, rate
		assertEquals("Full", module.getValueString("local_if_drate"));
		assertEquals(5, presetNames().size());
	}

	@Test
	public void loadsACustomPresetFile() throws Exception {
		// The preset is a library one renamed and given width 32, so its values can be told apart
		// from the library's.
		File file = tmp.newFile("board_ddr2.xml");
		Element preset = libraryPreset("Micron MT47H64M8CF-25E");
		preset.setAttribute("name", "Board DDR2");
		for (Object p : preset.getContent(new ElementFilter("parameter"))) {
			if (((Element) p).getAttributeValue("name").equals("mem_if_dwidth")) {
				((Element) p).setAttribute("value", "32");
			}
		}
		// The file is closed, and so flushed, before the wizard reads it.
		FileWriter out = new FileWriter(file);
		new XMLOutputter().output(preset, out);
		out.close();

		open("altmemddr2");
		// click returns the main window, and chooseFile skips it to find the file chooser's
		// dialog.
		chooseFile(click("Load Preset..."), file);
		// 6 is the 5 library presets plus the loaded one.
		assertEquals(6, presetNames().size());
		selectPreset(presetNames().indexOf("Board DDR2"));
		assertEquals("Board DDR2", module.getValueString("mem_if_preset"));
		assertEquals("32", module.getValueString("mem_if_dwidth"));
		// A parameter the file did not change keeps the library preset's value.
		assertEquals("12.5", module.getValueString("mem_if_trcd_ns"));
	}

	@Test
	public void editsAPresetAndSavesItForLoadingLater() throws Exception {
		open("altmemddr2");
		// The editor dialog is looked for in any window other than the main one.
		final PresetEditor editor = (PresetEditor) waitFor(PresetEditor.class, click("Modify parameters..."));
		final ParameterTable table = find(editor, ParameterTable.class).get(0);
		edt(new Step() {
			public void run() {
				int row = 0;
				// Rows are matched by the name in column 0, and the row must exist or getValueAt
				// fails past the last row.
				while (!table.getValueAt(row, 0).equals("Burst type")) {
					row++;
				}
				table.editCellAt(row, 1);
				((JComboBox) table.getEditorComponent()).setSelectedItem("Interleaved");
			}
		});
		// The name is given without an extension; saving adds ".xml", so "My DDR2" becomes "My
		// DDR2.xml".
		chooseFile(click(editor, "Save..."), new File(tmp.getRoot(), "My DDR2"));
		File saved = new File(tmp.getRoot(), "My DDR2.xml");
		assertTrue(saved.isFile());
		edt(new Step() {
			public void run() {
				// OK applies the edited preset to the module under the name it was saved with.
				button(editor, "OK").doClick();
			}
		});
		settle();
		assertEquals("My DDR2", module.getValueString("mem_if_preset"));
		assertEquals("Interleaved", module.getValueString("mem_btype"));

		// Reopening builds a fresh module, so the values checked next can only come from the saved
		// file.
		closeWindows();
		open("altmemddr2");
		chooseFile(click("Load Preset..."), saved);
		selectPreset(presetNames().indexOf("My DDR2"));
		assertEquals("Interleaved", module.getValueString("mem_btype"));
		assertEquals("16", module.getValueString("mem_if_dwidth"));
	}

	@Test
	public void unreadablePresetFilesAreReported() throws Exception {
		// An unclosed root element makes the file unreadable as XML.
		File broken = tmp.newFile("broken.xml");
		FileWriter out = new FileWriter(broken);
		out.write("<preset name=\"Broken\">");
		out.close();
		// The second file is a library preset with its mem_if_memtype parameter removed.
		File untyped = tmp.newFile("untyped.xml");
		Element preset = libraryPreset("Micron MT47H64M8CF-25E");
		for (Object p : preset.getContent(new ElementFilter("parameter"))) {
			if (((Element) p).getAttributeValue("name").equals("mem_if_memtype")) {
				((Element) p).detach();
				// The content list from getContent is live, so the loop stops right after
				// detaching an element from it.
				break;
			}
		}
		out = new FileWriter(untyped);
		new XMLOutputter().output(preset, out);
		out.close();

		open("altmemddr2");
		chooseFile(click("Load Preset..."), broken);
		assertTrue(closeMessage(VerboseDialog.class).contains("The preset file 'broken.xml' could not be read."));
		chooseFile(click("Load Preset..."), untyped);
		assertTrue(closeMessage(VerboseDialog.class).contains("Parameter 'mem_if_memtype' is missing from this preset"));
		// Neither bad file adds a preset, so the count is still 5.
		assertEquals(5, presetNames().size());
	}

	@Test
	public void aPresetThatCannotBeSavedIsNotListedAndAFileIsKeptUnlessReplaced() throws Exception {
		open("altmemddr2");
		final PresetEditor editor = (PresetEditor) waitFor(PresetEditor.class, click("Modify parameters..."));
		// Saving into a folder that does not exist is expected to fail with a message.
		chooseFile(click(editor, "Save..."), new File(tmp.getRoot(), "no such folder/My DDR2"));
		assertTrue(closeMessage(JOptionPane.class).contains("could not be saved"));
		assertEquals(5, presetNames().size());

		// the replace question closed with the window's close button keeps the file
		final File kept = tmp.newFile("Kept.xml");
		FileWriter out = new FileWriter(kept);
		out.write("<keep/>");
		out.close();
		// The chooser is driven by hand here because approving it opens a modal question, and
		// invokeAndWait would block this thread until that question closed.
		final JFileChooser chooser = (JFileChooser) waitFor(JFileChooser.class, click(editor, "Save..."));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				chooser.setSelectedFile(kept);
				chooser.approveSelection();
			}
		});
		// The question is a JOptionPane in a window other than the editor; its enclosing window is
		// the one closed.
		final Window question = SwingUtilities.getWindowAncestor(waitFor(JOptionPane.class, editor));
		edt(new Step() {
			public void run() {
				question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
			}
		});
		settle();
		// Closing the question without an answer returns to the still-open chooser, and the file
		// keeps its 7 bytes, the length of "<keep/>".
		assertTrue(chooser.isShowing());
		assertEquals(7, kept.length());
	}

	@Test
	public void theParameterTableEditsAParameterWithoutRangeAndReadsMirrorBits() throws Exception {
		ContinuousBinaryRange mirror = new ContinuousBinaryRange("mem_if_cs_width", "altmemddr3", null);
		// The digits are read as binary and leading zeros are ignored: "0110" gives 6 and "001"
		// gives 1.
		assertEquals(6, mirror.binarystring2int("0110"));
		assertEquals(1, mirror.binarystring2int("001"));

		open("altmemddr2");
		final PresetEditor editor = (PresetEditor) waitFor(PresetEditor.class, click("Modify parameters..."));
		final ParameterTable table = find(editor, ParameterTable.class).get(0);
		edt(new Step() {
			public void run() {
				ParameterModel model = (ParameterModel) table.getModel();
				String name = model.parameterList.get(0).getName();
				// Row 0 gets an integer parameter valued 7, built with null in several info slots.
				// The table must still start editing it with a formatted text field.
				model.parameterList.set(0, new Parameter(name, "7", new ParameterInfo(name, name, null, "integer",
						"Memory Attributes", false, true, null, null)));
				assertTrue(table.editCellAt(0, 1));
				assertTrue(table.getEditorComponent() instanceof JFormattedTextField);
			}
		});
	}

	// ---- driving the wizard

	private interface Step {
		/**
		 * run may throw a checked exception so step bodies can call throwing helpers; edt wraps
		 * it.
		 */
		void run() throws Exception;
	}

	/**
	 * invokeAndWait blocks until the step has run on the event dispatch thread. Anything thrown
	 * there, an assertion error included, reaches this thread wrapped and fails the test. It must
	 * not be called from the event thread itself.
	 */
	private static void edt(final Step step) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					step.run();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private void open(String element) throws Exception {
		Librarian librarian = new Librarian();
		librarian.load(new PHYCatalogCardProvider());
		// The module is created in standalone context with no initial parameter values. The frame
		// Host.gui returns becomes the window the helpers search.
		module = Host.create(librarian, element, EToolContext.STANDALONE, new HashMap<String, String>());
		frame = Host.gui(module);
	}

	/** Clicks the button without waiting, as it may open a modal dialog; returns the button's window. */
	private Window click(String text) {
		// Searches the main window.
		return click(frame, text);
	}

	/**
	 * The window returned is the one a following waitFor should skip.
	 */
	private Window click(Window window, String text) {
		final AbstractButton button = button(window, text);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		return window;
	}

	/** Waits for a window other than the given one that is, or holds, a component of the given type. */
	private static Component waitFor(Class<? extends Component> type, Window other) throws Exception {
		// 400 polls 50 ms apart wait about 20 s.
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				// A window of the type is returned itself; otherwise the first matching component
				// inside it is returned. A window counts only while showing.
				if (w.isShowing() && w != other && type.isInstance(w)) {
					return w;
				}
				if (w.isShowing() && w != other && !find(w, type).isEmpty()) {
					return find(w, type).get(0);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Waits until the events queued so far (and what they started) have run. */
	private static void settle() throws Exception {
		// The empty step is queued behind every pending event, so it returns once those have run.
		edt(new Step() {
			public void run() {
			}
		});
	}

	/** Picks the file in the file chooser that the window opened. */
	private static void chooseFile(Window opener, final File file) throws Exception {
		// The chooser opens in a new dialog, so the opener is skipped.
		final JFileChooser chooser = (JFileChooser) waitFor(JFileChooser.class, opener);
		edt(new Step() {
			public void run() {
				chooser.setSelectedFile(file);
				// Approving acts like the chooser's Open or Save button; settle then lets its
				// handlers run before returning.
				chooser.approveSelection();
			}
		});
		settle();
	}

	/** The text of the message window of the type (a VerboseDialog or a JOptionPane) now shown; closes it. */
	private String closeMessage(Class<? extends Component> type) throws Exception {
		// Message windows are looked for outside the main window.
		Component shown = waitFor(type, frame);
		// A VerboseDialog is a window itself, while a JOptionPane sits inside a dialog.
		final Window window = shown instanceof Window ? (Window) shown : SwingUtilities.getWindowAncestor(shown);
		// A JOptionPane's message may be any object, so it goes through String.valueOf. A
		// VerboseDialog's text comes from its first text area.
		String text = shown instanceof JOptionPane ? String.valueOf(((JOptionPane) shown).getMessage())
				: find(window, JTextArea.class).get(0).getText();
		edt(new Step() {
			public void run() {
				// The window is disposed without pressing any of its buttons.
				window.dispose();
			}
		});
		settle();
		return text;
	}

	private void editFilter(final String name, final String value) throws Exception {
		final JTable table = find(JTable.class, 0);
		edt(new Step() {
			public void run() {
				int row = 0;
				while (!table.getValueAt(row, 0).equals(name)) {
					row++;
				}
				table.editCellAt(row, 1);
				((JComboBox) table.getEditorComponent()).setSelectedItem(value);
			}
		});
	}

	private void selectPreset(final int row) throws Exception {
		edt(new Step() {
			public void run() {
				// Preset table is JTable 1 in the main window.
				find(JTable.class, 1).setRowSelectionInterval(row, row);
			}
		});
	}

	private static void choose(final JComboBox combo, final String item) throws Exception {
		edt(new Step() {
			public void run() {
				// Setting the item fires the combo's listeners as a user's choice would.
				combo.setSelectedItem(item);
			}
		});
	}

	private FilterModel filterModel() {
		return (FilterModel) find(JTable.class, 0).getModel();
	}

	private List<String> presetNames() {
		// Names come from column 0 of the preset table's model.
		PresetListModel presets = (PresetListModel) find(JTable.class, 1).getModel();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < presets.getRowCount(); i++) {
			names.add((String) presets.getValueAt(i, 0));
		}
		return names;
	}

	private static Element libraryPreset(String name) throws Exception {
		// The library file sits under lib/ in the directory that WorkArounds.megacoreDir(null)
		// returns.
		File library = new File(WorkArounds.megacoreDir(null), "lib/preset_library.xml");
		for (Object p : new SAXBuilder().build(library).getRootElement().getChildren("preset")) {
			if (((Element) p).getAttributeValue("name").equals(name)) {
				// Detaching gives the element without a parent, so a test can edit it and write it
				// out as a document's root.
				return (Element) ((Element) p).detach();
			}
		}
		throw new AssertionError(name);
	}

	// ---- finding components

	/** The index-th component of the type in the wizard, in layout order (filter table 0, preset table 1). */
	private <T extends Component> T find(Class<T> type, int index) {
		return find(frame, type).get(index);
	}

	private static AbstractButton button(Container container, String text) {
		// The first button in depth-first order whose text matches exactly wins.
		for (AbstractButton b : find(container, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Depth-first in getComponents order: each component comes before its own children, and
	 * matching containers are searched too. Separate windows such as dialogs are not children, so
	 * they are not reached from here.
	 */
	private static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}
}
