/*
 * Prints the frame's current search results with the template chosen in the exporter, first asking
 * whether to print everything or only the marked items when a partial selection exists.
 */
package app.collector.gui;

import Tools.printing.Exporter;
import app.actions.AppActions;
import app.ui.WaitCursor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JInternalFrame;

final class PrintListener implements ActionListener {
	private JInternalFrame frame;
	private CollectorFrame parentFrame;
	private Exporter exporter;

	PrintListener(CollectorFrame parentFrame, JInternalFrame frame, Exporter exporter) {
		this.parentFrame = parentFrame;
		this.frame = frame;
		this.exporter = exporter;
	}

	public final void actionPerformed(ActionEvent e) {
		ArrayList items = this.parentFrame.resultList.getAllItems();
		if (items == null || items.isEmpty()) {
			AppActions.showMessage((String) null, "Keine Objekte zum Drucken verfügbar.");
			return;
		}

		ArrayList selectedItems = this.parentFrame.resultList.getSelectedItems();
		// The question appears only when some, but not all, items are marked. Example: with 10
		// results and 3 marked, the result -1 cancels, 1 ("Nur Auswahl") prints the 3 marked
		// items, and any other value prints all 10.
		if (!selectedItems.isEmpty() && selectedItems.size() != items.size()) {
			StringBuffer print = new StringBuffer("Was soll gedruckt werden?\n\n");
			print.append("alle Suchergebnisse (");
			print.append(items.size());
			print.append(" Objekte)\n");
			print.append("nur die markierte Auswahl (");
			print.append(selectedItems.size());
			print.append(" Objekte)\n");

			int all = AppActions.showChoiceDialog("Drucken", print.toString(), "Alles\nNur Auswahl",	1, true);
			
			if (all == -1) return;
			if (all == 1) items = selectedItems;
		}

		// The busy cursor is set on the given internal frame only for the length of the print
		// call.
		WaitCursor.setBusy(frame, true);
		AppActions.print(this.exporter.getSelectedTemplate(), items);
		WaitCursor.setBusy(frame, false);
		
	}
}
