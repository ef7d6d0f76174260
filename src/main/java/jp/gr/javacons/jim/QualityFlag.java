package jp.gr.javacons.jim;

/**
 * データ値の品質を表すフラグです.
 */
public enum QualityFlag {

	/** The value has not been set yet. */
	INIT,

	/** The value is good. */
	GOOD
}
