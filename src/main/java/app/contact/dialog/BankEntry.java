/*
 * Holds one bank search hit, which the list shows as its BLZ followed by its name.
 */
package app.contact.dialog;

final class BankEntry {

    public String blz;
    public String bic;
    public String name;

    @Override
    public final String toString() {
        final String string;
        string = blz + " " + name;
        return string;
    }

}
