package newmod.ebay.sales;

import app.ui.ModulePanel;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

/**
 * Eigenes Fenster für eBay
 */
public class EbayModuleWindow extends ModulePanel {

	final JFXPanel jfxPanel = new JFXPanel();

	/**
	 * Neue Instanz erstellen
	 */
	public EbayModuleWindow() {
		super();
		pack();
	}

	@Override
	protected final String getModuleName() {
		return "ebay-Modul";
	}

	@Override
	protected final void onHide() {
	}

	@Override
	protected final void onActiveChanged(final boolean active) {
	}

	@Override
	protected final void initFxContent() {
		Platform.runLater(new WindowInitializer(this));
	}

}
