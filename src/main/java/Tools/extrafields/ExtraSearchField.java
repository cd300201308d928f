package Tools.extrafields;

import Control.database.QueryResult;
import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;
import app.modules.ComboBoxUtil;
import system.tools.TString;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Suche in den eigenen Feldern ("weitere Daten") eines Typs: Feld (oder alle) wählen, Suchtext eingeben;
 * {@link #getValue()} liefert die Unterabfrage der IDs der passenden Datensätze.
 */
public final class ExtraSearchField extends JPanel {

    private final JComboBox<ComboBoxUtil> fieldBox = new JComboBox<>();
    private final JTextField textField = new JTextField();
    private String type;

    public ExtraSearchField() {
        super(new BorderLayout(4, 0));
        add(fieldBox, BorderLayout.WEST);
        add(textField, BorderLayout.CENTER);
    }

    /** Lädt die Felder des Typs (z.B. "Kfz"); Enter im Suchtext und die Wahl eines Felds lösen den Listener aus. */
    public void addListener(String type, ActionListener listener) {
        this.type = type;
        fieldBox.removeAllItems();
        // The entry with ID 0 stands for all fields of the type.
        fieldBox.addItem(new ComboBoxUtil(0, "alle Felder"));
        for (Object o : ExtraFieldStore.loadFields(type, 0)) {
            fieldBox.addItem(new ComboBoxUtil(((FieldEntry) o).fieldId, ((FieldEntry) o).name));
        }
        textField.addActionListener(listener);
        // Choosing a field fires the listener only when search text is present.
        fieldBox.addActionListener(e -> {
            if (!textField.getText().trim().isEmpty()) {
                listener.actionPerformed(e);
            }
        });
    }

    /** Unterabfrage "SELECT ID_ITEM ..." der Datensätze, deren Feld den Suchtext enthält; null ohne Suchtext. */
    public String getValue() {
        String text = textField.getText().trim();
        if (text.isEmpty() || type == null) {
            return null;
        }
        int fieldId = ComboBoxUtil.getSelectedId(fieldBox);
        // Without a selected field, the subquery covers every field of the type.
        String fields = fieldId > 0 ? String.valueOf(fieldId)
                : "SELECT ID FROM VARIABLE_FELDER WHERE TYP='" + QueryResult.escape(type) + "'";
        // The text is uppercased and compared with UPPER(DATEN), so case is ignored. The result
        // fits QueryBuilder.whereIn or addSubquery.
        return "SELECT ID_ITEM FROM VARIABLE_DATEN WHERE ID_FELD IN (" + fields + ") AND UPPER(DATEN) LIKE '%"
                + QueryResult.escape(TString.toUpperCase(text)) + "%'";
    }

    /** Leert den Suchtext und wählt wieder alle Felder. */
    public void reset() {
        textField.setText(null);
        if (fieldBox.getItemCount() > 0) {
            fieldBox.setSelectedIndex(0);
        }
    }
}
