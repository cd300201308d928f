/*
 * Fills office text templates with data from billing documents and receipts, then saves, exports,
 * displays, prints or mails the result. For a single document, createDocument, createDocumentFile
 * and sendDocumentMail all call openTemplate, which fills the header, sender, contact, dates,
 * barcodes, GiroCode and extra fields. openTemplate calls fillPositions for the item table, the
 * tax table and the totals, and the caller then exports the filled document. Batch mailing and
 * printing first ask the user to confirm, then hand the list to tasks run by a progress dialog. A
 * copy directory is read from the settings once, cached in static fields and passed to every
 * export.
 */
package app.invoice;

import Control.AppConfig;
import Control.database.Settings;
import Tools.dialogs.ActionRunner;
import Tools.dialogs.ProgressDialog;
import Tools.dialogs.SelectionDialog;
import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;
import Tools.files.TaxAmount;
import Tools.files.BarcodeWriter;
import Tools.files.GiroCodeData;
import Tools.files.NumberFormatter;
import Tools.files.TotalsCounter;
import Tools.codes.CodeLookup;

import app.actions.AppActions;
import app.billing.Document2;
import app.billing.DunningNotice;
import app.billing.InvoiceItem;
import app.contacts.BankAccount;
import app.contacts.Company;
import app.contacts.Contact;
import app.contacts.ContactGroup;
import app.contacts.ContactLink;
import app.contacts.Person;
import app.invoice.ui.MailTask;
import app.model.Article;
import app.model.ArticleVariant;
import app.objects.ObjectRecord;
import app.print.DocumentPrinter;
import app.printing.documents.OdtDocument;
import app.receipts.BankTransaction;
import app.units.ArticleUnits;
import app.vehicle.Vehicle;

import mail.MailAccount;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import system.sepa.TIban;
import system.sepa.TSepa;
import system.status.Status;
import system.tools.TC;
import system.tools.TFiles;
import system.tools.TList;
import system.tools.TMath;
import system.tools.TString;

/**
 * Erzeugt und verwaltet die eigentlichen Dokumente
 * (Druck eigentlicher Documente, Massenmails, Massendruck)
 */
public final class InvoiceDocuments
{
  /**
   * Cached copy directory handed to every export; it may be null, and it is only meaningful once
   * copyDirSet is true.
   */
  private static File copyDir;
  /**
   * Once true, getCopyDir returns copyDir without reading the setting again, even when copyDir is
   * null.
   */
  private static boolean copyDirSet = false;



  /**
   * Quittung drucken
   */
  public static void writeReceipt(BankTransaction btr, File templateFile)
  {
    // A null transaction returns before any template is opened, so no file is written.
    if(btr == null) return;
    
    OdtDocument document;
    
    // The one-argument openTemplate variant is used here; when it yields null the receipt is
    // silently skipped.
    document = DocumentPrinter.openTemplate(templateFile);
    if(document == null) return;
    fillSender(document);
    
    document.setField("Nr", btr.number);
    
    // KNr is only set when the contact can be loaded; otherwise the template field is left
    // untouched.
    Contact contact = AppActions.loadContact(btr.contactId);
    if(contact != null) document.setField("KNr", contact.number);
    
    document.setField("Von", btr.payer);
    document.setField("Betrag", NumberFormatter.formatCurrency((Number) btr.amount));
    document.setField("inWorten", btr.amountInWords);
    document.setField("Datum", AppActions.formatDate(btr.date));
    document.setField("Verwendungszweck", btr.purpose);
    
    String tax = null;
    // The tax text is only built for a strictly positive rate; a null or zero rate leaves tax
    // null, so the MwSt field receives null.
    if((btr.taxRate != null) && (btr.taxRate.signum() == 1))
    {
      // The text has an "inkl. <rate> % MwSt.: <tax>" line followed by a "Netto:" line, both
      // amounts formatted as currency.
      StringBuilder sbTax = new StringBuilder();
      sbTax.append("inkl. ");
      sbTax.append(TC.toString(btr.taxRate, -1));
      sbTax.append(" % MwSt.: ").append(NumberFormatter.formatCurrency((Number) btr.getTax()));
      sbTax.append("\nNetto: ").append(NumberFormatter.formatCurrency((Number) btr.getNet()));
      tax = sbTax.toString();
      // Netto is only filled in the taxed case; an untaxed receipt never sets it.
      document.setField("Netto", TC.toString(btr.getNet(), 2));
    }
    document.setField("MwSt", tax);

    // The saved name is "Quittung" followed by the receipt number.
    String fileName = TString.concat("Quittung", " ", btr.number, null);
    document.saveAs(fileName);
  }



  /**
   * Erzeugt das Dokument und gibt zurück, ob dabei eine Datei entstanden ist
   */
  public static boolean documentExists(Document2 doc, File templateFile, boolean withCopyField)
  {
    // Delegates with asPdf and withCopy both true, so this also stamps and saves the print date.
    // The result is true only when the returned path exists as a regular file; a null file or a
    // directory gives false.
    File file = createDocument(doc, templateFile, true, true);
    if((file != null) && file.isFile()) return true;
    else return false;
  }
  
  
  
  /**
   * Erzeugt ein Dokument, erledigt alle Speicherungen etc.
   * und öffnet es zum Speichern/Drucken etc.
   * @return Erzeugte Datei
   */
  static File createDocument(Document2 doc, File templateFile, boolean asPdf, boolean withCopy)
  {
    // Druckdatum updaten
    doc.printedDate = Calendar.getInstance();
    // The print date is stored before the template is opened, so it is saved even when
    // openTemplate later returns null.
    doc.save();
    
    OdtDocument document;
    // Null here means either a null document or a template that could not be opened.
    document = openTemplate(templateFile, doc, withCopy);
    if(document == null) return null;
    
    // The exported name is the document label, a space and the document number.
    String fileName = TString.concat(doc.getDocumentLabel(), " ", doc.number, null);
    // The copy directory from getCopyDir is passed on each export; the flag after asPdf is false
    // here.
    File file = document.export(fileName, asPdf, false, getCopyDir());
    return file;
  }
  
  
  
  /**
   * Standardvorlage für das Drucken
   */
  public static File defaultTemplate(Document2 doc)
  {
    // The same "Standard.odt" in the "Faktura" template area is returned for every document type.
    return AppConfig.findPrintTemplate("Faktura", "Standard.odt");
  }
  
  
  
  /**
   * Dokument per E-Mail versenden
   * @return true = E-Mail abgeschickt
   */
  public static boolean sendDocumentMail(Document2 doc, File templateFile)
  {
    // A null document is reported as "not mailed" without creating a file.
    if(doc == null) return false;
    // The file is built with withCopy set to true through createDocumentFile, so the print date is
    // not stamped here.
    File file = createDocumentFile(doc, templateFile, true);
    
    // When the template cannot be filled, no mail dialog is started and false is returned.
    if(file == null) return false;
    
    MailTask mailTask;
    // The document label is passed twice, in the two label positions of the MailTask constructor.
    mailTask = new MailTask(doc, file, true, doc.getDocumentLabel(), null, doc.getDocumentLabel());
    boolean mailed = ActionRunner.run(mailTask);
    
    // mailedDate is only stamped and saved when ActionRunner reports success, so an aborted or
    // failed mail leaves the record unchanged.
    if(mailed)
    {
      // Mail-Versanddatum in Beleg vermerken
      doc.mailedDate = Calendar.getInstance();
      doc.save();
    }
    
    return mailed;
  }



  /**
   * Dokumente per E-Mail versenden
   */
  public static void emailDocuments(ArrayList docList, File templateFile)
  {
    // A null list returns at once; an empty list still reaches the confirmation, which then reads
    // "0 Dokumente".
    if(docList == null) return;

    // Mail-Betreff und Text werden automatisch für jedes Dokument generiert
    String message = "E-Mail-Versand bestätigen";
    String text;
    String title;
    title = docList.size() + " Dokumente per E-Mail versenden?";
    text = title + "\n\nHINWEIS\nAls Betreff und E-Mail-Text werden die Standard-Texte für den jeweiligen Dokumententyp verwendet.";
    
    // Nothing is sent unless the user confirms.
    boolean authorized = AppActions.confirm(message, text);
    if(!authorized) return;
    
    // Absender-Mailbox wählen
    ArrayList senders = MailAccount.loadForCurrentUser();
    // The user picks one mail account from those loaded for the current user, and every document
    // in the batch is sent from it.
    SelectionDialog dialog = new SelectionDialog("Absender-E-Mail-Konto wählen", senders);
    MailAccount sender = (MailAccount) dialog.select();
    // A null selection ends the batch after showing the message.
    if(sender == null)
    {
      AppActions.showMessage(null, "Es wurde noch kein Absender-E-Mail-Konto eingerichtet.");
      return;
    }
    
    // msgs and cachedFields are created once and shared with EmailTask for the whole batch.
    StringBuilder msgs = new StringBuilder();
    HashMap cachedFields = new HashMap();
    
    ProgressDialog progress = new ProgressDialog();
    // EmailTask receives the dialog, the list, the message buffer, the template, the sender and
    // the cache; the dialog gets the task before it is shown.
    ActionListener listener = new EmailTask(progress, docList, msgs, templateFile, sender, cachedFields);
    progress.setTask(listener);
    progress.setVisible(true);
  }
  
  
  
