/*
 * Lists cash registers in a single-selection table with number, name, remarks and test-register
 * columns. Each cell reads its value from the row's CashRegister through a cell value factory. The
 * base CustomTable supplies the boolean renderer, the width presets and the initial sort.
 */
package newmod.kasse.gui;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableColumn;

import newmod.kasse.cashdesk.CashRegister;
import system.ui.customtables.CustomTable;

public final class ArticleTable extends CustomTable<CashRegister> {

    /**
     * False, so only one register row can be selected at a time.
     */
    @Override
    public final boolean isMultiSelectionAllowed() {
        return false;
    }

    @Override
    public final void initColumns() {
        TableColumn<CashRegister, String> colNumber = new TableColumn<>("Nr.");
        TableColumn<CashRegister, String> colName = new TableColumn<>("Bezeichnung");
        TableColumn<CashRegister, String> colRemarks = new TableColumn<>("Bemerkungen");
        TableColumn<CashRegister, Boolean> colTest = new TableColumn<>("Testkasse");

        // Each factory wraps the current value in a new property, so a later change to a
        // CashRegister field shows only after the rows are set again.
        colNumber.setCellValueFactory((TableColumn.CellDataFeatures<CashRegister, String> param)
                -> new SimpleObjectProperty(param.getValue().getNumberText()));
        colName.setCellValueFactory((TableColumn.CellDataFeatures<CashRegister, String> param)
                -> new SimpleObjectProperty(param.getValue().name));
        colRemarks.setCellValueFactory((TableColumn.CellDataFeatures<CashRegister, String> param)
                -> new SimpleObjectProperty(param.getValue().remarks));
        colTest.setCellValueFactory((TableColumn.CellDataFeatures<CashRegister, Boolean> param)
                -> new SimpleObjectProperty(param.getValue().isTestRegister()));

        // Draws the Boolean test-register column with the base table's boolean renderer, not as
        // plain text.
        renderBoolean(colTest);
        
        setColWidth(ColWidth.verySmall, colNumber, colTest);
        
        getTableView().getColumns().addAll(colNumber, colName, colRemarks, colTest);

        // The initial sort is on the number column, which holds the text from getNumberText rather
        // than a number.
        setSorting(colNumber, true);
    }
}
