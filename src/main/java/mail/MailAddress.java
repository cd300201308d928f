/*
 * Holds one recipient address with an optional display name. It is built in one of three ways:
 * parsed from "Name <addr>" text, read from ML_ADRESSEN rows through queryAddresses, or built from
 * contacts. isValidAddress adds extra syntax rules on top of JavaMail's strict parsing, and both
 * validateWithDialog and the mailing list import code use it. toString produces the quoted "Name"
 * <addr> form that MailingList parses into InternetAddress objects.
 */
package mail;

import Control.Main;
import Control.database.QueryResult;
import Tools.dialogs.MessageBox;

import app.contacts.Contact;
import app.actions.AppActions;

import java.util.ArrayList;

public final class MailAddress {
    public int addressId, listId;
    public String address, displayName;

    public MailAddress(String name, String mailAddress) {
        displayName = name;
        address = mailAddress;
        if ((name == null) && (mailAddress != null)) {
            int start = mailAddress.indexOf("<");
            int end = mailAddress.indexOf(">");
            if ((start > 0) && (end > 0) && (start < end)) {
                displayName = mailAddress.substring(0, start).trim();
                address = mailAddress.substring(start + 1, end).trim();
            }
        }
    }

    public static ArrayList fromRecipients(ArrayList recipients) {
        ArrayList contacts;
        // A null recipients list reads all contacts; otherwise only the contacts for the given
        // recipients are read.
        if (recipients == null) {
            contacts = AppActions.listAllContacts();
        } else {
            contacts = AppActions.listContacts(recipients);
        }
        ArrayList addresses = new ArrayList();
        java.util.Iterator i = contacts.iterator();
        while (i.hasNext()) {
            Contact contact = (Contact) i.next();
            String comm = contact.getFirstCommValue();
            // Contacts without a first communication value are skipped. For the rest, the name
            // comes from describe(false, false) and the value is used as the address unchanged.
            if (comm != null) {
                String name = contact.describe(false, false);
                String mailAddress = comm;
                MailAddress m = new MailAddress(name, mailAddress);
                addresses.add(m);
            }
        }
        return addresses;
    }

    public static void delete(int id) {
        QueryResult database = Main.getCachedDatabase();
        // Removes a single address row by id; the mailing list it belonged to is not touched.
        database.runStatement("DELETE FROM ML_ADRESSEN WHERE id=" + id);
    }

    public static ArrayList loadByListId(int listId) {
        return queryAddresses("SELECT * FROM ML_ADRESSEN WHERE id_mailingliste=" + listId + " ORDER BY adresse ASC");
    }

    public final boolean validateWithDialog(java.awt.Component parent) {
        String mailAddress = address;
        boolean valid = isValidAddress(mailAddress);
        if (!valid) {
            MessageBox.showError(parent, "Mail-Adresse ung\u00fcltig:\n" + mailAddress);
        }
        return valid;
    }

    private static ArrayList queryAddresses(String query) {
        if (query == null) {
            return null;
        }
        QueryResult database = Main.getCachedDatabase();
        database.runStatement(query);
        ArrayList addresses = new ArrayList();
        while (database.next2()) {
            // Both arguments are null, so the constructor skips parsing and the fields are filled
            // from the row.
            MailAddress address = new MailAddress(null, null);
            address.addressId = database.getIntValue("id");
            address.listId = database.getIntValue("id_mailingliste");
            address.address = database.getText("adresse");
            address.displayName = database.getText("name");
            addresses.add(address);
        }
        return addresses;
    }

    public static boolean isValidAddress(String mailAddress) {
        // Checks run in order and the first failure returns false: empty text, any space, JavaMail
        // strict parse and validate, exactly one "@", each side passing isValidPart, and a dot in
        // the domain that is not its last character.
        if (system.tools.TString.isEmpty(mailAddress)) {
            return false;
        }
        if (mailAddress.contains(" ")) {
            return false;
        }
        try {
            javax.mail.internet.InternetAddress address = new javax.mail.internet.InternetAddress(mailAddress, true);
            address.validate();
        } catch (javax.mail.internet.AddressException e) {
            return false;
        }
        // Exakte Anzahl der Ats pruefen ...
        String[] parts = mailAddress.split("@");
        // split drops trailing empty strings, so "a@" yields one part and "a@b@c" yields three;
        // both fail here.
        if (parts.length != 2) {
            return false;
        }
        String preAt = parts[0];
        String postAt = parts[1];
        if (!isValidPart(preAt)) {
            return false;
        }
        if (!isValidPart(postAt)) {
            return false;
        }
        // E-Mail-Adresse muss zumindest einen Punkt nach @ enthalten ...
        int dot = postAt.lastIndexOf(".");
        if (dot == -1) {
            return false;
        }
        if (dot >= postAt.length() - 1) {
            return false;
        }
        return true;
    }

    private static boolean isValidPart(String part) {
        if (!doesNotStartOrEnd(part, ".")) {
            return false;
        }
        if (!doesNotStartOrEnd(part, "+")) {
            return false;
        }
        if (!doesNotStartOrEnd(part, "-")) {
            return false;
        }
        if (!doesNotStartOrEnd(part, ",")) {
            return false;
        }
        if (!doesNotStartOrEnd(part, ";")) {
            return false;
        }
        if (!doesNotStartOrEnd(part, "#")) {
            return false;
        }
        if (!doesNotStartOrEnd(part, "*")) {
            return false;
        }
        return true;
    }

    private static boolean doesNotStartOrEnd(String part, String character) {
        // An empty part passes both tests, so empty sides must be caught by the earlier checks in
        // isValidAddress.
        if (part.startsWith(character)) {
            return false;
        }
        if (part.endsWith(character)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        if ((displayName == null) || (displayName.isEmpty())) {
            return address;
        } else {
            return "\"" + displayName + "\" <" + address + ">";
        }
    }
}
