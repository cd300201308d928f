/*
 * A module panel titled "Stammdaten" for editing the company's own master data. One tab holds a
 * labelled form beside a titled panel with two free-text print blocks; a second tab holds bank
 * accounts. initComponents builds every widget once, in the constructor. loadData then fills each
 * text field and area from AppActions.createMultiDbFolder, one CompanyField per widget, and trims
 * the UI for products other than Faktura. SaveButtonListener does the saving by reading the
 * package-private widget fields back out, so those widgets must exist before the button can fire.
 */
package ui.company;

import Control.Main;

import Layouts.FormularLayout;

import app.ui.ModulePanel;

import app.contact.dialog.BankAccountPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXTitledPanel;

import model.company.CompanyField;
import app.actions.AppActions;

public class CompanyDataFrame extends ModulePanel {

    /**
     * Builds the whole widget tree at once; nothing is put into the widgets until loadData is
     * called.
     */
    public CompanyDataFrame() {
        initComponents();
    }
    @Override
    protected final String getModuleName() {
        return "Eigene Daten";
    }
    @Override
    protected final void loadData() {
        // For any product whose short name is not Faktura, the logo hint is hidden and the bank
        // tab is dropped from the tabbed pane; bankPanel keeps its reference and is still loaded
        // below.
        if(!Main.getProductInfo().matchesShortName("Faktura"))
        {
            logoHintLabel.setVisible(false);
            tabbedPane.remove(bankPanel);
        }
        // Each CompanyField constant is shown in exactly one widget, and SaveButtonListener writes
        // back the same thirteen, so a new constant needs a line here, a widget, and a line in the
        // listener.
        adresseArea.setText(AppActions.createMultiDbFolder(CompanyField.adresse));
        kontaktArea.setText(AppActions.createMultiDbFolder(CompanyField.kontakt));
        nameField.setText(AppActions.createMultiDbFolder(CompanyField.name));
        nameZusatzField.setText(AppActions.createMultiDbFolder(CompanyField.nameZusatz));
        strasseField.setText(AppActions.createMultiDbFolder(CompanyField.strasse));
        plzField.setText(AppActions.createMultiDbFolder(CompanyField.plz));
        ortField.setText(AppActions.createMultiDbFolder(CompanyField.ort));
        landField.setText(AppActions.createMultiDbFolder(CompanyField.land));
        mailField.setText(AppActions.createMultiDbFolder(CompanyField.mail));
        vatIdField.setText(AppActions.createMultiDbFolder(CompanyField.vat_id));
        taxNumField.setText(AppActions.createMultiDbFolder(CompanyField.tax_num));
        steuerberaterNrField.setText(AppActions.createMultiDbFolder(CompanyField.steuerberater_nr));
        mandantenNrField.setText(AppActions.createMultiDbFolder(CompanyField.mandanten_nr));
        // Bank accounts are loaded through the panel itself and are not among the values the save
        // button writes.
        bankPanel.showOwnAccounts();
    }
    /**
     * Nothing is reset on hide, so text typed but not saved stays in the widgets until loadData
     * overwrites every one of them.
     */
    @Override
    protected final void onHide() {

    }
    /**
     * Only the save button follows the enabled state; the form fields and text areas stay editable
     * either way.
     */
    @Override
    public final void setActionsEnabled(boolean enabled){
        saveButton.setEnabled(enabled);
    }
    /**
     * Creates every widget before any is configured, since the steps below add components into
     * containers that must already exist and wire the listener to this frame.
     */
    private void initComponents() {
        tabbedPane = new JTabbedPane();
        ownDataPanel = new JPanel();
        formPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        nameZusatzLabel = new JLabel();
        nameZusatzField = new JTextField();
        strasseLabel = new JLabel();
        strasseField = new JTextField();
        plzLabel = new JLabel();
        plzField = new JTextField();
        ortLabel = new JLabel();
        ortField = new JTextField();
        landLabel = new JLabel();
        landField = new JTextField();
        separator1 = new JSeparator();
        separator2 = new JSeparator();
        mailLabel = new JLabel();
        mailField = new JTextField();
        vatIdLabel = new JLabel();
        vatIdField = new JTextField();
        taxNumLabel = new JLabel();
        taxNumField = new JTextField();
        steuerberaterNrLabel = new JLabel();
        steuerberaterNrField = new JTextField();
        mandantenNrLabel = new JLabel();
        mandantenNrField = new JTextField();
        separator3 = new JSeparator();
        separator4 = new JSeparator();
        spacerLabel = new JLabel();
        saveButton = new JButton();
        printPanel = new JXTitledPanel();
        adressblockLabel = new JLabel();
        adresseScroll = new JScrollPane();
        adresseArea = new JTextArea();
        kontaktLabel = new JLabel();
        kontaktScroll = new JScrollPane();
        kontaktArea = new JTextArea();
        hintLabel = new JLabel();
        logoHintLabel = new JLabel();
        bankPanel = new BankAccountPanel();

        setTitle("Stammdaten");

        // A centred flow with a 5 px horizontal and a 50 px vertical gap places formPanel and
        // printPanel side by side, and wraps printPanel below when the tab is too narrow.
        ownDataPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 50));

        formPanel.setPreferredSize(new Dimension(400, 500));
        // FormularLayout receives the components only through add calls with no constraints, so
        // the position of each label and field comes solely from the order of the add calls below.
        formPanel.setLayout(new FormularLayout());

        nameLabel.setText("Name");
        formPanel.add(nameLabel);
        formPanel.add(nameField);

        nameZusatzLabel.setText("Name (Zusatz)");
        formPanel.add(nameZusatzLabel);
        formPanel.add(nameZusatzField);

        strasseLabel.setText("Straße");
        formPanel.add(strasseLabel);
        formPanel.add(strasseField);

        plzLabel.setText("PLZ");
        formPanel.add(plzLabel);
        formPanel.add(plzField);

        ortLabel.setText("Ort");
        formPanel.add(ortLabel);
        formPanel.add(ortField);

        landLabel.setText("Land");
        formPanel.add(landLabel);
        formPanel.add(landField);
        // The two separators are added as a pair, just as each label and field are, between the
        // address rows and the mail and tax rows.
        formPanel.add(separator1);
        formPanel.add(separator2);

        mailLabel.setText("e-Mail");
        formPanel.add(mailLabel);
        formPanel.add(mailField);

        vatIdLabel.setText("USt.-ID-Nr.");
        formPanel.add(vatIdLabel);
        formPanel.add(vatIdField);

        taxNumLabel.setText("Steuernummer");
        formPanel.add(taxNumLabel);
        formPanel.add(taxNumField);

        steuerberaterNrLabel.setText("Steuerberater-Nr.");
        formPanel.add(steuerberaterNrLabel);
        formPanel.add(steuerberaterNrField);

        mandantenNrLabel.setText("Mandanten-Nr.");
        formPanel.add(mandantenNrLabel);
        formPanel.add(mandantenNrField);
        formPanel.add(separator3);
        formPanel.add(separator4);
        // spacerLabel is added with no text and takes the slot just ahead of saveButton in the add
        // order.
        formPanel.add(spacerLabel);

        // getResource returns null when /smp1/ok.png is not on the classpath, and ImageIcon then
        // throws, so construction fails without that resource.
        saveButton.setIcon(new ImageIcon(getClass().getResource("/smp1/ok.png")));
        saveButton.setText("Speichern");
        // The listener keeps a reference to this frame and reads the widgets only when clicked,
        // which is after construction has finished.
        saveButton.addActionListener(new SaveButtonListener(this));
        formPanel.add(saveButton);

        ownDataPanel.add(formPanel);

        printPanel.setTitle("Eigene Daten für Druck");
        printPanel.setPreferredSize(new Dimension(465, 480));

        adressblockLabel.setText("Adressblock");

        adresseArea.setColumns(20);
        adresseArea.setRows(5);
        adresseScroll.setViewportView(adresseArea);

        kontaktLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // The HTML text splits the label over three lines, and right alignment keeps it flush
        // against kontaktArea.
        kontaktLabel.setText("<html>Kontaktdaten<br>(z.B. Tel, Fax,<br>Mail usw.)</html>");
        kontaktLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        kontaktArea.setColumns(20);
        kontaktArea.setRows(5);
        kontaktScroll.setViewportView(kontaktArea);

        hintLabel.setText("<html>Tragen Sie hier die Daten in der Form ein,<br>wie sie z.B. auf einer Rechnung als Absender erscheinen sollen</html>");

        logoHintLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
        logoHintLabel.setText("<html>Logo, Steuer-Nr. und Bankverbindung müssen bei Bedarf direkt auf<br>der Druckvorlage eingebunden werden.</html>");

        // The layout must be built for the same container it is set on, the titled panel's content
        // container, or GroupLayout rejects it when laying out.
        GroupLayout layout = new GroupLayout(printPanel.getContentContainer());
        printPanel.getContentContainer().setLayout(layout);
        // Horizontally there is a column of right-aligned labels, a related gap, then a column
        // holding both hints and the two scroll panes; the panes start at 366 px and the logo hint
        // at 367 px, and all three may grow without limit.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(kontaktLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(adressblockLabel, GroupLayout.Alignment.TRAILING))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(logoHintLabel, GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE)
                    .addComponent(hintLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(adresseScroll, GroupLayout.DEFAULT_SIZE, 366, Short.MAX_VALUE)
                    .addComponent(kontaktScroll, GroupLayout.DEFAULT_SIZE, 366, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically the order is the hint, a fixed 37 px gap, the address row, the contact row
        // and the logo hint, then a bottom gap of at least 177 px that absorbs any extra height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(hintLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(37, 37, 37)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(adressblockLabel)
                    .addComponent(adresseScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(kontaktLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(kontaktScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(logoHintLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(177, Short.MAX_VALUE))
        );

        ownDataPanel.add(printPanel);

        // Own data comes first and bank accounts second; loadData may remove the second tab
        // afterwards.
        tabbedPane.addTab("Eigene Daten", ownDataPanel);

        tabbedPane.addTab("Bankverbindungen", bankPanel);

        getContentPane().add(tabbedPane, BorderLayout.CENTER);

        // pack sizes the frame from the preferred sizes set above, 400x500 for the form and
        // 465x480 for the print panel.
        pack();
    }
    /**
     * These widgets are package-private so SaveButtonListener, in the same package, can read the
     * entered values and anchor its confirmation to saveButton.
     */
    JButton saveButton;
    JTextField landField;
    JTextField mailField;
    JTextField mandantenNrField;
    JTextField nameField;
    JTextField nameZusatzField;
    JTextField ortField;
    JTextField plzField;
    JTextField steuerberaterNrField;
    JTextField strasseField;
    JTextField taxNumField;
    JTextField vatIdField;
    JTextArea adresseArea;
    JTextArea kontaktArea;
    /**
     * The remaining widgets are private; only initComponents and loadData touch them.
     */
    private JLabel adressblockLabel;
    private JLabel kontaktLabel;
    private JLabel hintLabel;
    private JPanel ownDataPanel;
    private JScrollPane adresseScroll;
    private JScrollPane kontaktScroll;
    private JSeparator separator1;
    private JSeparator separator2;
    private JSeparator separator3;
    private JSeparator separator4;
    private JXTitledPanel printPanel;
    private JLabel spacerLabel;
    private JLabel mandantenNrLabel;
    private JLabel nameLabel;
    private JLabel nameZusatzLabel;
    private JLabel strasseLabel;
    private JLabel plzLabel;
    private JLabel ortLabel;
    private JLabel landLabel;
    private JLabel mailLabel;
    private JLabel vatIdLabel;
    private JLabel taxNumLabel;
    private JLabel steuerberaterNrLabel;
    private JLabel logoHintLabel;
    private JPanel formPanel;
    private BankAccountPanel bankPanel;
    private JTabbedPane tabbedPane;

}
