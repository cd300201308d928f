/*
 * Represents a stored mail in ML_MAILS. It holds the account, a numeric type, date, sender,
 * subject, a body that getFullBody treats as HTML, and the ids of three mailing lists for To, Cc
 * and Bcc. save writes the row, takes the resulting id, and then saves the attachments that have
 * no archive record yet under that id. Loaded messages start with an empty attachment list. For
 * any type other than 2, showAttachments replaces that list from the file archive. getFullBody
 * appends the signature of the account found by accountId.
 */
package mail;

import Control.Main;
import Control.database.DbRecord;
import Control.database.QueryResult;
import Tools.dates.DateShifter;
import Tools.data.archive.FileStore;

import java.util.ArrayList;
import java.util.Calendar;

public final class MailMessage {
    public int mailId, type, accountId, toListId, ccListId, bccListId;
    public Calendar date;
    public String subject, body, sender;
    /**
     * Can become null after showAttachments when the archive returns null, and getAttachments then
     * returns null.
     */
    private ArrayList attachments; // Array of Attachment

    public MailMessage(int messageType) {
        attachments = new ArrayList();
        type = messageType;
    }

    public final void save() {
        QueryResult database = Main.getCachedDatabase();
        DbRecord record = new DbRecord();
        record.setTable("ML_MAILS", mailId);
        record.setInt("id_konto", accountId);
        record.setInt("typ", type);
        record.setDate("datum", date);
        record.setString("betreff", subject);
        record.setString("nachricht", body);
        record.setString("absender", sender);
        record.setInt("id_mailingliste_to", toListId);
        record.setInt("id_mailingliste_cc", ccListId);
        record.setInt("id_mailingliste_bcc", bccListId);
        record.prepare();
        database.executeCommand(record);
        // The id read back from the record is set before saveAttachments runs, because each
        // attachment is linked to it.
        mailId = record.getId();
        saveAttachments();
    }

    private void saveAttachments() {
        if (attachments != null) {
            java.util.Iterator i = attachments.iterator();
            while (i.hasNext()) {
                Attachment attachment = (Attachment) i.next();
                // Every attachment gets the current mailId, but only those with recordId 0 are
                // saved. Entries built by showAttachments carry their archive id and are skipped.
                attachment.messageId = mailId;
                if (attachment.recordId == 0) {
                    attachment.save();
                }
            }
        }
    }

    public static ArrayList loadByType(int messageType) {
        String statement = "SELECT * FROM ML_MAILS WHERE typ=" + messageType;
        return queryMessages(statement);
    }

    public static MailMessage findById(int id) {
        try {
            // As in the other finders, an empty result throws in get(0) and is returned as null.
            return (MailMessage) queryMessages("SELECT * FROM ML_MAILS WHERE id=" + id).get(0);
        } catch (Exception ex) {
            return null;
        }
    }

    private static ArrayList queryMessages(String query) {
        if (query == null) {
            return null;
        }
        QueryResult database = Main.getCachedDatabase();
        database.runStatement(query);
        ArrayList messages = new ArrayList();
        while (database.next2()) {
            // The constructor's type 0 is only a placeholder; the typ column overwrites it on the
            // next lines.
            MailMessage message = new MailMessage(0);
            message.mailId = database.getIntValue("id");
            message.accountId = database.getIntValue("id_konto");
            message.type = database.getIntValue("typ");
            message.date = database.getCalendarTimestamp("datum");
            message.sender = database.getText("absender");
            message.subject = database.getText("betreff");
            message.body = database.getText("nachricht");
            message.toListId = database.getIntValue("id_mailingliste_to");
            message.ccListId = database.getIntValue("id_mailingliste_cc");
            message.bccListId = database.getIntValue("id_mailingliste_bcc");
            messages.add(message);
        }
        return messages;
    }

    public final void addAttachment(Attachment attachment) {
        // Attachment.save returns without storing anything unless the file exists and messageId is
        // non-zero; either way the object is then kept in the list.
        attachment.save();
        attachments.add(attachment);
    }

    public final void attachFile(java.io.File file) {
        if ((file != null) && (file.isFile())) {
            // Only existing regular files are attached, under their bare name with an absolute
            // path; nothing is stored until save runs.
            Attachment attachment = new Attachment(file.getName(), file.getAbsoluteFile());
            attachments.add(attachment);
        }
    }

    public final ArrayList getAttachments() {
        return attachments;
    }

    public final void showAttachments(javax.swing.JList list) {
        // For any type other than 2, the list is rebuilt from archive entries titled "eMailAnhang"
        // for this mailId. For type 2, the in-memory attachments are shown as they are.
        if (type != 2) {
            java.util.List files = FileStore.findFiles("eMailAnhang", mailId, false);
            if (files == null) {
                attachments = null;
            } else {
                ArrayList existing = new ArrayList();
                java.util.Iterator i = files.iterator();
                while (i.hasNext()) {
                    FileStore store = (FileStore) i.next();
                    Attachment attachment = new Attachment();
                    attachment.recordId = store.id;
                    attachment.fileName = store.fileName;
                    if ((attachment.fileName == null) || (attachment.fileName.isEmpty())) {
                        // Archive entries without a file name get a generated label; for example,
                        // record 17 becomes "anhang_17".
                        attachment.fileName = "anhang_" + attachment.recordId;
                    }
                    existing.add(attachment);
                }
                attachments = existing;
            }
        }
        // A fresh model is always set, so a null attachment list shows as an empty list.
        javax.swing.DefaultListModel model = new javax.swing.DefaultListModel();
        if (attachments != null) {
            java.util.Iterator i = attachments.iterator();
            while (i.hasNext()) {
                model.addElement((Attachment) i.next());
            }
        }
        list.setModel(model);
    }

    public final String getSignature() {
        MailAccount account = MailAccount.findById(accountId);
        if (account == null) {
            return null;
        }
        String signature = account.signature;
        // An empty signature is turned into null, so callers test only one case.
        if ((signature == null) || (signature.isEmpty())) {
            signature = null;
        }
        return signature;
    }

    public final String getFullBody() {
        String signature = getSignature();
        StringBuilder html = new StringBuilder();
        html.append(body);
        if (signature != null) {
            // Example: body "Hi" and signature "Bye\nTeam\n" give "Hi<br>Bye<br>Team". Trimming
            // the signature first keeps a trailing newline from becoming a trailing <br>.
            html.append("<br>").append(signature.trim().replace("\n", "<br>"));
        }
        return html.toString().trim();
    }

    @Override
    public final String toString() {
        StringBuilder info = new StringBuilder();
        // Builds a multi-line text of type, sender, formatted time and body.
        info.append("Typ ").append(type).append("\n");
        info.append("Absender ").append(sender).append("\n");
        info.append("Zeit ").append(DateShifter.format(date)).append("\n");
        info.append("Nachricht: ").append(body);
        return info.toString();
    }
}
