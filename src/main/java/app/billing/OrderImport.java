/*
 * Turns an ebay sales record export or an amazon order report into a flat list of OrderItems.
 * readFile reads the bytes, decode picks UTF-8 or ISO 8859-1, and a fresh instance per file finds
 * the header line, guesses the separator, parses all rows with opencsv and maps each data row to
 * an item through the column index built from the header. The index, the current row and the
 * amazon flag are instance state shared by get and createItem, so get only works after readHeader
 * has run and row has been set. Rows that repeat an order id become sub-items of that order's
 * first row.
 */
package app.billing;

import app.actions.AppActions;
import app.invoice.InvoiceSettings;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import system.status.Status;
import system.tools.TCountries;
import system.tools.TCountry;
import system.tools.TString;

/**
 * Liest Bestellungen aus ebay-Verkaufsprotokollen (CSV mit Semikolon oder Komma) und amazon-Bestellberichten
 * (TXT mit Tabulator) als {@link OrderItem}s. Die Spalten werden über die Überschriftenzeile erkannt; weitere
 * Zeilen derselben Bestellung (Mehrfachkauf) werden Unterpositionen der ersten.
 */
public final class OrderImport {

    /** Spalten: Schlüssel, dann die möglichen Überschriften (ebay deutsch/englisch, amazon) */
    private static final String[][] COLUMNS = {
        { "order", "Verkaufsprotokollnummer", "Verkaufsprotokoll-Nr.", "Sales Record Number", "order-id" },
        { "nickname", "Mitgliedsname", "Mitgliedsname des Käufers", "User Id", "Buyer Username" },
        { "name", "Vollständiger Name des Käufers", "Name des Käufers", "Buyer Fullname", "Buyer Name", "buyer-name" },
        { "email", "E-Mail des Käufers", "Buyer Email", "buyer-email" },
        { "street", "Adresse 1 des Käufers", "Buyer Address 1", "bill-address-1" },
        { "street2", "Adresse 2 des Käufers", "Buyer Address 2", "bill-address-2" },
        { "city", "Ort des Käufers", "Buyer City", "bill-city" },
        { "zip", "Postleitzahl des Käufers", "PLZ des Käufers", "Buyer Zip", "Buyer Postcode", "bill-postal-code" },
        { "country", "Land des Käufers", "Buyer Country", "bill-country" },
        { "shipName", "Name des Empfängers", "Ship To Name", "recipient-name" },
        { "shipStreet", "Lieferadresse 1", "Ship To Address 1", "ship-address-1" },
        { "shipStreet2", "Lieferadresse 2", "Ship To Address 2", "ship-address-2" },
        { "shipCity", "Lieferort", "Ship To City", "ship-city" },
        { "shipZip", "Liefer-PLZ", "Ship To Zip", "ship-postal-code" },
        { "shipCountry", "Lieferland", "Ship To Country", "ship-country" },
        { "articleNumber", "Bestandseinheit", "Benutzerdefiniertes Label", "Custom Label", "sku" },
        { "articleName", "Artikelbezeichnung", "Item Title", "product-name" },
        { "details", "Variantendetails", "Variation Details" },
        { "quantity", "Stückzahl", "Anzahl", "Quantity", "quantity-purchased" },
        { "price", "Verkaufspreis", "Sale Price", "item-price" },
        { "tax", "item-tax" },
        { "vat", "MwSt.-Satz", "Mehrwertsteuersatz", "VAT Rate" },
        { "shipping", "Verpackung und Versand", "Versand und Verpackung", "Shipping and Handling", "shipping-price" },
        { "payment", "Zahlungsmethode", "Payment Method" },
        { "saleDate", "Verkaufsdatum", "Sale Date", "purchase-date" },
        { "paidDate", "Bezahldatum", "Paid on Date", "payments-date" },
        { "shipDate", "Versanddatum", "Shipped on Date" },
        { "service", "Versandservice", "Shipping Service", "ship-service-level" },
        { "tracking", "Sendungsnummer", "Tracking Number", "tracking-number" },
        { "invoice", "Rechnungsnummer", "Invoice Number", "invoice-number" },
    };

