package app.contact.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener für Klicks auf die Überschrift
 */
final class GroupAssignTitleListener extends MouseAdapter
{
	private GroupAssignDialog owner;

	/**
	 * Erzeugt einen neuen Listener
	 */
	GroupAssignTitleListener(GroupAssignDialog owner)
	{
		// Keeps the dialog whose title label this listener is attached to.
		this.owner = owner;
	}

	@Override
	public final void mouseClicked(MouseEvent event)
	{
	}
}
