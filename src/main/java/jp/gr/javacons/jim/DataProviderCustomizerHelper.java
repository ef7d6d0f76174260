/*
 * Builds and shows a modal dialog that asks for a holder name and type, then constructs that
 * holder by reflection and adds it to the provider. setVisible blocks until a button or the window
 * close disposes the dialog. So the return that follows reads whatever the OK listener stored in
 * newDataHolder.
 */
package jp.gr.javacons.jim;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * Lets the user add a data holder to a data provider.
 */
public class DataProviderCustomizerHelper {

	/**
	 * Written only by the OK listener; it stays null when the dialog is cancelled or closed.
	 */
	private DataHolder newDataHolder;

	/**
	 * Asks in a modal dialog for the name and the type of a new holder, and adds it to the
	 * provider.
	 *
	 * @param types rows {holder class, value class} to choose from. The holder class needs a
	 * (String, Class) constructor.
	 * @return the added holder, or null when the user cancelled.
	 */
	public DataHolder addNewDataHolder(final Frame parent, final DataProvider dataProvider, 
									   final Class[][] types) {
		final ResourceBundle res = DataReferencerCustomEditor.res;
		final Dialog dialog = new Dialog(parent, res.getString("new."), true);
		dialog.setLayout(new GridLayout(0, 2, 4, 4));

		final TextField nameField = new TextField(20);
		final Choice typeChoice = new Choice();
		// Items go in the same order as the rows of types, so a choice index later picks the
		// matching row; each row must have at least two entries.
		for (int i = 0; i < types.length; ++i) {
			String tStr = dataProvider.getDataHolderTypeString(types[i][0], types[i][1]);
			if (tStr == null) {
				// Example: for DataHolder with Integer, a provider returning null gives
				// "jp.gr.javacons.jim.DataHolder(java.lang.Integer)".
				tStr = Manager.getInstance().getDefaultDataHolderTypeString(types[i][0], types[i][1]);
			}
			typeChoice.add(tStr);
		}
		Button okButton = new Button(res.getString("ok"));
		Button cancelButton = new Button(res.getString("cancel"));
		dialog.add(new Label(res.getString("dhn")));
		dialog.add(nameField);
		dialog.add(new Label(res.getString("dht")));
		dialog.add(typeChoice);
		dialog.add(okButton);
		dialog.add(cancelButton);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name = nameField.getText();
				// An empty name shows a message and returns without disposing, so the dialog stays
				// open for another try.
				if ("".equals(name)) {
					Utility.showMessage(parent, res.getString("set_dh"));
					return ;
				}
				Class[] type = types[typeChoice.getSelectedIndex()];
				try {
					// getConstructor finds only a public (String, Class) constructor, so the
					// holder class must declare one.
					newDataHolder = (DataHolder) type[0].getConstructor(
						new Class[] {String.class, Class.class}).newInstance(new Object[] {name, type[1]});
				} catch (Exception ex) {
					// When construction fails, nothing is added and the dialog stays open; the
					// failure goes on as an unchecked exception.
					throw new RuntimeException(ex);
				}
				dataProvider.addDataHolder(newDataHolder);
				dialog.dispose();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		dialog.addWindowListener(Utility.DISPOSER);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		// Reached only after the modal dialog is gone.
		return newDataHolder;
	}
}
