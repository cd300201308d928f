/*
 * A form tab that lists the bank accounts stored for the Contact in the model, or for contact id 0
 * when no model is set, and edits one account at a time. The list drives the form: each change of
 * selection reaches BankListSelectionListener, which calls showAccount with getSelectedAccount.
 * The new, save and delete buttons have their own listener classes, which read the package-visible
 * bankList and text fields and call reloadList after changing data. reload rebuilds the list and
 * selects the first entry. showOwnAccounts runs initView and then reload for use without a
 * contact.
 */
package app.contact.dialog;

import Layouts.FormularLayout;

import Tools.files.ButtonFactory;

import app.contacts.BankAccount;
import app.contacts.Contact;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Panel für Bankverbindungs-Daten eines Kontakts
 */
public final class BankAccountPanel extends Tools.gui.forms.FormTab {
    /**
     * Initialisiert die Oberfläche
     */
    public BankAccountPanel() {
        // Must run first, because initView, reload and every listener use the components created
        // there.
        initComponents();
    }

    /**
     * Verknüpft die Bankfelder mit dem Info-Panel und registriert die Felder für BIC und IBAN
     */
    @Override
    protected final void initView() {
        // Only the BLZ, BIC and bank name fields go to the search panel; name, holder, IBAN and
        // account number are not bound.
        infoPanel.bindKeyListeners(blzField, bicField, bankField);

        // Only BIC and IBAN are registered; the other fields keep their text as typed.
        ButtonFactory.bindUpperCase(new JTextField[]{
            bicField, ibanField});
    }

    /**
     * Hiding the tab leaves the list and form contents as they are.
     */
    @Override
    protected final void onHide() {
    }

    /**
     * Aktualisiert die Anzeigedaten
     */
    @Override
    protected final void reload() {
        // reloadList installs a new model, and JList.setModel clears the old selection; if
        // something was selected, the listener then blanks the form.
        reloadList();

        // Selecting index 0 fires the selection listener, which fills the form with the first
        // account; with an empty list nothing is selected and the form is not refilled here.
        if (bankList.getModel().getSize() > 0) {
            // erstes Element in der Liste auswählen
            bankList.setSelectedIndex(0);
        }
    }

    /**
     * @return Widget-Titel
     */
    @Override
    protected final String getTitle() {
        return "Bank-\nverbindungen";
    }

    /**
     * @return ID des angezeigten Kontakts; 0 außerhalb eines Kontakt-Dialogs (eigene Bankverbindungen)
     */
    final int getContactId() {
        // With no model set the result is null; a model of any type other than Contact would throw
        // ClassCastException here.
        final Contact contact = (Contact) getModel();
        // 0 is the key for own accounts: it is used both for loading through listByContact and as
        // contactId when saving.
        return contact == null ? 0 : contact.id;
    }

    /**
     * Zeigt die eigenen Bankverbindungen (ohne Kontakt), z.B. in den eigenen Firmendaten
     */
    public final void showOwnAccounts() {
        // Called directly because no contact switch triggers the tab here; with no model,
        // getContactId returns 0, so the own accounts are listed.
        initView();
        reload();
    }

    /**
     * @return aktuelle Bankverbindung oder null
     */
    final BankAccount getSelectedAccount() {
        final Object selectedValue = bankList.getSelectedValue();
        // The instanceof test also returns null when nothing is selected, since getSelectedValue
        // then yields null.
        if (selectedValue instanceof BankAccount) {
            return (BankAccount) selectedValue;
        }
        return null;
    }

