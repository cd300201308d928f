/*
 * Runs a postal code or place lookup on each key release in the postal or city field of a
 * PostalSearchPanel and fills the panel's list with the hits, ordered by place name. The selected
 * country name is turned into an ISO2 code, with DE used when no country is chosen. The geo
 * database is opened again only when that code differs from the last one opened. Countries whose
 * database could not be opened are recorded on the panel and skipped on later keystrokes.
 */
package app.contact.dialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultListModel;

import app.actions.AppActions;
import Tools.QueryBuilder;
import system.status.Status;
import system.tools.TCountries;
import system.tools.TString;

final class PostalKeyListener extends KeyAdapter {

    /**
     * @see #keyReleased(java.awt.event.KeyEvent) 
     */
    private PostalSearchPanel panel;

    PostalKeyListener(PostalSearchPanel p) {
        this.panel = p;
    }
    
    @Override
    public final void keyReleased(KeyEvent e) {
        final String country  = (String)panel.countryBox.getSelectedItem();
        final String ISO2     = TString.isEmpty(country) ? "DE" : TCountries.getCodeByCountryName(country, new Status());
        final String postal   = panel.postalField.getText().trim();
        final String ort      = panel.cityField.getText().trim();

        final DefaultListModel tm = new DefaultListModel();
        // Only the focused field is tested, so an empty city field does not clear the list while a
        // postal code is being typed.
        if(panel.postalField.hasFocus() && postal.isEmpty() ||
           panel.cityField.hasFocus() && ort.isEmpty()) {
            panel.postalList.setModel(tm);
            return;
        }

        /* 
           Die Ortsdatenbank wird nur neu geöffnet, wenn sich das Land
           gegenüber dem zuletzt geöffneten geändert hat.
        */
        Boolean b = (Boolean)panel.checkedCountries.get(ISO2);
        // Any country not yet recorded as unusable is checked. A null code fails, the last opened
        // code reuses panel.resultCursor, and any other code opens its own database and becomes
        // lastCountry.
        if (b == null || b) {
            if (ISO2 == null) {
                b = false;
            }
            else if (TString.equals(ISO2, true, panel.lastCountry)) {
                b = true;
            }
            else {
                panel.resultCursor = AppActions.openGeoDatabase(ISO2);
                panel.lastCountry = ISO2;
                b = panel.resultCursor != null;
            }

            if (!b) { // nicht nutzbare Länder merken
                panel.checkedCountries.put(ISO2, b);
            }
        }

        if(b != null && b) {
            final QueryBuilder qb = new QueryBuilder("geoname");
            if(panel.postalField.hasFocus()) {
                if(!postal.isEmpty()) {
                    qb.addCondition("postalcode LIKE '" + postal.replace("'", "''") + "%'", false);
                }
            }
            else if(panel.cityField.hasFocus()) {
                if(!ort.isEmpty()) {
                    qb.addLike("placename", ort);
                }
            }
            qb.orderBy("PLACENAME");
            panel.resultCursor.runStatement(qb.build());

            while(panel.resultCursor.next2()) {
                final PostalEntry e2 = new PostalEntry();
                e2.postalCode   = panel.resultCursor.getText("postalcode");
                e2.placeName    = panel.resultCursor.getText("placename");
                e2.name1        = panel.resultCursor.getText("name1");
                e2.longitude    = panel.resultCursor.getBigDecimal("longitude");
                e2.latitude     = panel.resultCursor.getBigDecimal("latitude");
                tm.addElement(e2);
            }
            panel.postalList.setModel(tm);
        }
    }

}
