package app.contact.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Zusatz-Anzeige neben den Reitern des {@link ContactFrame}: die PLZ-/Orts-Schnellwahl zu den Anschriftsfeldern.
 * Sie erscheint, sobald eines der gebundenen Felder (PLZ, Ort) den Fokus erhält; Seiten ohne Anschrift blenden sie aus.
 */
public final class ContactAccessory extends JPanel {

    private final PostalSearchPanel postalSearch = new PostalSearchPanel();

    public ContactAccessory() {
        super(new BorderLayout());
        setPreferredSize(new Dimension(260, 300));
        add(postalSearch, BorderLayout.CENTER);
        setVisible(false);
    }

    /** Verknüpft die Schnellwahl mit den Anschriftsfeldern; Fokus auf PLZ oder Ort blendet sie ein. */
    public void bind(JTextField postal, JTextField city, JTextField region, JComboBox country,
            JTextField longitude, JTextField latitude) {
        postalSearch.bindInputs(postal, city, region, country);
        postalSearch.bindCoordinateFields(longitude, latitude);
        FocusAdapter show = new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                showAccessory();
            }
        };
        postal.addFocusListener(show);
        city.addFocusListener(show);
    }

    public void showAccessory() {
        setAccessoryVisible(true);
    }

    public void hideAccessory() {
        setAccessoryVisible(false);
    }

    private void setAccessoryVisible(boolean visible) {
        if (isVisible() != visible) {
            setVisible(visible);
            Container parent = getParent();
            if (parent != null) {
                parent.revalidate();
                parent.repaint();
            }
        }
    }
}
