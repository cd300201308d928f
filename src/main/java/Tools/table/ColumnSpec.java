package Tools.table;

import Control.database.Settings;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JTable;

/**
 * Eine Spalte einer {@link ColumnTable}, mit der gespeicherten Sichtbarkeit je Benutzer ("COL_VIS_Quelle_Spalte").
 */
final class ColumnSpec {

    final ColumnTable owner;
    String name;
    String caption;
    boolean visible;
    boolean defaultVisible;
    /** Werteliste (ComboBoxUtil) zur Anzeige von IDs als Text, oder null */
    ArrayList values;

    ColumnSpec(ColumnTable owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        return caption != null ? caption : name;
    }

    static String settingKey(String source, ColumnSpec column) {
        return "COL_VIS_" + source + "_" + column.name;
    }

    /** Gespeicherte Sichtbarkeit der Spalte, sonst der Vorgabewert. */
    static boolean resolveVisible(String source, ColumnSpec column, boolean defaultVisible) {
        return Settings.getUserBoolean(settingKey(source, column), defaultVisible);
    }

    /** Rechtsklick wählt vor dem Kontextmenü die Zeile unter der Maus aus (sofern sie nicht schon gewählt ist). */
    static void attach(JTable table) {
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
                    if (row >= 0 && !table.isRowSelected(row)) {
                        table.setRowSelectionInterval(row, row);
                    }
                }
            }
        });
    }

    /** Das Spalten-Kontextmenü auch auf den Spaltenköpfen anbieten. */
    static void attachHeader(JTable table) {
        if (table.getTableHeader() != null) {
            table.getTableHeader().setComponentPopupMenu(table.getComponentPopupMenu());
        }
    }
}
