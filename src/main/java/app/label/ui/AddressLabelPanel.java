/*
 * Tab panel for address labels. The settings panel sits on the east at a preferred width of 400
 * pixels, and the label list fills the centre.
 */
package app.label.ui;

import Tools.gui.tabs.BasePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

@SuppressWarnings("serial")
public final class AddressLabelPanel extends BasePanel {

	private LabelListPanel labelList;
	private LabelSettingsPanel settingsPanel;

	public AddressLabelPanel() {
		this.settingsPanel = new LabelSettingsPanel();
		this.labelList = new LabelListPanel();
		setLayout(new BorderLayout());
		this.settingsPanel.setPreferredSize(new Dimension(400, 519));
		add(this.settingsPanel, "East");
		add(this.labelList, "Center");
	}

	@Override
	protected final void setUpTables() {
		// The list is loaded first, then the settings panel is bound to it; refresh does nothing
		// for this tab.
		this.labelList.reload();
		this.settingsPanel.bindList(this.labelList);
	}

	@Override
	protected final void refresh() {
	}

	@Override
	protected final String getTitle() {
		return "Adress-\nEtiketten";
	}

	public final LabelListPanel getLabelList() {
		return this.labelList;
	}
}
