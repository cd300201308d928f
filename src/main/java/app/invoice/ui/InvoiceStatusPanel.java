/*
 * Builds a form where invoice numbers are scanned or typed in, collected in a list and then all
 * given the chosen status in one save. EnterKeyListener looks up each number and calls addInvoice,
 * which rejects documents whose id is already listed and colours the number field to show the
 * outcome; DeleteKeyListener removes the selected rows. Both listeners work on the package-private
 * fields here. listModel and defaultBackground are set only in load, so load must run before any
 * key event or save.
 */
package app.invoice.ui;

import java.awt.Color;
import java.awt.Font;
import java.util.Calendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import app.billing.Document2;
import Tools.dialogs.BaseForm;
import Tools.dialogs.MessageBox;

/**
 * Tool zum Setzen des Status für mehrere Rechnungen auf einmal
 */
public final class InvoiceStatusPanel extends BaseForm
{
	private JComboBox statusCombo;
	/**
	 * Package-private so EnterKeyListener can read the number and set the feedback colour.
	 */
	JTextField invoiceNoField;
	private JLabel invoiceNoLabel;
	private JLabel statusLabel;
	private JLabel infoLabel;
	private JScrollPane scrollPane;

	JLabel messageLabel;
	JList invoiceList;

	/**
	 * Captured in load before any colouring; EnterKeyListener restores it on keys other than
	 * Enter.
	 */
	Color defaultBackground;

	/**
	 * Liste der erfassten Rechnungen
	 */
	DefaultListModel listModel;

	/**
	 * Konstruktor
	 */
	public InvoiceStatusPanel()
	{
		this.scrollPane = new JScrollPane();
		this.invoiceList = new JList<>();
		this.invoiceNoField = new JTextField();
		this.invoiceNoLabel = new JLabel();
		this.statusCombo = new JComboBox<>();
		this.statusLabel = new JLabel();
		this.messageLabel = new JLabel();
		this.infoLabel = new JLabel();

		this.invoiceList.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
		this.invoiceList.addKeyListener(new DeleteKeyListener(this));
		this.scrollPane.setViewportView(this.invoiceList);
		this.invoiceNoField.setFont(new Font("Tahoma", Font.BOLD, 14)); // NOI18N
		this.invoiceNoField.addKeyListener(new EnterKeyListener(this));

		this.invoiceNoLabel.setText("Rechnungs-Nr.");
		this.statusCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Bezahlt",
			"Versendet", "Bezahlt und versendet" }));
		// Index 2, paid and shipped, is preselected, so save applies both actions unless the user
		// changes it.
		this.statusCombo.setSelectedIndex(2);
		this.statusLabel.setText("Status setzen");
		this.messageLabel.setFont(new Font("Tahoma", Font.ITALIC, 11)); // NOI18N
		this.messageLabel.setText("Rechnungs-Nr. mit Barcode-Scanner einscannen oder eingeben");
		this.infoLabel.setText("Info");

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
			layout.createSequentialGroup().addContainerGap().addGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
					this.scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 479,
					Short.MAX_VALUE).addGroup(
					layout.createSequentialGroup().addComponent(this.statusLabel).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(this.statusCombo, 0, 409,
						Short.MAX_VALUE)).addGroup(
					layout.createSequentialGroup().addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
							this.invoiceNoLabel, GroupLayout.Alignment.TRAILING).addComponent(
							this.infoLabel, GroupLayout.Alignment.TRAILING)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
							this.messageLabel, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE).addComponent(
							this.invoiceNoField, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE)))).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
			layout.createSequentialGroup().addContainerGap().addGroup(
				layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
					this.invoiceNoField, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE).addComponent(
					this.invoiceNoLabel)).addGap(5, 5, 5).addGroup(
				layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
					this.messageLabel).addComponent(this.infoLabel)).addPreferredGap(
				LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.scrollPane,
				GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE).addPreferredGap(
				LayoutStyle.ComponentPlacement.RELATED).addGroup(
				layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.statusLabel).addComponent(
					this.statusCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE)).addContainerGap()));
	}

	@Override
	protected final String getTitle()
	{
		return "Status für mehrere Rechnungen ändern";
	}

	@Override
	protected final int getFormType()
	{
		return 4;
	}

	@Override
	protected final boolean save()
	{
		final int qty = this.listModel.getSize();
		// With no collected invoices a message is shown, false is returned and nothing is changed.
		if (qty == 0)
		{
			MessageBox.show("Keine Rechnung ausgewählt");
			return false;
		}
		final int selected = this.statusCombo.getSelectedIndex();
		for (int i = 0; i < qty; i++)
		{
			final Document2 doc = (Document2)this.listModel.get(i);
			// The status index selects the actions: 0 only pays, 1 only sets the shipping date and
			// saves, 2 does both. For example, with index 2 each document gets pay(), then a
			// current shipping date, then save().
			if (selected == 0 || selected == 2)
				doc.pay();
			if (selected == 1 || selected == 2)
			{
				// Each document gets its own Calendar holding the date and time at which the loop
				// reaches it.
				doc.shippingDate = Calendar.getInstance();
				doc.save();
			}
		}
		return true;
	}

	@Override
	protected final void load()
	{
		// Stored before the field is ever coloured, so later resets return to the field's original
		// colour.
		this.defaultBackground = this.invoiceNoField.getBackground();
		// A fresh model on each load replaces any previously collected invoices.
		this.listModel = new DefaultListModel<>();
		this.invoiceList.setModel(this.listModel);
	}

	/**
	 * Adds a document unless one with the same id is already listed, found by a linear scan. Green
	 * marks an addition; yellow marks a duplicate and leaves the list unchanged.
	 */
	final void addInvoice(final Document2 doc)
	{
		for (int i = 0; i < this.listModel.size(); i++)
		{
			final Document2 currentDoc = (Document2)this.listModel.get(i);
			// Matching is by id, so scanning the same invoice twice is reported even when the
			// lookup returned a different object.
			if (currentDoc.id == doc.id)
			{
				this.messageLabel.setText(doc + " war bereits enthalten");
				this.invoiceNoField.setBackground(Color.YELLOW);
				return;
			}
		}
		this.listModel.addElement(doc);
		this.messageLabel.setText(doc + " wurde hinzugefügt");
		this.invoiceNoField.setBackground(Color.GREEN);
	}
}
