/*
 * Refills the info dialog's extension rows each time the listened component, the extensions tab
 * panel, becomes shown.
 */
package app.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ShownListener extends ComponentAdapter {

    private InfoDialog dialog;

    ShownListener(InfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void componentShown(ComponentEvent evt) {
        dialog.fillExtensions();
    }
}
