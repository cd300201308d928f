package app.billing;

import Control.Main;

import Control.database.QueryResult;
import Control.database.RecordWriter;
import Control.database.Settings;

import Tools.QueryBuilder;
import Tools.dialogs.AutoNumberer;
import Tools.dialogs.ListDialog;
import Tools.files.Amounts;
import Tools.files.NumberFormatter;
import Tools.files.TaxSummary;
import Tools.timeline.items.DocumentEntry;
import Tools.fields.FieldEntry;

import app.accounting.model.Booking;
import app.actions.AppActions;
import app.contacts.Contact;
import app.contacts.ContactAddress;
import app.contacts.Person;
import app.invoice.InvoiceSettings;
import app.invoice.ShippingUtils;
import app.modules.ComboBoxUtil;
import app.modules.DbRecord;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import system.tools.TCal;
import system.tools.TList;
import system.tools.TMath;
import system.tools.TString;

/**
 * Represents an invoice, order, or offer in the accounting system.
 *
 * Holds references to contact and address data, as well as numeric amounts,
 * payment and delivery details, and any applied taxes or discounts.
 *
 * Provides helper functions to load, save, and calculate totals for the
 * document.
 */
public final class Document2
  extends DbRecord
	{
	/**
	 *  Belegtyp.
	 */
	public int docType;
	/**
	 * 0 follows the global setting, 1 means net and other values mean gross (see isNetPricing).
	 */
	public int netInvoice;
	/**
	 *  SQL-ID des Kontakts.
	 */
	public int			contactId;
	/**
	 *  ID des Ansprechpartners, falls die Rechnung der Firma, aber an eine
	 *  bestimmte Person zugeordnet ist.
	 */
	public int			personId;
	public int			addressId;
	public int			deliveryContactId;
	public int			deliveryPersonId;
	public int			deliveryAddressId;
	public int			editorId;
	public int			shippingId;
	public int			paymentTypeId;
	/**
	 * Stored as DOK_STATUS. getStatus() reads the status view instead.
	 */
	public int      status;
	public int      text1Id;
	public int      text2Id;
	public String   customText;
	public String     mark;
	public int   referenceId;
	public boolean cancelled;
  public Calendar date;
	public String number;
	public String trackingNumber;
	public Calendar serviceFrom;
	public Calendar serviceTo;
	public Calendar paymentDue;
	public Calendar shippingDate;
  public Calendar paidDate;
  public Calendar discountDate;
  public Calendar mailedDate;
  public Calendar printedDate;
  public BigDecimal weight;
	public BigDecimal shippingNet = new BigDecimal(0);
	public BigDecimal shippingTaxRate = new BigDecimal(0);
	public BigDecimal shippingGross = new BigDecimal(0);
  public BigDecimal reminderFee = new BigDecimal(0);
  public BigDecimal totalNet = new BigDecimal(0);
  public BigDecimal totalGross = new BigDecimal(0);
  public BigDecimal discountPercent;
  private BigDecimal grossAfterDiscount;
  public boolean discountUsed = false;
  public BigDecimal finalAmount = new BigDecimal(0);
  public BigDecimal amountPaid = new BigDecimal(0);
	private TaxSummary positionTaxes;
	private TaxSummary altPartTaxes;
	private BigDecimal shippingTax;
  /**
   * Null means the contact's flag has not been loaded yet.
   */
  private Boolean cachedFlag = null;
  private BigDecimal discountAmount;
  private BigDecimal totalWithFees;
  public BigDecimal laborNet;
  public BigDecimal laborTax;
  public BigDecimal laborGross;


	// === Konstruktoren und Speicherung ===


	/**
	 *  Liefert die Bezeichnung des Belegs. Gemahnte Rechnungen heißen je nach
	 *  Mahngebühr und Anzahl der Mahnungen Zahlungserinnerung oder Mahnung.
	 */
	public final String getDocumentLabel()
		{
		if (docType == 1 && isOrder())
			{
			// hasReminderFee() calls updateReminderFee(), which overwrites reminderFee, so
			// building a label changes that field. Only level 1 or below without a fee is labelled
			// a reminder.
			return (!hasReminderFee() &&
				DunningNotice.getHighestLevel(id) <= 1) ?
				"Zahlungserinnerung" : "Mahnung";
			}
		// Unknown types yield null here.
		return getTypeLabel(docType);
		}


	/**
	 *  Liefert die Bezeichnung zum angegebenen Belegtyp oder null.
	 */
	public static String getTypeLabel(int docType)
		{
		if (docType == 1) return "Rechnung";
		if (docType == 6) return "Gutschrift";
		if (docType == 4) return "Angebot";
		if (docType == 3) return "Lieferschein";
		if (docType == 5) return "Auftrag";
		if (docType == 2) return "Abschlag";
		if (docType == 7) return "Korrekturrechnung";
		return null;
		}


	/**
	 *  Liefert die Bezeichnung des aktuellen Status.
	 */
	public final String getStatusText()
		{
		int id = getStatus();
		// Uses the full option list so both invoice and processing states resolve.
		return ComboBoxUtil.getTextById(Document2.getStatusOptions(0), id, true);
		}


  /**
   *  Erzeugt eine neue, leere Gutschrift mit allen Standardwerten.
   */
  public Document2(int dt, boolean withDate)
    {
    this(6, true, true);
    }


	/**
	 *  Erzeugt einen leeren Beleg mit allen nötigen Standardwerten für den neuen
	 *  Beleg.
	 */
	public Document2(int type, boolean withDefaults, boolean withNumber)
		{
		docType = type;
		if (withDefaults)
			{
			date = Calendar.getInstance();
			text1Id = InvoiceSettings.getTextModule(type, 1);
			text2Id = InvoiceSettings.getTextModule(type, 2);

			if (withNumber)
				{
				number = AutoNumberer.numberFor(
					AutoNumberer.numberFor(docType), true);
				}

			// Standardzahlungsart aus den Einstellungen übernehmen
			paymentTypeId = NumberFormatter.toInt(
				Settings.getString("StandardZahlungsart"));
			}
		}


	/**
	 *  Lädt das Dokument mit der angegebenen ID. Liefert null zurück, wenn keine
	 *  ID übergeben wurde oder die ID nicht zugeordnet werden kann.
	 */
	public static Document2 findById(int id)
		{
		// Ids of 0 or below return null without querying.
		if (id <= 0) return null;
		String sql = "SELECT * FROM R_DOKUMENTE WHERE ID=" + id;
		ArrayList list = queryList(sql);
		if (list.size() > 0) return (Document2)list.get(0);
		return null;
		}


  /**
   *  Liefert die Rechnungen mit Buchungen, die innerhalb des letzten Jahres
   *  bezahlt wurden.
   */
  public static ArrayList findPaidLastYear()
    {
    String idSQL = "SELECT DISTINCT(ID_DOKUMENT) FROM " + Booking.tableName +
      " WHERE ID_DOKUMENT IS NOT NULL";

  	QueryBuilder builder = new QueryBuilder("R_DOKUMENTE");
		builder.addSubquery("ID", idSQL, false);
		builder.addCondition("TYP", "=", 1);
    // Only type 1 documents with at least one booking and a paid date no more than a year before
    // today.
    builder.addCondition("DATUM_GEZAHLT", ">=",
      TCal.toSqlDate(LocalDate.now().minusYears(1)));
  	return queryList(builder.build());
    }


	/**
	 *  Sucht die Rechnung mit der angegebenen Nummer.
	 */
	public static Document2 findByNumber(String number, int docType)
		{
  	QueryBuilder builder = new QueryBuilder("R_DOKUMENTE");
		builder.addCondition("NR", "=", number);
		builder.addCondition("TYP", "=", docType);
  	ArrayList list = queryList(builder.build());
		if (list.size() > 0) return (Document2)list.get(0);
		return null;
		}


	/**
	 *  Sucht nach Belegen mit dem angegebenen Zeichen.
   *
   *  @param mark Das zu suchende Zeichen.
	 */
	public static ArrayList findByMark(String mark)
		{
		// Returns null, not an empty list, for a null or empty mark.
		if (TString.isEmpty(mark)) return null;
  	QueryBuilder builder = new QueryBuilder("R_DOKUMENTE");
		builder.addCondition("ZEICHEN", "=", mark);
  	return queryList(builder.build());
		}


  /**
	 *  Lädt eine Liste von Dokumenten aus der Datenbank.
   *
   *  @param list Die Liste aus Dokument-IDs.
	 */
	public static ArrayList findByIds(ArrayList list)
		{
  	QueryBuilder builder = new QueryBuilder("R_DOKUMENTE");
		builder.whereIn("ID", (List)list, false);
  	return queryList(builder.build());
		}


  /**
   *  Liefert die Rechnungen mit Positionen zum angegebenen Fahrzeug, nach
   *  Datum aufsteigend sortiert.
   */
  public static ArrayList findByVehicle(int vehicleId)
    {
    String idSQL = "SELECT DISTINCT(ID_DOKUMENT) FROM R_POSITIONEN " +
        "WHERE ID_KFZ=" + vehicleId;

  	QueryBuilder builder = new QueryBuilder("R_DOKUMENTE");
		builder.whereIn("ID", idSQL, false);
		builder.addCondition("TYP", "=", 1);
		builder.orderBy("DATUM ASC");
  	return queryList(builder.build());
    }


  /**
   *  Liefert Einträge für alle nicht stornierten Belege des Kontakts.
   */
  public static ArrayList listForContact(int contactID)
    {
		ArrayList docs = new ArrayList();

		// Alle Belege des Kontakts laden
		String sql = "SELECT * FROM R_DOKUMENTE WHERE ID_KONTAKT=" + contactID;
		ArrayList entries = queryList(sql);
		for (Object o : entries)
			{
			Document2 document = (Document2)o;
      // Cancelled documents get no entry. Each entry calls getDocumentLabel twice, which queries
      // status and fees each time.
      if (document.cancelled) continue;
			DocumentEntry en = new DocumentEntry();
			en.date = document.date;
			en.title = document.getDocumentLabel();
			StringBuilder buf = new StringBuilder();
			buf.append(document.getDocumentLabel());
			buf.append(" " + document.number + "\n");
			buf.append("Summe: " + NumberFormatter.formatFixed(document.finalAmount, 2));
			if (document.docType == 1 && document.isPaid())
				buf.append(" (bezahlt)");
			en.document = document;
			en.text = buf.toString();
			docs.add(en);
			}
		return docs;
    }


	/**
	 *  Sucht alle Abschläge (Typ 2) zur angegebenen Rechnung.
	 */
	private static ArrayList findCreditNotes(int invoiceId)
		{
		// Finds only type 2 documents whose ID_BEZUG is this invoice.
		String sql = "SELECT * FROM R_DOKUMENTE WHERE " +
			"TYP=2 AND ID_BEZUG=" + invoiceId;
		return queryList(sql);
		}


	/**
	 *  Führt das angegebene SQL-Statement aus, um eine Liste von Dokumenten
	 *  zu laden. Liefert eine Menge von Belegen (Document2) zurück.
	 */
	private static ArrayList queryList(String sql)
		{
		QueryResult r = Main.getCachedDatabase();
		r.setSql(sql);
		r.executeSql();
		Document2 doc;
		ArrayList list = new ArrayList();
		while (r.next2())
			{
			// false, false keeps stored values from being replaced by defaults and draws no new
			// number.
			doc = new Document2(r.getIntValue("typ"), false, false);
			doc.id = r.getIntValue("ID");
			doc.status = r.getIntValue("DOK_STATUS");
			doc.contactId = r.getIntValue("ID_KONTAKT");
			doc.personId = r.getIntValue("ID_PERSON");
			doc.addressId = r.getIntValue("ID_ADRESSE");
			doc.deliveryContactId = r.getIntValue("ID_KONTAKT_LIEFER");
			doc.deliveryPersonId = r.getIntValue("ID_PERSON_LIEFER");
			doc.deliveryAddressId = r.getIntValue("ID_ADRESSE_LIEFER");
			doc.editorId = r.getIntValue("ID_BEARBEITER");
			doc.shippingId = r.getIntValue("ID_VERSAND");
			doc.paymentTypeId = r.getIntValue("ID_ZAHLUNGSART");
			doc.text1Id = r.getIntValue("ID_TEXT1");
			doc.text2Id = r.getIntValue("ID_TEXT2");
			doc.customText = r.getText("CUSTOM_TEXT");
			doc.referenceId = r.getIntValue("ID_BEZUG");
			doc.mark = r.getText("ZEICHEN");
			doc.cancelled = r.getBooleanValue("STORNIERT");
			doc.reminderFee = r.getBigDecimal("MAHNGEBUEHR");
			doc.date = r.getCalendarDate("DATUM");
			doc.shippingDate = r.getCalendarDate("VERSAND_DATUM");
			doc.discountDate = r.getCalendarDate("SKONTO_DATUM");
			doc.serviceFrom = r.getCalendarDate("LEISTUNG_VON");
			doc.serviceTo = r.getCalendarDate("LEISTUNG_BIS");
			doc.paymentDue = r.getCalendarDate("ZAHLUNGSZIEL");
			doc.printedDate = r.getCalendarTimestamp("GEDRUCKT");
			doc.mailedDate = r.getCalendarTimestamp("MAILVERSAND");
			doc.paidDate = r.getCalendarDate("DATUM_GEZAHLT");
			doc.number = r.getText("NR");
			doc.trackingNumber = r.getText("TRACKINGNR");
			doc.totalGross = r.getBigDecimal("SUMME_BRUTTO");
			doc.totalNet = r.getBigDecimal("SUMME_NETTO");
			doc.weight = r.getBigDecimal("GEWICHT");
			doc.shippingGross = r.getBigDecimal("VERSAND_BRUTTO");
			doc.shippingNet = r.getBigDecimal("VERSAND_NETTO");
			doc.shippingTaxRate = r.getBigDecimal("VERSAND_MWST_SATZ");
			doc.grossAfterDiscount = r.getBigDecimal("SUMME_BRUTTO_SKONTO");
			doc.discountPercent = r.getBigDecimal("SKONTO_PROZENT");
			doc.amountPaid = r.getBigDecimal("BETRAG_GEZAHLT");
			doc.discountUsed = r.getBooleanValue("SKONTO_GENUTZT");
			doc.finalAmount = r.getBigDecimal("ENDBETRAG");
			doc.netInvoice = r.getIntValue("NETTORECHNUNG");
			list.add(doc);
			}
		return list;
		}


	/**
	 *  Speichert das Dokument und liefert dessen ID.
	 */
	public final int save()
		{
		RecordWriter writer = new RecordWriter(id, "R_DOKUMENTE",
      "GEN_RECHNUNGSWESEN");

		// An editor of −1 is stored as 0.
		if (editorId == -1) editorId = 0;
		writer.set("TYP", docType);
		writer.set("DOK_STATUS", status);
		writer.set("ID_KONTAKT", contactId, true);
		writer.set("ID_PERSON", personId, true);
		writer.set("ID_ADRESSE", addressId, true);
		writer.set("ID_KONTAKT_LIEFER", deliveryContactId, true);
		writer.set("ID_PERSON_LIEFER", deliveryPersonId, true);
		writer.set("ID_ADRESSE_LIEFER", deliveryAddressId, true);
		writer.set("ID_VERSAND", shippingId, true);
		writer.set("ID_BEARBEITER", editorId, true);
		writer.set("ID_ZAHLUNGSART", paymentTypeId);
		writer.set("ID_TEXT1", text1Id, true);
		writer.set("ID_TEXT2", text2Id, true);
		writer.set("CUSTOM_TEXT", customText);
		writer.set("ZEICHEN", mark);
		writer.set("ID_BEZUG", referenceId, true);
		writer.set("DATUM", (Object)date);
		writer.set("LEISTUNG_VON", (Object)serviceFrom);
		writer.set("LEISTUNG_BIS", (Object)serviceTo);
		writer.set("VERSAND_DATUM", (Object)shippingDate);
		writer.set("SKONTO_PROZENT", discountPercent, false);
		writer.set("SKONTO_DATUM", (Object)discountDate);
		writer.set("ZAHLUNGSZIEL", (Object)paymentDue);
    writer.set("MAILVERSAND", mailedDate, true);
    writer.set("GEDRUCKT", printedDate, true);
		writer.set("DATUM_GEZAHLT", (Object)paidDate);
		writer.set("STORNIERT", cancelled);
		writer.set("MAHNGEBUEHR", reminderFee);
		writer.set("NR", number);
		writer.set("TRACKINGNR", trackingNumber);
		writer.set("GEWICHT", weight, false);
		writer.set("SUMME_NETTO", totalNet, false);
		writer.set("SUMME_BRUTTO", totalGross, false);
		writer.set("SUMME_BRUTTO_SKONTO", grossAfterDiscount, false);
		writer.set("VERSAND_NETTO", shippingNet, false);
		writer.set("VERSAND_MWST_SATZ", shippingTaxRate, false);
		writer.set("VERSAND_BRUTTO", shippingGross, false);
		writer.set("SKONTO_GENUTZT", discountUsed);
		writer.set("ENDBETRAG", finalAmount);
		writer.set("BETRAG_GEZAHLT", amountPaid, false);
    writer.set("NETTORECHNUNG", netInvoice, true);
		// The id from the writer is kept, so a new record gets its id and a second save updates
		// it.
		id = writer.save();
		return id;
		}


  /**
   *  Legt einen neuen Beleg des Typs mit Empfänger, Konditionen und Positionen
   *  dieses Belegs an (neue Nummer, heutiges Datum, Standardtexte des Typs)
   *  und speichert ihn. Ein Folgebeleg verweist auf diesen Beleg (ID_BEZUG);
   *  eine Kopie desselben Typs übernimmt auch die Texte. Rechnungen und
   *  Lieferscheine buchen den Warenbestand ab, außer als Folgebeleg einer
   *  Rechnung oder eines Lieferscheins (dort ist er schon gebucht).
   */
  public final Document2 createFollowUp(int type, boolean followUp)
    {
    // The new document is saved first so it has an id before the positions are copied onto it.
    Document2 doc = new Document2(type, true, true);
    doc.contactId = contactId;
    doc.personId = personId;
    doc.addressId = addressId;
    doc.deliveryContactId = deliveryContactId;
    doc.deliveryPersonId = deliveryPersonId;
    doc.deliveryAddressId = deliveryAddressId;
    doc.editorId = editorId;
    doc.shippingId = shippingId;
    doc.shippingNet = shippingNet;
    doc.shippingTaxRate = shippingTaxRate;
    doc.shippingGross = shippingGross;
    // Keeps the default payment type from the settings when this document has none.
    if (paymentTypeId > 0) doc.paymentTypeId = paymentTypeId;
    doc.discountPercent = discountPercent;
    // serviceFrom and serviceTo are the same Calendar instances as on this document. paymentDue is
    // cloned below so that adding days does not move date.
    doc.serviceFrom = serviceFrom;
    doc.serviceTo = serviceTo;
    doc.mark = mark;
    doc.netInvoice = netInvoice;
    if (type == docType)
      {
      doc.text1Id = text1Id;
      doc.text2Id = text2Id;
      doc.customText = customText;
      }
    if (type == 1 || type == 2 || type == 7)
      {
      // Invoices, type 2 and type 7 get a due date of today plus the configured due days.
      doc.paymentDue = (Calendar)doc.date.clone();
      doc.paymentDue.add(Calendar.DATE, InvoiceSettings.getDueDays());
      }
    if (followUp) doc.referenceId = id;
    doc.save();

    // Only types 1 and 3 move stock. A follow-up of a type 1 or 3 document does not, since those
    // already booked it.
    boolean adjustStock = (type == 1 || type == 3) &&
      !(followUp && (docType == 1 || docType == 3));
    for (Object o : InvoiceItem.findByDocument(id, false, false))
      {
      InvoiceItem item = (InvoiceItem)o;
      // Id 0 makes save() store each position as a new record on the new document.
      item.id = 0;
      item.documentId = doc.id;
      item.save();
      if (adjustStock) item.adjustStock(true);
      }
    // Totals are computed only after all positions are copied, then stored with a second save.
    doc.calculateTotals();
    doc.save();
    return doc;
    }


  /**
   *  Legt zu diesem (stornierten) Beleg eine Korrekturrechnung mit Bezug auf
   *  ihn an, deren Positionen die negierten Mengen und Beträge tragen.
   */
  public final Document2 createCreditNote()
    {
    // Type 7 is neither 1 nor 3, so creating it never moves stock. Its positions are then reloaded
    // from the new document.
    Document2 note = createFollowUp(7, true);
    for (Object o : InvoiceItem.findByDocument(note.id, false, false))
      {
      InvoiceItem item = (InvoiceItem)o;
      // Each copied position is negated, e.g. quantity 3 and net 30.00 become −3 and −30.00.
      // Shipping is negated from this document's values.
      item.quantity = item.quantity.negate();
      item.netTotal = item.netTotal.negate();
      item.grossTotal = item.grossTotal.negate();
      item.save();
      }
    note.shippingNet = shippingNet.negate();
    note.shippingGross = shippingGross.negate();
    note.calculateTotals();
    note.save();
    return note;
    }


  /**
   *  Liefert die Bruttosumme inklusive Mahngebühr aus der letzten Berechnung.
   */
  public final BigDecimal getTotalWithFees()
    {
    // Null until calculateTotals has run on this object.
    return totalWithFees;
    }


  /**
   *  Liefert die Netto-Summe inklusive Mahngebühr (wenn vorhanden).
   */
  public final BigDecimal getNetWithFee()
    {
    return totalNet.add(reminderFee);
    }


  /**
   *  Berechnet und aktualisiert die Mahngebühren-Summe.
   */
  public final BigDecimal updateReminderFee()
    {
    // Overwrites reminderFee with the current sum of dunning fees for this document.
    reminderFee = DunningNotice.sumFees(id);
    return reminderFee;
    }


  // === Get-Funktionen ===


  /**
   *  Liefert den Lieferkontakt auf dem Beleg. Gibt es keinen, wird der
   *  Standardkontakt aus dem Beleg geliefert.
   */
  public final Contact getDeliveryContact()
    {
    if (deliveryContactId > 0)
      return AppActions.loadContact(deliveryContactId);
    else return AppActions.loadContact(contactId);
    }


  /**
   *  Liefert die Standardadresse des Rechnungsobjekts. Hat der Kontakt keine
   *  Adresse, wird die erste Adresse in der Liste zurückgegeben. Gibt es nicht
   *  einmal eine, wird null zurückgegeben.
   */
  public final ContactAddress getAddress()
    {
    ContactAddress address = ContactAddress.loadById(addressId);
    if (address == null)
      {
      ArrayList addresses = ContactAddress.listByContact(contactId);
      if (TList.isSet(addresses))
        address = (ContactAddress)addresses.get(0);
      }
    return address;
    }


  /**
   *  Liest die Lieferanschrift der Rechnung aus.
   */
  public final ContactAddress getDeliveryAddress()
    {
    if (deliveryAddressId > 0)
      return ContactAddress.loadById(deliveryAddressId);
    return getAddress();
    }


	/**
	 *  Löscht das Dokument aus der Datenbank und vermerkt die Löschung.
	 */
	public final void archive()
		{
		String sql = "R_DOKUMENTE";
		AppActions.deleteRecord(sql, id);
		FieldEntry.record(getDocumentLabel(), id);
		}


	/**
	 *  Ermittelt die Lohnsummen (netto, brutto, Steuer) des Dokuments.
	 *  @return  Immer false.
	 */
	public final boolean calculateLaborSums()
		{
		String sql =
			"SELECT MWST_SATZ, SUM(NETTO_GESAMT) AS SUMME_N, " +
			"SUM(BRUTTO_GESAMT) AS SUMME_B " +
			"FROM R_POSITIONEN_VIEW WHERE ID_DOKUMENT=" + id +
			" AND LOHNANTEIL=1 GROUP BY MWST_SATZ";
		QueryResult surface = Main.getCachedDatabase();
		surface.runStatement(sql);
		// Rows come from R_POSITIONEN_VIEW with LOHNANTEIL=1, grouped by rate. laborTax is the
		// margin that the TaxSummary totals report.
		TaxSummary taxes = new TaxSummary(isNetPricing());
		while (surface.next2())
			{
			Amounts taxRow = taxes.createEntry();
			taxRow.net = surface.getBigDecimal("SUMME_N");
			taxRow.base = surface.getBigDecimal("SUMME_B");
			taxRow.sum = surface.getBigDecimal("MWST_SATZ");
			taxes.addEntry(taxRow);
			}
		Amounts total = taxes.getTotals();
		laborNet = total.net;
		laborGross = total.base;
		laborTax = total.margin;
		return false;
		}


	/**
	 *  Ermittelt die Steuerzeilen der Altteil-Positionen. Als Nettobetrag gelten
	 *  10 % des Listenpreises mal Menge bzw. des Netto-Gesamtpreises.
	 */
	private void loadAltPartTaxes()
		{
		String sql =
			"SELECT MWST_SATZ, MENGE, NETTO_GESAMT, LISTENPREIS_NETTO " +
			"FROM R_POSITIONEN WHERE ID_DOKUMENT=" + id +
			" AND ALTTEIL=1";
		QueryResult surface = Main.getCachedDatabase();
		surface.runStatement(sql);
		// Alt-part rows are always summed as net amounts, whatever isNetPricing() says.
		TaxSummary taxes = new TaxSummary(true);
		while (surface.next2())
			{
			Amounts taxRow = taxes.createEntry();

			// Wenn ein Listenpreis angegeben ist, wird der als Basis benutzt.
			// Ist der nicht vorhanden, gilt der Netto-Gesamtpreis der Position.
			BigDecimal basis;
			BigDecimal listPrice = surface.getBigDecimal("LISTENPREIS_NETTO");
			// A null or zero list price falls back to the position net. For example, list price
			// 50.00 × quantity 2 gives 100.00, and 10 % of that is a net of 10.00.
			if (listPrice != null && listPrice.signum() != 0)
				{
				basis = listPrice.multiply(surface.getBigDecimal("MENGE"));
				}
			else
				{
				basis = surface.getBigDecimal("NETTO_GESAMT");
				}

			// Altteilwert: 10 % des Gesamtpreises (bzw. Listenpreises)
			taxRow.net = basis.multiply(new BigDecimal(0.1));
			taxRow.sum = surface.getBigDecimal("MWST_SATZ");

			taxes.addEntry(taxRow);
			}
		altPartTaxes = taxes;
		}


  /**
   *  Berechnet die Summenfelder des Dokuments auf der Basis von
   *  Positionensummen. Diese Methode hat keine Effekte auf die geladenen
   *  Positionen.
   */
  public final void calculateTotals()
    {
		// Type 2 returns before anything is touched, so its stored sums, weight and reminder fee
		// stay as loaded or entered.
		if (docType == 2) return;

		// Both summaries are rebuilt on every call, so the lazy getters below see fresh rows after
		// this. Position taxes must come first because totalNet and totalGross are read from them.
		loadPositionTaxes();
		loadAltPartTaxes();

		// Netto- und Bruttosummen der Positionen
    Amounts posSums = positionTaxes.getTotals();
    totalNet = posSums.net;
    totalGross = posSums.base;

		// Alt-Teile-Steuer addieren
		Amounts altSums = altPartTaxes.getTotals();
		// Only the tax share (margin) of the alt-part rows is added, and only to the gross.
		// totalNet stays the plain position net.
		totalGross = totalGross.add(altSums.margin);

		// Kaufmännisch auf zwei Nachkommastellen runden
		totalNet = totalNet.setScale(2, BigDecimal.ROUND_HALF_UP);
		totalGross = totalGross.setScale(2, BigDecimal.ROUND_HALF_UP);

    // Mahngebühr aktualisieren
    reminderFee = DunningNotice.sumFees(id);

    // Summiertes Dokumentgewicht
  	QueryResult r = Main.getCachedDatabase();
    r.runStatement("SELECT SUM(GEWICHT) AS GEWICHT FROM R_POSITIONEN " +
      "WHERE ID_DOKUMENT=" + id + " GROUP BY ID_DOKUMENT");
    // With no positions the grouped query yields no row, and weight keeps its previous value.
    if (r.next2()) weight = r.getBigDecimal("GEWICHT");

		// Skontobetrag ist ein Prozentsatz des Bruttobetrags; der Betrag nach
		// Skonto enthält zusätzlich die Mahngebühr.
		discountAmount = new BigDecimal(0);
    // The discount is a percentage of the rounded gross, cut to two places, and only the amount
    // after discount carries the reminder fee. For example, gross 119.00 at 2 % gives 119.00 × 2 =
    // 238.00, moved two places left to 2.38. After discount that leaves 116.62, and with a 5.00
    // fee 121.62. Without a positive percentage, grossAfterDiscount stays equal to totalGross and
    // holds no fee.
    grossAfterDiscount = totalGross;
		if (discountPercent != null && discountPercent.signum() == 1)
			{
      discountAmount = totalGross.multiply(discountPercent).movePointLeft(2)
        .setScale(2, BigDecimal.ROUND_HALF_UP);
      grossAfterDiscount = totalGross.subtract(discountAmount);
			grossAfterDiscount = grossAfterDiscount.add(reminderFee);
			}

    // Bruttosumme mit Mahngebühr; Endbetrag je nach genutztem Skonto
		totalWithFees = totalGross.add(reminderFee);
		// finalAmount follows discountUsed, so pay() must set that flag before the second
		// calculateTotals call.
		if (discountUsed) finalAmount = grossAfterDiscount;
		else finalAmount = totalWithFees;

    // Optionale Schweizer 5-Rappen Rundung
    if (Settings.getBoolean(Settings.swissRoundsSetting, false))
      {
      // Only finalAmount and totalWithFees get five-cent rounding. grossAfterDiscount keeps its
      // two-place value even though it can become finalAmount.
      finalAmount = AppActions.roundToFiveCents(finalAmount);
      totalWithFees = AppActions.roundToFiveCents(totalWithFees);
      }

    // Endbetrag auf zwei Nachkommastellen runden
		finalAmount = finalAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
    }


  /**
   *  Summiert die Mehrwertsteuerbeträge des Dokuments je Steuersatz,
   *  einschließlich der Versandkosten.
   */
  private void loadPositionTaxes()
    {
    // Versandkosten-Steuer kommt aus dem Dokument, nicht aus der Datenbank
    shippingTax = shippingGross.subtract(shippingNet);

    // Summenberechnung der Steuerbeträge
    positionTaxes = new TaxSummary(isNetPricing());

    // Only positions with TYP=0 are summed here.
    String sql =
      "SELECT MWST_SATZ, SUM(NETTO_GESAMT) AS SUMME_N, " +
      "SUM(BRUTTO_GESAMT) AS SUMME_B " +
      "FROM R_POSITIONEN WHERE ID_DOKUMENT=" + id +
      " AND TYP=0 GROUP BY MWST_SATZ";
    QueryResult surface = Main.getCachedDatabase();
    surface.runStatement(sql);
		// The shipping row is always added, even with zero shipping, and always as the first
		// entry. In these rows sum holds the VAT rate, base the gross and net the net amount.
		Amounts shipRow = positionTaxes.createEntry();
		shipRow.sum = shippingTaxRate;
		shipRow.base = shippingGross;
		shipRow.net = shippingNet;
		shipRow.margin = shippingTax;
		positionTaxes.addEntry(shipRow);
    while (surface.next2())
      {
      Amounts taxRow = positionTaxes.createEntry();
      taxRow.sum = surface.getBigDecimal("MWST_SATZ");
      taxRow.net = surface.getBigDecimal("SUMME_N");
      taxRow.base = surface.getBigDecimal("SUMME_B");
			positionTaxes.addEntry(taxRow);
      }
    }


  public final ArrayList getTaxRows()
    {
		// Loaded lazily once. Later position changes show up only after calculateTotals rebuilds
		// the summary.
		if (positionTaxes == null) loadPositionTaxes();
    return positionTaxes.getEntries();
    }


	public final TaxSummary getTaxSummary()
		{
		if (positionTaxes == null) loadPositionTaxes();
		return positionTaxes;
		}


  /**
   *  Liefert aus der Menge der Steuersatzzeilen des Dokuments den ersten
   *  positiven Steuersatz. Hat das Dokument keine positive Steuersatzzeile,
   *  wird null geliefert.
   */
  public final BigDecimal getFirstPositiveTaxRate()
    {
    // The shipping row comes first, so a positive shipping rate is returned before any position
    // rate.
    ArrayList rows = getTaxRows();
    for (int r = 0; r < rows.size(); r++)
      {
    	Amounts row = (Amounts)rows.get(r);
      if (row.sum.signum() > 0)
        {
        return row.sum;
        }
      }
    return null;
    }


	public final ArrayList getAltTaxRows()
		{
		if (altPartTaxes == null) loadAltPartTaxes();
		return altPartTaxes.getEntries();
		}


  /**
   *  Liefert die insgesamt auf dem Beleg liegende Mehrwertsteuer. Dieser Wert
   *  wird nicht aus der Datenbank abgefragt, sondern über die Brutto- und Netto-
   *  beträge gerechnet.
   */
  public final BigDecimal getTax()
    {
    // Uses the last computed totals. After calculateTotals this includes the alt-part tax added to
    // the gross.
    return totalGross.subtract(totalNet);
    }


  /**
   *  Liefert true, sobald der gezahlte betrag größer oder gleich dem Rechnungs-
   *  gesamtbetrag (ENDBETRAG) ist.
   */
  public final boolean isPaid()
    {
    // Equal or overpaid counts as paid; for example, 119.00 paid on 119.00 is paid.
    if (finalAmount.compareTo(amountPaid) == 1) return false;
    return true;
    }


	/**
	 *  Vermerkt die Rechnung als bezahlt.
	 */
	public final void pay()
		{
		// Skonto abfragen
		if (discountPercent != null && discountPercent.signum() == 1)
			{
			// First pass fills totalWithFees and grossAfterDiscount for the question. The second
			// pass, after discountUsed is set, recomputes finalAmount from that choice.
			calculateTotals();
      String message = "Rechnungsbetrag: " +
        NumberFormatter.formatFixed((Object)totalWithFees, 2) +
        "\nabzüglich Skonto: " +
        NumberFormatter.formatFixed((Object)grossAfterDiscount, 2) +
        "\n\nWurde Skonto in Anspruch genommen?";
      discountUsed = AppActions.confirm(null, message);
			calculateTotals();
			}

		// Alle Abschläge dieser Rechnung ebenfalls bezahlen
		if (docType == 1)
			{
			// The linked type 2 documents are paid first; each of them writes the summed paid
			// amount into this invoice's row via syncPaidAmount. The save() below then overwrites
			// that column with this invoice's own finalAmount.
			ArrayList credits = findCreditNotes(id);
			if (credits != null)
				{
				for (Object o : credits)
					{
					((Document2)o).pay();
					}
				}
			}
		Calendar now = Calendar.getInstance();

		// A full payment sets the paid amount to the whole final amount, which includes the fee
		// and reflects the discount choice.
		amountPaid = finalAmount;
		paidDate = now;

		// Zahlungsart zuordnen, wenn keine im Beleg vorhanden ist
		if (paymentTypeId == 0)
			{
			// The user is asked for a payment type only when the document has none. Cancelling the
			// dialog leaves it at 0.
			ComboBoxUtil item = (ComboBoxUtil)ListDialog.choose(
        "Zahlungsart setzen?   " + number,
				ShippingUtils.getPaymentTypes());
			if (item != null) paymentTypeId = item.id;
			}

		save();
		// For a type 2 document, the invoice's paid amount is refreshed only after this one is
		// saved, so the sum includes it.
		if (docType == 2) syncPaidAmount();
		}


	/**
	 *  Liest den noch offenen Betrag der Rechnung aus. Es wird nur der Endbetrag
	 *  abzüglich des gezahlten Betrags geliefert, ohne Rücksicht auf
	 *  eventuelle Abschläge.
	 *
	 *  @return  Der offene Zahlbetrag der aktuellen Rechnung, null wenn es keine
	 *  Rechnung ist oder nicht berechnet werden kann.
	 */
	public final BigDecimal getOpenAmount()
		{
		if (docType != 1) return null;
		if (finalAmount == null || amountPaid == null) return null;
		// For example, 119.00 final and 50.00 paid gives 69.00 open.
		return finalAmount.subtract(amountPaid);
		}


	/**
	 *  Liest die Summe der Endbeträge aller Abschläge aus, die zu diesem
	 *  Dokument gespeichert sind. Es wird die Gesamtsumme geliefert, nicht die
	 *  gezahlte Summe.
	 */
	public final BigDecimal getCreditTotal()
		{
		QueryResult surface = Main.getCachedDatabase();
		String sql = "SELECT SUM(ENDBETRAG) AS SUMME FROM R_DOKUMENTE " +
			"WHERE TYP=2 AND ID_BEZUG=" + id;
		surface.runStatement(sql);
		while (surface.next2())
			{
			BigDecimal amount = surface.getBigDecimal("SUMME");
			// SUM over no rows yields null, which is reported as 0.
			if (amount != null) return amount;
			}
		return new BigDecimal(0);
		}


	/**
	 *  Liefert den Endbetrag abzüglich der Endbeträge aller Abschläge. Dieser
	 *  Betrag kann negativ sein.
	 */
	public final BigDecimal getRemainingAmount()
		{
		BigDecimal amount = getCreditTotal();
		// For example, 1000.00 final with type 2 documents of 300.00 and 400.00 gives 300.00.
		amount = finalAmount.subtract(amount);
		return amount;
		}


	/**
	 *  Summiert die gezahlten Beträge aller Abschläge zur Rechnung und speichert
	 *  die Summe als gezahlten Betrag der Rechnung.
	 *
	 *  @return  Die Summe der gezahlten Beträge (nie null).
	 */
	public final BigDecimal syncPaidAmount()
		{
		// Rechnungs-ID: bei einer Rechnung die eigene ID, bei einem Abschlag die
		// Bezugs-ID
		int invoiceId = 0;
		if (docType == 1) invoiceId = id;
		else if (docType == 2) invoiceId = referenceId;

		// Summe aller Abschläge ermitteln, die zu dieser Rechnung erfasst sind
		QueryResult surface = Main.getCachedDatabase();
		// Sums only type 2 documents pointing at the invoice. The invoice's own payment is not
		// part of this sum.
		String sql = "SELECT SUM(BETRAG_GEZAHLT) AS GEZAHLT FROM R_DOKUMENTE " +
			"WHERE ID_BEZUG=" + invoiceId + " AND TYP=2";
		surface.runStatement(sql);
		BigDecimal amount = new BigDecimal(0);
		if (surface.next2())
			{
			BigDecimal paidTotal = surface.getBigDecimal("GEZAHLT");
			// When no type 2 document exists, SUM yields null. The method then returns 0 and
			// writes nothing, so the invoice keeps its paid amount.
			if (paidTotal == null) return amount;
			if (paidTotal != null) amount = paidTotal;
			}

		// Rechnungsdatensatz aktualisieren
		RecordWriter writer = new RecordWriter(invoiceId, "R_DOKUMENTE");
		writer.set("BETRAG_GEZAHLT", amount);
		writer.save();
		return amount;
		}


	/**
	 *  Nimmt die Zahlung zurück: setzt den gezahlten Betrag auf 0, löscht das
	 *  Bezahldatum und das Skonto-Kennzeichen, berechnet und speichert den Beleg
	 *  neu. Bei einer Rechnung werden auch deren Abschläge zurückgesetzt.
	 */
	public final void resetPayment()
		{
		// Bezahldaten löschen
		amountPaid = new BigDecimal(0);
		paidDate = null;
		discountUsed = false;
		// Saved before any syncing so that the sum query in syncPaidAmount sees the reset value.
		calculateTotals();
		save();

		// Ein Abschlag aktualisiert den gezahlten Betrag seiner Rechnung
		if (docType == 2)
			{
			syncPaidAmount();
			return;
			}

		if (docType != 1) return;
		// Each reset type 2 document calls syncPaidAmount and rewrites this invoice's
		// BETRAG_GEZAHLT in the database. This object's amountPaid field is not refreshed by that.
		ArrayList credits = findCreditNotes(id);

		// Zahlungen aller Abschläge dieser Rechnung ebenfalls zurücksetzen
		if (credits != null)
			{
			for (Object o : credits)
				{
				((Document2)o).resetPayment();
				}
			}
		}


	/**
	 *  Liefert eine String-Darstellung der aktuellen Adresse.
	 */
	public final String getRecipient()
		{
		Contact c = AppActions.loadContact(contactId);
		if (c == null) return null;
		// A personId of 0 is passed as −1.
		int rP = personId; if (rP == 0) rP = -1;
		return c.getAddressText(rP, addressId);
		}


	/**
	 *  Liefert eine String-Darstellung der Lieferadresse.
	 */
	public final String getDeliveryAddressLabel()
		{
		// Unlike getDeliveryContact there is no fallback to contactId here.
		Contact c = AppActions.loadContact(deliveryContactId);
		if (c == null) return null;
		int dP = deliveryPersonId; if (dP == 0) dP = -1;
		return c.getAddressText(dP, deliveryAddressId);
		}


	/**
	 *  Liest den Namen des Kontakts aus diesem Beleg aus.
	 */
	public final String getRecipientName()
		{
		Contact c = AppActions.loadContact(contactId);
		if (c == null) return null;
		return c.describe(false, false);
		}


	/**
	 *  Liest die Nummer des Kontakts aus.
	 */
	public final String getContactDetail()
		{
		Contact c = AppActions.loadContact(contactId);
		// Returns an empty string, not null, when the contact cannot be loaded.
		if (c == null) return new String();
		return c.number;
		}


	/**
	 *  Liest den Leistungszeitraum aus dem Beleg aus und formatiert ihn als
	 *  "von - bis". Ist keiner gesetzt, erhält ein Abschlag den Zeitraum des
	 *  Bezugsbelegs.
	 */
	public final String getServicePeriod()
		{
		StringBuilder text = new StringBuilder();
		if (serviceFrom != null)
			{
			text.append(AppActions.formatDate(serviceFrom));
			}
		if (serviceTo != null)
			{
			text.append(" - " + AppActions.formatDate(serviceTo));
			}
    String period = String.valueOf(text);
    // Only an empty period on a type 2 document falls back to the referenced document, which
    // itself may fall back again.
    if (period.isEmpty() && docType == 2)
      {
      Document2 fixed = findById(referenceId);
      if (fixed != null) period = fixed.getServicePeriod();
      }
		return period;
		}


	/**
	 *  Steuerbetrag zum Steuersatz 1.
	 */
	public final BigDecimal getTotalAtRate1()
		{
    BigDecimal rate1 = ShippingUtils.getVatRate(1);
		return getTotalAtRate(rate1);
		}


	/**
	 *  Steuerbetrag zum Steuersatz 2.
	 */
	public final BigDecimal getTotalAtRate2()
		{
    BigDecimal rate2 = ShippingUtils.getVatRate(2);
		return getTotalAtRate(rate2);
		}


	/**
	 *  Liest aus der Liste der Rechnungssteuersätze den Steuerbetrag des
	 *  Eintrags aus, der dem angegebenen Steuersatz zugeordnet ist.
	 */
	private BigDecimal getTotalAtRate(BigDecimal vatRate)
		{
		ArrayList taxRows = getTaxRows();
		for (Object o : taxRows)
			{
			Amounts taxRow = (Amounts)o;
			// Rates are compared by value, so 19.0 matches 19.00. Only the first matching row's
			// margin is returned.
			if (taxRow.sum.compareTo(vatRate) == 0) return taxRow.margin;
			}
		return new BigDecimal(0);
		}


	/**
	 *  Liefert den ersten Text des Belegs. Bei gemahnten Belegen (Status 5) hat
	 *  der gespeicherte Mahntext Vorrang.
	 */
	public final String getText1()
		{
		// getStatus() queries the status view on each call.
		if (getStatus() == 5)
			{
			String text = DunningNotice.getLevelLabel(id, true);
			if (text != null && !text.isEmpty()) return text;
			}

		// Aus Beleg
		TextModule module = TextModule.findById(text1Id);
		if (module != null) return module.text;
		return null;
		}


  /**
   *  Liefert den zweiten Text des Belegs. Bei gemahnten Belegen (Status 5) hat
   *  der gespeicherte Mahntext Vorrang.
   */
  public final String getText2()
    {
    if (getStatus() == 5)
      {
      String text = DunningNotice.getLevelLabel(id, false);
			if (text != null && !text.isEmpty()) return text;
      }
    TextModule module = TextModule.findById(text2Id);
    if (module != null) return module.text;
    return null;
    }


	/**
	 *  Liefert die Anrede auf den Rechnungsausdruck.
	 */
	public final String getSalutation()
		{
		Contact contact = AppActions.loadContact(contactId);
		if (contact == null) return null;

		// Ansprechpartner des Belegs laden
		Person person = Person.findById(personId);

		if (contact == null) return null;
		String salutation = null;
		// Contact type 2 always uses a person, falling back to the contact's own. Type 1 uses one
		// only if personId resolves, and otherwise gets the group salutation. Other types return
		// null.
		if (contact.type == 2 ||
			contact.type == 1 && person != null)
			{
			// Kontaktperson
			if (person == null) person = contact.getPerson();
			if (person == null) return null;

			// Anrede
			if (person.salutation == 1)
				{
				salutation = Settings.getUserStringOrDefault(
					"SERIENBRIEF_ANREDE_MAENNLICH", false);
				}
			else if (person.salutation == 2)
				{
				salutation = Settings.getUserStringOrDefault(
					"SERIENBRIEF_ANREDE_WEIBLICH", false);
				}
			else if (person.salutation == 3)
				{
				salutation = Settings.getUserStringOrDefault(
					"SERIENBRIEF_ANREDE_FAMILIE", false);
				}

			// Anrede unbekannt
			else
				{
				salutation = Settings.getUserStringOrDefault(
					"SERIENBRIEF_ANREDE_UNBEKANNT", false);
				}

			// Ersetzungen durchführen
			salutation = salutation.replace("<<TITEL>>", person.title);
			salutation = salutation.replace("<<NAME>>", person.lastName);
			salutation = salutation.replace("<<VORNAME>>", person.firstName);
			salutation = salutation.replace("<<ANREDE>>",
				Person.salutationName(person.salutation));
			}
		else if (contact.type == 1)
			{
			salutation = Settings.getUserStringOrDefault(
				"SERIENBRIEF_ANREDE_GRUPPE", true);
			}
		return salutation;
		}


	/**
	 *  Ermittelt den aktuellen Status des Dokuments.
	 */
	public final int getStatus()
		{
		// Reads the status from the view, not the DOK_STATUS field. Returns 0 when the view has no
		// row.
		QueryResult surface = Main.getCachedDatabase();
		surface.runStatement("SELECT STATUS FROM R_DOKUMENTE_STATUS_VIEW WHERE ID=" + id);
		if (surface.next2()) return surface.getIntValue("STATUS");
		return 0;
		}


	public final boolean hasShipping()
		{
		// Shipping counts when a shipping entry is set or the gross shipping is positive.
		return shippingId != 0 || shippingGross.signum() == 1;
		}


  public final BigDecimal getDiscountAmount()
    {
    // Null until calculateTotals has run on this object.
    return discountAmount;
    }


  /**
   *  Liefert eine Kurzdarstellung der Versandkosten: das zugeordnete
   *  Versandkosten-Objekt, sonst "Versandkosten" bzw. einen leeren Text, wenn
   *  keine Versandkosten anfallen.
   */
  public final String getShippingLabel()
    {
    ShippingCost ship = ShippingCost.findById(shippingId);
    if (ship != null) return ship.toString();
    if (TMath.isZero(shippingGross, true)) return new String();
    return "Versandkosten";
    }


  /**
   *  Liefert true, wenn die Rechnung eine Mahngebühr hat.
   */
  public final boolean hasReminderFee()
    {
    if (updateReminderFee().signum() == 1) return true;
    return false;
    }


	/**
	 *  Kurzdarstellung: Bezeichnung, Nummer, Kontakt und Endbetrag.
	 */
	@Override
	public final String toString()
		{
    String text = TString.concat(getDocumentLabel(), " ", number, null);
		String total = NumberFormatter.formatFixed((Object)finalAmount, 2);
		text = TString.concat(text, " / ", getRecipientName(), null);
		return TString.concat(text, " ", total, null);
		}


	/**
	 *  Liefert true, wenn der Beleg den Status 5 (gemahnt) hat.
	 */
	public final boolean isOrder()
		{
		if (getStatus() == 5) return true;
		return false;
		}


  /**
   *  Wertet das Feld NETTORECHNUNG aus; bei 0 gilt die Standardeinstellung.
   */
  public final boolean isNetPricing()
    {
    // 0 follows the global setting, 1 means net, and any other value means gross.
    if (netInvoice == 0) return InvoiceSettings.isNetInvoice();
    if (netInvoice == 1) return true;
    return false;
    }


  /**
   *  Liefert das Kennzeichen noVat des Kontakts (zwischengespeichert). Wenn der
   *  Kontakt nicht geladen werden kann, wird false geliefert.
   */
  public final boolean hasContactFlag()
    {
    // Only a loaded contact's flag is cached. A failed load returns false and is retried on the
    // next call.
    if (cachedFlag == null)
      {
      Contact contact = AppActions.loadContact(contactId);
      if (contact == null) return false;
      cachedFlag = contact.noVat;
      }
    return cachedFlag;
    }


  /**
   *  Liefert die Statuswerte zur Auswahl. Bei 0 werden alle geliefert, bei 1
   *  nur die Rechnungsstatus, sonst nur die Bearbeitungsstatus.
   */
  public static ArrayList getStatusOptions(int docType)
    {
    ArrayList options = new ArrayList();
    options.add(new ComboBoxUtil(0, "-"));
    // 0 lists both groups, 1 only the invoice states, and any other type only the processing
    // states.
    if (docType == 0 || docType == 1)
      {
      options.add(new ComboBoxUtil(1, "storniert"));
      options.add(new ComboBoxUtil(2, "bezahlt"));
      options.add(new ComboBoxUtil(3, "offen"));
      options.add(new ComboBoxUtil(4, "fällig"));
      options.add(new ComboBoxUtil(5, "gemahnt"));
      }
    if (docType == 0 || docType != 1)
      {
      options.add(new ComboBoxUtil(10, "in Bearbeitung"));
      options.add(new ComboBoxUtil(11, "abgeschlossen"));
      }
    return options;
    }


  /**
   *  Liefert true, wenn der Status von Hand gesetzt wird (DOK_STATUS). Bei
   *  Rechnungen ergibt er sich aus Zahlung, Fälligkeit, Mahnung und Storno.
   */
  public final boolean isEditable()
    {
    // Invoice status comes from the status view; all other types use DOK_STATUS.
    return docType != 1;
    }


  /**
   *  Liefert true, wenn der Beleg weder Rechnung (1) noch Abschlag (2) ist.
   */
  public final boolean isDeliveryNote()
    {
    if (docType == 1) return false;
    if (docType == 2) return false;
    return true;
    }


  /**
   *  Liefert die Versandkosten netto oder brutto, je nach Preisart des Belegs.
   */
  public final BigDecimal getShippingAmount()
    {
    if (isNetPricing()) return shippingNet;
    return shippingGross;
    }
	}
