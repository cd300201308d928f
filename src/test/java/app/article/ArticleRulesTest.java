/*
 * Tests article pricing, discounts, stock withdrawal, part lists and the price dialogs against the
 * demo program. Seed rows are written before the demo starts, and the article editor is opened
 * once from the menu and shared by all tests. Some tests call Article, ArticlePrice,
 * ArticleVariant and ArticleUnits directly. The dialog tests drive Swing through AppFixture
 * helpers: work runs on the event thread, clicks that open a modal dialog are queued, and waitFor
 * polls until the dialog shows. Each test uses its own article-number prefix, so a search returns
 * only that test's articles.
 */
package app.article;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import Control.Main;
import Tools.files.NumberFormatter;

import app.model.Article;
import app.model.ArticlePrice;
import app.model.ArticleVariant;
import app.ui.WaitCursor;
import app.units.ArticleUnits;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Price, margin, discount and stock rules of the articles. */
class ArticleRulesTest
{
    /**
     * Set once in startProgram; the search, price-change and edit tests all work in this one open
     * editor.
     */
    static ArticleEditor editor;

    @BeforeAll
    static void startProgram() throws Exception
    {
        // Group 900 holds contact 700 but not contact 710, and category 50 is empty; the discount
        // test relies on exactly these ids.
        prepare("INSERT INTO KONTAKT_COMBOS (ID, COMBONAME, VAL) VALUES (900, 'Gruppe', 'Händler')",
                "INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (700, 1, 'K-1')",
                "INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (710, 1, 'K-2')",
                "INSERT INTO KONTAKT_GRUPPE (ID, ID_KONTAKT, ID_GRUPPE) VALUES (701, 700, 900)",
                "INSERT INTO R_ARTIKEL_KATEGORIEN (ID, BEZEICHNUNG) VALUES (50, 'Möbel')");
        // Runs after prepare, so the program starts with the seeded rows already present.
        startDemo();
        // Looks up the item by its visible label in the second menu of the menu bar; onEdt returns
        // the lambda's result from the event thread.
        JMenuItem item = onEdt(() -> find(WaitCursor.getMainFrame().getJMenuBar().getMenu(1), JMenuItem.class,
                i -> "Artikel / Leistungen".equals(i.getText())));
        // Clicking on the event thread opens the editor inside the main frame rather than as a
        // modal dialog, so the call returns.
        onEdt(() -> { item.doClick(); return null; });
        // Polls until an ArticleEditor is visible in the frame's content pane, because the click
        // may show it later.
        editor = waitFor(() -> find(WaitCursor.getMainFrame().getContentPane(), ArticleEditor.class, ArticleEditor::isVisible));
    }

    /**
     * Name equals number, and a null string leaves that price null. The article is saved at once,
     * so variants, special prices and findById can refer to a.id.
     */
    static Article article(String number, String purchase, String selling, boolean gross)
    {
        Article a = new Article();
        a.articleNumber = number;
        a.name = number;
        a.purchasePrice = purchase == null ? null : new BigDecimal(purchase);
        a.sellingPrice = selling == null ? null : new BigDecimal(selling);
        a.gross = gross;
        a.save();
        return a;
    }

    /**
     * A null stock string gives a variant that keeps no stock, which withdrawStock refuses.
     */
    static ArticleVariant variant(Article a, String name, String deviation, String stock)
    {
        ArticleVariant v = new ArticleVariant();
        v.articleId = a.id;
        v.name = name;
        v.priceDeviation = new BigDecimal(deviation);
        v.stock = stock == null ? null : new BigDecimal(stock);
        v.save();
        return v;
    }

