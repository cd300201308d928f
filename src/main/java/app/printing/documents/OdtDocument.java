package app.printing.documents;

import Control.AppConfig;
import Control.Main;
import Control.database.QueryResult;

import Tools.files.CommandLine;
import Tools.files.FileTools;

import app.invoice.InvoiceSettings;
import app.print.DocumentPrinter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Blob;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * ODT-Druckdokument: die entpackte Vorlage (content.xml, styles.xml), deren Platzhalter
 * &lt;Name&gt; (Text oder LibreOffice-Platzhalterfeld) und Tabellenzeilen befüllt werden.
 * Feldnamen können als Liste "A, B" übergeben werden (jeder der Namen wird befüllt).
 */
public final class OdtDocument {

    /** Dokumentart: 1 = ODT. */
    public int type;
    public String fileExtension;
    public File templateFile;
    public File contentFile;
    public File stylesFile;
    public File manifestFile;
    public String content;
    public String styles;
    public String manifest;

    /** Namen (klein) der Platzhalter und Bildrahmen der Vorlage. */
    private final Set<String> fields = new HashSet<>();
    /** Gewählte Tabelle: Vorlagenzeile, aktuelle Zeile und fertige Zeilen (in content steht ROW_MARK). */
    private String rowTemplate;
    private String row;
    private StringBuilder rows;
    private int imageCount;

    private static final String ROW_MARK = "\u0000ROW\u0000";
    private static final String FIELD = "(?:<text:placeholder\\b[^>]*>)?&lt;%s(?:&gt;|>)(?:</text:placeholder>)?";
    private static final Pattern ANY_FIELD = Pattern.compile(String.format(FIELD, "([^&<>]{1,80})"));
    private static final Pattern FRAME_NAME = Pattern.compile("<draw:frame\\b[^>]*?draw:name=\"([^\"]+)\"");
    private static final Pattern TABLE_ROW = Pattern.compile("<table:table-row(?=[\\s>/]).*?</table:table-row>", Pattern.DOTALL);

    /** Liest die Namen der Platzhalter und Bildrahmen aus der Vorlage. */
    public void update() {
        fields.clear();
        for (String xml : new String[] {content, styles}) {
            for (Pattern p : new Pattern[] {ANY_FIELD, FRAME_NAME}) {
                Matcher m = p.matcher(xml == null ? "" : xml);
                while (m.find()) fields.add(m.group(1).trim().toLowerCase());
            }
        }
    }

    /** Liefert true, wenn die Vorlage einen der Platzhalter (oder Bildrahmen) enthält. */
    public boolean hasField(String names) {
        for (String name : split(names)) {
            if (fields.contains(name.toLowerCase())) return true;
        }
        return false;
    }

    /** Liefert true, solange das Dokument noch offene Platzhalter enthält (z.B. für weitere Ahnen-Generationen). */
    public boolean hasSpace() {
        return ANY_FIELD.matcher(content).find();
    }

    /** Setzt den Wert in alle Platzhalter der Namen. Leere Werte lassen den Platzhalter bis zum Speichern stehen. */
    public void setField(String names, String value) {
        if (value == null || value.isEmpty()) return;
        String xml = toXml(value);
        for (String name : split(names)) {
            content = replace(content, name, xml);
            styles = replace(styles, name, xml);
            if (rowTemplate != null) {
                rowTemplate = replace(rowTemplate, name, xml);
                row = replace(row, name, xml);
            }
        }
    }

    /** Entfernt die Absätze, in denen einer der (leer gebliebenen) Platzhalter steht. */
    public void removeEmptyFields(String names) {
        for (String name : split(names)) {
            content = removeParagraphs(content, name);
            styles = removeParagraphs(styles, name);
        }
    }

    /** Wählt die Tabelle, deren Zeile einen der Platzhalter enthält; diese Zeile wird zur Vorlagenzeile. */
    public boolean selectTable(String names) {
        endTable();
        Matcher m = TABLE_ROW.matcher(content);
        while (m.find()) {
            if (containsField(m.group(), names)) {
                rowTemplate = row = m.group();
                rows = new StringBuilder();
                content = content.substring(0, m.start()) + ROW_MARK + content.substring(m.end());
                return true;
            }
        }
        return false;
    }

