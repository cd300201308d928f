package Tools.gui.table;

import Control.Main;
import Control.SkinManager;
import Control.database.QueryResult;
import Control.database.Settings;
import Tools.table.AlignedRenderer;
import app.db.DbConnectionConf;
import app.db.MysqlDbConf;
import app.modules.ComboBoxUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Füllt eine Tabelle aus einer Datenbank-Sicht: Spalten mit Titel, Renderer und Sortierung, Filter (WHERE) und
 * Auswahl über die ID-Spalte. Bei einer JXTable blendet der Benutzer Spalten über die Spaltensteuerung ein und
 * aus; die Wahl wird je Benutzer gespeichert ("COL_VIS_Name_Spalte").
 */
public class DataTable {

    /** Datenbank für {@link #setMode}: die Programm-Datenbank (Vorgabe) */
    public static final int PROGRAM_DB = 0;
    /** Datenbank für {@link #setMode}: die Verwaltungs-Datenbank (MySQL, {@link MysqlDbConf}) */
    public static final int ADMIN_DB = 1;

    private final String name;
    private final List<Column> columns = new ArrayList<>();
    private final List<Integer> ids = new ArrayList<>();
    private JTable table;
    private String view;
    private String tableName;
    private String where;
    private String order;
    private int mode = PROGRAM_DB;
    private boolean active = true;
    private boolean loaded;
    private TableCellRenderer defaultRenderer;

    private static final class Column {
        String name;
        String caption;
        String alias;
        boolean visible;
        TableCellRenderer renderer;
        Comparator comparator;
    }

    /** @param name Name der Tabelle, unter dem die Spaltenauswahl gespeichert wird */
    public DataTable(String name) {
        this.name = name;
    }

    /** Wählt die Datenbank: {@link #PROGRAM_DB} oder {@link #ADMIN_DB}. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Bindet die anzuzeigende Tabelle. */
    public void setTable(JTable table) {
        this.table = table;
        table.setAutoCreateRowSorter(true);
        if (table instanceof JXTable) {
            JXTable jx = (JXTable) table;
            jx.setColumnControlVisible(true);
            jx.setEditable(false);
            SkinManager.addTableHighlighter(jx);
        }
    }

    /**
     * @param view Sicht oder Tabelle, aus der gelesen wird (mit Spalte ID)
     * @param tableName Tabelle, in die Änderungen geschrieben werden; null = dieselbe
     */
    public void setSource(String view, String tableName) {
        this.view = view;
        this.tableName = tableName;
    }

    /** Tabelle, in die Änderungen geschrieben werden. */
    public String getTableName() {
        return tableName != null ? tableName : view;
    }

    /** Eine inaktive Tabelle lädt keine Daten. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void addColumn(String column, boolean visible) {
        addColumn(column, null, visible);
    }

    /** @param caption Spaltentitel; null = Spaltenname */
    public void addColumn(String column, String caption, boolean visible) {
        addRenderedColumn(column, caption, visible, null, null);
    }

    /**
     * @param renderer Zellen-Renderer oder null für {@link AlignedRenderer} ohne Format
     * @param comparator Sortierung oder null für die natürliche Ordnung der Werte
     */
    public void addRenderedColumn(String column, String caption, boolean visible, TableCellRenderer renderer,
            Comparator comparator) {
        Column c = new Column();
        c.name = column.toUpperCase();
        c.caption = caption != null ? caption : c.name;
        c.visible = Settings.getUserBoolean(settingKey(c), visible);
        c.renderer = renderer;
        c.comparator = comparator;
        columns.add(c);
    }

    /** Sortierung beim Laden (SQL ohne ORDER BY), z.B. "DATUM ASC". */
    public void setOrder(String order) {
        this.order = order;
    }

    /** Stellt eine Spalte auf ein Format des {@link AlignedRenderer}. */
    public void setColumnFormat(String column, int format) {
        for (Column c : columns) {
            if (c.name.equalsIgnoreCase(column)) {
                c.renderer = new AlignedRenderer(format);
            }
        }
    }

    public void addSelectionListener(ListSelectionListener listener) {
        table.getSelectionModel().addListSelectionListener(listener);
    }

    /** Setzt die Filterbedingung (SQL ohne WHERE); beim ersten Mal werden die Daten geladen. */
    public void setFilter(String condition) {
        this.where = condition;
        if (!loaded) {
            reload();
        }
    }

