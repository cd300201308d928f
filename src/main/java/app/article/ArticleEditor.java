/*
 * Runs the article catalogue module: a category tree filters a table of articles, and a toolbar,
 * popup menus and a search bar act on the chosen rows or category. Every filter change goes
 * through buildFilter into the DataTable and is reloaded by reloadTable. reloadTable also clears
 * the static changed and priceChanged flags, which refreshIfDirty reads to decide whether a reload
 * is needed. Category edits write R_ARTIKEL_KATEGORIEN and then rebuild the tree with
 * loadCategories, which restores the selected category. Articles move to and from
 * semicolon-separated UTF-8 CSV files whose header row uses CSV_COLUMNS. loadData has to run
 * before the table can show rows, because it binds the table and defines its columns.
 */
package app.article;

import Control.AppConfig;
import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;
import Control.database.Settings;

import Tools.QueryBuilder;
import Tools.data.archive.FileStore;
import Tools.dialogs.ListDialog;
import Tools.fields.FieldEntry;
import Tools.files.ButtonFactory;
import Tools.files.FileTools;
import Tools.files.NumberFormatter;
import Tools.gui.forms.DialogLauncher;
import Tools.gui.table.DataTable;
import Tools.printing.Exporter;
import Tools.table.AlignedRenderer;

import app.actions.AppActions;
import app.invoice.ShippingUtils;
import app.model.Article;
import app.modules.ComboBoxUtil;
import app.ui.ModulePanel;
import app.ui.WaitCursor;
import app.units.ArticleUnits;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTable;
import org.pushingpixels.flamingo.api.common.JCommandButton;

import system.tools.TString;

/**
 * Modul-Fenster "Artikel / Leistungen": der Katalog mit Kategorienbaum, Suche, Artikeltabelle und Werkzeugleiste.
 */
public final class ArticleEditor extends ModulePanel
{
    /** Ein Artikel wurde gespeichert (ArticleEditDialog): die Tabelle wird beim nächsten Anzeigen neu geladen */
    public static boolean changed = false;
    /** Preise wurden angepasst (PriceChangeDialog): ebenso */
    public static boolean priceChanged = false;

    /** Artikeltabelle; liefert die vom Benutzer ausgewählten Artikel */
    final DataTable selection = new DataTable("Artikel");

    /** Spalten der CSV-Datei für Export und Import */
    private static final String[] CSV_COLUMNS = { "Artikel-Nr.", "EAN", "Bezeichnung", "Hersteller", "Kurzbeschreibung",
            "Beschreibung", "Einheit", "MwSt-Satz", "Einkaufspreis", "Verkaufspreis", "Brutto", "Bestand", "Warnbestand",
            "Gewicht", "Aktiv" };

    /**
     * Swing table that loadData binds to the DataTable selection; printing and the popup menu work
     * on it directly.
     */
    private final JXTable articleTable = new JXTable();
    /**
     * The root's user object carries id 0, which getSelectedCategoryId reports as "all articles",
     * so buildFilter then adds no category condition.
     */
    private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(new ComboBoxUtil(0, "Alle Artikel / Leistungen"));
    private final JTree categoryTree = new JTree(rootNode);
    private final JTextField searchField = new JTextField(18);
    private final JCheckBox activeOnlyBox = new JCheckBox("nur aktive");
    /**
     * Starts ticked, so selecting a category shows its subcategories' articles as well until the
     * user unticks it.
     */
    private final JCheckBox subCategoriesBox = new JCheckBox("mit Unterkategorien", true);
    private final JLabel countLabel = new JLabel(" ");
    private final JToolBar toolBar = new JToolBar();
    private final JPopupMenu tablePopup = new JPopupMenu();
    /**
     * Category menu; mousePressed selects the node under the cursor before showing it, so its
     * handlers act on that category.
     */
    private final JPopupMenu treePopup = new JPopupMenu();
    /** Aktionen, die Daten ändern (gesperrt, wenn das Modul nur lesend freigegeben ist) */
    private final ArrayList<Component> editActions = new ArrayList<>();

