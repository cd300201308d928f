/*
 * Copies the HTML source shown in the template panel to the system clipboard, and does nothing
 * when the source pane is empty.
 */
package app.article;

import Tools.Strings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyTemplateListener implements ActionListener
{
	private TemplatePanel panel;
	
	CopyTemplateListener(TemplatePanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (!panel.sourcePane.getText().isEmpty())
			Strings.copyToClipboard(panel.sourcePane.getText());
	}
}
