package app.contact.dialog;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import app.contacts.ContactGroup;

/**
 * Ein Panel, das zu einem Kontakt die Auswahl "unverändert", "ja" oder
 * "nein" anbietet.
 */
public final class OverwriteChoicePanel extends JPanel {

    /**
     * Stays null until setContact is called with a non-null contact.
     */
    private ContactGroup contact;
    
    public OverwriteChoicePanel() {
        initComponents();
    }

    
    /**
     * Setzt den Kontakt und zeigt dessen Namen an. Bei null passiert nichts.
     * 
     * @param contact Der anzuzeigende Kontakt.
     */
    public final void setContact(ContactGroup contact) {
        if(contact == null) {
            return;
        }
        this.contact = contact;
        label.setText(this.contact.name);
    }
    

    /**
     * Liefert die getroffene Auswahl.
     * 
     * @return 1 für "ja", 0 für "nein", -1 für "unverändert".
     */
    public final int getChoice() {
        // All three buttons share one group and keep starts selected, so exactly one is selected
        // at all times; -1 therefore means keep.
        if(yesButton.isSelected()) {
            return 1;
        }
        else if (noButton.isSelected()) {
            return 0;
        }
        else {
            return -1;
        }
    }

    
    /**
     * Liefert den gesetzten Kontakt.
     */
    public final ContactGroup getContact() {
        return this.contact;
    }
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        group = new ButtonGroup();
        label = new JLabel();
        keepButton = new JRadioButton();
        yesButton = new JRadioButton();
        noButton = new JRadioButton();

        // GridLayout(1, 0) gives one row with as many columns as there are components: the name,
        // then the three choices.
        setLayout(new GridLayout(1, 0));

        label.setText("Name");
        add(label);

        group.add(keepButton);
        // Keep is the default, so getChoice returns -1 until the user picks something else.
        keepButton.setSelected(true);
        keepButton.setText("unverändert");
        add(keepButton);

        group.add(yesButton);
        yesButton.setText("ja");
        add(yesButton);

        group.add(noButton);
        noButton.setText("nein");
        add(noButton);
    }// </editor-fold>//GEN-END:initComponents

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup group;
    private JLabel label;
    private JRadioButton yesButton;
    private JRadioButton noButton;
    private JRadioButton keepButton;
    
    
}
