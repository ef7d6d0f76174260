/*
 * Tests the DataReferencer editor and its custom panel through the Manager singleton, which every
 * test shares. Providers registered here stay registered for the rest of the run, so provider
 * lists are checked with containsAll instead of exact order. The helpers build editors with set
 * values, select Choice items and fire their item events, and count property changes. A second
 * thread answers the modal dialogs that New opens.
 */
package jp.gr.javacons.jim;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the editor as a bean builder tool does, and its panel as a user does. The panel's
 * children: 0 provider label, 1 provider choice, 2 holder label, 3 holder choice, 4 New, 6 type,
 * 7 property area.
 */
public class DataReferencerEditorTest {

	/**
	 * Public, with a public (String, Class) constructor, so the add-holder helper can build it by
	 * reflection.
	 */
	public static class SubHolder extends DataHolder {
		public SubHolder(String name, Class valueClass) {
			super(name, valueClass);
		}
	}

	/**
	 * Users may add SubHolder with Integer or String; only Integer gets the custom type text
	 * "integer", and String falls back to Manager's default.
	 */
	static final DataProvider P = new DataProvider("p", new Class[][] {{SubHolder.class, Integer.class, String.class}}) {
		public String getDataHolderTypeString(Class dataHolderClass, Class valueClass) {
			return valueClass == Integer.class ? "integer" : null;
		}
	};
	/**
	 * The empty table means users can add nothing here, which disables New.
	 */
	static final DataProvider FIXED = new DataProvider("fixed", new Class[0][]);

	@BeforeClass
	public static void register() {
		// Gives P three holders: base DataHolder with Integer and with String, and a SubHolder
		// with Double.
		P.addDataHolder(new DataHolder("i", Integer.class));
		P.addDataHolder(new DataHolder("s", String.class));
		P.addDataHolder(new SubHolder("d", Double.class));
		Manager.getInstance().addDataProvider(P);
		Manager.getInstance().addDataProvider(FIXED);
	}

	static DataReferencer referencer(String p, String h, final Class[][] info) {
		// Overrides only the referable type table; the tests also pass null and empty tables here.
		return new DataReferencer(p, h) {
			public Class[][] getReferableDataHolderTypeInfo() {
				return info;
			}
		};
	}

	static DataReferencerEditor editor(DataReferencer value) {
		DataReferencerEditor editor = (DataReferencerEditor) PropertyEditorManager.findEditor(DataReferencer.class);
		editor.setValue(value);
		return editor;
	}

	static DataReferencerCustomEditor panel(DataReferencerEditor editor) {
		return (DataReferencerCustomEditor) editor.getCustomEditor();
	}

	static DataReferencerCustomEditor panel(DataReferencer value) {
		return panel(editor(value));
	}

