/*
 * Shows a small borderless popup that lists the full names of a contact's persons as HTML. The
 * constructor wraps a read-only, non-focusable, non-opaque text pane in a scroll pane without
 * scroll bars, and mouse presses on the pane are redispatched to the window itself. showContact
 * then loads the contact, fills the pane and shows or hides the window.
 */
package app.contact.dialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JWindow;

import Tools.files.DetailBuilder;
import app.contacts.Contact;
import app.contacts.Person;
import app.actions.AppActions;

/**
 * Fenster zum Anzeigen der Ansprechpartner
 */
public final class AddressPopupWindow extends JWindow
{
	private JTextPane textPane;
	private JScrollPane scrollPane;

	/**
	 * Id passed to the last showContact call; it is stored before loading, so a contact that
	 * failed to load or had no persons is not loaded again when the same id is requested again.
	 */
	private int currentId;

	/**
	 * Erzeugt das Fenster
	 */
	public AddressPopupWindow(Window owner)
	{
		super(owner);
		this.scrollPane = new JScrollPane();
		this.textPane = new JTextPane();

		this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

		this.textPane.setBorder(null);
		this.textPane.setContentType("text/html");
		this.textPane.setEditable(false);
		this.textPane.setFocusable(false);
		this.textPane.setOpaque(false);
		// Presses on the text pane are redispatched to this window through
		// AddressPopupMouseListener.
		this.textPane.addMouseListener(new AddressPopupMouseListener(this));
		this.scrollPane.setViewportView(this.textPane);

		this.getContentPane().add(this.scrollPane, BorderLayout.CENTER);
		// Fixed initial size of 150 by 50 pixels at the origin; showContact neither resizes nor
		// moves the window.
		this.setBounds(0, 0, 150, 50);
	}

	/**
	 * Lädt die Ansprechpartner eines Kontaktes und zeigt diese an
	 * 
	 * @param contactId ID des Kontaktes
	 */
	public final void showContact(int contactId)
	{
		Contact contact;

		if (contactId == this.currentId)
			return;

		this.currentId = contactId;

		if ((contact = AppActions.loadContact(contactId)) == null)
		{
			this.setVisible(false);
			return;
		}

		ArrayList<Person> persons;

		// A null or empty person list hides the popup instead of showing an empty pane.
		if ((persons = contact.getPersons()) == null || persons.isEmpty())
			this.setVisible(false);
		else
		{
			DetailBuilder detailBuilder;

			detailBuilder = new DetailBuilder(3);

			for (Person person : persons)
				detailBuilder.addText(person.getFullName());

			detailBuilder.writeTo(this.textPane);

			this.setVisible(true);
		}
	}
}
