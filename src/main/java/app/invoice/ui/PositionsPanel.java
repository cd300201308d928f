/*
 * Edits the items of one document. load stores the document and reload queries its items, filling
 * the items list and a new table model row by row in the same order, then showing totals. Each
 * toolbar action maps the selected view row to a model index into items, saves the affected item
 * or article at once, and reloads. save renumbers sortOrder to match the displayed order.
 * setEnabled locks the buttons and the double-click edit together.
 */
package app.invoice.ui;

import Tools.dialogs.ActionRunner;
import Tools.dialogs.MessageBox;
import Tools.files.NumberFormatter;
import app.billing.Document2;
import app.billing.InvoiceItem;
import app.model.Article;

import invoice.ui.calc.PositionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

/**
 * Positionen eines Belegs (R_POSITIONEN) im Reiter "Basis-Daten": Liste mit Summen; Positionen aus dem Katalog
 * ({@link PositionDialog}) oder als freier Artikel ({@link ArticleDialog}) anlegen, bearbeiten, als optional
 * markieren, verschieben und löschen (mit Rückbuchung des Warenbestands). Positionen werden sofort gespeichert;
 * ein neuer Beleg wird dazu vorab gespeichert.
 */
public final class PositionsPanel extends JPanel {

    /**
     * The unnamed last column shows the "optional" and "Altteil" flags of each row.
     */
    private static final String[] COLUMNS = { "Pos.", "Menge", "Einheit", "Artikel / Leistung", "MwSt. %",
            "Einzelpreis", "Gesamt", "" };

    private final JXTable table = new JXTable();
    private final JLabel totalsLabel = new JLabel(" ", SwingConstants.RIGHT);
    private final JToolBar toolBar = new JToolBar();
    /**
     * Parallel to the table model: model row i is items.get(i), and getSelected, move and
     * deletePositions depend on that.
     */
    private ArrayList<InvoiceItem> items = new ArrayList<>();
    private Document2 document;

