/*
 * Carries a changed data value together with its timestamp, quality flag and an init2good flag;
 * the source is handed to EventObject and every field is set only in the constructor.
 */
package jp.gr.javacons.jim;

import java.util.Date;
import java.util.EventObject;

/**
 * データ値の変化の際に発生する event のクラスです.
 */
public class DataValueChangeEvent extends EventObject {

	private static final long serialVersionUID = -1631575361969733970L;
  
  private Object value;
	private Date timeStamp;
	private QualityFlag qualityFlag;
	private boolean init2good;

	public DataValueChangeEvent(final Object so, final Object val, final Date ts, final QualityFlag qf) {
		// The four-argument form sets init2good to false.
		this(so, val, ts, qf, false);
	}

	public DataValueChangeEvent(final Object so, final Object val, final Date ts, final QualityFlag qf, boolean init2good) {
		super(so);
		value = val;
		timeStamp = ts;
		qualityFlag = qf;
		this.init2good = init2good;
	}

	public QualityFlag getQualityFlag() {
		return qualityFlag;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public Object getValue() {
		return value;
	}

	public boolean isInit2good() {
		return init2good;
	}
}
