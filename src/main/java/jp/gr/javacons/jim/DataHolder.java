/*
 * Pairs a name with the class of value it holds; the constructor sets both once and nothing
 * changes them later, so DataProvider can look holders up by name.
 */
package jp.gr.javacons.jim;

/**
 * A named holder of a value of one class, kept by a data provider.
 */
public class DataHolder {

	private String dataHolderName;
	private Class valueClass;

	/**
	 * Subclasses keep this form; the New dialog creates holders through it.
	 */
	public DataHolder(String dataHolderName, Class valueClass) {
		this.dataHolderName = dataHolderName;
		this.valueClass = valueClass;
	}

	public String getDataHolderName() {
		return dataHolderName;
	}

	public Class getValueClass() {
		return valueClass;
	}
}
