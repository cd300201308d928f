/*
 * Reference tab that reports the ObjectRecord model's id as its reference id, together with a
 * fixed module name.
 */
package app.planning.ui;

import Tools.gui.tabs.ReferenceTab;

import app.objects.ObjectRecord;

public final class ObjectManagementTab extends ReferenceTab {
	protected final int getReferenceId() {
		ObjectRecord plrecord = (ObjectRecord) getModel();
		return plrecord.id;
	}
	
	protected final String getModuleName() {
		return "Objektverwaltung";
	}
}
