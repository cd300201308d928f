package Tools.fields;

import Control.Main;
import Control.database.QueryResult;
import Tools.dialogs.AutoNumberer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Eingabefeld einer Nummer (Artikel-, Beleg-Nr.) mit Vergabe der nächsten Nummer aus einem Nummernkreis
 * ({@link AutoNumberer}) und Hinweis, wenn ein anderer Datensatz die Nummer schon hat.
 */
public class ArticleNumberField extends JPanel {

    private final JTextField textField = new JTextField();
    private final JButton autoButton = new JButton("Auto");
    private final JButton foundButton = new JButton("bereits vergeben");
    private String numberKey;
    private String table;
    private String column;
    private String condition;
    private ActionListener openListener;
    private int recordId;
    private int foundId;

    public ArticleNumberField() {
        super(new BorderLayout(2, 0));
        autoButton.setMargin(new Insets(0, 4, 0, 4));
        autoButton.setFocusable(false);
        autoButton.setVisible(false);
        autoButton.addActionListener(e -> textField.setText(AutoNumberer.numberFor(numberKey, true)));
        foundButton.setMargin(new Insets(0, 4, 0, 4));
        foundButton.setForeground(Color.RED);
        foundButton.setFocusable(false);
        foundButton.setVisible(false);
        foundButton.addActionListener(e -> {
            if (openListener != null && foundId > 0) {
                openListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "open"));
            }
        });
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { checkUnique(); }
            public void removeUpdate(DocumentEvent e) { checkUnique(); }
            public void changedUpdate(DocumentEvent e) { checkUnique(); }
        });
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(foundButton, BorderLayout.WEST);
        buttons.add(autoButton, BorderLayout.EAST);
        add(textField, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
    }

    /** Nummernkreis (Einstellungs-Schlüssel, z.B. "AUTONUM_ARTIKEL-NR"), aus dem der Knopf die nächste Nummer vergibt. */
    public void setAutoNumber(String key, String label) {
        numberKey = key;
        autoButton.setToolTipText("Nächste " + label + " vergeben");
        autoButton.setVisible(key != null);
    }

    /**
     * Prüft bei jeder Eingabe, ob ein anderer Datensatz der Tabelle die Nummer hat; dann erscheint ein Knopf,
     * der listener auslöst (der Datensatz steht in {@link #getFoundRecordId()}).
     *
     * @param condition weitere SQL-Bedingung (z.B. "TYP=1") oder null
     */
    public void setUniqueCheck(String table, String column, String condition, ActionListener listener) {
        this.table = table;
        this.column = column;
        this.condition = condition;
        this.openListener = listener;
        checkUnique();
    }

    /** ID des bearbeiteten Datensatzes (zählt bei der Prüfung nicht als Doppel). */
    public void setRecordId(int id) {
        recordId = id;
        checkUnique();
    }

    private void checkUnique() {
        foundId = 0;
        String number = getNumber();
        if (table != null && !number.isEmpty()) {
            QueryResult db = Main.getCachedDatabase();
            db.runStatement("SELECT FIRST 1 ID FROM " + table + " WHERE " + column + "='" + QueryResult.escape(number)
                    + "' AND ID<>" + recordId + (condition == null ? "" : " AND " + condition));
            if (db.next2()) {
                foundId = db.getIntValue("ID");
            }
        }
        foundButton.setVisible(foundId > 0);
        foundButton.setToolTipText(foundId > 0 ? "Nummer ist bereits vergeben: Datensatz öffnen" : null);
        revalidate();
    }

    /** Der Datensatz, der die eingegebene Nummer schon hat (0 = keiner). */
    public int getFoundRecordId() {
        return foundId;
    }

    public String getNumber() {
        return textField.getText().trim();
    }

    public void setNumber(String number) {
        textField.setText(number);
    }

    @Override
    public void setToolTipText(String text) {
        textField.setToolTipText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        autoButton.setEnabled(enabled);
    }
}
