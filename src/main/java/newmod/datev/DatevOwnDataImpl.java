/*
 * Fills the company data the export base needs from stored company fields and invoice settings,
 * and validates it while filling. Every check adds to the same Status instead of returning early,
 * so one call reports all problems. The result is true only if that Status holds no errors at the
 * end, including any added by the country lookup.
 */
package newmod.datev;

import app.actions.AppActions;
import app.invoice.InvoiceSettings;

import datev.create.DatevOwnData;

import model.company.CompanyField;

import system.status.Status;
import system.status.StatusItem;
import system.tools.TC;
import system.tools.TCountries;
import system.tools.TString;

public final class DatevOwnDataImpl extends DatevOwnData {

    @Override
    protected final boolean onInit(Status status) {
        generatingSystem = "Fieldsoft Software Faktura";
        ownName = AppActions.createMultiDbFolder(CompanyField.name);
        vatIdNum = AppActions.createMultiDbFolder(CompanyField.vat_id);
        taxNum = AppActions.createMultiDbFolder(CompanyField.tax_num);
        email = AppActions.createMultiDbFolder(CompanyField.mail);
        street = AppActions.createMultiDbFolder(CompanyField.strasse);
        postCode = AppActions.createMultiDbFolder(CompanyField.plz);
        city = AppActions.createMultiDbFolder(CompanyField.ort);
        final String ownCountry = AppActions.createMultiDbFolder(CompanyField.land);
        // The country is stored by name and mapped to a code; when no code comes back, the code
        // stays empty and an error is added.
        countryCode = TCountries.getCodeByCountryName(ownCountry, status);
        if (TString.isEmpty(countryCode)) {
            status.addError("Land ungültig");
        }

        final String currency = InvoiceSettings.getCurrency();
        // Only the three euro spellings pass this comparison; any other currency adds an error and
        // leaves currencyCode unset.
        if (!TString.equals(currency, true, "Euro", "EUR", "€")) {
            status.addError("Die Währung wird nicht vom DATEV-Export-Modul unterstützt: " + currency);
        } else {
            currencyCode = "EUR";
        }

        final String consNum = AppActions.createMultiDbFolder(CompanyField.steuerberater_nr);
        // The consultant number is optional, but when set it must convert to a positive long; "0",
        // for example, adds an error that shows the entered text.
        if (TString.isSet(consNum)) {
            consultantNumber = TC.toLong(consNum);
            if (consultantNumber <= 0) {
                final StatusItem statusItem = new StatusItem("Steuerberater-Nr. ungültig", consNum);
                status.addError(statusItem);
            }
        }

        // Same rule as for the consultant number: optional, but a set value must convert to a
        // positive long.
        final String clientNum = AppActions.createMultiDbFolder(CompanyField.mandanten_nr);
        if (TString.isSet(clientNum)) {
            clientNumber = TC.toLong(clientNum);
            if (clientNumber <= 0) {
                final StatusItem statusItem = new StatusItem("Mandanten-Nr. ungültig", clientNum);
                status.addError(statusItem);
            }
        }

        return status.hasNoErrors();
    }

}
