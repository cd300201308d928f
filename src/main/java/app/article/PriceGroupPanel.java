/*
 * Shows the part articles of a grouped article in a table with editable quantities, and can write
 * their price sums into the article's own prices. reload fills the list parts and the table model
 * together, so row i of the table always belongs to parts.get(i). Once initView has registered its
 * listener, every model change runs updateSums, which merges the rows through items() and shows
 * the three totals. saveData deletes all stored group items of the article and then writes the
 * merged map back. applyPrice pushes one total into the ArticleEditPanel found through the editor,
 * then has that panel save and refresh.
 */
package app.article;

import Tools.gui.forms.FormTab;
import Tools.dialogs.ListDialog;
import Tools.files.NumberFormatter;

import app.actions.AppActions;
import app.model.Article;
import app.units.ArticleUnits;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

/**
 * Reiter "Stückliste" des Artikel-Dialogs: die Teil-Artikel eines Gruppen-Artikels (R_ARTIKEL_GRUPPIERUNG) mit
 * Mengen und Preissummen, die als Einkaufs- bzw. Verkaufspreis des Artikels übernommen werden können.
 */
public final class PriceGroupPanel extends FormTab
{
    /**
     * Only the quantity column (index 2) is editable, and items() reads quantities back from that
     * same index, so the column order here and in items() must stay in step.
     */
    private final DefaultTableModel model = new DefaultTableModel(
            new String[] { "Artikel-Nr.", "Bezeichnung", "Menge", "EK", "VK" }, 0)
    {
        @Override
        public boolean isCellEditable(int row, int column)
        {
            return column == 2;
        }
    };
    private final JXTable table = new JXTable(model);
    /** Teil-Artikel in der Reihenfolge der Tabellenzeilen */
    private final ArrayList<Article> parts = new ArrayList<>();
    private final JLabel sumLabel = new JLabel(" ");

    @Override
    protected String getTitle()
    {
        return "Stück-\nliste";
    }

