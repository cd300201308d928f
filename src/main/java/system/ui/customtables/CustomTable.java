package system.ui.customtables;

import java.math.BigDecimal;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Function;

import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;

import system.db.DbObjectUuid;
import system.tools.TC;
import system.tools.TCal;
import system.tools.TSize;

/**
 * Tabelle (TableView) mit Titelzeile; die Unterklassen legen in {@link #initColumns()} die Spalten an
 * und wählen Breite und Darstellung über die Hilfsfunktionen.
 */
public abstract class CustomTable<T> extends BorderPane {

    /** Darstellung Datum/Monat/Zeitpunkt */
    public static final int CB_TEMPORAL = 1;
    /** Darstellung Betrag mit zwei Nachkommastellen, rechtsbündig */
    public static final int CB_CURRENCY = 2;

    /** Spaltenbreiten in Standard-Pixeln; <code>medFlex</code> wächst mit der Tabelle */
    public enum ColWidth {
        verySmall(50), small(80), medium(130), medFlex(130), large(300), decimal(100);

        private final double px;

        ColWidth(double px) {
            this.px = px;
        }
    }

    /** Das dem Konstruktor übergebene Objekt (z.B. die Daten, aus denen die Spalten entstehen) */
    protected final Object constructorObject;
    private final TableView<T> tableView = new TableView<>();

    protected CustomTable() {
        this(null);
    }

    protected CustomTable(Object constructorObject) {
        this.constructorObject = constructorObject;
        tableView.getSelectionModel().setSelectionMode(isMultiSelectionAllowed() ? SelectionMode.MULTIPLE : SelectionMode.SINGLE);
        initColumns();
        setCenter(tableView);
    }

    public abstract boolean isMultiSelectionAllowed();

    /** Legt die Spalten an (wird vom Konstruktor aufgerufen) */
    public abstract void initColumns();

    public TableView<T> getTableView() {
        return tableView;
    }

    public ObservableList<T> getItems() {
        return tableView.getItems();
    }

    /** Kopie der angezeigten Zeilen in der angezeigten Reihenfolge */
    public ArrayList<T> getItemsArrayList() {
        return new ArrayList<>(tableView.getItems());
    }

    public T getSelectedItem() {
        return tableView.getSelectionModel().getSelectedItem();
    }

    /** Kopie der ausgewählten Zeilen */
    public ArrayList<T> getSelectedItems() {
        return new ArrayList<>(tableView.getSelectionModel().getSelectedItems());
    }

    /** Wählt die Zeile des Datensatzes mit der UUID aus und zeigt sie an */
    public void select(UUID uuid) {
        if (uuid == null) {
            return;
        }
        for (T item : tableView.getItems()) {
            if (item instanceof DbObjectUuid && uuid.equals(((DbObjectUuid) item).uuid)) {
                tableView.getSelectionModel().clearSelection();
                tableView.getSelectionModel().select(item);
                tableView.scrollTo(item);
                return;
            }
        }
    }

    public void setColWidth(ColWidth width, TableColumn<?, ?>... columns) {
        double px = TSize.scalePx(width.px);
        for (TableColumn<?, ?> c : columns) {
            c.setPrefWidth(px);
            if (width != ColWidth.medFlex && width != ColWidth.large) {
                c.setMaxWidth(px * 2);
            }
        }
    }

    /** Sortiert die Tabelle nach der Spalte */
    public void setSorting(TableColumn<T, ?> column, boolean ascending) {
        column.setSortType(ascending ? TableColumn.SortType.ASCENDING : TableColumn.SortType.DESCENDING);
        tableView.getSortOrder().setAll(column);
    }

    /** Darstellung nach {@link #CB_TEMPORAL} oder {@link #CB_CURRENCY} */
    public void setCallback(int callback, TableColumn<?, ?>... columns) {
        if (callback == CB_TEMPORAL) {
            render(v -> TCal.toString((Temporal) v), Pos.CENTER_LEFT, columns);
        } else if (callback == CB_CURRENCY) {
            renderCurrency(columns);
        }
    }

    public void renderCurrency(TableColumn<?, ?>... columns) {
        render(v -> TC.toString(v, 2), Pos.CENTER_RIGHT, columns);
    }

    /** Zahl mit mindestens <code>minDecimals</code> und höchstens <code>maxDecimals</code> Nachkommastellen und Einheit */
    public void renderBigDecimal(int minDecimals, int maxDecimals, String suffix, TableColumn<?, ?>... columns) {
        render(v -> TC.toString((BigDecimal) v, minDecimals, maxDecimals) + (suffix == null ? "" : " " + suffix),
                Pos.CENTER_RIGHT, columns);
    }

    public void renderBoolean(TableColumn<?, ?>... columns) {
        render(v -> Boolean.TRUE.equals(v) ? "\u2714" : "", Pos.CENTER, columns);
    }

    public void renderLocalDateTime(TableColumn<?, ?>... columns) {
        render(v -> TCal.toString((Temporal) v, true, false), Pos.CENTER_LEFT, columns);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void render(Function<Object, String> format, Pos alignment, TableColumn<?, ?>... columns) {
        for (TableColumn c : columns) {
            c.setCellFactory(col -> new TableCell<Object, Object>() {
                @Override
                protected void updateItem(Object value, boolean empty) {
                    super.updateItem(value, empty);
                    setText(empty || value == null ? null : format.apply(value));
                    setAlignment(alignment);
                }
            });
        }
    }
}
