/*
 * Builds the columns of a JavaFX table whose rows are PeriodSummary objects from a SalesReport.
 * The columns are a time column, then one grouped column per tax rate with net, tax and gross
 * sub-columns, then a grouped total column with the same three. The number of rate groups comes
 * from the report's tax rates when initColumns runs, so the layout follows the rates present in
 * that report. Every cell reads its value from the row's PeriodSummary, through findEntry for one
 * rate or getTotal for the row total.
 */
package newmod.kasse.cashdesk;

import java.math.BigDecimal;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.util.Callback;

import system.tools.TC;
import system.ui.customtables.CustomTable;
import system.ui.customtables.CustomTable.ColWidth;

public final class SummaryTable extends CustomTable {
    
    /**
     * Set inside initColumns from constructorObject and read there only to list the tax rates.
     */
    private SalesReport    report;
    
    public SummaryTable(SalesReport cd) {
        super(cd);
    }

    /**
     * Returns false so CustomTable is told that multiple selection is not allowed.
     */
    @Override
    public boolean isMultiSelectionAllowed() {
        return false;
    }
    
    @Override
    public void initColumns() {
        
        TableColumn periodCol     = new TableColumn("Zeitpunkt");
        periodCol.setCellValueFactory((Callback<CellDataFeatures<PeriodSummary, Object>, ObservableValue<Object>>)
                                      p -> new SimpleObjectProperty<Object>
                                      (((PeriodSummary) p.getValue()).getPeriod()));
        
        getTableView().getColumns().addAll(
        periodCol );
        setCallback   (CB_TEMPORAL, periodCol );
        setColWidth   (ColWidth.medFlex, periodCol );
        
        // The report's tax rates decide how many groups the loop below adds; two rates give 1 + 2
        // × 3 + 3 = 10 leaf columns under four top-level headers.
        report = (SalesReport) constructorObject;
        
        // Each lambda captures this iteration's tax value, so every sub-column reads the
        // TaxSummary for its own rate from the row.
        for (BigDecimal tax : report.getTaxRates()) {
            
            String taxRate = "USt. "+TC.toString(tax, -1)+"%";
            TableColumn taxCol = new TableColumn(taxRate);
            
            TableColumn net = new TableColumn("Netto");
            net.setCellValueFactory((Callback<CellDataFeatures<PeriodSummary, Object>, ObservableValue<Object>>)
                                    p -> new SimpleObjectProperty<Object>
                                    (((PeriodSummary) p.getValue()).findEntry(tax).net));
            
            TableColumn itax = new TableColumn("Steuer");
            itax.setCellValueFactory((Callback<CellDataFeatures<PeriodSummary, Object>, ObservableValue<Object>>)
                                     p -> new SimpleObjectProperty<Object>
                                     (((PeriodSummary) p.getValue()).findEntry(tax).tax));
            
            TableColumn gross = new TableColumn("Brutto");
            gross.setCellValueFactory((Callback<CellDataFeatures<PeriodSummary, Object>, ObservableValue<Object>>)
                                      p -> new SimpleObjectProperty<Object>
                                      (((PeriodSummary) p.getValue()).findEntry(tax).gross));
            
            taxCol.getColumns().addAll(
            net, itax, gross);
            // The group goes into the table after its sub-columns are attached, and groups appear
            // left to right in the order getTaxRates returns the rates.
            getTableView() .getColumns().addAll(
            taxCol );
            
            setCallback (CB_CURRENCY, net, itax, gross);
            setColWidth (ColWidth.medFlex, net, itax, gross);
        }
        
        // The total group reads getTotal of each row; it does not add up the rate columns shown in
        // the table.
        TableColumn period = new TableColumn("Gesamt");
        
        TableColumn total = new TableColumn("Netto");
        total.setCellValueFactory((Callback<CellDataFeatures<PeriodSummary, Object>, ObservableValue<Object>>)
                                  p -> new SimpleObjectProperty<Object>
                                  (((PeriodSummary) p.getValue()).getTotal().net));;
        
        TableColumn ttax = new TableColumn("Steuer");
        ttax.setCellValueFactory((Callback<CellDataFeatures<PeriodSummary, Object>, ObservableValue<Object>>)
                                 p -> new SimpleObjectProperty<Object>
                                 (((PeriodSummary) p.getValue()).getTotal().tax));
        
        
        TableColumn tgross = new TableColumn("Brutto");
        tgross.setCellValueFactory((Callback<CellDataFeatures<PeriodSummary, Object>, ObservableValue<Object>>)
                                   p -> new SimpleObjectProperty<Object>
                                   (((PeriodSummary) p.getValue()).getTotal().gross));;
        
        period.getColumns().addAll(
        total, ttax, tgross);
        getTableView().getColumns().add(
        period);
        
        setCallback (CB_CURRENCY, total, ttax, tgross);
        setColWidth (ColWidth.medFlex, total, ttax, tgross);
        
        // Sorting is set on the time column last, once every column is in the table.
        setSorting(periodCol, true);
    }
}
