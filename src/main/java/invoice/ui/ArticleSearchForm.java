/*
 * Modal Swing dialog for choosing an article. selectArticle builds the form and runs it through
 * ActionRunner. load binds a DataTable over R_ARTIKEL to the JXTable, adds listeners for
 * selection, double-click and the search field, then runs the first search. A selected row fills
 * the price label. save resolves the selected row into selected, which selectArticle returns only
 * when the run succeeds.
 */
package invoice.ui;

import Tools.QueryBuilder;
import Tools.dialogs.ActionRunner;
import Tools.dialogs.BaseForm;
import Tools.dialogs.MessageBox;
import Tools.files.NumberFormatter;
import Tools.gui.table.DataTable;
import Tools.table.AlignedRenderer;

import app.model.Article;
import app.model.ArticlePrice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTable;

/**
 * Auswahl eines aktiven Artikels / einer Leistung aus dem Katalog (R_ARTIKEL) mit Suchfeld; zeigt zum gewählten
 * Artikel Listenpreis und die Kundenpreise des Empfängers.
 */
public final class ArticleSearchForm extends BaseForm {

    /**
     * Contact whose customer prices are listed in the label; 0 stands for none.
     */
    private final int contactId;
    private final JTextField searchField = new JTextField(30);
    private final JXTable table = new JXTable();
    private final JLabel priceLabel = new JLabel(" ");
    private final DataTable articles = new DataTable("Artikelauswahl");
    /**
     * Stays null until save finds an article; selectArticle reads it after the dialog run.
     */
    private Article selected;

    /**
     * Only builds the layout; the table columns, listeners and first data load are set up in load.
     */
    private ArticleSearchForm(int contactId) {
        this.contactId = contactId;
        setLayout(new BorderLayout(5, 5));
        JPanel north = new JPanel(new BorderLayout(5, 5));
        north.add(new JLabel("Suche"), BorderLayout.WEST);
        north.add(searchField, BorderLayout.CENTER);
        add(north, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(700, 380));
        add(scroll, BorderLayout.CENTER);
        add(priceLabel, BorderLayout.SOUTH);
    }

    /**
     * Zeigt den Katalog modal und liefert den gewählten Artikel.
     *
     * @param contactId Empfänger des Belegs, dessen Kundenpreise angezeigt werden (0 = keiner)
     * @return der Artikel oder null bei Abbruch
     */
    public static Article selectArticle(int contactId) {
        ArticleSearchForm form = new ArticleSearchForm(contactId);
        // When run returns false, null is returned even if a row was highlighted.
        return ActionRunner.run(form) ? form.selected : null;
    }

    @Override
    protected String getTitle() {
        return "Artikel / Leistung auswählen";
    }

    @Override
    protected void load() {
        articles.setTable(table);
        articles.setSource("R_ARTIKEL", null);
        articles.addColumn("ARTIKELNR", "Artikel-Nr.", true);
        articles.addColumn("BEZEICHNUNG", "Bezeichnung", true);
        articles.addColumn("HERSTELLER", "Hersteller", true);
        articles.addRenderedColumn("VERKAUFSPREIS", "Preis", true, new AlignedRenderer(AlignedRenderer.AMOUNT), null);
        articles.addRenderedColumn("BESTAND", "Bestand", true, new AlignedRenderer(AlignedRenderer.QUANTITY), null);
        articles.setOrder("BEZEICHNUNG");
        // Events fired while the selection is still changing are skipped, so prices are looked up
        // once per final selection.
        articles.addSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                showPrices();
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click only submits while getSelectedId is positive; other clicks just
                // leave the selection to the table.
                if (e.getClickCount() == 2 && articles.getSelectedId() > 0) {
                    submit();
                }
            }
        });
        searchField.addActionListener(e -> search());
        // The first search runs with an empty field and therefore loads every active article.
        search();
    }

    /** Lädt die aktiven Artikel, die alle Suchwörter in Nummer, Bezeichnung, Hersteller, EAN oder Beschreibung haben. */
    private void search() {
        QueryBuilder filter = new QueryBuilder();
        // This condition is always added, so inactive articles stay hidden even when the search
        // words match them.
        filter.addCondition("AKTIV", "=", 1);
        // Blank input, including only spaces, skips the text search and leaves only the active
        // filter.
        if (!searchField.getText().isBlank()) {
            filter.addSearch("ARTIKELNR, BEZEICHNUNG, HERSTELLER, EAN, BESCHREIBUNG", searchField.getText());
        }
        // Each search replaces the previous filter before reloading; the sort by BEZEICHNUNG set
        // in load still applies.
        articles.setFilter(filter.build());
        articles.reload();
    }

    /** Listenpreis und Kundenpreise des gewählten Artikels. */
    private void showPrices() {
        // Looked up fresh from the selected id; a null result resets the label to a single space.
        Article article = Article.findById(articles.getSelectedId());
        if (article == null) {
            priceLabel.setText(" ");
            return;
        }
        // List price from calculatePrice with a null first argument and the article's own net
        // flag, labelled netto or brutto to match that flag.
        StringBuilder text = new StringBuilder("Listenpreis ")
                .append(NumberFormatter.formatCurrency(article.calculatePrice(null, article.isNet())))
                .append(article.isNet() ? " netto" : " brutto");
        // Adds one "group: price" segment per customer price of the contact, each after a
        // separator, with the discount applied through priceAfterDiscount.
        for (ArticlePrice price : ArticlePrice.listPrices(contactId, article)) {
            text.append("   |   ").append(price.groupName).append(": ")
                    .append(NumberFormatter.formatCurrency(article.priceAfterDiscount(price, null)));
        }
        priceLabel.setText(text.toString());
    }

    @Override
    protected boolean save() {
        // The selection is read again at save time instead of reusing the lookup from showPrices;
        // without a match the user gets a message and save returns false.
        selected = Article.findById(articles.getSelectedId());
        if (selected == null) {
            MessageBox.show(this, "Bitte einen Artikel / eine Leistung auswählen.");
            return false;
        }
        return true;
    }

    @Override
    protected int getFormType() {
        return 7;
    }
}
