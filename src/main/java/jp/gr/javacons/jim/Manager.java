/*
 * Keeps one shared list of providers, with name lookups, a default text for holder types and a
 * panel showing a holder's properties. The one instance is created when the class loads. Its list
 * is never cleared, so providers stay registered for the life of the JVM.
 */
package jp.gr.javacons.jim;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Holds the registered data providers.
 */
public class Manager {

	/**
	 * Made eagerly, and the constructor is private, so getInstance always returns this one object.
	 */
	private static final Manager instance = new Manager();

	private Vector dataProviders = new Vector();

	private Manager() {
	}

	public static Manager getInstance() {
		return instance;
	}

	public void addDataProvider(DataProvider dataProvider) {
		dataProviders.addElement(dataProvider);
	}

	/**
	 * @return the providers in registration order.
	 */
	public DataProvider[] getDataProviders() {
		DataProvider[] dps = new DataProvider[dataProviders.size()];
		dataProviders.copyInto(dps);
		return dps;
	}

	/**
	 * @return the provider of that name, or null when there is none.
	 */
	public DataProvider getDataProvider(String dataProviderName) {
		// Linear search in registration order; with duplicate names the first provider registered
		// wins.
		for (int i = 0; i < dataProviders.size(); ++i) {
			DataProvider dp = (DataProvider) dataProviders.elementAt(i);
			if (dp.getDataProviderName().equals(dataProviderName)) {
				return dp;
			}
		}
		return null;
	}

	/**
	 * @return the named holder of the named provider, or null when either is missing.
	 */
	public DataHolder findDataHolder(String dataProviderName, String dataHolderName) {
		DataProvider dp = getDataProvider(dataProviderName);
		// Returns null when no provider of that name exists.
		return dp == null ? null : dp.getDataHolder(dataHolderName);
	}

	/**
	 * Example: DataHolder with Integer gives "jp.gr.javacons.jim.DataHolder(java.lang.Integer)".
	 */
	public String getDefaultDataHolderTypeString(Class dataHolderClass, Class valueClass) {
		return dataHolderClass.getName() + "(" + valueClass.getName() + ")";
	}

	/**
	 * A panel listing the holder's readable bean properties with their current values.
	 */
	public static Component getDataHolderPropertyListPanel(DataHolder dataHolder) {
		Panel panel = new Panel(new GridLayout(0, 2));
		try {
			// Object.class as the stop class leaves out properties inherited from Object, such as
			// getClass.
			PropertyDescriptor[] pds = Introspector.getBeanInfo(dataHolder.getClass(), 
				Object.class).getPropertyDescriptors();
			for (int i = 0; i < pds.length; ++i) {
				Method m = pds[i].getReadMethod();
				// Properties without a getter get no row.
				if (m != null) {
					panel.add(new Label(pds[i].getName()));
					// A null property value shows as the text "null".
					panel.add(new Label(String.valueOf(m.invoke(dataHolder, new Object[0]))));
				}
			}
		} catch (Exception e) {
			// On an introspection or invoke failure, the rows already added stay and one label
			// with the exception text follows them.
			panel.add(new Label(e.toString()));
		}
		return panel;
	}
}
