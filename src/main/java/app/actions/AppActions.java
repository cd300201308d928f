package app.actions;

import Control.AppConfig;
import Control.AppStartup;
import Control.Edition;
import Control.Main;
import Control.database.QueryResult;
import Control.database.Settings;

import Tools.files.CommandLine;
import Tools.files.MessageLog;
import Tools.files.WebRequest;

import app.contacts.Contact;
import app.modules.ComboBoxUtil;
import app.ui.WaitCursor;

import au.com.bytecode.opencsv.CSVReader;

import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import model.company.CompanyField;

import system.status.Status;

/**
 * Fassade mit statischen Hilfsfunktionen des Programms: Meldungen und Rückfragen, Datumsformate,
 * Lizenzprüfung, Kontakte, eigene Firmendaten, kleine Datenbank- und Web-Abfragen.
 */
public final class AppActions
{
    /** Name der Einstellung (Tabelle SETTINGS, USERID 0), die die Serien-Nr. der Vollversion hält */
    private static final String SERIAL_SETTING = "Serial";

    /** Schlüssel in start.ini mit der Basis-Adresse des Hersteller-Servers (Shop, Lizenzen, Module) */
    private static final String VENDOR_URL_KEY = "vendor_url";

    private AppActions()
    {
    }

    // ---------------------- Meldungen und Rückfragen ----------------------

    private static String titleOr(String title)
    {
        return title != null ? title : Main.getProductInfo().getName();
    }

    private static void message(String title, String message, int type)
    {
        JOptionPane.showMessageDialog(WaitCursor.getMainFrame(), message, titleOr(title), type);
    }

    public static void showMessage(String title, String message)
    {
        message(title, message, JOptionPane.INFORMATION_MESSAGE);
    }

    /** Meldung mit einem Symbol nach {@link JOptionPane} (z.B. ERROR_MESSAGE) */
    public static void showMessage(String message, int messageType)
    {
        message(null, message, messageType);
    }

