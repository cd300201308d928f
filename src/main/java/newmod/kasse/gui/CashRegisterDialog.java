/*
 * Runs one cash register. Its window lists the latest 50 transactions of the register held as the
 * stage's item, with the selected receipt shown on the right. Toolbar buttons open the dialogs for
 * a new sale, paying an invoice, cash deposits and withdrawals, and credit notes. A menu entry
 * recalculates amounts and the cash balance from a running number. Whenever one of these dialogs
 * ends successfully, refresh reloads the list and, if it is given a transaction, reselects that
 * transaction by uuid. OK is relabelled to close the register and cancel is removed, leaving OK as
 * the way out.
 */
package newmod.kasse.gui;

import java.util.ArrayList;
import java.util.Calendar;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;

import app.billing.Document2;
import newmod.kasse.cashdesk.CashRegister;
import newmod.kasse.cashdesk.CashTransaction;
import system.status.Status;
import system.tools.TC;
import system.tools.TColor;
import system.tools.TIcons;
import system.tools.TMsg;
import system.tools.TString;
import system.ui.XButton;
import system.ui.dialogs.BaseStage.StageSize;
import system.ui.dialogs.EditStage;
import system.ui.dialogs.MsgStatus;

public final class CashRegisterDialog extends EditStage {

    //##################
    //# Member
    //##################

    private final ReceiptTable transactionTable = new ReceiptTable();
    private final ReceiptPanel detailPane = new ReceiptPanel();

    //##################
    //# Überschriebene Methoden
    //##################



    @Override
    protected StageSize getStageSize() {
        return StageSize.maximized;
    }

    @Override
    protected String getWindowTitle() {
        // The title comes from the stage's item, which must be a CashRegister.
        return ((CashRegister)getItem()).getLabel(true);
    }


    @Override
    protected boolean onOkClicked(Object argument) {

        return true;
    }


    @Override
    protected boolean doShowAndWait() {
        return false;
    }

    @Override
    protected void onInit(Object argument, BorderPane mainPane) {
        this.transactionTable.getTableView().getSelectionModel().selectedItemProperty().addListener((o, oldValue, item) -> {
            if (item == null)
                return;
            this.detailPane.showReceipt(item);
        });

        mainPane.setCenter(this.transactionTable);
        mainPane.setRight(this.detailPane);

        // Initial load, with nothing to reselect.
        refresh(null);
    }


