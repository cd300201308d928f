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
import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;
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

import javax.swing.DefaultComboBoxModel;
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
        // Options are split at line breaks, e.g. "Öffnen\nSchließen" with cancel gives three
        // buttons, "Abbrechen" last.
        List<String> labels = new ArrayList<>(List.of(options.split("\n")));
        if (cancel)
        {
            labels.add("Abbrechen");
        }
        Object[] buttons = labels.toArray();
        int choice = JOptionPane.showOptionDialog(WaitCursor.getMainFrame(), message, titleOr(title),
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons,
                buttons[Math.max(0, Math.min(defaultOption, buttons.length - 1))]);
        // "Abbrechen" is the last button, so choosing it returns -1, the same as closing the
        // dialog.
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
        // Indices follow the order of the options text: 0 opens the file, 1 the folder, 2 closes.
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
        // The flag is saved before the message, so the hint appears only once.
        Settings.put(shownSetting, Boolean.TRUE);
        // This runs on the JavaFX thread while the message is a Swing dialog, so it is handed to
        // the Swing thread.
        SwingUtilities.invokeLater(() -> showMessage("Bildschirm-Skalierung",
                "Ihr Bildschirm verwendet eine Skalierung (z.B. bei 4K-Auflösung).\n"
                + "Ist die Schrift zu klein, können Sie die Schriftgröße in den Einstellungen anpassen."));
    }

    // ---------------------- Datum und Zahlen ----------------------

    private static String format(Calendar date, String pattern)
    {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe.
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

    /** SS:MM */
    public static String formatTime(Calendar date)
    {
        return format(date, "HH:mm");
    }

    /** Liest ISO- oder deutsche Datumsangaben, mit oder ohne Uhrzeit; <code>null</code> wenn ungültig */
    public static Calendar parseDateTime(String text)
    {
        if (text == null)
        {
            return null;
        }
        // Patterns with a time come first. parse does not have to consume the whole text, so
        // "yyyy-MM-dd" first would drop the time of "2024-05-01 10:30".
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
        // Multiply by 20, round to a whole number, then divide: 1.23 → 24.6 → 25 → 1.25, and 1.22
        // → 24.4 → 24 → 1.20. Dividing an integer by 20 always terminates, so divide needs no
        // scale.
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
        // size must be positive. The last part may be shorter, e.g. 5 entries with size 2 give
        // parts of 2, 2 and 1.
        for (int i = 0; i < list.size(); i += size)
        {
            // subList is a view, so each part is copied to stay independent of the source list.
            parts.add(new ArrayList(list.subList(i, Math.min(list.size(), i + size))));
        }
        return parts;
    }

    /** Ist die Option mit dieser Nummer in der Liste gewählter Optionen enthalten? */
    public static boolean hasField(List options, int option)
    {
        // Integer.valueOf makes contains compare by value against Integer entries.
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
        // An empty editor name falls back to the system user name.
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
        // The hex part minus the ASCII byte sum of the 12 name characters must lie between 0 and
        // 100.
        int edition = Integer.parseInt(serial.substring(13), 16) - sum;
        return edition >= 0 && edition <= 100;
    }

    private static String readSerial(QueryResult db)
    {
        db.setSql("SELECT VAL FROM SETTINGS WHERE USERID=0 AND NAME='" + SERIAL_SETTING + "'");
        db.executeSql();
        // No row means no serial, which counts as unlicensed.
        if (!db.next2())
        {
            return null;
        }
        // Dashes are removed so a serial stored with group separators compares equal to one
        // without.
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
        // This is an exact comparison after dash removal, so the listed serials must be given
        // without dashes.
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
        // The format is checked locally before the license server is asked.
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
        // Only an answer starting with "OK" confirms the serial. A null answer means the request
        // failed, and the log messages are shown.
        if (answer == null || !answer.trim().startsWith("OK"))
        {
            JOptionPane.showMessageDialog(owner, "Die Serien-Nr. wurde vom Lizenz-Server nicht bestätigt.\n" + log.getMessages(),
                    "Lizenz", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The serial is saved only after the server confirms it.
        Settings.saveValue(SERIAL_SETTING, serial);
        Edition.saveVersion(serial);
        return true;
    }

    /** Setzt die Lizenz zurück (Programmversion wechseln): die Serien-Nr. wird aus der Datenbank entfernt */
    public static void resetLicense()
    {
        Main.getCachedDatabase().runStatement("DELETE FROM SETTINGS WHERE USERID=0 AND NAME='" + SERIAL_SETTING + "'");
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
        // Exactly one slash goes between base and script, whether or not the base ends with "/".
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
        // The ';' separator is used; quoted fields are handled by opencsv.
        try (CSVReader reader = new CSVReader(new StringReader(body), ';'))
        {
            String[] header = reader.readNext();
            String[] line;
            // Without a header line (empty body) the result is an empty list, not null.
            while (header != null && (line = reader.readNext()) != null)
            {
                Map<String, String> row = new LinkedHashMap<>();
                // Short lines leave later columns out of the map; values beyond the header are
                // dropped.
                for (int i = 0; i < header.length && i < line.length; i++)
                {
                    // Header names are trimmed; values are kept as read.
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
        // An unset setting gives "", so callers can join values without null checks.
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
        // A stored address block takes precedence over the single fields.
        if (!block.isBlank())
        {
            return block.trim();
        }
        String text = joinNonEmpty(createMultiDbFolder(CompanyField.name), "\n", createMultiDbFolder(CompanyField.nameZusatz));
        text = joinNonEmpty(text, "\n", createMultiDbFolder(CompanyField.strasse));
        // Postcode and town share a line, e.g. "12345" and "Stadt" give "12345 Stadt". Empty parts
        // leave no empty lines.
        return joinNonEmpty(text, "\n", joinNonEmpty(createMultiDbFolder(CompanyField.plz), " ", createMultiDbFolder(CompanyField.ort)));
    }

    /** Absender einzeilig (für die Absenderzeile im Fensterkuvert) */
    public static String getSenderTextShort()
    {
        // Lines are joined with " - ", and spaces around the breaks are dropped, e.g. "A\nB-Str.
        // 1" gives "A - B-Str. 1".
        return String.join(" - ", getSenderText().split("\\s*\n\\s*"));
    }

    /** Stellt Land und Sprache des Programms auf das Land mit diesem (deutschen) Namen ein */
    public static void setDefaultCountry(String countryName)
    {
        for (Locale locale : Locale.getAvailableLocales())
        {
            // Only German locales without variant or script are considered, matched by German
            // country name, e.g. "Schweiz". An unknown name changes nothing.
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
        // No row, NULL or a non-numeric value gives 0. Number covers Integer, Long and BigDecimal
        // results of COUNT.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static void deleteRecord(String table, int id)
    {
        Main.getCachedDatabase().runStatement("DELETE FROM " + table + " WHERE ID=" + id);
    }

    /**
     * Druckt die Objekte mit der Vorlage: je Objekt eine Zeile der Tabelle, deren Platzhalter wie die öffentlichen
     * Felder der Objekte heißen (z.B. &lt;name&gt;), und zeigt das Ergebnis an
     */
    public static void print(File template, List items)
    {
        app.printing.documents.OdtDocument document = app.print.DocumentPrinter.openTemplate(template);
        if (document == null || items.isEmpty())
        {
            return;
        }
        // The public fields of the first item's class define the columns, so all items should
        // share that class.
        java.lang.reflect.Field[] fields = items.get(0).getClass().getFields();
        StringBuilder names = new StringBuilder();
        for (java.lang.reflect.Field f : fields)
        {
            names.append(names.length() == 0 ? "" : ",").append(f.getName());
        }
        document.selectTable(names.toString());
        for (Object item : items)
        {
            for (java.lang.reflect.Field f : fields)
            {
                try
                {
                    Object value = f.get(item);
                    if (value instanceof Calendar)
                    {
                        value = Tools.dates.DateShifter.format((Calendar) value);
                    }
                    // Only text and numbers are written; null and other types leave the cell
                    // empty.
                    if (value instanceof String || value instanceof Number)
                    {
                        document.setCell(f.getName(), value.toString());
                    }
                }
                catch (IllegalAccessException e)
                {
                    // nicht lesbare Felder bleiben leer
                }
            }
            // Every item gets a row, even one without written cells.
            document.nextRow();
        }
        document.display();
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
        // The country code is uppercased, e.g. "de" gives GEONAME_DE.FDB.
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
        // The list grows while it is walked; the index loop avoids a
        // ConcurrentModificationException and visits the tree breadth-first.
        for (int i = 0; i < ids.size(); i++)
        {
            db.setSql("SELECT ID FROM R_ARTIKEL_KATEGORIEN WHERE ID_PARENT=" + ids.get(i));
            db.executeSql();
            ArrayList<Integer> children = new ArrayList<>();
            while (db.next2())
            {
                children.add(db.getIntValue("ID"));
            }
            // Removing known IDs prevents duplicates and endless loops if categories form a cycle.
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
        // seen stops the walk on a cycle. It also ends at ID 0 or below, or at a missing row.
        while (categoryId > 0 && !seen.contains(categoryId))
        {
            seen.add(categoryId);
            db.runStatement("SELECT ID_PARENT, BEZEICHNUNG FROM R_ARTIKEL_KATEGORIEN WHERE ID=" + categoryId);
            if (!db.next2())
            {
                break;
            }
            // Parents are put in front, giving e.g. "Werkzeug / Bohrer".
            path = joinNonEmpty(db.getText("BEZEICHNUNG"), " / ", path);
            // Without withParents the loop ends after the category's own name.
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
        // An empty ID list skips the lookup and gives an empty result.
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
        // Sorting is by displayed text ignoring case; with withNumber that means by customer
        // number.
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

    // ---------------------- ebay (Trading-API über das ebay-SDK) ----------------------

    /** Schritt 1 der ebay-Anmeldung: Session-ID zum RuName des Accounts; <code>null</code> bei Fehlern (in <code>status</code>) */
    public static String fetchSessionId(newmod.ebay.EbayAccount account, Status status)
    {
        com.ebay.sdk.call.GetSessionIDCall call = new com.ebay.sdk.call.GetSessionIDCall(ebayAppContext(account));
        call.setRuName(account.getRuName());
        try
        {
            return call.getSessionID();
        }
        catch (Exception ex)
        {
            status.addError("Session-ID nicht erhalten: " + ex.getMessage());
            return null;
        }
        finally
        {
            // Warnings are logged both after success and after failure.
            closeCall(call);
        }
    }

    /** Letzter Schritt der ebay-Anmeldung: Token zur bestätigten Session-ID holen und mit Ablaufzeitpunkt im Account speichern */
    public static boolean requestToken(newmod.ebay.EbayAccount account, String sessionId, Status status)
    {
        com.ebay.sdk.call.FetchTokenCall call = new com.ebay.sdk.call.FetchTokenCall(ebayAppContext(account));
        call.setSessionID(sessionId);
        try
        {
            account.token = call.fetchToken();
            account.tokenExpires = system.tools.TCal.toZonedDateTime(call.getHardExpirationTime());
            return account.save(newmod.ebay.EbayModule.accountClass, status);
        }
        catch (Exception ex)
        {
            status.addError("Token nicht erhalten: " + ex.getMessage());
            return false;
        }
        finally
        {
            closeCall(call);
        }
    }

    /** Verbindung mit den Programm-Schlüsseln des Accounts (für die Anmeldung, noch ohne Token) */
    private static com.ebay.sdk.ApiContext ebayAppContext(newmod.ebay.EbayAccount account)
    {
        com.ebay.sdk.ApiContext context = account.buildApiContext();
        com.ebay.sdk.ApiAccount keys = new com.ebay.sdk.ApiAccount();
        keys.setApplication(account.getAppId());
        keys.setDeveloper(account.getDevId());
        keys.setCertificate(account.getCertId());
        context.getApiCredential().setApiAccount(keys);
        return context;
    }

    /** Verbindungstest (Zeitanfrage): die ebay-Zeit als ZonedDateTime, sonst der aufgetretene Fehler (Exception) */
    public static Object testConnection(newmod.ebay.EbayAccount account, Status status)
    {
        com.ebay.sdk.ApiContext context = account.createApiContext(status);
        if (context == null)
        {
            // The error is returned rather than thrown; callers tell success from failure by the
            // result's type.
            return new IllegalStateException(status.getErrorString());
        }
        com.ebay.sdk.call.GeteBayOfficialTimeCall call = new com.ebay.sdk.call.GeteBayOfficialTimeCall(context);
        try
        {
            return system.tools.TCal.toZonedDateTime(call.geteBayOfficialTime());
        }
        catch (Exception ex)
        {
            status.addError(ex.getMessage());
            return ex;
        }
        finally
        {
            closeCall(call);
        }
    }

    /** Beendet einen ebay-Aufruf: Warnungen in der Antwort werden protokolliert */
    public static void closeCall(com.ebay.sdk.ApiCall call)
    {
        if (call != null && call.hasWarning())
        {
            // The whole response XML is logged at WARN level.
            org.apache.log4j.Logger.getLogger(com.ebay.sdk.ApiCall.class).warn(call.getResponseXml());
        }
    }

    /** Verkauf abschließen: die Transaktion bei ebay als versendet melden und den Versand-Zeitpunkt speichern */
    public static void completeSale(newmod.ebay.EbayAccount account, newmod.ebay.EbayOrder order,
            newmod.ebay.EbayTransaction transaction, Status status)
    {
        com.ebay.sdk.ApiContext context = account == null ? null : account.createApiContext(status);
        if (context == null)
        {
            return;
        }
        com.ebay.sdk.call.CompleteSaleCall call = new com.ebay.sdk.call.CompleteSaleCall(context);
        call.setOrderID(order.orderId);
        call.setItemID(transaction.itemId);
        call.setTransactionID(transaction.transactionId);
        call.setShipped(Boolean.TRUE);
        try
        {
            call.completeSale();
            // The shipped time is set only once completeSale returns without an exception.
            transaction.shippedTime = java.time.ZonedDateTime.now();
            order.shippedTime = transaction.shippedTime;
            // The order is saved only after its transaction was saved.
            if (transaction.save(newmod.ebay.EbayModule.accountClass, status) && order.save(newmod.ebay.EbayModule.accountClass, status))
            {
                status.addInfo("Verkauf abgeschlossen: " + order.userId + " - " + transaction.title);
            }
        }
        catch (Exception ex)
        {
            status.addError("Verkauf " + order.orderId + " nicht abgeschlossen: " + ex.getMessage());
        }
        finally
        {
            closeCall(call);
        }
    }

    /**
     * Rechnung aus einer ebay-Bestellung wie beim CSV-Import ({@link app.billing.OrderItem#saveOrder}): Käufer als Kontakt,
     * je Transaktion eine Position, Versandkosten; die Bestellung erhält die Rechnung, jede Transaktion ihre Position.
     */
    public static void generateInvoice(java.util.UUID orderUuid, Status status)
    {
        newmod.ebay.EbayOrder order = newmod.ebay.EbayOrder.loadByUuid(orderUuid, status);
        if (order == null || order.invoiceId != null)
        {
            // A set invoiceId means the order is already billed, so repeated calls never create a
            // second invoice.
            return; // bereits abgerechnet
        }
        ArrayList<newmod.ebay.EbayTransaction> transactions = newmod.ebay.EbayTransaction.loadByOrderUuid(orderUuid, status);
        if (transactions == null || transactions.isEmpty())
        {
            status.addError("Bestellung " + order.orderId + " enthält keine Artikel");
            return;
        }
        // With a buyer street the billing address is used and the shipping address becomes the
        // delivery address.
        boolean billing = !system.tools.TString.isEmpty(order.buyerStreet);
        String country = billing ? order.buyerCountryCode : order.shippingCountryCode;
        app.billing.OrderItem.initCache();
        app.billing.OrderItem first = null;
        for (newmod.ebay.EbayTransaction tr : transactions)
        {
            app.billing.OrderItem item = new app.billing.OrderItem();
            item.customerNumber = order.orderId;
            item.nickname = order.userId;
            item.email = system.tools.TString.getFirstData(order.email, order.staticAlias);
            item.name = system.tools.TString.getFirstData(
                    system.tools.TString.concat(order.buyerFirstName, " ", order.buyerLastName, null), order.shippingName);
            // Anschrift in den Feldern des CSV-Imports: lastName = Straße, firstName = PLZ, street = Ort, city = Land
            item.lastName = billing ? order.buyerStreet : order.shippingStreet1;
            item.company = billing ? null : order.shippingStreet2;
            item.firstName = billing ? order.buyerPostalCode : order.shippingPostalCode;
            item.street = billing ? order.buyerCityName : order.shippingCityName;
            // Germany and a missing code give an empty country; others get the German name, e.g.
            // "AT" gives "Österreich".
            item.city = system.tools.TString.isEmpty(country) || "DE".equals(country) ? ""
                    : new Locale("", country).getDisplayCountry(Locale.GERMAN);
            if (billing)
            {
                item.shippingLastName = order.shippingStreet1;
                item.shippingCompany = system.tools.TString.concat(order.shippingName, ", ", order.shippingStreet2, null);
                item.shippingFirstName = order.shippingPostalCode;
                item.shippingStreet = order.shippingCityName;
                item.shippingCity = item.city;
            }
            item.articleName = tr.title;
            item.articleDetails = tr.variation;
            item.findArticleByNumber(tr.sku);
            item.quantity = BigDecimal.valueOf(tr.quantity);
            item.unitPrice = tr.price;
            BigDecimal vat = app.invoice.InvoiceSettings.getStandardVatFactor();
            item.taxRate = vat == null ? BigDecimal.ZERO : vat;
            item.setPaymentMethod(order.paymentMethod == null ? null : order.paymentMethod.replace("_", ""));
            item.startDate = system.tools.TCal.toCalendar(order.createdTime);
            item.documentDate = item.startDate;
            item.dueDate = system.tools.TCal.toCalendar(order.paidTime);
            item.endDate = system.tools.TCal.toCalendar(order.shippedTime);
            item.shippingProvider = order.shippingServiceSelected;
            item.reference = tr.shippingTrackingNumber;
            // The first transaction becomes the main item and carries the shipping cost once; the
            // rest become its sub-items.
            if (first == null)
            {
                first = item;
                item.shippingPrice = order.shippingCost == null ? BigDecimal.ZERO : order.shippingCost;
            }
            else
            {
                item.isMultiPurchase = true;
                first.addSubItem(item);
            }
        }
        // first is set here because the transaction list is not empty.
        first.saveOrder(1, order.paidTime != null, false);

        // die neue Rechnung (höchste ID mit der Order-ID als Zeichen) und ihre Positionen der Reihe nach zuordnen
        app.billing.Document2 invoice = null;
        for (Object doc : app.billing.Document2.findByMark(order.orderId))
        {
            // The highest ID carrying the order ID is taken as the newest invoice.
            if (invoice == null || ((app.billing.Document2) doc).id > invoice.id)
            {
                invoice = (app.billing.Document2) doc;
            }
        }
        if (invoice == null)
        {
            status.addError("Rechnung für Bestellung " + order.orderId + " wurde nicht gespeichert");
            return;
        }
        ArrayList positions = app.billing.InvoiceItem.findByDocument(invoice.id, false, false);
        system.db.Conn con = system.db.Dbcp.getCon(newmod.ebay.EbayModule.accountClass, status);
        if (con == null)
        {
            return;
        }
        try
        {
            con.exec("UPDATE ebay_orders SET id_rechnung = ?, m_invoice_created = ? WHERE uuid = ?",
                    List.of(invoice.id, java.time.ZonedDateTime.now(), order.uuid), status);
            // Transactions and positions are paired by their order in the lists, up to the shorter
            // one.
            for (int i = 0; i < transactions.size() && i < positions.size(); i++)
            {
                con.exec("UPDATE ebay_transactions SET id_position = ? WHERE uuid = ?",
                        List.of(((app.billing.InvoiceItem) positions.get(i)).id, transactions.get(i).uuid), status);
            }
        }
        finally
        {
            // The connection is closed even if an update fails.
            con.close();
        }
        status.addInfo("Rechnung " + invoice.number + " erstellt für " + order.userId);
    }

    // ---------------------- Erinnerungen an Termine (Kalender) ----------------------

    /** Termine, an die noch erinnert wird (Zeiträume, Jahrestage, Einzeltermine) */
    private static final List<app.appointment.Appointment> reminders = new ArrayList<>();

    /** Schon angezeigte Erinnerungen ("Typ:ID"), jede wird nur einmal gezeigt */
    private static final java.util.Set<String> shownReminders = new java.util.HashSet<>();

    private static java.util.Timer reminderTimer;

    /** Startet nach dem Programmstart (verzögert) die Erinnerungen an fällige Termine */
    public static void startReminders()
    {
        Thread thread = new Thread(new DelayedStartup(), "Terminerinnerungen");
        // A daemon thread does not keep the program alive on exit.
        thread.setDaemon(true);
        thread.start();
    }

    /** Lädt die Termine aus den Kalender-Sichten; Jahrestage zählen an ihrem nächsten Jahrestag */
    public static synchronized void loadReminderEntries()
    {
        reminders.clear();
        // A separate connection is used because this runs in the background; it is closed at the
        // end.
        QueryResult rs = Main.getDatabase().duplicate();   // eigene Abfrage: läuft im Hintergrund
        rs.runStatement("SELECT ID, STARTDATE, ENDDATE, REMINDDAYS FROM DATE_VIEW_DATEINTERVAL");
        while (rs.next2())
        {
            // Types 1 (interval), 2 (anniversary) and 3 (single date) also make up the key
            // "type:ID" of shown reminders.
            addReminder(1, rs.getIntValue("ID"), rs.getCalendarTimestamp("STARTDATE"), rs.getCalendarTimestamp("ENDDATE"), rs.getIntValue("REMINDDAYS"));
        }
        rs.runStatement("SELECT ID, ANNIVERSARYDATE, REMINDDAYS FROM DATE_VIEW_ANNIVERSARY");
        Calendar today = Calendar.getInstance();
        // today has no time, so an anniversary falling today still counts as coming.
        Tools.dates.DateShifter.clearTime(today);
        while (rs.next2())
        {
            Calendar date = rs.getCalendarDate("ANNIVERSARYDATE");
            if (date == null)
            {
                continue;
            }
            // The anniversary moves to the current year, or to the next one if it has already
            // passed.
            date.set(Calendar.YEAR, today.get(Calendar.YEAR));
            if (date.before(today))
            {
                date.add(Calendar.YEAR, 1);
            }
            addReminder(2, rs.getIntValue("ID"), date, null, rs.getIntValue("REMINDDAYS"));
        }
        rs.runStatement("SELECT ID, STARTDATE, REMINDDAYS FROM DATE_VIEW_SINGLEDATE");
        while (rs.next2())
        {
            addReminder(3, rs.getIntValue("ID"), rs.getCalendarTimestamp("STARTDATE"), null, rs.getIntValue("REMINDDAYS"));
        }
        try
        {
            rs.getConnection().close();
        }
        catch (Exception ignored)
        {
        }
    }

    /** Die Termine, an die noch erinnert wird, nach Beginn geordnet (lädt sie neu) */
    public static synchronized List<app.appointment.Appointment> getReminderEntries()
    {
        loadReminderEntries();
        List<app.appointment.Appointment> entries = new ArrayList<>(reminders);
        // A sorted copy is returned, so callers cannot change the shared list.
        entries.sort((a, b) -> a.startDate.compareTo(b.startDate));
        return entries;
    }

    /** Termin ohne Ende gilt bis zum Ende seines Tages; erinnert wird <code>days</code> Tage vor Beginn */
    private static void addReminder(int type, int id, Calendar start, Calendar end, int days)
    {
        if (start == null)
        {
            return;
        }
        app.appointment.Appointment appointment = new app.appointment.Appointment();
        appointment.type = type;
        appointment.referenceId = id;
        appointment.startDate = start;
        if (end == null)
        {
            // Without an end the appointment lasts until 23:59:59.999 of its start day, i.e. next
            // midnight minus 1 ms.
            end = (Calendar) start.clone();
            Tools.dates.DateShifter.clearTime(end);
            end.add(Calendar.DAY_OF_MONTH, 1);
            end.add(Calendar.MILLISECOND, -1);
        }
        appointment.endDate = end;
        // A negative number of days counts as 0, so the reminder falls on the start.
        appointment.reminderDate = Tools.dates.DateShifter.shift(start, -Math.max(0, days), Calendar.DAY_OF_MONTH);
        if (!appointment.isOver(0L))
        {
            reminders.add(appointment);
        }
    }

    /** Entfernt vorbeigegangene Termine und zeigt die Erinnerung an jedem Termin, dessen Erinnerungszeit gekommen ist */
    public static void scheduleDueReminders()
    {
        List<app.appointment.Appointment> due = new ArrayList<>();
        // The lock is held only while the list is read; dialogs are shown outside it.
        synchronized (AppActions.class)
        {
            long now = System.currentTimeMillis();
            reminders.removeIf(a -> a.isOver(now));
            for (app.appointment.Appointment a : reminders)
            {
                if (a.reminderDate.getTimeInMillis() <= now)
                {
                    due.add(a);
                }
            }
        }
        for (app.appointment.Appointment a : due)
        {
            showReminderDialog(a);
        }
    }

    /** Stellt für die Termine, deren Erinnerungszeit noch kommt, je einen Timer */
    public static synchronized void scheduleReminderTimers()
    {
        if (reminderTimer != null)
        {
            // The old timer is cancelled so rescheduling does not duplicate tasks.
            reminderTimer.cancel();
        }
        // A daemon timer does not keep the program running.
        reminderTimer = new java.util.Timer("Terminerinnerung", true);
        long now = System.currentTimeMillis();
        for (app.appointment.Appointment a : reminders)
        {
            // Only future reminders get a timer; ones already due are handled by
            // scheduleDueReminders.
            if (a.reminderDate.getTimeInMillis() > now)
            {
                reminderTimer.schedule(new ReminderTimerTask(a), a.reminderDate.getTime());
            }
        }
    }

    /** Zeigt (nicht modal) die Erinnerung an den Termin; jeden Termin nur einmal */
    public static void showReminderDialog(app.appointment.Appointment appointment)
    {
        synchronized (shownReminders)
        {
            // The set is static and never cleared here, so each appointment is shown once per
            // program run.
            if (!shownReminders.add(appointment.type + ":" + appointment.referenceId))
            {
                return;
            }
        }
        String text = "Erinnerung an den Termin:\n\n" + appointment.getDescription();
        SwingUtilities.invokeLater(() -> {
            JOptionPane pane = new JOptionPane(text, JOptionPane.INFORMATION_MESSAGE);
            javax.swing.JDialog dialog = pane.createDialog(WaitCursor.getMainFrame(), "Terminerinnerung");
            // The dialog is non-modal so it does not block work in the main window.
            dialog.setModal(false);
            dialog.setVisible(true);
        });
    }

    // ---------------------- Tierzucht (Import, Zuchtdokumente) ----------------------

    /** Ja/Nein-Text einer Importzeile: "ja", "j", "x", "1", "true", "yes" gelten als ja */
    public static boolean parseBoolean(String text)
    {
        // Also "wahr" and "aktiv". The text is trimmed and compared in lower case.
        return text != null && text.trim().toLowerCase().matches("ja|j|x|1|true|yes|wahr|aktiv");
    }

    /** Wert für das eigene Feld ("weitere Daten") mit der ID; null ohne Feld oder Wert */
    public static FieldEntry createFieldEntry(int fieldId, String value)
    {
        if (fieldId <= 0 || value == null || value.isEmpty())
        {
            return null;
        }
        FieldEntry entry = new FieldEntry();
        entry.fieldId = fieldId;
        entry.value = value;
        return entry;
    }

    /** Fügt die eigenen Felder des Typs als Auswahl 1000 + Feld-ID an */
    public static void fillComboFromLookup(String type, DefaultComboBoxModel model)
    {
        for (Object o : ExtraFieldStore.loadFields(type, 0))
        {
            FieldEntry field = (FieldEntry) o;
            // The selection ID is 1000 + field ID, e.g. field 7 gives 1007.
            model.addElement(new ComboBoxUtil(1000 + field.fieldId, field.name));
        }
    }

    /** Kontaktdaten (Telefon, E-Mail) des Lizenznehmers (eigene Firmendaten) */
    public static String openProgramDatabase()
    {
        return joinNonEmpty(createMultiDbFolder(CompanyField.kontakt), "\n", createMultiDbFolder(CompanyField.mail));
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
        // Every statement listed for the table runs, in array order.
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
        // Comparing ISO date strings ignores the time of day.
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
        // Rows are filled only if the template has a "Termin" table; the header fields are set
        // either way.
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
