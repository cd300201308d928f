/*
 * Tab that shows a read-only overview of one contact in six titled HTML panes: general data,
 * addresses, groups, persons, bank accounts and further info. The constructor only builds the
 * panes and a two-column GroupLayout. reload takes the Contact model and fills the first five
 * panes in turn with one shared DetailBuilder, which is reset between panes, and then calls
 * updateInfo. updateInfo builds the info pane with its own builder and is also called by
 * OverviewLinkListener when its dialog call returns true.
 */
package app.contact.dialog;

import Control.Main;

import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

import org.jdesktop.swingx.JXTitledPanel;

import system.tools.TList;
import Tools.files.DetailBuilder;
import Tools.gui.forms.FormTab;
import app.animal.AnimalRecords;
import app.contacts.BankAccount;
import app.contacts.Company;
import app.contacts.Contact;
import app.contacts.ContactAddress;
import app.contacts.ContactLink;
import app.contacts.Person;
import app.invoice.InvoiceSettings;
import app.vehicle.Vehicle;

/**
 * Panel für die Übersicht des Kontaktes
 * 
 */
public final class OverviewPanel extends FormTab
{
	private JXTitledPanel generalPanel;
	private JXTitledPanel addressPanel;
	private JXTitledPanel bankPanel;
	private JXTitledPanel groupsPanel;
	private JXTitledPanel personPanel;
	private JXTitledPanel infoPanel;
	
	private JScrollPane addressScroll;
	private JScrollPane bankScroll;
	private JScrollPane groupsScroll;
	private JScrollPane generalScroll;
	private JScrollPane personScroll;
	private JScrollPane infoScroll;
	
	private JTextPane addressPane;
	private JTextPane generalPane;
	private JTextPane bankPane;
	private JTextPane groupsPane;
	private JTextPane personPane;
	private JTextPane infoPane;
	
	/**
	 * Shared by reload and appendAccount; each pane's content is collected here and written out
	 * before reset clears it for the next pane.
	 */
	private DetailBuilder htmlBuilder;
	
	/**
	 * Model of the last reload; updateInfo reads its id, so updateInfo needs reload to have run
	 * first.
	 */
	private Contact contact;
	
