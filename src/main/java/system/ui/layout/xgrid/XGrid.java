package system.ui.layout.xgrid;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import system.tools.TSize;
import system.tools.TStyle;
import system.ui.controls.XDate;

/**
 * Formular-Raster aus Paaren "Beschriftung | Feld", zeilenweise gefüllt ({@link #ln()} beginnt eine neue Zeile).
 * Ein Feld mit <code>span=true</code> reicht, wenn es das letzte seiner Zeile ist, bis zum Zeilenende.
 */
public final class XGrid {

    private final int columns;
    private final GridPane grid = new GridPane();
    private int row;
    private int col;
    private Node spanNode;

    /** @param columns Anzahl der Spalten (Beschriftungen und Felder zusammen, z.B. 2 oder 4) */
    public XGrid(int columns) {
        this.columns = Math.max(columns, 2);
    }

    public GridPane getGridPane() {
        closeRow();
        return grid;
    }

    /** Beginnt eine neue Zeile */
    public void ln() {
        closeRow();
        row++;
        col = 0;
    }

    /** Beendet die Zeile und fügt eine Trennlinie ein */
    public void lnSeparator() {
        if (col > 0) {
            ln();
        }
        grid.add(new Separator(), 0, row++, columns, 1);
    }

    /** Zeile mit Zwischenüberschrift und Trennlinie; danach beginnt eine neue Zeile */
    public void separatorLn(String title) {
        if (col > 0) {
            ln();
        }
        Label label = new Label(title);
        TStyle.getDefaultTitleStyle().apply(label);
        Separator line = new Separator();
        HBox.setHgrow(line, Priority.ALWAYS);
        HBox box = new HBox(TSize.spacing.get(), label, line);
        box.setAlignment(javafx.geometry.Pos.CENTER_LEFT);
        grid.add(box, 0, row++, columns, 1);
    }

    /** Beschriftung und beliebiges Element */
    public void addLabelAndNode(String label, String tooltip, Node node, boolean span) {
        if (col >= columns) {
            ln();
        }
        Label l = new Label(label);
        if (tooltip != null) {
            l.setTooltip(new Tooltip(tooltip));
            if (node instanceof Control) {
                ((Control) node).setTooltip(new Tooltip(tooltip));
            }
        }
        if (node instanceof TextArea) {
            GridPane.setValignment(l, VPos.TOP);
        }
        grid.add(l, col, row);
        place(node, col + 1, span);
    }

    /** Element ohne Beschriftung: am Zeilenanfang ab der ersten Spalte, sonst in der nächsten freien Spalte */
    public void addNode(Node node, boolean span) {
        if (col >= columns) {
            ln();
        }
        place(node, col, span);
    }

    /** Beschriftung als eigenes Element (z.B. für einen Wert, der sich ändert) */
    public Label addLabel(String text, String tooltip) {
        Label label = new Label(text);
        if (tooltip != null) {
            label.setTooltip(new Tooltip(tooltip));
        }
        addNode(label, false);
        return label;
    }

    public TextField addTextField(String label, boolean span) {
        return addTextField(label, null, span);
    }

    public TextField addTextField(String label, String tooltip, boolean span) {
        TextField field = new TextField();
        addLabelAndNode(label, tooltip, field, span);
        return field;
    }

    /** Mehrzeiliges Textfeld mit <code>rows</code> Zeilen; <code>wrap</code>: automatischer Zeilenumbruch */
    public TextArea addTextArea(String label, String tooltip, boolean span, int rows, boolean wrap) {
        TextArea area = new TextArea();
        area.setPrefRowCount(rows);
        area.setPrefColumnCount(20);
        area.setWrapText(wrap);
        addLabelAndNode(label, tooltip, area, span);
        return area;
    }

    public XDate addXDate(String label, String tooltip) {
        XDate date = new XDate();
        addLabelAndNode(label, tooltip, date, false);
        return date;
    }

    /** Abstände und Spalten: Beschriftungen rechtsbündig in Textbreite, Felder teilen sich die restliche Breite */
    public void setDefaultConstraints() {
        closeRow();
        double gap = TSize.spacing.get();
        grid.setHgap(gap);
        grid.setVgap(gap);
        grid.setPadding(new Insets(gap));
        grid.getColumnConstraints().clear();
        for (int i = 0; i < columns; i++) {
            ColumnConstraints c = new ColumnConstraints();
            if (i % 2 == 0) {
                c.setHalignment(HPos.RIGHT);
                c.setMinWidth(Region.USE_PREF_SIZE);
            } else {
                c.setHgrow(Priority.ALWAYS);
                c.setFillWidth(true);
            }
            grid.getColumnConstraints().add(c);
        }
    }

    private void place(Node node, int column, boolean span) {
        if (node instanceof Region && !(node instanceof Label)) {
            ((Region) node).setMaxWidth(Double.MAX_VALUE);
        }
        grid.add(node, column, row);
        col = column + 1;
        spanNode = span ? node : null;
    }

    private void closeRow() {
        if (spanNode != null) {
            GridPane.setColumnSpan(spanNode, columns - GridPane.getColumnIndex(spanNode));
            spanNode = null;
        }
    }
}