    /** Liefert true, wenn die Vorlagenzeile der gewählten Tabelle einen der Platzhalter enthält. */
    public boolean hasColumn(String names) {
        return rowTemplate != null && containsField(rowTemplate, names);
    }

    /** Setzt den Wert in der aktuellen Tabellenzeile. */
    public void setCell(String names, String value) {
        if (row == null || value == null || value.isEmpty()) return;
        String xml = toXml(value);
        for (String name : split(names)) row = replace(row, name, xml);
    }

    /** Setzt ein Bild in die aktuelle Tabellenzeile. */
    public void setCellImage(String name, File image) {
        if (row != null && containsField(row, name)) row = replace(row, name, frame(image, true, true, 0, 0));
    }

    /**
     * Setzt ein Bild aus der Datenbank (Tabelle table, erste Binärspalte) in die aktuelle Tabellenzeile,
     * widthCm breit und höchstens maxHeightCm hoch.
     */
    public void insertPicture(String name, String table, int imageId, int widthCm, int maxHeightCm) {
        if (imageId <= 0 || row == null || !containsField(row, name)) return;
        QueryResult r = Main.getCachedDatabase();
        r.runStatement("SELECT * FROM " + table + " WHERE ID=" + imageId);
        if (!r.next2()) return;
        for (int i = 1; i <= r.getColumnCount(); i++) {
            Object data = r.getObject(i);
            try {
                if (data instanceof Blob) data = ((Blob) data).getBytes(1, (int) ((Blob) data).length());
                if (!(data instanceof byte[])) continue;
                File file = createTempFile("img");
                Files.write(file.toPath(), (byte[]) data);
                row = replace(row, name, frame(file, true, true, widthCm, maxHeightCm));
            } catch (Exception ex) {
                System.err.println("Bild " + imageId + " nicht lesbar: " + ex);
            }
            return;
        }
    }

    /** Ersetzt die Platzhalter der Namen durch das Bild (move: Datei verschieben statt kopieren; asChar: wie ein Zeichen verankert). */
    public void insertImage(String names, File image, boolean move, boolean asChar) {
        String xml = frame(image, move, asChar, 0, 0);
        for (String name : split(names)) {
            content = replace(content, name, xml);
            styles = replace(styles, name, xml);
        }
    }

    /**
     * Ersetzt das Bild des Rahmens mit dem Namen (oder, ohne solchen Rahmen, den Platzhalter) durch die Datei.
     * @return Die Bilddatei im Dokument, null wenn weder Rahmen noch Platzhalter vorhanden sind.
     */
    public File replaceImage(String name, File image, boolean move, boolean asChar) {
        Pattern frame = Pattern.compile("(<draw:frame\\b[^>]*?draw:name=\"" + Pattern.quote(name)
            + "\"[^>]*>\\s*<draw:image\\b[^>]*?xlink:href=\")[^\"]*\"");
        boolean inContent = frame.matcher(content).find(), inStyles = styles != null && frame.matcher(styles).find();
        String path;
        if (inContent || inStyles) {
            path = storePicture(image, move);
            String replacement = "$1" + Matcher.quoteReplacement(path) + "\"";
            if (inContent) content = frame.matcher(content).replaceAll(replacement);
            if (inStyles) styles = frame.matcher(styles).replaceAll(replacement);
        } else if (containsField(content, name) || containsField(styles, name)) {
            insertImage(name, image, move, asChar);
            path = "Pictures/img" + imageCount + extension(image);
        } else {
            return null;
        }
        return new File(contentFile.getParentFile(), path);
    }

    /** Übernimmt die fertigen Zeilen der gewählten Tabelle ins Dokument (ohne Zeilen entfällt die Vorlagenzeile). */
    public void endTable() {
        if (rowTemplate == null) return;
        content = content.replace(ROW_MARK, rows);
        rowTemplate = row = null;
    }

    /** Schließt die aktuelle Tabellenzeile ab und beginnt eine neue. */
    public void nextRow() {
        if (row == null) return;
        rows.append(clearFields(row));
        row = rowTemplate;
    }

    /** Etikettenbogen: wählt die erste Tabelle mit Platzhaltern; ihre Zeile wird Vorlage, Zeilen entstehen erst mit {@link #addRow()}. */
    public void clearTable() {
        selectTable(String.join(",", fields));
        row = null;
    }

