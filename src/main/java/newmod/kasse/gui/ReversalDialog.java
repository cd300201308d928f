/*
 * Lets the user find the original sale that a reversal refers to. The user picks a register, types
 * a receipt number, and searches with Enter in the field or with the search button. A hit is shown
 * in a ReceiptPanel and stored as the stage's item, and only then is OK enabled. Every failed
 * search clears the result and disables OK again, so a confirmed dialog always carries the last
 * sale found as its item.
 */
package newmod.kasse.gui;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import newmod.kasse.cashdesk.CashRegister;
import newmod.kasse.cashdesk.CashTransaction;
import system.status.Status;
import system.tools.TC;
import system.tools.TIcons;
import system.tools.TList;
import system.tools.TMsg;
import system.tools.TSize;
import system.ui.XButton;
import system.ui.XLabel;
import system.ui.dialogs.BaseStage.StageSize;
import system.ui.dialogs.EditStage;
import system.ui.dialogs.MsgStatus;

public final class ReversalDialog extends EditStage {

    //#################
    //# Member
    //#################

    private final BorderPane resultPane = new BorderPane();
    /**
     * Raw ComboBox whose entries are CashRegister objects.
     */
    private final ComboBox registerBox =  new ComboBox();
    private final TextField receiptNoField = new TextField();

    //###################
    //# Override
    //##################


    @Override
    protected StageSize getStageSize() {
        return StageSize.w1360_h720;
    }

    @Override
    protected String getWindowTitle() {
        return "Stornieren";
    }

    //-------------------------------------------------

    @Override
    protected boolean onOkClicked(Object argument) {
        // Confirming only closes the dialog. The caller reads the chosen sale through getItem().
        return true;
    }


    //--------

    @Override
    protected void onInit(Object argument, BorderPane mainPane) {
        Status status = new Status();
        ArrayList<CashRegister> registers = CashRegister.loadAll(status);
        // With an error or no registers, only the message is shown. The search row is never built,
        // and OK stays disabled.
        if (status.hasErrors() || TList.isEmpty(registers)) {
            MsgStatus.msg("Kassen können nicht geladen werden", status);
            return;
        }
        this.registerBox.getItems().addAll(registers);
        // A single register is preselected, so only the receipt number needs entering.
        if (registers.size() == 1) {
            this.registerBox.getSelectionModel().select(0);
        }

        XLabel lRegister = new XLabel("Original-Bon von Kasse");
        XLabel lReceiptNo = new XLabel("Bon-Nr.");
        XButton btnSearch = new XButton(TIcons.suche, "Suchen");
        HBox hbox = new HBox(TSize.spacing.get(), lRegister, registerBox, lReceiptNo, receiptNoField, btnSearch);
        resultPane.setTop(hbox);
        mainPane.setCenter(resultPane);

        //---------- Listeners ----------

        EventHandler<ActionEvent> searchEvent = actionEvent -> {
           Status status2 = new Status();
           CashRegister register = (CashRegister) registerBox.getSelectionModel().getSelectedItem();
           if (register == null)
               status2.addError("Keine Kasseausgewählt");
            int no = TC.toInt(receiptNoField.getText());
            // Both checks run before the early return, so one message can list both errors. The
            // number must be positive and below a fixed upper bound.
            if (no <= 0 || no >= 10_000_000_00)
                status2.addError("Bon-Nr. ist ungültig");

            if (status2.hasErrors()) {
                MsgStatus.msg("Eingabe un\u00fcltig", status2);
                clearResult();
                return;
            }

            // Only sale-type transactions match, so receipts of other types cannot be picked here.
            CashTransaction trans = CashTransaction.loadByNumber(
                    register.uuid, no, CashTransaction.typeSale,
                    status2);
            if (status2.hasErrors()) {
                MsgStatus.msg(null, status2);
                clearResult();
                return;
            }
            if (trans == null) {
                TMsg.info(this, null, "Kein passender Kassiervorgang konnte gefunden werden", null);
                clearResult();
                return;
            }
            ReceiptPanel view = new ReceiptPanel();
            view.showReceipt(trans);
            resultPane.setCenter(view);
            // Storing the hit as the item and enabling OK go together. The caller relies on that
            // item once OK is pressed.
            setItem(trans);
            getOkButton().setDisable(false);
        };
        receiptNoField.setOnAction(searchEvent);
        btnSearch.setOnAction(searchEvent);
    }

    @Override
    protected void onInitToolBar(Object argument, ToolBar toolBar) {
        getOkButton().setText("Stornierung zu diesem Vorgang erfassen");
        // OK stays disabled until a search succeeds.
        getOkButton().setDisable(true);
    }

    //#################
    //# Funktionen
    //#################

    private void clearResult() {
        // Resetting the item means a previous hit cannot be confirmed after a later search fails.
        setItem(null);
        resultPane.setCenter(null);
        getOkButton().setDisable(true);
    }

}