    /**
     * Tried in this order by date(). SimpleDateFormat.parse may stop before the end of the text,
     * so the forms with a time come before the date-only forms; otherwise "01.02.23 14:30" would
     * match "dd.MM.yy" and lose its time.
     */
    private static final String[] DATE_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd",
        "dd.MM.yy HH:mm", "dd.MM.yy", "dd.MM.yyyy", "dd-MMM-yy", "MMM-dd-yy", "dd/MM/yyyy" };

    /**
     * Maps a header key to its cell position; only the first matching header cell per key is
     * stored.
     */
    private final Map<String, Integer> index = new HashMap<>();
    /**
     * Cells of the row being mapped; read sets it before each createItem call.
     */
    private String[] row;
    /**
     * True when the order column header is amazon's "order-id"; createItem then treats the price
     * as the total for all pieces.
     */
    private boolean amazon;

    /**
     * Only readFile creates instances, one per file, because index and row hold state for that
     * file.
     */
    private OrderImport() {
    }

    /**
     * Liest die Bestellungen einer Datei.
     *
     * @param unicode true = UTF-8, false = ISO 8859-1, null = automatisch erkennen
     * @param skipDuplicates Bestellungen auslassen, deren Verkaufsprotokoll-Nr. bzw. order-id schon als Zeichen
     *                       eines Dokuments vorhanden ist
     * @return die Bestellungen (Unterpositionen eines Mehrfachkaufs folgen ihrer Bestellung); null, wenn die Datei
     *         nicht gelesen werden kann (mit Meldung)
     */
    public static ArrayList readFile(File file, Boolean unicode, boolean skipDuplicates) {
        try {
            // An IOException from reading or from opencsv ends here with a message and null; no
            // partial list is returned.
            return new OrderImport().read(decode(Files.readAllBytes(file.toPath()), unicode), skipDuplicates);
        } catch (IOException e) {
            AppActions.showMessage("ebay- & amazon-Import", "Die Datei kann nicht gelesen werden:\n" + file);
            return null;
        }
    }

    private ArrayList read(String text, boolean skipDuplicates) throws IOException {
        // Called once per file, before any item is created.
        OrderItem.initCache();
        String headerLine = null;
        for (String line : text.split("\r?\n")) {
            // Quotes are stripped and the line is split on tab, semicolon or comma, so preamble
            // lines before the header are passed over; only the order column has to match.
            if (findOrderColumn(line.replace("\"", "").split("[\t;,]")) >= 0) {
                headerLine = line;
                break;
            }
        }
        if (headerLine == null) {
            AppActions.showMessage("ebay- & amazon-Import", "Die Datei ist kein ebay-Verkaufsprotokoll und kein amazon-Bestellbericht.");
            return null;
        }
        // A tab anywhere wins; otherwise the more frequent of semicolon and comma. For example, 12
        // semicolons against 3 commas gives ';', and a tie gives ','.
        char separator = headerLine.indexOf('\t') >= 0 ? '\t'
            : headerLine.replaceAll("[^;]", "").length() > headerLine.replaceAll("[^,]", "").length() ? ';' : ',';
        // Tab files are read without a quote character ('\0'), so quotes inside amazon titles stay
        // literal text. The whole text, including any lines before the header, is parsed again
        // here.
        List<String[]> rows = new CSVReader(new StringReader(text), separator, separator == '\t' ? '\0' : '"').readAll();

        ArrayList<OrderItem> result = new ArrayList<>();
        Map<String, OrderItem> orders = new LinkedHashMap<>();
        // Cell count of the header row; it stays 0 until the header row is met, so rows before it
        // are skipped.
        int columns = 0;
        for (String[] cells : rows) {
            if (columns == 0) {
                // readHeader always returns true, so the header row sets columns to its cell
                // count.
                columns = findOrderColumn(cells) >= 0 && readHeader(cells) ? cells.length : 0;
                continue;
            }
            row = cells;
            String orderId = get("order");
            // Rows without an order id, and rows with fewer than half the header's cells, are
            // dropped; with 40 header cells, a row of 19 cells is skipped.
            if (orderId.isEmpty() || cells.length < columns / 2) {
                continue; // Leer- und Summenzeilen ("3 Datensätze heruntergeladen")
            }
            OrderItem parent = orders.get(orderId);
            if (parent == null) {
                OrderItem order = createItem(orderId, null);
                orders.put(orderId, order);
                // With skipDuplicates, an order that was already invoiced is still kept in orders,
                // so its later rows reach the else branch and are dropped as well.
                if (!(skipDuplicates && order.hasPreviousInvoices())) {
                    result.add(order);
                }
            } else if (result.contains(parent)) {
                OrderItem item = createItem(orderId, parent);
                parent.addSubItem(item);
                // Each sub-item's shipping is added to the parent, so the parent carries the whole
                // order's shipping, e.g. 4.90 + 1.50 = 6.40.
                parent.shippingPrice = parent.shippingPrice.add(item.shippingPrice);
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns the position of the first cell equal to any order header after clean, ignoring case,
     * or -1.
     */
    private static int findOrderColumn(String[] cells) {
        for (int i = 0; i < cells.length; i++) {
            for (int j = 1; j < COLUMNS[0].length; j++) {
                if (clean(cells[i]).equalsIgnoreCase(COLUMNS[0][j])) {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean readHeader(String[] cells) {
        for (int i = 0; i < cells.length; i++) {
            for (String[] column : COLUMNS) {
                for (int j = 1; j < column.length; j++) {
                    // The containsKey check keeps the first cell that matches a key; a later
                    // duplicate header does not overwrite it.
                    if (clean(cells[i]).equalsIgnoreCase(column[j]) && !index.containsKey(column[0])) {
                        index.put(column[0], i);
                    }
                }
            }
        }
        // index always holds "order" here, because read calls this only after findOrderColumn has
        // matched.
        amazon = clean(cells[index.get("order")]).equalsIgnoreCase("order-id");
        return true;
    }

    /** Eine Zeile als Bestellung; mit parent als Position eines Mehrfachkaufs. */
    private OrderItem createItem(String orderId, OrderItem parent) {
        OrderItem item = new OrderItem();
        item.customerNumber = orderId;
        item.email = get("email");
        // Sub-items take the parent's nickname; otherwise the nickname column is used, with the
        // e-mail as fallback.
        item.nickname = parent != null ? parent.nickname : !get("nickname").isEmpty() ? get("nickname") : item.email;
        item.name = !get("name").isEmpty() ? get("name") : get("shipName");
        item.isMultiPurchase = parent != null;

        // Rechnungsanschrift; ohne eigene Angaben die Lieferanschrift
        boolean billing = !get("street").isEmpty();
        item.lastName = billing ? get("street") : get("shipStreet");
        item.company = billing ? get("street2") : get("shipStreet2");
        item.firstName = billing ? get("zip") : get("shipZip");
        item.street = billing ? get("city") : get("shipCity");
        item.city = countryName(billing ? get("country") : get("shipCountry"));
        // A separate shipping address is stored only when billing data exists and the shipping
        // street differs, ignoring case, from the value stored from the billing street.
        if (billing && !get("shipStreet").isEmpty() && !get("shipStreet").equalsIgnoreCase(item.lastName)) {
            item.shippingLastName = get("shipStreet");
            // The recipient name is left out when it equals the buyer name, ignoring case.
            item.shippingCompany = TString.concat(get("shipName").equalsIgnoreCase(item.name) ? "" : get("shipName"),
                ", ", get("shipStreet2"), null);
            item.shippingFirstName = get("shipZip");
            item.shippingStreet = get("shipCity");
            item.shippingCity = countryName(get("shipCountry"));
        }
        // Builds a multi-line address from the filled parts in this order, each trimmed; empty
        // parts add no blank line.
        StringBuilder address = new StringBuilder();
        for (String part : new String[] { item.name, item.company, item.lastName,
            TString.concat(item.firstName, " ", item.street, null), item.city }) {
            if (!TString.isEmpty(part)) {
                address.append(address.length() > 0 ? "\n" : "").append(part.trim());
            }
        }
        item.address = address.toString();

        item.articleName = get("articleName");
        item.articleDetails = get("details");
        item.findArticleByNumber(get("articleNumber"));
        item.quantity = amount(get("quantity"));
        // A missing, zero or negative quantity becomes 1, which also keeps the amazon division
        // below from dividing by zero.
        if (item.quantity.signum() <= 0) {
            item.quantity = BigDecimal.ONE;
        }
        BigDecimal price = amount(get("price"));
        // amazon: item-price ist der Preis aller Stück (brutto), item-tax die darin enthaltene Steuer
        item.unitPrice = amazon ? price.divide(item.quantity, 4, RoundingMode.HALF_UP) : price;
        BigDecimal tax = amount(get("tax"));
        // Rate choice: an explicit VAT column wins; otherwise the rate is derived from amazon's
        // tax included in the price; otherwise the standard factor from InvoiceSettings is used,
        // or 0 when none is set.
        if (!get("vat").isEmpty()) {
            item.taxRate = amount(get("vat"));
        } else if (tax.signum() > 0 && price.compareTo(tax) > 0) {
            // Tax relative to the net amount, rounded to a whole percent: price 119 and tax 19
            // give 19*100/100 = 19.
            item.taxRate = tax.multiply(BigDecimal.valueOf(100)).divide(price.subtract(tax), 0, RoundingMode.HALF_UP);
        } else {
            BigDecimal standard = InvoiceSettings.getStandardVatFactor();
            item.taxRate = standard == null ? BigDecimal.ZERO : standard;
        }
        item.shippingPrice = amount(get("shipping"));
        item.setPaymentMethod(get("payment"));
        item.startDate = date(get("saleDate"));
        // The document date starts as the sale date; both are null when no pattern matches.
        item.documentDate = item.startDate;
        item.dueDate = date(get("paidDate"));
        item.endDate = date(get("shipDate"));
        item.shippingProvider = get("service");
        item.reference = get("tracking");
        item.orderNote = get("invoice");
        return item;
    }

    /** Wert der Spalte in der aktuellen Zeile; "" ohne Spalte oder Wert. */
    private String get(String key) {
        Integer i = index.get(key);
        // Returns an empty string when the key has no column or the row is shorter than the column
        // position.
        return (i == null || i >= row.length) ? "" : clean(row[i]);
    }

    private static String clean(String s) {
        // Removes any U+FEFF character and trims; null becomes an empty string.
        return s == null ? "" : s.replace("\uFEFF", "").trim();
    }

    /** Betrag aus "EUR 1.234,50", "12,50 €", "12.50" ...: das letzte Trennzeichen vor 1-2 Ziffern ist das Komma. */
    static BigDecimal amount(String text) {
        // Keeps only digits, comma, dot and minus; currency text and spaces are removed.
        String s = text.replaceAll("[^0-9,.\\-]", "");
        int last = Math.max(s.lastIndexOf(','), s.lastIndexOf('.'));
        // Trace "EUR 1.234,50": s is "1.234,50", and the last separator is the comma at 5 with 2
        // digits after it, so "1.234" loses its dot and the result is 1234.50. "1.234" has 3
        // digits after the dot, so all separators go and it becomes 1234.
        if (last >= 0 && s.length() - last - 1 <= 2) {
            s = s.substring(0, last).replaceAll("[,.]", "") + "." + s.substring(last + 1);
        } else {
            s = s.replaceAll("[,.]", "");
        }
        try {
            // An empty string or a lone minus gives 0, and so does any other rest that BigDecimal
            // rejects, such as "1-2".
            return s.isEmpty() || s.equals("-") ? BigDecimal.ZERO : new BigDecimal(s);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static Calendar date(String text) {
        for (String pattern : DATE_PATTERNS) {
            // Each pattern is tried with German and then English month names, without leniency, so
            // month abbreviations in either language are accepted.
            for (Locale locale : new Locale[] { Locale.GERMAN, Locale.ENGLISH }) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
                format.setLenient(false);
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(format.parse(text));
                    return calendar;
                } catch (ParseException e) {
                    // nächstes Format
                }
            }
        }
        // Returns null when no pattern matches, which includes empty text.
        return null;
    }

    /** Deutscher Name des Landes; leer für das eigene Land (Inlandsanschrift) oder ohne Angabe. */
    private static String countryName(String country) {
        // Empty input skips the code lookup.
        String code = country.isEmpty() ? null : TCountries.getCodeByCountryName(country, new Status());
        TCountry local = TCountries.getLocalCountry();
        // Without a configured local country, DE counts as the own country.
        String own = local == null ? "DE" : local.getCode();
        if (code == null) {
            // Names with no known code are passed through unchanged.
            return country;
        }
        // For example, code AT gives "Österreich"; the own country's code gives "", so domestic
        // addresses show no country line.
        return code.equalsIgnoreCase(own) ? "" : new Locale("", code).getDisplayCountry(Locale.GERMAN);
    }

    /** Text der Datei: UTF-8 (mit oder ohne BOM) oder ISO 8859-1; null bei unicode = automatisch erkannt. */
    private static String decode(byte[] bytes, Boolean unicode) {
        // Auto mode: if a strict UTF-8 decode of the whole content succeeds, UTF-8 is chosen; any
        // malformed sequence selects ISO 8859-1.
        if (unicode == null) {
            try {
                StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes));
                unicode = Boolean.TRUE;
            } catch (CharacterCodingException e) {
                unicode = Boolean.FALSE;
            }
        }
        Charset charset = unicode ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
        // Every U+FEFF is removed, including a UTF-8 byte order mark, so the first header cell can
        // match.
        return new String(bytes, charset).replace("\uFEFF", "");
    }
}
