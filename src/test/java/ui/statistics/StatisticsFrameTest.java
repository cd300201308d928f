/*
 * Seeds contacts, articles, four documents and their positions, opens the statistics window from
 * the main menu and checks the "Summe" label on each of its ten tabs. The two live invoices give
 * 119 + 214 = 333. The cancelled R-3 (1000) and the offer A-1 (TYP 4, 500) stay out of every
 * amount, yet "Belege je Art" counts all four documents.
 */
package ui.statistics;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import Tools.files.NumberFormatter;

import app.ui.WaitCursor;

import java.math.BigDecimal;

import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** Die Statistik rechnet die Reiter aus den Belegen der Datenbank. */
class StatisticsFrameTest
{
    @Test
    void chartsSumTheDocuments() throws Exception
    {
        // Contact 1 (TYP 1) has a company name and contact 3 (TYP 2) none. Article 10 has stock
        // 100 at purchase price 0.5, while article 11 has neither.
        prepare("INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (1, 1, 'K-1')",
                "INSERT INTO KONTAKT_FIRMA (ID, ID_KONTAKT, NAME) VALUES (2, 1, 'Muster GmbH')",
                "INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (3, 2, 'K-2')",
                "INSERT INTO R_ARTIKEL (ID, BEZEICHNUNG, BESTAND, EINKAUFSPREIS) VALUES (10, 'Schraube', 100, 0.5)",
                "INSERT INTO R_ARTIKEL (ID, BEZEICHNUNG) VALUES (11, 'Montage')",
                // zwei Rechnungen (eine bezahlt), eine stornierte Rechnung und ein Angebot
                "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, DATUM, ENDBETRAG, BETRAG_GEZAHLT) VALUES (20, 1, 'R-1', 1, '2025-03-05', 119, 119)",
                "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, DATUM, ENDBETRAG) VALUES (21, 1, 'R-2', 3, '2026-04-01', 214)",
                "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, DATUM, ENDBETRAG, STORNIERT) VALUES (22, 1, 'R-3', 1, '2026-04-02', 1000, 1)",
                "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, DATUM, ENDBETRAG) VALUES (23, 4, 'A-1', 1, '2026-04-03', 500)",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, ID_ARTIKEL, MWST_SATZ, NETTO_GESAMT, MENGE) VALUES (30, 20, 10, 19, 100, 200)",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, ID_ARTIKEL, MWST_SATZ, NETTO_GESAMT, MENGE) VALUES (31, 21, 11, 7, 200, 2)",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, ID_ARTIKEL, MWST_SATZ, NETTO_GESAMT, MENGE) VALUES (32, 22, 10, 19, 900, 9)");
        startDemo();
        // The statistics entry is found and clicked as a button inside the main frame's menu bar.
        onEdt(() -> { button(WaitCursor.getMainFrame().getJMenuBar(), "Statistik").doClick(); return null; });
        JDesktopPane desktop = onEdt(() -> find(WaitCursor.getMainFrame().getContentPane(), JDesktopPane.class, d -> true));
        StatisticsFrame frame = waitFor(() -> find(desktop, StatisticsFrame.class, f -> f.isVisible()));
        JTabbedPane tabs = onEdt(() -> find(frame, JTabbedPane.class, t -> true));

        assertSum(tabs, "Rechnungen je Monat", amount("333"));
        assertSum(tabs, "Umsatz je Jahr", amount("333"));
        assertSum(tabs, "Zahlungen", amount("333"));
        // All four documents count here, including the cancelled invoice and the offer.
        assertSum(tabs, "Belege je Art", "4");
        // Net position totals on the live invoices: 100 + 200 = 300. Position 32 (900) sits on the
        // cancelled R-3 and is left out; the same 300 applies per article.
        assertSum(tabs, "Umsatz je Steuersatz", amount("300"));
        assertSum(tabs, "Umsatz je Artikel", amount("300"));
        // Quantities 200 + 2 = 202; the 9 units on the cancelled invoice are excluded.
        assertSum(tabs, "Verkaufte Menge je Artikel", "202");
        assertSum(tabs, "Umsatz je Kunde", amount("333"));
        // Counts the two seeded contacts.
        assertSum(tabs, "Kontakte je Art", "2");
        // Stock value 100 × 0.5 = 50 for article 10; article 11 adds nothing.
        assertSum(tabs, "Lagerwert je Artikel", amount("50"));
        assertEquals(10, (int) onEdt(tabs::getTabCount));
    }

    /**
     * Formats through the program's own NumberFormatter, so the expected text matches whatever
     * currency format that class produces.
     */
    static String amount(String value)
    {
        return NumberFormatter.formatCurrency(new BigDecimal(value));
    }

    /**
     * Selects the tab by its title, then reads the first label below the selected component whose
     * text starts with "Summe". It compares that text with "Summe: " plus the expected value and
     * uses the title as the failure message.
     */
    static void assertSum(JTabbedPane tabs, String title, String sum)
    {
        onEdt(() -> { tabs.setSelectedIndex(tabs.indexOfTab(title)); return null; });
        assertEquals("Summe: " + sum, onEdt(() -> find((java.awt.Container) tabs.getSelectedComponent(), JLabel.class,
                l -> l.getText() != null && l.getText().startsWith("Summe")).getText()), title);
    }
}
