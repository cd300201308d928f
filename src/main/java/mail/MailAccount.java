/*
 * Maps rows of ML_EINSTELLUNGEN to account settings (sender identity, POP3 and SMTP servers,
 * signature) and writes them back. Every loader builds an SQL string and passes it to
 * queryAccounts, which runs it on the shared cached database and copies each row into a new
 * MailAccount. fillComboBox and fillMenu put those accounts into Swing controls. The menu also
 * gets one unsaved account with accountId 0, which toString labels as the create-new entry. save
 * inserts or updates the row and keeps the returned id on the object.
 */
package mail;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;
import app.ui2.AccountCallback;

import java.util.ArrayList;

public final class MailAccount {
    /**
     * Ports default to 110 and 25 only for accounts built in code, because queryAccounts
     * overwrites them with the stored values.
     */
    public int accountId, userId, popPort = 110, smtpPort = 25;
    public String label, mailAddress, senderName, popServer, popUser, popPassword, smtpServer, smtpUser, smtpPassword, signature;
    public boolean leaveOnServer = false;

    /**
     * Any failure, including an empty result where get(0) throws, becomes null, so callers must
     * check for null.
     */
    public static MailAccount findById(int id) {
        try {
            String query = "SELECT * FROM ML_EINSTELLUNGEN WHERE id=" + id;
            MailAccount account = (MailAccount) queryAccounts(query).get(0);
            return account;
        } catch (Exception ex) {
            return null;
        }
    }

    public static ArrayList loadForCurrentUser() {
        int userId = Main.getSessionId();
        return loadForUser(userId);
    }

    /**
     * Rows with id_user 0 match for every user, so those accounts appear alongside the user's own.
     */
    private static ArrayList loadForUser(int userId) {
        String query = "SELECT * FROM ML_EINSTELLUNGEN"
                + " WHERE id_user=" + userId
                + " OR id_user=0";
        return queryAccounts(query);
    }

    public static boolean fillComboBox(javax.swing.JComboBox list) {
        ArrayList accounts = MailAccount.loadForCurrentUser();
        // Returns false and leaves the combo box's current model in place when no account is
        // found.
        if ((accounts == null) || (accounts.isEmpty())) {
            return false;
        }
        list.setModel(new javax.swing.DefaultComboBoxModel(accounts.toArray()));
        return true;
    }

    public static void fillMenu(int userId, javax.swing.JMenu menu, AccountCallback callback) {
        menu.removeAll();
        ArrayList accounts = loadForUser(userId);
        // The blank account keeps accountId 0, so its menu text comes from the accountId <= 0
        // branch of toString, and its listener gets that unsaved object.
        MailAccount newEntry = new MailAccount();
        accounts.add(newEntry);
        java.util.Iterator i = accounts.iterator();
        while (i.hasNext()) {
            MailAccount account = (MailAccount) i.next();
            javax.swing.JMenuItem item = new javax.swing.JMenuItem(account.toString());
            item.addActionListener(new AccountActionListener(account, callback));
            menu.add(item);
        }
    }

    private static ArrayList queryAccounts(String statement) {
        if (statement == null) {
            return null;
        }
        // Each result row, read by advancing next2 until it returns false, becomes a fresh
        // MailAccount in the returned list; no rows gives an empty list, not null.
        QueryResult database = Main.getCachedDatabase();
        database.runStatement(statement);
        ArrayList accounts = new ArrayList();
        while (database.next2()) {
            MailAccount account = new MailAccount();
            account.accountId = database.getIntValue("id");
            account.userId = database.getIntValue("id_user");
            account.mailAddress = database.getText("mailadresse");
            account.label = database.getText("bezeichnung");
            account.senderName = database.getText("absendername");
            account.popServer = database.getText("pop3_server");
            account.popPort = database.getIntValue("pop3_port");
            account.popUser = database.getText("pop3_name");
            account.popPassword = database.getText("pop3_passwort");
            account.smtpServer = database.getText("smtp_server");
            account.smtpPort = database.getIntValue("smtp_port");
            account.smtpUser = database.getText("smtp_name");
            account.smtpPassword = database.getText("smtp_passwort");
            account.signature = database.getText("signatur");
            account.leaveOnServer = database.getBooleanValue("AUF_SERVER_BELASSEN");
            // Host names are trimmed to drop whitespace stored around them; null columns stay
            // null.
            if (account.smtpServer != null) {
                account.smtpServer = account.smtpServer.trim();
            }
            if (account.popServer != null) {
                account.popServer = account.popServer.trim();
            }
            accounts.add(account);
        }
        return accounts;
    }

    /** Speichert das Konto in ML_EINSTELLUNGEN (neu, solange accountId 0 ist). */
    public final int save() {
        RecordWriter writer = new RecordWriter(accountId, "ML_EINSTELLUNGEN");
        writer.set("id_user", userId);
        writer.set("bezeichnung", label);
        writer.set("mailadresse", mailAddress);
        writer.set("absendername", senderName);
        writer.set("pop3_server", popServer);
        writer.set("pop3_port", popPort);
        writer.set("pop3_name", popUser);
        writer.set("pop3_passwort", popPassword);
        writer.set("smtp_server", smtpServer);
        writer.set("smtp_port", smtpPort);
        writer.set("smtp_name", smtpUser);
        writer.set("smtp_passwort", smtpPassword);
        writer.set("signatur", signature);
        writer.set("AUF_SERVER_BELASSEN", leaveOnServer);
        // The id from writer.save is stored back, so a second save on the same object targets the
        // same row.
        accountId = writer.save();
        return accountId;
    }

    public final javax.mail.internet.InternetAddress toInternetAddress() {
        try {
            // Failures, such as an unsupported character set for senderName, return null instead
            // of throwing.
            javax.mail.internet.InternetAddress address = new javax.mail.internet.InternetAddress(mailAddress, senderName);
            return address;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public final String toString() {
        if (accountId <= 0) {
            return "Neues Mailkonto anlegen";
        } else {
            StringBuilder info = new StringBuilder();
            info.append(label).append(": ");
            info.append(senderName).append(" <").append(mailAddress).append(">");
            return info.toString();
        }
    }
}
