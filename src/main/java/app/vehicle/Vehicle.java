package app.vehicle;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import Tools.QueryBuilder;
import Tools.dates.DateShifter;
import Tools.codes.CodeLookup;
import Tools.files.NumberFormatter;

import app.actions.AppActions;
import app.contacts.Contact;
import app.invoice.InvoiceSettings;
import app.modules.ComboBoxUtil;
import app.modules.DbRecord;

import java.util.ArrayList;
import java.util.Calendar;

import system.tools.TC;
import system.tools.TString;
import Tools.files.TextBuilder;

public final class Vehicle extends DbRecord {
    private static QueryResult database;
    private int     typeId;
    private int     artId;
    public  int     colorId;
    public  int     contactId;
    public  int     manufacturerId;
    public  int     modelId;
    public  int     nextInspection;
    public  int     nextInspectionKm;
    public  int     mileage;
    public  Calendar mileageDate;
    public  Calendar firstRegistrationDate;
    public  Calendar huDate;
    public  Calendar auDate;
    public  Calendar inspectionDate;
    public  int     nextHu;
    public  int     nextAu;
    public  String  registrationNumber;
    public  String  chassisNumber;
    public  String  keyNumber2;
    public  String  keyNumber3;
    public  String  colorCode;
    public  String  remarks;
    public  String  power;
    public  String  displacement;
    public  String  operatingHours;
    public  String  buildYear;
    public  String  engineCode;
    public  String  radioCode;
    public  String  licensePlate;
    public  boolean inactive = false;

