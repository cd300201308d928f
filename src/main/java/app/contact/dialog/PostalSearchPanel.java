package app.contact.dialog;

import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;

import Control.database.QueryResult;

/**
 * Das Panel, hinter dem sich die Suchoberfläche für Postleitzahlen und Orte
 * verbirgt. Diese arbeitet direkt mit der Datenbank.
 */
public final class PostalSearchPanel extends JPanel {

    /**
     * Merkt sich je Land, ob die Ortsdatenbank verwendet werden kann.
     */
    final HashMap checkedCountries;
    
    
    /** Das Land, dessen Ortsdatenbank zuletzt geöffnet wurde. */
    String lastCountry;
    
    /**
     * The map and lastCountry start empty, so the first search opens the database for its country.
     */
    public PostalSearchPanel() {
        checkedCountries = new HashMap();
        lastCountry = null;

        initComponents();
    }
    
    
    /**
     * Die Postleitzahl des Aufrufers.
     */
    JTextField postalField;
    
    /**
     * Der Ort des Aufrufers.
     */
    JTextField cityField;
    
    /**
     * Das Land des Aufrufers.
     */
    JComboBox countryBox;
    
    /**
     * Der Name des Aufrufers.
     */
    JTextField nameField;
    
    /**
     * Der Längengrad des Aufrufers.
     */
    JTextField longitudeField;
    
    /**
     * Der Breitengrad des Aufrufers.
     */
    JTextField latitudeField;
    
    
    /**
     * Die Liste der gefundenen Posteinträge.
     */
    JList postalList;
    
    /**
     * This is the cursor for the country in lastCountry; it is replaced whenever the country
     * changes.
     */
    QueryResult resultCursor;
    
    
    /**
     * Bindet die Eingabefelder an diesen Bereich.
     */
    public final void bindInputs(JTextField post, JTextField city, JTextField name, JComboBox country) {
        // Only postal code and city trigger searches. The name field is only written on selection
        // and may be null; the selection listener checks for that.
        this.cityField = city;
        this.postalField = post;
        this.nameField = name;
        this.countryBox = country;
        
        PostalKeyListener    keyl   = new PostalKeyListener(this);
        this.postalField.addKeyListener(keyl);
        this.cityField.addKeyListener(keyl);

        // Changing the country clears the results, so entries from another country are never
        // offered.
        CountryChangeListener actionl = new CountryChangeListener(this);
        this.countryBox.addActionListener(actionl);
    }
    
    
    /**
     * Bindet die Komponenten, die verwendet werden, um die Koordinaten
     * abzubilden.
     */
    public final void bindCoordinateFields(JTextField longitude, JTextField latitude) {
        // This binding is optional; without it, a selection leaves the coordinates untouched.
        this.longitudeField = longitude;
        this.latitudeField  = latitude;
    }
    
    
    

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        scrollPane = new JScrollPane();
        postalList = new JList<>();
        hiddenLabel = new JLabel();

        // With no horizontal scrollbar, long entries are cut off at the list width.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // Selecting an entry writes it back into the bound fields.
        postalList.addListSelectionListener(new PostalSelectionListener(this));
        scrollPane.setViewportView(postalList);

        hiddenLabel.setText("PLZ / Orts-Schnellwahl");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(hiddenLabel)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addComponent(hiddenLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 113, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel hiddenLabel;
    private JScrollPane scrollPane;
    // End of variables declaration//GEN-END:variables

    
}
