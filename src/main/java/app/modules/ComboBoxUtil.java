package app.modules;

import java.util.List;

import javax.swing.JComboBox;

/** Eintrag einer Auswahlliste (ComboBox, Listen-Dialog): ID und angezeigter Text. */
public final class ComboBoxUtil {

    public final int id;
    public final String text;

    public ComboBoxUtil(int id, String text) {
	this.id = id;
	this.text = text;
    }

    /**
     * Text des Eintrags mit der ID aus einer Liste von {@link ComboBoxUtil}.
     * 
     * @param emptyIfMissing bei fehlendem Eintrag "" statt <code>null</code> liefern
     */
    public static String getTextById(List<?> items, int id, boolean emptyIfMissing) {
	if (items != null) {
	    for (Object item : items) {
		if (item instanceof ComboBoxUtil && ((ComboBoxUtil) item).id == id) {
		    return ((ComboBoxUtil) item).text;
		}
	    }
	}
	return emptyIfMissing ? "" : null;
    }

    /** ID des gewählten Eintrags einer ComboBox; -1, wenn kein {@link ComboBoxUtil} gewählt ist */
    public static int getSelectedId(JComboBox<?> comboBox) {
	Object item = comboBox.getSelectedItem();
	return item instanceof ComboBoxUtil ? ((ComboBoxUtil) item).id : -1;
    }

    /** Füllt die ComboBox mit den Einträgen der Liste (die bisherigen werden ersetzt). */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void fill(List<?> items, JComboBox comboBox) {
	comboBox.setModel(new javax.swing.DefaultComboBoxModel(items == null ? new Object[0] : items.toArray()));
    }

    /** Wählt den Eintrag mit der ID; gibt es ihn nicht, bleibt die ComboBox ohne Auswahl. */
    public static void select(int id, JComboBox<?> comboBox) {
	for (int i = 0; i < comboBox.getItemCount(); i++) {
	    Object item = comboBox.getItemAt(i);
	    if (item instanceof ComboBoxUtil && ((ComboBoxUtil) item).id == id) {
		comboBox.setSelectedIndex(i);
		return;
	    }
	}
	comboBox.setSelectedIndex(-1);
    }

    @Override
    public String toString() {
	return text;
    }
}
