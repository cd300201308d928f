/*
 * Collects direct-debit payments for one creditor and writes them as a pain.008.001.02 CORE XML
 * file. Callers set the public creditor fields, take payments from getNeueZahlung and register
 * each through addZahlung, which normalizes and checks it, then call createSepaXml. That method
 * checks the creditor data against the same Status, builds the DOM through el, serializes it and
 * optionally validates it against an XSD. Free text passes through filter and cut so that names,
 * references and purpose keep to the allowed characters and lengths.
 */
package system.sepa;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import system.status.Status;
import system.tools.TString;

/**
 * SEPA-Lastschriftdatei (pain.008.001.02, Basislastschrift CORE) mit den Zahlungen eines Glaeubigers.
 */
public final class TSepa {

    /**
     * el creates every element in this namespace, so the root and all of its descendants share it.
     */
    private static final String NS = "urn:iso:std:iso:20022:tech:xsd:pain.008.001.02";

    /** Name des Glaeubigers (Auftraggeber). */
    public String AUFTRAGGEBER;
    /** IBAN des Glaeubigerkontos. */
    public String AUFTRAGGEBER_IBAN;
    /** Glaeubiger-Identifikationsnummer, z.B. DE98ZZZ09999999999. */
    public String AUFTRAGGEBER_IDENTIFIER;
    /** Kennung der Einreichung (Anfang von Nachrichten- und Sammler-ID). */
    public String AUFTRAGGEBER_REFERENZ;

    /**
     * Accepted payments in insertion order, which becomes the order of the DrctDbtTxInf entries;
     * it also holds faulty payments added with trotzFehler.
     */
    private final ArrayList<SepaZahlung> zahlungen = new ArrayList<>();

    /** Eine Lastschrift. */
    public static final class SepaZahlung {
        /**
         * Must be positive to pass addZahlung; it is rounded half-up to two decimals in InstdAmt
         * and in the control sum.
         */
        public BigDecimal betrag;
        public String iban;
        /** Name des Zahlungspflichtigen. */
        public String name;
        /** Kontoinhaber, falls abweichend vom Namen. */
        public String inhaber;
        /**
         * Filtered and cut to 35 characters on output; if nothing is left after filtering,
         * NOTPROVIDED is written instead.
         */
        public String referenzEndToEnd;
        /**
         * addZahlung overwrites this with its filtered form without spaces and accepts at most 35
         * characters.
         */
        public String mandatsReferenz;
        public LocalDate mandatDatumUnterschrieben;
        /**
         * Optional; filtered and cut to 140 characters, and RmtInf is left out when nothing
         * remains.
         */
        public String verwendungszweck;

        /**
         * Debtor name used for the checks, the error prefix and the Dbtr element: the account
         * holder if set, otherwise the name.
         */
        private String schuldner() {
            return TString.isSet(inhaber) ? inhaber : name;
        }
    }

    /** Neue, leere Zahlung (erst mit {@link #addZahlung} aufgenommen). */
    public SepaZahlung getNeueZahlung() {
        // The new payment is not part of the file until it is passed to addZahlung.
        return new SepaZahlung();
    }