    public static void showInfo(String title, String message)
    {
        message(title, message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showWarning(String title, String message)
    {
        message(title, message, JOptionPane.WARNING_MESSAGE);
    }

    public static void showError(String title, String message)
    {
        message(title, message, JOptionPane.ERROR_MESSAGE);
    }

    /** Ja/Nein-Frage; <code>true</code> bei "Ja" */
    public static boolean confirm(String title, String message)
    {
        return JOptionPane.showConfirmDialog(WaitCursor.getMainFrame(), message, titleOr(title),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /** Texteingabe; <code>null</code> bei Abbruch */
    public static String askInput(String title, String message, String defaultValue)
    {
        return (String) JOptionPane.showInputDialog(WaitCursor.getMainFrame(), message, titleOr(title),
                JOptionPane.QUESTION_MESSAGE, null, null, defaultValue);
    }

    /**
     * Auswahl unter Schaltflächen.
     *
     * @param options   Beschriftungen, durch Zeilenumbruch getrennt
     * @param cancel    zusätzlich "Abbrechen" anbieten
     * @return Index der gewählten Option, -1 bei Abbruch oder Schließen
     */
    public static int showChoiceDialog(String title, String message, String options, int defaultOption, boolean cancel)
    {
        List<String> labels = new ArrayList<>(List.of(options.split("\n")));
        if (cancel)
        {
            labels.add("Abbrechen");
        }
        Object[] buttons = labels.toArray();
        int choice = JOptionPane.showOptionDialog(WaitCursor.getMainFrame(), message, titleOr(title),
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons,
                buttons[Math.max(0, Math.min(defaultOption, buttons.length - 1))]);
        return (cancel && choice == buttons.length - 1) ? -1 : choice;
    }

    /**
     * Meldet eine gespeicherte Druckdatei und bietet an, sie oder den Druck-Ordner zu öffnen.
     *
     * @return die Druckdatei
     */
    public static File handlePrintResult(File resultFile, String printDir, String name, boolean finalPrinting)
    {
        String open = finalPrinting ? "Öffnen und drucken" : "Öffnen";
        int choice = showChoiceDialog("Drucken", "Das Dokument \"" + name + "\" wurde gespeichert als\n"
                + resultFile.getAbsolutePath(), open + "\nDruck-Ordner öffnen\nSchließen", 0, false);
        if (choice == 0)
        {
            CommandLine.openFile(resultFile);
        }
        else if (choice == 1)
        {
            CommandLine.openFolder(new File(printDir));
        }
        return resultFile;
    }

    /** Vertragsbedingungen des Updateclubs (Text-Ressource /club/Bedingungen.txt) */
    public static String getTermsText()
    {
        try (InputStream in = AppActions.class.getResourceAsStream("/club/Bedingungen.txt"))
        {
            if (in != null)
            {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        catch (Exception ex)
        {
            System.err.println(ex);
        }
        return "Die Bedingungen konnten nicht geladen werden.";
    }

    /**
     * Auf Bildschirmen mit Skalierung (z.B. 4K) einmalig auf die Einstellung der Schriftgröße hinweisen.
     * Aufruf im JavaFX-Thread, sobald eine FX-Szene angezeigt wird.
     */
    public static void showRenderScaleHintIfNeeded()
    {
        final String shownSetting = "RenderScaleHinweis";
        if (javafx.stage.Screen.getPrimary().getOutputScaleX() <= 1.0 || Settings.getBoolean(shownSetting, false))
        {
            return;
        }
        Settings.put(shownSetting, Boolean.TRUE);
        SwingUtilities.invokeLater(() -> showInfo("Bildschirm-Skalierung",
                "Ihr Bildschirm verwendet eine Skalierung (z.B. bei 4K-Auflösung).\n"
                + "Ist die Schrift zu klein, können Sie die Schriftgröße in den Einstellungen anpassen."));
    }

    // ---------------------- Datum und Zahlen ----------------------

    private static String format(Calendar date, String pattern)
    {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date.getTime());
    }

    /** TT.MM.JJJJ, "" für <code>null</code> */
    public static String formatDate(Calendar date)
    {
        return format(date, "dd.MM.yyyy");
    }

    /** MM/JJJJ (z.B. für HU-Termine) */
    public static String formatDateShort(Calendar date)
    {
        return format(date, "MM/yyyy");
    }

    /** JJJJ-MM-TT: Speicherformat der Einstellungen */
    public static String formatIsoDate(Calendar date)
    {
        return format(date, "yyyy-MM-dd");
    }

    /** SS.MM (auch in Dateinamen verwendbar) */
    public static String formatTime(Calendar date)
    {
        return format(date, "HH.mm");
    }

    /** Liest ISO- oder deutsche Datumsangaben, mit oder ohne Uhrzeit; <code>null</code> wenn ungültig */
    public static Calendar parseDateTime(String text)
    {
        if (text == null)
        {
            return null;
        }
        String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
                "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm", "dd.MM.yyyy" };
        for (String pattern : patterns)
        {
            SimpleDateFormat parser = new SimpleDateFormat(pattern);
            parser.setLenient(false);
            try
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parser.parse(text.trim()));
                return calendar;
            }
            catch (ParseException ex)
            {
                // nächstes Format
            }
        }
        return null;
    }

    /** Schweizer Rundung auf 5 Rappen */
    public static BigDecimal roundToFiveCents(BigDecimal amount)
    {
        if (amount == null)
        {
            return null;
        }
        BigDecimal twenty = BigDecimal.valueOf(20);
        return amount.multiply(twenty).setScale(0, RoundingMode.HALF_UP).divide(twenty).setScale(2, RoundingMode.HALF_UP);
    }

    /** a + separator + b; ist ein Teil leer, nur der andere */
    public static String joinNonEmpty(String a, String separator, String b)
    {
        boolean hasA = a != null && !a.isEmpty();
        boolean hasB = b != null && !b.isEmpty();
        if (hasA && hasB)
        {
            return a + separator + b;
        }
        return hasA ? a : (hasB ? b : "");
    }

    /** Teilt eine Liste in Abschnitte von höchstens <code>size</code> Einträgen */
    public static ArrayList partition(List list, int size)
    {
        ArrayList parts = new ArrayList();
        for (int i = 0; i < list.size(); i += size)
        {
            parts.add(new ArrayList(list.subList(i, Math.min(list.size(), i + size))));
        }
        return parts;
    }

    /** Ist die Option mit dieser Nummer in der Liste gewählter Optionen enthalten? */
    public static boolean hasField(List options, int option)
    {
        return options != null && options.contains(Integer.valueOf(option));
    }

    // ---------------------- Lizenz ----------------------

    /**
     * Die Lizenzprüfung: <code>true</code>, wenn die Datenbank eine gültige Serien-Nr. der Vollversion
     * hält. Eine neue Datenbank ist nicht lizenziert.
     */
    public static boolean isLicensed(QueryResult db)
    {
        return db != null && isValidSerial(readSerial(db));
    }

    /** <code>true</code>, wenn das Kassen-Modul freigeschaltet ist (Vollversion und Modul-Lizenz); sonst nur die Test-Kasse */
    public static boolean checkDemoFeature()
    {
        return isLicensed(Main.getCachedDatabase()) && app.modules.ModuleAccess.hasCashDeskModule();
    }

    /** Vor dem Anlegen einer regulären Kasse: nur mit freigeschaltetem Kassen-Modul, sonst ein Hinweis */
    public static boolean confirmCreate(javafx.stage.Window owner)
    {
        if (checkDemoFeature())
        {
            return true;
        }
        system.tools.TMsg.info(owner, null, "Reguläre Kassen können nur mit einer Lizenz für das Kassen-Modul angelegt werden.",
                "In der Demo-Version steht die Test-Kasse zur Verfügung.");
        return false;
    }

    /** Name des eingestellten Bearbeiters (Optionen des Rechnungswesens), sonst der Benutzername des Systems */
    public static String loadUserName()
    {
        String name = Tools.codes.CodeLookup.getName(app.invoice.InvoiceSettings.getEditorId(), false);
        return name.isEmpty() ? System.getProperty("user.name") : name;
    }

    /** Das Office-Programm (soffice) zum Drucken; fehlt es, ein Fehler in <code>status</code> und <code>null</code> */
    public static java.nio.file.Path loadLibre(Status status)
    {
        File soffice = app.invoice.InvoiceSettings.getSofficeFile();
        if (soffice == null)
        {
            status.addError("LibreOffice (soffice) wurde nicht gefunden");
            return null;
        }
        return soffice.toPath();
    }

    /**
     * Prüft den Aufbau einer Serien-Nr. wie {@link Edition#decodeVersion}: 12 Zeichen Name, "X" und drei
     * Hex-Ziffern, deren Wert abzüglich der Zeichensumme des Namens die Edition (0..100) ergibt.
     */
    private static boolean isValidSerial(String serial)
    {
        if (serial == null || !serial.matches("[A-Za-z0-9]{12}X[0-9A-Fa-f]{3}"))
        {
            return false;
        }
        int sum = 0;
        for (byte b : serial.substring(0, 12).getBytes(StandardCharsets.US_ASCII))
        {
            sum += b;
        }
        int edition = Integer.parseInt(serial.substring(13), 16) - sum;
        return edition >= 0 && edition <= 100;
    }

    private static String readSerial(QueryResult db)
    {
        db.setSql("SELECT VAL FROM SETTINGS WHERE USERID=0 AND NAME='" + SERIAL_SETTING + "'");
        db.executeSql();
        if (!db.next2())
        {
            return null;
        }
        String serial = db.getText("VAL").replace("-", "").trim();
        return serial.isEmpty() ? null : serial;
    }

    /** Serien-Nr. der Vollversion aus der Programm-Datenbank, <code>null</code> ohne Lizenz */
    public static String getSerialNumber()
    {
        return readSerial(Main.getCachedDatabase());
    }

    /** <code>true</code>, wenn die Serien-Nr. der Lizenz eine der angegebenen ist (Funktionen einzelner Kunden) */
    public static boolean isAllowedUser2(String... serials)
    {
        String serial = getSerialNumber();
        return serial != null && java.util.Arrays.asList(serials).contains(serial);
    }

    /**
     * Lizenz freischalten: ist die Datenbank nicht lizenziert, wird eine Serien-Nr. abgefragt und beim
     * Lizenz-Server des Herstellers bestätigt; nur eine bestätigte Serien-Nr. wird gespeichert.
     *
     * @return <code>true</code>, wenn die Datenbank danach lizenziert ist
     */
    public static boolean checkLicenceDialog(Window owner)
    {
        if (isLicensed(Main.getCachedDatabase()))
        {
            return true;
        }
        String input = JOptionPane.showInputDialog(owner, "Serien-Nr. der Vollversion:", "Lizenz", JOptionPane.QUESTION_MESSAGE);
        if (input == null)
        {
            return false;
        }
        String serial = input.replace("-", "").trim();
        if (!isValidSerial(serial))
        {
            JOptionPane.showMessageDialog(owner, "Die Serien-Nr. ist ungültig.", "Lizenz", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        WebRequest request = new WebRequest(vendorUrl("checkSerial.php"));
        request.addParameter("serial", serial);
        request.addParameter("program", Main.getProductInfo().getShortName());
        MessageLog log = new MessageLog();
        String answer = request.post(log);
        if (answer == null || !answer.trim().startsWith("OK"))
        {
            JOptionPane.showMessageDialog(owner, "Die Serien-Nr. wurde vom Lizenz-Server nicht bestätigt.\n" + log.getMessages(),
                    "Lizenz", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        Settings.saveValue(SERIAL_SETTING, serial);
        Edition.saveVersion(serial);
        return true;
    }

    // ---------------------- Hersteller-Server ----------------------

    /** Adresse eines Skripts auf dem Hersteller-Server (start.ini: vendor_url), <code>null</code> ohne Einstellung */
    public static String vendorUrl(String script)
    {
        String base = AppStartup.getIniValue(VENDOR_URL_KEY);
        if (base == null || base.isBlank())
        {
            return null;
        }
        return base.endsWith("/") ? base + script : base + "/" + script;
    }

    /**
     * Sendet die Anfrage per POST und liest die Antwort als Tabelle: erste Zeile Spaltennamen, dann
     * Datenzeilen, Trenner ';'.
     *
     * @return Zeilen als Spaltenname → Wert; <code>null</code> bei Fehlern (im Log vermerkt)
     */
    public static List<Map<String, String>> postRequest(String url, MessageLog log)
    {
        String body = new WebRequest(url).post(log);
        if (body == null)
        {
            return null;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        try (CSVReader reader = new CSVReader(new StringReader(body), ';'))
        {
            String[] header = reader.readNext();
            String[] line;
            while (header != null && (line = reader.readNext()) != null)
            {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length && i < line.length; i++)
                {
                    row.put(header[i].trim(), line[i]);
                }
                rows.add(row);
            }
        }
        catch (Exception ex)
        {
            log.add("Antwort nicht lesbar: " + ex);
            return null;
        }
        return rows;
    }

    // ---------------------- Kontakte ----------------------

    public static Contact loadContact(int contactId)
    {
        return Contact.findById(contactId);
    }

    public static ArrayList findContactsByNumber(String number)
    {
        return Contact.findByNumber(number);
    }

    public static ArrayList listAllContacts()
    {
        return Contact.listAll();
    }

    /** Kontakte zu einer Liste von Kontakt-IDs */
    public static ArrayList listContacts(ArrayList contactIds)
    {
        return Contact.findByIds(contactIds);
    }

    // ---------------------- eigene Firmendaten ----------------------

    /** Ein Feld der eigenen Firmendaten (Einstellung "Firma_" + Feldname), "" wenn nicht gesetzt */
    public static String createMultiDbFolder(CompanyField field)
    {
        String value = Settings.getString("Firma_" + field.name());
        return value == null ? "" : value;
    }

    /** Speichert ein Feld der eigenen Firmendaten (Einstellung "Firma_" + Feldname) */
    public static void setCompanyField(CompanyField field, String value)
    {
        Settings.put("Firma_" + field.name(), value == null ? "" : value.trim());
    }

    /** Absender für Vorlagen: Adressblock der eigenen Daten, sonst Name, Straße, PLZ Ort untereinander */
    public static String getSenderText()
    {
        String block = createMultiDbFolder(CompanyField.adresse);
        if (!block.isBlank())
        {
            return block.trim();
        }
        String text = joinNonEmpty(createMultiDbFolder(CompanyField.name), "\n", createMultiDbFolder(CompanyField.nameZusatz));
        text = joinNonEmpty(text, "\n", createMultiDbFolder(CompanyField.strasse));
        return joinNonEmpty(text, "\n", joinNonEmpty(createMultiDbFolder(CompanyField.plz), " ", createMultiDbFolder(CompanyField.ort)));
    }

    /** Absender einzeilig (für die Absenderzeile im Fensterkuvert) */
    public static String getSenderTextShort()
    {
        return String.join(" - ", getSenderText().split("\\s*\n\\s*"));
    }

    /** Stellt Land und Sprache des Programms auf das Land mit diesem (deutschen) Namen ein */
    public static void setDefaultCountry(String countryName)
    {
        for (Locale locale : Locale.getAvailableLocales())
        {
            if (locale.getLanguage().equals("de") && locale.getVariant().isEmpty() && locale.getScript().isEmpty()
                    && locale.getDisplayCountry(Locale.GERMAN).equalsIgnoreCase(countryName))
            {
                AppStartup.setLocale(locale);
                return;
            }
        }
    }

    // ---------------------- Datenbank ----------------------

    /** Erster Wert der ersten Zeile als Zahl (z.B. SELECT COUNT...); ohne Verbindung die Programm-Datenbank */
    public static int countRows(QueryResult db, String sql)
    {
        if (db == null)
        {
            db = Main.getCachedDatabase();
        }
        db.setSql(sql);
        db.executeSql();
        if (!db.next2())
        {
            return 0;
        }
        Object value = db.getObject(1);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static void deleteRecord(String table, int id)
    {
        Main.getCachedDatabase().runStatement("DELETE FROM " + table + " WHERE ID=" + id);
    }

    /** Öffnet die Nachschlage-Datenbank der Fahrzeugtypen (KFZ.FDB); <code>null</code> wenn nicht möglich */
    public static QueryResult openKfzDatabase()
    {
        QueryResult db = new QueryResult();
        db.setUrl(AppConfig.buildDbUrl("KFZ.FDB"));
        db.setCredentials(AppConfig.getDbUser(), AppConfig.getDbPassword());
        return db.connect(new Status()) ? db : null;
    }

    /** Öffnet die Nachschlage-Datenbank der Banken (BANKEN.FDB); <code>null</code> wenn nicht möglich */
    public static QueryResult openBankDatabase()
    {
        return openLookupDatabase("BANKEN.FDB");
    }

    /** Öffnet die Orts-Datenbank eines Landes (GEONAME_&lt;ISO2&gt;.FDB); <code>null</code> wenn es keine gibt */
    public static QueryResult openGeoDatabase(String countryCode)
    {
        return openLookupDatabase("GEONAME_" + countryCode.toUpperCase() + ".FDB");
    }

    private static QueryResult openLookupDatabase(String fileName)
    {
        QueryResult db = new QueryResult();
        db.setUrl(AppConfig.buildDbUrl(fileName));
        db.setCredentials(AppConfig.getDbUser(), AppConfig.getDbPassword());
        return db.connect(new Status()) ? db : null;
    }

    /** IDs einer Artikel-Kategorie und aller ihrer Unterkategorien */
    public static ArrayList getCategoryIdsWithChildren(int categoryId)
    {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(categoryId);
        QueryResult db = Main.getCachedDatabase();
        for (int i = 0; i < ids.size(); i++)
        {
            db.setSql("SELECT ID FROM R_ARTIKEL_KATEGORIEN WHERE ID_PARENT=" + ids.get(i));
            db.executeSql();
            ArrayList<Integer> children = new ArrayList<>();
            while (db.next2())
            {
                children.add(db.getIntValue("ID"));
            }
            children.removeAll(ids);
            ids.addAll(children);
        }
        return ids;
    }

    /**
     * Pfad einer Artikel-Kategorie ("Oberkategorie / Kategorie"); <code>null</code> ohne Kategorie
     *
     * @param withParents mit den übergeordneten Kategorien, sonst nur ihr Name
     */
    public static String getCategoryPath(int categoryId, boolean withParents)
    {
        String path = null;
        QueryResult db = Main.getCachedDatabase();
        ArrayList<Integer> seen = new ArrayList<>();
        while (categoryId > 0 && !seen.contains(categoryId))
        {
            seen.add(categoryId);
            db.runStatement("SELECT ID_PARENT, BEZEICHNUNG FROM R_ARTIKEL_KATEGORIEN WHERE ID=" + categoryId);
            if (!db.next2())
            {
                break;
            }
            path = joinNonEmpty(db.getText("BEZEICHNUNG"), " / ", path);
            categoryId = withParents ? db.getIntValue("ID_PARENT") : 0;
        }
        return path;
    }

    /** Auswahl-Einträge ({@link ComboBoxUtil}) der Kategorie eines Artikels für Kategorie-Sonderpreise; leer ohne Kategorie */
    public static ArrayList getGroupItems(int categoryId)
    {
        ArrayList<ComboBoxUtil> items = new ArrayList<>();
        String path = getCategoryPath(categoryId, true);
        if (path != null)
        {
            items.add(new ComboBoxUtil(categoryId, "Kategorie " + path));
        }
        return items;
    }

    /** Alle Kontakte als Auswahl-Einträge ({@link ComboBoxUtil}), nach Namen sortiert; mit withNumber steht die Kunden-Nr. davor */
    public static ArrayList listContacts(boolean withNumber)
    {
        return contactItems(Contact.listAll(), withNumber);
    }

    /** Kontakte (als {@link ComboBoxUtil}), in deren Belegen der Artikel vorkommt */
    public static ArrayList getContactItems(int articleId)
    {
        ArrayList ids = loadIntIdList("SELECT DISTINCT D.ID_KONTAKT FROM R_POSITIONEN P JOIN R_DOKUMENTE D ON D.ID=P.ID_DOKUMENT"
                + " WHERE P.ID_ARTIKEL=" + articleId + " AND D.ID_KONTAKT IS NOT NULL");
        return contactItems(ids.isEmpty() ? ids : listContacts(ids), true);
    }

    private static ArrayList contactItems(List contacts, boolean withNumber)
    {
        ArrayList<ComboBoxUtil> items = new ArrayList<>();
        for (Object o : contacts)
        {
            Contact contact = (Contact) o;
            String name = contact.describe(true, false);
            items.add(new ComboBoxUtil(contact.id, withNumber ? joinNonEmpty(contact.number, " - ", name) : name));
        }
        items.sort((a, b) -> String.valueOf(a.text).compareToIgnoreCase(String.valueOf(b.text)));
        return items;
    }

    /** Ganzzahlen der ersten Spalte einer Abfrage (z.B. IDs) */
    public static ArrayList loadIntIdList(String sql)
    {
        ArrayList<Integer> ids = new ArrayList<>();
        QueryResult db = Main.getCachedDatabase();
        db.runStatement(sql);
        while (db.next2())
        {
            ids.add(db.getIntValue(1));
        }
        return ids;
    }

    // ---------------------- Objekte und Touren (Hausmeister-Editionen) ----------------------

    /** Was beim Löschen eines Datensatzes der Tabelle an ihm hängt: Anweisungen, denen seine ID angehängt wird */
    private static final String[][] REFERENCES = {
        { "R_HM_OBJEKTE", "DELETE FROM R_HM_MIETER WHERE ID_OBJEKT=" },
        { "R_HM_OBJEKTE", "DELETE FROM R_HM_AUFTRAEGE WHERE ID_OBJEKT=" },
        { "R_HM_OBJEKTE", "DELETE FROM R_HM_STRECKEN WHERE ID_OBJEKT2=" },
        { "R_HM_OBJEKTE", "DELETE FROM R_HM_STRECKEN WHERE ID_OBJEKT1=" },
        { "R_HM_OBJEKTE", "UPDATE R_POSITIONEN SET ID_OBJEKT=NULL WHERE ID_OBJEKT=" } };

    /** Entfernt, was am gelöschten Datensatz der Tabelle hängt (beim Objekt: Mieter, Aufträge, Entfernungen, Zuordnung der Belegpositionen) */
    public static void removeReferences(String table, int id)
    {
        for (String[] reference : REFERENCES)
        {
            if (reference[0].equals(table))
            {
                Main.getCachedDatabase().runStatement(reference[1] + id);
            }
        }
    }

    /** true, wenn beide Zeitpunkte auf denselben Kalendertag fallen */
    public static boolean isSameDay(Calendar first, Calendar second)
    {
        return first != null && second != null && formatIsoDate(first).equals(formatIsoDate(second));
    }

    /** Eigener Standort (Straße, PLZ Ort der eigenen Daten) als Start und Ziel der Touren; "" wenn nicht erfasst */
    public static String getHomeLocation()
    {
        return joinNonEmpty(createMultiDbFolder(CompanyField.strasse), " ",
                joinNonEmpty(createMultiDbFolder(CompanyField.plz), " ", createMultiDbFolder(CompanyField.ort))).trim();
    }

    /** Druckt die Tour mit der Vorlage Touren/Tour.odt (Kopfdaten und eine Tabellenzeile je Termin) */
    public static File printTour(app.planning.model.Tour tour)
    {
        if (tour == null)
        {
            return null;
        }
        app.printing.documents.OdtDocument document = app.print.DocumentPrinter.openTemplate("Touren", "Tour.odt");
        if (document == null)
        {
            return null;
        }
        document.setField("Bezeichnung", tour.title);
        document.setField("Beginn", formatDate(tour.start) + " " + formatTime(tour.start));
        document.setField("Mitarbeiter", tour.getEmployees());
        document.setField("Bemerkungen", tour.remarks);
        document.setField("Zeitaufwand", Tools.dates.DateShifter.formatMinutes(tour.getTotalMinutes()));
        if (document.selectTable("Termin"))
        {
            for (app.planning.model.Appointment appointment : tour.getItems())
            {
                document.setCell("Termin", appointment.getDateText());
                document.setCell("Dauer", Tools.dates.DateShifter.formatMinutes(appointment.getDuration()));
                document.setCell("Text", appointment.toString());
                document.nextRow();
            }
        }
        return document.export("Tour-" + tour.id, true, false, null);
    }
}