    public PositionsPanel() {
        super(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder("Positionen"));
        toolBar.setFloatable(false);
        toolBar.add(button("Neue Position", "/smp1/neu.png", this::addPosition));
        toolBar.add(button("Freier Artikel", "/smp1/umbenennen.png", this::addFreeArticle));
        toolBar.add(button("Bearbeiten", "/smp1/bearbeiten.png", this::editPosition));
        toolBar.add(button("Artikeltext", "/smp1/umbenennen.png", this::editArticleText));
        toolBar.add(button("Optional", null, this::toggleOptional));
        toolBar.add(button("Nach oben", null, () -> move(-1)));
        toolBar.add(button("Nach unten", null, () -> move(1)));
        toolBar.add(button("Löschen", "/smp1/loeschen.png", this::deletePositions));
        add(toolBar, BorderLayout.NORTH);

        table.setEditable(false);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Double-click editing follows the toolbar state, so a locked panel never opens
                // the editor.
                if (e.getClickCount() == 2 && toolBar.isEnabled()) {
                    editPosition();
                }
            }
        });
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(500, 150));
        add(scroll, BorderLayout.CENTER);
        totalsLabel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        add(totalsLabel, BorderLayout.SOUTH);
    }

    private static JButton button(String text, String icon, Runnable action) {
        JButton button = new JButton(text);
        // A missing icon resource leaves a text-only button instead of failing.
        if (icon != null && PositionsPanel.class.getResource(icon) != null) {
            button.setIcon(new ImageIcon(PositionsPanel.class.getResource(icon)));
        }
        button.setFocusable(false);
        button.addActionListener(e -> action.run());
        return button;
    }

    /** Zeigt die Positionen des Belegs. */
    public void load(Document2 document) {
        this.document = document;
        reload();
    }

    /** Speichert die angezeigte Reihenfolge fortlaufend nummeriert (neue Positionen stehen am Ende). */
    public void save() {
        // Numbers positions 10, 20, 30 and so on, and saves only items whose value changes; for
        // example, stored values 10, 30, 20 after a move save the second item as 20 and the third
        // as 30.
        for (int i = 0; i < items.size(); i++) {
            InvoiceItem item = items.get(i);
            if (item.sortOrder != (i + 1) * 10) {
                item.sortOrder = (i + 1) * 10;
                item.save();
            }
        }
    }

    /** Sperrt oder erlaubt das Ändern der Positionen. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        toolBar.setEnabled(enabled);
        // Disabling a Swing container does not disable its children, so each button is set
        // explicitly.
        for (java.awt.Component c : toolBar.getComponents()) {
            c.setEnabled(enabled);
        }
    }

    private void reload() {
        items = new ArrayList<>();
        // The net flag is passed to getPrice for both price columns; its first argument selects
        // the unit price (true) or the line total (false), matching the column headers.
        boolean net = document.isNetPricing();
        DefaultTableModel model = new DefaultTableModel(COLUMNS, 0);
        // A document that is not saved yet (id <= 0) shows an empty table without a query.
        if (document.id > 0) {
            for (Object o : InvoiceItem.findByDocument(document.id, false, false)) {
                InvoiceItem item = (InvoiceItem) o;
                items.add(item);
                String text = item.getArticle().toString();
                if (item.additionalText != null && !item.additionalText.isBlank()) {
                    text += " - " + item.additionalText.replace('\n', ' ');
                }
                // The first column is a 1-based row count, not the stored sortOrder.
                model.addRow(new Object[] { items.size(), NumberFormatter.format(item.quantity, 0, 3),
                        item.getUnitLabel(), text, NumberFormatter.format(item.vatRate, 0, 2),
                        NumberFormatter.formatFixed(item.getPrice(true, net), 2),
                        NumberFormatter.formatFixed(item.getPrice(false, net), 2),
                        (item.type == InvoiceItem.TYPE_OPTIONAL ? "optional " : "") + (item.isOldPart ? "Altteil" : "") });
            }
        }
        // Setting a new model clears the selection, which is why move selects the row again
        // afterwards.
        table.setModel(model);
        table.packAll();
        showTotals();
    }

    /** Summen des Belegs (nur nicht-optionale Positionen, mit Versand und Mahngebühr). */
    private void showTotals() {
        // Totals are recomputed on the document before display; the final amount is added only
        // when it differs from the gross total.
        document.calculateTotals();
        StringBuilder text = new StringBuilder("<html>Netto ").append(NumberFormatter.formatCurrency(document.totalNet))
                .append(" &nbsp; MwSt. ").append(NumberFormatter.formatCurrency(document.getTax()))
                .append(" &nbsp; <b>Brutto ").append(NumberFormatter.formatCurrency(document.totalGross)).append("</b>");
        if (document.finalAmount.compareTo(document.totalGross) != 0) {
            text.append(" &nbsp; Endbetrag ").append(NumberFormatter.formatCurrency(document.finalAmount));
        }
        totalsLabel.setText(text.append("</html>").toString());
    }

    /** Ein neuer Beleg muss gespeichert sein, bevor er Positionen erhält. */
    private boolean ensureSaved() {
        // Short-circuit: save runs only for a document with id <= 0, and a result of 0 or less
        // counts as failure.
        if (document.id <= 0 && document.save() <= 0) {
            MessageBox.showError(this, "Der Beleg konnte nicht gespeichert werden.");
            return false;
        }
        return true;
    }

    private InvoiceItem getSelected() {
        int row = table.getSelectedRow();
        // The view row goes through convertRowIndexToModel, so a sorted table still finds the
        // right item.
        return row < 0 ? null : items.get(table.convertRowIndexToModel(row));
    }

    private void runDialog(InvoiceItem item) {
        // The table is rebuilt only when the dialog reports success; a cancel leaves it unchanged.
        if (ActionRunner.run(new PositionDialog(document, item))) {
            reload();
        }
    }

    private void addPosition() {
        if (ensureSaved()) {
            runDialog(new InvoiceItem());
        }
    }

    /** Freier Artikel: Artikeldaten eingeben (ohne Katalog, außer "aktiv"), dann Menge und Preis. */
    private void addFreeArticle() {
        // The article dialog runs before ensureSaved, so cancelling it never saves the document;
        // the article is saved only once the document exists.
        Article article = new ArticleDialog(null).getItem();
        if (article == null || !ensureSaved()) {
            return;
        }
        article.save();
        InvoiceItem item = new InvoiceItem();
        item.articleId = article.id;
        item.unitId = article.unitId;
        runDialog(item);
    }

    private void editPosition() {
        InvoiceItem item = getSelected();
        if (item != null) {
            // The item is fetched again by id, so the dialog edits the stored record rather than
            // the instance held in items.
            runDialog(InvoiceItem.findById(item.id));
        }
    }

    /** Ändert Bezeichnung/Beschreibung des Artikels der Position (ohne Katalogübernahme als eigener Artikel). */
    private void editArticleText() {
        InvoiceItem item = getSelected();
        if (item == null) {
            return;
        }
        Article article = new ArticleDialog(item.getArticle()).getItem();
        if (article != null) {
            // An article with id <= 0 is saved first, so the item can reference a real id.
            if (article.id <= 0) {
                article.save();
            }
            item.articleId = article.id;
            item.unitId = article.unitId;
            item.save();
            reload();
        }
    }

    private void toggleOptional() {
        InvoiceItem item = getSelected();
        if (item != null) {
            // Toggles between the two types; any other type becomes optional.
            item.type = item.type == InvoiceItem.TYPE_OPTIONAL ? InvoiceItem.TYPE_NORMAL : InvoiceItem.TYPE_OPTIONAL;
            item.save();
            reload();
        }
    }

    /**
     * Moves the selected item one place; for example, index 2 with step -1 gives target 1, and
     * moving past either end does nothing.
     */
    private void move(int step) {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        int index = table.convertRowIndexToModel(row);
        int target = index + step;
        if (target < 0 || target >= items.size()) {
            return;
        }
        // Removing and reinserting swaps the item with its neighbour; save then persists the new
        // numbering before reload rebuilds the table.
        items.add(target, items.remove(index));
        save();
        reload();
        // The row is selected again by converting the model index back to a view index after
        // reload.
        table.setRowSelectionInterval(table.convertRowIndexToView(target), table.convertRowIndexToView(target));
    }

    /** Löscht die gewählten Positionen; bei Rechnungen und Lieferscheinen auf Wunsch mit Rückbuchung des Bestands. */
    private void deletePositions() {
        ArrayList<InvoiceItem> selected = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            selected.add(items.get(table.convertRowIndexToModel(row)));
        }
        if (selected.isEmpty() || !MessageBox.confirm(this, selected.size() + " Position(en) löschen?")) {
            return;
        }
        // Null means not asked yet: the question comes at most once per delete, at the first item
        // of a type-1 or type-3 document whose article has stock, and the answer applies to all
        // remaining items.
        Boolean restock = null;
        for (InvoiceItem item : selected) {
            if ((document.docType == 1 || document.docType == 3) && item.getArticle().stock != null) {
                if (restock == null) {
                    restock = MessageBox.confirm(this, "Warenbestand der gelöschten Positionen wieder erhöhen?");
                }
                if (restock) {
                    item.adjustStock(false);
                }
            }
            // Each selected item is deleted whatever the restock answer was.
            item.delete();
        }
        reload();
    }
}
