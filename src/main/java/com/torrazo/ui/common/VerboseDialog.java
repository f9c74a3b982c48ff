/*
 * A modal dialog without an owner that lists messages in a read-only scrolling text area. The
 * constructor only stores the list. init builds the window and shows it, blocking until OK or the
 * close button disposes it.
 */
package com.torrazo.ui.common;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog that lists messages, one a line (e.g. why presets are invalid).
 */
public class VerboseDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private List<String> messages;


	public VerboseDialog(String title, List<String> messages) {
		// The cast picks JDialog's Frame overload, giving a modal dialog with no parent; it is
		// centred on screen by setLocationRelativeTo(null).
		super((Frame) null, title, true);
		this.messages = messages;
	}


	public void init() {
		StringBuffer text = new StringBuffer();
		for (String message : messages) {
			// Every message ends with a newline, the last one included; an empty list gives an
			// empty area.
			text.append(message).append("\n");
		}

		JTextArea textArea = new JTextArea(text.toString(), 20, 60);
		textArea.setEditable(false);
		// Putting the caret at the start makes the view open on the first message.
		textArea.setCaretPosition(0);

		JButton ok = new JButton("OK");
		ok.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);

		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}


	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
