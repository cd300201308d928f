/*
 * Drives a Swing JTable from a configurable SQL source. Callers register columns and clauses, and
 * loadData builds a SELECT of the visible columns plus ID. It fills a new DefaultTableModel and
 * keeps a parallel rowIds list, so that view rows can be mapped back to record IDs for selection
 * and deletion. applyLayout resolves each column caption from an explicit caption or from the
 * resource bundle, and it can build a popup menu for switching columns on and off. setSource
 * should come before adding columns, because visibility is resolved against fromClause.
 * loadMessages should come before applyLayout, and setTable should come before loading.
 */
package Tools.table;

import Control.Main;
import Control.SkinManager;
import Control.database.QueryResult;
import Tools.dialogs.MessageBox;
import app.actions.AppActions;
import app.modules.ComboBoxUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public final class ColumnTable {

    /**
     * Shared by all instances; setTable adds every JXTable it receives here.
     */
    private static ArrayList tables = new ArrayList();

    private TableColumn sortedColumn;
    private SortOrder sortOrder;

    public javax.swing.JTable table;
    String fromClause;
    private String deleteTitle;
    private boolean loaded = false;
    private ResourceBundle messages;
    private DefaultTableModel model = new DefaultTableModel();
    ArrayList columns = new ArrayList();
    /**
     * Entry i holds the ID of model row i. It is rebuilt together with the model, so both always
     * have the same number of rows.
     */
    private ArrayList rowIds = new ArrayList();
    private String tableAlias;
    /**
     * Keyed by the upper-cased column name, as are the column names themselves.
     */
    private HashMap captions = new HashMap();

    private String whereClause;
    private String orderClause;
    private String joinClause;

    /**
     * Replaces the model and the ID list together, so the table shows no rows and no stale IDs
     * remain.
     */
    public final void clear() {
        if (this.table == null) {
            return;
        }
        this.rowIds = new ArrayList();
        this.model = new DefaultTableModel();
        this.table.setModel(this.model);
    }

    public final void setOrderClause(String clause) {
        this.orderClause = clause;
    }

    private void putCaption(String name, String caption) {
        // A null caption removes any earlier one, so the resource bundle is used again.
        if (caption == null) {
            this.captions.remove(name.toUpperCase());
        } else {
            this.captions.put(name.toUpperCase(), caption);
        }
    }

    public final void setWhereClause(String clause) {
        this.whereClause = clause;
    }

    public final void setTable(javax.swing.JTable t) {
        this.table = t;
        if (t instanceof org.jdesktop.swingx.JXTable) {
            tables.add((org.jdesktop.swingx.JXTable) t);
        }
    }

    public final void setSourceTable(String name) {
        this.setSource(name, name);
    }

    public final void setSource(String from, String title) {
        this.fromClause = from;
        this.deleteTitle = title;
    }

    public final void loadMessages(String name) {
        this.messages = ResourceBundle.getBundle(name);
    }

    public final void addSelectionListener(javax.swing.event.ListSelectionListener listener) {
        this.table.getSelectionModel().addListSelectionListener(listener);
    }

    public final void addVisibleColumn(String name) {
        addColumnWithCaption(name, null, true);
    }

    public final void addHiddenColumn(String name, boolean multi) {
        addColumnWithCaption(name, null, false);
    }

    /**
     * Names are upper-cased, so caption and bundle lookups use upper case. Effective visibility
     * comes from ColumnSpec.resolveVisible for the current fromClause. The requested value is kept
     * as defaultVisible for the reset menu item.
     */
    public final void addColumnWithCaption(String value, String caption, boolean visible) {
        ColumnSpec column = new ColumnSpec(this);
        column.name = value.toUpperCase();
        if (caption != null) {
            this.putCaption(column.name, caption);
        }
        column.visible = ColumnSpec.resolveVisible(this.fromClause, column, visible);
        column.defaultVisible = visible;
        columns.add(column);
    }

    /**
     * The values list lets cellValue replace integer IDs in this column with display texts.
     */
    public final void addColumnWithValues(String column, String caption, boolean visible, ArrayList values) {
        ColumnSpec columnSpec = new ColumnSpec(this);
        columnSpec.name = column.toUpperCase();
        columnSpec.visible = ColumnSpec.resolveVisible(this.fromClause, columnSpec, visible);
        columnSpec.defaultVisible = visible;
        putCaption(columnSpec.name, caption);
        columnSpec.values = values;
        columns.add(columnSpec);
    }

    /**
     * IDs come in view order, so current sorting is respected. If view row 0 is model row 2, the
     * first entry is rowIds[2].
     */
    public final ArrayList getVisibleRowIds() {
        if (rowIds == null || table == null || this.model == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        int count = table.getRowCount();
        for (int i = 0; i < count; i++) {
            int row = table.convertRowIndexToModel(i);
            list.add(rowIds.get(row));
        }
        return list;
    }

    /**
     * Maps a view row to its ID, or to -1 when the index has no entry. No selection (-1) also ends
     * in the caught exception and yields -1.
     */
    private int rowIdAt(int row) {
        try {
            Object value = rowIds.get(table.convertRowIndexToModel(row));
            int id = (Integer) value;
            return id;
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    public final int getSelectedRowId() {
        if (table == null) {
            return -1;
        }
        return rowIdAt(table.getSelectedRow());
    }

    public final ArrayList getSelectedRowIds() {
        int[] rows = table.getSelectedRows();
        ArrayList list = new ArrayList();
        for (int row : rows) {
            int id = rowIdAt(row);
            if (id == -1) {
                continue;
            }
            list.add(id);
        }
        return list;
    }

    /**
     * indexOf boxes the int to an Integer, matching the stored values. The model index is
     * converted to a view index before selecting, because the table may be sorted.
     */
    public final boolean selectRowId(int id) {
        int index = rowIds.indexOf(id);
        if (index < 0) {
            table.clearSelection();
            return false;
        }
        table.changeSelection(table.convertRowIndexToView(index), 0, false, false);
        if (index >= 0) {
            return true;
        }
        return false;
    }

    /** Löscht die gewählten Zeilen nach Rückfrage (wie {@link #deleteSelected}); true, wenn gelöscht wurde. */
    public final boolean selectCurrentRow() {
        return deleteSelected(table);
    }

    /**
     * Asks for confirmation with the number of selected records, then deletes each ID under
     * deleteTitle. The table is not reloaded here.
     */
    public final boolean deleteSelected(java.awt.Component owner) {
        ArrayList ids = getSelectedRowIds();
        if (ids.size() == 0) {
            MessageBox.show(owner, "Es sind keine Datensätze ausgewählt.");
            return false;
        }
        boolean confirm = MessageBox.confirm(ids.size() + " Datensätze wirklich löschen?");
        if (!confirm) {
            return false;
        }
        for (Object id : ids) {
            AppActions.deleteRecord(this.deleteTitle, (Integer) id);
        }
        return true;
    }

    public final void initialize() {
        applyLayout(true);
    }

    /**
     * Setting up the table properties is skipped when no table is set, but captions are still
     * resolved.
     */
    public final void applyLayout(boolean build) {
        if (this.table != null) {
            this.table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
            this.table.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            this.table.setRowSelectionAllowed(true);
            this.table.setColumnSelectionAllowed(false);
            AlignedRenderer renderer = new AlignedRenderer(0);
            this.table.setDefaultRenderer(Object.class, renderer);

            if (this.table instanceof org.jdesktop.swingx.JXTable) {
                org.jdesktop.swingx.JXTable t = (org.jdesktop.swingx.JXTable) this.table;
                SkinManager.addTableHighlighter(t);
                t.setEditable(false);
            }
        }

        // explicit captions win over the resource bundle; missing keys fall back to the column name
        for (Object c : this.columns) {
            ColumnSpec spec = (ColumnSpec) c;
            String caption = (String) captions.get(spec.name);
            if (caption != null) {
                spec.caption = caption;
                continue;
            }
            // If no bundle was loaded, the resulting exception is caught as well, so the caption
            // falls back to the column name.
            try {
                spec.caption = this.messages.getString(spec.name);
            } catch (Exception e) {
                System.err.println("Resourcekey " + spec.name + " nicht gefunden.");
                spec.caption = spec.name;
            }
        }
        if (build) {
            this.buildColumnMenu();
        }
    }

    /**
     * Each call installs a fresh popup. Each checkbox starts checked when the column is visible,
     * and the reset item restores the defaults through DefaultColumnsListener.
     */
    final void buildColumnMenu() {
        javax.swing.JPopupMenu popup = new javax.swing.JPopupMenu();
        javax.swing.JMenuItem header = new javax.swing.JMenuItem("Spaltenauswahl");
        header.setEnabled(false);
        popup.add(header);
        popup.add(new javax.swing.JPopupMenu.Separator());
        for (Object x : this.columns) {
            ColumnSpec spec = (ColumnSpec) x;
            javax.swing.JCheckBoxMenuItem item = new javax.swing.JCheckBoxMenuItem(spec.caption);
            if (spec.visible) {
                item.setSelected(spec.visible);
            }
            item.addActionListener(new ColumnToggleListener(spec, item));
            popup.add(item);
        }
        popup.add(new javax.swing.JPopupMenu.Separator());
        javax.swing.JMenuItem resetItem = new javax.swing.JMenuItem("Standardauswahl");
        DefaultColumnsListener listener = new DefaultColumnsListener(this);
        resetItem.addActionListener(listener);
        popup.add(resetItem);
        table.setComponentPopupMenu(popup);
        ColumnSpec.attach(this.table);
        ColumnSpec.attachHeader(this.table);
    }

    public final void setTableAlias(String s) {
        this.tableAlias = s;
    }

    public final void setJoinClause(String clause) {
        this.joinClause = clause;
    }

    /**
     * ID always comes last and is selected even when no column is visible. For example, a visible
     * NAME column with alias k and source "KUNDE k" gives SELECT NAME, k.ID FROM KUNDE k, followed
     * by WHERE and ORDER BY only when those clauses are non-empty.
     */
    private String buildSelectSql() {
        StringBuilder b = new StringBuilder("SELECT ");
        for (Object x : this.columns) {
            ColumnSpec spec = (ColumnSpec) x;
            if (spec.visible) {
                b.append(spec.name + ", ");
            }
        }
        if (this.tableAlias != null) {
            b.append(this.tableAlias + ".");
        }
        b.append("ID");
        b.append(" FROM " + this.fromClause);
        if (this.joinClause != null) {
            b.append(" " + this.joinClause);
        }
        if (this.whereClause != null && !this.whereClause.isEmpty()) {
            b.append(" WHERE " + this.whereClause);
        }
        if (this.orderClause != null && !this.orderClause.isEmpty()) {
            b.append(" ORDER BY " + this.orderClause);
        }
        String sql = b.toString();
        return sql;
    }

    /**
     * Uses the same filter and order as buildSelectSql, so model columns line up with the selected
     * columns.
     */
    private ArrayList getVisibleColumns() {
        ArrayList list = new ArrayList();
        for (Object x : this.columns) {
            ColumnSpec spec = (ColumnSpec) x;
            if (spec.visible) {
                list.add(spec);
            }
        }
        return list;
    }

    public final void loadData() {
        if (this.table == null) {
            return;
        }
        // remember the current sorting so it can be restored after reloading
        org.jdesktop.swingx.JXTable jx = this.getJXTable();
        if (jx != null) {
            this.sortedColumn = jx.getSortedColumn();
            if (this.sortedColumn != null) {
                this.sortOrder = jx.getSortOrder(this.sortedColumn.getHeaderValue());
            }
        }

        // The model and the ID list are recreated together, so they stay row-aligned.
        this.model = new DefaultTableModel();
        this.rowIds = new ArrayList();
        ArrayList columnList = getVisibleColumns();
        // The ColumnSpec objects themselves serve as column identifiers.
        this.model.setColumnIdentifiers(columnList.toArray());
        String sql = buildSelectSql();
        QueryResult db = Main.getCachedDatabase();
        db.runStatement(sql);
        while (db.next2()) {
            // ID is read before the cells, and each row gets exactly one entry in rowIds.
            int id = db.getIntValue("ID");
            this.rowIds.add(id);
            ArrayList row = new ArrayList();
            for (Object c : columnList) {
                ColumnSpec column = (ColumnSpec) c;
                Object value = cellValue(column, db);
                row.add(value);
            }
            this.model.addRow(row.toArray());
        }
        // The selection is cleared before the new model is set, so no old selection indexes point
        // into the new rows.
        this.table.clearSelection();
        this.table.setModel(this.model);

        if (this.table instanceof org.jdesktop.swingx.JXTable) {
            ((org.jdesktop.swingx.JXTable) this.table).packAll();
        }
        refreshColumns();
        jx = this.getJXTable();
        if (jx == null) {
            return;
        }
        if (this.sortedColumn != null) {
            // The saved sort is matched by header value, so it is applied to the column in the new
            // model with the same header.
            jx.setSortOrder(this.sortedColumn.getHeaderValue(), this.sortOrder);
        }
    }

    private void refreshColumns() {
        for (Object x : this.columns) {
        }
    }

    /**
     * Reads one cell for a column and turns it into a display value.
     */
    private static Object cellValue(ColumnSpec col, QueryResult db) {
        // the result column is the alias after " AS ", otherwise the name without its table prefix
        String name = col.name;
        int offset = name.indexOf(" AS ");
        // K.NAME AS KN yields KN after trimming, and K.NAME yields NAME. Because names are
        // upper-cased when added, a lowercase "as" matches too.
        if (offset >= 0) {
            name = name.substring(offset + 3).trim();
        } else {
            offset = name.indexOf(".");
            if (offset >= 0) {
                name = name.substring(offset + 1);
            }
        }
        Object value = db.getObject(name);
        // An integer with no matching entry in values is shown as "unbekannt".
        if (col.values != null && value instanceof Integer) {
            int id = (Integer) value;
            for (Object o : col.values) {
                ComboBoxUtil item = (ComboBoxUtil) o;
                if (id == item.id) {
                    value = item.text;
                    return value;
                }
            }
            return "unbekannt";
        }
        // Decimal values are shown as double.
        if (value instanceof BigDecimal) {
            BigDecimal dec = (BigDecimal) value;
            value = dec.doubleValue();
        } else if (value instanceof String) {
            String s = (String) value;
            s = s.replaceAll("\n", " - ");
            // A string starting with an underscore is returned without that first underscore.
            if (s.startsWith("_")) {
                s = value.toString().replaceFirst("_", "");
            }
            value = s;
        }
        return value;
    }

    private org.jdesktop.swingx.JXTable getJXTable() {
        if (this.table instanceof org.jdesktop.swingx.JXTable) {
            return (org.jdesktop.swingx.JXTable) this.table;
        }
        return null;
    }

}
