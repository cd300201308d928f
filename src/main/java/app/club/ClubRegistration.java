/*
 * Holds one club registration (customer, address, bank, invoice and licence data) in public fields
 * and moves it between the form, a remote vendor endpoint and the database. validate gathers every
 * input problem into a Status. register fills serial and expiry, validates, then sends the shared
 * form fields from addFormParameters and reads the text reply. order merges the contact details
 * into remarks and POSTs the same fields with an offer id. The static loaders map rows of
 * updateclub_view to instances through loadList, and getStatusOptions turns the status codes into
 * combo box entries.
 */
package app.club;

import Control.Main;

import Control.database.QueryResult;

import Tools.StringSanitizer;

import app.actions.AppActions;
import mail.MailAddress;
import app.db.DbConnectionConf;
import app.db.MysqlDbConf;
import app.modules.ComboBoxUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import system.sepa.TIban;
import system.status.Status;
import system.status.StatusItem;
import system.tools.TString;
import Tools.files.TextBuilder;
import system.tools.TUrl;

import vat.VatValidator;

/**
 * Updateanmeldung
 */
public final class ClubRegistration {

	/**
	 * These four codes must stay consecutive from 0, because getStatusOptions counts upward from 0
	 * and stops at the first code without a label.
	 */
	private static int STATUS_READY = 0;
	private static int STATUS_WAITING_PAYMENT = 1;
	private static int STATUS_SEPA_PENDING = 2;
	private static int STATUS_SEPA_FAILED = 3;

	public int id;
	public String offerId;

	public String firstName;
	public String lastName;
	public String company;
	public String street;
	public String country;
	public String vatId;
	public String city;
	public String email;
	public String zip;

	public String accountHolder;
	public String bankName;
	public String bankCode;
	public String accountNumber;
	public String iban;
	public String bic;

	/**
	 * Loaded from RECHNUNG_STATUS; getStatusOptions offers labels for the codes 0 to 3.
	 */
	public int invoiceStatus;
	public Calendar invoiceDownloadDate;

	/**	Ausgeführt nach:	 */
	public Calendar debitDate;

	/**	Verlängert bis: */
	public Calendar extensionDate;

	/**
	 * When noDebit is 0, validate checks the IBAN online; the value is sent as "zahlungsart".
	 * toString marks blocked values 1 and 2.
	 */
	public int noDebit;
	public int blocked;

	/**
	 * Zusatzinformationen
	 */
	public String remarks;

	public double amount = 0;

	public BigDecimal taxRate;

	public String program;

	/**
	 * Vergebene Seriennummer
	 */
	public String serial;

	/**
	 * Anmeldedatum
	 */
	public Calendar registeredDate;

	/**
	 * bis <Datum> ist der Zugang gültig
	 */
	public Calendar expiryDate;

	/**
	 * Rechnungsdatum
	 */
	public Calendar invoiceDate;

	/**
	 * Rechnungsnummer
	 */
	public String invoiceNumber;

	/**
	 * Telefon, erreichbarkeit für die Serienummern-Bestellung
	 */
	public String phone;
	public String availability;

	public UUID customerUuid;
	public UUID contractUuid;

	/**
	 * Every check adds its error and carries on, so the caller gets all problems at once. The
	 * result is false whenever status holds any error, including errors it held before the call.
	 */
	public final boolean validate(final Status status) {

		if (TString.isEmptyMulti(true, lastName, company)) {
			status.addError("Organisation oder Name fehlt");
		}

		if (TString.isEmptyMulti(false, street, zip, city)) {
			status.addError("Rechnungsadresse ist nicht vollständig");
		}

		if (TString.isEmpty(country)) {
			status.addError("Land fehlt");
		}

		if (TString.isEmpty(email)) {
			status.addError("E-Mail-Adresse fehlt");
		} else if (!MailAddress.isValidAddress(email)) {
			status.addError("E-Mail-Adresse ist fehlerhaft");
		}

		if (TString.isSet(vatId)) {
			// The trimmed, upper-cased ID is written back to the field, so addFormParameters later
			// sends this form.
			vatId = vatId.trim().toUpperCase();

			final boolean valid = VatValidator.validate(vatId);
			if (!valid) {
				status.addError("USt.-ID ist ungültig");
			}
		}

		// The IBAN is only checked when direct debit is wanted; checkOnline reports its findings
		// into the same status.
		if (noDebit == 0) {
			final TIban iban = new TIban(this.iban);
			iban.checkOnline(true, status);
		}

		return status.hasNoErrors();
	}