    /**
     * Prueft und uebernimmt eine Zahlung; Fehler gehen mit dem Namen des Zahlers in den Status.
     *
     * @param trotzFehler auch eine fehlerhafte Zahlung uebernehmen
     * @return <code>true</code>, wenn die Zahlung fehlerfrei ist
     */
    public boolean addZahlung(SepaZahlung z, boolean trotzFehler, Status status) {
        // Errors are first collected in a separate Status, so the result reflects only this
        // payment and not messages already in the caller's status.
        Status check = new Status();
        z.iban = TIban.formatIbanBic(z.iban);
        // Spaces are removed after filtering because filter turns disallowed characters into
        // spaces; e.g. "AB_12 3" becomes "AB 12 3" and then "AB123".
        z.mandatsReferenz = z.mandatsReferenz == null ? null : filter(z.mandatsReferenz, false).replace(" ", "");
        if (z.betrag == null || z.betrag.signum() <= 0) {
            check.addError("Betrag fehlt oder ist nicht größer als 0");
        }
        TIban.checkIban(z.iban, check);
        if (TString.isEmpty(z.schuldner())) {
            check.addError("Name des Kontoinhabers fehlt");
        }
        // The 35-character limit applies to the normalized reference, after filtering and space
        // removal.
        if (TString.isEmpty(z.mandatsReferenz) || z.mandatsReferenz.length() > 35) {
            check.addError("Mandatsreferenz fehlt oder ist länger als 35 Zeichen");
        }
        if (z.mandatDatumUnterschrieben == null) {
            check.addError("Datum der Mandatsunterschrift fehlt");
        }
        if (check.hasErrors()) {
            // All errors of this payment become one entry in the caller's status, prefixed with
            // the debtor name, with line breaks replaced by "; ".
            status.addError(TString.concat(z.schuldner(), ": ", check.getErrorString().replace("\n", "; "), null));
        }
        // With trotzFehler a faulty payment is still listed, but its error is already in the
        // caller's status; if that same status goes to createSepaXml, no file is written.
        if (check.hasNoErrors() || trotzFehler) {
            zahlungen.add(z);
        }
        return check.hasNoErrors();
    }

    /** Anzahl der Zahlungen. */
    public int getAnzahl() {
        // Counts every listed payment, including those accepted despite errors; both NbOfTxs
        // elements use it.
        return zahlungen.size();
    }

