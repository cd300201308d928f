/*
 * Opens the cash module frame through Launcher with the flag true, deferred to the Swing event
 * thread with invokeLater.
 */
package app.invoice.ui;

import javax.swing.SwingUtilities;

import app.ui.Launcher;
import newmod.kasse.gui.CashModuleFrame;

final class OpenCashDeskRunnable implements Runnable {

	OpenCashDeskRunnable(InvoiceModule module) {
	}

	@Override
	public final void run() {
		/*
		 * Kassen-Übersicht (Kassen, Vorgänge, Auswertung) im Hauptfenster
		 */
		SwingUtilities.invokeLater(() -> Launcher.open(CashModuleFrame.class, true));
	}

}