  /**
   * Öffnet eine Open-Office Vorlage und befüllt diese mit den
   * Stammdaten eines Beleges.
   */
  public static File createDocumentFile(Document2 doc, File templateFile, boolean withCopy)
  {
    OdtDocument document;
    
    // Returns null for a null document or a template that could not be opened.
    document = openTemplate(templateFile, doc, withCopy);
    if(document == null) return null;
    
    // ---
    // Dateinamen generieren
    String number = TFiles.removeIllegalCharacters(doc.getDocumentLabel() + " " + doc.number);
    String fileName = number;
    
    // Compared with createDocument, the flag in the asPdf position is false here and the following
    // flag is true.
    File file = document.export(fileName, false, true, getCopyDir());
    return file;
  }
  
  
  

  

  
  
  /**
   * Returns an opened template with all header and document-level fields set, or null. The item
   * and tax tables are filled through fillPositions.
   */
  private static OdtDocument openTemplate(File templateFile, Document2 activeDocument, boolean withCopy)
  {
    // Checked before opening the template, so a null document never opens a file.
    if(activeDocument == null) return null;
    
    OdtDocument document;
    
    document = DocumentPrinter.openTemplate(templateFile, withCopy);
    if(document == null) return null;

    // ---
    // Felder auf der Vorlage befüllen
    // ---
    // Haupttext (Oberhalb der Positionen, links)
    document.setField("Text1", activeDocument.getText1());
    // Haupttext (Oberhalb der Positionen, rechts)
    document.setField("Text2", activeDocument.getText2());
    // Unterhalb der Positionen
    document.setField("Text", activeDocument.customText);

    // Positionen eintragen
    if(activeDocument.docType == 2)
    {
      // Beim Ausdruck einer Gutschrift müssen die Positionen des Originaldokuments
      // eingetragen werden
      Document2 originalDoc = Document2.findById(activeDocument.referenceId);
      // For docType 2, the positions come from the referenced original document, and the credit
      // note's finalAmount is passed on to fill the SummeAbschlag table. If the original cannot be
      // found, fillPositions is not called at all, so no item, tax or total fields are set.
      if(originalDoc != null) fillPositions(document, originalDoc, activeDocument.finalAmount);
    }
    else fillPositions(document, activeDocument, null);
    
    // Sender fields are set after the positions but before the recipient and contact fields.
    fillSender(document);
    
    // ---
    // Bank (eigenes Bankkonto)
    // ---
    ArrayList accounts = BankAccount.listByContact(0);
    String accString;
    // Without any own account the Bank field is set to an empty string; otherwise only the first
    // account is printed, one part per line.
    if((accounts == null) || accounts.isEmpty()) accString = "";
    else
    {
      accString = ((BankAccount) accounts.get(0)).formatForPrint("\n");
    }
    document.setField("Bank", accString);
    
    // ---
    
    document.setField("Typ", activeDocument.getDocumentLabel());
    document.setField("Empfänger", activeDocument.getRecipient());
    document.setField("Name", activeDocument.getRecipientName());
    document.setField("Lieferanschrift", activeDocument.getDeliveryAddressLabel());
    // Lieferanschrift, ersatzweise der Empfänger
    String deliveryAddressAlt = activeDocument.getDeliveryAddressLabel();
    // Lieferanschrift2 falls back to the full recipient when no delivery address label is set,
    // whereas Lieferanschrift stays empty.
    if(!TString.isSet(deliveryAddressAlt)) deliveryAddressAlt = activeDocument.getRecipient();
    document.setField("Lieferanschrift2", deliveryAddressAlt);
    Contact contact = AppActions.loadContact(activeDocument.contactId);
    // The nickname stays null when the contact cannot be loaded.
    String nickname = (contact == null) ? null : contact.nickname;
    document.setField("Nickname", nickname);
    
    // Gruppe des Kontakts
    if(document.hasField("Gruppe"))
    {
      // Groups are only loaded when the template actually contains the Gruppe field, and are
      // joined with ", ".
      ArrayList groups = ContactGroup.listByContact(activeDocument.contactId);
      document.setField("Gruppe", TList.listToString(groups, ", ", true));
    }
    // Daten zum Kontakt: z.B. Firmendaten
    contact = AppActions.loadContact(activeDocument.contactId);
    // Every E_ field below needs a loaded contact; without one they are only passed to
    // removeEmptyFields.
    if(contact != null)
    {
      document.setField("E_StN", contact.taxNumber);
      document.setField("E_UStID", contact.vatId);
      // Sector and register number are only filled for contacts that are firms.
      if(contact.isFirm())
      {
        Company company = contact.getCompany();
        document.setField("E_Branche", company.industry);
        document.setField("E_HRN", company.registerNumber);
      }
      if(document.hasField("E_Kontakt")) document.setField("E_Kontakt", contact.getContactInfo());
      // Bankverbindung des Kontakts in die Vorlage eintragen
      // (nur wenn eines der Felder vorhanden ist)
      if(document.hasField("E_Bank, E_BIC, E_IBAN, E_BLZ, E_Konto, E_Kontoinhaber, E_Bankverbindung"))
      {
        ArrayList contactAccounts = BankAccount.listByContact(activeDocument.contactId);
        // Only the first bank account of the contact is used; no accounts leaves all E_Bank fields
        // untouched.
        if((contactAccounts != null) && !contactAccounts.isEmpty())
        {
          BankAccount activeAccount = (BankAccount) contactAccounts.get(0);
          document.setField("E_Kontoinhaber", activeAccount.holder);
          document.setField("E_Konto", activeAccount.accountNumber);
          document.setField("E_Bank", activeAccount.bankName);
          document.setField("E_BLZ", activeAccount.bankCode);
          document.setField("E_IBAN", activeAccount.iban);
          document.setField("E_BIC", activeAccount.bic);
          document.setField("E_Bankverbindung", activeAccount.formatForPrint("\n"));
        }
      }
      if(document.hasField("E_Mail"))
      {
        ArrayList emails = ContactLink.findByContact(activeDocument.contactId);
        // All email links of the contact are joined one per line.
        document.setField("E_Mail", TList.listToString(emails, "\n", true));
      }
      // Abteilung des Kontakts
      if(document.hasField("E_Abteilung"))
      {
        // The department comes from the contact's person, or else from the person assigned to the
        // document; when neither exists the field is not set.
        Person person = contact.getPerson();
        // Ersatzweise den Ansprechpartner des Belegs nehmen
        if(person == null) person = Person.findById(activeDocument.personId);
        if(person != null) document.setField("E_Abteilung", person.department);
      }
      
      // Zusatzfelder des Kontakts
      ArrayList fields = ExtraFieldStore.loadFields("Kontakte", contact.id);
      for(Iterator iterator = fields.iterator(); iterator.hasNext();)
      {
        FieldEntry entry = (FieldEntry) iterator.next();
        document.setField(entry.name, entry.value);
      }
    }
    // The listed E_ fields are passed to removeEmptyFields once all contact data has been set.
    document.removeEmptyFields("E_STN, E_HRN, E_Kontakt, E_Branche, E_Mail");
    
    // ---
    
    // Datum von der aktuellen Mahnung nehmen, wenn dies aktiviert ist,
    // sonst das Datum vom Beleg
    String zahlDatum;
    DunningNotice dunning;
    // The dunning lookup only runs for orders, because the assignment sits behind the isOrder
    // check. If no dunning notice exists, the document date is used.
    if(activeDocument.isOrder() && ((dunning = DunningNotice.findLatest(activeDocument.id)) != null))
      zahlDatum = AppActions.formatDate(dunning.date);
    else zahlDatum = AppActions.formatDate(activeDocument.date);
    document.setField("Datum", zahlDatum);
    document.setField("Zahlung", AppActions.formatDate(activeDocument.paidDate));
    document.setField("Nr", activeDocument.number);
    // GenNr, GenTyp and Gen each look up the referenced document themselves and fall back to an
    // empty string when none exists.
    if(document.hasField("GenNr"))
    {
      Document2 genDoc = Document2.findById(activeDocument.referenceId);
      String genNr;
      if(genDoc == null) genNr = new String();
      else genNr = genDoc.number;
      document.setField("GenNr", genNr);
    }
    if(document.hasField("GenTyp"))
    {
      Document2 genDoc = Document2.findById(activeDocument.referenceId);
      String typStr;
      if(genDoc == null) typStr = new String();
      else typStr = genDoc.getDocumentLabel();
      document.setField("GenTyp", typStr);
    }
    if(document.hasField("Gen"))
    {
      Document2 genDoc = Document2.findById(activeDocument.referenceId);
      String genStr;
      if(genDoc == null) genStr = new String();
      else
      {
        String typStr = genDoc.getDocumentLabel();
        String nummer = genDoc.number;
        // Gen combines the label and number of the source document, for example "Angebot 1234".
        genStr = TString.concat(typStr, " ", nummer, new String());
      }
      document.setField("Gen", genStr);
    }
    
    // Zeichen holds the document's reference mark.
    document.setField("Zeichen", activeDocument.mark);
    
    // Barcode erzeugen
    if(document.hasField("BC:Nr"))
    {
      // The barcode of the document number goes into a temporary PNG. The image is only inserted
      // when writing succeeded; otherwise the field is left as it is.
      File docImgFile = OdtDocument.createTempFile("png");
      BarcodeWriter barcode = new BarcodeWriter();
      barcode.setContent(activeDocument.number);
      barcode.setOutput(docImgFile.toPath());
      boolean ok = barcode.writeBarcode();
      if(ok) document.insertImage("BC:Nr", docImgFile, true, false);
    }
    
    // ---
    // GiroCode erzeugen
    // ---
    if(document.hasField("BC:GiroCode"))
    {
      boolean embedCode;
      // a) Normale Rechnung
      embedCode = (activeDocument.docType == 1);
      // b) Gutschrift
      if(!embedCode) embedCode = (activeDocument.docType == 2);
      if(embedCode && activeDocument.isPaid())
      {
        embedCode = false;
      }
      if(embedCode)
      {
        // Nur bei bestimmten Zahlungsarten
        int payMethod = activeDocument.paymentTypeId;
        // Payment types 1, 9 and 10 are the only ones allowed. For example, an unpaid type 1
        // document with payment type 9 gets a code, but with payment type 2 it does not.
        if((payMethod != 1) && (payMethod != 9) && (payMethod != 10))
        {
          embedCode = false;
        }
      }
      if(embedCode)
      {
        // Parameter zusammenstellen
        GiroCodeData codeData = new GiroCodeData();
        // Payee name, BIC and IBAN come from global settings, not from the document's own bank
        // accounts.
        codeData.name = Settings.getString("GiroCodeName");
        codeData.bic  = Settings.getString("GiroCodeBIC" );
        codeData.iban = Settings.getString("GiroCodeIBAN");
        // Verwendungszweck vorbereiten
        String dt = activeDocument.getDocumentLabel();
        // The purpose is the document label plus number, and the amount is the final amount of the
        // document.
        codeData.purpose = dt + " " + activeDocument.number;
        codeData.amount = activeDocument.finalAmount;
        
        codeData.currency = Settings.getString("GiroCodeWaehrung");
        
        // Validation and QR creation only run when isEmptyMulti returns false for name, BIC and
        // IBAN.
        embedCode = !TString.isEmptyMulti(true, codeData.name, codeData.bic, codeData.iban);
        if(embedCode)
        {
          // Testen ob alle notwendigen Daten vollständig sind
          Status status = new Status();
          if(TString.isEmpty(codeData.name)) status.addError("Name fehlt");
          else codeData.name = TSepa.filter(codeData.name, true);
          if(TString.isEmpty(codeData.purpose)) status.addError("Verwendungszweck fehlt");
          else codeData.purpose = TSepa.filter(codeData.purpose, true);
          if(TString.isEmpty(codeData.bic)) status.addError("BIC fehlt");
          else
          {
            // BIC and IBAN are reformatted with formatIbanBic before checkBic or checkIban adds
            // any errors to the status.
            codeData.bic = TIban.formatIbanBic(codeData.bic);
            // BIC prüfen
            TIban.checkBic(codeData.bic, status);
          }
          if(TString.isEmpty(codeData.iban)) status.addError("IBAN fehlt");
          else
          {
            codeData.iban = TIban.formatIbanBic(codeData.iban);
            // IBAN prüfen
            TIban.checkIban(codeData.iban, status);
          }
          if(TString.isEmpty(codeData.currency)) status.addError("Währung fehlt");
          else
          {
            // Prüfen ob 3-stelliger Code eingetragen ist
            codeData.currency = codeData.currency.toUpperCase().trim();
            if(codeData.currency.length() != 3) status.addError("Währung hat die falsche Länge (3-stelliger Code erforderlich, z.B. EUR)");
          }
          // A null amount and a zero or negative amount each add an error.
          if(codeData.amount == null) status.addError("Betrag fehlt");
          else if(codeData.amount.signum() <= 0) status.addError("Betrag ist 0");

          // With errors, the message is only printed to standard error; the document is still
          // produced, just without a GiroCode.
          if(status.hasErrors())
          {
            String msg = status.getErrorString();
            System.err.println(msg);
          }
          else
          {
            // The QR code content is built by toPayload from the collected and normalised data.
            String barcodePayload = codeData.toPayload();
            
            BarcodeWriter barcode = new BarcodeWriter();
            barcode.setContent(barcodePayload);
            File docImgFile = OdtDocument.createTempFile("png");
            barcode.setOutput(docImgFile.toPath());
            boolean ok = barcode.writeQrCode();
            if(ok)
            {
              // replaceImage returns a file or null, and the info text is only set when it returns
              // a file.
              docImgFile = document.replaceImage("BC:GiroCode", docImgFile, true, false);
              if(docImgFile != null)
              {
                String infoKey = "GiroCodeInfo";
                String infoText = Settings.getString(infoKey);
                // Leere Strings auch noch aufnehmen
                document.setField("GiroCodeInfo", infoText);
              }
            }
          }
        }
      }
    }
    
    // ---
    
    document.setField("KNr", activeDocument.getContactDetail());
    
    document.setField("Leistung", activeDocument.getServicePeriod());

    document.setField("Fällig", AppActions.formatDate(activeDocument.paymentDue));
    
    // The editor's name is resolved from the document's editorId.
    String closer = CodeLookup.getName(activeDocument.editorId, false);
    document.setField("Bearbeiter", closer);
    
    // The payment type id is turned into a readable name through ShippingUtils.
    document.setField("Zahlungsart", ShippingUtils.getPaymentTypeName(activeDocument.paymentTypeId));
    
    document.setField("Versand", AppActions.formatDate(activeDocument.shippingDate));
    document.setField("Druck", AppActions.formatDate(activeDocument.printedDate));
    document.setField("Tracking, Sendungs-Nr.", activeDocument.trackingNumber);

    // Anrede
    document.setField("Anrede", activeDocument.getSalutation());
    
    
    // ---
    // Belegtyp-spezifische Felder eintragen
    // ---
    String typeName = Document2.getTypeLabel(activeDocument.docType);
    // Extra fields of the document's own type are loaded with the type label and the document id;
    // a null result is skipped.
    ArrayList fields = ExtraFieldStore.loadFields(typeName, activeDocument.id);
    if(fields != null)
    {
      for(Iterator iterator = fields.iterator(); iterator.hasNext();)
      {
        FieldEntry entry = (FieldEntry) iterator.next();
        document.setField(entry.name, entry.value);
      }
    }
    
    // ---
    // Belegtyp-spezifische Felder der Quelle (Herkunfts-Dokument!) eintragen
    // (Analog zu GenNr, GenTyp, Gen!)
    // ---
    Document2 genDoc = Document2.findById(activeDocument.referenceId);
    // Source extra fields are only loaded when a referenced document exists, and they are written
    // after the document's own extra fields.
    fields = (genDoc == null) ? null : ExtraFieldStore.loadFields(Document2.getTypeLabel(genDoc.docType), genDoc.id);
    if(fields != null)
    {
      for(Iterator iterator = fields.iterator(); iterator.hasNext();)
      {
        FieldEntry entry = (FieldEntry) iterator.next();
        document.setField(entry.name, entry.value);
      }
    }
    
    // ---
    
    return document;
  }
  
  
  
