/*
 * Combines a combo box of the entries of one named R_COMBOS list with a button for editing that
 * list. The configure method fixes the list name, parent and type, and then loads the entries. The
 * reload method refills the combo with a blank entry (id 0) followed by the database entries, and
 * keeps the selection when the same id is still present. The edit button lets the user rewrite the
 * whole list as text, one entry per line. Each line is turned into an ID, any stored entry whose
 * ID is missing from that set is deleted, and the combo is then reloaded.
 */
package Tools.selectors;

import Control.Main;
import Control.database.QueryResult;
import Tools.codes.CodeLookup;
import Tools.dialogs.InputDialog;
import app.modules.ComboBoxUtil;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Auswahl eines Eintrags einer Nachschlageliste (R_COMBOS, z.B. "Bearbeiter") mit einem Knopf, der die Liste festlegt.
 */
public class EmployeeSelector extends JPanel {

    /**
     * Items carry the database ID and the shown text; getSelectedId and setSelectedId work on the
     * ID alone.
     */
    private final JComboBox<ComboBoxUtil> combo = new JComboBox<>();
    private final JButton editButton = new JButton("...");
    private String editTitle;
    private String list;
    private int parentId;
    /**
     * Together with list and parentId, this selects which R_COMBOS rows belong to this selector;
     * all three are set only by configure.
     */
    private int type;

    public EmployeeSelector() {
        super(new BorderLayout(2, 0));
        editButton.setMargin(new Insets(0, 4, 0, 4));
        editButton.setFocusable(false);
        editButton.addActionListener(e -> editList());
        add(combo, BorderLayout.CENTER);
        add(editButton, BorderLayout.EAST);
    }

    /**
     * @param editTitle   Titel des Dialogs zum Festlegen der Liste
     * @param list        Name der Liste in R_COMBOS
     * @param editTooltip Tooltip des Knopfs
     */
    public void configure(String editTitle, String list, int parentId, int type, String editTooltip) {
        this.editTitle = editTitle;
        this.list = list;
        this.parentId = parentId;
        this.type = type;
        editButton.setToolTipText(editTooltip);
        reload();
    }

    private List<ComboBoxUtil> entries() {
        QueryResult db = Main.getCachedDatabase();
        // COALESCE turns NULL into 0, so parentId 0 or type 0 also matches rows where that column
        // is NULL. The rows are sorted by text, not by ID.
        db.runStatement("SELECT ID, VAL FROM R_COMBOS WHERE COMBONAME='" + QueryResult.escape(list)
                + "' AND COALESCE(ID_PARENT, 0)=" + parentId + " AND COALESCE(TYP, 0)=" + type + " ORDER BY VAL");
        List<ComboBoxUtil> entries = new ArrayList<>();
        while (db.next2()) {
            entries.add(new ComboBoxUtil(db.getIntValue("ID"), db.getText("VAL")));
        }
        return entries;
    }

    private void reload() {
        // The current ID is read before the items are removed, so a reload keeps the user's choice
        // whenever that ID still exists.
        int selected = getSelectedId();
        combo.removeAllItems();
        // The blank first item has ID 0, which is the value getSelectedId uses for "nothing
        // chosen".
        combo.addItem(new ComboBoxUtil(0, ""));
        for (ComboBoxUtil entry : entries()) {
            combo.addItem(entry);
        }
        setSelectedId(selected);
    }

    /** Legt die Liste fest: ein Eintrag je Zeile; neue Zeilen werden angelegt, entfernte gelöscht. */
    private void editList() {
        // This snapshot, taken before the dialog opens, decides what gets deleted later; entries
        // added elsewhere while the dialog is open are not in it.
        List<ComboBoxUtil> entries = entries();
        StringBuilder text = new StringBuilder();
        for (ComboBoxUtil entry : entries) {
            text.append(entry.text).append('\n');
        }
        String input = InputDialog.ask("Ein Eintrag je Zeile:", editTitle, text.toString(), 10);
        // A null result means the dialog was cancelled, and nothing is changed.
        if (input == null) {
            return;
        }
        // Collects the IDs of the lines the user kept; the set collapses duplicates, so repeated
        // lines count only once.
        Set<Integer> kept = new LinkedHashSet<>();
        for (String line : input.split("\n")) {
            if (!line.isBlank()) {
                kept.add(CodeLookup.findCode(line, list, parentId, type, true));
            }
        }
        // Any entry whose ID no longer appears is deleted. For example, if the list A, B is edited
        // to A, C, the set holds the IDs of A and C, so B's row is removed.
        for (ComboBoxUtil entry : entries) {
            if (!kept.contains(entry.id)) {
                Main.getCachedDatabase().runStatement("DELETE FROM R_COMBOS WHERE ID=" + entry.id);
            }
        }
        reload();
    }

    /** ID des gewählten Eintrags, 0 = keiner. */
    public int getSelectedId() {
        ComboBoxUtil selected = (ComboBoxUtil) combo.getSelectedItem();
        return selected == null ? 0 : selected.id;
    }

    public void setSelectedId(int id) {
        // Searches for the item by ID. If the ID is not found, the code falls back to the blank
        // item at index 0, or to -1 when the combo is empty.
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i).id == id) {
                combo.setSelectedIndex(i);
                return;
            }
        }
        combo.setSelectedIndex(combo.getItemCount() > 0 ? 0 : -1);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state on to the child components, because disabling the panel alone would
        // leave the combo and the button usable.
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
        editButton.setEnabled(enabled);
    }
}
