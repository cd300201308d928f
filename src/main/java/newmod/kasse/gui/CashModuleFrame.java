/*
 * Swing module panel holding a JavaFX panel; loadData hands it to CashModuleInitializer on the
 * JavaFX thread, which places it and fills it with the cash scene.
 */
package newmod.kasse.gui;

import app.ui.ModulePanel;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

public class CashModuleFrame extends ModulePanel {

	final JFXPanel fxPanel;
	
	public CashModuleFrame() {
		fxPanel=new JFXPanel();
		pack();
	}

	@Override
	protected final String getModuleName() {
		return "Kassen-Modul";
	}

	@Override
	protected final void loadData() {
		Platform.runLater(new CashModuleInitializer(this));
	}

	@Override
	protected final void onHide() {
		
	}

	@Override
	public final void setActionsEnabled(boolean active) {
		
	}

}
