/*
 * Background task that replays the transactions loadSince returns for a cash register and mode,
 * recomputing each change amount, carrying the running cash balance forward and saving each
 * transaction. call returns whether any change amount had to be corrected; onSuccess refreshes the
 * owning dialog and shows the collected status with an info line for that result. An empty load
 * records an error and returns false.
 */
package newmod.kasse.gui;

import java.math.BigDecimal;
import java.util.ArrayList;

import i.firebird.FirebirdDbConf;
import newmod.kasse.cashdesk.CashRegister;
import newmod.kasse.cashdesk.CashTransaction;
import system.status.Status;
import system.tools.TList;
import system.tools.TMath;
import system.ui.dialogs.MsgStatus;
import system.ui.wait.WaitTask;

final class RecalcTask extends WaitTask {

	private Status status;
	private CashRegister cashRegister;
	private int mode;
	private CashRegisterDialog owner;

	RecalcTask(CashRegisterDialog owner, Status status, CashRegister cashRegister, int mode) {
		this.owner = owner;
		this.status = status;
		this.cashRegister = cashRegister;
		this.mode = mode;
	}

	@Override
	protected final void onSuccess() {
		owner.refresh(null);
		if ((boolean) getValue()) {
			status.addInfo("Rüclgeöd-Korrektur wurde durchgeführt");
		} else {
			status.addInfo("Keine Probleme festgestellt");
		}
		MsgStatus.msg(null, "Neu-Berechnung wurde durchgeführt", status);
	}

	@Override
	protected final Object call() {
		var cashRegister = this.cashRegister;
		var mode = this.mode;
		var status = this.status;
		var task = this;
		updateMessage("Vorgänge laden");
		ArrayList<CashTransaction> list;
		if (!TList.isEmpty(list = CashTransaction.loadSince(cashRegister.uuid, mode, status))) {
			BigDecimal cashBalance = null;
			var adjust = false;
			int n = 0;
			int sum = list.size();
			for (var trans : list) {
				// Progress is reported before each transaction, counting from 0 up to size minus
				// one.
				task.updateProgress(n++, sum);
				task.updateMessage("Vorgang Lfd. Nr. " + trans.sequenceNumber);
				// The start balance is the stored old balance of the first loaded transaction;
				// every later one starts from its predecessor's new balance.
				if (cashBalance == null) {
					cashBalance = trans.cashBalanceOld;
				}
				// change = cash + non-cash received minus the total; corrected where it differs
				var cashChange = TMath.add(trans.cashReceived, trans.nonCashReceived, false).subtract(trans.totalAmount);
				if (!TMath.isEqual(cashChange, trans.cashChange, false)) {
					adjust = true;
					trans.cashChange = cashChange;
				}
				// carry the running cash balance forward
				trans.cashBalanceOld = cashBalance;
				// Example: old balance 100.00, cash received 20.00 and change 2.50 give a new
				// balance of 117.50.
				trans.cashBalanceNew = TMath.add(cashBalance, trans.cashReceived, false).subtract(trans.cashChange);
				cashBalance = trans.cashBalanceNew;
				// Processing stops at the first failed save, naming its sequence number;
				// transactions after it are neither recalculated nor saved.
				if (!trans.save(FirebirdDbConf.class, new Status())) {
					status.addError("Vorgang " + trans.sequenceNumber + " konnte nicht gespeicert werden");
					return true;
				}
			}
			return adjust;
		} else {
			status.addError("Es konnten keine passenden Vorgänge geladen werden");
			return false;
		}
	}
}
