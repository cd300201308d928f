package app.invoice.ui;

import Tools.dialogs.BaseForm;

import app.actions.AppActions;
import app.billing.Document2;
import app.billing.TextModule;
import app.contacts.ContactLink;
import app.ui2.AccountCallback;
import app.ui.WaitCursor;

import mail.MailAccount;
import mail.MailAddress;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Formular zum Versenden eines Belegs per E-Mail (Absenderkonto, Empfänger, Betreff, Text, Anhang) über das
 * SMTP-Konto des Absenders; liefert auch Empfänger, Standard-Text und Versand für den Sammelversand.
 */
public final class MailTask extends BaseForm implements AccountCallback {

    /** Typ der E-Mail-Adressen in KONTAKT_KONTAKT. */
    private static final int MAIL_LINK = 4;

    private final File attachment;
    private final boolean withSignature;
    private final JComboBox accountCombo = new JComboBox();
    /** Mailkonten zum Bearbeiten und "Neues Mailkonto anlegen" */
    private final JMenu accountMenu = new JMenu("Mailkonto");
    private final JTextField toField = new JTextField(40);
    private final JTextField subjectField = new JTextField(40);
    private final JTextArea textArea = new JTextArea(12, 50);

    /**
     * @param doc           Beleg; die Empfänger-Adresse kommt von seinem Ansprechpartner oder Kontakt
     * @param attachment    anzuhängende Datei
     * @param withSignature Signatur des Absenderkontos anfügen
     * @param subject       Betreff (die Belegnummer wird angefügt)
     * @param text          E-Mail-Text; null = Standard-Text des Belegtyps textName
     * @param textName      Belegtyp, dessen Standard-Text gilt
     */
    public MailTask(Document2 doc, File attachment, boolean withSignature, String subject, String text, String textName) {
        this.attachment = attachment;
        this.withSignature = withSignature;
        toField.setText(findRecipient(doc));
        subjectField.setText(doc.number == null ? subject : subject + " " + doc.number);
        textArea.setText(text != null ? text : getStandardText(textName));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        JPanel head = new JPanel(new GridLayout(0, 2, 5, 5));
        head.add(new JLabel("Absender"));
        head.add(accountCombo);
        head.add(new JLabel("Empfänger"));
        head.add(toField);
        head.add(new JLabel("Betreff"));
        head.add(subjectField);
        head.add(new JLabel("Anhang"));
        head.add(new JLabel(attachment == null ? "-" : attachment.getName()));
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JPanel north = new JPanel(new BorderLayout(5, 5));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(accountMenu);
        north.add(menuBar, BorderLayout.NORTH);
        north.add(head, BorderLayout.CENTER);
        add(north, BorderLayout.NORTH);
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    @Override
    protected String getTitle() {
        return "E-Mail versenden";
    }

    @Override
    protected void load() {
        MailAccount.fillComboBox(accountCombo);
        MailAccount.fillMenu(Control.Main.getSessionId(), accountMenu, this);
    }

    /** Nach dem Anlegen oder Ändern eines Mailkontos: Konten neu laden */
    @Override
    public void refresh() {
        load();
    }

    /** Sendet die E-Mail; bei einem Fehler bleibt das Formular offen. */
    @Override
    protected boolean save() {
        MailAccount sender = (MailAccount) accountCombo.getSelectedItem();
        String to = toField.getText().trim();
        if (sender == null) {
            AppActions.showMessage("E-Mail", "Es wurde noch kein Absender-E-Mail-Konto eingerichtet.");
            return false;
        }
        if (!MailAddress.isValidAddress(to)) {
            AppActions.showMessage("E-Mail", "Bitte eine gültige Empfänger-Adresse eingeben.");
            return false;
        }
        String text = withSignature ? appendSignature(textArea.getText(), sender) : textArea.getText();
        WaitCursor.setBusy(true);
        try {
            send(sender, to, subjectField.getText(), text, attachment);
            return true;
        } catch (Exception ex) {
            AppActions.showMessage("E-Mail", "Die E-Mail konnte nicht gesendet werden:\n" + ex.getMessage());
            return false;
        } finally {
            WaitCursor.setBusy(false);
        }
    }

    @Override
    protected int getFormType() {
        return 6;
    }

    @Override
    protected String getSubmitText() {
        return "Senden";
    }

    /** E-Mail-Adresse des Ansprechpartners, sonst des Kontakts eines Belegs; null, wenn keine erfasst ist. */
    public static String findRecipient(Document2 doc) {
        ArrayList links = doc.personId > 0 ? ContactLink.findByPersonAndType(doc.personId, MAIL_LINK) : new ArrayList();
        if (links.isEmpty()) links = ContactLink.findByContactAndType(doc.contactId, MAIL_LINK);
        return links.isEmpty() ? null : ((ContactLink) links.get(0)).value;
    }

    /** Standard-Text der E-Mail zu einem Belegtyp: der Textbaustein "E-Mail Typ", sonst ein allgemeiner Text. */
    public static String getStandardText(String typeName) {
        TextModule module = TextModule.findByName("E-Mail " + typeName);
        if (module != null && module.text != null) return module.text;
        return "Guten Tag,\n\nim Anhang erhalten Sie das Dokument \"" + typeName + "\" als PDF-Datei.\n\nMit freundlichen Grüßen";
    }

    /** Hängt die Signatur des Absenderkontos an den Text an. */
    public static String appendSignature(String text, MailAccount sender) {
        return sender.signature == null || sender.signature.isEmpty() ? text : text + "\n\n" + sender.signature;
    }

    /** Sendet eine E-Mail (mit Anhang, wenn angegeben) über das SMTP-Konto des Absenders. */
    public static void send(MailAccount sender, String to, String subject, String text, File attachment) throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", sender.smtpServer);
        props.put("mail.smtp.port", String.valueOf(sender.smtpPort));
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.ssl.enable", String.valueOf(sender.smtpPort == 465));
        boolean auth = sender.smtpUser != null && !sender.smtpUser.isEmpty();
        props.put("mail.smtp.auth", String.valueOf(auth));
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(sender.toInternetAddress());
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        MimeMultipart content = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setText(text, "UTF-8");
        content.addBodyPart(body);
        if (attachment != null) {
            MimeBodyPart file = new MimeBodyPart();
            file.attachFile(attachment);
            content.addBodyPart(file);
        }
        message.setContent(content);
        if (auth) Transport.send(message, sender.smtpUser, sender.smtpPassword);
        else Transport.send(message);
    }
}
