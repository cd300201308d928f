/*
 * Shows the outcome of a DATEV export in a JavaFX window. open builds a table with one row per
 * DatevLog, with each column reading its text through the function handed to column. It also
 * builds a summary line that counts and adds up the logs reporting isOk. setOutDir has to be
 * called before open, because open reads outDir both for the wording of the summary and for
 * whether the folder button is added. A null folder is treated as a test run.
 */
package datev.create;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import system.tools.TC;
import system.tools.TRun;

/** Fenster mit dem Ergebnis eines DATEV-Exports: je Beleg Nummer, Name, Datum, Betrag, Ergebnis und Meldungen. */
public final class EsDatevResult extends Stage {

    /**
     * Null until setOutDir is called; open decides between export and test-run display from this
     * value alone.
     */
    private Path outDir;

    /** Ausgabeordner des Exports; ohne Ordner (Test-Lauf) entfällt die Schaltfläche "Ordner öffnen" */
    public void setOutDir(Path outDir) {
        this.outDir = outDir;
    }

    /** Zeigt die Protokolle der Belege (im JavaFX-Thread aufzurufen). */
    public void open(ArrayList<DatevLog> logs) {
        TableView<DatevLog> table = new TableView<>();
        table.getColumns().add(column("Nr.", 110, l -> l.number));
        table.getColumns().add(column("Name", 200, l -> l.name));
        // A null date gives an empty cell; otherwise the pattern gives a two-digit day and month
        // and a four-digit year, separated by dots.
        table.getColumns().add(column("Datum", 90, l -> l.date == null ? "" : l.date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))));
        table.getColumns().add(column("Betrag", 90, l -> TC.toString(l.total, 2)));
        table.getColumns().add(column("Ergebnis", 220, DatevLog::getResultText));
        // Only the file name of the ZIP path is shown, without its directory; logs that never got
        // a ZIP file show an empty cell.
        table.getColumns().add(column("Datei", 150, l -> l.getZipFile() == null ? "" : l.getZipFile().getFileName().toString()));
        table.getColumns().add(column("Meldungen", 300, DatevLog::getDetails));
        table.getItems().setAll(logs);

        // ok counts the logs passing isOk; sum adds the totals of only those ok logs that have a
        // total, starting from zero. Example: ok logs at 10.00 and 5.50 plus a failed one at 7.00
        // give "2 von 3" and a sum of 15.50.
        long ok = logs.stream().filter(DatevLog::isOk).count();
        BigDecimal sum = logs.stream().filter(l -> l.isOk() && l.total != null).map(l -> l.total).reduce(BigDecimal.ZERO, BigDecimal::add);
        // With outDir null the text ends after the sum and says test run; otherwise a second line
        // names the folder.
        Label summary = new Label(ok + " von " + logs.size() + (outDir == null ? " Belegen gültig (Test-Lauf)" : " Belegen exportiert")
                + ", Summe " + TC.toString(sum, 2) + (outDir == null ? "" : "\nOrdner: " + outDir));

        Button close = new Button("Schließen");
        close.setOnAction(e -> close());
        HBox buttons = new HBox(8);
        buttons.setAlignment(Pos.CENTER_RIGHT);
        if (outDir != null) {
            Button folder = new Button("Ordner öffnen");
            folder.setOnAction(e -> TRun.openFolder(outDir));
            buttons.getChildren().add(folder);
        }
        buttons.getChildren().add(close);

        // Arguments are center, top, right, bottom, left: the table fills the middle, the summary
        // sits above it and the buttons below it.
        BorderPane pane = new BorderPane(table, summary, null, buttons, null);
        pane.setPadding(new Insets(10));
        BorderPane.setMargin(summary, new Insets(0, 0, 8, 0));
        BorderPane.setMargin(buttons, new Insets(8, 0, 0, 0));
        setTitle("DATEV-Export");
        // JavaFX requires modality to be set before the stage is first shown; it is only applied
        // when an owner exists, so only that owner window is blocked.
        if (getOwner() != null) {
            initModality(Modality.WINDOW_MODAL);
        }
        setScene(new Scene(pane, 1000, 500));
        show();
    }

    /**
     * Each cell value is computed once by applying the function to the row's DatevLog and is
     * wrapped in a fresh read-only property, so later changes to a log do not update the table.
     */
    private static TableColumn<DatevLog, String> column(String title, double width, Function<DatevLog, String> value) {
        TableColumn<DatevLog, String> c = new TableColumn<>(title);
        c.setPrefWidth(width);
        c.setCellValueFactory(cell -> new ReadOnlyStringWrapper(value.apply(cell.getValue())));
        return c;
    }
}
