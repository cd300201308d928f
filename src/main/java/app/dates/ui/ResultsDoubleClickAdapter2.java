package app.dates.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ResultsDoubleClickAdapter2 extends MouseAdapter {

	private DateDialog owner;
	
	ResultsDoubleClickAdapter2(DateDialog owner) {
		this.owner = owner;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2)
			owner.resultsDoubleClicked(e, 0);
	}
}
