/*
 * Lists the rows of one database table in a multi-select TableView; each row is a map from query
 * column expression to value, plus the key column. The configuration calls (addTableName,
 * addColumn, add for joins, the condition and the sort) must come before update. update assembles
 * a SELECT from them, reads every result row through a Conn from Dbcp and replaces the table
 * items. The selection and deletion methods read the value stored under primaryKey and cast it to
 * UUID.
 */
package system.ui.xtable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.geometry.Pos;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;

import system.db.ConStatus;
import system.db.Conn;
import system.db.DbConf;
import system.db.Dbcp;
import system.sql.LeftJoin;
import system.status.Status;
import system.tools.TC;
import system.tools.TCal;
import system.tools.TMsg;
import system.tools.TSize;

/**
 * Tabelle der Datensätze einer Datenbank-Tabelle (mit UUID-Schlüssel): Spalten, Verknüpfungen und Bedingung ergeben
 * die Abfrage, {@link #update} lädt die Zeilen neu; die Auswahl wird über die Schlüssel abgefragt.
 */
public class XTable extends BorderPane {

    private final Class<? extends DbConf> conf;
    private final TableView<LinkedHashMap<String, Object>> tableView = new TableView<>();
    private final LinkedHashMap<String, XTableColType> columns = new LinkedHashMap<>();
    private final ArrayList<LeftJoin> joins = new ArrayList<>();
    private String table;
    /**
     * Defaults to a column named uuid. It is always selected first in the query and stored under
     * this same name in each row map.
     */
    private String primaryKey = "uuid";
    private String sortColumn;
    private boolean ascending;
    private String condition;

    /** @param name Name der Tabelle in der Oberfläche, @param conf Verbindungsdaten der Datenbank */
    public XTable(String name, Class<? extends DbConf> conf) {
        this.conf = conf;
        setId(name);
        tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        setCenter(tableView);
    }

    public TableView<LinkedHashMap<String, Object>> getTableView() {
        return tableView;
    }

    /** Haupttabelle der Abfrage mit Alias */
    public void addTableName(String name, String alias) {
        // Stored as "name alias". deleteSelectedByUuid takes the part before the first space, so
        // "orders o" yields DELETE FROM orders.
        table = name + " " + alias;
    }

    public void setPrimaryKeyColumn(String column) {
        primaryKey = column;
    }

    public void add(LeftJoin join) {
        joins.add(join);
    }

    /** Spalte der Abfrage mit Überschrift; die Zeilen werden nach der Vorgabe-Spalte sortiert */
    public void addColumn(String column, String title, XTableColType type) {
        columns.put(column, type);
        TableColumn<LinkedHashMap<String, Object>, Object> col = new TableColumn<>(title);
        col.setPrefWidth(TSize.scalePx(type.width));
        // The column string also serves as the map key, so it must match exactly the text used in
        // the SELECT list and passed to the result getters in update.
        col.setCellValueFactory(row -> new ReadOnlyObjectWrapper<>(row.getValue().get(column)));
        col.setCellFactory(c -> new TableCell<>() {
            @Override
            protected void updateItem(Object item, boolean empty) {
                super.updateItem(item, empty);
                // Currency values are formatted with two decimals and right-aligned. timestampUTC
                // values are cast to ZonedDateTime, which matches what update stores for that
                // type. All other values use toString.
                setText(empty || item == null ? null
                        : type == XTableColType.currency ? TC.toString(item, 2)
                        : type == XTableColType.timestampUTC ? TCal.toString((java.time.ZonedDateTime) item) : item.toString());
                setAlignment(type == XTableColType.currency ? Pos.CENTER_RIGHT : Pos.CENTER_LEFT);
            }
        });
        tableView.getColumns().add(col);
    }

    public void setDefaultSortColumn(String column, boolean ascending) {
        sortColumn = column;
        this.ascending = ascending;
    }

    /** WHERE-Bedingung der Abfrage (<code>null</code> oder leer: alle Zeilen) */
    public void setBedingung(String condition) {
        this.condition = condition;
    }