    /**
     * Zeigt die Daten der angegebenen Bankverbindung, bei null leere Felder
     *
     * @param account Bankverbindung
     */
    void showAccount(final BankAccount account) {
        final BankAccount data;
        // A fresh BankAccount supplies the values for a new account, so no data from the previous
        // selection stays in the form.
        if (account == null) {
            data = new BankAccount();
        } else {
            data = account;
        }

        // The mapping is title to name, bankCode to BLZ and bankName to Bank; SaveButtonListener
        // reads the fields back the same way, so both places must change together.
        nameField.setText(data.title);
        bankField.setText(data.bankName);
        blzField.setText(data.bankCode);
        ibanField.setText(data.iban);
        bicField.setText(data.bic);
        holderField.setText(data.holder);
        accountNumberField.setText(data.accountNumber);
    }

    /**
     * Erzeugt die Listen-Nodes
     */
    final void reloadList() {
        // A new model replaces the old one instead of clearing it; old entries and the selection
        // are dropped, which is why SaveButtonListener reselects by bankId afterwards.
        final DefaultListModel model = new DefaultListModel();
        final ArrayList<BankAccount> accounts = BankAccount.listByContact(getContactId());
        // A null result leaves the new model empty, so the list shows no entries.
        if (accounts != null) {
            // Bankverbindungen gefunden
            accounts.stream().forEach((account) -> {
                model.addElement(account);
            });
        }

        // Setting the model clears the selection and may fire the selection listener, which blanks
        // the form.
        bankList.setModel(model);
    }

