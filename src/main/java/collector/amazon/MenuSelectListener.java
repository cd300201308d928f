/*
 * Handles the choice of a menu item by storing the item's numeric name in column menuTag of the
 * C_TYPEN row for the selected type. It then shows the item text in the caption and reloads the
 * table.
 */
package collector.amazon;

import Control.Main;

import Tools.gui.table.DataTable;

import combo.CollectionSelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

/* Listener of a radio item built by CollectorUtil.buildMenu: stores the chosen entry for the active type. */
final class MenuSelectListener implements ActionListener {

    private JLabel caption;
    private String menuText;
    private String menuTag;
    private CollectionSelector typeSelector;
    private DataTable display;


    MenuSelectListener(JLabel caption, String menuText, String menuTag, CollectionSelector typeSelector, DataTable display) {
        this.caption = caption;
        this.menuText = menuText;
        this.menuTag = menuTag;
        this.typeSelector = typeSelector;
        this.display = display;
    }


    public final void actionPerformed(ActionEvent e) {
        int type = typeSelector.getSelectedId();
        // Without a selected type (getSelectedId gives -1), nothing is stored.
        if (type <= 0) return;
        // The item's component name must hold an integer, otherwise parseInt throws
        // NumberFormatException.
        int entry = Integer.parseInt(((JMenuItem) e.getSource()).getName());
        Main.getCachedDatabase().runStatement("UPDATE C_TYPEN SET " + menuTag + "=" + entry + " WHERE ID=" + type);
        caption.setText(menuText);
        // The table is optional and is reloaded only when one was given.
        if (display != null) display.reload();
    }
}
