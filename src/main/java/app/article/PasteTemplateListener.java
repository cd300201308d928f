/*
 * Replaces the template panel's content with the clipboard text; going through showHtml also marks
 * that content to be saved.
 */
package app.article;

import Tools.Strings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PasteTemplateListener implements ActionListener
{
	private TemplatePanel panel;
	
	PasteTemplateListener(TemplatePanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		panel.showHtml(Strings.getClipboardText());
	}
}
