/*
 * Keys naming each company master-data value that the company form loads and saves.
 */
package model.company;

public enum CompanyField {
    name,
    nameZusatz,
    adresse,
    kontakt,
    strasse,
    plz,
    ort,
    land,
    mail,
    vat_id,
    tax_num,
    steuerberater_nr,
    mandanten_nr;
}