    /** Loads a vehicle meta record by primary key */
    public static Vehicle findById(int id) {
        // Non-positive ids return null without querying.
        if (id <= 0) return null;
        String query = "SELECT * FROM R_KFZ WHERE ID=" + id;
        try {
            // An empty result makes get(0) throw, which is caught and reported as null, as are
            // database errors.
            ArrayList list = queryList(query);
            return (Vehicle) list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /** Loads all vehicle meta data records from the database*/
    public static ArrayList findAll() {
        return queryList("SELECT * FROM R_KFZ");
    }

    /**
     * searches registered vehicles connected to a contact.
     *
     * @param contactId if > 0, show vehicles connected to the contact. 0:
     *        show vehicles with no contact connection (loose entries), < 0:
     *        show all vehicles
     *
     * @param onlyActive : if true, then only active vehicles (INAKTIV=0)
     *
     * @return a list of vehicles
    */
    public static ArrayList findByContact(int contactId, boolean onlyActive) {
        QueryBuilder query = new QueryBuilder("R_KFZ");
        // A positive id filters by contact, 0 selects vehicles with no contact, and a negative id
        // adds no contact filter.
        if (contactId > 0) { // filter by contact id
            query.addCondition("ID_KONTAKT", "=", Integer.valueOf(contactId));
        } else if (contactId == 0) { // loose vehicles without contact
            query.addCondition("ID_KONTAKT IS NULL", false);
        }
        if (onlyActive) { // onlyActive: skip vehicles with inactive=1
            query.addCondition("INAKTIV=0", false);
        }
        // Descending ID puts the most recently created vehicle first.
        query.orderBy("ID DESC"); // latest entry first
        return queryList(query.build());
    }

    /** Loads the most recent active vehicle attached to a contact, or null if none remains */
    public static Vehicle findLatestActiveByContact(int contactId) {
        // FIRST 1 with ID DESC returns only the newest active vehicle of the contact.
        String sql = "SELECT FIRST 1 * FROM R_KFZ WHERE ID_KONTAKT="
                   + contactId + " AND INAKTIV=0 ORDER BY ID DESC";
        try {
            ArrayList list = queryList(sql);
            return (Vehicle) list.get(0);
        } catch (Exception e) {
            return null; // no active vehicle found
        }
    }

    // returns a list of vehicles read from the query result
    private static ArrayList queryList(String query) {
        QueryResult db = Main.getCachedDatabase();
        db.runStatement(query);
        ArrayList list = new ArrayList();
        while (db.next2()) {
            Vehicle entry = new Vehicle();
            entry.id = db.getIntValue("ID");
            entry.registrationNumber = db.getText("NR");
            entry.inactive = db.getBooleanValue("INAKTIV");
            entry.typeId = db.getIntValue("ID_TYP");
            entry.artId  = db.getIntValue("ID_ART");
            entry.contactId = db.getIntValue("ID_KONTAKT");
            entry.manufacturerId = db.getIntValue("ID_HERSTELLER");
            entry.mileage        = db.getIntValue("KM_STAND");
            entry.colorId        = db.getIntValue("ID_FARBE");
            entry.colorCode      = db.getText("FARBCODE");
            entry.mileageDate    = db.getCalendarDate("DATUM_KM_STAND");
            entry.modelId = db.getIntValue("ID_MODEL");
            entry.firstRegistrationDate = db.getCalendarDate("DATUM_ERSTZULASSUNG");
            entry.huDate = db.getCalendarDate("DATUM_HU");
            entry.auDate = db.getCalendarDate("DATUM_AU");
            entry.inspectionDate = db.getCalendarDate("DATUM_DURCHSICHT");
            entry.licensePlate = db.getText("KENNZEICHEN");
            entry.remarks = db.getText("BEMERKUNGEN");
            entry.chassisNumber = db.getText("FAHRGESTELLNR");
            entry.nextAu = db.getIntValue("NEXT_AU");
            entry.nextHu = db.getIntValue("NEXT_HU");
            entry.nextInspectionKm = db.getIntValue("NEXT_DURCHSICHT_KM");
            entry.nextInspection   = db.getIntValue("NEXT_DURCHSICHT");
            entry.keyNumber2  = db.getText("SCHLUESSEL2");
            entry.keyNumber3  = db.getText("SCHLUESSEL3");
            entry.power       = db.getText("LEISTUNG");
            entry.displacement= db.getText("HUBRAUM");
            entry.engineCode  = db.getText("MOTORCODE");
            entry.radioCode   = db.getText("RADIOCODE");
            entry.operatingHours = db.getText("BETRIEBSSTUNDEN");
            entry.buildYear = db.getText("BAUJAHR");
            list.add(entry);
        }
        return list;
    }

   /**
    * saves the meta data record into the database by performing an insert or update
    *
    * @return the primary key of the entry (ID) returned by the write
    */
    public final int save() {
        RecordWriter record = new RecordWriter(this.id, "R_KFZ");
        record.set("ID_TYP", Integer.valueOf(this.typeId));
        record.set("NR", registrationNumber);
        record.set("INAKTIV", inactive);
        record.set("ID_ART", Integer.valueOf(this.artId));
        record.set("ID_KONTAKT", this.contactId, true);
        record.set("ID_HERSTELLER", Integer.valueOf(this.manufacturerId));
        record.set("ID_MODEL", Integer.valueOf(this.modelId));
        record.set("ID_FARBE", this.colorId, true);
        record.set("FARBCODE", this.colorCode);
        record.set("KENNZEICHEN", this.licensePlate);
        record.set("BEMERKUNGEN", remarks);
        record.set("FAHRGESTELLNR", this.chassisNumber);
        record.set("KM_STAND", Integer.valueOf(this.mileage));
        // The casts select the set(String, Object) overload for the Calendar fields.
        record.set("DATUM_KM_STAND", (Object) mileageDate);
        record.set("DATUM_ERSTZULASSUNG", (Object) firstRegistrationDate);
        record.set("DATUM_HU", (Object) huDate);
        record.set("DATUM_AU", (Object) auDate);
        record.set("DATUM_DURCHSICHT", (Object) inspectionDate);
        record.set("NEXT_HU", Integer.valueOf(nextHu));
        record.set("NEXT_AU", Integer.valueOf(nextAu));
        record.set("NEXT_DURCHSICHT", Integer.valueOf(nextInspection));
        record.set("NEXT_DURCHSICHT_KM", Integer.valueOf(nextInspectionKm));
        record.set("SCHLUESSEL2", keyNumber2);
        record.set("SCHLUESSEL3", keyNumber3);
        record.set("LEISTUNG", power);
        record.set("HUBRAUM", displacement);
        record.set("MOTORCODE", engineCode);
        record.set("RADIOCODE", radioCode);
        record.set("BETRIEBSSTUNDEN", operatingHours);
        record.set("BAUJAHR", buildYear);
        // The returned key replaces this.id, so a second save() of the same object passes that key
        // to RecordWriter.
        this.id = record.save();
        return this.id;
    }

    public final String getManufacturerName() {
        return CodeLookup.getName(this.manufacturerId, false);
    }

    public final String getModelName() {
        return CodeLookup.getName(this.modelId, false);
    }

    public final String getMakeAndModel() {
        // trim drops the separating space when one of the names is empty.
        String makeAndModel = getManufacturerName() + " " + getModelName();
        return makeAndModel.trim();
    }

    // returns a multi-line description text of the vehicle
    public final String getDetailText() {
        TextBuilder text = new TextBuilder();
        text.append(getMakeAndModel());
        // Reminder and delivery-note layouts return early, so none of the fields below appear in
        // them; the reminder check wins if both flags are set.
        if (InvoiceSettings.isReminder()) {
            text.appendWrapped( "\n" + "EBA-Nr.: ", this.licensePlate, null);
            text.appendWrapped( "\n" + "Betreiber-Nr.: ", this.chassisNumber, null);
            text.appendWrapped( "\n" + "n\u00e4chste PZB: ", AppActions.formatDate(getNextHuDate()), null);
            text.appendWrapped( "\n" + "n\u00e4chste GSM-R: ", AppActions.formatDate(getNextAuDate()), null);
            return text.toString();
        }
        else if (InvoiceSettings.isDeliveryNote()) {
            text.appendWrapped("\n", this.licensePlate, null);
            text.appendWrapped("\nSerien-Nr.: ", this.chassisNumber, null);
            return text.toString();
        }
        text.appendWrapped( "\nKennzeichen: ", this.licensePlate, null);
        // Mileage and its date are shown only for a positive reading, so 0 suppresses the whole
        // line.
        if (this.mileage > 0) {
             text.append( "\nkm: " + this.mileage);
             text.appendWrapped( " (am ", AppActions.formatDate(this.mileageDate), ")");
        }
        text.appendWrapped( "\nErstzulassung: ", AppActions.formatDate(this.firstRegistrationDate), null);
        if (InvoiceSettings.isSecondaryInvoice() || InvoiceSettings.isCreditNote()) {
            text.appendWrapped( "\nBaujahr: ", buildYear, null);
            text.appendWrapped( "\nBetriebsstd.: ", operatingHours, null);
        }
        // On secondary invoices the chassis number is labelled as a serial number and only the
        // next HU date is printed, labelled UVV.
        if (InvoiceSettings.isSecondaryInvoice()) {
             text.appendWrapped( "\nSerien-Nr: ", this.chassisNumber, null);
        } else {
             text.appendWrapped( "\nFahrg.-Nr: ", this.chassisNumber, null);
        }
        String key = TString.concat(keyNumber2, "/", keyNumber3, null);
        // The key line is added only when the concatenation yields a value.
        if (key != null) {
             text.appendWrapped( "\nSchl\u00fcssel-Nr: ", key, null);
        }
        Calendar nextHuDate = getNextHuDate(), nextAuDate = getNextAuDate();
        if (InvoiceSettings.isSecondaryInvoice()) {
            if (nextHuDate != null) {
                text.appendWrapped( "\nN\u00e4chste UVV: ", AppActions.formatDate(nextHuDate), null);
            }
        } else {
            // When both dates are close together a single combined line is printed with the HU
            // date; otherwise each non-null date gets its own line.
            if (DateShifter.isCloseTogether(nextAuDate, nextHuDate)) {
                 text.appendWrapped( "\nN\u00e4chste HU/AU: ", AppActions.formatDate(nextHuDate), null);
            } else {
                if (nextHuDate != null) {
                     text.appendWrapped( "\nN\u00e4chste HU: ", AppActions.formatDate(nextHuDate), null);
                }
                if (nextAuDate != null) {
                     text.appendWrapped( "\nN\u00e4chste AU: ", AppActions.formatDate(nextAuDate), null);
                }
            }
        }
        return text.toString();
    }

    /** computes the date of the next HU from HU date + nextHu interval (months) */
    public final Calendar getNextHuDate() {
        Calendar nextDate = null;
        if ((this.huDate != null) && (nextHu > 0)) {
            nextDate = Calendar.getInstance();
            // The copy keeps huDate unchanged, so repeated calls always start from the stored HU
            // date.
            nextDate.setTimeInMillis(this.huDate.getTimeInMillis());
            // Calendar clamps the day, e.g. the 31st plus 1 month lands on the 30th when the
            // target month has 30 days.
            nextDate.add(Calendar.MONTH, this.nextHu); // am Monatsende: letzter Tag des Zielmonats
        }
        return nextDate; // null if no date or interval is set
    }

    /** computes the date of the next vehicle inspection from the inspection date + interval (months) */
    public final Calendar getNextInspectionDate() {
        Calendar nextDate = null;
        if ((this.inspectionDate != null) && (this.nextInspection > 0)) {
            nextDate = Calendar.getInstance();
            nextDate.setTimeInMillis(this.inspectionDate.getTimeInMillis());
            nextDate.add(Calendar.MONTH, this.nextInspection); // am Monatsende: letzter Tag des Zielmonats
        }
        return nextDate; // null if no date or interval is set
    }

    /** computes the date of the next AU from the AU date + nextAu interval (months) */
    public final Calendar getNextAuDate() {
        Calendar nextDate = null;
        if ((this.auDate != null) && (this.nextAu > 0)) {
            nextDate = Calendar.getInstance();
            nextDate.setTimeInMillis(this.auDate.getTimeInMillis());
            // Copying the millis into a fresh Calendar leaves auDate untouched; only the returned
            // object is shifted.
            nextDate.add(Calendar.MONTH, this.nextAu); // am Monatsende: letzter Tag des Zielmonats
        }
        return nextDate; // null if no date or interval is set
    }

    @Override
    public final String toString() {
        TextBuilder text = new TextBuilder();
        text.appendWrapped( null, this.registrationNumber, " ");
        text.appendWrapped( null, getMakeAndModel(), " ");
        text.appendWrapped( "(", this.licensePlate, ") ");
        // The chassis number is shown in brackets only for secondary invoices.
        if (InvoiceSettings.isSecondaryInvoice()) {
             text.appendWrapped( " [", this.chassisNumber, "] ");
        }
        if (this.inactive) {
             text.append( "[inaktiv]");
        }
        return text.toString();
    }

    /** returns all vehicles referenced by the positions of a given document */
    public static ArrayList findByInvoice(int invoiceId) {
        QueryBuilder query = new QueryBuilder("R_KFZ");
        // DISTINCT yields each vehicle once, even when several positions of the document refer to
        // it.
        String subQuery = "SELECT DISTINCT(ID_KFZ) FROM R_POSITIONEN"
                        + " WHERE ID_DOKUMENT=" + invoiceId;
        query.whereIn("ID", subQuery, false);
        return queryList(query.build());
    }

    /** returns a description of the linked contact, or null if there is none */
    public final String getContactLabel() {
        // A new contact is loaded on every call; null means no contact is linked.
        Contact contact = AppActions.loadContact(this.contactId);
        return (contact == null) ? null : contact.describe(true, false);
    }

    public final String getContactField() {
        Contact contact = AppActions.loadContact(this.contactId);
        return (contact == null) ? null : contact.number;
    }

    // returns name of color by id
    public final String getColorName() {
        return CodeLookup.getName(this.colorId, false);
    }

    /** looks up the first KFZ table entry matching a given HSN code (optionally with TSN).
        The input is "HSN/TSN" or "HSN TSN"; a TSN is only used if it is 3 characters long.
        With TSN, the entry holds manufacturer, model and the KFZ id; without TSN,
        only the manufacturer and id 0.
        Returns null on empty or malformed input, if the KFZ database cannot be opened,
        or if no entry is found.
    */
    public static ComboBoxUtil findByHsnTsn(String hsnTsn) {
        if (TString.isEmpty(hsnTsn)) {
            return null;
        }
        // replace '/' by ' ', so both 'HSN TSN' and 'HSN/TSN' are accepted
        String arg = TString.removeMultipleSpaces(hsnTsn.replace("/", " ")).trim();
        String args[] = arg.split(" "); // split HSN and TSN parameter
        if ((args.length == 0) || (args.length > 2)) { // check for correct format
            return null; // more than two parts
        }
        // The connection is opened lazily on first use and reused by loadFromKba.
        if (database == null) {
            // open DB if not open already
            database = AppActions.openKfzDatabase();
            if (database == null) {
                return null; // failed to open database
            }
        }
        QueryBuilder query = new QueryBuilder("KFZ");
        String sHsn = args[0], sTsn = null;
        if (args.length == 2) {
            // optional TSN code passed as 2nd parameter
            sTsn = args[1]; // filter on (optional) TSN code, 3 characters long
            // A TSN of any other length is dropped rather than rejected, and the search falls back
            // to HSN only.
            if (sTsn.length() != 3) { // check for unexpected format
                sTsn = null; // filter on HSN only
            }
        }
        int hsn = TC.toInt(sHsn);
        if (hsn <= 0) { // HSN code is mandatory
            return null;
        }
        query.addCondition("HSN", "=", Integer.valueOf(hsn));
        if (sTsn != null) { // include TSN code in query (upper case)
            // Upper-casing lets a lower-case TSN such as "abc" match "ABC".
            query.addCondition("TSN", "=", sTsn.toUpperCase());
        }
        query.setLimit(1); // first matching row only
        String sql = query.build();
        String make = null, model = null, entry;
        int id = 0;
        // now run HSN-TSN query
        database.runStatement(sql);
        if (database.next2()) {
            make = database.getText("HERSTELLER");
            id = 0;
            // Without a TSN the row only identifies the manufacturer, so model stays null and id
            // stays 0.
            if (sTsn != null) {
                // there is a real TSN code to match on
                model = database.getText("MODELL");
                id = database.getIntValue("ID");
            }
            entry = TString.concat(make, " ", model, "nicht gefunden");
        } else { // not found
            return null;
        }
        return new ComboBoxUtil(id, entry);
    }

    /** fills key numbers, manufacturer, model, power, displacement and fuel from a KFZ table entry */
    public final boolean loadFromKba(int kfzId) {
        if (database == null) {
            // open hsn-tsn database
            database = AppActions.openKfzDatabase();
            if (database == null) return false; // failed to open database
        }
        String sql = "SELECT * FROM KFZ WHERE ID=" + kfzId;
        database.runStatement(sql);
        if (database.next2()) {
            int kw, ps, ccm;
            int manufacturerId, modelId;
            String make, model, fuel, engine, text;
            make = database.getText("HERSTELLER");
            model = database.getText("MODELL");
            // -- key and codes from KBA tables
            this.keyNumber2 = NumberFormatter.leadingZeros(database.getIntValue("HSN"), 4);
            this.keyNumber3 = database.getText("TSN");
            kw = database.getIntValue("KW");
            ps = database.getIntValue("PS");
            ccm = database.getIntValue("HUBRAUM");
            fuel = database.getText("KRAFTSTOFF");

            // -- lookup manufacturer/model
            manufacturerId = CodeLookup.findCode(make, "Kfz-Hersteller", 0, 0, true);
            if (manufacturerId <= 0) return false;
            modelId = CodeLookup.findCode(model, "Kfz-Modelle", manufacturerId, 0, true);
            if (modelId <= 0) return false;
            this.manufacturerId = manufacturerId;
            this.modelId = modelId;

            // -- engine and fuel data
            engine = kw + " kw (" + ps + " PS)";
            this.power = engine;
            this.displacement = ccm + " ccm";
            // -- fuel type goes into the remarks
            text = fuel;
            this.remarks = text;
            return true;
        }
        return false;
    }
}
