package app.invoice.ui;

import newmod.kasse.cashdesk.CashRegister;
import newmod.kasse.gui.CashRegisterDialog;

final class OpenCashDeskRunnable implements Runnable {

	OpenCashDeskRunnable(InvoiceModule module) {
	}

	@Override
	public final void run() {
		CashRegisterDialog dialog;
		CashRegister register;
		/*
		 * Simple Kasse, ohne Prüfung
		 */
		dialog = new CashRegisterDialog();
		register = new CashRegister();
		dialog.open(register);
	}

}
