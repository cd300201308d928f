/*
 * Shows the per-tax-rate subtotals of one transaction in a single-selection table with a titled
 * header. Each row is a TaxSummary and shows its rate, net, tax and gross values. ReceiptPanel
 * fills the rows and also sets this table's minimum and preferred heights after constructing it.
 */
package newmod.kasse.gui;

import java.math.BigDecimal;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableColumn;

import newmod.kasse.cashdesk.TaxSummary;
import system.tools.TIcons;
import system.tools.TSize;
import system.tools.TStyle;
import system.ui.XLabel;
import system.ui.customtables.CustomTable;

public final class TaxSummaryTable extends CustomTable<TaxSummary> {

    @Override
    public final boolean isMultiSelectionAllowed() {
        // False, so only one subtotal row can be selected.
        return false;
    }

    @Override
    public final void initColumns() {
        // The title label with its money icon is placed in the table's top area from inside
        // initColumns, so it is built together with the columns.
        XLabel label = new XLabel("Zwischensummen", TStyle.getDefaultTitleStyle());
        label.setIcon(TIcons.money, null);
        setTop(label);

        TableColumn<TaxSummary, BigDecimal> colTaxRate = new TableColumn<>("Steuersatz");
        TableColumn<TaxSummary, BigDecimal> colNet = new TableColumn<>("Netto");
        TableColumn<TaxSummary, BigDecimal> colTax = new TableColumn<>("Steuer");
        TableColumn<TaxSummary, BigDecimal> colGross = new TableColumn<>("Brutto");

        colTaxRate.setCellValueFactory((TableColumn.CellDataFeatures<TaxSummary, BigDecimal> param)
                -> new SimpleObjectProperty(param.getValue().taxRate));
        colNet.setCellValueFactory((TableColumn.CellDataFeatures<TaxSummary, BigDecimal> param)
                -> new SimpleObjectProperty(param.getValue().net));
        colTax.setCellValueFactory((TableColumn.CellDataFeatures<TaxSummary, BigDecimal> param)
                -> new SimpleObjectProperty(param.getValue().tax));
        colGross.setCellValueFactory((TableColumn.CellDataFeatures<TaxSummary, BigDecimal> param)
                -> new SimpleObjectProperty(param.getValue().gross));

        setColWidth(ColWidth.decimal, colNet, colTax, colGross, colTaxRate);

        // The tax rate uses the same arguments as the rate column in ItemTable (0, 2, "%"), so
        // both tables show rates alike. The amounts use the currency renderer.
        renderBigDecimal(0, 2, "%", colTaxRate);
        renderCurrency(colNet, colTax, colGross);

        getTableView().getColumns().addAll(colTaxRate, colNet, colTax, colGross);

        // The preferred height is scaled through TSize, like the heights ReceiptPanel sets.
        setPrefHeight(TSize.scalePx(150.0));
    }
}
