/*
 * Form that collects the creditor's own SEPA data and a target folder, remembers them in Settings,
 * and writes a SEPA direct-debit XML file for the transaction list passed to the constructor.
 * load() wires the help and folder buttons to the three WebLinkFields and fills every field from
 * Settings. save() stores the values and checks the folder. It then hands the transactions to
 * ShippingUtils.addSepaPayments and TSepa.createSepaXml, which both report into one shared Status
 * object.
 */
package app.invoice.ui;

import Layouts.FormularLayout;

import java.awt.Font;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.sepa.TSepa;
import system.status.Status;
import system.tools.TString;

import Control.AppConfig;
import Control.database.Settings;
import app.actions.AppActions;
import app.invoice.ShippingUtils;
import app.ui.WaitCursor;
import model.company.CompanyField;
import Tools.dialogs.BaseForm;
import Tools.dialogs.OptionDialog;
import Tools.files.FileTools;
import Tools.fields.WebLinkField;

public final class SepaDebitPanel
extends BaseForm {
    private WebLinkField identifierField;
    /**
     * Package-private so ChooseFolderListener can write the chosen path into it.
     */
    WebLinkField folderField;
    private WebLinkField referenceField;
    private JTextField ibanField;
    private JTextField nameField;
    private JLabel headerLabel;
    private JLabel ibanLabel;
    private JLabel identifierLabel;
    private JLabel emptyLabel;
    private JLabel nameLabel;
    private JLabel folderLabel;
    private JLabel referenceLabel;
    /**
     * Transaction list given to the constructor; only save() reads it.
     */
    private ArrayList transactions;

    @Override
    protected final void load() {
        this.identifierField.setup("/smpk/frage.png", null, new ShowCreditorIdHelpListener(this));
        this.referenceField.setup("/smpk/frage.png", null, new ShowReferenceHelpListener(this));
        this.folderField.setup("/smpk/suchen.png", "Ordner wählen, in dem die SEPA-Datei gespeichert werden soll", new ChooseFolderListener(this));
        String string = Settings.getString("SEPA Name");
        // When no name has been saved yet, a value derived from CompanyField.name fills the name
        // field.
        if (TString.isEmpty(string)) {
            string = AppActions.createMultiDbFolder(CompanyField.name);
        }
        this.nameField.setText(string);
        this.ibanField.setText(Settings.getString("SEPA IBAN"));
        this.identifierField.setText(Settings.getString("SEPA Identifikation"));
        this.referenceField.setText(Settings.getString("SEPA Referenz"));
        this.folderField.setText(Settings.getString("SEPA Ordner"));
    }

    @Override
    protected final String getTitle() {
        return "SEPA-Lastschrift erstellen";
    }

    @Override
    protected final boolean save() {
        WaitCursor.setBusy(this.frame, true);
        // All five values are saved before the folder is checked, so they persist even when save()
        // then stops with an error.
        Settings.put("SEPA Name", this.nameField.getText());
        Settings.put("SEPA IBAN", this.ibanField.getText());
        Settings.put("SEPA Identifikation", this.identifierField.getText());
        Settings.put("SEPA Referenz", this.referenceField.getText());
        String string = this.folderField.getText();
        Settings.put("SEPA Ordner", string);
        String string2 = string;
        // Each early exit resets the wait cursor set above and returns false.
        if (TString.isEmpty(string)) {
            AppActions.showError("SEPA-Lastschrift erstellen", "Ziel-Ordner fehlt");
            WaitCursor.setBusy(this.frame, false);
            return false;
        }
        File file = new File(string);
        // Rejects both a path that does not exist and a path that names a file.
        if (!file.isDirectory()) {
            AppActions.showError("SEPA-Lastschrift erstellen", "Ziel-Ordner ungültig oder existiert nicht");
            WaitCursor.setBusy(this.frame, false);
            return false;
        }
        TSepa tSepa = new TSepa();
        tSepa.AUFTRAGGEBER = this.nameField.getText();
        tSepa.AUFTRAGGEBER_IBAN = this.ibanField.getText();
        tSepa.AUFTRAGGEBER_IDENTIFIER = this.identifierField.getText();
        tSepa.AUFTRAGGEBER_REFERENZ = this.referenceField.getText();
        // One Status gathers messages from adding the payments and from writing the XML, so the
        // report below covers both steps.
        Status status = new Status();
        ShippingUtils.addSepaPayments(this.transactions, tSepa, status);
        // file name: <folder>/<reference> <timestamp>.xml
        StringBuilder stringBuilder = new StringBuilder(string);
        stringBuilder.append(File.separator);
        stringBuilder.append(FileTools.removeIllegalCharacters(this.referenceField.getText()));
        stringBuilder.append(" ");
        // A timestamp to the second keeps successive files with the same reference apart.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        stringBuilder.append(simpleDateFormat.format(calendar.getTime()));
        stringBuilder.append(".xml");
        // Schema file looked up in the user directory and passed to createSepaXml.
        Path path = Paths.get(AppConfig.getUserDirPath(), "pain.008.001.02_GBIC_2.xsd");
        File file2 = new File(stringBuilder.toString());
        tSepa.createSepaXml(file2.toPath(), null, path, status);
        // On errors the report is shown with a Kopieren button (id 1); choosing it copies the full
        // report to the clipboard.
        if (status.hasErrors()) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(status.getString());
            OptionDialog errorDialog = new OptionDialog("SEPA-Lastschrift erstellen", stringBuilder2.toString().trim(), 6);
            errorDialog.addButton(1, null, "Kopieren", "diesen Fehlerbericht in die Zwischenablage kopieren");
            errorDialog.setCloseText(null);
            int choice = errorDialog.showDialog();
            if (choice == 1) {
                Tools.Strings.copyToClipboard(stringBuilder2.toString());
            }
        } else {
            // On success the message lists the file path, the number of transactions, the control
            // sum and the status details.
            AppActions.showMessage("SEPA-Lastschrift erstellen", "SEPA-Datei wurde erstellt\n" + file2 + "\nAnzahl Transaktionen: " + tSepa.getAnzahl() + "\nGesamtbetrag: " + tSepa.getCtrlSum() + "\n\nDetails:\n" + status.getString());
        }
        WaitCursor.setBusy(this.frame, false);
        // Returns true after the write attempt, whether or not errors were reported.
        return true;
    }

    public SepaDebitPanel(ArrayList arrayList) {
        this.emptyLabel = new JLabel();
        this.headerLabel = new JLabel();
        this.nameLabel = new JLabel();
        this.nameField = new JTextField();
        this.ibanLabel = new JLabel();
        this.ibanField = new JTextField();
        this.identifierLabel = new JLabel();
        this.identifierField = new WebLinkField();
        this.referenceLabel = new JLabel();
        this.referenceField = new WebLinkField();
        this.folderLabel = new JLabel();
        this.folderField = new WebLinkField();
        // Components appear in the order they are added. Font style 2 is italic and 0 is plain.
        this.setLayout(new FormularLayout());
        this.add(this.emptyLabel);
        this.headerLabel.setFont(new Font("Tahoma", 2, 11));
        this.headerLabel.setText("eigene Daten");
        this.add(this.headerLabel);
        this.nameLabel.setFont(new Font("Dialog", 0, 12));
        this.nameLabel.setText("Name");
        this.add(this.nameLabel);
        this.nameField.setToolTipText("");
        this.nameField.setBorder(BorderFactory.createEtchedBorder());
        this.add(this.nameField);
        this.ibanLabel.setFont(new Font("Dialog", 0, 12));
        this.ibanLabel.setText("IBAN");
        this.add(this.ibanLabel);
        this.ibanField.setToolTipText("");
        this.ibanField.setBorder(BorderFactory.createEtchedBorder());
        this.add(this.ibanField);
        this.identifierLabel.setFont(new Font("Dialog", 0, 12));
        this.identifierLabel.setText("Identifikations-Nr.");
        this.add(this.identifierLabel);
        this.add(this.identifierField);
        this.referenceLabel.setFont(new Font("Dialog", 0, 12));
        this.referenceLabel.setText("Referenz");
        this.add(this.referenceLabel);
        this.add(this.referenceField);
        this.folderLabel.setFont(new Font("Dialog", 0, 12));
        this.folderLabel.setText("Ziel-Ordner");
        this.add(this.folderLabel);
        this.add(this.folderField);
        this.transactions = arrayList;
    }

    @Override
    protected final int getFormType() {
        return 5;
    }

}
