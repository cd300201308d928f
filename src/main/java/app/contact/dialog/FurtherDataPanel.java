/*
 * Tab that lists further contacts of the model contact in a single DetailPanel filling a
 * BorderLayout.
 */
package app.contact.dialog;

import java.awt.BorderLayout;

import Tools.gui.forms.FormTab;
import Tools.fields.DetailPanel;
import app.contacts.Contact;

/**
 * Panel für die weiteren Contactdaten (andere Kontakte)
 * 
 */
public final class FurtherDataPanel extends FormTab
{
	/**
	 * Null until initView runs, so clear, reload and saveData depend on initView having been
	 * called first.
	 */
	private DetailPanel contactsList;
	
	public FurtherDataPanel()
	{
		this.setLayout(new BorderLayout());
	}

	@Override
	protected final void initView()
	{
        this.contactsList = new DetailPanel("Kontakte");
        this.add(this.contactsList);
	}

	@Override
	protected final void clear()
	{
		this.contactsList.clear();
	}

	@Override
	protected final void reload()
	{
		Contact contact;

    	contact = (Contact) this.getModel();
		// The model must be a Contact, and its id selects what the panel loads.
		this.contactsList.load(contact.id);
	}

	/** Speichert die eigenen Felder beim Speichern des Kontakts */
	@Override
	protected final void saveData()
	{
		this.contactsList.refresh();
	}

	@Override
	protected final String getTitle()
	{
		return "Weitere\nDaten";
	}
}