	/**
	 * Replaces serial and remarks on this object. Because remarks becomes the combined text, a
	 * second call wraps that text again. Returns true only for an OK response whose body starts
	 * with "OK"; an OK response with any other body returns false and adds no error.
	 */
	public final boolean order(Status status) {
		serial = AppActions.getSerialNumber();

		TextBuilder remarks = new TextBuilder();
		remarks.appendWrapped("Tel: ", phone, "\n");
		remarks.appendWrapped("erreichbar: ", availability, "\n");
		remarks.appendWrapped("Sonstiges: ", this.remarks, null);
		this.remarks = remarks.toString();

		final String ADDRESS = AppActions.vendorUrl("shopBestellung.php");

		TUrl url = new TUrl(ADDRESS);
		addFormParameters(url);
		// The offer id is the only parameter that order adds on top of the shared registration
		// fields.
		url.addParameter("id_angebote", this.offerId);

		TUrl.Response response = url.connectPOST();

		// The request URL and the raw response are printed only when the program is not running
		// embedded.
		if (!Main.isEmbedded()) {
			System.err.println(url.getUrlStringGET());
			System.err.println("Response: "+response.getCode()+"\nContent: "+response.getContent());
		}

		if (response.isOk()) {
			String responseString = response.getContent();
			if (responseString.startsWith("OK")) {
				return true;
			}
		} else {
			status.addError(new StatusItem("Bestellung kann nicht durchgeführt werden", response.getErrorText()));
		}
		return false;
	}

	/**
	 * The steps run in a fixed order: the serial and expiry are set first so they are part of the
	 * request, and validation runs before any network call, so invalid data never leaves the
	 * program.
	 */
	public final boolean register(final Status status) {

		this.serial = AppActions.getSerialNumber();
		if (this.serial == null) {
			status.addError("Serien-Nr. fehlt");
			return false;
		}

		this.expiryDate = Calendar.getInstance();
		// Calendar is lenient by default, so adding a month rolls over. December becomes January
		// of the next year, and day 31 in a 30-day target month spills into the first day of the
		// month after.
		this.expiryDate.set(Calendar.MONTH, this.expiryDate.get(Calendar.MONTH) + 1);

		// Gültigkeit prüfen
		boolean ok = validate(status);
		if (!ok) {
			return false;
		}

		// Anmeldung senden
		final String ADDRESS = AppActions.vendorUrl("registerUpdateClub.php");

		final TUrl url = new TUrl(ADDRESS);
		addFormParameters(url);

		url.addParameter("datum_ablauf", AppActions.formatIsoDate(expiryDate));

		final TUrl.Response response = url.connect();

		if (!Main.isEmbedded()) {
			System.err.println(url.getUrlStringGET());
			System.err.println("Response: "+response.getCode()+"\nContent: "+response.getContent());
		}

		if (response.isOk()) {
			final String content = response.getContent();

			// Only "OK" and "ALREADY_REGISTERED" are recognised. Every other reply, and every
			// failed response, falls through to the generic error below.
			if (content.startsWith("OK")) {
				return true;
			}
			else if (content.startsWith("ALREADY_REGISTERED")) {
				status.addError("Die Serien-Nr. wurde bereits registiert");
				return false;
			}
		}

		// unbekannter Fehler
		status.addError("Anmeldung nicht möglich");

		return false;
	}

	/**
	 * Shared by order and register. Of the bank data only the holder and the IBAN are sent; bank
	 * name, bank code, account number and BIC are not.
	 */
	private void addFormParameters(TUrl url) {
		// Addresse
		url.addParameter("name", this.lastName);
		url.addParameter("firma", company);
		url.addParameter("vorname", firstName);
		url.addParameter("strasse", street);
		url.addParameter("plz", zip);
		url.addParameter("ort", city);
		url.addParameter("land", country);
		url.addParameter("ust_id", vatId);

		// Bankverbindung
		url.addParameter("kontoinhaber", accountHolder);

		url.addParameter("iban", iban);

		// weiteres
		url.addParameter("mail", email);
		url.addParameter("serial", serial);
		url.addParameter("zahlungsart", String.valueOf(noDebit));
		url.addParameter("bemerkungen", remarks);
	}



