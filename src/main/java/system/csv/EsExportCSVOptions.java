/*
 * Shows a dialog in which the user picks the target file, the field separator and the character
 * set for a CSV export. On OK, these choices are written into the ExportTableToCSV passed in as
 * the item. onInit fills the path selector and the two combo boxes and lays them out in a
 * two-column grid. onOkClicked checks the path and only then touches the export object. The
 * integer keys of the combo entries index the SEPARATORS and CHARSETS arrays.
 */
package system.csv;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser.ExtensionFilter;

import system.status.Status;
import system.tools.TItem;
import system.ui.controls.PathSelector;
import system.ui.dialogs.EditStage;
import system.ui.dialogs.MsgStatus;
import system.ui.layout.xgrid.XGrid;

/** Einstellungen für einen CSV-Export ({@link ExportTableToCSV}): Zieldatei, Trennzeichen, Zeichensatz. */
public final class EsExportCSVOptions extends EditStage {

    /**
     * The order must match the TItem keys in separatorBox: key 0 is semicolon, 1 is comma and 2 is
     * tab.
     */
    private static final char[] SEPARATORS = {';', ',', '\t'};
    /**
     * Indexed by the charsetBox keys, where 0 is UTF-8 and 1 is windows-1252; a new entry needs a
     * matching TItem.
     */
    private static final Charset[] CHARSETS = {StandardCharsets.UTF_8, Charset.forName("windows-1252")};

    private final PathSelector pathSelector = new PathSelector(PathSelector.Type.save);
    private final ComboBox<TItem> separatorBox = new ComboBox<>();
    private final ComboBox<TItem> charsetBox = new ComboBox<>();

    @Override
    protected StageSize getStageSize() {
        return StageSize.w800_h600;
    }

    @Override
    protected String getWindowTitle() {
        return "CSV-Export";
    }

    @Override
    protected void onInit(Object item, BorderPane basePane) {
        pathSelector.setFileChooserTitle("CSV-Datei speichern");
        pathSelector.addExtensionFilter(new ExtensionFilter("CSV-Dateien", "*.csv"), PathSelector.createExtensionFilterForAllFiles());
        pathSelector.setOwner(this);
        // Proposes Export.csv in the user's home directory as the default target.
        pathSelector.setPath(Paths.get(System.getProperty("user.home"), "Export.csv"));
        separatorBox.getItems().addAll(new TItem(0, "Semikolon ;"), new TItem(1, "Komma ,"), new TItem(2, "Tabulator"));
        charsetBox.getItems().addAll(new TItem(0, "UTF-8"), new TItem(1, "Windows (ANSI)"));
        // Selecting index 0 up front means getSelectedItem is set when onOkClicked dereferences it
        // without a check.
        separatorBox.getSelectionModel().select(0);
        charsetBox.getSelectionModel().select(0);
        XGrid grid = new XGrid(2);
        grid.addLabelAndNode("Datei", null, pathSelector, true);
        grid.ln();
        grid.addLabelAndNode("Trennzeichen", null, separatorBox, false);
        grid.ln();
        grid.addLabelAndNode("Zeichensatz", null, charsetBox, false);
        grid.setDefaultConstraints();
        basePane.setCenter(grid.getGridPane());
    }

    @Override
    protected void onInitToolBar(Object item, ToolBar toolBar) {
        getOkButton().setText("Exportieren");
    }

    @Override
    protected boolean onOkClicked(Object item) {
        Status status = new Status();
        Path path = pathSelector.getPath(status);
        if (path == null) {
            status.addError("Keine Datei angegeben");
        }
        // The selector's path errors and the missing-path error are collected first; if msgOnError
        // reports them, OK is refused and the export object is left unchanged.
        if (MsgStatus.msgOnError(this, "Export nicht möglich", status)) {
            return false;
        }
        ExportTableToCSV export = (ExportTableToCSV) item;
        export.setPath(path);
        // Example: choosing "Tabulator" gives key 2, so SEPARATORS[2], a tab, becomes the
        // separator.
        export.setSeparator(SEPARATORS[separatorBox.getSelectionModel().getSelectedItem().getKey()]);
        export.setCharset(CHARSETS[charsetBox.getSelectionModel().getSelectedItem().getKey()]);
        return true;
    }
}
