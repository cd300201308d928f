/*
 * Usage tab that lists the document positions of the shown article from R_POSITIONEN_VIEW,
 * optionally narrowed to one contact. initView must run before reload, because it creates the
 * table wrapper that reload filters. Each reload builds one condition set and uses it twice: as
 * the table filter, and as the WHERE clause of an aggregate query whose count and quantity sum
 * fill the summary label. The contact and clear buttons change contactId through their listeners
 * and then call reload. A double click on a row opens that position's document.
 */
package app.article;

import Control.Main;
import Control.database.QueryResult;

import Layouts.FormularLayout;

import app.model.Article;
import app.invoice.ShippingUtils;
import Tools.QueryBuilder;
import Tools.files.NumberFormatter;
import Tools.files.TextBuilder;
import Tools.gui.forms.FormTab;
import Tools.gui.table.DataTable;
import Tools.table.AlignedRenderer;

import java.awt.BorderLayout;
import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTitledPanel;

public final class UsagePanel extends FormTab {

   /**
    * Package-visible so the contact listeners can change its caption.
    */
   JButton contactButton;
   /**
    * Contact filter. A value of 0 or below adds no contact condition. The choose and clear
    * listeners set it.
    */
   int contactId;
   /**
    * Created in initView. UsageTableListener reads the selected row id from it.
    */
   DataTable dataTable;
   private JButton clearButton;
   private JLabel filterLabel;
   private JPanel contactPanel;
   private JLabel summaryLabel;
   private JPanel filterPanel;
   private JXTitledPanel titledPanel;
   private JScrollPane tableScroll;
   private JXTable usageTable;

   public UsagePanel() {
      this.initComponents();
   }

   private void initComponents() {
      this.titledPanel = new JXTitledPanel();
      this.tableScroll = new JScrollPane();
      this.usageTable = new JXTable();
      this.filterPanel = new JPanel();
      this.filterLabel = new JLabel();
      this.contactPanel = new JPanel();
      this.contactButton = new JButton();
      this.clearButton = new JButton();
      this.summaryLabel = new JLabel();
      this.setLayout(new BorderLayout());
      this.titledPanel.setTitle("Artikel bisher verwendet");
      this.titledPanel.getContentContainer().setLayout(new BorderLayout());
      // The table starts with an empty model. initView hands it to a DataTable that defines its
      // columns.
      this.usageTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
      this.usageTable.setDragEnabled(true);
      this.usageTable.setEditable(false);
      this.usageTable.addMouseListener(new UsageTableListener(this));
      this.tableScroll.setViewportView(this.usageTable);
      this.titledPanel.getContentContainer().add(this.tableScroll, "Center");
      this.filterPanel.setLayout(new FormularLayout());
      this.filterLabel.setText("Kunden-Filter");
      this.filterPanel.add(this.filterLabel);
      this.contactPanel.setLayout(new BorderLayout());
      this.contactButton.setText("Kontakt wählen");
      this.contactButton.addActionListener(new ContactChooseListener(this));
      this.contactPanel.add(this.contactButton, "Center");
      this.clearButton.setIcon(new ImageIcon(this.getClass().getResource("/smpk/abbrechen.png")));
      this.clearButton.setToolTipText("Filter deaktivieren");
      this.clearButton.setSelectedIcon(new ImageIcon(this.getClass().getResource("/smpk/abbrechen.png")));
      this.clearButton.addActionListener(new ContactFilterClearListener(this));
      // "After", "First" and "Last" are BorderLayout's line-end, page-start and page-end
      // positions. So the clear button sits after the contact button, the filter row sits above
      // the table and the summary sits below it.
      this.contactPanel.add(this.clearButton, "After");
      this.filterPanel.add(this.contactPanel);
      this.titledPanel.getContentContainer().add(this.filterPanel, "First");
      this.summaryLabel.setText("-");
      this.titledPanel.getContentContainer().add(this.summaryLabel, "Last");
      this.add(this.titledPanel, "Center");
   }

   @Override
   protected final void initView() {
      this.dataTable = new DataTable("ArtikelAuswertung");
      this.dataTable.setTable(this.usageTable);
      this.dataTable.setSource("R_POSITIONEN_VIEW", (String)null);
      this.dataTable.addColumn("TYP", "Typ", true);
      this.dataTable.setColumnItems("TYP", ShippingUtils.getDeliveryTypes(false));
      this.dataTable.addColumn("NR_DOK", "Nr.", true);
      this.dataTable.addColumn("DATUM", "Datum", true);
      this.dataTable.addColumn("VERSAND_DATUM", "Versand", false);
      this.dataTable.addColumn("NR_KONTAKT", "Kunden-Nr.", false);
      this.dataTable.addColumn("NAME", "Kunde", true);
      this.dataTable.addRenderedColumn("MENGE", "Menge", true, new AlignedRenderer(3), null);
   }

   @Override
   protected final void reload() {
      Article article = (Article)this.getModel();
      QueryBuilder qb = new QueryBuilder();
      qb.addCondition("ID_ARTIKEL", "=", Integer.valueOf(article.id));
      // Example: contactId 42 adds ID_KONTAKT = 42 next to the article condition, while contactId
      // 0 leaves only ID_ARTIKEL.
      if(this.contactId > 0) {
         qb.addCondition("ID_KONTAKT", "=", Integer.valueOf(this.contactId));
      }

      // The same builder's output serves as the table filter and as the summary query's WHERE
      // clause, so the label counts the rows the table shows.
      this.dataTable.setFilter(qb.build());
      this.dataTable.reload();
      // summary line: number of positions and total quantity for the current filter
      int totalCount = 0;
      // If next2 finds no row, the count stays 0 and the amount stays null when they are formatted
      // below.
      BigDecimal totalAmount = null;
      String sql = "SELECT COUNT(ID) AS ANZAHL, SUM(MENGE) AS GES_MENGE FROM R_POSITIONEN_VIEW WHERE " + qb.build();
      QueryResult result = Main.getCachedDatabase();
      result.runStatement(sql);
      if(result.next2()) {
         totalCount = result.getIntValue("ANZAHL");
         totalAmount = result.getBigDecimal("GES_MENGE");
      }

      TextBuilder text = new TextBuilder();
      text.append("Anzahl Positionen: " + totalCount);
      text.append("   |   ");
      text.append("Gesamtmenge: ");
      text.append(NumberFormatter.formatFixed(totalAmount, -1));
      this.summaryLabel.setText(text.toString());
   }

   @Override
   protected final String getTitle() {
      return "Verwendung";
   }

   @Override
   protected final void saveData() {
   }
}