    @Override
    protected void initView()
    {
        setLayout(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(button("Teil-Artikel hinzufügen", e -> addPart()));
        toolBar.add(button("Entfernen", e -> removePart()));
        toolBar.addSeparator();
        toolBar.add(button("Summe als EK", e -> applyPrice(0)));
        toolBar.add(button("Summe als VK netto", e -> applyPrice(1)));
        toolBar.add(button("Summe als VK brutto", e -> applyPrice(2)));
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(sumLabel, BorderLayout.SOUTH);
        // Adding, removing or editing a row recomputes the totals; reload still calls updateSums
        // itself, because setRowCount(0) on an already empty model fires no event.
        model.addTableModelListener(e -> updateSums());
    }

    private static JButton button(String text, ActionListener action)
    {
        JButton button = new JButton(text);
        // A non-focusable button leaves keyboard focus where it was, for example in the table,
        // when clicked.
        button.setFocusable(false);
        button.addActionListener(action);
        return button;
    }

    @Override
    protected void reload()
    {
        // parts and the model are cleared together to keep the row-to-article pairing.
        parts.clear();
        model.setRowCount(0);
        // Keys are used as Article and values as BigDecimal quantities; the map's iteration order
        // becomes the row order.
        LinkedHashMap<?, ?> items = ArticleUnits.loadArticleGroupItemsWithArticles(((Article) getModel()).id);
        for (Object part : items.keySet())
        {
            addRow((Article) part, (BigDecimal) items.get(part));
        }
        updateSums();
    }

    @Override
    protected void saveData()
    {
        // A quantity still being typed is committed first; otherwise items() would read the cell's
        // previous text.
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        int articleId = ((Article) getModel()).id;
        // All stored items of this article are removed first, so rows deleted in the table
        // disappear from storage and the table becomes the complete new list.
        ArticleUnits.deleteArticleGroupItems(new ArrayList<>(Arrays.asList(articleId)));
        LinkedHashMap<Article, BigDecimal> items = items();
        for (Article part : items.keySet())
        {
            ArticleUnits.saveArticleGroupItem(articleId, part.id, items.get(part));
        }
    }

    private void addRow(Article part, BigDecimal amount)
    {
        // Appending to parts and the model in the same call keeps the index pairing that items()
        // and removePart rely on.
        parts.add(part);
        model.addRow(new Object[] { part.articleNumber, part.name, NumberFormatter.formatFixed(amount, -1),
                NumberFormatter.formatFixed(part.purchasePrice, 2), NumberFormatter.formatFixed(part.sellingPrice, 2) });
    }

    /** Teil-Artikel mit ihren Mengen (gleiche Artikel zusammengefasst, ohne Menge 0) */
    private LinkedHashMap<Article, BigDecimal> items()
    {
        // byId maps each article id to the first Article object seen with it, so two rows of the
        // same article merge into one key even when they hold different objects.
        LinkedHashMap<Integer, Article> byId = new LinkedHashMap<>();
        LinkedHashMap<Article, BigDecimal> items = new LinkedHashMap<>();
        for (int row = 0; row < parts.size(); row++)
        {
            // Quantities are parsed back from the cell text; unparsable (null) or zero values are
            // skipped. Example: rows A=2, B=1, A=3 give {A=5, B=1}.
            BigDecimal amount = NumberFormatter.parseDecimal(model.getValueAt(row, 2), -1, true);
            Article current = parts.get(row);
            Article part = byId.computeIfAbsent(current.id, id -> current);
            if (amount != null && amount.signum() != 0)
            {
                items.merge(part, amount, BigDecimal::add);
            }
        }
        return items;
    }

    private void updateSums()
    {
        LinkedHashMap<Article, BigDecimal> items = items();
        sumLabel.setText("Summe EK: " + NumberFormatter.formatFixed(ArticleUnits.sumTotal(items), 2)
                + "     Summe VK netto: " + NumberFormatter.formatFixed(ArticleUnits.sumTotalWithTax(items, false), 2)
                + "     Summe VK brutto: " + NumberFormatter.formatFixed(ArticleUnits.sumTotalWithTax(items, true), 2));
    }

    private void addPart()
    {
        // The edited article itself is left out of the choices, so it cannot be picked as its own
        // part.
        int articleId = ((Article) getModel()).id;
        ArrayList<Article> choices = new ArrayList<>();
        for (Object o : Article.loadAll())
        {
            if (((Article) o).id != articleId)
            {
                choices.add((Article) o);
            }
        }
        Object choice = ListDialog.choose("Teil-Artikel wählen", choices);
        // A cancelled dialog or any non-Article result ends here without adding a row.
        if (!(choice instanceof Article))
        {
            return;
        }
        String input = AppActions.askInput("Menge", "Menge von " + choice + " je " + ((Article) getModel()).name + ":", "1");
        BigDecimal amount = NumberFormatter.parseDecimal(input, -1, true);
        // A null or zero quantity adds nothing, matching the rule in items().
        if (amount != null && amount.signum() != 0)
        {
            addRow((Article) choice, amount);
        }
    }

    private void removePart()
    {
        int row = table.getSelectedRow();
        if (row >= 0)
        {
            // JXTable can sort, so the view row is converted to the model index; parts and model
            // are then removed at that same index.
            row = table.convertRowIndexToModel(row);
            parts.remove(row);
            model.removeRow(row);
        }
    }

    /** Übernimmt eine Summe (0 = EK, 1 = VK netto, 2 = VK brutto) in die Preise auf dem Reiter "Artikel-Daten" */
    private void applyPrice(int kind)
    {
        ArticleEditPanel panel = (ArticleEditPanel) getEditor().find(ArticleEditPanel.class);
        LinkedHashMap<Article, BigDecimal> items = items();
        // Nothing happens when the data tab is not part of the editor or no part has a non-zero
        // quantity.
        if (panel == null || items.isEmpty())
        {
            return;
        }
        // kind 0 sets the purchase price from sumTotal, 1 the net and any other value the gross
        // selling price from sumTotalWithTax.
        if (kind == 0)
        {
            panel.setPurchasePrice(ArticleUnits.sumTotal(items));
        }
        else if (kind == 1)
        {
            panel.setNetPrice(ArticleUnits.sumTotalWithTax(items, false));
        }
        else
        {
            panel.setGrossPrice(ArticleUnits.sumTotalWithTax(items, true));
        }
        // After the price is set, the data tab saves itself and then recomputes its profit and
        // selling-price displays.
        panel.saveData();
        panel.updateProfitDisplay();
        panel.updateSellingPrice();
    }
}
