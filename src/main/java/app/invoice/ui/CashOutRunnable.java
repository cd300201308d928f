/*
 * Takes payment for one invoice at a cash register. run checks that the id is positive and that
 * the loaded Document2 exists with docType 1, and shows any collected errors through MsgStatus. It
 * then loads all registers and either uses the only one or asks the user to choose. It opens a
 * CashRegisterDialog that starts paying the invoice once its window is shown. Finally, the owner
 * module selects the invoice's row on the Swing event thread.
 */
package app.invoice.ui;

import java.util.ArrayList;

import javafx.stage.WindowEvent;

import javax.swing.SwingUtilities;

import system.status.Status;
import system.tools.TList;
import system.ui.dialogs.MsgStatus;
import system.ui.dialogs.XOption;
import system.ui.dialogs.XOptions;

import app.billing.Document2;
import newmod.kasse.cashdesk.CashRegister;
import newmod.kasse.gui.CashRegisterDialog;

final class CashOutRunnable implements Runnable {

	private int invoiceId;
	private InvoiceModule owner;

	CashOutRunnable(InvoiceModule module, int invoiceId) {
		owner = module;
		this.invoiceId = invoiceId;
	}

	@Override
	public final void run() {
		Document2 invoice;
		String menuText = "Problem beim Kassieren";
		Status status;
		status = new Status();
		// Both checks add to one Status and are reported together; the lookup still runs for a
		// non-positive id.
		if (invoiceId <= 0) {
			status.addError("Keine Rechnung zum Kassieren ausgewählt");
		}
		invoice = Document2.findById(invoiceId);
		if (invoice == null || invoice.docType != 1) {
			status.addError("Keine gültige Rechnung");
		}
		if (status.hasErrors()) {
			MsgStatus.msg(menuText, status);
			return;
		}
		CashRegister register;
		ArrayList<CashRegister> cashRegisters = CashRegister.loadAll(status);
		if (TList.isEmpty(cashRegisters) || status.hasErrors()) {
			status.addError("Kassendaten können nicht geladen werden");
			MsgStatus.msg(menuText, status);
		} else {
			if (cashRegisters.size() == 1) {
				register = cashRegisters.get(0);
			} else {
				XOptions options;
				options = new XOptions("Kasse wählen");
				XOption option;
				boolean first = false;
				for (CashRegister c : cashRegisters) {
					// The option id is the list index, so the chosen value maps straight back
					// through get(index).
					option = options.addOption(cashRegisters.indexOf(c), c.getLabel(false), c.name);
					// Focus goes to the first register that is not a test register.
					if (!first && !c.isTestRegister()) {
						first = true;
						option.requestFocus();
					}
				}
				options.addOptionCancel(null);
				int index = options.getOption("Kasse wählen");
				// A negative result means the choice was cancelled, and the method returns without
				// a message.
				if (index < 0) {
					return;
				}
				register = cashRegisters.get(index);
			}
			if (status.hasErrors()) {
				MsgStatus.msg(menuText, status);
				return;
			}
			CashRegisterDialog dialog = new CashRegisterDialog();
			CashRegister _register = register;
			Document2 _invoice = invoice;
			// payInvoice is deferred until the JavaFX window has actually been shown.
			dialog.addEventHandler(WindowEvent.WINDOW_SHOWN, ev -> {
				dialog.payInvoice(_register, _invoice);
			});
			dialog.open(register);
			SwingUtilities.invokeLater(() -> {
				// Rechnung in der Liste auswählen
				owner.selectRow(invoice.id);
			});
		}
	}

}
