package app.contact.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener, der Mausklicks an das Fenster weiterleitet
 */
final class AddressPopupMouseListener extends MouseAdapter
{
	private AddressPopupWindow owner;

	/**
	 * Erzeugt einen neuen Listener
	 */
	AddressPopupMouseListener(AddressPopupWindow owner)
	{
		this.owner = owner;
	}

	@Override
	public final void mousePressed(MouseEvent event)
	{
		// Re-dispatches the press to the popup window, so clicks on the text reach the window's
		// own mouse listeners.
		this.owner.dispatchEvent(event);
	}
}
