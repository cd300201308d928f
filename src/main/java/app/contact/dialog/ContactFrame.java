package app.contact.dialog;

import Tools.gui.forms.DialogLauncher;

import app.actions.AppActions;
import app.contacts.Contact;

/**
 * Bearbeitungsdialog eines Kontakts ({@link DialogLauncher}, Datensatz: {@link Contact}): Übersicht, Stammdaten,
 * weitere Daten, Faktura-Verlauf, Bankverbindungen und Gruppen; neben den Reitern die PLZ-/Orts-Schnellwahl.
 * Seiten, die selbst speichern (Bankverbindungen, Gruppen) und die Auswertungen gibt es erst für gespeicherte Kontakte.
 */
public final class ContactFrame extends DialogLauncher {

    @Override
    protected void addTabs() {
        Contact contact = (Contact) getModel();
        addAccessory(new ContactAccessory());
        if (contact.id > 0) {
            addTab(new OverviewPanel());
        }
        addTab(new AddressView());
        if (contact.id > 0) {
            addTab(new FurtherDataPanel());
            addTab(new InvoiceHistoryPanel());
            addTab(new BankAccountPanel());
            addTab(new GroupsPanel());
        }
    }

    @Override
    protected String getDialogTitle() {
        Contact contact = (Contact) getModel();
        return contact.id > 0 ? "Kontakt bearbeiten: " + contact : "Neuer Kontakt";
    }

    @Override
    protected boolean save() {
        Contact contact = (Contact) getModel();
        AddressView view = (AddressView) find(AddressView.class);
        String error = view.checkInput();
        if (error != null) {
            AppActions.showMessage(getDialogTitle(), error);
            return false;
        }
        contact.save(true);
        view.saveDetails(contact.id);
        return true;
    }
}
