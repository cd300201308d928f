/*
 * Shows a list dialog with the question and candidates, and sets result to the picked contact's
 * id, leaving it unchanged when nothing is picked.
 */
package app.importer;

import Tools.SwingTask;
import Tools.dialogs.ListDialog;

import app.contacts.Contact;

import java.util.ArrayList;

final class ContactSelectTask extends SwingTask
{
	private String question;
	private ArrayList candidates;
	
	ContactSelectTask(String question,ArrayList options)
	{
		this.question = question;
		this.candidates = options;
	}

	@Override
	public final void run()
	{
		Contact select = (Contact)ListDialog.choose(question,candidates);
		if (select!=null) this.result = select.id;
	}
}
