/*
 * Shows a filterable journal of cash-register transactions in a maximized window, with the
 * selected receipt shown on the right. onInit builds a header above the result table. The header
 * holds the date range, the running-number range, text searches for customer, clerk and remarks,
 * and check lists of registers and transaction types. The refresh button copies those inputs into
 * a new CashDay kept in filter, turns it into an SQL query and fills the table. The print button
 * passes that same CashDay to the PDF builder, so it reflects the last refresh rather than the
 * current inputs. The export button works from the rows currently in the table.
 */
package newmod.kasse.gui;

import java.util.ArrayList;

import javafx.geometry.Orientation;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import newmod.datev.DatevExportAction;
import newmod.kasse.cashdesk.CashRegister;
import newmod.kasse.cashdesk.CashTransaction;
import newmod.kasse.misc.CashDay;
import newmod.kasse.pdf.CashTransactionPdf;
import system.db.DbConf;
import system.sql.CondInList;
import system.sql.CondText;
import system.sql.Condition;
import system.sql.SqlQuery;
import system.sql.Table;
import system.status.Status;
import system.tools.TC;
import system.tools.TCal;
import system.tools.TColor;
import system.tools.TIcons;
import system.tools.TItem;
import system.tools.TList;
import system.tools.TSize;
import system.tools.TStyle;
import system.ui.XButton;
import system.ui.XLabel;
import system.ui.controls.XCheckList;
import system.ui.controls.XDate;
import system.ui.dialogs.BaseStage;
import system.ui.dialogs.EditStage;
import system.ui.dialogs.MsgStatus;
import system.ui.layout.xgrid.XGrid;

public final class CashJournalDialog extends EditStage {

    //##########
    //# Member
    //##########

    private final ReceiptPanel detailPane = new ReceiptPanel();
    /**
     * Inner pane that holds the table. onInit places it in the center of the stage's own pane,
     * which reaches onInit as a parameter with the same name.
     */
    private final BorderPane mainPane = new BorderPane();
    private final ReceiptTable transactionTable = new ReceiptTable();
    private final HBox headerBox = new HBox(TSize.spacing.get());
    private XDate dateFrom;
    private XDate dateTo;
    private TextField receiptNoFrom;
    private TextField receiptNoTo;
    private TextField customerField;
    private TextField employeeField;
    private TextField remarksField;
    private final XCheckList typeList = new XCheckList(true);
    private final XCheckList registerList = new XCheckList(true);
    /**
     * Criteria and loaded transactions of the last refresh. It stays null until the refresh button
     * has run once, and the print button reuses it.
     */
    private CashDay filter;

    //#######################
    //# Konstruktoren
    //#######################

    public CashJournalDialog() {

    }

    //#######################
    //# Überschriebene Methoden
    //#######################

    @Override
    protected BaseStage.StageSize getStageSize() {
        return BaseStage.StageSize.maximized;
    }

    @Override
    protected String getWindowTitle() {
        return "Kassen-Journal";
    }


    @Override
    protected void onInit(Object argument, BorderPane mainPane) {
        mainPane.setRight(detailPane);

        // Sales and the alternative invoice type start checked, while deposits and withdrawals
        // start unchecked, so by default the journal lists takings only.
        typeList.add(CashTransaction.typeItem(CashTransaction.typeSale), true);
        typeList.add(CashTransaction.typeItem(CashTransaction.typeInvoiceAlt), true);
        typeList.add(CashTransaction.typeItem(CashTransaction.typeDeposit), false);
        typeList.add(CashTransaction.typeItem(CashTransaction.typeWithdrawal), false);
        typeList.setPrefHeight(TSize.scalePx(160));
        typeList.setTop(new XLabel("Vorgangs-Typen wählen", TStyle.getDefaultTitleStyle()));

        ArrayList<CashRegister> registers = CashRegister.loadAll(status);
        // If loading the registers reports errors, the method stops here, and none of the filter
        // controls, the table layout or the selection listener are set up.
        if (status.hasErrors())
            return;
        for (CashRegister register : registers) {
            // Test registers are listed but start unchecked, so they are left out unless the user
            // ticks them.
            registerList.add(register, !register.isTestRegister());
        }
        registerList.setPrefHeight(TSize.scalePx(160));
        registerList.setTop(new XLabel("Kassen-Auswahl", TStyle.getDefaultTitleStyle()));

        //---------- Filter ----------

        XGrid g = new XGrid(2);
        dateFrom = g.addXDate("Datum von", null);
        g.ln();
        dateTo = g.addXDate("Datum bis", null);
        g.ln();
        receiptNoFrom = g.addTextField("Lfd. Nr. von", true);
        g.ln();
        receiptNoTo = g.addTextField("Lfd. Nr. bis", true);
        g.setDefaultConstraints();

        //---------- Layout ----------

        mainPane.setCenter(this.mainPane);
        GridPane g1 = g.getGridPane();

        XGrid g2 = new XGrid(2);
        customerField = g2.addTextField("Kunde", true);
        g2.ln();
        employeeField = g2.addTextField("Bearbeiter", true);
        g2.ln();
        remarksField = g2.addTextField("Bemerkungen", true);
        g2.setDefaultConstraints();
        GridPane g3 = g2.getGridPane();

        this.mainPane.setCenter(this.transactionTable);
        this.transactionTable.setTop(headerBox);
        // Selecting a row shows that receipt in the detail pane. A cleared selection (null) leaves
        // the last receipt visible.
        this.transactionTable.getTableView().getSelectionModel().selectedItemProperty().addListener((o, oldValue, item) -> {
           if (item == null)
               return;
           this.detailPane.showReceipt(item);
        });

        // Left to right: the date and number grid, the text-search grid, the register list and the
        // type list.
        headerBox.getChildren().addAll(g1, g3, this.registerList, this.typeList);
    }