  /**
   * Fills the item table, the tax table, the labour share text, the payment and total fields.
   * invoiceItemTotal is non-null only when a credit note is printed against its original document.
   */
  private static void fillPositions(OdtDocument document, Document2 activeDocument, BigDecimal invoiceItemTotal)
  {
    // Totals are recalculated first, so the tax rows and totals read further down match the
    // current items.
    activeDocument.calculateTotals();
    
    // ---
    // Tabelle in Vorlage
    // ---
    boolean docHasPositions = document.selectTable("ArtNr, Bezeichnung, Kurzbeschreibung, Hersteller, " +
        "Zusatztext, " +
        "Beschreibung");
    if(!docHasPositions) System.err.println("Druck: Pos.-Tabelle nicht gefunden auf Vorlage");
    
    // ---
    // Artikelpositionen
    // ---
    boolean filterClose = InvoiceSettings.isKfzDataInTable();
    // Both template settings are handed to findByDocument, which decides filtering and ordering.
    boolean orderItems = InvoiceSettings.isExtendedDocument() || InvoiceSettings.isDeliveryNote();
    ArrayList activeItems = InvoiceItem.findByDocument(activeDocument.id, filterClose, orderItems);
    // The ids start at 0 so the first item with a vehicle or object always opens a block. A block
    // is emitted each time the id changes between consecutive items, so one block per vehicle
    // needs grouped items.
    int lastVehicleId = 0, lastObjectId = 0;
    
    // Summen für die Lohnanteile, unterteilt nach MwSt.-Satz
    TotalsCounter totals = new TotalsCounter();
    // Fahrzeuginfos (eine Zeile je Fahrzeug)
    StringBuilder fahrzeugStrw = new StringBuilder();
    
    // -1 = noch nicht geprüft, 0 = nein, 1 = ja
    int hasArtikelzusatzfelder;
    hasArtikelzusatzfelder = (-1);
    ArrayList artikelzusatzfelder = ExtraFieldStore.loadFields("Artikel", 0);
    if((artikelzusatzfelder == null) || artikelzusatzfelder.isEmpty())
    {
      hasArtikelzusatzfelder = 0;
    }
    String fieldsString = TList.listToString(artikelzusatzfelder, ", ", true);
    
    // When the template has an Objekt field, object names go into that field; otherwise each
    // object gets its own row in the table.
    boolean showObjectPosition = document.hasField("Objekt");
    StringBuilder objectNames = new StringBuilder();
    
    // Ansprechpartner je Objekt
    StringBuilder objectContactNames = new StringBuilder();
    // Adressen je Objekt
    StringBuilder objectContactAddresses = new StringBuilder();
    
    // Only non-optional items increase the number; optional ones are shown as "opt." instead.
    int counter = 1;
    
    BigDecimal sumDiscount = BigDecimal.ZERO;
    for(Iterator iterator = activeItems.iterator(); iterator.hasNext();)
    {
      // Nächste Position
      InvoiceItem item = (InvoiceItem) iterator.next();

      // Neues Fahrzeug? Prüfen ob mit dem vorhergehenden identisch
      if(item.vehicleId != lastVehicleId)
      {
        lastVehicleId = item.vehicleId;
        Vehicle vehicle = Vehicle.findById(lastVehicleId);
        
        if(vehicle != null)
        {
          // Each new vehicle adds one line to the text later written into the "Kfz-Daten,
          // Objekt-Daten" field.
          fahrzeugStrw.append(vehicle.toString()).append("\n");
          document.setField("KfzNr, AuftragsNr, RepNr", vehicle.registrationNumber);
          document.setField("Kennzeichen", vehicle.licensePlate);
          document.setField("Fgst-Nr.", vehicle.chassisNumber);
          document.setField("km-Stand", TC.toString(Integer.valueOf(vehicle.mileage), -1));
          document.setField("Erstzul", AppActions.formatDate(vehicle.firstRegistrationDate));
          document.setField("Baujahr", vehicle.buildYear);
          document.setField("Hubraum", vehicle.displacement);
          document.setField("KfzLeistung", vehicle.power);
          document.setField("LetzteHU, LetzteUVV", AppActions.formatDateShort(vehicle.huDate));
          document.setField("NächsteHU, NächsteUVV", AppActions.formatDateShort(vehicle.getNextHuDate()));
          document.setField("Betriebsstd", vehicle.operatingHours);
          // Nächste Ds: Datum, ggf. auch Kilometerstand
          String nextDs = AppActions.formatDateShort(vehicle.getNextInspectionDate());
          // The kilometre limit is appended only when positive, giving the date followed by " oder
          // " and the kilometre value with " km".
          if(vehicle.nextInspectionKm > 0) nextDs = TString.concat(nextDs, " oder ", TC.toString(Integer.valueOf(vehicle.nextInspectionKm), 0) + " km", null);
          document.setField("NächsteDs", nextDs);
          document.setField("Kfz", vehicle.getDetailText());
          // Eindeutige Identifizierung des Kfzs
          document.setField("Schl2, HSN", vehicle.keyNumber2);
          document.setField("Schl3, TSN", vehicle.keyNumber3);
          // "Bezeichnung" mit Fahrzeug-Bezeichnung füllen?
          if(InvoiceSettings.isKfzDataInTable())
          {
            document.setCell("Bezeichnung", vehicle.toString());
            document.nextRow();
          }
          // Bezeichnung/Beschreibung
          document.setCell("Kfz" , vehicle.toString());
          
          // Zusatzfelder des Fahrzeugs setzen
          ArrayList fields = ExtraFieldStore.loadFields("Kfz", lastVehicleId);
          for(Iterator iterator2 = fields.iterator(); iterator2.hasNext();)
          {
            FieldEntry entry = (FieldEntry) iterator2.next();
            document.setField(entry.name, entry.value);
          }
        }
      }
      
      // Items without an object (id 0 or less) never start an object block.
      if(item.objectId != lastObjectId && item.objectId > 0)
      {
        Contact contact;
        
        // Neues Objekt
        lastObjectId = item.objectId;
        ObjectRecord objectRecord = ObjectRecord.findById(lastObjectId);
        
        // ---
        // Ansprechpartner
        // ---
        if(document.hasField("ObjAnsprechName"))
        {
          StringBuilder nameStrw = new StringBuilder();
          StringBuilder name_2 = new StringBuilder();
          
          // Derzeit einfach aus Objekt-Kontaktdaten
          contact = AppActions.loadContact(objectRecord.contactId);
          if(contact != null) name_2.append(contact.describe(false, false));
          name_2.append("\n");
          contact = AppActions.loadContact(objectRecord.furtherContactId);
          if(contact != null) name_2.append(contact.describe(false, false));
          nameStrw.append(name_2.toString().trim()).append("\n");
          
          objectContactNames.append(nameStrw.toString());
        }
        
        // ---
        // Objekt-Ansprechpartner, Anschrift
        // ---
        if(document.hasField("ObjAnsprechAnschrift"))
        {
          StringBuilder addressStrw = new StringBuilder();
          StringBuilder address_2 = new StringBuilder();
          
          // Derzeit einfach aus Objekt-Kontaktdaten
          contact = AppActions.loadContact(objectRecord.contactId);
          if(contact != null) address_2.append(contact.getAddress());
          address_2.append("\n");
          contact = AppActions.loadContact(objectRecord.furtherContactId);
          if(contact != null) address_2.append(contact.getAddress());
          addressStrw.append(address_2.toString().trim()).append("\n");
          
          objectContactAddresses.append(addressStrw.toString());
        }
    
        // Object names are collected for the Objekt field, or else written as a one-line row
        // before the object's items.
        if(showObjectPosition)
        {
          objectNames.append(objectRecord.getName() + "\n");
        }
        else
        {
          document.setCell("Bezeichnung", objectRecord.getName());
          // Objektbezeichnung als einzeiliger Eintrag je Objekt
          document.nextRow();
        }
      }
      
      // Optional items write "opt." into "Pos.", while numbered ones use the column "Pos".
      if(item.type == InvoiceItem.TYPE_OPTIONAL) document.setCell("Pos.", "opt.");
      else document.setCell("Pos", String.valueOf(counter++));
      
      document.setCell("ArtNr", item.getArticleCode());
      document.setCell("EAN", item.getEan());
      document.setCell("Bezeichnung", item.getFullText());
      document.setCell("Hersteller", item.getArticle() == null ? null : item.getArticle().manufacturer);
      Article article = item.getArticle();
      document.setCell("Kurzbeschreibung", (article == null) ? null : article.description);
      // Zusätzliche Beschreibung
      String description = (article == null) ? null : article.remarks;
      document.setCell("Beschreibung", description);
      document.setCell("Zusatztext", item.additionalText);
      // Netto/Brutto-Preise?
      // Die Preise stehen in den Spalten "E"/"G",
      // zusätzlich wird ein Eintrag "N/B" mit dem Wert "Netto" oder "Brutto" aufgeführt
      String nbString = activeDocument.isNetPricing() ? "Netto" : "Brutto";
      // N/B gets the same value on every item, "Netto" or "Brutto" depending on the document's
      // pricing.
      document.setField("N/B", nbString);
      document.setCell("Menge", item.formatQuantity());
      // With the default setting true, omitFreePrices is false; the value is passed to each
      // formatOrEmpty call below.
      boolean omitFreePrices = !Settings.getBoolean("KostenlosePosPreiseDrucken", true);
      // Einzelpreis
      document.setCell("E", NumberFormatter.formatOrEmpty(
          item.getPrice(true, activeDocument.isNetPricing()), 2, omitFreePrices));
      // Gesamtpreis
      document.setCell("G", NumberFormatter.formatOrEmpty(
          item.getPrice(false, activeDocument.isNetPricing()), 2, omitFreePrices));
      document.setCell("EN", NumberFormatter.formatOrEmpty(item.netUnitPrice, 2, omitFreePrices));
      document.setCell("EB", NumberFormatter.formatOrEmpty(item.grossUnitPrice, 2, omitFreePrices));
      // The VAT cell is left empty for free items only when omitting is enabled and the gross
      // total is exactly zero.
      if(omitFreePrices && (item.grossTotal.signum() == 0)) document.setCell("MwSt", null);
      else document.setCell("MwSt", NumberFormatter.formatFixed(item.vatRate, -1) + " %");
      document.setCell("GN", NumberFormatter.formatOrEmpty(item.netTotal, 2, omitFreePrices));
      document.setCell("GB", NumberFormatter.formatOrEmpty(item.grossTotal, 2, omitFreePrices));
      // M is the VAT amount of the line. For example, gross 119.00 minus net 100.00 gives 19.00.
      document.setCell("M", NumberFormatter.formatOrEmpty(item.grossTotal.subtract(item.netTotal), 2, omitFreePrices));
      document.setCell("L", NumberFormatter.formatOrEmpty(item.getListPrice(activeDocument.isNetPricing()), 2, omitFreePrices));
      document.setCell("LN", NumberFormatter.formatOrEmpty(item.listPriceNet, 2, omitFreePrices));
      document.setCell("LB", NumberFormatter.formatOrEmpty(item.listPriceGross, 2, omitFreePrices));
      
      document.setCell("EK", NumberFormatter.formatOrEmpty(
          item.getArticle()==null ? null : item.getArticle().purchasePrice, 2, omitFreePrices));
      // Bild einfügen
      if(article != null) document.insertPicture("Bild", Article.imageTableName, article.getImageId(), 2, 10);
      
      // The column check runs only for the first item; after that the value stays 0 or 1.
      if(hasArtikelzusatzfelder == -1) hasArtikelzusatzfelder = document.hasColumn(fieldsString) ? 1 : 0;
      
      if((article != null))
      {
        // Arbeitszeit summieren
        if(article.laborShare)
        {
          if(activeDocument.isNetPricing()) totals.add(
              item.netTotal,
              item.vatRate);
          else totals.add(
              item.grossTotal,
              item.vatRate);
        }
        // 1D-Barcode
        if(document.hasColumn("BC:ArtNr"))
        {
          // A separate temporary PNG is written per row, and it is only placed into the cell when
          // writing succeeded.
          File docImgFile = OdtDocument.createTempFile("png");
          BarcodeWriter barcode = new BarcodeWriter();
          barcode.setContent(article.articleNumber);
          barcode.setOutput(docImgFile.toPath());
          boolean ok = barcode.writeBarcode();
          if(ok) document.setCellImage("BC:ArtNr", docImgFile);
        }
        // UPC-EAN
        if(document.hasColumn("BC:EAN"))
        {
          File docImgFile = OdtDocument.createTempFile("png");
          BarcodeWriter barcode = new BarcodeWriter();
          barcode.setContent(article.ean);
          barcode.setOutput(docImgFile.toPath());
          boolean ok = barcode.writeEan();
          if(ok) document.setCellImage("BC:EAN", docImgFile);
        }
        // Article extra fields are written as cells of the current row, keyed by field name.
        ArrayList fields = ExtraFieldStore.loadFields("Artikel", article.id);
        for(Iterator iterator2 = fields.iterator(); iterator2.hasNext();)
        {
          FieldEntry entry = (FieldEntry) iterator2.next();
          document.setCell(entry.name, entry.value);
        }
      }
      
      BigDecimal percent = (item.getDiscountPercent(activeDocument.isNetPricing()));
      String pVal = null, pValRounded = null;
      if(percent != null)
      {
        if(percent.signum() != 0)
        {
          // The percentage is rounded to one decimal half-up and trailing zeros are removed; 12.35
          // becomes 12.4 and 5.00 becomes 5. RP shows this value, while RPG is formatted with no
          // decimals.
          percent = percent.setScale(1, BigDecimal.ROUND_HALF_UP);
          percent = percent.stripTrailingZeros();
          pVal = TC.toString(percent, -1) + " %";
          pValRounded = TC.toString(percent, 0) + " %";
        }
      }
      document.setCell("RP", pVal);
      document.setCell("RPG", pValRounded);
      
      BigDecimal C = (activeDocument.isNetPricing()) ?
          item.getListPrice(true) :
          item.getListPrice(false);
      BigDecimal D = (activeDocument.isNetPricing()) ?
          item.getPrice(true, true) :
          item.getPrice(true, false);
      // R is the per-unit discount, list price minus unit price. For example, 50.00 minus 45.00
      // gives 5.00; it stays empty when either price is missing.
      document.setCell("R", NumberFormatter.formatOrEmpty(
          (C == null || D == null) ? null : C.subtract(D),
          2, true));
      
      C = (activeDocument.isNetPricing()) ?
          item.getListPrice(true) :
          item.getListPrice(false);
      D = (activeDocument.isNetPricing()) ?
          item.getPrice(false, true) :
          item.getPrice(false, false);
      
      BigDecimal rgRecApplied = null;
      if((C != null) && (D != null))
      {
        // RG is the list price times quantity, rounded to two places, minus the line total. For
        // example, 12.50 × 3 = 37.50, and 37.50 − 33.75 gives 3.75, which is also added to
        // SummeRabatt.
        rgRecApplied = C.multiply(item.quantity);
        rgRecApplied = TMath.round(rgRecApplied, 2);
        rgRecApplied = rgRecApplied.subtract(D);
      }
      
      document.setCell("RG", TC.toString(rgRecApplied, 2));
      if(rgRecApplied != null)
      {
        sumDiscount = sumDiscount.add(rgRecApplied);
      }
      // The main row is finished before any component rows are added beneath it.
      document.nextRow();
      
      // Teilartikel einfügen?
      boolean insertComponents = Settings.getBoolean("TeilartikelDrucken", true);
      // Preise dazu aufführen?
      boolean insertComponentPrice = Settings.getBoolean("TeilartikelDruckenInklPreis", false);
      // Returns the component articles of the item's article, each with its quantity per unit of
      // the main article.
      LinkedHashMap artikelPartMengen = ArticleUnits.loadArticleGroupItemsWithArticles(item.articleId);
      
      for(Iterator iterator2 = artikelPartMengen.keySet().iterator(); iterator2.hasNext();)
      {
        Article tArtikel = (Article) iterator2.next();
        BigDecimal menge = (BigDecimal) artikelPartMengen.get(tArtikel);
        // Menge des Hauptartikels einrechnen
        menge = menge.multiply(item.quantity);
        
        if(insertComponents)
        {
          document.setCell("ArtNr", tArtikel.articleNumber);
          document.setCell("Bezeichnung", tArtikel.fillTemplate(null));
          document.setCell("Menge", tArtikel.formatAmount(menge, -1));
          
          // Artikelpreise?
          if(insertComponentPrice)
          {
            // Net, gross and pricing-dependent unit prices are computed; prices are only printed
            // when both net and gross exist.
            BigDecimal price_1 = tArtikel.calculatePrice((ArticleVariant) null, true);
            BigDecimal price_2 = tArtikel.calculatePrice((ArticleVariant) null, false);
            BigDecimal price_3 = tArtikel.calculatePrice((ArticleVariant) null, activeDocument.isNetPricing());
            
            // Preise eintragen
            if((price_1 != null) && (price_2 != null))
            {
              document.setCell("LN, EN", TC.toString(price_1, 2));
              document.setCell("LB, EB", TC.toString(price_2, 2));
              document.setCell("L, E", TC.toString(price_3, 2));
              
              // Line totals are unit prices times the scaled quantity, and G takes the net or the
              // gross total depending on the pricing.
              price_1 = price_1.multiply(menge);
              price_2 = price_2.multiply(menge);
              price_3 = (activeDocument.isNetPricing()) ?
                  price_1 :
                  price_2;
              
              document.setCell("GN", TC.toString(price_1, 2));
              document.setCell("GB", TC.toString(price_2, 2));
              document.setCell("G", TC.toString(price_3, 2));
              document.setCell("MwSt", NumberFormatter.formatPercent(
                  ShippingUtils.getVatRate(tArtikel.taxRateId), 2));
            }
          }
          
          document.nextRow();
        }
        
        // Sonderbehandlung Arbeitszeit
        if(((article == null) || !article.laborShare) && tArtikel.laborShare)
        {
          BigDecimal arbeitszeitBrutto;
          BigDecimal arbeitszeitNetto;
          
          // The other value is derived from the article's stored price through its VAT rate. For
          // example, 2 × 59.50 gross at 19 % gives 119.00 gross and about 100.00 net.
          if(tArtikel.gross)
          {
            arbeitszeitBrutto = menge.multiply(tArtikel.sellingPrice);
            arbeitszeitNetto = ShippingUtils.grossToNet(arbeitszeitBrutto, ShippingUtils.getVatRate(tArtikel.taxRateId));
          }
          else
          {
            arbeitszeitNetto = menge.multiply(tArtikel.sellingPrice);
            arbeitszeitBrutto = ShippingUtils.addPercent(arbeitszeitNetto, ShippingUtils.getVatRate(tArtikel.taxRateId));
          }
          
          // Arbeitszeit eintragen
          if(activeDocument.isNetPricing())
          {
            totals.add(arbeitszeitNetto, ShippingUtils.getVatRate(tArtikel.taxRateId));
          }
          else
          {
            totals.add(arbeitszeitBrutto, ShippingUtils.getVatRate(tArtikel.taxRateId));
          }
        }
      }
    }
    // SummeRabatt is the sum of all RG values that could be computed.
    document.setField("SummeRabatt", TC.toString(sumDiscount, 2));
    
    // Evtl. Versandkosten einfügen
    if(activeDocument.hasShipping())
    {
      // Shipping takes its own row after the items, with net, gross and VAT columns from the
      // document's shipping amounts.
      document.setCell("Bezeichnung", activeDocument.getShippingLabel());
      // Versandkosten etc.
      document.setCell("EB, LB", TC.toString(activeDocument.shippingGross, 2));
      document.setCell("EN, LN", TC.toString(activeDocument.shippingNet, 2));
      document.setCell("GB", TC.toString(activeDocument.shippingGross, 2));
      document.setCell("GN", TC.toString(activeDocument.shippingNet, 2));
      document.setCell("G", TC.toString(activeDocument.getShippingAmount(), 2));
      document.setCell("E", TC.toString(activeDocument.getShippingAmount(), 2));
      document.setCell("M", TC.toString(activeDocument.shippingGross.subtract(activeDocument.shippingNet), 2));
      document.setCell("MwSt", NumberFormatter.formatFixed(activeDocument.shippingTaxRate, -1) + " %");
      document.nextRow();
    }
    
    // Evtl. eine Zahlungserinnerungs-Gebühr einfügen
    if(activeDocument.hasReminderFee())
    {
      // Netto/Brutto spielt hier keine Rolle, hier muss nur die Gesamt-Gebühr eingetragen werden
      document.setCell("Bezeichnung", "Mahngebühr");
      document.setCell("EB", TC.toString(activeDocument.reminderFee, 2));
      document.setCell("EN", TC.toString(activeDocument.reminderFee, 2));
      document.setCell("GB", TC.toString(activeDocument.reminderFee, 2));
      document.setCell("GN", TC.toString(activeDocument.reminderFee, 2));
      document.setCell("E", TC.toString(activeDocument.reminderFee, 2));
      document.setCell("G", TC.toString(activeDocument.reminderFee, 2));
      document.setCell("MwSt", "-");
      document.nextRow();
    }
    
    // The item table must be closed before the tax table can be selected.
    document.endTable();
    document.selectTable("MwStSatz");
    BigDecimal mwStSumme = null;
    for(Iterator iterator = TaxAmount.fromRows(activeDocument.getTaxRows()).iterator(); iterator.hasNext();)
    {
      TaxAmount steuer = (TaxAmount) iterator.next();
      // Rates whose tax amount is zero are not listed.
      if(steuer.amount.signum() == 0) continue;
      document.setCell("MwStSatz", TC.toString(steuer.rate, -1) + " %");
      BigDecimal summeAnteil = steuer.amount;
      String wert = NumberFormatter.formatCurrency((Number) summeAnteil);
      // mwStSumme stays null when no rate produced a row, and it is then formatted for
      // SummeMwStGesamt as null.
      mwStSumme = TMath.add(mwStSumme, summeAnteil, false);
      
      document.setCell("SummeMwSt", wert);
      document.setCell("Grundlage", NumberFormatter.formatCurrency((Number) steuer.base));
      document.nextRow();
    }
    for(Iterator iterator = TaxAmount.fromRows(activeDocument.getAltTaxRows()).iterator(); iterator.hasNext();)
    {
      TaxAmount steuer = (TaxAmount) iterator.next();
      if(steuer.amount.signum() == 0) continue;
      // Used-parts tax rows show their base in the rate text but are otherwise listed like normal
      // rates and also count into mwStSumme.
      document.setCell("MwStSatz", TC.toString(steuer.rate, -1) + " % (" +
          NumberFormatter.formatCurrency((Number) steuer.base) + " für Altteile)");
      BigDecimal summeAnteil = steuer.amount;
      String wert = NumberFormatter.formatCurrency((Number) summeAnteil);
      mwStSumme = TMath.add(mwStSumme, summeAnteil, false);
      
      document.setCell("SummeMwSt", wert);
      document.setCell("Grundlage", NumberFormatter.formatCurrency((Number) steuer.base));
      document.nextRow();
    }
    document.endTable();
    
    StringBuilder LohnStrw = new StringBuilder();
    {
      String lohnText;

      // The labour text is only produced when at least one labour amount was added and the setting
      // text is not null; otherwise Lohnanteil is empty.
      if(!totals.entries.isEmpty())
      {
        lohnText = InvoiceSettings.getLohnanteilText();
        if(lohnText != null)
        {
          BigDecimal summe_8;
          BigDecimal summe_19;
          BigDecimal summe_frei;
          summe_8 = new BigDecimal(0);
          summe_19 = new BigDecimal(0);
          summe_frei = new BigDecimal(0);
          
          // The totals must be calculated from net or gross, depending on how the amounts were
          // added, before tax, net and gross are read.
          if(activeDocument.isNetPricing()) totals.calculateFromNet();
          else totals.calculateFromGross();
          
          // MwSt-Summe
          lohnText = lohnText.replace("<<MwSt>>",
              NumberFormatter.formatCurrency((Number) totals.tax));
          // Netto- und Brutto-Summe
          lohnText = lohnText.replace("<<Netto>>",
              NumberFormatter.formatCurrency((Number) totals.net));
          lohnText = lohnText.replace("<<Brutto>>",
              NumberFormatter.formatCurrency((Number) totals.gross));
          LohnStrw.append(lohnText);
        }
      }// Es gibt Positionen, die einen Lohnanteil besitzen
    }
    document.setField("Lohnanteil", LohnStrw.toString());
    
    document.selectTable("SummeAbschlag");
    // The SummeAbschlag table only gets a row for credit notes printed against their original.
    if(invoiceItemTotal != null)
    {
      document.setCell("SummeAbschlag", NumberFormatter.formatCurrency(
          (Number) invoiceItemTotal));
      document.nextRow();
    }
    document.endTable();
    
    // Eine Zahlung ist anteilmäßig eingetragen? Infos dazu aufnehmen...
    int iPayed = 0, iOpen = 0;
    // The paid and open tables each get a row only when something has already been paid; a zero
    // payment leaves both empty.
    if(activeDocument.amountPaid.signum() == 1)
    {
      iPayed = 1;
      iOpen = 1;
    }
    
    // Zahlungseinträge mit entsprechender Info befüllen
    // (Welche Zahlungen bereits geleistet...)
    document.selectTable("gezahlt");
    if(iPayed != 0)
    {
      document.setCell("gezahlt", NumberFormatter.formatCurrency(
          (Number) activeDocument.amountPaid));
      document.nextRow();
    }
    document.endTable();
    
    document.selectTable("offen");
    if(iOpen != 0)
    {
      document.setCell("offen", NumberFormatter.formatCurrency(
          (Number) activeDocument.getOpenAmount()));
      document.nextRow();
    }
    document.endTable();
    
    // Fahrzeuginfos (eine Zeile je Fahrzeug)
    document.setField("Kfz-Daten, Objekt-Daten", fahrzeugStrw.toString());
    // Zeilen die nur Objektnamen aufführen
    document.setField("Objekt", objectNames.toString().trim());
    
    // Insgesamt bei allen Objekten Ansprechpartner/-Adressen
    // Ansprechpartner
    document.setField("ObjAnsprechName", objectContactNames.toString().trim());
    // Adressen
    document.setField("ObjAnsprechAnschrift", objectContactAddresses.toString().trim());
    
    document.setField("SummeMwStGesamt", NumberFormatter.formatCurrency((Number) mwStSumme));
    // Gross and net totals include fees, as returned by getTotalWithFees and getNetWithFee.
    document.setField("SummeBrutto", NumberFormatter.formatCurrency((Number) activeDocument.getTotalWithFees()));
    document.setField("SummeNetto", NumberFormatter.formatCurrency((Number) activeDocument.getNetWithFee()));
    
    String skontoText = null;
    // Cash discount text needs both a percentage and a date; an empty or missing configured text
    // leaves Skontotext null.
    if(activeDocument.discountPercent != null && activeDocument.discountDate != null)
    {
      skontoText = InvoiceSettings.getSkontoText();
      if(skontoText != null && !skontoText.isEmpty())
      {
        skontoText = skontoText.replace("<<Prozentsatz>>", NumberFormatter.formatFixed(activeDocument.discountPercent, -1));
        skontoText = skontoText.replace("<<Datum>>", AppActions.formatDate(activeDocument.discountDate));
        skontoText = skontoText.replace("<<Betrag>>", NumberFormatter.formatCurrency((Number) activeDocument.getDiscountAmount()));
        // <<Rest>> is the total with fees minus the discount amount. For example, 119.00 minus
        // 2.38 gives 116.62.
        BigDecimal betrag = activeDocument.getTotalWithFees();
        betrag = betrag.subtract(activeDocument.getDiscountAmount());
        skontoText = skontoText.replace("<<Rest>>", NumberFormatter.formatCurrency((Number) betrag));
      }
      else skontoText = null;
    }
    document.setField("Skontotext", skontoText);
    
    document.setField("SummeGewicht", NumberFormatter.formatFixed(activeDocument.weight, -1));
  }
  

  
  /**
   * Trägt Absender-Daten auf einer Vorlage ein
   */
  private static void fillSender(OdtDocument document)
  {
    // Sets the full sender text and a shorter variant into two separate fields; a null document is
    // ignored.
    if(document == null) return;
    
    String fieldMain = "Absender";
    String absender = AppActions.getSenderText();
    document.setField(fieldMain, absender);
    
    // Verkleinerte Variante
    String fieldSmall = "AbsenderKlein";
    String absender_b = AppActions.getSenderTextShort();
    document.setField(fieldSmall, absender_b);
  }