	public OverviewPanel()
	{
		this.generalPanel = new JXTitledPanel();
		this.generalScroll = new JScrollPane();
		this.generalPane = new JTextPane();

		this.addressPanel = new JXTitledPanel();
		this.addressScroll = new JScrollPane();
		this.addressPane = new JTextPane();
		
		this.personPanel = new JXTitledPanel();
		this.personScroll = new JScrollPane();
		this.personPane = new JTextPane();

		this.groupsPanel = new JXTitledPanel();
		this.groupsScroll = new JScrollPane();
		this.groupsPane = new JTextPane();

		this.bankPanel = new JXTitledPanel();
		this.bankScroll = new JScrollPane();
		this.bankPane = new JTextPane();

		this.infoPanel = new JXTitledPanel();
		this.infoScroll = new JScrollPane();
		this.infoPane = new JTextPane();


		// Each pane below is set up the same way: HTML content, read-only and non-opaque, inside
		// its own scroll pane with container gaps around it.
		this.generalPanel.setTitle("Allgemein");

		this.generalPane.setContentType("text/html");
		this.generalPane.setEditable(false);
		this.generalPane.setOpaque(false);
		this.generalScroll.setViewportView(this.generalPane);

		GroupLayout generalPanelLayout = new GroupLayout(this.generalPanel.getContentContainer());
		this.generalPanel.getContentContainer().setLayout(generalPanelLayout);
		// Preferred sizes such as 263 wide and 190 high only set the starting size; the maximum of
		// Short.MAX_VALUE lets the scroll pane grow with its panel.
		generalPanelLayout.setHorizontalGroup(
			generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(generalPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.generalScroll, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
				.addContainerGap())
		);
		generalPanelLayout.setVerticalGroup(
			generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(generalPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.generalScroll, GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
				.addContainerGap())
		);

		this.addressPanel.setTitle("Adressen");

		this.addressPane.setContentType("text/html");
		this.addressPane.setEditable(false);
		this.addressPane.setOpaque(false);
		this.addressScroll.setViewportView(this.addressPane);

		GroupLayout addressPanelLayout = new GroupLayout(this.addressPanel.getContentContainer());
		this.addressPanel.getContentContainer().setLayout(addressPanelLayout);
		addressPanelLayout.setHorizontalGroup(
			addressPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(addressPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.addressScroll, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
				.addContainerGap())
		);
		addressPanelLayout.setVerticalGroup(
			addressPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(addressPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.addressScroll, GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
				.addContainerGap())
		);


		this.personPanel.setTitle("Personendaten");

		this.personPane.setContentType("text/html");
		this.personPane.setEditable(false);
		this.personPane.setOpaque(false);
		this.personScroll.setViewportView(this.personPane);

		GroupLayout personPanelLayout = new GroupLayout(this.personPanel.getContentContainer());
		this.personPanel.getContentContainer().setLayout(personPanelLayout);
		personPanelLayout.setHorizontalGroup(
			personPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(personPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.personScroll, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
				.addContainerGap())
		);
		personPanelLayout.setVerticalGroup(
			personPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(personPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.personScroll, GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
				.addContainerGap())
		);

		this.groupsPanel.setTitle("Gruppen");

		this.groupsPane.setContentType("text/html");
		this.groupsPane.setEditable(false);
		this.groupsPane.setOpaque(false);
		this.groupsScroll.setViewportView(this.groupsPane);

		GroupLayout groupsPanelLayout = new GroupLayout(this.groupsPanel.getContentContainer());
		this.groupsPanel.getContentContainer().setLayout(groupsPanelLayout);
		groupsPanelLayout.setHorizontalGroup(
			groupsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(groupsPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.groupsScroll, GroupLayout.DEFAULT_SIZE, 231, Short.MAX_VALUE)
				.addContainerGap())
		);
		groupsPanelLayout.setVerticalGroup(
			groupsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(groupsPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.groupsScroll, GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
				.addContainerGap())
		);

		this.bankPanel.setTitle("Bankverbindungen");

		this.bankPane.setContentType("text/html");
		this.bankPane.setEditable(false);
		this.bankPane.setOpaque(false);
		this.bankScroll.setViewportView(this.bankPane);

