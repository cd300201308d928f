package combo;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import app.actions.AppActions;
import app.modules.ComboBoxUtil;
import app.ui.WaitCursor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Werte aus den Auswahllisten-Tabellen (z.B. TIER_COMBOS: ID, VAL), über ihre ID nachgeschlagen,
 * und der Bearbeiter einer solchen Liste (z.B. der Kontaktgruppen in KONTAKT_COMBOS).
 */
public final class CollectionSelector {

    private JComboBox comboBox;
    private String table;
    private String column;
    private String comboName;

    private CollectionSelector() {
    }

    /**
     * Bearbeiter einer Auswahlliste: die Einträge der Tabelle mit COMBONAME = comboName.
     *
     * @param comboBox ComboBox, die nach dem Bearbeiten neu gefüllt wird (oder null)
     * @param bundle   Texte der Einträge (nicht ausgewertet: die Einträge stehen im Klartext in der Tabelle)
     * @param column   Spalte mit dem Anzeigewert
     */
    public CollectionSelector(JComboBox comboBox, String table, String bundle, String column, String comboName) {
        this.comboBox = comboBox;
        this.table = table;
        this.column = column;
        this.comboName = comboName;
    }

    /** Einträge der Liste ({@link ComboBoxUtil}), nach Text sortiert. */
    public ArrayList<ComboBoxUtil> listEntries() {
        ArrayList<ComboBoxUtil> entries = new ArrayList<>();
        QueryResult db = Main.getCachedDatabase();
        db.runStatement("SELECT ID, " + column + " FROM " + table + " WHERE COMBONAME='" + QueryResult.escape(comboName)
                + "' ORDER BY " + column);
        while (db.next2()) {
            entries.add(new ComboBoxUtil(db.getIntValue(1), db.getObject(2) == null ? "" : db.getObject(2).toString()));
        }
        return entries;
    }

    /** Füllt die ComboBox mit den Einträgen der Liste. */
    public void reload() {
        ComboBoxUtil.fill(listEntries(), comboBox);
    }

    /** ID des in der ComboBox gewählten Eintrags; -1 ohne Auswahl. */
    public int getSelectedId() {
        return ComboBoxUtil.getSelectedId(comboBox);
    }

    public void setSelectedId(int id) {
        ComboBoxUtil.select(id, comboBox);
    }

    /** Zeigt den Bearbeiter modal (Neu, Umbenennen, Löschen) und füllt danach die ComboBox neu. */
    public void open() {
        JDialog dialog = new JDialog(WaitCursor.getMainFrame(), comboName + " bearbeiten", true);
        JList<ComboBoxUtil> list = new JList<>();
        Runnable reload = () -> list.setListData(listEntries().toArray(new ComboBoxUtil[0]));
        reload.run();
        JPanel buttons = new JPanel(new GridLayout(0, 1, 4, 4));
        buttons.add(button("Neu", e -> {
            String name = AppActions.askInput(comboName, "Neuer Eintrag:", "");
            if (name != null && !name.trim().isEmpty()) {
                RecordWriter writer = new RecordWriter(0, table, "GEN_RECHNUNGSWESEN");
                writer.set("COMBONAME", comboName);
                writer.set(column, name.trim());
                writer.save();
                reload.run();
            }
        }));
        buttons.add(button("Umbenennen", e -> {
            ComboBoxUtil entry = list.getSelectedValue();
            String name = entry == null ? null : AppActions.askInput(comboName, "Neuer Text:", entry.text);
            if (name != null && !name.trim().isEmpty()) {
                RecordWriter writer = new RecordWriter(entry.id, table, "GEN_RECHNUNGSWESEN");
                writer.set(column, name.trim());
                writer.save();
                reload.run();
            }
        }));
        buttons.add(button("Löschen", e -> {
            ComboBoxUtil entry = list.getSelectedValue();
            if (entry != null && AppActions.confirm(comboName, "\"" + entry.text + "\" löschen?")) {
                AppActions.deleteRecord(table, entry.id);
                reload.run();
            }
        }));
        buttons.add(button("Schließen", e -> dialog.dispose()));
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        dialog.getContentPane().add(east, BorderLayout.EAST);
        dialog.setSize(420, 320);
        dialog.setLocationRelativeTo(WaitCursor.getMainFrame());
        dialog.setVisible(true);
        if (comboBox != null) {
            Object selected = comboBox.getSelectedItem();
            ComboBoxUtil.fill(listEntries(), comboBox);
            if (selected instanceof ComboBoxUtil) {
                ComboBoxUtil.select(((ComboBoxUtil) selected).id, comboBox);
            }
        }
    }

    private static JButton button(String text, ActionListener action) {
        JButton button = new JButton(text);
        button.addActionListener(action);
        return button;
    }

    /** ID des Eintrags mit dem Text in der Liste comboName; legt ihn an, wenn es ihn noch nicht gibt. */
    public static int getOrCreateId(String table, String column, String value, String comboName) {
        QueryResult db = Main.getCachedDatabase();
        db.runStatement("SELECT ID FROM " + table + " WHERE COMBONAME='" + QueryResult.escape(comboName) + "' AND UPPER("
                + column + ")='" + QueryResult.escape(value.toUpperCase()) + "'");
        if (db.next2()) {
            return db.getIntValue(1);
        }
        RecordWriter writer = new RecordWriter(0, table, "GEN_RECHNUNGSWESEN");
        writer.set("COMBONAME", comboName);
        writer.set(column, value);
        return writer.save();
    }

    /**
     * @param table Auswahllisten-Tabelle
     * @param id ID des Eintrags
     * @param allowNull true liefert null, false einen leeren Text, wenn es den Eintrag nicht gibt
     * @param column Spalte mit dem Anzeigewert
     */
    public static String lookup(String table, int id, boolean allowNull, String column) {
        if (id > 0) {
            QueryResult db = Main.getCachedDatabase();
            db.runStatement("SELECT " + column + " FROM " + table + " WHERE ID=" + id);
            if (db.next2() && db.getObject(1) != null) {
                return db.getObject(1).toString();
            }
        }
        return allowNull ? null : "";
    }
}