    /** Lädt die Zeilen neu; Fehler in <code>status</code> */
    public void update(Status status) {
        StringBuilder sql = new StringBuilder("SELECT ").append(primaryKey);
        columns.keySet().forEach(c -> sql.append(", ").append(c));
        sql.append(" FROM ").append(table);
        // Join fragments are appended unchanged right after the FROM clause, in the order they
        // were added.
        joins.forEach(j -> sql.append(j.getSql()));
        if (condition != null && !condition.isBlank()) {
            sql.append(" WHERE ").append(condition);
        }
        if (sortColumn != null) {
            // For example, sort column "o.created" descending adds " ORDER BY o.created DESC".
            // Without a sort column, no ORDER BY is added.
            sql.append(" ORDER BY ").append(sortColumn).append(ascending ? " ASC" : " DESC");
        }
        Conn con = Dbcp.getCon(conf, status);
        // If the connection or the query fails, the method returns early and the rows already
        // shown stay in the table; the errors are left in status.
        if (con == null) {
            return;
        }
        ArrayList<LinkedHashMap<String, Object>> rows = new ArrayList<>();
        try {
            if (!con.execQuery(sql.toString(), status)) {
                return;
            }
            while (con.next()) {
                LinkedHashMap<String, Object> row = new LinkedHashMap<>();
                row.put(primaryKey, con.resUUID(primaryKey));
                // Each column type picks its result getter. Timestamps and currency keep typed
                // values for the cell formatting, and all other types are read as strings.
                columns.forEach((c, type) -> row.put(c, type == XTableColType.timestampUTC ? con.resZonedDateTimeUTC(c)
                        : type == XTableColType.currency ? con.resBigDecimal(c) : con.resString(c)));
                rows.add(row);
            }
        } finally {
            con.close();
        }
        // Items are replaced only after all rows have been read, so a partial result is never
        // shown.
        tableView.setItems(FXCollections.observableArrayList(rows));
    }

    /** Schlüssel der ersten ausgewählten Zeile oder <code>null</code> */
    public UUID getSelectedUuid() {
        LinkedHashMap<String, Object> row = tableView.getSelectionModel().getSelectedItem();
        return row == null ? null : (UUID) row.get(primaryKey);
    }

    public ArrayList<UUID> getSelectedUuidList() {
        return uuids(tableView.getSelectionModel().getSelectedItems());
    }

    public ArrayList<UUID> getAllUuidList() {
        return uuids(tableView.getItems());
    }

    private ArrayList<UUID> uuids(List<LinkedHashMap<String, Object>> rows) {
        return rows.stream().map(r -> (UUID) r.get(primaryKey)).collect(Collectors.toCollection(ArrayList::new));
    }

    /** Löscht nach Rückfrage die ausgewählten Datensätze der Haupttabelle; ohne Auswahl oder Bestätigung nichts */
    public ConStatus deleteSelectedByUuid(Status status) {
        ArrayList<UUID> selected = getSelectedUuidList();
        // If nothing is selected or the confirmation is refused, ConStatus(0, null) is returned
        // without touching the database. The dialog's owner window is null while the table is not
        // in a scene.
        if (selected.isEmpty() || !TMsg.confirmDelete(getScene() == null ? null : getScene().getWindow(),
                selected.size() + " Datensätze löschen?", null)) {
            return new ConStatus(0, null);
        }
        Conn con = Dbcp.getCon(conf, status);
        if (con == null) {
            // A missing connection is reported as ConStatus(-1, …), carrying the error text
            // already written to status.
            return new ConStatus(-1, status.getErrorString());
        }
        try {
            // One placeholder is built per selected key, so three keys give IN (?, ?, ?), and the
            // key list is passed as the parameters.
            return con.exec("DELETE FROM " + table.split(" ")[0] + " WHERE " + primaryKey + " IN ("
                    + selected.stream().map(u -> "?").collect(Collectors.joining(", ")) + ")", selected, status);
        } finally {
            con.close();
        }
    }
}
