/*
 * Writes the selected articles into a table of an ODT template picked through the exporter, then
 * shows the resulting document. Each article gets one row with its data, its image and any extra
 * fields that match template columns. One row per variant follows it, and a single query up front
 * finds which articles have variants. Row values (purchase price times stock) are summed and
 * written, along with today's date, to fields after the table. The frame shows a busy cursor while
 * the export runs.
 */
package app.article;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JInternalFrame;

import system.tools.TList;
import system.tools.TString;
import Tools.QueryBuilder;
import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;
import Tools.printing.Exporter;
import Tools.files.NumberFormatter;
import app.actions.AppActions;
import app.invoice.ShippingUtils;
import app.model.Article;
import app.model.ArticleVariant;
import app.printing.documents.OdtDocument;
import app.print.DocumentPrinter;
import app.ui.WaitCursor;

/**
 * Exportiert alle ausgewählten Datensätze.
 */
final class ExportActionListener implements ActionListener
{
    /** Referenz auf den übergeordneten Editor */
    private ArticleEditor owner;
    /** Referenz auf den Container des Objektes */
    private JInternalFrame frame;
    /** Referenz auf den Dateiwähler */
    private Exporter fileChooser;
    
    /**
     * Keeps the editor, whose selection supplies the article ids, the frame that gets the busy
     * cursor, and the exporter that supplies the template file.
     */
    ExportActionListener(ArticleEditor owner, 
                                  JInternalFrame frame,
                                  Exporter fileChooser)
    {
        this.owner = owner;
        this.frame = frame;
        this.fileChooser = fileChooser;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        WaitCursor.setBusy(frame, true);
        // The order of these ids is the order of the rows in the document.
        ArrayList<Integer> selectedIds = owner.selection.getSelectedIds();
        File file = fileChooser.getSelectedTemplate();
        // With nothing selected, no document is opened and only the busy cursor is switched on and
        // off.
        if (!system.tools.TList.isEmpty(selectedIds))
        {
            // One query over all selected ids finds those that appear in the variant table.
            // DISTINCT returns each id once, and later each article only needs a contains check
            // instead of its own variant query.
            QueryBuilder qb = new QueryBuilder("R_ARTIKEL_VARIANTEN");
            qb.whereIn("ID_ARTIKEL", 
                                        selectedIds, true);
            String query = qb.buildSelect("DISTINCT(ID_ARTIKEL)");
            System.err.println(query);
            ArrayList<Integer> articlesWithVariants = 
                            AppActions.loadIntIdList(query);
            OdtDocument doc = DocumentPrinter.openTemplate(file);
            // The template could not be opened, so the busy cursor is reset before leaving,
            // otherwise the frame would stay busy.
            if (doc == null)
            {
                WaitCursor.setBusy(frame, false);
                return;
            }
            doc.selectTable("Nr, EAN, Bezeichnung, Herstseller, "
                            + "Kurzbeschreibung, Beschreibung, Bestand, "
                            + "EK, VK");
            Article article;
            // Running total of all row values. It starts at zero, so an export without any
            // computable value still writes 0.00.
            BigDecimal balance = new BigDecimal(0);
            BigDecimal itemValue;
            ArrayList<String> extraFieldNamesUsed = null;
            for (int articleId : selectedIds)
            {
                article = Article.findById(articleId);
                // Ids with no matching article are skipped without producing a row.
                if (article == null) { continue; }
                doc.setCell("Nr", article.articleNumber);
                doc.setCell("EAN", article.ean);
                doc.setCell("Bezeichnung", article.name);
                doc.setCell("Hersteller", article.manufacturer);
                doc.setCell("Kurzbeschreibung", article.description);
                doc.setCell("Beschreibung", article.remarks);
                doc.setCell("Bestand", NumberFormatter.formatFixed(article.stock, -1));
                // Bestand_E holds the stock followed by a space and the unit label. It stays null
                // when the stock is unknown.
                String s = null;
                if (article.stock != null) {
                    s = NumberFormatter.formatFixed(article.stock, -1);
                    s = TString.concat(s, " ", article.getUnitLabel(false), null);
                }
                doc.setCell("Bestand_E", s);
                doc.setCell("EK", NumberFormatter.formatFixed(article.purchasePrice, 2));
                doc.setCell("VK", NumberFormatter.formatFixed(article.sellingPrice, 2));
                doc.setCell("MwSt-Satz", NumberFormatter.formatFixed(
                        ShippingUtils.getVatRate(article.taxRateId), -1));
                // The value is computed only when both purchase price and stock exist. For
                // example, 2.50 times 4 gives 10.00, which is also added to the total. If either
                // is missing, null goes to the formatter and the total is unchanged.
                itemValue = null;
                if (article.purchasePrice != null 
                        && article.stock != null)
                { 
                    itemValue = article.purchasePrice.multiply(article.stock); 
                }
                doc.setCell("Wert", NumberFormatter.formatFixed(itemValue, 2));
                if (itemValue != null) { 
                    balance = balance.add(itemValue);
                }
                // Bilder einfügen
                doc.insertPicture("Bild", 
                        Article.imageTableName, article.getImageId(), 2, 10);
                // Optionale Spalten eintragen
                if (extraFieldNamesUsed == null)
                {   // Nur beim ersten Durchlauf
                    // The extra fields are loaded once, at the first existing article, and kept
                    // only where the template has a column of that name. The list is reused for
                    // every later row.
                    extraFieldNamesUsed = new ArrayList<>();
                    ArrayList<FieldEntry> extraFields = 
                            ExtraFieldStore.loadFields("Artikel", 0);
                    if (!TList.isEmpty(extraFields))
                    { 
                        for (FieldEntry field : extraFields)
                        {
                            if (doc.hasColumn(field.name))
                            {   // Spalte wurde in der Vorlage gefunden
                                extraFieldNamesUsed.add(field.name); 
                            }
                        }
                    }
                }
                // Writes this article's value for each extra field the template can hold.
                for (String fieldName : extraFieldNamesUsed)
                {
                    doc.setCell(fieldName, 
                            ExtraFieldStore.getValue(
                                    "Artikel", 
                                                  article.id, 
                                                  fieldName));
                }
                // The article row is closed first, so its variant rows follow directly below it.
                doc.nextRow();
                if (articlesWithVariants.contains(article.id))
                {   // Varianten dieses Artikels in der Datei eintragen
                    // Variant rows fill only name, stock and selling price. The other columns of
                    // these rows are not set here.
                    for (ArticleVariant v 
                                        : (ArrayList<ArticleVariant>) ArticleVariant.listByArticle(article.id))
                    {
                        doc.setCell("Bezeichnung", v.name);
                        doc.setCell("Bestand", NumberFormatter.formatFixed(v.stock, -1));
                        if (article.sellingPrice != null)
                        {
                            // A variant's price is the article's selling price plus its deviation,
                            // for example 19.90 plus -2.00 gives 17.90. Without an article selling
                            // price, the variant's VK cell is not set.
                            BigDecimal verkaufspreis = article.sellingPrice;
                            if (v.priceDeviation != null)
                            { verkaufspreis = verkaufspreis.add(v.priceDeviation); }
                            doc.setCell("VK", NumberFormatter.formatFixed(verkaufspreis, 2));
                        }
                        doc.nextRow();
                    }
                }
            }
            // The table is closed before the document fields are filled. Gesamtwert receives the
            // summed row values with two decimals.
            doc.endTable();
            doc.setField("Datum", AppActions.formatDate(Calendar.getInstance()));
            doc.setField("Gesamtwert", NumberFormatter.formatFixed(balance, 2));
            doc.display();
        }
        WaitCursor.setBusy(frame, false);
    }
}
