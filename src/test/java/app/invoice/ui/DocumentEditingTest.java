/*
 * Drives the invoice module's Swing UI end to end against a seeded database. Each test opens
 * document dialogs, fills them by finding components by text, title or type, saves, and then
 * checks the stored rows with SQL. Lookups and state changes run on the event dispatch thread
 * through onEdt. Clicks are queued with invokeLater, so a modal dialog opened by a click does not
 * block the test thread, and waitFor gets a supplier that yields null or false until the expected
 * window or value is there. All tests share one started application and one database, including
 * article stock changed by earlier tests.
 */
package app.invoice.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.awt.Container;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;

import Control.database.QueryResult;
import Tools.widgets.DateField;

/**
 * Belege anlegen und bearbeiten vom Hauptfenster aus: "Erstellen" im Rechnungswesen öffnet den DocumentDialog
 * (Basis-Daten mit Positionen, Konditionen und Summen, Mahnungen); Folgebelege über "Generieren", Textbausteine,
 * Mahnungen und Abo-Rechnungen.
 */
class DocumentEditingTest
{
    /**
     * Set once in start() and shared by every test and helper; it supplies the document list, the
     * type combo box and the "Erstellen" and "Generieren" buttons.
     */
    static InvoiceModule module;

    /**
     * Runs once for the class, so the seeded rows and the started application are shared by all
     * tests rather than rebuilt per test.
     */
    @BeforeAll
    static void start() throws Exception
    {
        // Seeds contact 1 (Anna Meier) in group 50 "Händler", which article 11 has a -10 special
        // price for. It also seeds articles 11 to 15 with their stock and tax rate ids, and two
        // invoices. R-900 fell due 30 days ago, so it can be dunned. R-910 is the 53,50 base
        // invoice for the subscription test.
        prepare("INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (1, 2, 'K-100')",
                "INSERT INTO KONTAKT_PERSON (ID, ID_KONTAKT, NAME, VORNAME) VALUES (1, 1, 'Meier', 'Anna')",
                "INSERT INTO KONTAKT_ADRESSE (ID, ID_KONTAKT, STRASSE, PLZ, ORT) VALUES (1, 1, 'Weg 1', '10115', 'Berlin')",
                "INSERT INTO KONTAKT_COMBOS (ID, COMBONAME, VAL) VALUES (50, 'Gruppe', 'Händler')",
                "INSERT INTO KONTAKT_GRUPPE (ID, ID_KONTAKT, ID_GRUPPE) VALUES (51, 1, 50)",
                "INSERT INTO R_ARTIKEL (ID, ARTIKELNR, BEZEICHNUNG, VERKAUFSPREIS, ID_MWST_SATZ, BESTAND) VALUES (11, 'A-1', 'Hammer', 10, 1, 50)",
                "INSERT INTO R_ARTIKEL_SONDERPREISE (ID, ID_ARTIKEL, ID_GRUPPE, TYP, WERT) VALUES (52, 11, 50, 0, -10)",
                "INSERT INTO R_ARTIKEL (ID, ARTIKELNR, BEZEICHNUNG, VERKAUFSPREIS, ID_MWST_SATZ) VALUES (12, 'B-1', 'Buch', 20, 2)",
                "INSERT INTO R_ARTIKEL (ID, ARTIKELNR, BEZEICHNUNG, VERKAUFSPREIS, ID_MWST_SATZ, BESTAND) VALUES (13, 'R-1', 'Reifen', 100, 1, 10)",
                "INSERT INTO R_ARTIKEL (ID, ARTIKELNR, BEZEICHNUNG, VERKAUFSPREIS, ID_MWST_SATZ, BESTAND) VALUES (14, 'S-1', 'Schraube', 2, 1, 100)",
                "INSERT INTO R_ARTIKEL (ID, ARTIKELNR, BEZEICHNUNG, VERKAUFSPREIS, ID_MWST_SATZ, BESTAND) VALUES (15, 'D-1', 'Dübel', 1, 1, 20)",
                // fällige Rechnung (Mahnung) und Basis-Rechnung eines Abos
                "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, DATUM, ZAHLUNGSZIEL, SUMME_NETTO, SUMME_BRUTTO, ENDBETRAG)"
                        + " VALUES (900, 1, 'R-900', 1, CURRENT_DATE - 44, CURRENT_DATE - 30, 100, 119, 119)",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, ID_ARTIKEL, MENGE, MWST_SATZ, NETTO_EINZEL, BRUTTO_EINZEL, NETTO_GESAMT, BRUTTO_GESAMT)"
                        + " VALUES (901, 900, 13, 1, 19, 100, 119, 100, 119)",
                "INSERT INTO R_DOKUMENTE (ID, TYP, NR, ID_KONTAKT, DATUM, ZAHLUNGSZIEL, SUMME_NETTO, SUMME_BRUTTO, ENDBETRAG)"
                        + " VALUES (910, 1, 'R-910', 1, CURRENT_DATE - 75, CURRENT_DATE - 61, 50, 53.50, 53.50)",
                "INSERT INTO R_POSITIONEN (ID, ID_DOKUMENT, ID_ARTIKEL, MENGE, MWST_SATZ, NETTO_EINZEL, BRUTTO_EINZEL, NETTO_GESAMT, BRUTTO_GESAMT)"
                        + " VALUES (911, 910, 12, 1, 7, 50, 53.50, 50, 53.50)");
        // The module is looked up only after the demo has started, because getInstance is polled
        // until it returns a non-null instance.
        startDemo();
        module = waitFor(InvoiceModule::getInstance);
    }

    // ---- Jobs ----

    /** Rechnung mit drei Positionen zu zwei Steuersätzen und Versand anlegen, speichern, wieder öffnen: gleiche Summen. */
    @Test
    void invoiceWithThreePositionsAndShippingKeepsItsTotals()
    {
        // Hammer: 10 with the dealer price of -10 % gives 9,00, so 2 x 9,00 = 18 net. Buch: 20 at
        // the 7 % rate. Montage: 5 at 19 %.
        JDialog d = create("Rechnung");
        addArticle(d, "Hammer", "2", "Händler");   // Kundenpreis -10 %: 2 x 9,00
        addArticle(d, "Buch", "1", null);
        addFreeArticle(d, "Montage", "19", num("5.00"));
        DocumentSidePanel side = tab(d, DocumentSidePanel.class);
        onEdt(() -> {
            // The side panel fields are found by the label in front of them. Shipping 4,90 net
            // becomes 5,83 gross at 19 %.
            labelled(side, "Versand netto").setText(num("4.90"));
            labelled(side, "Skonto %").setText("2");
            return null; });
        click(side, "+ Zahlungsfrist");
        click(side, "Neu berechnen");
        // The shown totals text is captured only once it contains the expected gross. It is
        // compared verbatim with the reopened dialog's text, so both must render identically.
        String shown = waitFor(() -> totals(side).contains(num("54.60")) ? totals(side) : null);
        int id = save(d);

        QueryResult r = query("SELECT * FROM R_DOKUMENTE WHERE ID=" + id);
        assertEquals(1, r.getIntValue("TYP"));
        assertEquals(1, r.getIntValue("ID_KONTAKT"));
        assertAmount("47.90", r.getBigDecimal("SUMME_NETTO"));   // 18 + 20 + 5 + 4,90
        assertAmount("54.60", r.getBigDecimal("SUMME_BRUTTO"));  // 21,42 + 21,40 + 5,95 + 5,83
        assertAmount("54.60", r.getBigDecimal("ENDBETRAG"));
        assertAmount("5.83", r.getBigDecimal("VERSAND_BRUTTO"));
        assertFalse(r.getText("ZAHLUNGSZIEL").isEmpty());
        assertAmount("2", r.getBigDecimal("SKONTO_PROZENT"));
        // 2 % of 54,60 is 1,092, rounded to 1,09, so the cash-discount total is 54,60 - 1,09 =
        // 53,51.
        assertAmount("53.51", r.getBigDecimal("SUMME_BRUTTO_SKONTO"));
        assertEquals(3, count("SELECT COUNT(*) FROM R_POSITIONEN WHERE ID_DOKUMENT=" + id));
        // The list price is stored before the customer discount: 10 x 2 = 20,00, although the
        // position is charged at 18,00.
        assertAmount("20.00", scalar("SELECT LISTENPREIS_NETTO * MENGE FROM R_POSITIONEN WHERE ID_ARTIKEL=11 AND ID_DOKUMENT=" + id));
        // Adding 2 hammers booked the stock from the seeded 50 down to 48.
        assertAmount("48", scalar("SELECT BESTAND FROM R_ARTIKEL WHERE ID=11"));

        // wieder öffnen (Doppelklick in der Belegliste): der Reiter Konditionen und Summen zeigt dieselben Summen
        JDialog again = reopen(id);
        DocumentSidePanel reopened = onEdt(() -> find(again, DocumentSidePanel.class, x -> true));
        String text = waitFor(() -> totals(reopened).contains(num("54.60")) ? totals(reopened) : null);
        assertEquals(shown, text);
        // The 19 % base is 18 + 5 + 4,90 = 27,90, so shipping is taxed at 19 %. The 7 % base is
        // the book alone.
        assertTrue(text.contains("MwSt. 19 % auf " + num("27.90")), text);
        assertTrue(text.contains("MwSt. 7 % auf " + num("20.00")), text);
        assertTrue(text.contains("Skonto 2 % " + num("-1.09")), text);
        click(again, "Abbrechen");
        waitFor(() -> !again.isShowing());
    }

    /** Jede Belegart der Auswahl neben "Erstellen" wird für den Kontakt mit Nummer und Datum gespeichert. */
    @Test
    void everyDocumentTypeIsCreatedForAContact()
    {
        // Rechnung is left out; the loop covers the other types offered next to "Erstellen". Only
        // Korrekturrechnung is expected to get a payment due date.
        for (String type : new String[] { "Lieferschein", "Angebot", "Auftrag", "Gutschrift", "Korrekturrechnung" })
        {
            JDialog d = create(type);
            int id = save(d);
            QueryResult r = query("SELECT * FROM R_DOKUMENTE WHERE ID=" + id);
            // The stored TYP number is compared by its label, so the test does not rely on the
            // numeric codes.
            assertEquals(type, app.billing.Document2.getTypeLabel(r.getIntValue("TYP")));
            assertEquals(1, r.getIntValue("ID_KONTAKT"));
            assertFalse(r.getText("NR").isEmpty());
            assertFalse(r.getText("DATUM").isEmpty());
            assertEquals(type.equals("Korrekturrechnung"), !r.getText("ZAHLUNGSZIEL").isEmpty(), type);
        }
    }

    /** Eine vergebene Nummer wird abgelehnt; Abbrechen verwirft den neuen Beleg samt Positionen und bucht den Bestand zurück. */
    @Test
    void duplicateNumberIsRefusedAndCancelDiscardsTheNewDocument()
    {
        JDialog d = create("Rechnung");
        // Stock is booked when the position is added, before saving: 20 - 4 = 16.
        addArticle(d, "Dübel", "4", null);
        assertAmount("16", scalar("SELECT BESTAND FROM R_ARTIKEL WHERE ID=15"));
        DocumentBasicPanel basic = onEdt(() -> find(d, DocumentBasicPanel.class, x -> true));
        // The id is read before saving because the new document already has an id while the dialog
        // is open; it is used below to prove the rows are gone after cancel.
        int id = ((app.billing.Document2) basic.getModel()).id;
        // R-900 is the seeded invoice number, so saving must fail with an error dialog and leave
        // the document dialog open.
        onEdt(() -> { basic.numberField.setNumber("R-900"); return null; });
        click(d, "Speichern");
        JDialog error = waitFor(() -> dialog("Fehler"));
        assertTrue(onEdt(() -> String.valueOf(find(error, JOptionPane.class, x -> true).getMessage())).contains("bereits vergeben"));
        answer("Fehler", 0);
        assertTrue(onEdt(d::isShowing));

        click(d, "Abbrechen");
        // Confirms the cancel question with the first button; this both discards the document and
        // books the 4 dübel back to 20.
        answer("Frage", 0);
        waitFor(() -> !d.isShowing());
        assertAmount("20", scalar("SELECT BESTAND FROM R_ARTIKEL WHERE ID=15"));
        assertEquals(0, count("SELECT COUNT(*) FROM R_DOKUMENTE WHERE ID=" + id));
        assertEquals(0, count("SELECT COUNT(*) FROM R_POSITIONEN WHERE ID_DOKUMENT=" + id));
    }

    /** Positionen: Altteil, Verschieben, optional, Ändern der Menge mit Bestandsbuchung, Löschen mit Rückbuchung. */
    @Test
    void positionsAreEditedReorderedAndDeletedWithStock()
    {
        JDialog d = create("Rechnung");
        // The extra consumer ticks the scrap-part tax box in the position dialog before OK. Two
        // tyres take stock from 10 to 8.
        addArticle(d, "Reifen", "2", null, pos -> onEdt(() -> { checkBox(pos, "+ Altteile-Steuer").setSelected(true); return null; }));
        assertAmount("8", scalar("SELECT BESTAND FROM R_ARTIKEL WHERE ID=13"));
        addArticle(d, "Buch", "1", null);
        addFreeArticle(d, "Hinweis", "0", "0");
        PositionsPanel positions = onEdt(() -> find(d, PositionsPanel.class, x -> true));
        JXTable table = onEdt(() -> find(positions, JXTable.class, x -> true));

        // Rows are Reifen, Buch, Hinweis. Moving row 2 up gives Reifen, Hinweis, Buch, so row 2 is
        // then Buch when it is marked optional.
        selectRow(table, 2);
        click(positions, "Nach oben");
        waitFor(() -> String.valueOf(table.getValueAt(1, 3)).contains("Hinweis"));
        selectRow(table, 2);
        click(positions, "Optional");
        waitFor(() -> String.valueOf(table.getValueAt(2, 7)).contains("optional"));
        // Buch ist optional: Netto nur noch Reifen (200)
        waitFor(() -> find(positions, JLabel.class, l -> String.valueOf(l.getText()).contains("Netto " + num("200"))) != null);

        // Menge ändern: Bestand alt erhöhen und neu reduzieren
        selectRow(table, 0);
        // Changing the quantity from 2 to 3 with "alten erhöhen und neuen reduzieren" books 8 + 2
        // - 3 = 7.
        click(positions, "Bearbeiten");
        JDialog pos = waitFor(() -> dialog("Position bearbeiten"));
        onEdt(() -> { JTextField q = titledField(pos, "Menge"); q.setText("3"); q.postActionEvent(); return null; });
        click(pos, "OK");
        answer("Bestandsänderung", "alten erhöhen und neuen reduzieren");
        waitFor(() -> !pos.isShowing());
        assertAmount("7", scalar("SELECT BESTAND FROM R_ARTIKEL WHERE ID=13"));

        // Reifen löschen, Bestand zurückbuchen
        selectRow(table, 0);
        // Deleting asks two questions, both answered with the first button. The second leads to
        // the 3 tyres being booked back, 7 + 3 = 10.
        click(positions, "Löschen");
        answer("Frage", 0);
        answer("Frage", 0);
        waitFor(() -> table.getRowCount() == 2);
        assertAmount("10", scalar("SELECT BESTAND FROM R_ARTIKEL WHERE ID=13"));
        int id = save(d);

        // Ordered by SORTIERUNG, the first row is the free Hinweis with no article number and
        // position type 0, and the second is the optional Buch.
        QueryResult r = query("SELECT * FROM R_POSITIONEN_VIEW WHERE ID_DOKUMENT=" + id + " ORDER BY SORTIERUNG");
        assertEquals("", r.getText("ARTIKELNR"));
        assertEquals(0, r.getIntValue("POS_TYP"));
        assertTrue(r.next2());
        assertEquals("B-1", r.getText("ARTIKELNR"));
        assertEquals(app.billing.InvoiceItem.TYPE_OPTIONAL, r.getIntValue("POS_TYP"));
        // The net sum is 0: Hinweis costs 0 and the optional Buch is not counted.
        assertAmount("0", scalar("SELECT SUMME_NETTO FROM R_DOKUMENTE WHERE ID=" + id));
    }

    /** Altteil-Steuer: 10 % des Netto-Gesamtpreises werden zusätzlich versteuert. */
    @Test
    void scrapPartTaxIsAddedToTheGrossTotal()
    {
        JDialog d = create("Lieferschein");
        addArticle(d, "Reifen", "1", null, pos -> onEdt(() -> {
            checkBox(pos, "+ Altteile-Steuer").setSelected(true);
            // Unticking stock adjustment keeps the tyre stock at 10, which the last assertion
            // checks.
            checkBox(pos, "Warenbestand anpassen").setSelected(false);
            return null; }));
        int id = save(d);
        assertEquals(1, count("SELECT COUNT(*) FROM R_POSITIONEN WHERE ALTTEIL=1 AND ID_DOKUMENT=" + id));
        assertAmount("100", scalar("SELECT SUMME_NETTO FROM R_DOKUMENTE WHERE ID=" + id));
        // 10 % of the 100 net is 10, taxed at 19 % = 1,90, on top of 119 gross = 120,90.
        assertAmount("120.90", scalar("SELECT SUMME_BRUTTO FROM R_DOKUMENTE WHERE ID=" + id)); // 119 + 19 % von 10
        assertAmount("10", scalar("SELECT BESTAND FROM R_ARTIKEL WHERE ID=13"));
    }

    /** Angebot → Auftrag → Lieferschein → Rechnung → Abschlag über "Generieren"; der Bestand wird einmal gebucht. */
    @Test
    void offerBecomesOrderDeliveryNoteInvoiceAndPartialInvoice()
    {
        JDialog d = create("Angebot");
        addArticle(d, "Schraube", "5", null);
        int offer = save(d);
        // An offer does not book stock; it stays at the seeded 100.
        assertAmount("100", scalar("SELECT BESTAND FROM R_ARTIKEL WHERE ID=14"));

        int order = generate(offer, "Auftrag aus Angebot", null);
        int delivery = generate(order, "Lieferschein aus Auftrag", null);
        // The delivery note books the 5 screws once (100 - 5 = 95). The invoice created from it
        // must not book them again.
        assertAmount("95", scalar("SELECT BESTAND FROM R_ARTIKEL WHERE ID=14"));
        int invoice = generate(delivery, "Rechnung aus Lieferschein", null);
        assertAmount("95", scalar("SELECT BESTAND FROM R_ARTIKEL WHERE ID=14"));

        QueryResult r = query("SELECT * FROM R_DOKUMENTE WHERE ID=" + invoice);
        assertEquals(1, r.getIntValue("TYP"));
        assertEquals(delivery, r.getIntValue("ID_BEZUG"));
        assertEquals(1, r.getIntValue("ID_KONTAKT"));
        // 5 x 2 = 10 net, at 19 % = 11,90.
        assertAmount("11.90", r.getBigDecimal("ENDBETRAG"));
        // count is used here only to read ID_BEZUG as an int; it checks that each generated
        // document points back to its source.
        assertEquals(order, count("SELECT ID_BEZUG FROM R_DOKUMENTE WHERE ID=" + delivery));
        assertEquals(offer, count("SELECT ID_BEZUG FROM R_DOKUMENTE WHERE ID=" + order));
        assertEquals(1, count("SELECT COUNT(*) FROM R_POSITIONEN WHERE ID_DOKUMENT=" + invoice));

        // The partial invoice gets a gross amount of 5,95. At 19 % that is 5,95 / 1,19 = 5,00 net,
        // which is asserted below.
        int partial = generate(invoice, "Abschlag aus Rechnung", side -> onEdt(() -> {
            labelled(side, "Abschlag brutto").setText(num("5.95")); return null; }));
        r = query("SELECT * FROM R_DOKUMENTE WHERE ID=" + partial);
        assertEquals(2, r.getIntValue("TYP"));
        assertEquals(invoice, r.getIntValue("ID_BEZUG"));
        assertAmount("5.95", r.getBigDecimal("ENDBETRAG"));
        assertAmount("5.00", r.getBigDecimal("SUMME_NETTO"));
    }

    /** Textbaustein im Editor (aus dem Popup) anlegen, dann aus dem Popup als oberen Text einsetzen und speichern. */
    @Test
    void textModuleIsCreatedAndInsertedFromThePopup()
    {
        JDialog d = create("Angebot");
        DocumentSidePanel side = tab(d, DocumentSidePanel.class);
        // The text module button is found on the side panel and kept, because it is clicked twice:
        // once to open the editor and once to insert.
        AbstractButton textButton = onEdt(() -> find(side, AbstractButton.class, b -> "Textbaustein...".equals(b.getText())));
        // Both clicks are queued on the event thread. The popup opened by the first click is open
        // by the time menuItem searches it.
        later(textButton::doClick);
        later(menuItem("Textbaustein-Editor öffnen...")::doClick);
        JDialog editor = waitFor(() -> dialog("Textbausteine"));
        onEdt(() -> {
            find(editor, JTextField.class, x -> true).setText("Dank");
            find(editor, JTextArea.class, x -> true).setText("Vielen Dank für Ihre Anfrage.");
            return null; });
        click(editor, "Speichern");
        // The editor's list holds exactly one entry after saving, which shows the module was
        // stored.
        waitFor(() -> find(editor, JList.class, l -> l.getModel().getSize() == 1) != null);
        click(editor, "Schließen");
        waitFor(() -> !editor.isShowing());

        later(textButton::doClick);
        later(menuItem("Dank")::doClick);
        // The second button declines making the text the default for offers, so only this document
        // gets it.
        answer("Frage", 1);   // nicht als Standard für Angebote
        waitFor(() -> find(side, JTextArea.class, a -> "Vielen Dank für Ihre Anfrage.".equals(a.getText())) != null);
        int id = save(d);
        // count reads both ids as scalars. The document's first text must reference the stored
        // module "Dank".
        assertEquals(count("SELECT ID FROM R_TEXTBAUSTEINE WHERE NAME='Dank'"), count("SELECT ID_TEXT1 FROM R_DOKUMENTE WHERE ID=" + id));
    }

    /** Mahnung zur fälligen Rechnung: Reiter Mahnungen, "neue Mahnung", Gebühr im DunningDialog; Endbetrag mit Gebühr. */
    @Test
    void reminderIsAddedToAnOverdueInvoice()
    {
        JDialog d = reopen(900);
        ReminderListPanel reminders = tab(d, ReminderListPanel.class);
        click(reminders, "neue Mahnung");
        JDialog dunning = waitFor(() -> dialog("Mahnung"));
        onEdt(() -> {
            // The fee field is the first text field that is not part of a date picker, DateField
            // or spinner. Those editors also contain text fields.
            JTextField fee = find(dunning, JTextField.class, f -> !(f.getParent() instanceof org.jdesktop.swingx.JXDatePicker)
                    && !(SwingUtilities.getAncestorOfClass(DateField.class, f) != null)
                    && !(SwingUtilities.getAncestorOfClass(javax.swing.JSpinner.class, f) != null));
            fee.setText(num("5.00"));
            find(dunning, JTextArea.class, x -> true).setText("Bitte zahlen Sie umgehend.");
            return null; });
        click(dunning, "Speichern");
        waitFor(() -> !dunning.isShowing());
        // The reminder list shows the fee as a label once the reminder is saved.
        waitFor(() -> find(reminders, JLabel.class, l -> num("5.00").equals(l.getText())) != null);
        click(d, "Abbrechen");
        waitFor(() -> !d.isShowing());

        QueryResult r = query("SELECT * FROM R_MAHNUNG WHERE ID_DOKUMENT=900");
        assertEquals(1, r.getIntValue("STUFE"));
        assertAmount("5", r.getBigDecimal("GEBUEHR"));
        // The 5,00 fee is added to the invoice's final amount: 119 + 5 = 124.
        assertAmount("124", scalar("SELECT ENDBETRAG FROM R_DOKUMENTE WHERE ID=900"));
        assertEquals(5, count("SELECT STATUS FROM R_DOKUMENTE_STATUS_VIEW WHERE ID=900"));
        // The reminder text typed in the dunning dialog is expected as the document's first text.
        assertEquals("Bitte zahlen Sie umgehend.", app.billing.Document2.findById(900).getText1());
    }

    /** Abo für R-910 (monatlich, letzte Rechnung vor zwei Monaten) anlegen, "Fällige Rechnungen erstellen". */
    @Test
    void dueSubscriptionInvoicesAreCreated()
    {
        // The menu item is found by the part of its text that contains "Abo-Rechnungen", anywhere
        // under the module's root pane.
        JMenuItem item = onEdt(() -> find(module.getRootPane(), JMenuItem.class, i -> String.valueOf(i.getText()).contains("Abo-Rechnungen")));
        later(item::doClick);
        JDialog manager = waitFor(() -> dialog("Abo-Rechnungen verwalten"));
        click(manager, "Neues Abo");
        JDialog edit = waitFor(() -> dialog("Neues Abo"));
        // The last billing date is the first of the month two months back. With a monthly
        // interval, the next invoice then falls on the first of the previous month, which is
        // already due.
        java.util.Calendar last = java.util.Calendar.getInstance();
        last.add(java.util.Calendar.MONTH, -2);
        last.set(java.util.Calendar.DATE, 1);
        onEdt(() -> {
            // The invoice-number field is the first text field outside the DateField and outside
            // any spinner.
            find(edit, JTextField.class, f -> SwingUtilities.getAncestorOfClass(DateField.class, f) == null
                    && SwingUtilities.getAncestorOfClass(javax.swing.JSpinner.class, f) == null).setText("R-910");
            find(edit, DateField.class, x -> true).setDate(last);
            return null; });
        click(edit, "OK");
        waitFor(() -> !edit.isShowing());
        click(manager, "Fällige Rechnungen erstellen");
        // The notice shown after creating the invoices is confirmed; this lets the manager close.
        answer("Hinweis", 0);
        waitFor(() -> !manager.isShowing());

        QueryResult r = query("SELECT * FROM R_DOKUMENTE WHERE ID_BEZUG=910");
        assertEquals(1, r.getIntValue("TYP"));
        assertAmount("53.50", r.getBigDecimal("ENDBETRAG"));
        // Expected date is the last date plus one month. %tF formats it as yyyy-MM-dd, matching
        // the first 10 characters of the stored dates.
        java.util.Calendar expected = (java.util.Calendar) last.clone();
        expected.add(java.util.Calendar.MONTH, 1);
        assertEquals(String.format("%tF", expected), r.getText("DATUM").substring(0, 10));
        // The subscription's last billing date must move forward to the date of the invoice just
        // created.
        assertEquals(String.format("%tF", expected), query("SELECT LETZTE FROM R_ABO").getText("LETZTE").substring(0, 10));
    }

    /** Schließt Dialoge, die ein fehlgeschlagener Test offen ließ. */
    @AfterEach
    void closeDialogs()
    {
        // Disposes every dialog still showing. Otherwise a dialog left by a failed test would be
        // matched by title prefix in the next test.
        onEdt(() -> {
            for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) w.dispose();
            return null; });
    }

    // ---- Hilfen ----

    /** "Erstellen" mit der Belegart, Empfänger Anna Meier wählen. */
    static JDialog create(String type)
    {
        // Each combo entry whose text equals the type is selected, so if there are several matches
        // the last one wins.
        onEdt(() -> {
            JComboBox<?> c = module.listComboBox;
            for (int i = 0; i < c.getItemCount(); i++) if (String.valueOf(c.getItemAt(i)).equals(type)) c.setSelectedIndex(i);
            return null; });
        click(module, "Erstellen");
        // The dialog title starts with "Neu: " plus the type; dialog() matches by prefix.
        JDialog d = waitFor(() -> dialog("Neu: " + type));
        DocumentBasicPanel basic = onEdt(() -> find(d, DocumentBasicPanel.class, x -> true));
        click(basic.recipientField, "...");
        JDialog select = waitFor(() -> dialog("Empfänger wählen"));
        onEdt(() -> { JList<?> l = find(select, JList.class, x -> true);
            for (int i = 0; i < l.getModel().getSize(); i++) if (String.valueOf(l.getModel().getElementAt(i)).contains("Meier")) l.setSelectedIndex(i);
            return null; });
        click(select, "OK");
        // The title ends with the chosen recipient's name once the selection has been applied.
        // Waiting for it makes sure the document has its contact before returning.
        waitFor(() -> d.getTitle().endsWith("Anna Meier"));
        return d;
    }

    /** Speichert den Belegdialog und liefert die ID des Belegs. */
    static int save(JDialog d)
    {
        // The panel is looked up while the dialog is still showing. Its model is read after
        // closing, so the id seen is the one assigned by saving.
        DocumentBasicPanel basic = onEdt(() -> find(d, DocumentBasicPanel.class, x -> true));
        click(d, "Speichern");
        waitFor(() -> !d.isShowing());
        app.billing.Document2 document = (app.billing.Document2) basic.getModel();
        // A saved document must have a positive id. This fails if the dialog closed without
        // saving.
        assertTrue(document.id > 0);
        return document.id;
    }

    /**
     * Opens an existing document as a double click in the list would, and returns the document
     * dialog.
     */
    static JDialog reopen(int id)
    {
        // The document row is selected first, because the click handler works on the selected row
        // of the table found next.
        onEdt(() -> { module.selectRow(id); return null; });
        JXTable table = onEdt(() -> find(module, JXTable.class, t -> t.getSelectedRowCount() == 1));
        // A click event with a click count of 2 at (5,5) is fed straight to the list's mouse
        // handler. It is queued so the modal dialog it opens does not block the test thread.
        later(() -> module.invoiceTableMouseClicked(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 2, false)));
        // Returns the first showing dialog that contains a DocumentBasicPanel, whatever its title.
        return waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && find((JDialog) w, DocumentBasicPanel.class, x -> true) != null) return (JDialog) w;
            return null; });
    }

    /** Generiert aus dem in der Liste gewählten Beleg über das Menü des Knopfs "Generieren" und speichert den neuen Beleg. */
    static int generate(int sourceId, String entry, java.util.function.Consumer<DocumentSidePanel> edit)
    {
        // The generated document is based on whichever row is selected in the list, so the source
        // is selected first.
        onEdt(() -> { module.selectRow(sourceId); return null; });
        JCommandButton button = onEdt(() -> find(module, JCommandButton.class, b -> "Generieren".equals(b.getText())));
        AbstractCommandButton menuButton = onEdt(() -> {
            // The popup panel is built from the button's popup callback without showing it. The
            // entry is then found by its exact text.
            JPopupPanel popup = button.getPopupCallback().getPopupPanel(button);
            return find(popup, AbstractCommandButton.class, b -> entry.equals(b.getText()));
        });
        assertNotNull(menuButton, entry);
        // The click is queued because the document dialog it opens is modal.
        later(menuButton::doActionClick);
        JDialog d = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && find((JDialog) w, DocumentBasicPanel.class, x -> true) != null) return (JDialog) w;
            return null; });
        // The optional consumer edits the side panel before saving; a null consumer saves the
        // generated document unchanged.
        if (edit != null)
        {
            DocumentSidePanel side = tab(d, DocumentSidePanel.class);
            edit.accept(side);
        }
        return save(d);
    }

    /** Neue Position aus dem Katalog; optional mit Kundenpreis und weiteren Eingaben vor OK. */
    @SafeVarargs
    static void addArticle(JDialog d, String name, String quantity, String customerPrice, java.util.function.Consumer<JDialog>... more)
    {
        // Order matters: the article is chosen in the catalog before the quantity, and the price
        // list entry is chosen after the quantity, just before OK.
        click(d, "Neue Position");
        JDialog pos = waitFor(() -> dialog("Position bearbeiten"));
        click(pos, "<html>Artikel- /<br>Leistungsverzeichnis</html>");
        JDialog select = waitFor(() -> dialog("Artikel / Leistung auswählen"));
        onEdt(() -> { JXTable t = find(select, JXTable.class, x -> true);
            // Every cell of every row is compared with the name, and the last matching row ends up
            // selected.
            for (int r = 0; r < t.getRowCount(); r++) for (int c = 0; c < t.getColumnCount(); c++)
                if (name.equals(t.getValueAt(r, c))) t.setRowSelectionInterval(r, r);
            return null; });
        click(select, "OK");
        waitFor(() -> !select.isShowing());
        // postActionEvent fires the field's action listeners as Enter would, so the dialog applies
        // the quantity before OK.
        onEdt(() -> { JTextField q = titledField(pos, "Menge"); q.setText(quantity); q.postActionEvent(); return null; });
        if (customerPrice != null)
            onEdt(() -> { JList<?> l = find(pos, JList.class, x -> true);
                // The customer price is picked by the text its list entry starts with, such as the
                // group name "Händler".
                for (int i = 0; i < l.getModel().getSize(); i++) if (String.valueOf(l.getModel().getElementAt(i)).startsWith(customerPrice)) l.setSelectedIndex(i);
                return null; });
        // Extra consumers run on the position dialog after quantity and price are set, such as
        // ticking checkboxes.
        for (java.util.function.Consumer<JDialog> m : more) m.accept(pos);
        click(pos, "OK");
        waitFor(() -> !pos.isShowing());
    }

    /** Freier Artikel (ArticleDialog) mit Steuersatz und Netto-Einzelpreis. */
    static void addFreeArticle(JDialog d, String name, String vat, String price)
    {
        click(d, "Freier Artikel");
        // The article dialog is found by its class and only asks for a name; OK then opens the
        // position dialog for the free article.
        ArticleDialog article = waitFor(() -> showing(ArticleDialog.class));
        onEdt(() -> { article.nameField.setText(name); return null; });
        click(article, "OK");
        JDialog pos = waitFor(() -> dialog("Position bearbeiten"));
        onEdt(() -> {
            // The tax rate goes into the first text field inside the panel titled "Steuer".
            find(titled(pos, "Steuer"), JTextField.class, x -> true).setText(vat);
            // The fifth child of the "Preise" panel is taken as the net unit price field. The cast
            // throws if the layout puts another component there.
            JTextField list = (JTextField) titled(pos, "Preise").getComponent(4);
            list.setText(price);
            list.postActionEvent();
            return null; });
        click(pos, "OK");
        waitFor(() -> !pos.isShowing());
    }

    /**
     * Selects the first tab whose component is of the given type and returns it. If no tab
     * matches, the previous selection is cast and type.cast throws ClassCastException.
     */
    static <P extends Container> P tab(JDialog d, Class<P> type)
    {
        return onEdt(() -> {
            JTabbedPane tabs = find(d, JTabbedPane.class, x -> true);
            for (int i = 0; i < tabs.getTabCount(); i++)
                if (type.isInstance(tabs.getComponentAt(i))) tabs.setSelectedIndex(i);
            return type.cast(tabs.getSelectedComponent());
        });
    }

    /**
     * Reads the whole text of the totals pane and turns each run of whitespace into one space.
     * Checks such as "MwSt. 19 % auf" then match across line breaks.
     */
    static String totals(DocumentSidePanel side)
    {
        try
        {
            JEditorPane pane = find(side, JEditorPane.class, x -> true);
            // The range 0 to getLength() is always inside the document, so the
            // BadLocationException is only wrapped and not expected.
            return pane.getDocument().getText(0, pane.getDocument().getLength()).replaceAll("\\s+", " ");
        }
        catch (javax.swing.text.BadLocationException e) { throw new IllegalStateException(e); }
    }

    /**
     * Returns the first showing dialog whose title starts with the given text, or null. A title
     * prefix such as "Neu: " is enough to match.
     */
    static JDialog dialog(String title)
    {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && String.valueOf(((JDialog) w).getTitle()).startsWith(title)) return (JDialog) w;
        return null;
    }

    /** Beantwortet eine JOptionPane-Frage mit dem Knopf des Index. */
    static void answer(String title, int index)
    {
        JDialog pane = waitFor(() -> dialog(title));
        // With standard buttons, getOptions() is null and the value is the Integer index.
        // Otherwise it is the option object at that index. Setting the value closes a dialog
        // created from the option pane.
        onEdt(() -> { JOptionPane p = find(pane, JOptionPane.class, x -> true); p.setValue(p.getOptions() == null ? index : p.getOptions()[index]); return null; });
        waitFor(() -> !pane.isShowing());
    }

    /**
     * Answers a question with custom options by setting the option's text itself as the value.
     */
    static void answer(String title, String option)
    {
        JDialog pane = waitFor(() -> dialog(title));
        onEdt(() -> { find(pane, JOptionPane.class, x -> true).setValue(option); return null; });
        waitFor(() -> !pane.isShowing());
    }

    /**
     * Searches the popups on the current menu selection path first. If nothing is found there, it
     * looks in all showing windows for a visible item with exactly that text.
     */
    static JMenuItem menuItem(String text)
    {
        return waitFor(() -> {
            for (javax.swing.MenuElement e : javax.swing.MenuSelectionManager.defaultManager().getSelectedPath())
                if (e instanceof javax.swing.JPopupMenu)
                    for (java.awt.Component c : ((javax.swing.JPopupMenu) e).getComponents())
                        if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
            for (Window w : Window.getWindows())
            {
                JMenuItem found = w.isShowing() ? find(w, JMenuItem.class, i -> text.equals(i.getText()) && i.isShowing()) : null;
                if (found != null) return found;
            }
            return null; });
    }

    /**
     * The button is looked up on the event thread and must exist, with its text as the failure
     * message. The click is queued, so modal dialogs it opens don't block the caller.
     */
    static void click(Container c, String text)
    {
        AbstractButton b = onEdt(() -> button(c, text));
        assertNotNull(b, text);
        later(b::doClick);
    }

    static void later(Runnable r)
    {
        SwingUtilities.invokeLater(r);
    }

    static void selectRow(JXTable table, int row)
    {
        onEdt(() -> { table.setRowSelectionInterval(row, row); return null; });
    }

    /**
     * Must be called on the event thread, as the callers do inside onEdt.
     */
    static javax.swing.JCheckBox checkBox(Container c, String text)
    {
        return find(c, javax.swing.JCheckBox.class, b -> text.equals(b.getText()));
    }

    /**
     * Matches panels whose titled border starts with the title, so "Preise" also matches longer
     * titles that begin with it.
     */
    static JPanel titled(Container c, String title)
    {
        return find(c, JPanel.class, p -> p.getBorder() instanceof TitledBorder && ((TitledBorder) p.getBorder()).getTitle().startsWith(title));
    }

    static JTextField titledField(Container c, String title)
    {
        return find(titled(c, title), JTextField.class, x -> true);
    }

    /** Das Textfeld hinter dem Label mit dem Text (FormularLayout: Label, Feld). */
    static JTextField labelled(Container c, String label)
    {
        // A field matches when the component just before it in its parent is a JLabel with exactly
        // the given text. The check i > 0 skips fields that come first in their parent.
        return find(c, JTextField.class, f -> {
            java.util.List<java.awt.Component> siblings = Arrays.asList(f.getParent().getComponents());
            int i = siblings.indexOf(f);
            return i > 0 && siblings.get(i - 1) instanceof JLabel && label.equals(((JLabel) siblings.get(i - 1)).getText());
        });
    }

    static QueryResult query(String sql)
    {
        // The result object comes from the application's database connection. It is positioned on
        // the first row, which must exist or the assertion fails with the SQL as message.
        QueryResult r = Control.Main.getDatabase();
        r.setSql(sql);
        r.executeSql();
        assertTrue(r.next2(), sql);
        return r;
    }

    static BigDecimal scalar(String sql)
    {
        // Names the first selected expression V, so "SELECT BESTAND FROM R_ARTIKEL ..." becomes
        // "SELECT BESTAND AS V FROM R_ARTIKEL ...". This works only when that expression is the
        // first thing before " FROM ".
        return query(sql.replaceFirst(" FROM ", " AS V FROM ")).getBigDecimal("V");
    }

    static int count(String sql)
    {
        // intValue drops any fraction. Callers also use it to read ids, not only counts.
        return scalar(sql).intValue();
    }

    static void assertAmount(String expected, BigDecimal actual)
    {
        assertNotNull(actual);
        // compareTo ignores scale, so "5" matches a stored 5.00 and "20.00" matches 20.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " <> " + actual);
    }

    /** Zahl im Format des Programms (Eingabe und Anzeige). */
    static String num(String value)
    {
        // Values are written with two decimals in the program's own number format. The same string
        // is used for typing into fields and for matching shown text.
        return Tools.files.NumberFormatter.formatFixed(new BigDecimal(value), 2);
    }
}