    /** Schließt die aktuelle Zeile der gewählten Tabelle ab (falls begonnen) und beginnt eine neue. */
    public void addRow() {
        if (row != null) nextRow();
        else row = rowTemplate;
    }

    /** Schließt die aktuelle Zeile ab und übernimmt die Zeilen ins Dokument. */
    public void finishTable() {
        nextRow();
        endTable();
    }

    /**
     * Setzt den Wert (null = leer) in den ersten (bei all: jeden) noch offenen Platzhalter der aktuellen Tabellenzeile.
     * @return false, wenn die Zeile den Platzhalter nicht (mehr) enthält
     */
    public boolean setField(String name, String value, boolean all) {
        Matcher m = field(name).matcher(row == null ? "" : row);
        if (!m.find()) return false;
        String xml = Matcher.quoteReplacement(value == null ? "" : toXml(value));
        row = all ? m.replaceAll(xml) : m.replaceFirst(xml);
        return true;
    }

    /** Setzt das Bild in den ersten noch offenen Platzhalter der aktuellen Tabellenzeile. */
    public void setImage(String name, File image, boolean move, boolean asChar) {
        if (row != null && containsField(row, name)) {
            row = field(name).matcher(row).replaceFirst(Matcher.quoteReplacement(frame(image, move, asChar, 0, 0)));
        }
    }

    /** Speichert das Dokument unter dem Namen im Druckordner und öffnet es. */
    public void saveAs(String name) {
        export(name, true, false, null);
    }

    /** Speichert das Dokument unter dem Namen der Vorlage und öffnet es. */
    public void display() {
        String name = templateFile == null ? "Dokument" : templateFile.getName().replaceFirst("\\.[^.]*$", "");
        export(name, true, false, null);
    }

    /**
     * Speichert das Dokument im Druckordner (mit Kopie in copyDir), wandelt es bei pdf mit soffice
     * in PDF um und öffnet das Ergebnis bei open.
     * @return Die erzeugte Datei oder null
     */
    public File export(String name, boolean open, boolean pdf, File copyDir) {
        endTable();
        content = clearFields(content);
        styles = clearFields(styles);
        File file = DocumentPrinter.saveDocument(this, name, fileExtension, open && !pdf, false, copyDir);
        if (file == null || !pdf) return file;
        File pdfFile = toPdf(file);
        if (open && pdfFile != null) CommandLine.openFile(pdfFile);
        return pdfFile;
    }

    /** Wandelt die Datei mit soffice (LibreOffice/OpenOffice) im selben Ordner in PDF um. */
    public static File toPdf(File file) {
        File soffice = InvoiceSettings.getSofficeFile();
        if (soffice == null) return null;
        File pdf = new File(file.getParentFile(), file.getName().replaceFirst("\\.[^.]*$", "") + ".pdf");
        String profile = Paths.get(AppConfig.getTempDirPath(), "soffice").toUri().toString();
        try {
            Process p = new ProcessBuilder(soffice.getAbsolutePath(), "-env:UserInstallation=" + profile, "--headless",
                "--convert-to", "pdf", "--outdir", file.getParent(), file.getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(3, TimeUnit.MINUTES)) p.destroyForcibly();
        } catch (IOException | InterruptedException ex) {
            System.err.println("PDF-Umwandlung fehlgeschlagen: " + ex);
        }
        return pdf.isFile() ? pdf : null;
    }

    /** Liefert eine neue temporäre Datei mit der Endung. */
    public static File createTempFile(String extension) {
        try {
            File file = File.createTempFile("odt", "." + extension);
            file.deleteOnExit();
            return file;
        } catch (IOException ex) {
            return new File(System.getProperty("java.io.tmpdir"), "odt" + System.nanoTime() + "." + extension);
        }
    }

    // === Hilfsfunktionen ===

    private static String[] split(String names) {
        return names == null ? new String[0] : names.trim().split("\\s*,\\s*");
    }

