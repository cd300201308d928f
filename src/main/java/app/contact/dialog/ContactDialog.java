package app.contact.dialog;

import org.jdesktop.swingx.VerticalLayout;

import java.awt.Component;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXTitledPanel;

import app.ui.WaitCursor;
import Tools.Strings;

/**
 * Dem Anwender wird ein Dialog vorgelegt, mit dem mehrere Adressen gleichzeitig
 * eingegeben werden können.
 */
public final class ContactDialog extends JDialog {
    
    /**
     * Without text, the contacts are taken from the clipboard. The dialog is modal, so the
     * constructor returns only after it is closed.
     */
    public ContactDialog() {
        super(WaitCursor.getMainFrame(), true);
        initComponents();
        loadContacts(null);
    }
    
    /**
     * Passing null behaves like the no-argument constructor.
     */
    public ContactDialog( String contacts ) {
        super(WaitCursor.getMainFrame(), true);
        initComponents();
        loadContacts(contacts);
    }
    
    /**
     * The dialog is shown only for trimmed text of 3 to 1000 characters. For example, "ab" or an
     * empty clipboard returns without showing anything, and entries then stays null.
     */
    private void loadContacts(String contacts) {
        if(contacts == null) {
            contacts = Strings.getClipboardText();
        }       
        if(contacts == null) {
            return;
        }
        
        /* Nur wenn 3 <= Länge <= 1000, werden die Daten geladen und der
           Dialog angezeigt.
        */
        contacts = contacts.trim();
        if(contacts.length() >= 3 && contacts.length() <= 1000) {
            contacts = contacts.trim();
            
            /* Versuche die Kontakte aufzuteilen, damit bei Multi-Line-Eingabe
               für jeden Eintrag eine eigene Zeile erzeugt wird.
             */
            final String lines[] = contacts.split("\n");
            // The entry list is created only here, once the length check has passed.
            entries = new ArrayList(); 

            // Splitting on "\n" alone leaves a trailing "\r" from Windows line endings; the trim
            // on each line removes it.
            for(String line : lines) {
                /* Überspringe leere Zeilen. */
                line = line.trim();
                if(line.isEmpty()) {
                    continue;
                }
                // Each non-blank line gets one entry, added to both the list and the panel in the
                // same order; addEntryAfter relies on that.
                final ContactEntry entry = new ContactEntry(line, this);
                contactListPanel.add(entry);
                entries.add(entry);
            }

            // On a modal dialog, setVisible(true) blocks here until a button hides it.
            this.setLocationRelativeTo(null);
            this.setVisible(true);
        }
    }

    /**
     * TRUE, wenn beim Speichern eine Kontakt-Nummer größer 0 geliefert wurde.
     * 
     * @see #isSaved()
     * @see #getContinueNumber() 
     */
    boolean saved = false;
    
    /**
     * Dies ist die Kontakt-Nummer des Kontakts, bei dem der Editor erneut 
     * geöffnet werden soll - nur verwertbar, wenn {@link #isSaved() } TRUE 
     * liefert.
     */
    int continueNumber;
    
    /**
     * Holds the result of the last save attempt and is overwritten even when that attempt fails; a
     * value of 0 or less means nothing was saved.
     */
    int number;
    
    /**
     * Holds the entries in display order and must stay in step with the children of
     * contactListPanel.
     */
    ArrayList entries;
    
    
    /**
     * Fügt hinter dem angegebenen Eintrag einen weiteren Kontakt-Eintrag hinzu.
     *
     * @param previous der Eintrag, hinter dem eingefügt wird
     */
    public final void addEntryAfter(ContactEntry previous) {
        String initText;
        // A previous entry without follow-up text adds nothing.
        if((initText = previous.getFollowUpText()) == null) {
            return;
        }
        
        final ContactEntry e = new ContactEntry(initText, this);
        
        // The same index is used for the list and the panel so both keep one order. If previous is
        // not in the list, indexOf gives -1 and the new entry goes to position 0.
        final int index = entries.indexOf(previous);
        entries.add(index + 1, e);
        contactListPanel.add(e, index + 1);
        
        /*
            Folgt der neue Eintrag (Typ 0) auf einen Eintrag vom Typ 13,
            erhält er den Typ 14.
         */
        if(previous.getType() == 13 &&
           e.getType() == 0) {
            e.setType(14);
        }
        
        // Refreshes the panel so the inserted row shows at once.
        contactListPanel.updateUI();
    }

    /**
     * Liefert TRUE, wenn die Daten gespeichert wurden und das Fenster 
     * geschlossen wurde.
     * 
     * @see #getContinueNumber() 
     */
    public final boolean isSaved() {
        return saved;
    }
    
