/*
 * Shows the sales positions of one transaction in a table that allows selecting several rows. Nine
 * columns each read one field of SalesPosition: position, quantity, unit and total price, total
 * discount, net amount, tax rate, article number and description. Each BigDecimal column gets a
 * width preset and a renderer from the base CustomTable. ReceiptPanel fills the rows with the
 * positions loaded for the receipt it shows.
 */
package newmod.kasse.gui;

import java.math.BigDecimal;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableColumn;

import newmod.kasse.cashdesk.SalesPosition;
import system.ui.customtables.CustomTable;

public final class ItemTable extends CustomTable<SalesPosition> {

    /**
     * True, so several positions can be selected at once.
     */
    @Override
    public final boolean isMultiSelectionAllowed() {
        return true;
    }

    @Override
    public final void initColumns() {
        TableColumn<SalesPosition, Integer> colPosition = new TableColumn<>("Pos.");
        TableColumn<SalesPosition, BigDecimal> colQuantity = new TableColumn<>("Menge");
        TableColumn<SalesPosition, BigDecimal> colUnitPrice = new TableColumn<>("Preis\nEinzel");
        TableColumn<SalesPosition, BigDecimal> colTotalPrice = new TableColumn<>("Preis\nGesamt");
        TableColumn<SalesPosition, BigDecimal> colDiscountTotal = new TableColumn<>("Rabatt\nGesamt");
        TableColumn<SalesPosition, BigDecimal> colNetAmount = new TableColumn<>("End-\nbetrag");
        TableColumn<SalesPosition, BigDecimal> colTaxRate = new TableColumn<>("Steuersatz");
        TableColumn<SalesPosition, String> colArticleNo = new TableColumn<>("Artikel-Nr.");
        TableColumn<SalesPosition, String> colDescription = new TableColumn<>("Bezeichnung");

        // Each factory wraps the field's current value in a new SimpleObjectProperty. Changing a
        // SalesPosition field afterwards does not update its cell until the items are set again.
        colPosition.setCellValueFactory((TableColumn.CellDataFeatures<SalesPosition, Integer> param)
                -> new SimpleObjectProperty(param.getValue().position));
        colQuantity.setCellValueFactory((TableColumn.CellDataFeatures<SalesPosition, BigDecimal> param)
                -> new SimpleObjectProperty(param.getValue().quantity));
        colUnitPrice.setCellValueFactory((TableColumn.CellDataFeatures<SalesPosition, BigDecimal> param)
                -> new SimpleObjectProperty(param.getValue().unitPrice));
        colTotalPrice.setCellValueFactory((TableColumn.CellDataFeatures<SalesPosition, BigDecimal> param)
                -> new SimpleObjectProperty(param.getValue().totalPrice));
        colDiscountTotal.setCellValueFactory((TableColumn.CellDataFeatures<SalesPosition, BigDecimal> param)
                -> new SimpleObjectProperty(param.getValue().discountTotal));
        colNetAmount.setCellValueFactory((TableColumn.CellDataFeatures<SalesPosition, BigDecimal> param)
                -> new SimpleObjectProperty(param.getValue().netAmount));
        colTaxRate.setCellValueFactory((TableColumn.CellDataFeatures<SalesPosition, BigDecimal> param)
                -> new SimpleObjectProperty(param.getValue().taxRate));
        colArticleNo.setCellValueFactory((TableColumn.CellDataFeatures<SalesPosition, String> param)
                -> new SimpleObjectProperty(param.getValue().articleNo));
        colDescription.setCellValueFactory((TableColumn.CellDataFeatures<SalesPosition, String> param)
                -> new SimpleObjectProperty(param.getValue().description));

        // The position column gets the narrowest preset and the description the widest. All six
        // BigDecimal columns share the decimal preset.
        setColWidth(ColWidth.verySmall, colPosition);
        setColWidth(ColWidth.medium, colArticleNo);
        setColWidth(ColWidth.large, colDescription);
        setColWidth(ColWidth.decimal, colUnitPrice, colTotalPrice, colDiscountTotal, colNetAmount, colTaxRate, colQuantity);

        // The three BigDecimal renderers differ only in their arguments. Tax rate gets 0, 2 and
        // the "%" text, quantity gets 0, 4, and unit price gets 2, 4. The total, discount and net
        // amount columns use the shared currency renderer instead.
        renderBigDecimal(0, 2, "%", colTaxRate);
        renderBigDecimal(0, 4, null, colQuantity);
        renderBigDecimal(2, 4, null, colUnitPrice);
        renderCurrency(colTotalPrice, colDiscountTotal, colNetAmount);

        // This call sets the display order, not the declaration order above. Article number and
        // description follow the position, and unit price comes before quantity.
        getTableView().getColumns().addAll(colPosition, colArticleNo, colDescription, colUnitPrice, colQuantity, colTotalPrice, colDiscountTotal, colNetAmount, colTaxRate);
    }
}
