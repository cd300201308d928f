/*
 * Starts the full application as a first installation so that opening the invoice module shows the
 * modal setup wizard, then checks that its choices reach the database and new documents. The
 * @BeforeAll step goes through the trial window to the demo. The ordered tests share the static
 * module found in the first test. The first test switches to the Austrian rates, gross invoices
 * and a currency, and checks the rate table, the settings and a new invoice position. The second
 * saves options, rejects a non-numeric due date and reorders position texts. The third opens the
 * setup twice with a given edition and checks that saving without changes keeps rounding and
 * trade.
 */
package app.invoice.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.awt.Window;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import Control.database.QueryResult;
import app.billing.Document2;
import app.invoice.InvoiceSettings;
import app.modules.ComboBoxUtil;
import app.ui.ParentWindows;
import app.ui.WaitCursor;
import invoice.ui.calc.PositionDialog;
import startup.TrialFrame;

/**
 * A fresh installation opens the invoice module with the setup wizard; its rates and the options are saved and read
 * back by new documents.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SetupWizardTest
{
    static InvoiceModule module;

    @BeforeAll
    static void startWithWizard() throws Exception
    {
        // Without the ShowStartUp setting the module treats the start as a first run and shows the
        // wizard.
        prepare("DELETE FROM SETTINGS WHERE NAME = 'ShowStartUp'");
        start();
        Window trial = waitFor(() -> showing(TrialFrame.class));
        onEdt(() -> { button(trial, "Demo-Version starten").doClick(); return null; });
        // The confirm panel is found inside the trial window. Its button is clicked with
        // invokeLater because the module then blocks on the modal wizard.
        ParentWindows confirm = waitFor(() -> find(trial, ParentWindows.class, p -> true));
        // the module's first opening shows the modal wizard
        SwingUtilities.invokeLater(() -> button(confirm, "Demo starten").doClick());
    }

    @Test
    @Order(1)
    void wizardRatesApplyToNewDocument() throws Exception
    {
        JDialog wizard = waitFor(() -> dialog("Einrichtung"));
        TaxRatePanel panel = find(wizard.getContentPane(), TaxRatePanel.class, p -> true);
        // The normal and reduced rates start at 19 and 7; the Austria button replaces them with 20
        // and 10.
        assertEquals("19 7", onEdt(() -> panel.normalRateField.getText() + " " + panel.reducedRateField.getText()));
        onEdt(() -> {
            panel.austriaButton.doClick();
            button(panel, "Brutto-Rechnung").doClick();
            panel.currencyField.setText("EUR");
            return null;
        });
        assertEquals("20 10", onEdt(() -> panel.normalRateField.getText() + " " + panel.reducedRateField.getText()));
        SwingUtilities.invokeLater(() -> button(wizard.getContentPane(), "OK").doClick());
        module = waitFor(() -> find(WaitCursor.getMainFrame().getContentPane(), InvoiceModule.class, InvoiceModule::isVisible));

        // Rate rows ordered by ID: 0 is zero, 1 normal (20), 2 reduced (10). LIST joins the values
        // with spaces.
        assertEquals("0:0 1:20 2:10", query("SELECT LIST(ID || ':' || CAST(SATZ AS INTEGER), ' ') FROM (SELECT ID, SATZ FROM R_MWST_SAETZE ORDER BY ID)"));
        // Waehrung, StandardMwStSatz (1 = normal rate), ShowStartUp (done), Netto-Rechnung (gross)
        assertEquals("EUR 1 0 0", query("SELECT LIST(VAL, ' ') FROM (SELECT VAL FROM SETTINGS WHERE USERID = 0 AND NAME IN"
            + " ('Waehrung', 'Netto-Rechnung', 'StandardMwStSatz', 'ShowStartUp') ORDER BY NAME DESC)"));

        // a new invoice with a free article: the position dialog proposes the new standard rate, in gross prices
        SwingUtilities.invokeLater(() -> button(module.getContentPane(), "Erstellen").doClick());
        // The document dialog is found by the panel it contains in any showing dialog, not by its
        // title.
        PositionsPanel positions = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                {
                    PositionsPanel p = find(((JDialog) w).getContentPane(), PositionsPanel.class, x -> true);
                    if (p != null) return p;
                }
            return null;
        });
        // The enclosing dialog is kept so the document can be cancelled at the end.
        JDialog documentDialog = (JDialog) SwingUtilities.getWindowAncestor(positions);
        SwingUtilities.invokeLater(() -> button(positions, "Freier Artikel").doClick());
        ArticleDialog article = waitFor(() -> showing(ArticleDialog.class));
        onEdt(() -> { article.nameField.setText("Montage"); return null; });
        SwingUtilities.invokeLater(() -> button(article.getContentPane(), "OK").doClick());
        JDialog positionDialog = waitFor(() -> dialog("Position bearbeiten"));
        PositionDialog form = find(positionDialog.getContentPane(), PositionDialog.class, p -> true);
        // The position dialog proposes the new standard rate, 20, and the "Preise (Brutto)" border
        // shows gross prices.
        assertEquals("20", onEdt(() -> field(form, "fieldTaxRate").getText()));
        assertNotNull(onEdt(() -> find(form, javax.swing.JPanel.class, p -> p.getBorder() instanceof javax.swing.border.TitledBorder
            && "Preise (Brutto)".equals(((javax.swing.border.TitledBorder) p.getBorder()).getTitle()))));
        onEdt(() -> { field(form, "fieldSalePrice").setText("12"); return null; });
        SwingUtilities.invokeLater(() -> button(positionDialog.getContentPane(), "OK").doClick());
        waitFor(() -> dialog("Position bearbeiten") == null);
        // The position is already stored with rate 20 before the document is cancelled below.
        assertEquals("20", query("SELECT CAST(P.MWST_SATZ AS INTEGER) FROM R_POSITIONEN P JOIN R_ARTIKEL A ON A.ID = P.ID_ARTIKEL"
            + " WHERE A.BEZEICHNUNG = 'Montage'"));
        SwingUtilities.invokeLater(() -> button(documentDialog.getContentPane(), "Abbrechen").doClick());
        waitFor(() -> !documentDialog.isShowing());
    }

    @Test
    @Order(2)
    void optionsAndPositionTextOrderAreSavedAndReadBack() throws Exception
    {
        SwingUtilities.invokeLater(() -> button(module.getContentPane(), "Optionen").doClick());
        JDialog options = waitFor(() -> dialog("Optionen Rechnungswesen"));
        onEdt(() -> {
            List<JTextField> fields = new java.util.ArrayList<>();
            collect(options.getContentPane(), JTextField.class, fields);
            // The first field reading "0" is set to 21 days; getDueDays confirms below that it was
            // the due-days field.
            fields.stream().filter(f -> "0".equals(f.getText())).findFirst().get().setText("21");
            // The only non-editable combo box is the payment type; 4 is chosen.
            JComboBox<?> payment = find(options.getContentPane(), JComboBox.class, c -> !c.isEditable());
            ComboBoxUtil.select(4, payment);
            return null;
        });
        SwingUtilities.invokeLater(() -> button(options.getContentPane(), "OK").doClick());
        waitFor(() -> dialog("Optionen Rechnungswesen") == null);
        assertEquals(21, onEdt(InvoiceSettings::getDueDays));
        assertEquals("4", query("SELECT VAL FROM SETTINGS WHERE NAME = 'StandardZahlungsart'"));
        // A new document takes payment type 4 from the saved setting.
        assertEquals(4, onEdt(() -> new Document2(1, true, false).paymentTypeId));

        // a wrong number of days keeps the dialog open
        SwingUtilities.invokeLater(() -> button(module.getContentPane(), "Optionen").doClick());
        JDialog again = waitFor(() -> dialog("Optionen Rechnungswesen"));
        onEdt(() -> { find(again.getContentPane(), JTextField.class, f -> "21".equals(f.getText())).setText("drei"); return null; });
        SwingUtilities.invokeLater(() -> button(again.getContentPane(), "OK").doClick());
        // Any showing dialog that contains an option pane is taken to be the error message.
        javax.swing.JOptionPane error = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                {
                    javax.swing.JOptionPane p = find(((JDialog) w).getContentPane(), javax.swing.JOptionPane.class, x -> true);
                    if (p != null) return p;
                }
            return null;
        });
        assertEquals("Die Fälligkeit muss eine Anzahl Tage sein.", error.getMessage());
        onEdt(() -> { SwingUtilities.getWindowAncestor(error).dispose(); return null; });
        // After the error the options dialog stays open, and closing it keeps 21 days.
        assertTrue(onEdt(again::isShowing));
        onEdt(() -> { again.dispose(); return null; });
        assertEquals(21, onEdt(InvoiceSettings::getDueDays));

        // print settings: order of the position texts (first entry moved down)
        AbstractButton item = onEdt(() -> find(module.getJMenuBar(), AbstractButton.class,
            b -> b.getText() != null && b.getText().contains("Positions-Texte")));
        SwingUtilities.invokeLater(item::doClick);
        JDialog order = waitFor(() -> dialog("Reihenfolge der Positionstexte"));
        // Moving the first entry down swaps the first two. The stored order "2 1 4 6 0 3 5" puts
        // Hersteller first when it is loaded.
        onEdt(() -> { find(order.getContentPane(), JList.class, l -> true).setSelectedIndex(0); return null; });
        onEdt(() -> { button(order.getContentPane(), "Nach unten").doClick(); return null; });
        SwingUtilities.invokeLater(() -> button(order.getContentPane(), "OK").doClick());
        waitFor(() -> dialog("Reihenfolge der Positionstexte") == null);
        assertEquals("2 1 4 6 0 3 5", query("SELECT VAL FROM SETTINGS WHERE NAME = 'RW_Positionstext'"));
        Vector<?> texts = onEdt(InvoiceSettings::loadPositionTexts);
        assertEquals("Hersteller", texts.get(0).toString());
    }

    @Test
    @Order(3)
    void setupSavedUntouchedKeepsRoundingAndTrade()
    {
        // Edition 5 is set first because the trade list appears only in that edition.
        Control.Edition.setVersion(5);   // the trade is chosen in this edition only
        // Pass 0 sets rounding and trade. Pass 1 saves the setup untouched, and the stored values
        // must survive it.
        for (int pass = 0; pass < 2; pass++)
        {   // opened as the article form's "MwSt.-Satz" button opens it; the second time saved untouched
            // Runs through ActionRunner with invokeLater because the setup dialog is modal.
            SwingUtilities.invokeLater(() -> Tools.dialogs.ActionRunner.run(new TaxRatePanel()));
            JDialog setup = waitFor(() -> dialog("Einrichtung"));
            if (pass == 0) onEdt(() -> {
                TaxRatePanel panel = find(setup.getContentPane(), TaxRatePanel.class, p -> true);
                panel.roundingCheckBox.setSelected(true);
                find(panel, JComboBox.class, c -> true).setSelectedItem("Maler");
                return null;
            });
            SwingUtilities.invokeLater(() -> button(setup.getContentPane(), "OK").doClick());
            waitFor(() -> !setup.isShowing());
        }
        // ORDER BY NAME DESC lists SchweizerRunden before HandwerkerBranche, hence "1 Maler".
        assertEquals("1 Maler", query("SELECT LIST(VAL, ' ') FROM (SELECT VAL FROM SETTINGS WHERE USERID = 0 AND NAME IN"
            + " ('SchweizerRunden', 'HandwerkerBranche') ORDER BY NAME DESC)"));
    }

    /** A text field of the position dialog (package-private in its own package) */
    static JTextField field(PositionDialog form, String name)
    {
        try
        {
            // Reads the named field by reflection and wraps any lookup or access failure in
            // IllegalStateException.
            java.lang.reflect.Field f = PositionDialog.class.getDeclaredField(name);
            f.setAccessible(true);
            return (JTextField) f.get(form);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static JDialog dialog(String title)
    {
        // Returns the first showing dialog with exactly this title, or null, so it also serves as
        // the "closed" check.
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
        return null;
    }

    static <C> void collect(java.awt.Container root, Class<C> type, List<C> into)
    {
        // Walks depth first in component order and also collects matches nested inside matches.
        for (java.awt.Component c : root.getComponents())
        {
            if (type.isInstance(c)) into.add(type.cast(c));
            if (c instanceof java.awt.Container) collect((java.awt.Container) c, type, into);
        }
    }

    static String query(String sql)
    {
        // Runs on the event thread with the shared database object and returns the first column as
        // text, or null when there is no row.
        return onEdt(() -> {
            QueryResult db = Control.Main.getDatabase();
            db.setSql(sql);
            db.executeSql();
            return db.next2() ? db.getValueAsText(1) : null;
        });
    }
}