    /** Summe aller Betraege als XML-Zahl (z.B. "1234.50"). */
    public String getCtrlSum() {
        BigDecimal sum = BigDecimal.ZERO;
        for (SepaZahlung z : zahlungen) {
            if (z.betrag != null) {
                // Each amount is rounded before it is added, matching the InstdAmt values, e.g.
                // 10.005 and 5.5 give 10.01 + 5.50 = "15.51"; payments without an amount are
                // skipped.
                sum = sum.add(z.betrag.setScale(2, RoundingMode.HALF_UP));
            }
        }
        return sum.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Schreibt die Lastschriftdatei und prueft sie gegen das XSD-Schema, wenn vorhanden.
     * Enthaelt der Status schon Fehler (z.B. abgewiesene Zahlungen), wird keine Datei geschrieben.
     *
     * @param faelligkeit Einzugsdatum; <code>null</code>: naechster Bankarbeitstag nach morgen
     * @param xsd         Schema-Datei oder <code>null</code>
     */
    public boolean createSepaXml(Path file, LocalDate faelligkeit, Path xsd, Status status) {
        String glIban = TIban.formatIbanBic(AUFTRAGGEBER_IBAN);
        // Creditor IBAN and ID are normalized into locals only; the public fields keep what the
        // caller set.
        String glId = AUFTRAGGEBER_IDENTIFIER == null ? "" : AUFTRAGGEBER_IDENTIFIER.replace(" ", "").toUpperCase();
        if (TString.isEmpty(AUFTRAGGEBER)) {
            status.addError("Name des Auftraggebers fehlt");
        }
        if (TString.isEmpty(glIban)) {
            status.addError("IBAN des Auftraggebers fehlt");
        } else {
            TIban.checkIban(glIban, status);
        }
        // Two letters, two digits, three letters or digits, then 1 to 28 more; the upper-casing
        // and space removal above let lower-case or spaced input pass.
        if (!glId.matches("[A-Z]{2}\\d{2}[A-Z0-9]{3}[A-Z0-9]{1,28}")) {
            status.addError("Gläubiger-ID fehlt oder ist ungültig: " + glId);
        }
        if (zahlungen.isEmpty()) {
            status.addError("Keine Zahlungen vorhanden");
        }
        // This also sees errors that were in the status before the call, such as those from
        // addZahlung, so any earlier error blocks the file.
        if (status.hasErrors()) {
            status.addError("Die SEPA-Datei wurde wegen fehlerhafter Angaben nicht erstellt");
            return false;
        }
        LocalDate datum = faelligkeit;
        if (datum == null) {
            // Without a given date the collection date is today plus two days, moved past Saturday
            // and Sunday; e.g. called on a Thursday, Saturday becomes Monday.
            datum = LocalDate.now().plusDays(2);
            while (datum.getDayOfWeek() == DayOfWeek.SATURDAY || datum.getDayOfWeek() == DayOfWeek.SUNDAY) {
                datum = datum.plusDays(1);
            }
        }
        LocalDateTime now = LocalDateTime.now();
        String stamp = now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        String ref = filter(AUFTRAGGEBER_REFERENZ, false);
        // The ID is the filtered reference without spaces, cut to 20 characters, then a hyphen and
        // the 14-digit timestamp, so at most 35 characters.
        String id = TString.concat(ref == null ? null : cut(ref.replace(" ", ""), 20), "-", stamp, null);
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().newDocument();
            Element root = doc.createElementNS(NS, "Document");
            doc.appendChild(root);
            Element init = el(root, "CstmrDrctDbtInitn", null);
            Element hdr = el(init, "GrpHdr", null);
            el(hdr, "MsgId", id);
            el(hdr, "CreDtTm", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
            // With a single PmtInf block, these totals equal those written there below.
            el(hdr, "NbOfTxs", String.valueOf(getAnzahl()));
            el(hdr, "CtrlSum", getCtrlSum());
            el(el(hdr, "InitgPty", null), "Nm", cut(filter(AUFTRAGGEBER, false), 70));
            Element pmt = el(init, "PmtInf", null);
            el(pmt, "PmtInfId", id);
            el(pmt, "PmtMtd", "DD");
            el(pmt, "NbOfTxs", String.valueOf(getAnzahl()));
            el(pmt, "CtrlSum", getCtrlSum());
            Element tp = el(pmt, "PmtTpInf", null);
            el(el(tp, "SvcLvl", null), "Cd", "SEPA");
            el(el(tp, "LclInstrm", null), "Cd", "CORE");
            el(tp, "SeqTp", "RCUR"); // seit 11/2016 auch fuer Erstlastschriften zulaessig
            // LocalDate.toString gives the form yyyy-MM-dd.
            el(pmt, "ReqdColltnDt", datum.toString());
            el(el(pmt, "Cdtr", null), "Nm", cut(filter(AUFTRAGGEBER, false), 70));
            el(el(el(pmt, "CdtrAcct", null), "Id", null), "IBAN", glIban);
            // No creditor BIC is written; notProvided fills the agent with the identifier
            // NOTPROVIDED.
            notProvided(el(pmt, "CdtrAgt", null));
            el(pmt, "ChrgBr", "SLEV");
            // The creditor ID goes into CdtrSchmeId/Id/PrvtId/Othr with the proprietary scheme
            // name SEPA.
            Element othr = el(el(el(el(pmt, "CdtrSchmeId", null), "Id", null), "PrvtId", null), "Othr", null);
            el(othr, "Id", glId);
            el(el(othr, "SchmeNm", null), "Prtry", "SEPA");
            for (SepaZahlung z : zahlungen) {
                Element tx = el(pmt, "DrctDbtTxInf", null);
                String e2e = filter(z.referenzEndToEnd, false);
                el(el(tx, "PmtId", null), "EndToEndId", TString.isEmpty(e2e) ? "NOTPROVIDED" : cut(e2e, 35));
                // el returns the new element, so the currency attribute is set directly on
                // InstdAmt.
                el(tx, "InstdAmt", z.betrag == null ? "0.00" : z.betrag.setScale(2, RoundingMode.HALF_UP).toPlainString()).setAttribute("Ccy", "EUR");
                Element mndt = el(el(tx, "DrctDbtTx", null), "MndtRltdInf", null);
                el(mndt, "MndtId", z.mandatsReferenz);
                el(mndt, "DtOfSgntr", String.valueOf(z.mandatDatumUnterschrieben));
                // As for the creditor, the debtor's bank is given as NOTPROVIDED instead of a BIC.
                notProvided(el(tx, "DbtrAgt", null));
                el(el(tx, "Dbtr", null), "Nm", cut(filter(z.schuldner(), false), 70));
                el(el(el(tx, "DbtrAcct", null), "Id", null), "IBAN", z.iban);
                String zweck = filter(z.verwendungszweck, false);
                if (TString.isSet(zweck)) {
                    el(el(tx, "RmtInf", null), "Ustrd", cut(zweck, 140));
                }
            }
            // An identity transformer writes the DOM as indented UTF-8 straight into the target
            // file.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(file.toFile()));
        } catch (Exception e) {
            // Any failure while building or writing the document ends here with false.
            status.addError("SEPA-Datei kann nicht geschrieben werden: " + e);
            return false;
        }
        // Validation reads the written file back, so it checks the serialized output; without an
        // XSD file only an info message is added.
        if (xsd != null && Files.isRegularFile(xsd)) {
            try {
                SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd.toFile())
                        .newValidator().validate(new StreamSource(file.toFile()));
            } catch (Exception e) {
                status.addError("SEPA-Datei entspricht nicht dem Schema " + xsd.getFileName() + ": " + e.getMessage());
                return false;
            }
        } else {
            status.addInfo("Keine Schema-Prüfung (XSD-Datei nicht vorhanden)");
        }
        // The summary is added only on success and reports the date actually used.
        status.addInfo(getAnzahl() + " Lastschrift(en), Summe " + getCtrlSum() + " EUR, Fälligkeit " + datum);
        return true;
    }

