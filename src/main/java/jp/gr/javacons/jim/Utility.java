/*
 * Holds the shared dialog helpers: a listener that disposes windows, a walk up to the enclosing
 * Frame, a modal message box, and a factory for the add-holder helper. The message box and the New
 * dialog both read button texts from DataReferencerCustomEditor.res.
 */
package jp.gr.javacons.jim;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Helpers shared by the editor's dialogs.
 */
public class Utility {

	/**
	 * Closes a window when the user closes it.
	 */
	static final WindowAdapter DISPOSER = new WindowAdapter() {
		// Keeps no state, so the one instance can be attached to any number of windows.
		public void windowClosing(WindowEvent e) {
			e.getWindow().dispose();
		}
	};

	/**
	 * @return the frame that holds the component, or null when there is none.
	 */
	public static Frame getRootFrame(Component component) {
		// Follows getParent links up the tree and ends at null when no Frame lies above.
		while (component != null && ! (component instanceof Frame)) {
			component = component.getParent();
		}
		return (Frame) component;
	}

	/**
	 * Shows the message in a modal dialog until OK is pressed.
	 */
	public static void showMessage(Frame parent, String message) {
		// Modal, so the setVisible at the end blocks until OK or window close disposes it; the
		// title is empty.
		final Dialog dialog = new Dialog(parent, "", true);
		dialog.add(new Label(message), BorderLayout.CENTER);
		Button okButton = new Button(DataReferencerCustomEditor.res.getString("ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		Panel buttons = new Panel();
		buttons.add(okButton);
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.addWindowListener(DISPOSER);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	public static DataProviderCustomizerHelper getDataProviderCustomizerHelper(DataProvider dataProvider) {
		// Ignores the provider and returns a new helper each call, so its newDataHolder always
		// starts out null.
		return new DataProviderCustomizerHelper();
	}
}
