/*
 * Builds an AWT panel that lets the user pick a data provider and one of its data holders for a
 * DataReferencerEditor, and writes each choice back through the editor's setters. A change in
 * either choice list, or a holder made with the New button, goes through dataProviderNameSelected,
 * which refills the holder list, and then dataHolderNameSelected, which shows that holder's
 * property panel in the scroll pane. The dataProvider field is set only in
 * dataProviderNameSelected and is read by the type-matching, type-name and New-button methods, so
 * that method must run before them; the constructor ends by calling it.
 */
package jp.gr.javacons.jim;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * DataReferencer 用のカスタムエディタ.
 */
class DataReferencerCustomEditor extends Panel {

	private static final long serialVersionUID = -7913073849952010312L;

	/**
	 * Every label and message text is looked up by key in this bundle for the default locale.
	 */
	static final ResourceBundle res = ResourceBundle.getBundle(
		"jp.gr.javacons.jim.DataReferencerCEResBundle", Locale.getDefault());

	private Label dataProviderLabel;
	private Choice dataProviderChoice;
	private Label dataHolderLabel;
	private Choice dataHolderChoice;
	private Label dataHolderTypeLabel;
	private Button newButton;
	private ScrollPane scrollPane;

	private Manager manager;
	private DataProvider dataProvider;
	private DataHolder dataHolder;
	private DataReferencerEditor editor;

	/**
	 * Names the editor held when this panel was built; they stay listed even when they no longer
	 * match a registered provider or holder.
	 */
	private String oldDataProviderName = "";
	private String oldDataHolderName = "";