    /** Liest die Daten neu; Auswahl und Sortierung bleiben erhalten. */
    public void reload() {
        if (table == null || view == null || !active) {
            return;
        }
        QueryResult db = mode == ADMIN_DB ? DbConnectionConf.getDbAccess(MysqlDbConf.class) : Main.getCachedDatabase();
        if (db == null) {
            return;
        }
        loaded = true;
        int selected = getSelectedId();
        List<? extends RowSorter.SortKey> sortKeys = table.getRowSorter() != null
                ? table.getRowSorter().getSortKeys() : null;

        StringBuilder sql = new StringBuilder("SELECT ID");
        for (Column c : columns) {
            sql.append(", ").append(c.name).append(c.alias != null ? " AS " + c.alias : "");
        }
        sql.append(" FROM ").append(view);
        if (where != null && !where.isBlank()) {
            sql.append(" WHERE ").append(where);
        }
        if (order != null && !order.isBlank()) {
            sql.append(" ORDER BY ").append(order);
        }
        db.runStatement(sql.toString());

        Class<?>[] classes = new Class<?>[columns.size()];
        DefaultTableModel model = new DefaultTableModel(columns.stream().map(c -> c.caption).toArray(), 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class<?> getColumnClass(int column) {
                return classes[column] != null ? classes[column] : Object.class;
            }
        };
        ids.clear();
        while (db.next2()) {
            Object id = db.getObject(1);
            ids.add(id instanceof Number ? ((Number) id).intValue() : -1);
            Object[] row = new Object[columns.size()];
            for (int i = 0; i < row.length; i++) {
                Object value = db.getObject(i + 2);
                row[i] = value instanceof String ? ((String) value).replace('\n', ' ') : value;
                if (classes[i] == null && value != null) {
                    classes[i] = value.getClass();
                }
            }
            model.addRow(row);
        }
        table.setModel(model);
        setUpColumns();
        if (sortKeys != null && table.getRowSorter() != null && !sortKeys.isEmpty()
                && sortKeys.get(0).getColumn() < columns.size()) {
            table.getRowSorter().setSortKeys(sortKeys);
        }
        if (selected > 0) {
            selectId(selected);
        }
    }

    private void setUpColumns() {
        List<TableColumn> tableColumns = table instanceof JXTable ? ((JXTable) table).getColumns(true)
                : java.util.Collections.list(table.getColumnModel().getColumns());
        for (TableColumn tc : tableColumns) {
            Column c = columns.get(tc.getModelIndex());
            tc.setCellRenderer(c.renderer != null ? c.renderer
                    : defaultRenderer != null ? defaultRenderer : new AlignedRenderer(0));
            if (tc instanceof TableColumnExt) {
                TableColumnExt ext = (TableColumnExt) tc;
                ext.setComparator(c.comparator);
                ext.setVisible(c.visible);
                ext.addPropertyChangeListener(e -> {
                    if ("visible".equals(e.getPropertyName())) {
                        c.visible = ext.isVisible();
                        Settings.saveUserValue(settingKey(c), c.visible);
                    }
                });
            } else if (!c.visible) {
                table.removeColumn(tc);
            }
        }
        if (table instanceof JXTable) {
            ((JXTable) table).packAll();
        }
    }

    private String settingKey(Column c) {
        return "COL_VIS_" + name + "_" + c.name;
    }

    /** Anzahl der angezeigten Zeilen. */
    public int getRowCount() {
        return table != null ? table.getRowCount() : 0;
    }

    /** ID der ausgewählten Zeile oder -1. */
    public int getSelectedId() {
        if (table == null || table.getSelectedRow() < 0 || ids.isEmpty()) {
            return -1;
        }
        return ids.get(table.convertRowIndexToModel(table.getSelectedRow()));
    }

