/*
 * Keeps the provider and holder names for a DataReferencer property, copying them from the value
 * given to setValue. The custom editor panel reads and changes these names through package-private
 * accessors, and only setDataHolderName fires a property change. The names also drive the painted
 * text and the generated Java initialization string.
 */
package jp.gr.javacons.jim;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

/**
 * DataReferencer 型の Java beans プロパティエディタです.
 */
public class DataReferencerEditor extends PropertyEditorSupport {

	private DataReferencer referencer;
	/**
	 * A blank name means none has been chosen yet.
	 */
	private String dataProviderName = "";
	private String dataHolderName = "";

	/**
	 * Each call builds a new panel that starts from the names held at that moment.
	 */
	public Component getCustomEditor() {
		return new DataReferencerCustomEditor(this);
	}

	String getDataHolderName() {
		return dataHolderName;
	}

	String getDataProviderName() {
		return dataProviderName;
	}

	DataReferencer getDataReferencer() {
		return referencer;
	}

	/**
	 * For the names P and H this yields new jp.gr.javacons.jim.DataReferencer("P", "H").
	 */
	public String getJavaInitializationString() {
		return "new jp.gr.javacons.jim.DataReferencer(\"" 
				+ dataProviderName 
				+ "\", \"" 
				+ dataHolderName + "\")";
	}

	public Object getValue() {
		if (referencer != null) 
			referencer = new DataReferencer(dataProviderName, dataHolderName);
		return referencer;
	}

	public boolean isPaintable() {
		return true;
	}

	public void paintValue(final Graphics g, final Rectangle box) {
		final Color oldColor = g.getColor();
		g.setColor(Color.black);
		// Draws P.H in black two pixels in from the left edge with its baseline two pixels above
		// the bottom, then restores the caller's color.
		g.drawString(dataProviderName + "." + dataHolderName, box.x + 2, box.y + box.height - 2);
		g.setColor(oldColor);
	}

	void setDataHolderName(final String name) {
		dataHolderName = name;
		firePropertyChange();
	}

	/**
	 * Fires no change event; the custom editor sets the holder name straight after, and that call
	 * fires it.
	 */
	void setDataProviderName(final String name) {
		dataProviderName = name;
	}

	/**
	 * Any value that is not a DataReferencer, null included, is ignored and the previous names are
	 * kept.
	 */
	public void setValue(final Object value) {
		if (value instanceof DataReferencer) {
			referencer = (DataReferencer) value;
			dataProviderName = referencer.getDataProviderName();
			dataHolderName = referencer.getDataHolderName();
		}
	}

	public boolean supportsCustomEditor() {
		return true;
	}
}
