/*
 * Manages recipient lists in ML_MAILINGLISTEN, with their addresses in ML_ADRESSEN. Lists whose
 * BEZEICHNUNG is null are left out of showAll and loadNamed. deleteUnused removes those that no
 * mail references in its To, Cc or Bcc column. queryLists loads the list rows and then each list's
 * recipients, so every loaded list carries its addresses. Adding a recipient first saves a new
 * list so the address row can reference its id. It then skips addresses already present, ignoring
 * case, and writes the address row at once. toInternetAddresses turns the recipients into JavaMail
 * addresses.
 */
package mail;

import Control.Main;
import Control.database.DbRecord;
import Control.database.QueryResult;
import Tools.Strings;

import java.util.ArrayList;

public class MailingList {
    public int listId;
    public String name;
    /**
     * Replaced as a whole by loadRecipients with whatever MailAddress.loadByListId returns.
     */
    private ArrayList recipients; // Array of MailAddress

    public MailingList() {
        recipients = new ArrayList();
    }

    public static MailingList findById(int id) {
        try {
            return (MailingList) queryLists("SELECT * FROM ML_MAILINGLISTEN WHERE id=" + id).get(0);
        } catch (Exception ex) {
            return null;
        }
    }

    public static void deleteUnused() {
        // Only unnamed lists are candidates, and a list is kept while its id appears in any of the
        // three list columns of ML_MAILS.
        String statement = "DELETE FROM ML_MAILINGLISTEN ml"
                + " WHERE ml.BEZEICHNUNG IS NULL"
                + " AND ml.id NOT IN (select ML_MAILS.ID_MAILINGLISTE_TO from ml_mails)"
                + " AND ml.id NOT IN (select ML_MAILS.ID_MAILINGLISTE_CC from ml_mails)"
                + " AND ml.id NOT IN (select ML_MAILS.ID_MAILINGLISTE_BCC from ml_mails)"
                + " ";
        QueryResult database = Main.getCachedDatabase();
        database.runStatement(statement);
    }

    public final void save() {
        QueryResult database = Main.getCachedDatabase();
        DbRecord record = new DbRecord();
        record.setTable("ML_MAILINGLISTEN", listId);
        record.setString("bezeichnung", name);
        record.prepare();
        database.executeCommand(record);
        // The id is stored back, so later saves update this row and addRecipient can link address
        // rows to it.
        listId = record.getId();
    }

    public static void delete(int id) {
        QueryResult database = Main.getCachedDatabase();
        String statement = "DELETE FROM ML_MAILINGLISTEN WHERE id=" + id;
        // Only the list row is deleted by this statement; its ML_ADRESSEN rows are not touched.
        database.setSql(statement);
        database.executeSql();
    }

    public static void showAll(javax.swing.JList list) {
        String statement = "SELECT * FROM ML_MAILINGLISTEN WHERE bezeichnung IS NOT NULL ORDER BY bezeichnung ASC";
        ArrayList mailingLists = queryLists(statement);
        Strings.fillList(mailingLists, list);
    }

    /**
     * Returns the number of entries passed to the display. An empty search shows all of the list's
     * recipients. A non-empty search keeps those whose address or display name matches through
     * Strings.containsText. A null list passes null to fillList and returns 0.
     */
    public static int filterRecipients(MailingList list, javax.swing.JList displayList, String search) {
        ArrayList filteredList = null;
        if (list != null) {
            if ((search == null) || (search.isEmpty())) {
                // With no search, the display gets the recipients list itself, not a copy.
                filteredList = list.recipients;
            } else {
                filteredList = new ArrayList();
                if (list.recipients != null) {
                    java.util.Iterator i = list.recipients.iterator();
                    while (i.hasNext()) {
                        MailAddress recipient = (MailAddress) i.next();
                        if (recipient == null) {
                            continue;
                        }
                        if (Strings.containsText(recipient.address, search)) {
                            filteredList.add(recipient);
                        } else if (Strings.containsText(recipient.displayName, search)) {
                            filteredList.add(recipient);
                        }
                    }
                }
            }
        }
        Strings.fillList(filteredList, displayList);
        if (filteredList == null) {
            return 0;
        }
        return filteredList.size();
    }

    public final void loadRecipients() {
        recipients = MailAddress.loadByListId(listId);
    }

    /**
     * Same query as showAll, but the loaded lists are returned instead of shown.
     */
    public static ArrayList loadNamed() {
        return queryLists("SELECT * FROM ML_MAILINGLISTEN WHERE bezeichnung IS NOT NULL ORDER BY bezeichnung ASC");
    }

    private static ArrayList queryLists(String statement) {
        if (statement == null) {
            return null;
        }
        QueryResult database = Main.getCachedDatabase();
        database.runStatement(statement);
        ArrayList lists = new ArrayList();
        // Recipients are loaded in a second pass, after the row loop over the cached database has
        // finished; each list then runs one more query for its addresses.
        while (database.next2()) {
            MailingList list = new MailingList();
            list.listId = database.getIntValue("id");
            list.name = database.getText("BEZEICHNUNG");
            lists.add(list);
        }
        java.util.Iterator i = lists.iterator();
        while (i.hasNext()) {
            MailingList list = (MailingList) i.next();
            list.loadRecipients();
        }
        return lists;
    }

