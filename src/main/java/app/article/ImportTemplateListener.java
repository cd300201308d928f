/*
 * Lets the user pick a file and shows its text as the panel's template, which also marks that text
 * to be saved.
 */
package app.article;

import Tools.files.FileTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class ImportTemplateListener implements ActionListener
{
	private TemplatePanel panel;
	
	ImportTemplateListener(TemplatePanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		File file = FileTools.chooseOpenFile(null, null, false);
		// A null choice, or anything that is not a regular file, ends the action and leaves the
		// panel unchanged.
		if (file == null || !file.isFile())
			return;
		
		String html = FileTools.readTextFile(file, null);
		panel.showHtml(html);
	}
}