	DataReferencerCustomEditor(DataReferencerEditor editor) {

		manager = Manager.getInstance();

		this.editor = editor;

		// 外観を設定する.
		setBackground(Color.lightGray);

		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GridBagConstraints c = new GridBagConstraints();
		// One constraints object is reused for every component, so each later component inherits
		// any setting not reset before it: row 0 has the provider label and choice, row 1 has the
		// holder label, the holder choice and the New button, row 3 has the type labels, and the
		// scroll pane fills the rows below.
		c.insets = new Insets(2, 2, 2, 2);

		dataProviderLabel = new Label(res.getString("dpn"));
		c.anchor = GridBagConstraints.EAST;
		gbl.setConstraints(dataProviderLabel, c);
		add(dataProviderLabel);

		dataProviderChoice = new Choice();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1.0d;
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbl.setConstraints(dataProviderChoice, c);
		add(dataProviderChoice);

		dataProviderChoice.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// The holder name is cleared because it belonged to the previous provider;
				// setDataProviderName fires no change event, so the event from setDataHolderName
				// reports both names at once.
				setDataProviderName((String) e.getItem());
				setDataHolderName("");
				dataProviderNameSelected();
			}
		});

		dataHolderLabel = new Label(res.getString("dhn"));
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 0.0d;
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		gbl.setConstraints(dataHolderLabel, c);
		add(dataHolderLabel);

		dataHolderChoice = new Choice();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1.0d;
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbl.setConstraints(dataHolderChoice, c);
		add(dataHolderChoice);

		dataHolderChoice.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				setDataHolderName((String) e.getItem());
				dataHolderNameSelected();
			}
		});

		newButton = new Button(res.getString("new."));
		c.weightx = 0.0d;
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(newButton, c);
		add(newButton);

		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doNew();
			}
		});

		Label dataHolderTypeTitleLabel = new Label(res.getString("dht"));
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		c.gridy = 3;
		c.gridx = 0;
		gbl.setConstraints(dataHolderTypeTitleLabel, c);
		add(dataHolderTypeTitleLabel);

		dataHolderTypeLabel = new Label();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0d;
		gbl.setConstraints(dataHolderTypeLabel, c);
		add(dataHolderTypeLabel);

		// Fixed minimum and preferred sizes of 400 by 150 reserve the same space for the property
		// panel whatever component is shown in it.
		scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED) {
			private static final long serialVersionUID = 4720399578356936617L;

			public Dimension getMinimumSize() { 
				return new Dimension(400, 150); 
			}

			public Dimension getPreferredSize() {
				return new Dimension(400, 150);
			}
		};
	
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.weightx = 1.0d;
		c.weighty = 1.0d;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.gridheight = GridBagConstraints.REMAINDER;
		gbl.setConstraints(scrollPane, c);
		add(scrollPane);

		oldDataProviderName = editor.getDataProviderName();
		oldDataHolderName = editor.getDataHolderName();

		// The blank first entry stands for no provider and is the selection when the list is
		// built.
		dataProviderChoice.removeAll();
		dataProviderChoice.add("");
		DataProvider[] providers = manager.getDataProviders();
		for (int i = 0; i < providers.length; i++) {
			dataProviderChoice.add(providers[i].getDataProviderName());
		}
		// AWT Choice.select(String) leaves the selection as it is when the name is absent, so an
		// unregistered stored name such as "X" is appended and selected; a blank stored name
		// matches the first entry.
		dataProviderChoice.select(oldDataProviderName);
		if (! dataProviderChoice.getSelectedItem().equals(oldDataProviderName)) {
			dataProviderChoice.add(oldDataProviderName);
			dataProviderChoice.select(dataProviderChoice.getItemCount() - 1);
		}

		dataProviderNameSelected();
	}

	/**
	 * Looks the holder up by both names and, when found, shows black labels, its type name and its
	 * property list. Otherwise it shows red labels and picks a hint: the provider hint when no
	 * provider is chosen, an empty label when the provider name is unknown, the holder hint when
	 * no holder name is set, and an empty label for an unknown holder.
	 */
	void dataHolderNameSelected() {
		String dataHolderName = editor.getDataHolderName();
		Component c = new Label("");
		dataHolder = manager.findDataHolder(editor.getDataProviderName(), 
											dataHolderName);
		if (dataHolder != null) {
			dataProviderLabel.setForeground(Color.black);
			dataHolderLabel.setForeground(Color.black);		
			dataHolderTypeLabel.setText(getTypeString(dataHolder));
			c = Manager.getDataHolderPropertyListPanel(dataHolder);	
		} else {
			dataHolderLabel.setForeground(Color.red);
			dataHolderTypeLabel.setText("");
			if ("".equals(editor.getDataProviderName())) {
				dataProviderLabel.setForeground(Color.red);
				c = new Label(res.getString("set_dp"));
			} else if (dataProvider == null) {
				dataProviderLabel.setForeground(Color.red);
			} else if ("".equals(dataHolderName)) {
				dataHolderLabel.setForeground(Color.red);
				c = new Label(res.getString("set_dh"));
			} else {
				dataHolderLabel.setForeground(Color.red);
			}
		}
		showDataHolderPropertyEditor(c);
	}

	/**
	 * Resolves the chosen provider and rebuilds the holder list from the blank entry plus only
	 * those of its holders that pass isSelectableDataHolder, then refreshes the property panel.
	 */
	void dataProviderNameSelected() {

		String dataProviderName = editor.getDataProviderName();
		String dataHolderName = editor.getDataHolderName();

		dataProvider = manager.getDataProvider(dataProviderName);

		DataHolder dhs[];

		dataHolderChoice.setVisible(false);
		dataHolderChoice.removeAll();
		dataHolderChoice.add("");

		if (dataProvider != null) {
			dataProviderLabel.setForeground(Color.black);
			dhs = dataProvider.getDataHolders();

			for (int i = 0; i < dhs.length; ++i) {
				if (isSelectableDataHolder(dhs[i])) {
					dataHolderChoice.add(dhs[i].getDataHolderName());
					
				}
			}

			// When the provider is unchanged but no longer has the originally stored holder, that
			// name is still offered so it is not lost from the list.
			if (dataProviderName.equals(oldDataProviderName)
				&&! "".equals(oldDataHolderName)
				&&dataProvider.getDataHolder(oldDataHolderName) == null) {
				dataHolderChoice.add(oldDataHolderName);
			}
			// A name missing from the rebuilt list leaves the blank entry selected while the
			// editor keeps the name.
			dataHolderChoice.select(dataHolderName);
			// New is usable only if the provider accepts user-added holders and at least one type
			// is both referable and providable.
			newButton.setEnabled(
				dataProvider.canAddDataHolderByUser() 
				&&getSelectableDataHolderTypeInfo().length != 0);
		} else {
			dataProviderLabel.setForeground(Color.red);
			// For an unknown but non-blank provider, only the originally stored holder name is
			// offered.
			if (! "".equals(dataProviderName) 
				&&! "".equals(oldDataHolderName)) {
				dataHolderChoice.add(oldDataHolderName);
				dataHolderChoice.select(dataHolderName);
			}
			newButton.setEnabled(false);
		}

		dataHolderChoice.setVisible(true);

		dataHolderNameSelected();
	}

	/**
	 * Needs a provider chosen, hands creation to the provider's customizer helper with the
	 * selectable types, and on a non-null result stores the new holder's name and rebuilds the
	 * list so that holder is listed and selected; a null result changes nothing.
	 */
	void doNew() {

		Frame parent = Utility.getRootFrame(this);

		if ("".equals(dataProviderChoice.getSelectedItem())) {
			Utility.showMessage(parent, res.getString("set_dp"));
			return ;
		}

		DataHolder newDH = Utility.getDataProviderCustomizerHelper(dataProvider).addNewDataHolder(parent, dataProvider, getSelectableDataHolderTypeInfo());

		if (newDH == null) {
			return ;
		}

		setDataHolderName(newDH.getDataHolderName());

		dataProviderNameSelected();
	}

	/**
	 * 選択可能な DataHolder の種類情報を返します.
	 * <p>
	 * 参照可能な DataHolder の種類情報と, DataProvider が提供可能な DataHolder の
	 * 種類情報の両方に合致する種類が選択可能となります.
	 * <p>
	 * @return 選択可能な DataHolder の種類情報. 要素が 0 の配列を返すことはあっても, 
	 * null を返すことはありません.
	 *
	 * @see jp.gr.javacons.jim.DataProvider#getProvidableDataHolderTypeInfoByUser()
	 * @see jp.gr.javacons.jim.DataReferencer#getReferableDataHolderTypeInfo()
	 * @see jp.gr.javacons.jim.DataReferencerCustomEditor#getTypeString(Class,Class)
	 * @see jp.gr.javacons.jim.DataReferencerCustomEditor#getTypeString(DataHolder)
	 */
	Class[][] getSelectableDataHolderTypeInfo() {
		// Each row of both tables holds a holder class at index 0 and value classes after it, and
		// each result row is a pair of the provided holder class and one provided value class. For
		// example, a referable row {H} matched by a provided row {H2, Integer, String}, where H is
		// assignable from H2, gives {H2, Integer} and {H2, String}, while a referable row {H,
		// Number} gives only {H2, Integer}. Pairs matched by more than one referable row are added
		// again.
		Vector sVect = new Vector();
		Class[][] pType = dataProvider.getProvidableDataHolderTypeInfoByUser();
		Class[][] rType = editor.getDataReferencer().getReferableDataHolderTypeInfo();

		// No referable type information means nothing can be selected, so an empty array is
		// returned instead of null.
		if (rType == null) {
			return new Class[][] {};
		}

		for (int i = 0; i < rType.length; ++i) {
			Class[] rvs = rType[i]; // [0]:dataholdertype, [1..]:valuetype
			Class dhc   = rvs[0];
			for (int j = 0; j < pType.length; ++j) {
				Class[] pvs = pType[j]; // [0]:dataholdertype, [1..]:valuetype
				// 参照可能と提供可能の DataHolder の Class のマッチング
				if(dhc.isAssignableFrom(pvs[0])) {
					if (rvs.length == 1) {
						for (int l = 1; l < pvs.length; ++l) {
							sVect.addElement(new Class[] {pvs[0], pvs[l]});
						}
					} else {
						for(int k = 1; k < rvs.length; ++k) {
							for(int m = 1; m < pvs.length; ++m) {
								// 参照可能と提供可能の value の Class のマッチング
								if(rvs[k].isAssignableFrom(pvs[m])) {
									sVect.addElement(new Class[] {pvs[0], pvs[m]});
								}
							}
						}
					}
				}
			}
		}
		// The collected pairs are copied into a typed array whose length equals the number of
		// matches, possibly zero.
		Class[][] sType = new Class[sVect.size()][];
		sVect.copyInto(sType);
		return sType;
	}

	/**
	 * Returns the type name of the specified data holder type.
	 *
	 * @param dataHolderClass The data holder class.
	 * @param valueClass the value class.
	 * @return the name of the data holder type.
	 */

	String getTypeString(Class dataHolderClass, Class valueClass) {
		// The provider's own name for the type is preferred; the manager's default name is used
		// only when the provider gives null.
		String tStr = dataProvider.getDataHolderTypeString(dataHolderClass, valueClass);

		if (tStr == null) {
			tStr = Manager.getInstance().getDefaultDataHolderTypeString(dataHolderClass, valueClass);
		}
		return tStr;
	}

	String getTypeString(DataHolder dh) {
		return getTypeString(dh.getClass(), dh.getValueClass());
	}

	/**
	 * 指定された DataHolder が選択可能かどうかを調べます.
	 *
	 * @param dh 選択可能かどうかを調べたい DataHolder
	 * @return 選択可能なら true, そうでなければ false
	 */
	boolean isSelectableDataHolder(DataHolder dh) {
		// A holder is selectable when it is an instance of some row's holder class and that row
		// either lists no value classes or has one assignable from the holder's value class; null
		// or empty referable information rejects every holder.
		Class[][] rType = editor.getDataReferencer().getReferableDataHolderTypeInfo();
		if (rType == null || rType.length == 0) {
			return false;
		}

		Class vc  = dh.getValueClass();

		for (int i = 0; i < rType.length; ++i) {
			Class[] rts = rType[i];
			
			if (rts[0].isInstance(dh)) {
				if (rts.length == 1) {
					return true;
				}
				for (int j = 1; j < rts.length; ++j) {
					if (rts[j].isAssignableFrom(vc)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	void setDataHolderName(String name) {
		editor.setDataHolderName(name);
	}

	void setDataProviderName(String name) {
		editor.setDataProviderName(name);
	}

	/**
	 * The scroll pane holds one child, so the old one is removed before the new one is added, and
	 * validate lays out the new child before the pane is shown again.
	 */
	void showDataHolderPropertyEditor(Component component) {
		scrollPane.setVisible(false);
		scrollPane.removeAll();
		scrollPane.add(component);
		scrollPane.validate();
		scrollPane.setVisible(true);
	}
}
