/*
 * Encodes a content string as a barcode and writes it as a PNG file to an output path with zxing.
 * setContent and setOutput must be called first; then one of the three public write methods picks
 * the format and pixel size. All of them go through write, which returns false instead of throwing
 * when input is missing or encoding or writing fails.
 */
package Tools.files;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/** Schreibt Strichcodes (Code 128, EAN-13) und QR-Codes als PNG-Datei (zxing). */
public final class BarcodeWriter {

    private String content;
    private Path output;

    public void setContent(String content) {
        this.content = content;
    }

    public void setOutput(Path output) {
        this.output = output;
    }

    /** Code 128 (z.B. Beleg- oder Artikelnummer). */
    public boolean writeBarcode() {
        return write(BarcodeFormat.CODE_128, 400, 100);
    }

    /** EAN-13 (12 Ziffern ohne oder 13 Ziffern mit Prüfziffer). */
    public boolean writeEan() {
        return write(BarcodeFormat.EAN_13, 300, 150);
    }

    /** QR-Code mit UTF-8-Inhalt und Fehlerkorrektur M (wie für den GiroCode gefordert). */
    public boolean writeQrCode() {
        return write(BarcodeFormat.QR_CODE, 300, 300);
    }

    private boolean write(BarcodeFormat format, int width, int height) {
        // Blank content or a missing output path yields false without touching any file.
        if (content == null || content.trim().isEmpty() || output == null) return false;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // QR codes get a narrower margin (2) than linear codes (10).
        hints.put(EncodeHintType.MARGIN, format == BarcodeFormat.QR_CODE ? 2 : 10);
        if (format == BarcodeFormat.QR_CODE) hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        try {
            // The content is trimmed before encoding, so leading and trailing spaces are never
            // encoded.
            BitMatrix matrix = new MultiFormatWriter().encode(content.trim(), format, width, height, hints);
            MatrixToImageWriter.writeToPath(matrix, "png", output);
            return true;
        } catch (Exception ex) {
            // Errors such as an EAN-13 input that is not 12 or 13 digits are only logged to
            // stderr, and the caller sees false.
            System.err.println("Barcode nicht erzeugt (" + format + "): " + content + " - " + ex.getMessage());
            return false;
        }
    }
}