		GroupLayout bankPanelLayout = new GroupLayout(this.bankPanel.getContentContainer());
		this.bankPanel.getContentContainer().setLayout(bankPanelLayout);
		bankPanelLayout.setHorizontalGroup(
			bankPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(bankPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.bankScroll, GroupLayout.DEFAULT_SIZE, 231, Short.MAX_VALUE)
				.addContainerGap())
		);
		bankPanelLayout.setVerticalGroup(
			bankPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(bankPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.bankScroll, GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
				.addContainerGap())
		);

		this.infoPanel.setTitle("Weitere Informationen");

		this.infoPane.setContentType("text/html");
		this.infoPane.setEditable(false);
		this.infoPane.setOpaque(false);
		// Only the info pane reacts to links; its listener opens the vehicles that updateInfo
		// lists.
		this.infoPane.addHyperlinkListener(new OverviewLinkListener(this));
		this.infoScroll.setViewportView(this.infoPane);

		GroupLayout infoPanelLayout = new GroupLayout(this.infoPanel.getContentContainer());
		this.infoPanel.getContentContainer().setLayout(infoPanelLayout);
		infoPanelLayout.setHorizontalGroup(
			infoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(infoPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.infoScroll, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
				.addContainerGap())
		);
		infoPanelLayout.setVerticalGroup(
			infoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(infoPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.infoScroll, GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
				.addContainerGap())
		);

		// The left column stacks the general and address panels. The right side has two rows:
		// groups next to persons, and bank next to info. Groups and bank keep their preferred
		// width, while persons and info take the remaining space.
		GroupLayout mainLayout = new GroupLayout(this);
		this.setLayout(mainLayout);
		mainLayout.setHorizontalGroup(
			mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(mainLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addComponent(this.addressPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(this.generalPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(mainLayout.createSequentialGroup()
						.addComponent(this.groupsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(this.personPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addGroup(mainLayout.createSequentialGroup()
						.addComponent(this.bankPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(this.infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
				.addContainerGap())
		);
		// Vertically, the top row holds general, groups and persons and the bottom row holds
		// address, bank and info; both rows grow with the panel.
		mainLayout.setVerticalGroup(
			mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(mainLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(this.personPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(this.generalPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(this.groupsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(this.bankPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(this.addressPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(this.infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
	}

	@Override
	protected final void initView()
	{
		// When the product's short name matches, the info pane title changes to one for animal
		// ownership and breeding, which matches the sections updateInfo adds in that case.
		if (Main.getProductInfo().matchesShortName("Breeder"))
			this.infoPanel.setTitle("Tiere (Besitz / Zucht)");
	}

	@Override
	protected final void clear()
	{
	}

	/**
	 * Ladet die übergebenen Daten.
	 */
	@Override
	protected final void reload()
	{
		ContactAccessory accessory;

		// ContactAccessory ausblenden
    	if ((accessory = (ContactAccessory) getAccessory(ContactAccessory.class)) != null)
    		accessory.hideAccessory();

    	// The model must be a Contact; any other type fails here with a ClassCastException.
    	this.contact = (Contact) this.getModel();
		System.out.println(this.contact);
		
        this.htmlBuilder = new DetailBuilder(3);
		this.htmlBuilder.reset();

		// Firma
		if (this.contact.type == 1)
		{
			Company company;

			// A missing company is replaced by a fresh Company, so the calls below still have an
			// object to read from.
			if ((company = this.contact.getCompany()) == null)
				company = new Company();

			this.htmlBuilder.addLabel(company.name);
			this.htmlBuilder.addText(company.industry);
			// The cast to Object selects the addRow overload that takes an Object for the contact
			// number.
			this.htmlBuilder.addRow("Nr.", (Object) this.contact.number);
			
			this.htmlBuilder.addGap();
			
			ArrayList<ContactLink> links;
			
			// After a gap, the company contact's own communication links are listed one per text
			// line; a null result adds nothing.
			if ((links = ContactLink.findByContact(this.contact.id)) != null)
			{
				for (ContactLink link : links)
					this.htmlBuilder.addText(link.toString());
			}
		}
		// Person
		else if (this.contact.type == 2)
		{
			Person person;
			
			if ((person = this.contact.getPerson()) == null)
				person = new Person();

			// A person contact shows its own person block first, then the contact number and its
			// contact-level links.
			this.appendAccount(person);
			this.htmlBuilder.addRow("Nr.", (Object) this.contact.number);

			// Kommunikation des Kontakts
			for (Object link : ContactLink.findByContact(this.contact.id))
				this.htmlBuilder.addText(link.toString());
		}

		// Writing and then resetting keeps each pane's content separate in the shared builder.
		this.htmlBuilder.writeTo(this.generalPane);
		this.htmlBuilder.reset();

		ArrayList<ContactAddress> addresses;
		
		if ((addresses = ContactAddress.listByContact(this.contact.id)) != null)
		{
			for (ContactAddress address : addresses)
			{
				// Each address adds its label and the address formatted with line breaks between
				// its parts.
				this.htmlBuilder.addLabel(address.label);
				this.htmlBuilder.addText(address.format("\n"));
			}
		}

		this.htmlBuilder.writeTo(this.addressPane);
		this.htmlBuilder.reset();
		// The group names come from the contact as one text.
		this.htmlBuilder.addText(this.contact.getGroupNames());

		this.htmlBuilder.writeTo(this.groupsPane);
		this.htmlBuilder.reset();

		ArrayList<Person> persons;

		// When getPersons returns null, personPane is not rewritten and keeps what it showed
		// before; the reset below runs either way.
		if ((persons = this.contact.getPersons()) != null)
		{
			for (Person person : persons)
				this.appendAccount(person);
			
			this.htmlBuilder.writeTo(this.personPane);
		}
		
		this.htmlBuilder.reset();

		ArrayList<BankAccount> accounts;
		
		// Each account is shown as its title plus its print format with line breaks. bankPane is
		// written last, so no reset follows.
		if ((accounts = BankAccount.listByContact(this.contact.id)) != null)
		{
			for (BankAccount account : accounts)
			{
				this.htmlBuilder.addLabel(account.title);
				this.htmlBuilder.addText(account.formatForPrint("\n"));
			}
		}
			
		this.htmlBuilder.writeTo(this.bankPane);

		// The info pane is filled separately through updateInfo, which also runs on its own after
		// a vehicle link.
		this.updateInfo();
	}

	/**
	 * Rebuilds only the info pane from scratch with a private DetailBuilder, so it leaves
	 * htmlBuilder untouched and can be called from the link listener at any time after reload. Its
	 * sections depend on settings: breeding and ownership lists appear only for a matching product
	 * short name, and vehicles only with invoicing on and delivery note mode off.
	 */
	final void updateInfo()
	{
        DetailBuilder detailBuilder = new DetailBuilder(3);
        boolean hasBreederInfo =  false;

		if (Main.getProductInfo().matchesShortName("Breeder"))
		{
			ArrayList<AnimalRecords> list;

			// Zucht
			if ((list = AnimalRecords.getOwnedOrBred(this.contact.id, 0, true)) != null &&
				!list.isEmpty())
			{
				// The list fetched with the contact id as first argument is shown under the
				// breeding label, one record per line.
				detailBuilder.addLabel("Zucht");
				detailBuilder.addText(TList.listToString(list, "\n", true));
				hasBreederInfo = true;
			}

			// Besitz
			if ((list = AnimalRecords.getOwnedOrBred(0, this.contact.id, true)) != null &&
				!list.isEmpty())
			{
				// Two gaps separate ownership from breeding only when the breeding section was
				// added, so an ownership list on its own starts at the top.
				if (hasBreederInfo)
				{
					detailBuilder.addGap();
					detailBuilder.addGap();
				}

				// The ownership list is the one fetched with the contact id as second argument.
				detailBuilder.addLabel("Besitz");
				detailBuilder.addText(TList.listToString(list, "\n", true));
			}
		}

		// Vehicles are listed only when invoicing is enabled and delivery note mode is off.
		if (InvoiceSettings.hasInvoicing() && !InvoiceSettings.isDeliveryNote())
		{
			ArrayList<Vehicle> vehicles;

			if ((vehicles = Vehicle.findByContact(this.contact.id, false)) != null &&
				!vehicles.isEmpty())
			{
				detailBuilder.addLabel("Fahrzeuge");

				// Each vehicle is added as a link with its id; OverviewLinkListener turns the
				// activated link's description into an int vehicle id.
				for (Vehicle vehicle : vehicles)
					detailBuilder.addLink(vehicle.toString(), vehicle.id, true);
			}
		}

		// Written even when empty, so a previous contact's info is replaced.
		detailBuilder.writeTo(this.infoPane);
	}

	/**
	 * Adds one person block to htmlBuilder: the full name as label, position and department, a
	 * gap, and then the person's communication links.
	 */
	private void appendAccount(Person person)
	{
    	// eine Person
		this.htmlBuilder.addLabel(person.getFullName());
		this.htmlBuilder.addText(person.position);
		this.htmlBuilder.addText(person.department);
		
		this.htmlBuilder.addGap();

		// Verknüpfungen nur einmal laden
		if (person.links == null)
			person.links = ContactLink.findByPerson(person.id);

		// A null lookup result leaves person.links null, so the next call for this person queries
		// again; a null list adds no lines.
		ArrayList<ContactLink> links = person.links;

		if (links != null)
		{
			for (ContactLink link : links)
				this.htmlBuilder.addText(link.toString());
		}
	}

	/**
	 * Gibt den Namen des Formulars zurück
	 */
	@Override
	protected final String getTitle()
	{
		return "Übersicht";
	}
}