    @Override
    protected void onInitToolBar(Object argument, ToolBar toolBar) {
        XButton refreshButton = new XButton(TIcons.sync, TColor.positive, "Aktualisieren");
        XButton btnPrint = new XButton(TIcons.print, "Liste als PDF erstellen / drucken");

        XButton datevButton = new XButton("Export DATEV");
        Image image = new Image(getClass().getResourceAsStream("/smp1/datev.png"));
        datevButton.setGraphic(new ImageView(image));

        toolBar.getItems().addAll(new Separator(Orientation.VERTICAL),
                refreshButton, btnPrint, datevButton);

        // The cancel button is hidden, so the stage is closed through OK.
        getCancelButton().setVisible(false);

        //---------- Listeners ----------

        refreshButton.setOnAction(actionEvent -> {
            // Each click builds a fresh CashDay, so the print button always sees the criteria of
            // the latest refresh.
            this.filter = new CashDay();
            CashDay d1 = this.filter;
            d1.dateFrom = this.dateFrom.getDate();
            d1.dateTo =this.dateTo.getDate();
            d1.receiptNoFrom = TC.toInt(this.receiptNoFrom.getText());
            d1.receiptNoTo = TC.toInt(this.receiptNoTo.getText());
            d1.customer = this.customerField.getText();
            d1.clerk = this.employeeField.getText();
            d1.remarks = this.remarksField.getText();

            ArrayList<TItem> selTypes = this.typeList.getItems(true, false);
            d1.types = new ArrayList<>();
            for (TItem item : selTypes) {
                d1.types.add(item.getKey());
            }
            // One checkbox covers both invoice kinds. For example, checking sale and the
            // alternative invoice type gives the types sale, alternative invoice and plain
            // invoice.
            if (d1.types.contains(CashTransaction.typeInvoiceAlt))
                d1.types.add(CashTransaction.typeInvoice);

            d1.registers = this.registerList.getItems(true, false);


            Status status = new Status();
            CashDay d = this.filter;
            // With no register ticked, no query runs, and the error branch below empties the
            // table.
            if (TList.isEmpty(d.registers)) {
                status.addError("Keine Kasse(n) ausgewählt");
            }
            else {
                SqlQuery q = new SqlQuery(DbConf.DbType.Firebird);
                q.add(new Table("ka_vorgaenge", "v"));
                // The register condition is always added. The type condition is only added when at
                // least one type is checked, so unchecking every type lists all types.
                q.add(new CondInList("uuid_kasse", TList.toUuidList(d.registers)));
                if (TList.isSet(d.types))
                    q.add(new CondInList("typ", d.types));

                // The timestamp is cast to a date so that both bounds compare whole days
                // inclusively. For example, the same day as from and to returns every transaction
                // of that day.
                if (d.dateFrom != null)
                    q.add(new Condition("cast(zeitpunkt as date)", ">=", TCal.toSqlDate(d.dateFrom)));
                if (d.dateTo != null)
                    q.add(new Condition("cast(zeitpunkt as date)", "<=", TCal.toSqlDate(d.dateTo)));

                // A running-number bound that converts to zero or less is left out, so either end
                // of the range is optional.
                if (d.receiptNoFrom > 0) {
                    q.add(new Condition("lfd_nr", ">=", d.receiptNoFrom));
                }
                if (d.receiptNoTo > 0) {
                    q.add(new Condition("lfd_nr", "<=", d.receiptNoTo));
                }

                // All three text searches are added to the query even when their fields are empty.
                CondText cond1 = new CondText().addColumn("bearbeiter").addSearchText(d.clerk, " ");
                q.add(cond1);
                CondText cond2 = new CondText().addColumn("bemerkungen").addSearchText(d.remarks, " ");
                q.add(cond2);
                CondText cond3 = new CondText().addColumn("kontakt_name").addSearchText(d.customer, " ");
                q.add(cond3);

                q.setOrderBy("zeitpunkt asc");

                d.transactions = CashTransaction.loadListByQuery(q.getQuery(), status);
            }
            // On any error, including a missing register, the message is shown and the table is
            // cleared. filter still keeps the new criteria.
            if (status.hasErrors()) {
                MsgStatus.msg(this, "Daten konnten nicht geladen werdn", status);
                this.transactionTable.getItems().clear();
                return;
            }
            this.transactionTable.getItems().setAll(this.filter.transactions);
        });


        //----------


        btnPrint.setOnAction(actionEvent -> {
            Status status = new Status();
            // Builds the PDF from the CashDay of the last refresh, not from the current field
            // values.
            CashTransactionPdf pdf = new CashTransactionPdf(this.filter, status);
            boolean ok = pdf.createPdf();
            if (!ok || status.hasErrors()) {
                MsgStatus.msg(this, "Erstellung des Drucks nicht möglich", status);
            }

        });


        datevButton.setOnAction(actionEvent -> {
            Status status = new Status();
            // Exports exactly the rows currently shown. After a failed refresh this is an empty
            // list.
            ArrayList<CashTransaction> transactions = this.transactionTable.getItemsArrayList();
            DatevExportAction export = new DatevExportAction();
            export.exportToWindow(this, transactions);
        });
    }

    //-------------------------------------

    @Override
    protected boolean onOkClicked(Object argument) {
        // OK has nothing to save, so it always lets the stage close.
        return true;
    }
}
