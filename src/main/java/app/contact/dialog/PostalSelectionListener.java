/*
 * Copies the place picked in the postal list back into the panel's bound fields: name, postal
 * code, place name, and longitude and latitude with four decimals.
 */
package app.contact.dialog;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import Tools.files.NumberFormatter;

final class PostalSelectionListener implements ListSelectionListener {

    /**
     * @see #valueChanged(javax.swing.event.ListSelectionEvent) 
     */
    private PostalSearchPanel panel;

    PostalSelectionListener(PostalSearchPanel p) {
        this.panel = p;
    }

    
    @Override
    public final void valueChanged(ListSelectionEvent l) {
        final PostalEntry entry;
        if ((entry = (PostalEntry) panel.postalList.getSelectedValue()) == null) {
            return;
        }

        // The name and coordinate fields may be unset, since the coordinates are bound only
        // through bindCoordinateFields, so they are null-checked; the postal and city fields are
        // written unconditionally.
        if (panel.nameField != null) {
            panel.nameField.setText(entry.name1);
        }
        panel.postalField.setText(entry.postalCode);
        panel.cityField.setText(entry.placeName);

        if (panel.longitudeField != null) {
            panel.longitudeField.setText(NumberFormatter.formatFixed(entry.longitude, 4));
        }
        if (panel.latitudeField != null) {
            panel.latitudeField.setText(NumberFormatter.formatFixed(entry.latitude, 4));
        }
    }

}