    private static Pattern field(String name) {
        return Pattern.compile(String.format(FIELD, Pattern.quote(name)), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private static boolean containsField(String xml, String names) {
        for (String name : split(names)) {
            if (xml != null && field(name).matcher(xml).find()) return true;
        }
        return false;
    }

    private static String replace(String xml, String name, String replacement) {
        return xml == null ? null : field(name).matcher(xml).replaceAll(Matcher.quoteReplacement(replacement));
    }

    private static String clearFields(String xml) {
        return xml == null ? null : ANY_FIELD.matcher(xml).replaceAll("");
    }

    /** Wandelt Text in ODF-Text (Sonderzeichen, Zeilenumbrüche, Tabulatoren); &lt; &gt; als Zeichennummer, damit kein Platzhalter entsteht. */
    private static String toXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&#60;").replace(">", "&#62;").replace("\"", "&quot;")
            .replace("\r\n", "\n").replace("\n", "<text:line-break/>").replace("\t", "<text:tab/>");
    }

    /** Entfernt die Absätze (text:p/text:h), in denen der Platzhalter steht. */
    private static String removeParagraphs(String xml, String name) {
        Matcher m;
        while (xml != null && (m = field(name).matcher(xml)).find()) {
            int start = Math.max(Math.max(xml.lastIndexOf("<text:p ", m.start()), xml.lastIndexOf("<text:p>", m.start())),
                Math.max(xml.lastIndexOf("<text:h ", m.start()), xml.lastIndexOf("<text:h>", m.start())));
            int endP = xml.indexOf("</text:p>", m.end()), endH = xml.indexOf("</text:h>", m.end());
            int end = endP < 0 ? endH : endH < 0 ? endP : Math.min(endP, endH);
            if (start < 0 || end < 0) return replace(xml, name, "");
            xml = xml.substring(0, start) + xml.substring(end + 9);
        }
        return xml;
    }

    /** Legt die Bilddatei unter Pictures/ im Dokument ab (mit Eintrag im Manifest) und liefert den Pfad. */
    private String storePicture(File image, boolean move) {
        String path = "Pictures/img" + (++imageCount) + extension(image);
        File target = new File(contentFile.getParentFile(), path);
        try {
            target.getParentFile().mkdirs();
            if (move) Files.move(image.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else Files.copy(image.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            System.err.println("Bild nicht übernommen: " + image + " - " + ex);
        }
        if (manifestFile == null) manifestFile = new File(contentFile.getParentFile(), "META-INF/manifest.xml");
        if (manifest == null && manifestFile.isFile()) manifest = FileTools.readTextFile(manifestFile, "UTF-8");
        if (manifest != null) {
            manifest = manifest.replace("</manifest:manifest>", "<manifest:file-entry manifest:full-path=\"" + path
                + "\" manifest:media-type=\"image/" + extension(image).substring(1) + "\"/></manifest:manifest>");
        }
        return path;
    }

    /**
     * Legt das Bild ab und liefert einen Rahmen dazu. Ohne Maße gilt die Bildgröße bei 200 dpi,
     * sonst widthCm Breite bei höchstens maxHeightCm Höhe (Seitenverhältnis bleibt).
     */
    private String frame(File image, boolean move, boolean asChar, double widthCm, double maxHeightCm) {
        double w = 2, h = 2;
        try {
            BufferedImage img = ImageIO.read(image);
            if (img != null) {
                w = img.getWidth() * 2.54 / 200;
                h = img.getHeight() * 2.54 / 200;
                if (widthCm > 0) {
                    h = h * widthCm / w;
                    w = widthCm;
                }
                if (maxHeightCm > 0 && h > maxHeightCm) {
                    w = w * maxHeightCm / h;
                    h = maxHeightCm;
                }
            }
        } catch (IOException ex) {
            System.err.println("Bildgröße nicht lesbar: " + image);
        }
        String path = storePicture(image, move);
        return String.format(Locale.ROOT, "<draw:frame draw:name=\"img%d\" text:anchor-type=\"%s\" svg:width=\"%.2fcm\" "
            + "svg:height=\"%.2fcm\"><draw:image xlink:href=\"%s\" xlink:type=\"simple\" xlink:show=\"embed\" "
            + "xlink:actuate=\"onLoad\"/></draw:frame>", imageCount, asChar ? "as-char" : "paragraph", w, h, path);
    }

    private static String extension(File image) {
        String name = image.getName().toLowerCase();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "png" : name.substring(dot + 1);
        return "." + (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") ? ext : "png");
    }
}
