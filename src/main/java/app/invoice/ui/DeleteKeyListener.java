package app.invoice.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * {@link KeyListener} für die Entf- und Rücktaste in der Rechnungsliste
 */
final class DeleteKeyListener extends KeyAdapter
{
	/**
	 * Referenz auf das aufrufende Fenster: {@link InvoiceStatusPanel}
	 */
	private InvoiceStatusPanel owner = null;

	/**
	 * Konstruktor
	 * @param owner	{@link InvoiceStatusPanel}
	 */
	DeleteKeyListener(final InvoiceStatusPanel owner)
	{
		this.owner = owner;
	}

	@Override
	@SuppressWarnings("boxing")
	public final void keyReleased(final KeyEvent e)
	{
		if ((e.getKeyCode() == KeyEvent.VK_DELETE) || (e.getKeyCode() == KeyEvent.VK_BACK_SPACE))
		{
			// Removes every selected invoice, not only the focused one. getSelectedValues returns
			// an array, so removing elements inside the loop does not disturb iteration.
			for (Object item : this.owner.invoiceList.getSelectedValues())
				this.owner.listModel.removeElement(item);
		}
	}
}