	static void pick(Choice choice, String item) {
		// Choice.select alone fires no ItemEvent, so the event is dispatched by hand to run the
		// panel's listener.
		choice.select(item);
		choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	static List<String> items(Choice choice) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < choice.getItemCount(); ++i) {
			items.add(choice.getItem(i));
		}
		return items;
	}

	static Component shown(DataReferencerCustomEditor panel) {
		// Child 7 is a ScrollPane; its single child is whatever the panel shows for the current
		// holder.
		return ((ScrollPane) panel.getComponent(7)).getComponent(0);
	}

	static int[] fired(DataReferencerEditor editor) {
		// A one-element array so the lambda can change it; it counts only events fired after this
		// call.
		final int[] count = {0};
		editor.addPropertyChangeListener(e -> count[0]++);
		return count;
	}

	@Test
	public void valueRoundTripsAndOtherValuesAreIgnored() {
		// Expects a String value and a null value to be ignored, leaving the first referencer in
		// place.
		DataReferencerEditor editor = editor(new DataReferencer("P", "H"));
		editor.setValue("P2.H2");
		editor.setValue(null);
		DataReferencer value = (DataReferencer) editor.getValue();
		assertEquals("P", value.getDataProviderName());
		assertEquals("H", value.getDataHolderName());
	}

	@Test
	public void initializationStringCreatesTheReferencer() {
		assertEquals("new jp.gr.javacons.jim.DataReferencer(\"P\", \"H\")",
					 editor(new DataReferencer("P", "H")).getJavaInitializationString());
	}

	@Test
	public void paintValueDrawsTheNamesInTheBox() {
		BufferedImage painted = new BufferedImage(60, 40, BufferedImage.TYPE_INT_ARGB);
		BufferedImage expected = new BufferedImage(60, 40, BufferedImage.TYPE_INT_ARGB);
		Graphics g = painted.getGraphics();
		g.setColor(Color.red);
		// The box starts at (5, 10) and is 50 by 20; the expected image draws "P.H" in black at
		// (7, 28) on an equally blank image, and the pixels must match exactly.
		editor(new DataReferencer("P", "H")).paintValue(g, new Rectangle(5, 10, 50, 20));
		// paintValue must leave the caller's colour as it found it.
		assertEquals(Color.red, g.getColor());
		Graphics e = expected.getGraphics();
		e.setColor(Color.black);
		e.drawString("P.H", 7, 28);
		assertTrue(Arrays.equals(painted.getRGB(0, 0, 60, 40, null, 0, 60), expected.getRGB(0, 0, 60, 40, null, 0, 60)));
	}

	@Test
	public void choosingAProviderSetsTheNamesAndFires() {
		DataReferencerEditor editor = editor(new DataReferencer("ghost", "x"));
		DataReferencerCustomEditor panel = panel(editor);
		Choice providers = (Choice) panel.getComponent(1);
		List<String> items = items(providers);
		// Expects an empty first item, every registered provider, and an unregistered current name
		// appended last and selected.
		assertEquals("", items.get(0));
		assertTrue(items.containsAll(Arrays.asList("p", "fixed")));
		assertEquals("ghost", items.get(items.size() - 1));
		assertEquals("ghost", providers.getSelectedItem());
		int[] count = fired(editor);
		pick(providers, "p");
		assertEquals(1, count[0]);
		DataReferencer value = (DataReferencer) editor.getValue();
		assertEquals("p", value.getDataProviderName());
		// Choosing a provider clears the holder name and fires exactly one change.
		assertEquals("", value.getDataHolderName());
	}

	@Test
	public void choosingAHolderFiresAndShowsItsTypeAndProperties() {
		// A Number-only referencer naming a holder "gone" that does not exist.
		DataReferencerEditor editor = editor(referencer("p", "gone", new Class[][] {{DataHolder.class, Number.class}}));
		DataReferencerCustomEditor panel = panel(editor);
		Choice holders = (Choice) panel.getComponent(3);
		// "s" is left out because String is no Number, and the unknown "gone" is appended last;
		// the plain referencer on the next line lists all three.
		assertEquals(Arrays.asList("", "i", "d", "gone"), items(holders));
		assertEquals(Arrays.asList("", "i", "s", "d"), items((Choice) panel(new DataReferencer("p", "")).getComponent(3)));
		int[] count = fired(editor);
		pick(holders, "i");
		assertEquals(1, count[0]);
		assertEquals("i", ((DataReferencer) editor.getValue()).getDataHolderName());
		// The type label uses P's own text for Integer.
		assertEquals("integer", ((Label) panel.getComponent(6)).getText());
		Container properties = (Container) shown(panel);
		assertEquals("dataHolderName", ((Label) properties.getComponent(0)).getText());
		assertEquals("i", ((Label) properties.getComponent(1)).getText());
		pick(holders, "d");
		// For the Double SubHolder, P returns null, so the label falls back to Manager's default
		// form.
		assertEquals(SubHolder.class.getName() + "(java.lang.Double)", ((Label) panel.getComponent(6)).getText());
	}

	@Test
	public void missingNamesAreMarkedRed() {
		// Expects the holder label to be red whenever the holder is unset or unknown. The provider
		// label goes red only when the provider is empty or unregistered. A message appears only
		// when a name is empty.
		String[][] cases = {
			// provider, holder, provider label red, message
			{"", "", "red", "Set a data provider."},
			{"ghost", "x", "red", ""},
			{"p", "", "black", "Set a data holder."},
			{"p", "nope", "black", ""},
		};
		for (int i = 0; i < cases.length; ++i) {
			DataReferencerCustomEditor panel = panel(new DataReferencer(cases[i][0], cases[i][1]));
			assertEquals(cases[i][2], panel.getComponent(0).getForeground() == Color.red ? "red" : "black");
			assertEquals(Color.red, panel.getComponent(2).getForeground());
			assertEquals(cases[i][3], ((Label) shown(panel)).getText());
		}
		DataReferencerCustomEditor found = panel(new DataReferencer("p", "s"));
		assertEquals(Color.black, found.getComponent(0).getForeground());
		assertEquals(Color.black, found.getComponent(2).getForeground());
	}

	@Test
	public void selectableHoldersMatchHolderClassAndValueClass() {
		DataHolder base = new DataHolder("b", Integer.class);
		DataHolder sub = new SubHolder("u", String.class);
		// {{SubHolder}} has no value classes, so any value class passes, but the holder must be a
		// SubHolder.
		DataReferencerCustomEditor subOnly = panel(referencer("p", "", new Class[][] {{SubHolder.class}}));
		assertTrue(subOnly.isSelectableDataHolder(sub));
		assertFalse(subOnly.isSelectableDataHolder(base));
		DataReferencerCustomEditor numbers = panel(referencer("p", "", new Class[][] {{DataHolder.class, Number.class}}));
		assertTrue(numbers.isSelectableDataHolder(base));
		assertFalse(numbers.isSelectableDataHolder(sub));
		// A null or empty referable table makes every holder unselectable.
		assertFalse(panel(referencer("p", "", null)).isSelectableDataHolder(base));
		assertFalse(panel(referencer("p", "", new Class[0][])).isSelectableDataHolder(base));
	}

	@Test
	public void selectableTypesAreThoseBothSidesAccept() {
		// Expects each provider row to be split into one pair per value class, keeping only pairs
		// the referencer also accepts. The default {{DataHolder}} keeps both pairs; Number keeps
		// Integer alone; String is no DataHolder supertype, so it keeps none.
		Class[][] any = panel(new DataReferencer("p", "")).getSelectableDataHolderTypeInfo();
		assertArrayEquals(new Class[][] {{SubHolder.class, Integer.class}, {SubHolder.class, String.class}}, any);
		Class[][] numbers = panel(referencer("p", "", new Class[][] {{DataHolder.class, Number.class}}))
			.getSelectableDataHolderTypeInfo();
		assertArrayEquals(new Class[][] {{SubHolder.class, Integer.class}}, numbers);
		assertEquals(0, panel(referencer("p", "", new Class[][] {{String.class}})).getSelectableDataHolderTypeInfo().length);
		assertEquals(0, panel(referencer("p", "", null)).getSelectableDataHolderTypeInfo().length);
	}

	static Dialog waitForDialog(Window other) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 seconds, for a showing dialog other than the
		// given one; a null argument accepts any dialog.
		for (int i = 0; i < 200; ++i) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing() && w != other) {
					return (Dialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	static <T> T find(Container c, Class<T> type, int n) {
		for (Component child : c.getComponents()) {
			// Because of short-circuit evaluation, n counts down only on children of the wanted
			// type, so n picks the nth such direct child.
			if (type.isInstance(child) && n-- == 0) {
				return type.cast(child);
			}
		}
		throw new AssertionError("no " + type);
	}

	static void press(Button button) {
		// Dispatching runs the button's listeners on the calling thread.
		button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
	}

	/**
	 * Presses New on this thread while a user thread answers the dialogs: OK with no name
	 * first, then the name (or Cancel when null). Returns the text of the message shown.
	 */
	static String newDataHolder(DataReferencerCustomEditor panel, final String name) throws Exception {
		final String[] message = {null};
		// Failures on this thread would not fail the test, so the catch stores their text as the
		// returned message, where the caller's assertion shows it.
		Thread user = new Thread(() -> {
			try {
				Dialog dialog = waitForDialog(null);
				// Presses OK with the field still empty, to bring up the "set a holder" message.
				EventQueue.invokeLater(() -> press(find(dialog, Button.class, 0)));
				Dialog shown = waitForDialog(dialog);
				message[0] = find(shown, Label.class, 0).getText();
				// The message dialog's first Container child is its button panel, since Label is
				// not a Container; its first button is OK.
				EventQueue.invokeLater(() -> press(find(find(shown, Container.class, 0), Button.class, 0)));
				while (shown.isShowing()) {
					Thread.sleep(50);
				}
				// Expects the New dialog to stay open after the empty-name message.
				assertTrue(dialog.isShowing());
				find(dialog, TextField.class, 0).setText(name == null ? "" : name);
				// Button 0 is OK and button 1 is Cancel, the order in which the dialog adds them.
				EventQueue.invokeLater(() -> press(find(dialog, Button.class, name == null ? 1 : 0)));
			} catch (Throwable t) {
				message[0] = t.toString();
			}
		});
		user.start();
		// Blocks here, because New shows a modal dialog, until the user thread closes it.
		press((Button) panel.getComponent(4));
		// Waits at most 10 seconds, so a stuck dialog cannot hang the test forever.
		user.join(10000);
		return message[0];
	}

	@Test(timeout = 30000)
	public void newAddsAHolderOfTheChosenTypeAndSelectsIt() throws Exception {
		// A fresh provider whose only addable type is SubHolder with Integer, so the type choice
		// has one item.
		DataProvider provider = new DataProvider("new", new Class[][] {{SubHolder.class, Integer.class}});
		Manager.getInstance().addDataProvider(provider);
		DataReferencerEditor editor = editor(new DataReferencer("new", ""));
		DataReferencerCustomEditor panel = panel(editor);
		assertEquals("Set a data holder.", newDataHolder(panel, "added"));
		DataHolder added = provider.getDataHolder("added");
		assertEquals(SubHolder.class, added.getClass());
		assertEquals(Integer.class, added.getValueClass());
		assertEquals("added", ((Choice) panel.getComponent(3)).getSelectedItem());
		assertEquals("added", ((DataReferencer) editor.getValue()).getDataHolderName());

		int[] count = fired(editor);
		// A null name cancels: no holder is added and no change fires.
		assertEquals("Set a data holder.", newDataHolder(panel, null));
		assertEquals(1, provider.getDataHolders().length);
		assertEquals(0, count[0]);

		assertFalse(panel(new DataReferencer("fixed", "")).getComponent(4).isEnabled());
		// New is disabled when the referencer's types and the provider's addable types share no
		// pair.
		assertFalse(panel(referencer("new", "", new Class[][] {{DataHolder.class, String.class}})).getComponent(4).isEnabled());
	}

	@Test
	public void dataValueChangeEventKeepsWhatItIsGiven() {
		Date now = new Date();
		DataValueChangeEvent event = new DataValueChangeEvent(this, "v", now, QualityFlag.GOOD);
		assertSame(this, event.getSource());
		assertEquals("v", event.getValue());
		assertSame(now, event.getTimeStamp());
		assertSame(QualityFlag.GOOD, event.getQualityFlag());
		assertFalse(event.isInit2good());
		// The four-argument form leaves isInit2good false, and a true fifth argument sets it.
		assertTrue(new DataValueChangeEvent(this, "v", now, QualityFlag.INIT, true).isInit2good());
	}
}