    @Override
    protected void onInitToolBar(Object argument, ToolBar toolBar) {
        // The toolbar handlers use the register passed as argument, while the title and refresh
        // read it from getItem().
        CashRegister register = (CashRegister) argument;

        getOkButton().setText("Kasse schließen");
        getOkButton().setIcon(TIcons.eject, TColor.neutral);
        toolBar.getItems().remove(getCancelButton());

        XButton btnSale = new XButton(TIcons.cart, TColor.positive, "Neuer Kassiervorgang");
        XButton btnInvoice = new XButton(TIcons.euro, TColor.positive, "Rechnung bezahlen");
        XButton btnDeposit = new XButton(TIcons.plus, "Bar-Einlage");
        XButton btnWithdrawal = new XButton(TIcons.minus, "Bar-Entnahme");
        XButton btnReversal = new XButton(TIcons.minus, TColor.warning, "Gutschrift erfassen");
        MenuItem miReorg = new MenuItem("Beträge und Bar-Bestand neu berechnen");
        Menu menuSpecial = new Menu("Spezialfunktionen", null, miReorg);
        MenuBar menuBar = new MenuBar(menuSpecial);

        //---------- Listeners ----------

        btnSale.setOnAction(actionEvent -> {
            // A new sale carries the register's uuid and both header texts into PositionsStage.
            // The list is refreshed, with the sale reselected, only if that stage returns true.
            CashTransaction trans = new CashTransaction();
            trans.type = CashTransaction.typeSale;
            trans.cashRegisterUuid = register.uuid;
            trans.textRegister1 = register.header1;
            trans.textRegister2 = register.header2;
            PositionsStage dlg = new PositionsStage();
            dlg.setOwner(this);
            if (dlg.open(trans))
                refresh(trans);
        });

        btnInvoice.setOnAction(actionEvent -> {
            String invNumber = TMsg.input(this, "Rechnung kassieren", "Rechnungs-Nr.", null, null);
            if (TString.isEmpty(invNumber))
                return;

            // A null result means no invoice has that number, and the user is told so before
            // anything is created.
            Document2 invoice = Document2.findByNumber(invNumber, 1);
            if (invoice == null) {
                TMsg.error(this, "Rechnung kassieren", "Keine Rechnung mit dieser Nr. gefunden", invNumber);
                return;
            }

            payInvoice(register, invoice);

        });

        btnDeposit.setOnAction(actionEvent -> {
            CashTransaction trans = new CashTransaction();
            // Deposits and withdrawals differ only in their type. Both are edited in
            // CashCountStage through openCorrection.
            trans.type = CashTransaction.typeDeposit;
            trans.cashRegisterUuid = register.uuid;
            openCorrection(trans);
        });

        btnWithdrawal.setOnAction(actionEvent -> {
            CashTransaction trans = new CashTransaction();
            trans.type = CashTransaction.typeWithdrawal;
            trans.cashRegisterUuid = register.uuid;
            openCorrection(trans);
        });

        btnReversal.setOnAction(actionEvent -> {
            // Two steps: ReversalDialog finds the original sale, then CreditNoteStage edits the
            // credit note for it, with this register's uuid as source. The second step is skipped
            // if the first is cancelled or yields no item.
            ReversalDialog dlg = new ReversalDialog();
            dlg.setOwner(this);
            boolean ok = dlg.open(null);
            if (!ok)
                return;
            CashTransaction original = (CashTransaction) dlg.getItem();
            if (original == null)
                return;
            CreditNoteStage dlg2 = new CreditNoteStage();
            dlg2.setOwner(this);
            dlg2.setSourceUuid(register.uuid);
            ok = dlg2.open(original);
            if (ok)
                refresh(null);
        });


        miReorg.setOnAction(actionEvent -> {
           // Asks for the running number from which to recalculate. Input that converts to zero or
           // less cancels without doing anything.
           String lfd = TMsg.input(this, null, "Beträge und Bar-Bestand neu berechnen",
                   "ab welcher Lfd. Nr.?", null);
           int lfdNo = TC.toInt(lfd);
           if (lfdNo <= 0)
               return;
           Status status = new Status();
           // The recalculation runs in a RecalcTask started here, and this handler does not
           // refresh the list itself.
           RecalcTask t = new RecalcTask(this, status, register, lfdNo);
           t.start();
        });

        //----------

        toolBar.getItems().addAll(new Separator(),
                btnSale, btnInvoice, btnDeposit, btnWithdrawal,
                new Separator(),
                btnReversal, menuBar);
    }

    //#################
    //# Funktionen
    //################

    final void refresh(CashTransaction transaction) {
        Status status = new Status();
        // Loads at most 50 recent transactions of this register. On error the table keeps its
        // previous rows.
        ArrayList<CashTransaction> list = CashTransaction.loadRecent(
                ((CashRegister)getItem()).uuid,
                50, status);
        if (status.hasErrors()) {
            MsgStatus.msgOnError(this, "Kassen-Vorgänge konnten nicht geladen werden", status);
            return;
        }
        this.transactionTable.getItems().setAll(list);
        if (transaction != null)
            this.transactionTable.select(transaction.uuid);
    }

    //-----------------

    private void openCorrection(CashTransaction trans) {
        CashCountStage dlg2 = new CashCountStage();
        dlg2.setOwner(this);
        boolean ok = dlg2.open(trans);
        if (ok) {
            refresh(trans);
        }
    }

    //-----------------

    public void payInvoice(CashRegister register, Document2 doc) {
        Status status = new Status();
        // Builds the cash transaction from the invoice. A null result or any error stops before
        // the checkout dialog opens.
        CashTransaction t = CashTransaction.createFromInvoice(doc, register, status);
        if (t == null || status.hasErrors()) {
            MsgStatus.msg("Problem beim Erstellen des Kassiervorgangs aufgetreten", status);
            return;
        }
        CheckoutStage dlg = new CheckoutStage();
        dlg.setOwner(this);
        boolean ok = dlg.open(t);
        if (!ok)
            return;

        //---------- Nacharbeiten ----------

        if (!register.isTestRegister() && doc.paidDate == null) {
            doc.paidDate = Calendar.getInstance();
            doc.amountPaid = t.totalAmount;
            if (t.paymentMode == CashTransaction.paymentCash)
                doc.paymentTypeId = 3;  // Barzahlung
            doc.save();
        }

        // Reloads the list and selects the new transaction.
        refresh(t);
    }

}
