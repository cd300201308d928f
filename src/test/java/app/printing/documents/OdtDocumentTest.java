/*
 * Unit tests for OdtDocument that build a document from a body wrapped in office:text and a styles
 * part holding one escaped sender placeholder, then compare the filled XML strings exactly. The
 * document helper assigns both parts and calls update before returning, and row builds table rows
 * from cell texts. The first test covers field lookup, escaping, line breaks and removal of empty
 * fields. The second covers repeating a template row per entry and dropping it when there are
 * none.
 */
package app.printing.documents;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Befüllen der Platzhalter und Tabellenzeilen einer ODT-Vorlage. */
class OdtDocumentTest
{
    /**
     * update runs after both strings are assigned, so every test starts from a document refreshed
     * from exactly these parts.
     */
    static OdtDocument document(String body)
    {
        OdtDocument doc = new OdtDocument();
        doc.content = "<office:text>" + body + "</office:text>";
        doc.styles = "<office:master-styles><text:p>&lt;Absender&gt;</text:p></office:master-styles>";
        doc.update();
        return doc;
    }

    /**
     * Each argument becomes one cell paragraph inserted verbatim, so callers pass placeholders
     * already escaped as &lt;…&gt;.
     */
    static String row(String... cells)
    {
        StringBuilder sb = new StringBuilder("<table:table-row>");
        for (String c : cells) sb.append("<table:table-cell><text:p>").append(c).append("</text:p></table:table-cell>");
        return sb.append("</table:table-row>").toString();
    }

    @Test
    void fieldsAreFilledEscapedAndFoundInContentAndStyles()
    {
        OdtDocument doc = document("<text:p>&lt;Nr&gt; <text:placeholder text:placeholder-type=\"text\">&lt;Empfänger&gt;</text:placeholder></text:p>"
                + "<text:p>&lt;Lieferanschrift&gt;</text:p><text:p>&lt;E_HRN&gt;</text:p><text:p>&lt;Text1&gt;</text:p>");
        assertTrue(doc.hasField("absender"), "names from styles.xml, case-insensitive");
        // A comma-separated list counts as found when any one name is present; here X is absent
        // and lieferanschrift is present.
        assertTrue(doc.hasField("X, lieferanschrift"));
        assertFalse(doc.hasField("Text"), "Text1 is not Text");

        // The expected output shows & becoming &amp; and the angle brackets becoming &#60; and
        // &#62;.
        doc.setField("nr", "R-1 & <Test>");
        // The newline becomes text:line-break, and the whole text:placeholder element is replaced,
        // not just its inner text.
        doc.setField("Empfänger", "Anna Meier\nHauptstr. 5");
        // Both names in the list are filled, including the sender field that exists only in the
        // styles part, as the second assertion checks.
        doc.setField("Lieferanschrift, Absender", "Muster GmbH");
        doc.setField("Text1", "");
        // The paragraph holding only the E_HRN placeholder is removed as a whole.
        doc.removeEmptyFields("E_HRN");

        assertEquals("<office:text><text:p>R-1 &amp; &#60;Test&#62; Anna Meier<text:line-break/>Hauptstr. 5</text:p>"
                + "<text:p>Muster GmbH</text:p><text:p>&lt;Text1&gt;</text:p></office:text>", doc.content,
                "escaped value, LibreOffice placeholder replaced, empty paragraph of E_HRN removed, empty value keeps the field");
        assertEquals("<office:master-styles><text:p>Muster GmbH</text:p></office:master-styles>", doc.styles);
    }

    @Test
    void tableRowIsRepeatedPerEntryAndDroppedWithoutEntries()
    {
        // The first table has a header row and one template row whose second cell also holds the
        // plain field N/B; the second table has one template row of tax placeholders.
        OdtDocument doc = document("<table:table>" + row("Pos", "Bezeichnung") + row("&lt;Pos&gt;", "&lt;Bezeichnung&gt; &lt;N/B&gt;")
                + "</table:table><table:table>" + row("&lt;MwStSatz&gt;", "&lt;SummeMwSt&gt;") + "</table:table>");
        // The selection succeeds through Bezeichnung even though no row holds ArtNr.
        assertTrue(doc.selectTable("ArtNr, Bezeichnung"));
        assertTrue(doc.hasColumn("Pos"));
        // hasColumn looks only at the selected table, and MwStSatz lives in the second one.
        assertFalse(doc.hasColumn("MwStSatz"));
        // The field is set before any row is filled, so every copy of the template row carries it.
        doc.setField("N/B", "Netto");
        doc.setCell("Pos", "1");
        doc.setCell("Bezeichnung", "Schraube");
        // nextRow commits the filled copy; the second entry sets only Pos, so its other cell is
        // left as " Netto".
        doc.nextRow();
        doc.setCell("Pos", "2");
        doc.nextRow();
        // endTable removes the template row itself; the header row stays.
        doc.endTable();
        // The tax table is selected and ended without nextRow, so its only row disappears and an
        // empty table element remains.
        assertTrue(doc.selectTable("MwStSatz"));
        doc.endTable();

        assertEquals("<office:text><table:table>" + row("Pos", "Bezeichnung") + row("1", "Schraube Netto") + row("2", " Netto")
                + "</table:table><table:table></table:table></office:text>", doc.content);
        assertFalse(doc.selectTable("Menge"), "no row holds the field");
    }
}
