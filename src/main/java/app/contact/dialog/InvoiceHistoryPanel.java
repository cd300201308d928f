/*
 * Tab that shows a read-only table of invoice item rows for the current contact. The constructor
 * sets up the table with an empty model, drag support and the double-click listener. initView
 * binds a DataTable to the table with its source view and columns, and reload filters that source
 * on the contact id and reloads it. The DataTable is package-visible so the mouse listener can
 * read the selected row id.
 */
package app.contact.dialog;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

import Tools.QueryBuilder;
import Tools.gui.forms.FormTab;
import Tools.gui.table.DataTable;
import Tools.table.AlignedRenderer;
import app.contacts.Contact;
import app.invoice.ShippingUtils;

/**
 * Panel für die Faktura-Historie
 * 
 */
public final class InvoiceHistoryPanel extends FormTab
{
	private JScrollPane scrollPane;
	private JXTable table;
	/**
	 * Package-private so InvoiceHistoryMouseListener can read the selected id; it is null until
	 * initView runs.
	 */
	DataTable columns;
	
	public InvoiceHistoryPanel()
    {		
		this.scrollPane = new JScrollPane();
		this.table = new JXTable();
		
		this.setLayout(new BorderLayout());

		// Tabelle
		this.table.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
		this.table.setDragEnabled(true);
		this.table.setEditable(false);
		this.table.addMouseListener(new InvoiceHistoryMouseListener(this));
		this.scrollPane.setViewportView(this.table);

		this.add(this.scrollPane, BorderLayout.CENTER);
    }

	@Override
	protected final void initView()
	{
		this.columns = new DataTable("FakturaVerlauf");
	    this.columns.setTable(this.table);
		this.columns.setSource("R_POSITIONEN_VIEW", null);
		this.columns.addColumn("TYP", "Typ", true);
		// The TYP column takes its displayed items from the delivery types returned by
		// ShippingUtils.
		this.columns.setColumnItems("TYP", ShippingUtils.getDeliveryTypes(false));
		this.columns.addColumn("NR_DOK", "Nr.", true);
		this.columns.addColumn("DATUM", "Datum", true);
		this.columns.addColumn("VERSAND_DATUM", "Versand", false);
	    this.columns.addRenderedColumn("MENGE", "Menge", true, new AlignedRenderer(3), null);
		this.columns.addRenderedColumn("NETTO_GESAMT", "Gesamt Netto", false, new AlignedRenderer(1), null);
		this.columns.addRenderedColumn("BRUTTO_GESAMT", "Gesamt Brutto", false, new AlignedRenderer(1), null);
		this.columns.addColumn("ARTIKELNR", "Art.-Nr.", false);
		this.columns.addColumn("HERSTELLER", false);
		this.columns.addColumn("BEZEICHNUNG", true);
		this.columns.addColumn("ZUSATZTEXT", false);
	}

	@Override
	protected final void clear()
	{
	}

	@Override
	protected final void reload()
	{
		Contact contact;
		QueryBuilder query;
		
		contact = (Contact) this.getModel();
		query = new QueryBuilder();
		
		// Only rows whose ID_KONTAKT equals the model contact's id are loaded, and the filter is
		// rebuilt on each reload.
		query.addCondition("ID_KONTAKT", "=", contact.id);
		this.columns.setFilter(query.build());
		this.columns.reload();
	}

	@Override
	protected final String getTitle()
	{
		return "Faktura-\nVerlauf";
	}
}