  /**
   * Dokumente drucken
   */
  public static void printDocuments(ArrayList docList, File templateFile)
  {
    // Null or empty lists return before any dialog appears.
    if(TList.isEmpty(docList)) return;
    
    String title = "Drucken";
    String text;
    text = docList.size() + " Dokumente zum Drucken ausgewählt\n\nHinweis:\n";
    text = text + "Der Druck erfolgt mit der Standardvorlage für den jeweiligen Dokumenten-Typ\n" +
    		"und ohne vorherige Ansicht in LibreOffice bzw. OpenOffice.\n\n";
    
    // The choice index maps to the number of copies: 0 gives 1, 1 gives 2, and -1 (cancelled)
    // returns.
    int copyIndex = AppActions.showChoiceDialog(
        title, text, "Drucken\nMit Kopie drucken", 0, true);
    if(copyIndex == -1) return;
    // Vom Index auf die Anzahl der Exemplare kommen
    int copyAmounts = 1 + copyIndex;
    
    // ---
    // Drucker muss explizit gewählt werden
    // ---
    
    File printer = InvoiceSettings.selectPrinter();
    // Printing stops when no printer is selected.
    if(printer == null) return;
        
    // ---
    
    TotalsCounter totals = new TotalsCounter();
    // The list is processed in packages, with 5 given as the package size, so each progress dialog
    // handles only part of it.
    ArrayList packages = AppActions.partition(docList, 5);
    for(Iterator iterator = packages.iterator(); iterator.hasNext();)
    {
      // Nur kleine Mengen gleichzeitig bearbeiten
      ArrayList wDocs = (ArrayList) iterator.next();
      ArrayList ids = new ArrayList();

      ProgressDialog progress = new ProgressDialog();
      // ConsoleListener fills ids with what it created, and printDocuments then prints those ids.
      ActionListener listener = new ConsoleListener(wDocs, totals, progress, templateFile, ids);
      progress.setTask(listener);
      progress.setMessage("Dokumente werden erstellt");
      // The maximum is the size of the whole list, not of the current package.
      progress.setMaximum((long) docList.size());
      progress.setCountLabel("wurden erstellt");
      progress.setVisible(true);

      // An empty id list, a cancel or a failed print ends all remaining packages, not just the
      // current one.
      if(ids.isEmpty()) return;
      // Abbruch?
      if(progress.isCancelled()) return;
      boolean ok = DocumentPrinter.printDocuments(ids, copyAmounts);
      if(!ok) return;
    }
  }
  
  
  