    /**
     * Initialisiert die Komponenten der Maske
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All components are created before any layout, add or listener call below uses them.
        inputPanel = new org.jdesktop.swingx.JXTitledPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        holderLabel = new JLabel();
        holderField = new JTextField();
        ibanLabel = new JLabel();
        ibanField = new JTextField();
        bicLabel = new JLabel();
        bicField = new JTextField();
        bankLabel = new JLabel();
        bankField = new JTextField();
        accountNumberLabel = new JLabel();
        accountNumberField = new JTextField();
        blzLabel = new JLabel();
        blzField = new JTextField();
        listPanel = new org.jdesktop.swingx.JXTitledPanel();
        toolBar = new JToolBar();
        newButton = new JButton();
        saveButton = new JButton();
        deleteButton = new JButton();
        listScrollPane = new JScrollPane();
        bankList = new JList();
        infoPanel = new BankSearchPanel();

        inputPanel.setTitle("Eingabe");
        // Each row gets a label and its field, added in that order; the layout gets a row height
        // of 28 and a gap of 9 between rows.
        final FormularLayout formularLayout1 = new FormularLayout();
        formularLayout1.setRowGap(9);
        formularLayout1.setRowHeight(28);
        inputPanel.getContentContainer().setLayout(formularLayout1);

        nameLabel.setText("Bezeichnung");
        inputPanel.getContentContainer().add(nameLabel);
        inputPanel.getContentContainer().add(nameField);

        holderLabel.setText("Konto-Inhaber");
        inputPanel.getContentContainer().add(holderLabel);
        inputPanel.getContentContainer().add(holderField);

        ibanLabel.setText("IBAN");
        inputPanel.getContentContainer().add(ibanLabel);
        inputPanel.getContentContainer().add(ibanField);

        bicLabel.setText("BIC");
        inputPanel.getContentContainer().add(bicLabel);
        inputPanel.getContentContainer().add(bicField);

        bankLabel.setText("Bank");
        inputPanel.getContentContainer().add(bankLabel);
        inputPanel.getContentContainer().add(bankField);

        accountNumberLabel.setText("Konto-Nr.");
        inputPanel.getContentContainer().add(accountNumberLabel);
        inputPanel.getContentContainer().add(accountNumberField);

        blzLabel.setText("BLZ");
        inputPanel.getContentContainer().add(blzLabel);
        inputPanel.getContentContainer().add(blzField);

        listPanel.setTitle("angelegte Bankverbindungen f\u00fcr diesen Kontakt");

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        newButton.setIcon(new ImageIcon(getClass().getResource("/smp1/neu.png"))); // NOI18N
        newButton.setText("Neue Bankverbindung");
        newButton.setFocusable(false);
        newButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        newButton.setMaximumSize(new Dimension(197, 35));
        newButton.setMinimumSize(new Dimension(155, 35));
        newButton.setPreferredSize(new Dimension(197, 35));
        newButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Each button listener gets this panel so it can reach the list and the fields.
        newButton.addActionListener(new NewButtonListener(this));
        toolBar.add(newButton);

        saveButton.setIcon(new ImageIcon(getClass().getResource("/smp1/speichern.png"))); // NOI18N
        saveButton.setText("Speichern");
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        saveButton.setMaximumSize(new Dimension(197, 35));
        saveButton.setMinimumSize(new Dimension(155, 35));
        saveButton.setPreferredSize(new Dimension(197, 35));
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new SaveButtonListener(this));
        toolBar.add(saveButton);

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/smp1/loeschen.png"))); // NOI18N
        deleteButton.setText("ausgew\u00e4hlte Bankverbindung l\u00f6schen");
        deleteButton.setFocusable(false);
        deleteButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        deleteButton.setMaximumSize(new Dimension(270, 35));
        deleteButton.setMinimumSize(new Dimension(270, 35));
        deleteButton.setPreferredSize(new Dimension(270, 35));
        deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        deleteButton.addActionListener(new DeleteButtonListener(this));
        toolBar.add(deleteButton);

        // Fires on every change of selection, including the clearing done by NewButtonListener and
        // by setModel.
        bankList.addListSelectionListener(new BankListSelectionListener(this));
        listScrollPane.setViewportView(bankList);

        final GroupLayout listPanelLayout = new GroupLayout(listPanel.getContentContainer());
        listPanel.getContentContainer().setLayout(listPanelLayout);
        // The toolbar and the list scroll pane are stacked at the same width, with a preferred
        // width of 637, and can grow without limit.
        listPanelLayout.setHorizontalGroup(listPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, listPanelLayout.createSequentialGroup().addContainerGap().addGroup(listPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(toolBar, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 637, Short.MAX_VALUE).addComponent(listScrollPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 637, Short.MAX_VALUE)).addContainerGap()));
        // The toolbar stays at a fixed height of 40; the list starts at 81 high and takes up all
        // the extra height.
        listPanelLayout.setVerticalGroup(listPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(listPanelLayout.createSequentialGroup().addContainerGap().addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(listScrollPane, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE).addContainerGap()));

        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // listPanel spans the full width; below that level, inputPanel (preferred 322) and
        // infoPanel (preferred 341) sit side by side and share the extra width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(listPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(inputPanel, GroupLayout.DEFAULT_SIZE, 322, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(infoPanel, GroupLayout.DEFAULT_SIZE, 341, Short.MAX_VALUE))).addContainerGap()));
        // inputPanel and infoPanel share the top row in a non-resizable group, with inputPanel
        // preferring 356 high; listPanel below grows with the window.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(inputPanel, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(listPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
    }// </editor-fold>//GEN-END:initComponents

    private org.jdesktop.swingx.JXTitledPanel listPanel;
    private JButton deleteButton;
    private JButton newButton;
    private JButton saveButton;
    private BankSearchPanel infoPanel;
    /**
     * Package-visible because the listener classes in this package read and write these fields
     * directly.
     */
    JTextField bankField;
    JTextField nameField;
    JTextField bicField;
    JTextField blzField;
    JTextField ibanField;
    JTextField holderField;
    JTextField accountNumberField;
    private org.jdesktop.swingx.JXTitledPanel inputPanel;
    private JLabel accountNumberLabel;
    private JLabel bankLabel;
    private JLabel nameLabel;
    private JLabel bicLabel;
    private JLabel blzLabel;
    private JLabel ibanLabel;
    private JLabel holderLabel;
    JList bankList;
    private JScrollPane listScrollPane;
    private JToolBar toolBar;
    // End of variables declaration//GEN-END:variables
}
