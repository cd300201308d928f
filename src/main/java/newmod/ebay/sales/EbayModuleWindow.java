/*
 * Swing module window that hosts JavaFX content in a JFXPanel. loadData queues WindowInitializer
 * on the JavaFX thread to fill the panel, and the other hooks do nothing.
 */
package newmod.ebay.sales;

import app.ui.ModulePanel;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

/**
 * Eigenes Fenster für eBay
 */
public class EbayModuleWindow extends ModulePanel {

	/**
	 * This field is package-private so WindowInitializer can add the panel to the window and set
	 * its scene.
	 */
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
	public final void setActionsEnabled(final boolean active) {
	}

	@Override
	protected final void loadData() {
		// The EbayModulePane and its Scene are JavaFX objects, so they are built through
		// Platform.runLater on the FX application thread.
		Platform.runLater(new WindowInitializer(this));
	}

}
