/*
 * Resets column visibility when the "Standardauswahl" menu item is chosen.
 */
package Tools.table;

import Control.database.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DefaultColumnsListener implements ActionListener {

    private ColumnTable owner;

    DefaultColumnsListener(ColumnTable owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // drop the stored visibility per column and fall back to the default
        for (Object c : this.owner.columns) {
            ColumnSpec column = (ColumnSpec) c;
            // Builds the same key that stores a column's visibility, from the source and the
            // column name, such as COL_VIS_KUNDE_NAME.
            String key = "COL_VIS_" + this.owner.fromClause + "_" + column.name;
            Settings.removeUserSetting(key);
            column.visible = column.defaultVisible;
        }
        // Reloading comes first so the table shows the default columns. The menu is then rebuilt
        // so its checkboxes match.
        this.owner.loadData();
        this.owner.buildColumnMenu();
    }
}
