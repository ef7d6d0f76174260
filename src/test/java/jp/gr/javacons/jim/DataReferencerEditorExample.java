/*
 * Stands in for a bean builder tool. It registers two providers with the Manager singleton, gets
 * the DataReferencer property editor by type, shows its custom editor in a frame, and prints the
 * editor's Java initialization string on every property change.
 */
package jp.gr.javacons.jim;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.Date;

/**
 * Does a bean builder tool's part: registers two data providers, finds the editor for
 * DataReferencer, shows its custom editor and prints the generated code on each change.
 * Arguments: [data provider name [data holder name]].
 */
public class DataReferencerEditorExample {

	public static void main(String[] args) {
		// This row lets users add DataHolder instances whose value class is Double, Integer or
		// String.
		DataProvider plant = new DataProvider("plant", 
			new Class[][] {{DataHolder.class, Double.class, Integer.class, String.class}});
		plant.addDataHolder(new DataHolder("temperature", Double.class));
		plant.addDataHolder(new DataHolder("count", Integer.class));
		plant.addDataHolder(new DataHolder("status", String.class));
		// The empty type table makes canAddDataHolderByUser false for "clock".
		DataProvider clock = new DataProvider("clock", new Class[0][]);
		clock.addDataHolder(new DataHolder("now", Date.class));
		clock.addDataHolder(new DataHolder("tick", Long.class));
		Manager.getInstance().addDataProvider(plant);
		Manager.getInstance().addDataProvider(clock);

		// PropertyEditorManager searches for the editor by type; the cast-free PropertyEditor
		// interface is all this example needs.
		final PropertyEditor editor = PropertyEditorManager.findEditor(DataReferencer.class);
		// Missing arguments become empty names, so the editor starts with nothing chosen.
		editor.setValue(new DataReferencer(args.length > 0 ? args[0] : "", 
										   args.length > 1 ? args[1] : ""));
		editor.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Example: choosing provider "plant" prints a constructor call that quotes the
				// names.
				System.out.println(editor.getJavaInitializationString());
			}
		});

		Frame frame = new Frame("DataReferencer");
		frame.add(editor.getCustomEditor());
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Exits the JVM on close, because live AWT windows would otherwise keep it
				// running.
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
	}
}