  /**
   * Verleiht dem Programm die Möglichkeit zur Vorhalten mehrerer Druckvorlagen
   */
  public static void showTemplateMenu(JComponent invoker, Document2 doc, boolean withCopy)
  {
    int type = doc.docType;
    String typeName = Document2.getTypeLabel(type);
    
    // Matching templates start with the document type label and end with ".odt".
    FilenameFilter nameFilter = (dir, name) -> name.startsWith(typeName) && name.endsWith(".odt");
    File directory = new File(AppConfig.getTemplatesPath("faktura"));
    // Alle Vorlagen in diesem Typ-Verzeichnis
    File[] templateList = directory.listFiles(nameFilter);
    
    // listFiles returns null when the directory is missing; that case and an empty result both
    // show a message.
    if((templateList == null) || (templateList.length == 0))
    {
      AppActions.showMessage(null, "Keine Druckvorlagen gefunden.");
      return;
    }

    // Nur eine Vorlage vorhanden
    else if(templateList.length == 1)
    {
      // With a single template no menu is shown. withCopy true mails the document, and false only
      // creates it.
      if(withCopy) sendDocumentMail(doc, templateList[0]);
      else documentExists(doc, templateList[0], true);
      return;
    }

    else
    {
      JPopupMenu menu = new JPopupMenu();
      
      {
        // A disabled first entry acts as the menu heading.
        JMenuItem item = new JMenuItem("Druckvorlage wählen");
        item.setEnabled(false);
        menu.add(item);
      }
      
      HashMap itemMap = new HashMap();
      
      for(int i=0; i<templateList.length; i++)
      {
        File templateFile = templateList[i];
        String name = templateFile.getName();
        // The menu text is the file name with ".odt" removed.
        name = name.replace(".odt", "");
        JMenuItem item = new JMenuItem(name);
        menu.add(item);
        
        itemMap.put(item, templateFile);
        
        // Each lambda captures the template of its own loop pass, so every entry acts on its own
        // file.
        item.addActionListener(e -> { if(withCopy) sendDocumentMail(doc, templateFile); else documentExists(doc, templateFile, true); });
      }

      // The menu opens at a fixed offset of 3 and 30 from the invoking component.
      menu.show(invoker, 3, 30);
    }
  }