    /** IDs aller ausgewählten Zeilen. */
    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> result = new ArrayList<>();
        if (table != null && !ids.isEmpty()) {
            for (int row : table.getSelectedRows()) {
                result.add(ids.get(table.convertRowIndexToModel(row)));
            }
        }
        return result;
    }

    /**
     * Löscht nach Rückfrage die ausgewählten Zeilen aus {@link #getTableName()} und lädt neu.
     *
     * @return true, wenn gelöscht wurde
     */
    public boolean deleteSelected(java.awt.Component owner) {
        ArrayList<Integer> selected = getSelectedIds();
        if (selected.isEmpty() || !Tools.dialogs.MessageBox.confirm(owner,
                selected.size() == 1 ? "Ausgewählten Eintrag löschen?" : selected.size() + " Einträge löschen?")) {
            return false;
        }
        for (int id : selected) {
            app.actions.AppActions.deleteRecord(getTableName(), id);
        }
        reload();
        return true;
    }

    /** Die Spalte mit dem Namen oder null. */
    private Column find(String column) {
        for (Column c : columns) {
            if (c.name.equalsIgnoreCase(column)) {
                return c;
            }
        }
        return null;
    }

    /** Blendet eine Spalte ein oder aus; fehlt sie noch, wird sie angehängt. */
    public void setColumnVisible(String column, boolean visible) {
        Column c = find(column);
        if (c == null) {
            addColumn(column, null, visible);
        } else {
            c.visible = visible;
        }
    }

    /** Setzt den Spaltentitel; fehlt die Spalte noch, wird sie sichtbar angehängt. */
    public void setColumnLabel(String column, String caption) {
        if (find(column) == null) {
            addColumn(column, caption, true);
        }
        find(column).caption = caption;
    }

    /** Liest einen Ausdruck (z.B. "ENDBETRAG - BETRAG_GEZAHLT") unter einem Spaltennamen. */
    public void setColumnAlias(String column, String alias) {
        Column c = find(column);
        if (c != null) {
            c.alias = alias;
        }
    }

    /** Zeigt die Werte (IDs) einer Spalte als Text der {@link ComboBoxUtil}-Einträge mit dieser ID. */
    public void setColumnItems(String column, List items) {
        Column c = find(column);
        if (c != null) {
            c.renderer = new DefaultTableCellRenderer() {
                @Override
                protected void setValue(Object value) {
                    setText(value instanceof Number ? ComboBoxUtil.getTextById(items, ((Number) value).intValue(), true)
                            : value == null ? "" : value.toString());
                }
            };
        }
    }

    /** Renderer aller Spalten ohne eigenen Renderer. */
    public void setDefaultRenderer(TableCellRenderer renderer) {
        defaultRenderer = renderer;
    }

    /** Hebt die Zellen einer Spalte mit dem Highlighter hervor (nur bei einer JXTable). */
    public void setRenderer(String column, Highlighter highlighter) {
        int index = columns.indexOf(find(column));
        if (table instanceof JXTable && index >= 0) {
            if (highlighter instanceof AbstractHighlighter) {
                ((AbstractHighlighter) highlighter).setHighlightPredicate(new HighlightPredicate.ColumnHighlightPredicate(index));
            }
            ((JXTable) table).addHighlighter(highlighter);
        }
    }

    /** Sortierung einer Spalte; null = natürliche Ordnung der Werte (gilt ab dem nächsten Laden). */
    public void setSortComparator(String column, Comparator comparator) {
        Column c = find(column);
        if (c != null) {
            c.comparator = comparator;
        }
    }

    /** Wert der Spalte in der angezeigten Zeile row (null, wenn es Zeile oder Spalte nicht gibt). */
    public Object getValueAt(int row, String column) {
        int index = columns.indexOf(find(column));
        if (table == null || index < 0 || row < 0 || row >= table.getRowCount()
                || index >= table.getModel().getColumnCount()) {
            return null;
        }
        return table.getModel().getValueAt(table.convertRowIndexToModel(row), index);
    }

    /** IDs aller angezeigten Zeilen in der angezeigten Reihenfolge. */
    public ArrayList<Integer> getAllIds() {
        ArrayList<Integer> result = new ArrayList<>();
        for (int row = 0; table != null && row < table.getRowCount() && !ids.isEmpty(); row++) {
            result.add(ids.get(table.convertRowIndexToModel(row)));
        }
        return result;
    }

    /** Leert die Anzeige (bis zum nächsten Laden). */
    public void clear() {
        ids.clear();
        if (table != null && table.getModel() instanceof DefaultTableModel) {
            ((DefaultTableModel) table.getModel()).setRowCount(0);
        }
    }

    /** Wählt die Zeile mit der ID aus und macht sie sichtbar; false, wenn es sie nicht gibt. */
    public boolean selectId(int id) {
        int index = ids.indexOf(id);
        if (table == null || index < 0) {
            return false;
        }
        int row = table.convertRowIndexToView(index);
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
        return true;
    }
}