	/**
	 * Runs the SQL on the connection chosen by clazz and builds one instance per row, in result
	 * order. An empty result gives an empty list. vatId, phone and availability are not read here.
	 */
	private static ArrayList loadList(String sql, Class<? extends DbConnectionConf> clazz) {
		System.out.println(sql);

		QueryResult query = DbConnectionConf.getDbAccess(clazz);
		query.runStatement(sql);

		ArrayList<ClubRegistration> items = new ArrayList<>();

		while (query.next2()) {
			final ClubRegistration item = new ClubRegistration();

			item.id = query.getIntValue("ID");
			item.firstName = query.getText("VORNAME");
			item.lastName = query.getText("NAME");
			item.company = query.getText("FIRMA");

			item.street = query.getText("STRASSE");
			item.zip = query.getText("PLZ");
			item.city = query.getText("ORT");
			item.country = query.getText("LAND");

			item.email = query.getText("MAIL");

			item.accountHolder = query.getText("KONTOINHABER");
			item.bankName = query.getText("BANK");
			item.bankCode = query.getText("BLZ");
			item.accountNumber = query.getText("KONTONR");

			item.serial = query.getText("SERIAL");


			item.registeredDate = query.getCalendarDate("DATUM_REGISTER");
			item.expiryDate = query.getCalendarDate("DATUM_ABLAUF");
			item.amount = query.getDoubleValue("BETRAG");
			item.taxRate = query.getBigDecimal("STEUERSATZ");
			item.remarks = query.getText("BEMERKUNGEN");
			item.debitDate = query.getCalendarDate("ABBUCHUNG");
			item.extensionDate = query.getCalendarDate("VERLAENGERUNG");
			item.noDebit = query.getIntValue("NICHT_ABBUCHEN");
			item.blocked = query.getIntValue("GESPERRT");
			item.program = query.getText("PROGRAM");

			item.invoiceNumber = query.getText("RECHNUNGSNR");
			item.invoiceDate = query.getCalendarDate("DATUM_RECHNUNG");

			item.bic = query.getText("BIC");
			item.iban = query.getText("IBAN");

			item.invoiceStatus = query.getIntValue("RECHNUNG_STATUS");
			item.invoiceDownloadDate = query.getCalendarDate("RECHNUNG_DOWNLOAD");

			item.customerUuid = query.getUuid("uuid_kunde");
			item.contractUuid = query.getUuid("uuid_vertrag");


			// Text fields are cleaned after being read, so callers see the cleaned values. iban,
			// bic and invoiceNumber are left as read.
			item.firstName = StringSanitizer.clean(item.firstName);
			item.lastName = StringSanitizer.clean(item.lastName);
			item.company = StringSanitizer.clean(item.company);
			item.street = StringSanitizer.clean(item.street);
			item.zip = StringSanitizer.clean(item.zip);
			item.city = StringSanitizer.clean(item.city);
			item.country = StringSanitizer.clean(item.country);
			item.email = StringSanitizer.clean(item.email);
			item.accountHolder = StringSanitizer.clean(item.accountHolder);
			item.bankName = StringSanitizer.clean(item.bankName);
			item.bankCode = StringSanitizer.clean(item.bankCode);
			item.accountNumber = StringSanitizer.clean(item.accountNumber);
			item.serial = StringSanitizer.clean(item.serial);
			item.remarks = StringSanitizer.clean(item.remarks);
			item.program = StringSanitizer.clean(item.program);

			items.add(item);
		}
		return items;
	}

	public static ClubRegistration findById(int id) {
		return ClubRegistration.loadById(id, MysqlDbConf.class);
	}

	/**
	 * Returns null for an id of 0 or below. It also returns null when no row matches, because
	 * get(0) on the empty list throws and the catch turns that, like any other exception, into
	 * null.
	 */
	private static ClubRegistration loadById(int id, Class<? extends DbConnectionConf> clazz) {
		if (id <= 0) {
			return null;
		}

		final String sql = "SELECT * FROM updateclub_view WHERE ID=" + id;
		try {
			ArrayList list = loadList(sql, clazz);
			return (ClubRegistration) list.get(0);
		} catch (final Exception ignored) {
			return null;
		}
	}

	/** aktive Anmeldungen, deren Zugang vor dem angegebenen Tag abläuft, nach Ablaufdatum sortiert */
	public static ArrayList findDue(Calendar before) {
		// Only rows with GESPERRT=0 and an expiry strictly before the given day are returned,
		// earliest expiry first.
		return loadList("SELECT * FROM updateclub_view WHERE GESPERRT=0 AND DATUM_ABLAUF<'" + AppActions.formatIsoDate(before)
			+ "' ORDER BY DATUM_ABLAUF", MysqlDbConf.class);
	}

	public static void delete(int id) {
		if (id <= 0) {
			return;
		}
		final QueryResult access = DbConnectionConf.getDbAccess(MysqlDbConf.class);
		// Deletes from the base table updateclub, while the loaders read through updateclub_view.
		access.runStatement("DELETE FROM updateclub WHERE ID=" + id);
	}


	public final String getDisplayName() {
		String name = TString.concat(lastName, ", ", firstName, null);
		return TString.concat(company, " / ", name, null);
	}

	@Override
	public final String toString() {
		String text = getDisplayName();

		// Other blocked values, including 0, leave the display name without a prefix.
		if (this.blocked == 1) {
			text = "[GESPERRT] " + text;
		} else if (this.blocked == 2) {
			text = "[GEKÜNDIGT] " + text;
		}
		return text;
	}

	/**
	 * i only advances when a label matches, and the loop ends on the first code without one. With
	 * codes 0 to 3 this gives four entries, and i=4 ends the loop. If a code in the middle were
	 * missing, every code after it would be left out as well.
	 */
	public static ArrayList getStatusOptions() {
		ArrayList list = new ArrayList();

		int i = 0;
		String text;
		do {
			text = null;
			if (i == STATUS_READY) {
				text = "OK";
			}
			else if (i == STATUS_WAITING_PAYMENT) {
				text = "Warten auf Zahlungseingang";
			}
			else if (i == STATUS_SEPA_PENDING) {
				text = "SEPA-Lastschrift in Bearbeitung";
			}
			else if (i == STATUS_SEPA_FAILED) {
				text = "SEPA-Lastschrift konnte nicht ausgeführt werden";
			}
			if (text != null) {
				list.add(new ComboBoxUtil(i++, text));
			}

		} while (text != null);

		return list;
	}
}
