/*
 * Dialog that assigns a set of contacts to contact groups, or removes them from groups, in bulk.
 * load lists every group as one OverwriteChoicePanel row followed by a separator inside a scrolled
 * vertical list, and keeps those rows. save then reads each row's choice and applies it to every
 * contact id given to the constructor. If no groups exist, load only shows a message and save
 * stores nothing.
 */
package app.contact.dialog;

import org.jdesktop.swingx.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import system.tools.TList;
import Tools.dialogs.BaseForm;
import Tools.files.ButtonFactory;
import app.contacts.ContactGroup;
import app.actions.AppActions;

/**
 * Dialog zum Bearbeiten der Kontaktgruppen einer Liste von Ansprechpartnern
 */
public final class GroupAssignDialog extends BaseForm
{
	private JLabel titleLabel;
    private JPanel listPanel;
	private JScrollPane scrollPane;

	/**
	 * Holds a reference to the caller's list rather than a copy; its size goes into the title, and
	 * each id is handled once per changed group.
	 */
	private ArrayList<Integer> contactIds;
	/**
	 * Stays null when no groups exist, which save treats as nothing to store.
	 */
	private ArrayList<OverwriteChoicePanel> rows;

	/**
	 * Erzeugt einen neuen Dialog
	 * 
	 * @param contactIds Liste von IDs der Kontakte
	 */
    public GroupAssignDialog(ArrayList<Integer> contactIds)
    {
		this.titleLabel = new JLabel();
    	this.scrollPane = new JScrollPane();
    	this.listPanel = new JPanel();
		
		this.setLayout(new BorderLayout());

		this.titleLabel.setFont(new Font("Tahoma", 1, 14));
		this.titleLabel.setText("Titeltext");
		this.titleLabel.addMouseListener(new GroupAssignTitleListener(this));
		this.add(this.titleLabel, BorderLayout.PAGE_START);

		this.listPanel.setLayout(new VerticalLayout());
		this.scrollPane.setViewportView(this.listPanel);

		this.add(this.scrollPane, BorderLayout.CENTER);
		
		this.contactIds = contactIds;
    }

    @Override
    protected final String getTitle()
    {
        return "Gruppen zuweisen";
    }

    @Override
    protected final boolean save()
    {
		int state;

		if (this.rows == null)
			return true; // keine Gruppen vorhanden

    	// Speichern: 1 = zuweisen, 0 = entfernen
		for (OverwriteChoicePanel row : this.rows)
		{
			// Choices below zero are skipped. A row with choice 1 and three contact ids makes
			// three assign calls for that group, and choice 0 makes three unassign calls. Any
			// other non-negative value does nothing.
			if ((state = row.getChoice()) >= 0)
			{
				if (state == 1)
				{
					for (Integer integer : this.contactIds)
			    		ContactGroup.assign(integer.intValue(), row.getContact().groupId);
				}
				else if (state == 0)
				{
					for (Integer integer : this.contactIds)
			    		ContactGroup.unassign(integer.intValue(), row.getContact().groupId);
				}
			}
		}

        return true;
    }

    @Override
    protected final int getFormType()
    {
		return 9;
    }
    
    @Override
    protected final void load()
    {
    	ArrayList<ContactGroup> groups;
    	
    	ButtonFactory.setFastScroll(this.scrollPane);
    	// Replaces the placeholder text set in the constructor.
    	this.titleLabel.setText("Gruppen zuweisen für " + this.contactIds.size() + " Kontakte");
    	
    	if (TList.isEmpty(groups = ContactGroup.listAll()))
    		AppActions.showMessage("Gruppen zuweisen", "Es sind noch keine Gruppen vorhanden.");
    	else
    	{
    		this.rows = new ArrayList<OverwriteChoicePanel>();
    		
    		for (ContactGroup group : groups)
    		{
    	    	OverwriteChoicePanel row;
    	    	
    			(row = new OverwriteChoicePanel()).setContact(group);
    			this.rows.add(row);

    			this.listPanel.add(row);
    			this.listPanel.add(new JSeparator());
    		}
    	}
    }
}
