/*
 * Action listener for the company form's save button. It copies the text of each form widget back
 * through AppActions.setCompanyField, then confirms with a message shown next to the button.
 */
package ui.company;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.actions.AppActions;
import app.ui.InfoMessageWindow;
import model.company.CompanyField;

final class SaveButtonListener implements ActionListener {
    /**
     * Set once by the constructor; the widgets are read through it at click time, so their current
     * text is what gets saved.
     */
    private CompanyDataFrame frame;
    SaveButtonListener(CompanyDataFrame frame){
        this.frame = frame;
    }
    @Override
    public final void actionPerformed(final ActionEvent event) {
        // There is one call per CompanyField, thirteen in all, in a fixed order; if a call throws,
        // the later fields stay unwritten and no message appears.
        AppActions.setCompanyField(CompanyField.name, frame.nameField.getText());
        AppActions.setCompanyField(CompanyField.adresse, frame.adresseArea.getText());
        AppActions.setCompanyField(CompanyField.kontakt, frame.kontaktArea.getText());
        AppActions.setCompanyField(CompanyField.nameZusatz, frame.nameZusatzField.getText());
        AppActions.setCompanyField(CompanyField.strasse, frame.strasseField.getText());
        AppActions.setCompanyField(CompanyField.plz, frame.plzField.getText());
        AppActions.setCompanyField(CompanyField.ort, frame.ortField.getText());
        AppActions.setCompanyField(CompanyField.land, frame.landField.getText());
        AppActions.setCompanyField(CompanyField.mail, frame.mailField.getText());
        AppActions.setCompanyField(CompanyField.vat_id, frame.vatIdField.getText());
        AppActions.setCompanyField(CompanyField.tax_num, frame.taxNumField.getText());
        AppActions.setCompanyField(CompanyField.steuerberater_nr, frame.steuerberaterNrField.getText());
        AppActions.setCompanyField(CompanyField.mandanten_nr, frame.mandantenNrField.getText());
        InfoMessageWindow.show("Daten wurden gespeichert", frame.saveButton);
    }
}