  public static File getCopyDir()
  {
    // After the first call the cached value, including null, is returned without reading the
    // setting again.
    if(copyDirSet) return copyDir;
    
    String name = "DruckKopieRechnungswesen";
    String value = Settings.getStringOrDefault(name, true);
    // The flag is set before the null check, so a missing setting is remembered as "no copy
    // directory".
    copyDirSet = true;

    // Keine kopierten Dokumente erzeugen
    if(value == null) return null;

    copyDir = new File(value);
    
    return copyDir;
  }



  /**
   * Dokumentenkopien in ein anderes Verzeichnis ablegen
   * @param dir Verzeichnis für Kopien
   * (mit "null" wird die Ablage einer Kopie praktisch deaktiviert!)
   */
  public static void setCopyDir(File dir)
  {
    // Updates the cache and the stored setting together, so later getCopyDir calls do not read the
    // old setting.
    InvoiceDocuments.copyDir = dir;
    
    // null deletes the global setting rather than storing an empty value.
    if(dir == null) Settings.removeGlobalSetting("DruckKopieRechnungswesen");
    else
    {
      Settings.saveValue("DruckKopieRechnungswesen", dir);
    }

    copyDirSet = true;
  }


  
  /**
   * Ein Ergebnisdokument zu allen Rechnungen erzeugen
   */
  public static void exportSummary(ArrayList invoiceIds, File templateFile, Calendar rangeStart, Calendar rangeEnd)
  {
    // A null id list or a template that cannot be opened ends the export without output.
    if(invoiceIds == null) return;
    OdtDocument document = DocumentPrinter.openTemplate(templateFile);
    if(document == null) return;
    
    // Tabelle vorbereiten
    document.selectTable("Datum, Typ, Status, Nr, KNr, Empfänger, Betrag, Netto, Brutto, MwSt, Versand");

        // Summen
        BigDecimal summeBrutto = new BigDecimal(0);
        BigDecimal summeNetto = new BigDecimal(0);
    BigDecimal versandNetto = new BigDecimal(0);
    BigDecimal versandBrutto = new BigDecimal(0);
    BigDecimal bezahlt = new BigDecimal(0);
    BigDecimal offen = new BigDecimal(0);
    
    // Maps each document type to whether the template has columns for that type's extra fields, so
    // the check runs once per type.
    HashMap fieldsCache = new HashMap();
    
    int counter = 0;
    for(Iterator iterator = invoiceIds.iterator(); iterator.hasNext();)
    {
      Integer documentId = (Integer) iterator.next();
      Document2 doc = Document2.findById(documentId.intValue());
      // Ids without a document are skipped and not counted in Anzahl.
      if(doc == null) continue;
      counter++;
      
      int docType = doc.docType;
      // Zusatzfelder des Dokuments je Typ
      Boolean hasFields = (Boolean) fieldsCache.get(docType);
      if(hasFields == null)
      {
        
        String documentTypeLabel = Document2.getTypeLabel(docType);
        // Field definitions are loaded with id 0, and their names are joined with ", " to test the
        // template.
        ArrayList fields = ExtraFieldStore.loadFields(documentTypeLabel, 0);
        String fieldsString = TList.listToString(fields, ", ", true);
        boolean hasRows = document.hasField(fieldsString);
        hasFields = hasRows;
        fieldsCache.put(docType, hasFields);
      }
      
      // Seite füllen?
      if(hasFields.booleanValue())
      {
        // Zusatzfelder je Beleg
        ArrayList fields = ExtraFieldStore.loadFields(doc.getDocumentLabel(), doc.id);
        for(Iterator iterator2 = fields.iterator(); iterator2.hasNext();)
        {
          FieldEntry entry = (FieldEntry) iterator2.next();
          document.setCell(entry.name, entry.value);
        }
      }
      
      // Infos je Beleg
      document.setCell("Typ", doc.getDocumentLabel());
      document.setCell("Status", doc.getStatusText());
      document.setCell("Datum", AppActions.formatDate(doc.date));
      document.setCell("Fällig", AppActions.formatDate(doc.paymentDue));
      document.setCell("Leistung", doc.getServicePeriod());
      document.setCell("Gedruckt", AppActions.formatDate(doc.printedDate));
      document.setCell("Mailversand", AppActions.formatDate(doc.mailedDate));
      document.setCell("Versanddatum", AppActions.formatDate(doc.shippingDate));
      document.setCell("Nr", doc.number);
      document.setCell("KNr", doc.getContactDetail());
      document.setCell("Zeichen", doc.mark);
      
      document.setCell("Sendungs-Nr., Tracking", doc.trackingNumber);
      
      document.setCell("Empfänger", doc.getRecipientName());
      // Spalte "EmpfängerAnschrift"?
      if(document.hasColumn("EmpfängerAnschrift"))
      {
        String empfAnsch = doc.getRecipient();
        document.setCell("EmpfängerAnschrift", empfAnsch);
      }
      document.setCell("Betrag", TC.toString(doc.finalAmount, 2));
      // Paid and open amounts are only shown and summed for docType 1; other types leave those
      // cells empty.
      if(doc.docType == 1)
      {
        document.setCell("Gezahlt", TC.toString(doc.amountPaid, 2));
        bezahlt = bezahlt.add(doc.amountPaid);
        BigDecimal offenSumme = doc.getOpenAmount();
        document.setCell("Offen", TC.toString(offenSumme, 2));
        // A null open amount is shown but not added to the open total.
        if(offenSumme != null) offen = offen.add(offenSumme);
      }
      document.setCell("Netto", TC.toString(doc.totalNet, 2));
      document.setCell("MwSt.", TC.toString(doc.totalGross.subtract(doc.totalNet), 2));
      document.setCell("Versand", TC.toString(doc.shippingGross, 2));

      document.setCell("Zahlungsart", ShippingUtils.getPaymentTypeName(doc.paymentTypeId));
      document.setCell("Bezahldatum, Zahlungsdatum", AppActions.formatDate(doc.paidDate));

      // The gross total sums final amounts, while the net total sums totalNet.
      summeBrutto = summeBrutto.add(doc.finalAmount);
      summeNetto = summeNetto.add(doc.totalNet);
      versandNetto = versandNetto.add(doc.shippingNet);
      versandBrutto = versandBrutto.add(doc.shippingGross);
      
      document.nextRow();
    }

    document.endTable();
    
    String dateFrom = AppActions.formatDate(rangeStart);
    String dateTo = AppActions.formatDate(rangeEnd);

    String periodText = TString.concat(dateFrom, " - ", dateTo, "gesamt");
    document.setField("Zeitraum", periodText);
    document.setField("Anzahl", String.valueOf(counter));
    document.setField("Gesamt", TC.toString(summeBrutto, 2));
    document.setField("GesamtNetto", TC.toString(summeNetto, 2));
    // The VAT total is derived as the gross sum minus the net sum. For example, 357.00 − 300.00
    // gives 57.00.
    final BigDecimal diffMwSt = summeBrutto.subtract(summeNetto);
    document.setField("GesamtMwst", TC.toString(diffMwSt, 2));
    System.out.println("versand sum b "+versandBrutto);
    System.out.println("versand sum n "+versandNetto);
    document.setField("GesamtVersand", TC.toString(versandBrutto, 2));
    document.setField("GesamtVersandNetto", TC.toString(versandNetto, 2));
    
    document.setField("GesamtBezahlt", TC.toString(bezahlt, 2));
    document.setField("GesamtOffen", TC.toString(offen, 2));
    
    // The summary is shown to the user rather than saved under a name.
    document.display();
  }



