/*
 * Opens a new text module editor each time an action event arrives; the event itself is ignored.
 */
package app.billing;

import app.invoice.ui.TextModuleEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoopActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
        new TextModuleEditor();
    }
}
