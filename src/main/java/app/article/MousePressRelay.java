/*
 * Reacts only to mouse presses, handing each to the editor's mousePressed; MouseAdapter leaves
 * other mouse events empty.
 */
package app.article;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MousePressRelay
extends MouseAdapter
{
	private ArticleEditor editor;

	MousePressRelay( ArticleEditor editor )
	{
		this.editor = editor;
	}

	public final void mousePressed( MouseEvent e )
	{
		this.editor.mousePressed(e);
	}
}
