/* Stand-in for iText 7 (AGPL, not used here): the resources of a page, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.kernel.pdf;

/** Ressourcen einer Seite; OpenPDF verwaltet sie selbst, daher ohne Inhalt. */
public class PdfResources {
}
