/*
 * Stores the auto-sender checkbox state as a user setting on each click, under the key the options
 * panel reads when loading.
 */
package app.label.ui;

import Control.database.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AutoSenderListener  implements ActionListener{
	private LabelOptionsPanel options;
	AutoSenderListener(LabelOptionsPanel o){ this.options = o; }
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		Settings.saveUserValue("CB_EtikettAutoAbsender", Boolean.valueOf(options.autoSenderItem.isSelected()) );
	}

}
