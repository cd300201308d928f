/*
 * A form for creating or editing a mail account. The constructor lays out the label and field
 * rows. load copies the account's values into the fields. save checks the address, both ports and
 * the SMTP server, and copies the fields back and persists them only once every check passes, so a
 * rejected entry leaves the account unchanged.
 */
package app.ui2;

import Control.Main;

import Layouts.FormularLayout;

import Tools.dialogs.BaseForm;
import Tools.dialogs.MessageBox;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import mail.MailAccount;
import mail.MailAddress;

import system.tools.TString;

/** Formular zum Anlegen und Bearbeiten eines Mailkontos (Absender, POP3- und SMTP-Zugang, Signatur). */
public final class AccountAction extends BaseForm
{
    private final MailAccount account;

    private final JTextField labelField = new JTextField();
    private final JTextField senderField = new JTextField();
    private final JTextField addressField = new JTextField();
    private final JTextField popServerField = new JTextField();
    private final JTextField popPortField = new JTextField();
    private final JTextField popUserField = new JTextField();
    private final JPasswordField popPasswordField = new JPasswordField();
    private final JCheckBox leaveOnServerBox = new JCheckBox( "Mails auf dem Server belassen" );
    private final JTextField smtpServerField = new JTextField();
    private final JTextField smtpPortField = new JTextField();
    private final JTextField smtpUserField = new JTextField();
    private final JPasswordField smtpPasswordField = new JPasswordField();
    private final JTextArea signatureArea = new JTextArea( 4, 30 );

    public AccountAction( MailAccount account )
    {
        // A null argument becomes a fresh MailAccount, so getTitle, load and save can use the
        // account field without null checks.
        this.account = (account == null) ? new MailAccount() : account;

        setLayout( new FormularLayout() );
        // Each addRow call adds a right-aligned label followed by its component, so the form's
        // children alternate label, field.
        addRow( "Bezeichnung", labelField );
        addRow( "Absendername", senderField );
        addRow( "Mail-Adresse", addressField );
        addRow( "POP3-Server", popServerField );
        addRow( "POP3-Port", popPortField );
        addRow( "POP3-Benutzer", popUserField );
        addRow( "POP3-Passwort", popPasswordField );
        // The checkbox gets an empty label so the label/field alternation stays unbroken.
        addRow( "", leaveOnServerBox );
        addRow( "SMTP-Server", smtpServerField );
        addRow( "SMTP-Port", smtpPortField );
        addRow( "SMTP-Benutzer", smtpUserField );
        addRow( "SMTP-Passwort", smtpPasswordField );
        // The signature area is wrapped in a scroll pane so longer signatures can be scrolled
        // inside its four visible rows.
        addRow( "Signatur", new JScrollPane( signatureArea ) );
    }

    private void addRow( String label, JComponent field )
    {
        add( new JLabel( label, SwingConstants.RIGHT ) );
        add( field );
    }

    @Override
    protected String getTitle()
    {
        // An account whose accountId is zero or negative is treated as not yet stored.
        return (this.account.accountId <= 0) ? "Neues Mailkonto anlegen" : "Mailkonto bearbeiten";
    }

    @Override
    protected int getFormType()
    {
        return 5;
    }

    @Override
    protected void load()
    {
        labelField.setText( account.label );
        senderField.setText( account.senderName );
        addressField.setText( account.mailAddress );
        popServerField.setText( account.popServer );
        // The int port is shown as text, so an unset port of 0 would appear as "0" and be rejected
        // by save.
        popPortField.setText( String.valueOf( account.popPort ) );
        popUserField.setText( account.popUser );
        popPasswordField.setText( account.popPassword );
        leaveOnServerBox.setSelected( account.leaveOnServer );
        smtpServerField.setText( account.smtpServer );
        smtpPortField.setText( String.valueOf( account.smtpPort ) );
        smtpUserField.setText( account.smtpUser );
        smtpPasswordField.setText( account.smtpPassword );
        signatureArea.setText( account.signature );
    }

    /** Port aus dem Feld; ungültige Eingaben ergeben -1. */
    private static int port( JTextField field )
    {
        try
        {
            // Surrounding blanks are trimmed first. For example, " 995 " gives 995, while "0" or
            // "70000" give -1.
            int port = Integer.parseInt( field.getText().trim() );
            return ((port > 0) && (port <= 65535)) ? port : -1;
        }
        catch( NumberFormatException e )
        {
            // Empty or non-numeric text also yields -1, so callers only need to test for a
            // negative result.
            return -1;
        }
    }

    @Override
    protected boolean save()
    {
        MailAddress address = new MailAddress( null, addressField.getText().trim() );

        // An invalid address stops the save before any account field is written.
        if( address.validateWithDialog( this ) == false )
            return false;

        // Both ports are parsed before the check, so one message covers either bad value.
        int popPort = port( popPortField ), smtpPort = port( smtpPortField );

        if( (popPort < 0) || (smtpPort < 0) )
        {
            MessageBox.showError( this, "Bitte gültige Ports (1 - 65535) eingeben." );
            return false;
        }

        // Only the SMTP server is required; an empty POP3 server is accepted.
        if( TString.isEmpty( smtpServerField.getText() ) )
        {
            MessageBox.showError( this, "Bitte den SMTP-Server angeben." );
            return false;
        }

        // Only a new account gets the current session id as its owner; an existing account keeps
        // its userId.
        if( account.accountId <= 0 )
            account.userId = Main.getSessionId();

        account.label = labelField.getText().trim();
        account.senderName = senderField.getText().trim();
        // The address is taken from the validated MailAddress object rather than re-read from the
        // field.
        account.mailAddress = address.address;
        account.popServer = popServerField.getText().trim();
        account.popPort = popPort;
        account.popUser = popUserField.getText().trim();
        // getPassword returns a char array, which is turned into the String the account stores.
        account.popPassword = new String( popPasswordField.getPassword() );
        account.leaveOnServer = leaveOnServerBox.isSelected();
        account.smtpServer = smtpServerField.getText().trim();
        account.smtpPort = smtpPort;
        account.smtpUser = smtpUserField.getText().trim();
        account.smtpPassword = new String( smtpPasswordField.getPassword() );
        // The signature is deliberately not trimmed, so leading or trailing line breaks are kept.
        account.signature = signatureArea.getText();

        // The form reports success only when the account's save returns a positive value.
        return account.save() > 0;
    }
}
