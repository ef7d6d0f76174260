/*
 * Names one provider and one holder as plain strings, so a reference can exist before the named
 * provider or holder is registered.
 */
package jp.gr.javacons.jim;

/**
 * Refers to one data holder of one data provider by their names.
 */
public class DataReferencer {

	private String dataProviderName;
	private String dataHolderName;

	public DataReferencer(String dataProviderName, String dataHolderName) {
		this.dataProviderName = dataProviderName;
		this.dataHolderName = dataHolderName;
	}

	public String getDataProviderName() {
		return dataProviderName;
	}

	public String getDataHolderName() {
		return dataHolderName;
	}

	/**
	 * Rows are {holder class, value classes...}; a row with only a holder class accepts any value
	 * class. This class refers to any holder; subclasses narrow it.
	 */
	public Class[][] getReferableDataHolderTypeInfo() {
		// The single row {DataHolder} has no value classes, so it accepts every holder of every
		// value class.
		return new Class[][] {{DataHolder.class}};
	}
}