    /**
     * Compares with compareTo so that scale is ignored: "119.00" matches 119, where
     * BigDecimal.equals would fail.
     */
    static void same(String expected, BigDecimal actual)
    {
        assertNotNull(actual);
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " <> " + actual);
    }

    @Test
    void priceConvertsBetweenNetAndGrossWithVariantDeviation()
    {
        // Net article at 100 under the default rate: net stays 100, gross is 100 × 1.19 = 119.00,
        // and the variant's deviation is added to the net price first, (100 + 10) × 1.19 = 130.90.
        Article net = article("P-1", null, "100", false);
        same("100", net.calculatePrice(null, true));
        same("119.00", net.calculatePrice(null, false));
        same("130.90", net.calculatePrice(variant(net, "XL", "10", "1"), false));
        // Tax rate 2 gives 100 × 1.07 = 107.00.
        net.taxRateId = 2;
        same("107.00", net.calculatePrice(null, false));

        // Gross article at 119: the net is 119 / 1.19 = 100.00, and the gross is returned as
        // stored.
        Article gross = article("P-2", null, "119", true);
        same("100.00", gross.calculatePrice(null, true));
        same("119", gross.calculatePrice(null, false));
    }

    @Test
    void discountPercentAmountOrFixedPriceAndGroupPrices()
    {
        Article a = article("D-1", null, "100", false);
        // Without a discount the list price comes back unchanged.
        assertEquals(0, a.priceAfterDiscount(null, null).compareTo(new BigDecimal(100)));
        // Type 0 is a percentage (100 − 10 % = 90.00), type 1 an amount (100 − 5 = 95) and type 2
        // a fixed price (80).
        same("90.00", a.priceAfterDiscount(discount(0, "-10"), null));
        same("95", a.priceAfterDiscount(discount(1, "-5"), null));
        same("80", a.priceAfterDiscount(discount(2, "80"), null));
        // On a gross article the percentage works on the gross price: 119 + 10 % = 130.90.
        same("130.90", article("D-2", null, "119", true).priceAfterDiscount(discount(0, "10"), null));

        // Preise einer Kundengruppe: der Preis des Artikels geht dem seiner Kategorie vor
        a.categoryId = 50;
        a.save();
        Article other = article("D-3", null, "40", false);
        other.categoryId = 50;
        other.save();
        // Two rows for group 900: a 10 % reduction for category 50 and a fixed price of 80 for
        // article a alone.
        Main.getDatabase().runStatement("INSERT INTO R_ARTIKEL_SONDERPREISE (ID, ID_ARTIKEL, ID_GRUPPE, ID_KATEGORIE, WERT, TYP)"
                + " VALUES (-1, NULL, 900, 50, -10, 0)");
        Main.getDatabase().runStatement("INSERT INTO R_ARTIKEL_SONDERPREISE (ID, ID_ARTIKEL, ID_GRUPPE, ID_KATEGORIE, WERT, TYP)"
                + " VALUES (-2, " + a.id + ", 900, NULL, 80, 2)");
        // Contact 700 is in group 900, yet only one price is listed, because the article's own row
        // wins over its category's row.
        ArrayList<ArticlePrice> prices = ArticlePrice.listPrices(700, a);
        assertEquals(1, prices.size());
        same("80", a.priceAfterDiscount(prices.get(0), null));
        prices = ArticlePrice.listPrices(700, other);
        assertEquals(1, prices.size());
        // Other has only the category row: 40 − 10 % = 36.00.
        same("36.00", other.priceAfterDiscount(prices.get(0), null));
        assertTrue(ArticlePrice.listPrices(710, a).isEmpty(), "customer without the group pays the list price");
        // the group's row for all articles holds for an article without own or category price
        Main.getDatabase().runStatement("INSERT INTO R_ARTIKEL_SONDERPREISE (ID, ID_ARTIKEL, ID_GRUPPE, ID_KATEGORIE, WERT, TYP)"
                + " VALUES (-3, NULL, 900, NULL, -20, 0)");
        Article plain = article("D-4", null, "50", false);
        prices = ArticlePrice.listPrices(700, plain);
        assertEquals(1, prices.size());
        // 50 − 20 % = 40.00.
        same("40.00", plain.priceAfterDiscount(prices.get(0), null));
        // Other keeps 36.00, because the category row still outranks the group-wide one.
        same("36.00", other.priceAfterDiscount(ArticlePrice.listPrices(700, other).get(0), null));
    }

    /**
     * Builds an unsaved price carrying only type and value, as priceAfterDiscount needs.
     */
    static ArticlePrice discount(int type, String value)
    {
        ArticlePrice p = new ArticlePrice();
        p.discountType = type;
        p.discountValue = new BigDecimal(value);
        return p;
    }

    @Test
    void stockWithdrawalFollowsVariantsFixedStockAndPartsList()
    {
        Article plain = article("S-1", null, "1", false);
        plain.stock = new BigDecimal(10);
        plain.save();
        // 10 − 3 = 7. Both variant id 0 and null mean no variant, and a negative amount adds back,
        // 7 + 2 = 9. A zero amount changes nothing and returns false.
        assertTrue(plain.withdrawStock(new BigDecimal(3), 0));
        same("7", Article.findById(plain.id).stock);
        assertTrue(plain.withdrawStock(new BigDecimal(-2), null), "a negative amount returns stock");
        same("9", Article.findById(plain.id).stock);
        assertFalse(plain.withdrawStock(BigDecimal.ZERO, 0));

        // With the stock fixed, withdrawStock returns false and the stored stock stays 9.
        plain.stockFixed = true;
        plain.save();
        assertFalse(plain.withdrawStock(new BigDecimal(5), 0), "stock changed only by the user");
        same("9", Article.findById(plain.id).stock);

        Article varied = article("S-2", null, "1", false);
        ArticleVariant red = variant(varied, "rot", "0", "3");
        variant(varied, "blau", "0", "4");
        ArticleVariant open = variant(varied, "grün", "0", null);
        // Only the chosen variant is reduced, 3 − 2 = 1. The article's stock then reads 1 + 4 = 5,
        // the sum of its variant stocks, where the variant without stock adds nothing.
        assertTrue(varied.withdrawStock(new BigDecimal(2), red.id));
        same("1", ArticleVariant.findById(red.id).stock);
        same("5", Article.findById(varied.id).stock);
        assertFalse(varied.withdrawStock(BigDecimal.ONE, open.id), "variant without stock");

        // Stückliste: ein Satz besteht aus 4 Teilen
        Article part = article("S-3", "2.50", "5", false);
        part.stock = new BigDecimal(20);
        part.save();
        Article set = article("S-4", null, "30", false);
        set.stock = new BigDecimal(3);
        set.save();
        // The self-reference is refused, so the list holds only the part. Withdrawing 2 sets takes
        // 3 − 2 = 1 set and 20 − 2 × 4 = 12 parts.
        ArticleUnits.saveArticleGroupItem(set.id, part.id, new BigDecimal(4));
        ArticleUnits.saveArticleGroupItem(set.id, set.id, BigDecimal.ONE);
        assertEquals(1, ArticleUnits.loadArticleGroupItems(set.id).size(), "an article is no part of itself");
        assertTrue(set.withdrawStock(new BigDecimal(2), 0));
        same("1", Article.findById(set.id).stock);
        same("12", Article.findById(part.id).stock);
        // The expected values match 4 × 2.50 purchase = 10.00 for sumTotal and 4 × 5 selling ×
        // 1.19 = 23.80 for sumTotalWithTax.
        same("10.00", ArticleUnits.sumTotal(ArticleUnits.loadArticleGroupItemsWithArticles(set.id)));
        same("23.80", ArticleUnits.sumTotalWithTax(ArticleUnits.loadArticleGroupItemsWithArticles(set.id), true));
        // Relies on the demo data giving the unit "Sätze" id 12.
        assertEquals(12, ArticleUnits.getUnitId("Sätze"));
    }

    @Test
    void priceChangeByAmountOrFixedValueAndInvalidInput()
    {
        Article a = article("C-1", "10", "3.33", false);
        Article b = article("C-2", "20", null, false);
        // The search field is recognised by its 18 columns; searching "C-" must find exactly this
        // test's two articles.
        JTextField search = onEdt(() -> find(editor, JTextField.class, f -> f.getColumns() == 18));
        onEdt(() -> { search.setText("C-"); search.postActionEvent(); return null; });
        assertEquals(2, onEdt(() -> editor.selection.getRowCount()));

        // A raise by amount adds 2.5 to each purchase price and leaves the selling price
        // untouched.
        change("Einkaufspreis", "Um einen bestimmten Betrag verändern", "2.5");
        same("12.50", Article.findById(a.id).purchasePrice);
        same("22.50", Article.findById(b.id).purchasePrice);
        same("3.33", Article.findById(a.id).sellingPrice);

        // 3.33 × 1.10 = 3.663, stored rounded as 3.66. A null price stays null.
        change("Verkaufspreis", "Prozentual verändern", "10");
        same("3.66", Article.findById(a.id).sellingPrice);
        assertNull(Article.findById(b.id).sellingPrice, "without price nothing to raise");

        // A fixed value also fills the price that was null.
        change("Verkaufspreis", "Auf einen Betrag festlegen", "9.99");
        same("9.99", Article.findById(b.id).sellingPrice);

        // ungültige Eingabe: Hinweis, der Dialog bleibt offen
        onEdt(() -> { find(editor, JXTable.class, t -> true).selectAll(); return null; });
        // The click opens a modal dialog, so it is queued with invokeLater instead of run inside
        // onEdt, which would block until the dialog closed.
        SwingUtilities.invokeLater(() -> button(editor, "Preise anpassen").doClick());
        PriceChangeDialog dialog = waitFor(() -> showing(PriceChangeDialog.class));
        onEdt(() -> { find(dialog.getContentPane(), JTextField.class, f -> true).setText("abc"); return null; });
        SwingUtilities.invokeLater(() -> button(dialog.getContentPane(), "Übernehmen").doClick());
        // Text that is not a number yields this message; after OK the dialog stays open, and
        // Abbrechen then closes it.
        assertEquals("Kein gültige Eingabe für den neuen Preis.", ArticleCatalogTest.answer(JOptionPane.OK_OPTION));
        assertTrue(onEdt(dialog::isShowing));
        onEdt(() -> { button(dialog.getContentPane(), "Abbrechen").doClick(); return null; });
    }

    /** "Preise anpassen" for the selected articles with price, mode and value */
    static void change(String price, String mode, String value)
    {
        // Selects every row the last search left in the table, so the change hits all of them. The
        // modal dialog is opened through invokeLater, then price and mode are picked by button
        // label and the value is typed. The first option pane is answered yes and the second OK,
        // and the helper returns only once the dialog has closed, so the caller reads values
        // already saved.
        onEdt(() -> { find(editor, JXTable.class, t -> true).selectAll(); return null; });
        SwingUtilities.invokeLater(() -> button(editor, "Preise anpassen").doClick());
        PriceChangeDialog dialog = waitFor(() -> showing(PriceChangeDialog.class));
        onEdt(() -> {
            button(dialog.getContentPane(), price).doClick();
            button(dialog.getContentPane(), mode).doClick();
            find(dialog.getContentPane(), JTextField.class, f -> true).setText(value);
            return null;
        });
        SwingUtilities.invokeLater(() -> button(dialog.getContentPane(), "Übernehmen").doClick());
        ArticleCatalogTest.answer(JOptionPane.YES_OPTION);
        ArticleCatalogTest.answer(JOptionPane.OK_OPTION);
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    void marginIsDifferenceAndPercentOfPurchasePrice()
    {
        // Margin is 110 − 50 = 60, which is 60 / 50 = 120 % of the purchase price, shown as the
        // amount, three spaces and the percent in brackets.
        Article a = article("M-1", "50", "110", false);
        JTextField search = onEdt(() -> find(editor, JTextField.class, f -> f.getColumns() == 18));
        onEdt(() -> { search.setText("M-1"); search.postActionEvent(); return null; });
        SwingUtilities.invokeLater(() -> button(editor, "Bearbeiten").doClick());
        JDialog dialog = waitFor(() -> ArticleCatalogTest.dialog("Artikel / Leistung bearbeiten"));
        ArticleEditPanel panel = waitFor(() -> find(dialog, ArticleEditPanel.class, p -> true));
        JTextField margin = onEdt(() -> ArticleCatalogTest.field(panel, "Ertrag"));
        String percent120 = NumberFormatter.formatPercent(new BigDecimal(120), 1);
        assertEquals(NumberFormatter.formatFixed(new BigDecimal(60), 2) + "   (" + percent120 + ")", onEdt(margin::getText));

        // Selling at 40 gives 40 − 50 = −10, or −20 %, and an empty purchase price leaves the
        // field empty.
        type(panel, "Verkaufspreis", "40");
        assertEquals(NumberFormatter.formatFixed(new BigDecimal(-10), 2) + "   ("
                + NumberFormatter.formatPercent(new BigDecimal(-20), 1) + ")", onEdt(margin::getText));
        type(panel, "Einkaufspreis", "");
        assertEquals("", onEdt(margin::getText), "no margin without purchase price");

        // VK brutto: die Anzeige daneben rechnet in netto um
        onEdt(() -> { find(panel, JRadioButton.class, r -> "VK Brutto".equals(r.getText())).doClick(); return null; });
        type(panel, "Verkaufspreis", "119");
        assertEquals(NumberFormatter.formatFixed(new BigDecimal(100), 2), onEdt(() -> ArticleCatalogTest.field(panel, "-> Netto").getText()));
        onEdt(() -> { button(dialog, "Abbrechen").doClick(); return null; });
    }

    /** Types into the price field as the user does (the panel recalculates on key release) */
    static void type(ArticleEditPanel panel, String label, String text)
    {
        // setText fires no key events, so each key listener's keyReleased is called directly with
        // a made-up key event, on the event thread.
        onEdt(() -> {
            JTextField f = ArticleCatalogTest.field(panel, label);
            f.setText(text);
            for (java.awt.event.KeyListener l : f.getKeyListeners())
                l.keyReleased(new java.awt.event.KeyEvent(f, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0,
                        java.awt.event.KeyEvent.VK_0, '0'));
            return null;
        });
    }
}