    /**
     * Builds the toolbar, filter bar, popups and split layout but loads no rows, which loadData
     * does. Each control that changes data is added to editActions so setActionsEnabled can switch
     * them together; "Bearbeiten", printing, the stock list, CSV export and refresh are left out
     * and stay usable.
     */
    public ArticleEditor()
    {
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        // addButton both places the button on the toolbar and returns it, so it can go into
        // editActions in the same step.
        editActions.add(addButton("Neu", "/smp1/neu.png", new NewActionRelay(this)));
        addButton("Bearbeiten", "/smp1/bearbeiten.png", new EditActionRelay(this));
        editActions.add(addButton("Löschen", "/smp1/loeschen.png", new DeleteActionRelay(this)));
        toolBar.addSeparator();
        editActions.add(addButton("Kategorie zuweisen", "/smp1/kategorie.png", new SaveActionRelay(this)));
        editActions.add(addButton("Preise anpassen", "/ico/rechner16.png", new DialogActionRelay(this)));
        toolBar.addSeparator();
        addButton("Liste drucken", "/smp1/druckenliste.png", new PrintActionRelay(this));
        // Bestandsliste: die Vorlage wird im Aufklapp-Menü gewählt
        Exporter stockTemplates = new Exporter(new File(AppConfig.getTemplatesPath("Faktura")), "Liste Artikel", null);
        JCommandButton stockButton = ButtonFactory.createButton("Bestandsliste", "Vorlage", "/smp1/drucken.png",
                new Dimension(150, 50), stockTemplates, true);
        stockButton.addActionListener(new ExportActionListener(this, this, stockTemplates));
        toolBar.add(stockButton);
        addButton("Export (CSV)", "/smp1/export.png", new ExportActionRelay(this));
        editActions.add(addButton("Import (CSV)", "/smp1/import.png", new ImportActionRelay(this)));
        toolBar.addSeparator();
        addButton("Aktualisieren", "/smp1/aktualisieren.png", new RefreshActionRelay(this));

        // Suche und Filter über der Tabelle
        JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        filterPanel.add(new JLabel("Suche (Artikel-Nr., EAN, Bezeichnung)"));
        searchField.addActionListener(new SearchActionRelay(this));
        searchField.addKeyListener(new KeyReleaseRelay(this));
        // Escape is bound only while the search field has focus; searchKeyReleased ignores
        // VK_ESCAPE, so pressing it does not also trigger a type-ahead reload.
        searchField.registerKeyboardAction(new CancelActionRelay(this), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_FOCUSED);
        filterPanel.add(searchField);
        JButton resetButton = new JButton(icon("/smpk/abbrechen.png"));
        resetButton.setToolTipText("Suche zurücksetzen");
        resetButton.addActionListener(new ResetActionRelay(this));
        filterPanel.add(resetButton);
        activeOnlyBox.addActionListener(new ItemActionRelay(this));
        filterPanel.add(activeOnlyBox);
        subCategoriesBox.addActionListener(new ToolbarActionRelay(this));
        filterPanel.add(subCategoriesBox);

        articleTable.addMouseListener(new MousePressRelay(this));
        tablePopup.add(menuItem("Bearbeiten", new EditActionRelay(this)));
        // JPopupMenu.add returns the item it was given, so the menu item itself is what lands in
        // editActions.
        editActions.add(tablePopup.add(menuItem("Kategorie zuweisen", new MenuActionRelay(this))));
        editActions.add(tablePopup.add(menuItem("Preise anpassen", new DialogActionRelay(this))));
        editActions.add(tablePopup.add(menuItem("Löschen", new DeleteActionRelay(this))));

        categoryTree.addTreeSelectionListener(new TreeSelectionRelay(this));
        categoryTree.addMouseListener(new MousePressRelay(this));
        editActions.add(treePopup.add(menuItem("Neue Kategorie", new NewCategoryListener(this))));
        editActions.add(treePopup.add(menuItem("Umbenennen", new RenameCategoryListener(this))));
        editActions.add(treePopup.add(menuItem("Löschen", new DeleteCategoryListener(this))));
        editActions.add(treePopup.add(menuItem("Verschieben nach ...", new MoveCategoryListener(this))));
        editActions.add(treePopup.add(menuItem("Preise der Kategorie anpassen", new CategoryPriceChangeListener(this))));

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(filterPanel, BorderLayout.NORTH);
        tablePanel.add(new JScrollPane(articleTable), BorderLayout.CENTER);
        tablePanel.add(countLabel, BorderLayout.SOUTH);
        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.add(new JLabel("Kategorien (rechte Maustaste: bearbeiten)"), BorderLayout.NORTH);
        treePanel.add(new JScrollPane(categoryTree), BorderLayout.CENTER);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, tablePanel);
        // Gives the category tree an initial width of 220 pixels; the rest goes to the table.
        split.setDividerLocation(220);
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(split, BorderLayout.CENTER);
        setSize(1000, 650);
    }

    /**
     * Returns null when the resource is not on the classpath, so a button built from it shows only
     * its text instead of failing.
     */
    private static ImageIcon icon(String path)
    {
        java.net.URL url = ArticleEditor.class.getResource(path);
        return url == null ? null : new ImageIcon(url);
    }

    private JButton addButton(String text, String iconPath, ActionListener listener)
    {
        JButton button = new JButton(text, icon(iconPath));
        // Non-focusable toolbar buttons leave keyboard focus in the search field or the table when
        // clicked.
        button.setFocusable(false);
        button.setVerticalTextPosition(JButton.BOTTOM);
        button.setHorizontalTextPosition(JButton.CENTER);
        button.addActionListener(listener);
        toolBar.add(button);
        return button;
    }

    private static JMenuItem menuItem(String text, ActionListener listener)
    {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        return item;
    }

    @Override
    protected String getModuleName()
    {
        return "Artikel / Leistungen";
    }

    @Override
    protected void loadData()
    {
        // Binds the DataTable to R_ARTIKEL and defines its columns. Categories are loaded before
        // reloadTable because buildFilter reads the selected category from the tree; on the first
        // call nothing is selected yet, so loadCategories selects the root.
        selection.setTable(articleTable);
        selection.setSource("R_ARTIKEL", null);
        selection.addColumn("ARTIKELNR", "Artikel-Nr.", true);
        selection.addColumn("EAN", "EAN", true);
        selection.addColumn("BEZEICHNUNG", "Bezeichnung", true);
        selection.addColumn("HERSTELLER", "Hersteller", false);
        selection.addColumn("BESCHREIBUNG", "Kurzbeschreibung", true);
        selection.addRenderedColumn("BESTAND", "Bestand", true, new AlignedRenderer(AlignedRenderer.QUANTITY), null);
        selection.addRenderedColumn("EINKAUFSPREIS", "EK", false, new AlignedRenderer(AlignedRenderer.AMOUNT), null);
        selection.addRenderedColumn("VERKAUFSPREIS", "VK", true, new AlignedRenderer(AlignedRenderer.AMOUNT), null);
        selection.addColumn("AKTIV", "aktiv", false);
        loadCategories();
        reloadTable();
    }

    /** Lädt die Tabelle neu, wenn inzwischen Artikel oder Preise geändert wurden */
    @Override
    protected void refreshIfDirty()
    {
        // Both flags are cleared in reloadTable, so a second call without a new change does
        // nothing.
        if (changed || priceChanged)
        {
            reloadTable();
        }
    }

    @Override
    public void setActionsEnabled(boolean enabled)
    {
        for (Component c : editActions)
        {
            c.setEnabled(enabled);
        }
    }

    // ---------------------- Tabelle und Filter ----------------------

    /** Filter der Tabelle aus Kategorie, "nur aktive" und Suchtext */
    String buildFilter()
    {
        // Combines category, active flag and search text. Example: with category 5 selected and
        // "mit Unterkategorien" ticked, ID_KATEGORIE must be one of the ids AppActions returns for
        // 5 and its children. With the box unticked, it must equal 5. At the root (id 0) no
        // category condition is added.
        QueryBuilder qb = new QueryBuilder();
        int categoryId = getSelectedCategoryId();
        if (categoryId > 0 && subCategoriesBox.isSelected())
        {
            qb.whereIn("ID_KATEGORIE", AppActions.getCategoryIdsWithChildren(categoryId), false);
        }
        else if (categoryId > 0)
        {
            qb.addCondition("ID_KATEGORIE", "=", Integer.valueOf(categoryId));
        }
        if (activeOnlyBox.isSelected())
        {
            qb.addCondition("AKTIV", "=", Integer.valueOf(1));
        }
        // The search text is matched against five columns, including manufacturer and short
        // description, which the search label does not mention.
        qb.addSearch("ARTIKELNR,EAN,BEZEICHNUNG,HERSTELLER,BESCHREIBUNG", searchField.getText());
        return qb.build();
    }

    /** Lädt die Artikel zum Filter; die Auswahl bleibt erhalten */
    void reloadTable()
    {
        // The flags are cleared before the reload, so a change flagged while it runs leaves a flag
        // set for the next refreshIfDirty.
        changed = false;
        priceChanged = false;
        WaitCursor.setBusy(this, true);
        selection.setFilter(buildFilter());
        selection.reload();
        // The count is taken after the reload, so it reflects the current filter and not the whole
        // catalogue.
        countLabel.setText(selection.getRowCount() + " Artikel / Leistungen");
        WaitCursor.setBusy(this, false);
    }

    /**
     * Reloads first because a new or edited article may only appear, or change position, after the
     * reload; selectId then finds it by id.
     */
    private void reloadAndSelect(int articleId)
    {
        reloadTable();
        selection.selectId(articleId);
    }

    /** Suche mit Enter: eine genau passende Artikel-Nr. oder EAN wird auch außerhalb der Kategorie gefunden */
    void searchActionPerformed(ActionEvent evt)
    {
        // An exact article number or EAN match is looked up independently of the table. If it lies
        // in a category other than the selected one, the tree switches to the root so the category
        // filter no longer hides it. It still has to pass the search text and "nur aktive" to show
        // up.
        Article found = Article.findByNumberOrEan(searchField.getText());
        if (found != null && found.categoryId != getSelectedCategoryId())
        {
            categoryTree.setSelectionPath(new TreePath(rootNode));
        }
        reloadTable();
        if (found != null)
        {
            selection.selectId(found.id);
        }
    }

    /** Suche während der Eingabe (Einstellung "TypeSearch") */
    void searchKeyReleased(KeyEvent evt)
    {
        // Enter is left to searchActionPerformed and Escape to the cancel action, so only other
        // keys reload, and only when the TypeSearch setting is on.
        int key = evt.getKeyCode();
        if (key != KeyEvent.VK_ENTER && key != KeyEvent.VK_ESCAPE && Settings.isTypeSearch())
        {
            reloadTable();
        }
    }

    /** Suchtext löschen und alle Artikel der Kategorie zeigen */
    void resetSearchActionPerformed(ActionEvent evt)
    {
        searchField.setText("");
        reloadTable();
    }

    /** Ein Filter ("nur aktive", "mit Unterkategorien") wurde umgeschaltet */
    void filterActionPerformed(ActionEvent evt)
    {
        reloadTable();
    }

    void refreshActionPerformed(ActionEvent evt)
    {
        loadCategories();
        reloadTable();
    }

    /** Doppelklick in der Tabelle bearbeitet, rechte Maustaste öffnet das Menü der Tabelle bzw. des Baums */
    void mousePressed(MouseEvent evt)
    {
        // A right click on a tree node first selects that node; on empty tree space the current
        // selection is kept. A right click on an unselected table row selects just that row. On an
        // already selected row the multi-selection is kept, so the popup acts on every selected
        // article. A double click edits the selected article.
        boolean popup = SwingUtilities.isRightMouseButton(evt);
        if (evt.getSource() == categoryTree && popup)
        {
            TreePath path = categoryTree.getPathForLocation(evt.getX(), evt.getY());
            if (path != null)
            {
                categoryTree.setSelectionPath(path);
            }
            treePopup.show(categoryTree, evt.getX(), evt.getY());
        }
        else if (evt.getSource() == articleTable && popup)
        {
            int row = articleTable.rowAtPoint(evt.getPoint());
            if (row >= 0 && !articleTable.isRowSelected(row))
            {
                articleTable.setRowSelectionInterval(row, row);
            }
            tablePopup.show(articleTable, evt.getX(), evt.getY());
        }
        else if (evt.getSource() == articleTable && evt.getClickCount() == 2)
        {
            editActionPerformed(null);
        }
    }

    void categorySelected(TreeSelectionEvent evt)
    {
        reloadTable();
    }

    // ---------------------- Artikel ----------------------

    /** Legt einen Artikel in der gewählten Kategorie an; ohne Speichern im Dialog wird er wieder entfernt */
    void newActionPerformed(ActionEvent evt)
    {
        // The empty article is saved before the dialog opens; a save() result of 0 or less ends
        // the action. If the dialog reports no save, deleteArticles removes the record and
        // everything attached to it, so no blank article remains. Its category is the selected
        // one, 0 at the root.
        Article article = new Article();
        article.categoryId = getSelectedCategoryId();
        if (article.save() <= 0)
        {
            return;
        }
        if (DialogLauncher.open(this, ArticleEditDialog.class, article, true, ArticleExtraPanel.class, null))
        {
            reloadAndSelect(article.id);
        }
        else
        {
            // Wraps the single id in a modifiable ArrayList to match the parameter type of
            // deleteArticles.
            deleteArticles(new ArrayList<>(Arrays.asList(article.id)));
        }
    }

    void editActionPerformed(ActionEvent evt)
    {
        // With no selected row, or an id that Article.findById does not resolve, the user gets a
        // warning and no dialog.
        Article article = Article.findById(selection.getSelectedId());
        if (article == null)
        {
            AppActions.showWarning(getModuleName(), "Bitte einen Artikel / eine Leistung auswählen.");
            return;
        }
        if (DialogLauncher.open(this, ArticleEditDialog.class, article, false, ArticleExtraPanel.class, null))
        {
            reloadAndSelect(article.id);
        }
    }

    void deleteActionPerformed(ActionEvent evt)
    {
        // The confirmation states the number of selected rows, e.g. "3 Artikel / Leistungen ...
        // löschen?".
        ArrayList<Integer> ids = selection.getSelectedIds();
        if (ids.isEmpty())
        {
            AppActions.showWarning(getModuleName(), "Bitte Artikel / Leistungen auswählen.");
            return;
        }
        if (AppActions.confirm(getModuleName(), ids.size() + " Artikel / Leistungen mit Varianten, Lieferanten und Sonderpreisen löschen?"))
        {
            deleteArticles(ids);
            reloadTable();
        }
    }

    /** Löscht die Artikel samt Varianten, Lieferanten, Sonderpreisen, Bildern, Dateien, eigenen Feldern und Stücklisten */
    static void deleteArticles(ArrayList<Integer> ids)
    {
        // Runs the per-article FieldEntry and FileStore calls for each id first. Then it deletes
        // dependent rows table by table with one condition over all ids, and R_ARTIKEL comes last
        // in the array. The link columns differ: images use ID_ITEM and groupings use
        // ID_TEILARTIKEL. Callers pass a non-empty list.
        for (int id : ids)
        {
            FieldEntry.record("Artikel", id);
            FileStore.removeAll(id, "Artikel-HTML-Vorlage");
            FileStore.removeAll(id, DocumentPanel.CATEGORY);
        }
        QueryResult db = Main.getCachedDatabase();
        String[][] dependent = { { "R_ARTIKEL_VARIANTEN", "ID_ARTIKEL" }, { "R_ARTIKEL_LIEFERANTEN", "ID_ARTIKEL" },
                { "R_ARTIKEL_SONDERPREISE", "ID_ARTIKEL" }, { Article.imageTableName, "ID_ITEM" },
                { "R_ARTIKEL_GRUPPIERUNG", "ID_TEILARTIKEL" }, { "R_ARTIKEL", "ID" } };
        // Runs before the table loop, so group items are handled while the article rows still
        // exist.
        ArticleUnits.deleteArticleGroupItems(ids);
        for (String[] table : dependent)
        {
            QueryBuilder qb = new QueryBuilder();
            qb.whereIn(table[1], ids, false);
            db.runStatement("DELETE FROM " + table[0] + " WHERE " + qb.build());
        }
    }

    /** Ordnet die ausgewählten Artikel einer Kategorie zu */
    void assignCategoryActionPerformed(ActionEvent evt)
    {
        ArrayList<Integer> ids = selection.getSelectedIds();
        if (ids.isEmpty())
        {
            AppActions.showWarning(getModuleName(), "Bitte Artikel / Leistungen auswählen.");
            return;
        }
        // listCategories(0) excludes nothing. The extra "(ohne Kategorie)" entry with id 0 is put
        // first, so choosing it gives the articles category id 0.
        ArrayList<ComboBoxUtil> choices = listCategories(0);
        choices.add(0, new ComboBoxUtil(0, "(ohne Kategorie)"));
        Object choice = ListDialog.choose("Kategorie für " + ids.size() + " Artikel", choices);
        // A cancelled dialog gives no ComboBoxUtil (null fails instanceof), so nothing is changed.
        if (choice instanceof ComboBoxUtil)
        {
            Article.updateCategory(ids, ((ComboBoxUtil) choice).id);
            reloadTable();
        }
    }

    /** Preisanpassung für die ausgewählten Artikel */
    void priceChangeActionPerformed(ActionEvent evt)
    {
        ArrayList<Integer> ids = selection.getSelectedIds();
        if (ids.isEmpty())
        {
            AppActions.showWarning(getModuleName(), "Bitte Artikel / Leistungen auswählen.");
            return;
        }
        // refreshIfDirty runs after the constructor returns and reloads only if changed or
        // priceChanged is set by then.
        new PriceChangeDialog(Article.loadByIds(ids));
        refreshIfDirty();
    }

    /** Druckt die angezeigte Liste */
    void printActionPerformed(ActionEvent evt)
    {
        try
        {
            // FIT_WIDTH scales the columns to the page width. The header shows the module name and
            // the footer's {0} is filled with the page number.
            articleTable.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat(getModuleName()), new MessageFormat("Seite {0}"));
        }
        catch (PrinterException ex)
        {
            AppActions.showError(getModuleName(), "Drucken nicht möglich: " + ex.getMessage());
        }
    }

    /** Schreibt die ausgewählten (ohne Auswahl: alle angezeigten) Artikel in eine CSV-Datei */
    void exportActionPerformed(ActionEvent evt)
    {
        // With no selection, every displayed row is selected and exported, and the rows stay
        // selected afterwards.
        ArrayList<Integer> ids = selection.getSelectedIds();
        if (ids.isEmpty())
        {
            articleTable.selectAll();
            ids = selection.getSelectedIds();
        }
        File file = FileTools.chooseSaveFile("Artikel exportieren", null, "Artikel.csv");
        if (file == null)
        {
            return;
        }
        // Writes UTF-8 with ';' as separator; importActionPerformed reads the same format.
        try (CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8), ';'))
        {
            // Each data row follows the same column order as CSV_COLUMNS. The Brutto and Aktiv
            // columns are written as "1"/"0", which CsvRow.flag reads back as true/false.
            writer.writeNext(CSV_COLUMNS);
            for (Article a : (ArrayList<Article>) Article.loadByIds(ids))
            {
                writer.writeNext(new String[] { a.articleNumber, a.ean, a.name, a.manufacturer, a.description, a.remarks,
                        a.getUnitLabel(false), number(ShippingUtils.getVatRate(a.taxRateId)), number(a.purchasePrice),
                        number(a.sellingPrice), a.gross ? "1" : "0", number(a.stock), number(a.minimumStock),
                        number(a.weight), a.active ? "1" : "0" });
            }
            AppActions.showMessage(getModuleName(), ids.size() + " Artikel / Leistungen exportiert:\n" + file);
        }
        catch (Exception ex)
        {
            AppActions.showError(getModuleName(), "Export fehlgeschlagen: " + ex.getMessage());
        }
    }

    private static String number(BigDecimal value)
    {
        // A null value becomes an empty cell instead of the text "null".
        return value == null ? "" : NumberFormatter.formatFixed(value, -1);
    }

    /**
     * Liest Artikel aus einer CSV-Datei (Spalten wie beim Export, erkannt an der Kopfzeile). Artikel mit
     * vorhandener Artikel-Nr. werden aktualisiert, die übrigen in der gewählten Kategorie angelegt.
     */
    void importActionPerformed(ActionEvent evt)
    {
        // Cancelling the chooser, or picking something that is not a regular file, ends the import
        // before anything is read.
        File file = FileTools.chooseOpenFile("Artikel importieren (CSV)", null, false);
        if (file == null || !file.isFile())
        {
            return;
        }
        int created = 0, updated = 0;
        try (CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8), ';'))
        {
            // The first row is the header; columns maps each trimmed, lower-cased header name to
            // its index. Column order is free, and with a repeated name the later column wins.
            List<String[]> rows = reader.readAll();
            HashMap<String, Integer> columns = new HashMap<>();
            // The isEmpty check keeps an empty file from failing on rows.get(0); its columns stay
            // empty and the header warning below ends the import.
            for (int i = 0; !rows.isEmpty() && i < rows.get(0).length; i++)
            {
                columns.put(rows.get(0)[i].trim().toLowerCase(), i);
            }
            // At least a "Bezeichnung" or an "Artikel-Nr." column is required. The return inside
            // the try skips both the summary message and the table reload.
            if (!columns.containsKey("bezeichnung") && !columns.containsKey("artikel-nr."))
            {
                AppActions.showWarning(getModuleName(), "Die Datei hat keine Kopfzeile mit den Spalten "
                        + String.join(";", CSV_COLUMNS));
                return;
            }
            for (String[] row : rows.subList(1, rows.size()))
            {
                CsvRow r = new CsvRow(columns, row);
                // Rows without an article number always create a new article, so importing the
                // same such rows twice creates duplicates. Rows with a number that findByCode
                // finds update that article.
                Article article = TString.isEmpty(r.get("Artikel-Nr.")) ? null : Article.findByCode(r.get("Artikel-Nr."), false);
                if (article == null)
                {
                    article = new Article();
                    article.categoryId = getSelectedCategoryId();
                    created++;
                }
                else
                {
                    updated++;
                }
                r.apply(article);
                article.save();
            }
        }
        catch (Exception ex)
        {
            AppActions.showError(getModuleName(), "Import fehlgeschlagen: " + ex.getMessage());
        }
        // This also runs after an exception, so the counts then cover only the rows handled before
        // the failure. The row where it failed is already counted, even if its save did not
        // happen.
        AppActions.showMessage(getModuleName(), created + " Artikel angelegt, " + updated + " aktualisiert.");
        reloadTable();
    }

    /** Eine Zeile der CSV-Datei; fehlende Spalten lassen den Wert des Artikels unverändert */
    private static final class CsvRow
    {
        /**
         * Shared header map of the import: lower-case column name to index, built once and used
         * for every row.
         */
        private final Map<String, Integer> columns;
        private final String[] values;

        CsvRow(Map<String, Integer> columns, String[] values)
        {
            this.columns = columns;
            this.values = values;
        }

        /**
         * Lower-cases the requested name to match the header keys. Returns null for a missing
         * column or a row shorter than the header, and trims present values.
         */
        String get(String column)
        {
            Integer i = columns.get(column.toLowerCase());
            return i == null || i >= values.length ? null : values[i].trim();
        }

        /**
         * Null keeps the old value, but a present empty cell overwrites it. Example: an empty
         * "EAN" cell sets ean to "".
         */
        String text(String column, String old)
        {
            return get(column) == null ? old : get(column);
        }

        /**
         * Only a missing column keeps the old value; any present cell, empty or not, goes to
         * NumberFormatter.parseDecimal.
         */
        BigDecimal number(String column, BigDecimal old)
        {
            return get(column) == null ? old : NumberFormatter.parseDecimal(get(column), -1, true);
        }

        /**
         * Missing or empty keeps the old value. "1", "ja" and "true" give true, the last two in
         * any case; any other text, such as "0" or "nein", gives false.
         */
        boolean flag(String column, boolean old)
        {
            String v = get(column);
            return v == null || v.isEmpty() ? old : v.equals("1") || v.equalsIgnoreCase("ja") || v.equalsIgnoreCase("true");
        }

        /**
         * Copies each column into the article in CSV_COLUMNS order; absent columns keep the
         * article's current value.
         */
        void apply(Article a)
        {
            a.articleNumber = text("Artikel-Nr.", a.articleNumber);
            a.ean = text("EAN", a.ean);
            a.name = text("Bezeichnung", a.name);
            a.manufacturer = text("Hersteller", a.manufacturer);
            a.description = text("Kurzbeschreibung", a.description);
            a.remarks = text("Beschreibung", a.remarks);
            // An empty unit cell keeps the current unit instead of looking up an empty unit name.
            if (!TString.isEmpty(get("Einheit")))
            {
                a.unitId = ArticleUnits.getUnitId(get("Einheit"));
            }
            // The rate is turned into a tax-rate id. Example: "19" is parsed to 19 and looked up
            // with findVatId; if the result is 0 or less, taxRateId stays as it was.
            BigDecimal vat = number("MwSt-Satz", null);
            if (vat != null && ShippingUtils.findVatId(vat) > 0)
            {
                a.taxRateId = ShippingUtils.findVatId(vat);
            }
            a.purchasePrice = number("Einkaufspreis", a.purchasePrice);
            a.sellingPrice = number("Verkaufspreis", a.sellingPrice);
            a.gross = flag("Brutto", a.gross);
            a.stock = number("Bestand", a.stock);
            a.minimumStock = number("Warnbestand", a.minimumStock);
            a.weight = number("Gewicht", a.weight);
            a.active = flag("Aktiv", a.active);
        }
    }

    // ---------------------- Kategorien ----------------------

    /** ID der gewählten Kategorie; 0 für "alle" */
    int getSelectedCategoryId()
    {
        // No selection and the root both give 0. The cast relies on every node holding a
        // ComboBoxUtil, which loadCategories and the root constructor ensure.
        Object node = categoryTree.getLastSelectedPathComponent();
        return node == null ? 0 : ((ComboBoxUtil) ((DefaultMutableTreeNode) node).getUserObject()).id;
    }

    /** Baut den Kategorienbaum aus R_ARTIKEL_KATEGORIEN neu auf und wählt die bisherige Kategorie */
    private void loadCategories()
    {
        // The selected id is saved before the children are removed, so selectCategory can restore
        // it after the rebuild; if that id is gone, the root is selected.
        int selected = getSelectedCategoryId();
        rootNode.removeAllChildren();
        LinkedHashMap<Integer, DefaultMutableTreeNode> nodes = new LinkedHashMap<>();
        HashMap<Integer, Integer> parents = new HashMap<>();
        QueryResult db = Main.getCachedDatabase();
        db.runStatement("SELECT ID, ID_PARENT, BEZEICHNUNG FROM R_ARTIKEL_KATEGORIEN ORDER BY BEZEICHNUNG");
        // First pass only collects nodes and parent ids. Rows come sorted by name, so a child can
        // arrive before its parent and cannot be attached yet.
        while (db.next2())
        {
            int id = db.getIntValue("ID");
            nodes.put(id, new DefaultMutableTreeNode(new ComboBoxUtil(id, db.getText("BEZEICHNUNG"))));
            parents.put(id, db.getIntValue("ID_PARENT"));
        }
        for (Map.Entry<Integer, DefaultMutableTreeNode> entry : nodes.entrySet())
        {
            // A parent id that is not a loaded category (such as 0) attaches the node to the root.
            // Iterating the LinkedHashMap keeps siblings in name order.
            DefaultMutableTreeNode parent = nodes.getOrDefault(parents.get(entry.getKey()), rootNode);
            try
            {
                // DefaultMutableTreeNode.add rejects a child that is already an ancestor of the
                // target. Example: if A names B as parent and B names A, A goes under B first. B's
                // turn then fails and B moves to the root, giving root → B → A. A category that is
                // its own parent also ends up under the root.
                parent.add(entry.getValue());
            }
            catch (IllegalArgumentException ex)
            {   // Kreis in den Eltern-Verweisen: oben einhängen
                rootNode.add(entry.getValue());
            }
        }
        ((DefaultTreeModel) categoryTree.getModel()).reload();
        // getRowCount is read on every pass and grows as rows expand, so nested levels are reached
        // too and the whole tree ends up expanded.
        for (int row = 0; row < categoryTree.getRowCount(); row++)
        {
            categoryTree.expandRow(row);
        }
        selectCategory(selected);
    }

    private void selectCategory(int categoryId)
    {
        // The breadth-first walk starts at the root, whose id is 0, so selectCategory(0) selects
        // the root; an id that no node has falls back to the root as well.
        Enumeration<?> all = rootNode.breadthFirstEnumeration();
        while (all.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) all.nextElement();
            if (((ComboBoxUtil) node.getUserObject()).id == categoryId)
            {
                categoryTree.setSelectionPath(new TreePath(node.getPath()));
                return;
            }
        }
        categoryTree.setSelectionPath(new TreePath(rootNode));
    }

    /** Alle Kategorien mit ihrem Pfad als Text, ohne die Kategorie <code>exclude</code> und ihre Unterkategorien */
    private static ArrayList<ComboBoxUtil> listCategories(int exclude)
    {
        // With exclude > 0, the category and all its descendants are left out, so a move can never
        // offer a target inside the moved subtree. Entries show the category path and are sorted
        // by it, ignoring case.
        ArrayList<?> excluded = exclude > 0 ? AppActions.getCategoryIdsWithChildren(exclude) : new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        QueryResult db = Main.getCachedDatabase();
        db.runStatement("SELECT ID FROM R_ARTIKEL_KATEGORIEN");
        while (db.next2())
        {
            ids.add(db.getIntValue("ID"));
        }
        ArrayList<ComboBoxUtil> list = new ArrayList<>();
        for (int id : ids)
        {
            if (!excluded.contains(id))
            {
                list.add(new ComboBoxUtil(id, AppActions.getCategoryPath(id, true)));
            }
        }
        list.sort((a, b) -> a.text.compareToIgnoreCase(b.text));
        return list;
    }

    /**
     * Warns when the root or nothing is selected but still returns the id; callers must return
     * themselves when it is 0 or less.
     */
    private int requireCategory()
    {
        int id = getSelectedCategoryId();
        if (id <= 0)
        {
            AppActions.showWarning(getModuleName(), "Bitte zuerst eine Kategorie im Baum wählen.");
        }
        return id;
    }

    /** Neue Kategorie unter der gewählten */
    static void handleNewCategory(ArticleEditor owner, ActionEvent evt)
    {
        // An empty or cancelled input ends here. The new category goes under the selected one, or
        // the top level when the root (id 0) is selected.
        String name = AppActions.askInput("Neue Kategorie", "Name der Kategorie:", "");
        if (TString.isEmpty(name))
        {
            return;
        }
        // Id 0 is passed here, while rename and move pass the existing id.
        RecordWriter writer = new RecordWriter(0, "R_ARTIKEL_KATEGORIEN", "GEN_RECHNUNGSWESEN");
        writer.set("ID_PARENT", Integer.valueOf(owner.getSelectedCategoryId()), true);
        writer.set("BEZEICHNUNG", name.trim());
        int id = writer.save();
        // loadCategories restores the old selection first; selectCategory then moves it to the new
        // category using the id returned by save().
        owner.loadCategories();
        owner.selectCategory(id);
    }

    /** Gewählte Kategorie umbenennen */
    static void handleRenameCategory(ArticleEditor owner, ActionEvent evt)
    {
        int id = owner.requireCategory();
        if (id <= 0)
        {
            return;
        }
        String old = categoryName(id);
        String name = AppActions.askInput("Kategorie umbenennen", "Neuer Name der Kategorie:", old);
        // Nothing is written when the input is empty or, once trimmed, equals the current name.
        if (TString.isEmpty(name) || name.trim().equals(old))
        {
            return;
        }
        RecordWriter writer = new RecordWriter(id, "R_ARTIKEL_KATEGORIEN", "GEN_RECHNUNGSWESEN");
        writer.set("BEZEICHNUNG", name.trim());
        writer.save();
        owner.loadCategories();
    }

    /** Gewählte Kategorie samt Unterkategorien löschen; ihre Artikel bleiben ohne Kategorie erhalten */
    static void handleDeleteCategory(ArticleEditor owner, ActionEvent evt)
    {
        int id = owner.requireCategory();
        if (id <= 0 || !AppActions.confirm("Kategorie löschen", "Kategorie \"" + categoryName(id)
                + "\" mit ihren Unterkategorien löschen?\nDie Artikel bleiben (ohne Kategorie) erhalten."))
        {
            return;
        }
        // The ids cover the category and all its subcategories. Articles in them lose their
        // category, and special prices with those category ids are deleted before the category
        // rows themselves.
        ArrayList<?> ids = AppActions.getCategoryIdsWithChildren(id);
        QueryResult db = Main.getCachedDatabase();
        QueryBuilder qb = new QueryBuilder();
        qb.whereIn("ID_KATEGORIE", ids, false);
        db.runStatement("UPDATE R_ARTIKEL SET ID_KATEGORIE=NULL WHERE " + qb.build());
        db.runStatement("DELETE FROM R_ARTIKEL_SONDERPREISE WHERE " + qb.build());
        qb = new QueryBuilder();
        qb.whereIn("ID", ids, false);
        db.runStatement("DELETE FROM R_ARTIKEL_KATEGORIEN WHERE " + qb.build());
        // Selecting the root first means loadCategories saves id 0, not the deleted id, as the
        // selection to restore.
        owner.categoryTree.setSelectionPath(new TreePath(owner.rootNode));
        owner.loadCategories();
    }

    /** Gewählte Kategorie unter eine andere (oder die oberste Ebene) verschieben */
    static void handleMoveCategory(ArticleEditor owner, ActionEvent evt)
    {
        int id = owner.requireCategory();
        if (id <= 0)
        {
            return;
        }
        // listCategories(id) leaves out this category and its descendants, so no cycle can be
        // chosen. "(oberste Ebene)" stores parent 0, which loadCategories places under the root.
        ArrayList<ComboBoxUtil> choices = listCategories(id);
        choices.add(0, new ComboBoxUtil(0, "(oberste Ebene)"));
        Object choice = ListDialog.choose("\"" + categoryName(id) + "\" verschieben nach", choices);
        if (choice instanceof ComboBoxUtil)
        {
            RecordWriter writer = new RecordWriter(id, "R_ARTIKEL_KATEGORIEN", "GEN_RECHNUNGSWESEN");
            writer.set("ID_PARENT", Integer.valueOf(((ComboBoxUtil) choice).id), true);
            writer.save();
            owner.loadCategories();
        }
    }

    /** Preisanpassung für alle Artikel der gewählten Kategorie mit ihren Unterkategorien */
    static void handleCategoryPriceChange(ArticleEditor owner, ActionEvent evt)
    {
        // No category check is made; with the root selected, id 0 is passed to listByCategory.
        new PriceChangeDialog(Article.listByCategory(owner.getSelectedCategoryId(), true));
        owner.refreshIfDirty();
    }

    private static String categoryName(int id)
    {
        QueryResult db = Main.getCachedDatabase();
        // Returns an empty string when no category has this id; rename then offers an empty
        // default.
        db.runStatement("SELECT BEZEICHNUNG FROM R_ARTIKEL_KATEGORIEN WHERE ID=" + id);
        return db.next2() ? db.getText("BEZEICHNUNG") : "";
    }
}
