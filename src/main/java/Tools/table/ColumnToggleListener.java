package Tools.table;

import Control.database.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Blendet eine Spalte der {@link ColumnTable} über ihren Menüeintrag ein oder aus und merkt sich die Wahl.
 */
final class ColumnToggleListener implements ActionListener {

    private final ColumnSpec column;
    private final JCheckBoxMenuItem item;

    ColumnToggleListener(ColumnSpec column, JCheckBoxMenuItem item) {
        this.column = column;
        this.item = item;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        column.visible = item.isSelected();
        Settings.saveUserValue(ColumnSpec.settingKey(column.owner.fromClause, column), column.visible);
        column.owner.loadData();
    }
}
