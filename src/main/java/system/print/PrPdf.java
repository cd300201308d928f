package system.print;

import com.itextpdf.io.font.FontConstants;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Style;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.UnitValue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import system.status.Status;
import system.tools.TFiles;
import system.tools.TRun;

/**
 * Grundlage der PDF-Drucke (iText-7-Schnittstelle): schreibt das PDF der Daten nach {@link #getOutPath()}
 * (Ordner {@link #getDirectory()}, Name {@link #getFileName()}), die Unterklasse füllt den Inhalt.
 */
public abstract class PrPdf {

    private final Object data;
    protected final Status status;

    protected PrPdf(Object data, Status status) {
        this.data = data;
        this.status = status;
    }

    public final Object getData() {
        return data;
    }

    /** Dateiname ohne Endung */
    public abstract String getFileName();

    /** Ausgabeordner */
    public abstract Path getDirectory();

    /** <code>true</code>: das PDF wird nach dem Erstellen angezeigt */
    public abstract boolean autoOpen();

    /** Schriftgröße der Standard-Stile */
    protected float getDefaultFontSize() {
        return 9f;
    }

    /** Zieldatei; eine Unterklasse kann z.B. in ein Zip-Archiv schreiben */
    public Path getOutPath() {
        return getDirectory().resolve(TFiles.removeIllegalCharacters(getFileName()) + ".pdf");
    }

    /** Füllt das Dokument; <code>false</code> bei Fehlern (in <code>status</code>). */
    protected abstract boolean createPdf(Object data, PdfWriter writer, PdfDocument pdf, Status status);

    /** Erstellt das PDF (eine unvollständige Datei wird entfernt) und zeigt es bei {@link #autoOpen()} an. */
    public final boolean createPdf() {
        Path out = getOutPath();
        boolean ok;
        try (OutputStream os = Files.newOutputStream(out)) {
            PdfWriter writer = new PdfWriter(os);
            ok = createPdf(data, writer, new PdfDocument(writer), status) && status.hasNoErrors();
        } catch (IOException | RuntimeException e) {
            status.addError("PDF kann nicht erstellt werden: " + out + "\n" + e);
            ok = false;
        }
        if (!ok) {
            try {
                Files.deleteIfExists(out);
            } catch (IOException e) {
                status.addWarning("Unvollständige PDF-Datei kann nicht gelöscht werden: " + out);
            }
            return false;
        }
        if (autoOpen()) {
            open();
        }
        return true;
    }

    /** Zeigt das erstellte PDF mit dem zugeordneten Programm an. */
    public final boolean open() {
        return TRun.openFile(getOutPath());
    }

    /** Text für eine Zelle: <code>null</code> wird zu "" */
    protected final String str(String s) {
        return s == null ? "" : s;
    }

    protected final Style styleDefault() {
        return style(FontConstants.HELVETICA);
    }

    protected final Style styleBold() {
        return style(FontConstants.HELVETICA_BOLD);
    }

    protected final Style styleItalic() {
        return style(FontConstants.HELVETICA_OBLIQUE);
    }

    private Style style(String font) {
        Style style = new Style();
        try {
            style.setFont(PdfFontFactory.createFont(font));
        } catch (Exception e) {
            status.addWarning("Schrift " + font + " nicht verfügbar: " + e);
        }
        style.setFontSize(getDefaultFontSize());
        return style;
    }

    /**
     * Tabelle mit den relativen Spaltenbreiten <code>widths</code>; bei <code>fullWidth</code> über die ganze
     * Seitenbreite (Breiten in Prozent).
     */
    protected final Table getTable(boolean fullWidth, float[] widths) {
        if (!fullWidth) {
            return new Table(widths);
        }
        float sum = 0;
        for (float w : widths) {
            sum += w;
        }
        UnitValue[] percent = new UnitValue[widths.length];
        for (int i = 0; i < widths.length; i++) {
            percent[i] = new UnitValue(UnitValue.PERCENT, widths[i] * 100f / sum);
        }
        return new Table(percent);
    }
}
