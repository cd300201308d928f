/*
 * Asks the user, in a modal borderless dialog, which collection an import should go into, and
 * returns the chosen collection id. chooseCollection builds the dialog, attaches a
 * CollectionSelector to the combo box and fills it, then shows the dialog. Because the dialog is
 * modal, setVisible blocks until the OK handler hides it, and only then is the selected id read.
 * The manage button lets the user edit the available collections and refills the combo box
 * afterwards.
 */
package app.collector.gui;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.ui.WaitCursor;
import combo.CollectionSelector;

public final class ImportDialog extends JDialog {

	private JComboBox collectionBox;
	private JPanel contentPanel;
	private JLabel messageLabel;
	private JButton manageButton;
	private JButton okButton;

	/**
	 * Set by chooseCollection after the constructor returns; the manage button handler
	 * dereferences it, so it must be assigned before the dialog is shown.
	 */
	CollectionSelector selector;

	public ImportDialog() {
		// The owner is the application's main frame, and the modal flag makes setVisible(true)
		// block the caller until the dialog is hidden.
		super(WaitCursor.getMainFrame(), true);

		contentPanel = new javax.swing.JPanel();
        messageLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        collectionBox = new javax.swing.JComboBox<String>();
        manageButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
        // Without decorations there is no title bar or close button, so the OK button is the way
        // out; the 3-pixel black border below marks the dialog's edge.
        setUndecorated(true);

        contentPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 3));

        messageLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
        messageLabel.setText("In welche Sammlung soll importiert werden?");

        okButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/smp1/ok.png")));
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        manageButton.setText("verfügbare Sammlungen bearbeiten");
        manageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                manageButtonActionPerformed(evt);
            }
        });

		javax.swing.GroupLayout gl_contentPanel = new javax.swing.GroupLayout(contentPanel);
        contentPanel.setLayout(gl_contentPanel);
        gl_contentPanel.setHorizontalGroup(
            gl_contentPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(gl_contentPanel.createSequentialGroup()
                .addContainerGap()
                .addGroup(gl_contentPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(collectionBox, 0, 374, Short.MAX_VALUE)
                    .addComponent(messageLabel)
                    .addComponent(manageButton, javax.swing.GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE)
                    .addComponent(okButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 179, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        gl_contentPanel.setVerticalGroup(
            gl_contentPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(gl_contentPanel.createSequentialGroup()
                .addContainerGap()
                .addComponent(messageLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(collectionBox, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(manageButton, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 125, Short.MAX_VALUE)
                .addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, 39, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

		javax.swing.GroupLayout gl_df = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(gl_df);
        gl_df.setHorizontalGroup(
            gl_df.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
            .addGroup(gl_df.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(contentPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        gl_df.setVerticalGroup(
            gl_df.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
            .addGroup(gl_df.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(contentPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

		// pack sizes the dialog from the layout, and passing null to setLocationRelativeTo centres
		// it on the screen.
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * The order matters: the selector must be attached and reloaded before setVisible, because the
	 * modal call blocks until OK is pressed and getSelectedId is read only after that.
	 */
	public static int chooseCollection() {
		ImportDialog idl = new ImportDialog();
		idl.selector = new CollectionSelector(idl.collectionBox, "c_typen", "Modules.Collector.GUI.CollectorStrings", "val", "TYP");
		idl.selector.reload();
		idl.setVisible(true);
		return idl.selector.getSelectedId();
	}

    private void manageButtonActionPerformed(java.awt.event.ActionEvent evt) {
 	   // Reloading after open refreshes the combo box so that collections added or changed in the
 	   // editor can be picked right away.
 	   selector.open();
 	   selector.reload();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
 	   // The dialog is hidden rather than disposed, which ends the modal block in chooseCollection
 	   // while the combo box and selector stay usable for reading the selected id.
 	   setVisible(false);
    }

}
