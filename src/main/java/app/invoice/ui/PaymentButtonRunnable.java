/*
 * Builds a JavaFX scene holding a single euro button labelled for payment at the cash register,
 * installs it in the given JFXPanel, and sends clicks to the owner's openSelectedInFx.
 */
package app.invoice.ui;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import system.tools.TIcons;
import system.tools.TSize;
import system.ui.XButton;

final class PaymentButtonRunnable implements Runnable {

	private JFXPanel panel;
	private InvoiceModule owner;

	PaymentButtonRunnable(InvoiceModule owner, JFXPanel panel) {
		this.owner = owner;
		this.panel = panel;
	}

	@Override
	public final void run() {
		XButton button;
		button = new XButton(TIcons.euro, "Zahlung\nmit Kasse");
		// Caps the button at 100 pixels, scaled through TSize.
		button.setMaxWidth(TSize.scalePx(100.0));
		Scene scene;
		scene = new Scene(button);
		panel.setScene(scene);
		button.setOnAction(ev -> {
			owner.openSelectedInFx();
		});
	}

}
