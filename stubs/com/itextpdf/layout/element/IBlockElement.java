/* Stand-in for iText 7 (AGPL, not used here): block elements of the layout, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.layout.element;

import com.itextpdf.layout.Style;

/** Block im Seitenfluss (Absatz, Tabelle, Zelle, Bild). */
public interface IBlockElement {

    /** Der Block als OpenPDF-Element; <code>inherited</code>: Textvorgaben der Umgebung oder <code>null</code> */
    com.lowagie.text.Element toLowagie(Style inherited);
}