  /**
   * Ein Ergebnisdokument zu allen Quittungen erzeugen
   */
  public static void exportReceiptList(ArrayList quittungsIds, File templateFile)
  {
    // A null id list or a template that cannot be opened ends the export.
    if(quittungsIds == null) return;
    OdtDocument document = DocumentPrinter.openTemplate(templateFile);
    if(document == null) return;
    
    document.selectTable("Datum, Nr, Name, Verwendungszweck, Betrag, MwSt");
    
    Calendar von = null, bis = null;
    
    TotalsCounter totals = new TotalsCounter();
    
    // The id list is replaced by the loaded transactions, so the loop below iterates transactions
    // rather than ids.
    quittungsIds = BankTransaction.loadAll(quittungsIds);
    
    for(Iterator iterator = quittungsIds.iterator(); iterator.hasNext();)
    {
      BankTransaction btr = (BankTransaction) iterator.next();
      
      document.setCell("Datum", AppActions.formatDate(btr.date));
      document.setCell("Nr", btr.number);
      document.setCell("Name", btr.payer);
      document.setCell("Verwendungszweck", btr.purpose);
      document.setCell("Betrag", TC.toString(btr.amount, 2));
      document.setCell("Netto", TC.toString(btr.getNet(), 2));
      
      // Every amount is added under key "Q"; the count and the sum for Anzahl and Gesamt come from
      // this counter.
      totals.add("Q", btr.amount, false);

      // Früheste Erstellungszeit
      Calendar date = btr.date;
      // null dates are ignored for the range. Equal dates still replace the stored one, so a later
      // element wins on ties.
      if((von == null) && (date == null)) von = null;
      else if(von == null) von = date;
      else if((date != null) && (von.getTimeInMillis() >= date.getTimeInMillis())) von = date;

      // Späteste Erstellungszeit
      date = btr.date;
      // Dates on the 3rd, the 1st and the 5th give von = 1st and bis = 5th.
      if((bis == null) && (date == null)) bis = null;
      else if(bis == null) bis = date;
      else if((date != null) && (bis.getTimeInMillis() <= date.getTimeInMillis())) bis = date;

      document.setCell("MwSt-Satz", TC.toString(btr.taxRate, -1));
      document.setCell("MwSt", TC.toString(btr.getTax(), 2));
      
      document.nextRow();
    }
    
    document.endTable();
    
    document.setField("Anzahl", String.valueOf(totals.count()));
    document.setField("Gesamt", TC.toString(totals.getSum("Q", true), 2));
    
    String von_nach_text;
    // "-" is shown when no receipt had a date, including an empty list.
    if((von == null) && (bis == null)) von_nach_text = "-";
    else
    {
      String vonDat = AppActions.formatDate(von);
      String bisDat = AppActions.formatDate(bis);
      von_nach_text = vonDat;
      // A single date is shown when both ends format the same, and "from - to" otherwise.
      if(!TString.equals(vonDat, true, bisDat)) von_nach_text = TString.concat(vonDat, " - ", bisDat, null);
    }
    document.setField("Zeitraum", von_nach_text);
    
    // The list is saved as "Liste Quittungen".
    document.saveAs("Liste Quittungen");
  }
}
