/*
 * Hands every key press, unfiltered, to DateDialog.resultsKeyPressed, so the dialog decides which
 * keys matter and what they do.
 */
package app.dates.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class AnniversaryKeyPressAdapter extends KeyAdapter {

	private DateDialog owner;
	
	AnniversaryKeyPressAdapter(DateDialog owner) {
		this.owner = owner;
	}
	
	public final void keyPressed(KeyEvent e) {
		owner.resultsKeyPressed(e);
	}
}
