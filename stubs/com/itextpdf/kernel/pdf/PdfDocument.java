/* Stand-in for iText 7 (AGPL, not used here): the PDF document with its pages and page events, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.geom.Rectangle;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfPageLabels;

/**
 * PDF-Dokument. Die OpenPDF-Ausgabe wird beim ersten Inhalt mit Seitenformat und Rändern geöffnet
 * ({@link #openLowagie}); Seiten-Ereignisse (Start/Ende einer Seite) gehen an die registrierten Handler.
 */
public class PdfDocument {

    private final PdfWriter writer;
    private final List<String> handlerTypes = new ArrayList<>();
    private final List<IEventHandler> handlers = new ArrayList<>();
    private final PdfPageLabels pageLabels = new PdfPageLabels();
    private boolean labelled;
    private Document document;
    private com.lowagie.text.pdf.PdfWriter lowagieWriter;
    private boolean closed;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    /** Meldet einen Handler für PdfDocumentEvent.START_PAGE oder END_PAGE an */
    public void addEventHandler(String type, IEventHandler handler) {
        handlerTypes.add(type);
        handlers.add(handler);
    }

    /** Öffnet die OpenPDF-Ausgabe (nur beim ersten Aufruf) und liefert das OpenPDF-Dokument */
    public Document openLowagie(Rectangle pageSize, float top, float right, float bottom, float left) {
        if (document == null) {
            document = new Document(pageSize.toLowagie(), left, right, top, bottom);
            lowagieWriter = com.lowagie.text.pdf.PdfWriter.getInstance(document, writer.getOutputStream());
            lowagieWriter.setPageEvent(new PdfPageEventHelper() {
                @Override
                public void onStartPage(com.lowagie.text.pdf.PdfWriter w, Document d) {
                    fire(PdfDocumentEvent.START_PAGE);
                }

                @Override
                public void onEndPage(com.lowagie.text.pdf.PdfWriter w, Document d) {
                    fire(PdfDocumentEvent.END_PAGE);
                }
            });
            document.open();
        }
        return document;
    }

    /** Der OpenPDF-Writer (nach {@link #openLowagie}) */
    public com.lowagie.text.pdf.PdfWriter getLowagieWriter() {
        if (lowagieWriter == null) {
            throw new IllegalStateException("Das Dokument hat noch keine Seite");
        }
        return lowagieWriter;
    }

    private void fire(String type) {
        PdfDocumentEvent event = new PdfDocumentEvent(type, this, getLastPage());
        for (int i = 0; i < handlers.size(); i++) {
            if (handlerTypes.get(i).equals(type)) {
                handlers.get(i).handleEvent(event);
            }
        }
    }

    /** Anzahl der bisher angelegten Seiten */
    public int getNumberOfPages() {
        return lowagieWriter == null ? 0 : lowagieWriter.getPageNumber();
    }

    public int getPageNumber(PdfPage page) {
        return page.getNumber();
    }

    public PdfPage getFirstPage() {
        return new PdfPage(this, 1);
    }

    /** Die letzte (gerade bearbeitete) Seite */
    public PdfPage getLastPage() {
        return new PdfPage(this, getNumberOfPages());
    }

    /** Seitenformat der Seiten */
    Rectangle getPageSize() {
        com.lowagie.text.Rectangle r = document.getPageSize();
        return new Rectangle(r.getLeft(), r.getBottom(), r.getWidth(), r.getHeight());
    }

    void addPageLabel(int page, int numberingStyle, String prefix) {
        pageLabels.addPageLabel(page, numberingStyle, prefix);
        labelled = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Schließt das Dokument und schreibt die Ausgabe zu Ende */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (document != null) {
            if (labelled) {
                lowagieWriter.setPageLabels(pageLabels);
            }
            document.close(); // schließt auch den Datenstrom
            return;
        }
        try {
            writer.getOutputStream().close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
