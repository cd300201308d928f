/*
 * Edits one cash-movement CashTransaction, such as a deposit or a withdrawal. onInit loads the
 * register's latest transaction to find the old cash balance, shows it, and then recomputes a
 * preview of the new balance each time the amount text changes. getSignedAmount gives the typed
 * amount a sign from the transaction type, and onOkClicked saves that signed value. Both the
 * listener and onOkClicked read amountField, so they depend on onInit having built the form.
 */
package newmod.kasse.gui;

import java.math.BigDecimal;

import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;

import newmod.kasse.cashdesk.CashTransaction;
import system.status.Status;
import system.tools.TC;
import system.tools.TMath;
import system.tools.TStyle;
import system.ui.XLabel;
import system.ui.dialogs.BaseStage.StageSize;
import system.ui.dialogs.EditStage;
import system.ui.dialogs.MsgStatus;
import system.ui.layout.xgrid.XGrid;

public final class CashCountStage extends EditStage {

	private final XLabel oldBalanceLabel = new XLabel(); // alter Barbestand
	private final XLabel newBalanceLabel = new XLabel(); // neuer Barbestand
	private TextField amountField; // Betrag
	private TextArea remarksArea; // Bemerkungen

	@Override protected StageSize getStageSize() { return StageSize.w800_h600; }

	@Override protected String getWindowTitle() {
		CashTransaction transaction = (CashTransaction) getItem();
		return CashTransaction.typeName(transaction.type);
	}

	@Override
	protected void onInitToolBar(Object o, ToolBar toolBar) {
	}

	@Override
	protected void onInit(Object o, BorderPane bodyPane) {
		CashTransaction transaction = (CashTransaction) o;
		XGrid xgrid;
		CashTransaction last;
		// The lookup reports into the stage's shared status. On failure the form is never built,
		// so amountField stays unset.
		last = CashTransaction.loadLast(transaction.cashRegisterUuid, status);
		if (status.hasErrors()) {
			status.addError("Kassen-Bestand kann nicht ermittelt werden");
			return;
		}
		// A register with no earlier transaction starts from a zero balance. Otherwise the
		// previous transaction's new balance carries over as this one's old balance.
		transaction.cashBalanceOld = (last == null ? BigDecimal.ZERO : last.cashBalanceNew);
		oldBalanceLabel.setText(TC.toString(transaction.cashBalanceOld, 2)); // last cash balance

		xgrid = new XGrid(2);
		xgrid.addLabelAndNode("alter Barbestand", null, oldBalanceLabel, true);
		xgrid.ln();
		amountField = xgrid.addTextField("Betrag " + CashTransaction.typeName(transaction.type), true);
		xgrid.ln();
		xgrid.addLabelAndNode("neuer Barbestand", null, newBalanceLabel, true);
		xgrid.ln();
		remarksArea = xgrid.addTextArea("Bemerkungen", null, true, 5, true);
		xgrid.setDefaultConstraints();
		getBasePane().setCenter(xgrid.getGridPane());
		TStyle.getDefaultTitleStyle().apply(oldBalanceLabel, newBalanceLabel, amountField);
		amountField.textProperty().addListener((l, o1, o2) -> {
			BigDecimal amount = getSignedAmount();
			// The preview shows a dash whenever TMath.isZero treats the signed amount as zero.
			// Otherwise the amount is added to the old balance, for example 100.00 plus a
			// withdrawal of 30 (signed -30) shows 70.00.
			if (TMath.isZero(amount, true)) newBalanceLabel.setText("-");
			else {
				BigDecimal newBalance = TMath.add(transaction.cashBalanceOld, amount, false);
				newBalanceLabel.setText(TC.toString(newBalance, 2));
			}
		});
	}

	private BigDecimal getSignedAmount() {
		BigDecimal nv = TC.toBigDecimal(amountField.getText(), 2, true);
		CashTransaction transaction = (CashTransaction) getItem();
		// Only a parsed, non-null amount on a withdrawal is negated, so typing "25.50" yields
		// -25.50. Every other type keeps the typed sign.
		if (nv != null && transaction.type == CashTransaction.typeWithdrawal) nv = nv.negate();
		return nv;
	}

	@Override protected boolean onOkClicked(Object o) {
		CashTransaction transaction = (CashTransaction) o;
		transaction.remarks = remarksArea.getText();
		transaction.totalAmount = getSignedAmount();
		// The counted amount is stored both as the total and as the cash received, with the same
		// sign.
		transaction.cashReceived = transaction.totalAmount;
		final Status status = new Status();
		boolean ok = transaction.saveTransaction(true, status);
		MsgStatus.msgOnError(this, "Vorgang kann nicht gespeichert werden", status);
		return ok;
	}

}
