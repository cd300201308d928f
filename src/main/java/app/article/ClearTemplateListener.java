/*
 * Clears the template panel by showing an empty string; because showHtml marks the content as
 * loaded, the next save removes the stored template.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearTemplateListener implements ActionListener
{
	private TemplatePanel panel;
	
	ClearTemplateListener(TemplatePanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		panel.showHtml("");
	}
}