    /**
     * Liefert die Kontakt-Nummer des Kontakts, bei dem der Editor erneut 
     * geöffnet werden soll. Der Wert bleibt erhalten, obwohl der Editor 
     * direkt bei Klick auf "Speichern u. ..." geschlossen wird.
     */
    public final int getContinueNumber() {
        return continueNumber;
    }
    
    /**
     * Wenn ein Kontakt über diesen Editor angelegt wurde, meldet dieser Wert
     * mit, wie die Kontakt-Nummer lautet. Ein Wert kleiner oder gleich 0
     * bedeutet, dass kein Kontakt gespeichert wurde.
     */
    public final int getNumber() {
        return number;
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        titledPanel = new JXTitledPanel();
        scrollPane = new JScrollPane();
        contactListPanel = new JPanel();
        cancelButton = new JButton();
        saveCloseButton = new JButton();
        saveContinueButton = new JButton();
        customerNumberLabel = new JLabel();
        customerNumberField = new JTextField();
        numberButton = new JButton();

        // DISPOSE_ON_CLOSE applies to window closing; the buttons only hide the dialog, so the
        // caller can still read its fields.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Without a title bar there is no close box; the dialog is left through Cancel or one of
        // the save buttons.
        setUndecorated(true);

        titledPanel.setTitle("Kontakt einfügen");
        titledPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 3));

        contactListPanel.setLayout(new VerticalLayout());
        scrollPane.setViewportView(contactListPanel);

        cancelButton.setIcon(new ImageIcon(getClass().getResource("/smp1/abbrechen.png"))); // NOI18N
        cancelButton.setText("Abbrechen");
        // Each button gets its own listener class that holds this dialog.
        cancelButton.addActionListener(new CancelButtonListener(this));

        saveCloseButton.setIcon(new ImageIcon(getClass().getResource("/smp1/speichern.png"))); // NOI18N
        saveCloseButton.setText("Speichern und Schließen");
        saveCloseButton.addActionListener(new SaveCloseListener(this));

        saveContinueButton.setIcon(new ImageIcon(getClass().getResource("/smp1/speichern.png"))); // NOI18N
        saveContinueButton.setText("Speichern und weiterbearbeiten");
        saveContinueButton.addActionListener(new SaveContinueListener(this));

        customerNumberLabel.setText("Kunden-Nr.");

        numberButton.setIcon(new ImageIcon(getClass().getResource("/ico/rechner16.png"))); // NOI18N
        numberButton.setToolTipText("<html>\n<b>Linksklick</b> generiert eine neue Nr.<br>\n<b>Rechtsklick</b> öffnet die Nummerierungs-Einstellungen\n</html>");
        // Not focusable, so a click does not take focus away from the field being edited.
        numberButton.setFocusable(false);
        numberButton.setMargin(new Insets(2, 10, 2, 10));
        numberButton.addMouseListener(new NumberButtonMouseListener(this));

        GroupLayout titledPanelLayout = new GroupLayout(titledPanel.getContentContainer());
        titledPanel.getContentContainer().setLayout(titledPanelLayout);
        titledPanelLayout.setHorizontalGroup(
            titledPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, titledPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(titledPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(scrollPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
                    .addGroup(titledPanelLayout.createSequentialGroup()
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 122, Short.MAX_VALUE)
                        .addComponent(saveContinueButton, GroupLayout.PREFERRED_SIZE, 237, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(saveCloseButton, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.LEADING, titledPanelLayout.createSequentialGroup()
                        .addComponent(customerNumberLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(customerNumberField, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(numberButton)))
                .addContainerGap())
        );
        titledPanelLayout.setVerticalGroup(
            titledPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, titledPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(titledPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(numberButton)
                    .addComponent(customerNumberField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(customerNumberLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(titledPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(saveContinueButton, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                    .addGroup(titledPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addComponent(saveCloseButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Cancel and save-and-close get the same height even though their preferred sizes are 35
        // and 32.
        titledPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelButton, saveCloseButton});

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(titledPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(titledPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    /**
     * Package-private so NumberButtonMouseListener can reach the button, field and label, and the
     * save listeners can reach the field.
     */
    JButton numberButton;
    private JButton saveCloseButton;
    private JButton saveContinueButton;
    JTextField customerNumberField;
    JLabel customerNumberLabel;
    private JPanel contactListPanel;
    private JXTitledPanel titledPanel;
    private JScrollPane scrollPane;
    // End of variables declaration//GEN-END:variables

    
}