    /**
     * Creates a child in the same namespace and document as its parent, sets text only when it is
     * not null, appends it and returns it, so calls nest to build paths in one expression.
     */
    private static Element el(Element parent, String name, String text) {
        Element e = parent.getOwnerDocument().createElementNS(NS, name);
        if (text != null) {
            e.setTextContent(text);
        }
        parent.appendChild(e);
        return e;
    }

    private static void notProvided(Element agent) {
        el(el(el(agent, "FinInstnId", null), "Othr", null), "Id", "NOTPROVIDED");
    }

    /**
     * Null and texts within the limit are returned unchanged; e.g. cut("abcdef", 4) gives "abcd".
     */
    private static String cut(String s, int max) {
        return s == null || s.length() <= max ? s : s.substring(0, max);
    }

    /**
     * Beschraenkt einen Text auf den SEPA-Zeichensatz (Buchstaben a-z, Ziffern, / - ? : ( ) . , ' + Leerzeichen).
     *
     * @param umlauteErlaubt Umlaute und ß behalten (erweiterter Zeichensatz der Deutschen Kreditwirtschaft),
     *                       sonst umschreiben (ä -> ae ...)
     */
    public static String filter(String text, boolean umlauteErlaubt) {
        if (text == null) {
            return null;
        }
        // & is outside the allowed set while + is inside, so it is mapped before filtering.
        String s = text.replace('&', '+');
        if (!umlauteErlaubt) {
            // Umlauts are spelled out before the character filter, which would otherwise turn them
            // into spaces.
            s = s.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("Ä", "Ae").replace("Ö", "Oe")
                    .replace("Ü", "Ue").replace("ß", "ss");
        }
        // Every other character becomes a space, runs of spaces collapse and the ends are trimmed;
        // e.g. "Bäcker & Söhne" gives "Baecker + Soehne" and "Café Nord" gives "Caf Nord".
        return s.replaceAll(umlauteErlaubt ? "[^A-Za-z0-9/?:().,'+\\- ÄÖÜäöüß]" : "[^A-Za-z0-9/?:().,'+\\- ]", " ")
                .replaceAll(" {2,}", " ").trim();
    }
}
