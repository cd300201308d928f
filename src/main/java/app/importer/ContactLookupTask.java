/*
 * Opens the contact dialog for a name on the event dispatch thread. When the dialog reports a
 * positive continue number, that contact is opened in a frame, and result is set only if the
 * dialog was saved.
 */
package app.importer;

import Tools.SwingTask;
import Tools.gui.forms.DialogLauncher;

import app.actions.AppActions;
import app.contact.dialog.ContactDialog;
import app.contact.dialog.ContactFrame;
import app.ui.WaitCursor;

final class ContactLookupTask extends SwingTask
{
	private String contactName;
	ContactLookupTask(String name)
	{
		this.contactName = name;
	}

	@Override
	public final void run()
	{
		// open contact dialog
		ContactDialog dialog = new ContactDialog(contactName);
		// straight to contact frame?
		int continueNumber = dialog.getContinueNumber();
		if (continueNumber>0)
		{
			DialogLauncher.open(WaitCursor.getMainFrame(),ContactFrame.class,AppActions.loadContact(continueNumber),true,null,true);
		}
		if (dialog.isSaved())
			this.result = dialog.getNumber();
	}
}