    public final javax.mail.internet.InternetAddress[] toInternetAddresses() {
        ArrayList recipientList = new ArrayList();
        java.util.Iterator i = recipients.iterator();
        while (i.hasNext()) {
            MailAddress recipient = (MailAddress) i.next();
            try {
                // Each recipient is parsed from its toString form, either "Name" <addr> or the
                // bare address. Entries that fail to parse are logged to stderr and left out, so
                // the array can be shorter than the list.
                javax.mail.internet.InternetAddress address = new javax.mail.internet.InternetAddress(recipient.toString());
                recipientList.add(address);
            } catch (javax.mail.internet.AddressException ex) {
                System.err.println("Exception E-Mail-Adresse: " + recipient.toString() + "\n" + ex);
            }
        }
        javax.mail.internet.InternetAddress[] addresses = new javax.mail.internet.InternetAddress[recipientList.size()];
        addresses = (javax.mail.internet.InternetAddress[]) recipientList.toArray(addresses);
        return addresses;
    }

    public final boolean addRecipient(MailAddress recipient) {
        if (recipient == null) {
            return false;
        }
        boolean alreadyExists = false;
        // A new list (listId 0) is saved first, so the address row gets a real id_mailingliste.
        if (listId == 0) {
            save();
        }
        if (recipient != null) {
            java.util.Iterator i = recipients.iterator();
            while (i.hasNext()) {
                MailAddress existingRecipient = (MailAddress) i.next();
                if (existingRecipient.address.equalsIgnoreCase(recipient.address)) {
                    alreadyExists = true;
                    break;
                }
            }
        }
        if (alreadyExists == false) {
            // The caller's object itself goes into the list and is changed: its listId is set now
            // and its addressId after the insert.
            recipient.listId = listId;
            recipients.add(recipient);
            MailAddress address = recipient;
            QueryResult database = Main.getCachedDatabase();
            DbRecord record = new DbRecord();
            record.setTable("ML_ADRESSEN", address.addressId);
            record.setInt("id_mailingliste", address.listId);
            record.setString("name", address.displayName);
            record.setString("adresse", address.address);
            record.prepare();
            database.executeCommand(record);
            address.addressId = record.getId();
        }
        // True when the address was new and written; false for a duplicate or null.
        return !alreadyExists;
    }

    public final boolean addRecipientByAddress(String address) {
        MailAddress recipient = new MailAddress(null, address);
        return addRecipient(recipient);
    }

    public final void addRecipientsFromText(String addresses) {
        if (addresses == null) {
            return;
        }
        if (!Main.isEmbedded()) {
            addresses = addresses.replace(" ", ",");
        }
        String[] addressParts = addresses.split(",");
        for (String addr : addressParts) {
            addr = addr.trim();
            // Invalid parts, including empty ones from doubled separators, are logged to stderr
            // and skipped.
            if (MailAddress.isValidAddress(addr)) {
                addRecipientByAddress(addr);
            } else {
                System.err.println("ung\u00fcltige Adresse: " + addr);
            }
        }
    }

    public final void copyRecipientsFrom(MailingList list) {
        if (list == null) {
            return;
        }
        if (list.recipients == null) {
            return;
        }
        java.util.Iterator i = list.recipients.iterator();
        while (i.hasNext()) {
            MailAddress address = (MailAddress) i.next();
            if (MailAddress.isValidAddress(address.address)) {
                // addressId is reset so addRecipient inserts a new row for this list rather than
                // updating the source list's row. The source list's MailAddress objects are
                // themselves changed and re-pointed to this list.
                address.addressId = 0;
                addRecipient(address);
            }
        }
    }

    public final int getRecipientCount() {
        if (recipients == null) {
            return 0;
        }
        return recipients.size();
    }

    /**
     * Example: with 10 recipients and maximum 3, three entries are listed, followed by ", 7
     * weitere Empfänger". With 4 recipients, all four are listed whatever maximum is.
     */
    public final String summarizeRecipients(int maximum) {
        StringBuilder summary = new StringBuilder();
        // short lists are always shown in full; never read past the end of the list
        if ((5 > recipients.size()) || (maximum > recipients.size())) {
            maximum = recipients.size();
        }
        for (int i = 0; i < maximum; i++) {
            MailAddress recipient = (MailAddress) recipients.get(i);
            String part;
            // Each entry is "Name [addr]", or just the address when the name is null or empty.
            if ((recipient.displayName == null) || (recipient.displayName.isEmpty())) {
                part = recipient.address;
            } else {
                part = recipient.displayName + " [" + recipient.address + "]";
            }
            summary.append(part);
            if (i < maximum - 1) {
                summary.append(", ");
            }
        }
        if (recipients.size() > maximum) {
            int more = recipients.size() - maximum;
            summary.append(", ").append(more).append(" weitere Empf\u00e4nger");
        }
        return summary.toString();
    }

    @Override
    public String toString() {
        StringBuilder listItem = new StringBuilder();
        // Example: name "Team" with 12 recipients shows "Team (12 Adressen)"; an unnamed list with
        // no recipients shows only "<unbenannte Liste>".
        if ((name == null) || (name.isEmpty())) {
            listItem.append("<unbenannte Liste>");
        } else {
            listItem.append(name);
        }
        int count = getRecipientCount();
        if (count > 0) {
            listItem.append(" (").append(count).append(" Adressen)");
        }
        return listItem.toString();
    }
}
