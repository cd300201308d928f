/*
 * Empties the postal search list of a PostalSearchPanel whenever the country combo box fires an
 * action, so hits from the previous country are no longer offered.
 */
package app.contact.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

final class CountryChangeListener implements ActionListener {

    /**
     * @see #actionPerformed(java.awt.event.ActionEvent) 
     */
    private PostalSearchPanel panel;

    CountryChangeListener(PostalSearchPanel p) {
        this.panel = p;
    }
    
    
    /**
     * Leert die Liste bei einem Wechsel.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.postalList.setModel(new DefaultListModel());
    }

}
