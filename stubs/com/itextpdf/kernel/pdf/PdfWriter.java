/* Stand-in for iText 7 (AGPL, not used here): the writer of the PDF output, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.pdf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Ziel der PDF-Ausgabe (Datenstrom); die Datei schreibt {@link PdfDocument}. */
public class PdfWriter {

    private final OutputStream out;

    public PdfWriter(OutputStream out) {
        this.out = out;
    }

    public PdfWriter(String filename) throws FileNotFoundException {
        this(new FileOutputStream(filename));
    }

    public OutputStream getOutputStream() {
        return out;
    }
}
