/*
 * Handles key releases in the invoice-number field of an InvoiceStatusPanel. Enter looks up the
 * typed or scanned number and adds the document it finds; any other key resets the field colour.
 */
package app.invoice.ui;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import app.billing.Document2;

/**
 * {@link KeyListener} für die Enter-Taste
 */
final class EnterKeyListener extends KeyAdapter
{
	/** Referenz auf das {@link InvoiceStatusPanel} */
	private InvoiceStatusPanel owner;

	/**
	 * Konstruktor
	 * @param owner	{@link InvoiceStatusPanel}
	 */
	EnterKeyListener(final InvoiceStatusPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void keyReleased(final KeyEvent event)
	{
		// Resetting on every other key clears the red, yellow or green feedback from the previous
		// Enter as soon as the user types again.
		if (event.getKeyCode() != KeyEvent.VK_ENTER)
			this.owner.invoiceNoField.setBackground(this.owner.defaultBackground);
		else
		{
			final String barcode = this.owner.invoiceNoField.getText().trim();
			if (!barcode.isEmpty())
			{
				final Document2 doc = Document2.findByNumber(barcode, 1);
				if (doc == null)
				{
					this.owner.invoiceNoField.setBackground(Color.red);
					this.owner.messageLabel.setText("Rechnungs-Nr. " + barcode + " wurde nicht gefunden");
				}
				else
					this.owner.addInvoice(doc);
			}
			// The field is cleared on every Enter, found or not, so the next scan starts empty;
			// the colour stays until another key is released.
			this.owner.invoiceNoField.setText("");
		}
	}
}
