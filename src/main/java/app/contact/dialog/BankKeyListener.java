/*
 * Runs a bank lookup on each key release in the BLZ, BIC or name field of a BankSearchPanel and
 * replaces the panel's bank list with the hits. The query cursor is opened once and kept on the
 * panel for later keystrokes. The focused field decides which column is searched, and an empty
 * focused field clears the list without touching the database.
 */
package app.contact.dialog;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultListModel;

import app.actions.AppActions;
import Tools.QueryBuilder;

final class BankKeyListener implements KeyListener {

    /**
     * @see #keyReleased(java.awt.event.KeyEvent) 
     */
    private BankSearchPanel panel;

    BankKeyListener(BankSearchPanel p) {
        this.panel = p;
    }
    
    @Override
    public final void keyPressed(KeyEvent e) {
    }

    
	@Override
	public final void keyTyped(KeyEvent e) {
	}

	
    @Override
    public final void keyReleased(KeyEvent e) {
        /* Parse Werte- */
        final String blz  = panel.blzField.getText().replace(" ", "");
        final String bic  = panel.bicField.getText().toUpperCase();
        final String name = panel.nameField.getText();

        final DefaultListModel tm = new DefaultListModel();
        // Only the focused field is tested, so an empty field that lacks focus does not clear the
        // list.
        if (panel.blzField.hasFocus() && blz.isEmpty() ||
            panel.bicField.hasFocus() && bic.isEmpty() ||
            panel.nameField.hasFocus() && name.isEmpty()) {
            panel.bankList.setModel(tm);
            return;
        }

        /* 
           Der QueryResult wird einmal geöffnet und danach weiterverwendet.
        */
        if (panel.resultCursor == null) {
            panel.resultCursor = AppActions.openBankDatabase();
            // If opening fails, the list keeps its old content and the next key release tries to
            // open it again.
            if (panel.resultCursor == null) {
                return;
            }
        }
        
        /* Je nach fokussiertem Feld nach BLZ, BIC oder Namen suchen. */
        final QueryBuilder qb = new QueryBuilder("BANKEN");
        if(panel.blzField.hasFocus()) {
            if (!blz.isEmpty()) {
                // Doubling single quotes keeps the typed text inside the SQL literal, and the
                // trailing % makes it a prefix match, so "1005" finds "10050000".
                qb.addCondition("BLZ LIKE '" + blz.replace("'", "''") + "%'", false);
            }
        }
        else if(panel.bicField.hasFocus()) {
            if (!bic.isEmpty()) {
                qb.addCondition("BIC LIKE '" + bic.replace("'", "''") + "%'", false);
            }
        }
        else if(panel.nameField.hasFocus()) {
            qb.addSearch("NAME", name);
        }
        
        panel.resultCursor.runStatement(qb.buildSelect(""
                    + "NAME, "
                    + "BLZ, "
                    + "BIC"
                ));
        
        while(panel.resultCursor.next2()) {
            final BankEntry e2 = new BankEntry();
            e2.blz = panel.resultCursor.getText("BLZ");
            e2.bic = panel.resultCursor.getText("BIC");
            e2.name = panel.resultCursor.getText("NAME");
            
            tm.addElement(e2);
        }
        panel.bankList.setModel(tm);
    }    

}
