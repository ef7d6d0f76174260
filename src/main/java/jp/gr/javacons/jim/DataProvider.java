/*
 * Keeps a provider's name, its holders in insertion order, and the table of holder types that
 * users may add. Manager looks providers up by name, and DataProviderCustomizerHelper adds holders
 * through addDataHolder. No check stops two holders from sharing a name.
 */
package jp.gr.javacons.jim;

import java.util.Vector;

/**
 * A named set of data holders.
 */
public class DataProvider {

	private String dataProviderName;
	/**
	 * Never copied: the getter hands out this same array, and its length alone decides
	 * canAddDataHolderByUser.
	 */
	private Class[][] providableDataHolderTypeInfo;
	/**
	 * Holds DataHolder elements in the order added; getDataHolder scans it front to back.
	 */
	private Vector dataHolders = new Vector();

	/**
	 * @param providableDataHolderTypeInfo rows {holder class, value classes...} that users may
	 * add; an empty array when users may add none.
	 */
	public DataProvider(String dataProviderName, Class[][] providableDataHolderTypeInfo) {
		this.dataProviderName = dataProviderName;
		this.providableDataHolderTypeInfo = providableDataHolderTypeInfo;
	}

	public String getDataProviderName() {
		return dataProviderName;
	}

	public void addDataHolder(DataHolder dataHolder) {
		dataHolders.addElement(dataHolder);
	}

	/**
	 * @return the holders in the order added.
	 */
	public DataHolder[] getDataHolders() {
		// Copies into a new array sized to the current count, so a caller changing the result
		// leaves the list as it was.
		DataHolder[] dhs = new DataHolder[dataHolders.size()];
		dataHolders.copyInto(dhs);
		return dhs;
	}

	/**
	 * @return the holder of that name, or null when there is none.
	 */
	public DataHolder getDataHolder(String dataHolderName) {
		// Linear search, so with duplicate names the earliest-added holder wins.
		for (int i = 0; i < dataHolders.size(); ++i) {
			DataHolder dh = (DataHolder) dataHolders.elementAt(i);
			if (dh.getDataHolderName().equals(dataHolderName)) {
				return dh;
			}
		}
		return null;
	}

	public boolean canAddDataHolderByUser() {
		// Example: the array new Class[0][] gives false, and one row {DataHolder, Double} gives
		// true.
		return providableDataHolderTypeInfo.length != 0;
	}

	public Class[][] getProvidableDataHolderTypeInfoByUser() {
		return providableDataHolderTypeInfo;
	}

	/**
	 * @return this provider's name for the type, or null to use the manager's default.
	 */
	public String getDataHolderTypeString(Class dataHolderClass, Class valueClass) {
		// Returning null here makes callers fall back to Manager.getDefaultDataHolderTypeString;
		// subclasses override it to give their own names for chosen types.
		return null;
	}
}
