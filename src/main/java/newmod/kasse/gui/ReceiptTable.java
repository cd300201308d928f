/*
 * Lists cash transactions in a table that allows selecting several rows, with nine columns. Most
 * columns read a field of CashTransaction directly. The type and payment columns turn codes into
 * names through typeName and paymentModeName. The timestamp and the two amount columns use the
 * base CustomTable's date-time and currency renderers. The table starts sorted by sequence number.
 */
package newmod.kasse.gui;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableColumn;

import newmod.kasse.cashdesk.CashTransaction;
import system.ui.customtables.CustomTable;

public final class ReceiptTable extends CustomTable<CashTransaction> {

    @Override
    public final boolean isMultiSelectionAllowed() {
        // True, so several transactions can be selected together.
        return true;
    }

    @Override
    public final void initColumns() {
        TableColumn<CashTransaction, Integer> colNumber = new TableColumn<>("Lfd. Nr.");
        TableColumn<CashTransaction, String> colType = new TableColumn<>("Typ");
        TableColumn<CashTransaction, String> colClerk = new TableColumn<>("Bearbeiter");
        TableColumn<CashTransaction, LocalDateTime> colTimestamp = new TableColumn<>("Zeitpunkt");
        TableColumn<CashTransaction, BigDecimal> colAmount = new TableColumn<>("Betrag");
        TableColumn<CashTransaction, String> colPayment = new TableColumn<>("Zahlung");
        TableColumn<CashTransaction, BigDecimal> colBalance = new TableColumn<>("Bar-\nBestand");
        TableColumn<CashTransaction, String> colContact = new TableColumn<>("Kunde");
        TableColumn<CashTransaction, String> colRemarks = new TableColumn<>("Bemerkungen");

        // The sequence number is an Integer column, so sorting on it compares numbers, not text.
        colNumber.setCellValueFactory((TableColumn.CellDataFeatures<CashTransaction, Integer> param)
                -> new SimpleObjectProperty(param.getValue().sequenceNumber));
        // The type column shows the name from CashTransaction.typeName, not the raw type code.
        // Sorting it therefore orders by name.
        colType.setCellValueFactory((TableColumn.CellDataFeatures<CashTransaction, String> param)
                -> new SimpleObjectProperty(CashTransaction.typeName(param.getValue().type)));
        colClerk.setCellValueFactory((TableColumn.CellDataFeatures<CashTransaction, String> param)
                -> new SimpleObjectProperty(param.getValue().clerk));
        colTimestamp.setCellValueFactory((TableColumn.CellDataFeatures<CashTransaction, LocalDateTime> param)
                -> new SimpleObjectProperty(param.getValue().timestamp));
        colAmount.setCellValueFactory((TableColumn.CellDataFeatures<CashTransaction, BigDecimal> param)
                -> new SimpleObjectProperty(param.getValue().totalAmount));
        colPayment.setCellValueFactory((TableColumn.CellDataFeatures<CashTransaction, String> param)
                -> new SimpleObjectProperty(param.getValue().paymentModeName()));
        // The cash-balance column shows cashBalanceNew, the register's cash balance as recorded on
        // that transaction.
        colBalance.setCellValueFactory((TableColumn.CellDataFeatures<CashTransaction, BigDecimal> param)
                -> new SimpleObjectProperty(param.getValue().cashBalanceNew));
        colContact.setCellValueFactory((TableColumn.CellDataFeatures<CashTransaction, String> param)
                -> new SimpleObjectProperty(param.getValue().contactName));
        colRemarks.setCellValueFactory((TableColumn.CellDataFeatures<CashTransaction, String> param)
                -> new SimpleObjectProperty(param.getValue().remarks));

        // The timestamp is kept as a LocalDateTime in the cell, so sorting stays chronological
        // while the renderer formats the display.
        renderLocalDateTime(colTimestamp);
        renderCurrency(colAmount, colBalance);

        setColWidth(ColWidth.small, colNumber, colPayment);
        setColWidth(ColWidth.medium, colTimestamp, colClerk, colType);
        setColWidth(ColWidth.decimal, colAmount, colBalance);

        // The display order puts type and timestamp before clerk, unlike the declaration order
        // above.
        getTableView().getColumns().addAll(colNumber, colType, colTimestamp, colClerk, colAmount, colPayment, colBalance, colContact, colRemarks);

        // The flag passed here is false, the opposite of the one the register table passes for its
        // number column.
        setSorting(colNumber, false);
    }
}
