/*
 * Handles link clicks in the overview info pane. Only activated events are handled. The link
 * description is turned into an int, and a Vehicle with that id is looked up and passed with
 * VehicleListPanel and the owner's context to DialogLauncher.open, with the main frame as parent.
 * When that call returns true, the owner's info pane is rebuilt.
 */
package app.contact.dialog;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import Tools.files.NumberFormatter;
import Tools.gui.forms.DialogLauncher;
import app.ui.WaitCursor;
import app.vehicle.Vehicle;
import app.ui.input.VehicleListPanel;

/**
 * Listener zum Anzeigen der Verlinkten Objekte
 */
final class OverviewLinkListener implements HyperlinkListener
{
	private OverviewPanel owner;

	/**
	 * Erzeugt einen neuen Listener
	 */
	OverviewLinkListener(OverviewPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void hyperlinkUpdate(HyperlinkEvent event)
	{
		Vehicle vehicle;

		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			// Fahrzeug
			if ((vehicle = Vehicle.findById(NumberFormatter.toInt(event.getDescription()))) != null)
			{
				if (DialogLauncher.open(WaitCursor.getMainFrame(), VehicleListPanel.class, vehicle, false, null, this.owner.getContext()))
					this.owner.updateInfo();
			}
		}
	}
}
