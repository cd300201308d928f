package app.contact.dialog;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import Control.database.QueryResult;

/**
 * Das Panel, hinter dem sich die Suchoberfläche für Banken verbirgt. 
 * Diese arbeitet direkt mit der Datenbank.
 */
public final class BankSearchPanel extends JPanel {

    /**
     * The search fields are not known yet; bindKeyListeners must be called before the panel can
     * search.
     */
    public BankSearchPanel() {
        initComponents();
    }
    
        
    /**
     * Die BLZ des aufrufenden Kontextes.
     */
    JTextField blzField;
    
    /**
     * Das BIC des aufrufenden Kontextes.
     */
    JTextField bicField;
    
    JTextField nameField;
    
    JList bankList;
    
    /**
     * The query cursor is opened by BankKeyListener on first use and then shared by every later
     * search of this panel.
     */
    QueryResult resultCursor;
    
    
    /**
     * Bindet den Bereich an die Eingaben, die verwendet werden, um Suchen im
     * Katalog vorzunehmen. Diese sind:
     * <ul>
     * <li>BLZ</li>
     * <li>BIC</li>
     * <li>Name der Bank</li>
     * </ul>
     */
    public final void bindKeyListeners(JTextField blz, JTextField bic, JTextField name) {
        // The selection listener writes into these fields without a null check, so the panel only
        // works after this call.
        this.bicField = bic;
        this.blzField = blz;
        this.nameField = name;
        
        // One listener serves all three fields and tells them apart by which one has focus.
        BankKeyListener keyl = new BankKeyListener(this);
        this.blzField.addKeyListener(keyl);
        this.bicField.addKeyListener(keyl);
        this.nameField.addKeyListener(keyl);
    }
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        hiddenLabel = new JLabel();
        scrollPane = new JScrollPane();
        bankList = new JList<>();
        bankLabel = new JLabel();

        hiddenLabel.setText("jLabel4");

        // Picking an entry writes its BLZ, BIC and name back into the bound fields.
        bankList.addListSelectionListener(new BankSelectionListener(this));
        scrollPane.setViewportView(bankList);

        bankLabel.setText("BLZ / Bank-Schnellauswahl");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(bankLabel)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addComponent(bankLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 113, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel bankLabel;
    private JLabel hiddenLabel;
    private JScrollPane scrollPane;
    // End of variables declaration//GEN-END:variables

    
}
