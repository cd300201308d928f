/* Stand-in for iText 7 (AGPL, not used here): event handlers, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.events;

/** Empfänger von Dokument-Ereignissen. */
public interface IEventHandler {

    void handleEvent(Event event);
}
