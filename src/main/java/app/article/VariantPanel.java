/*
 * Variants tab of the article editor: a table of R_ARTIKEL_VARIANTEN rows for the shown article,
 * with add and delete buttons above it. initView sets up the table wrapper and its columns, and
 * reload restricts the table to the article's id. The add, delete and double-click listeners
 * change variants through the dialog or the table and then call reload. The dataTable field is
 * package-visible because those listeners use it for the selection and for deletion.
 */
package app.article;

import app.model.Article;
import Tools.gui.forms.FormTab;
import Tools.gui.table.DataTable;
import Tools.table.AlignedRenderer;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

public final class VariantPanel extends FormTab {

   /**
    * Created in initView, so reload and the listeners depend on initView having run first.
    */
   DataTable dataTable;
   private JButton addButton;
   private JButton deleteButton;
   private JScrollPane scrollPane;
   private JToolBar toolBar;
   private JXTable variantTable;

   public VariantPanel() {
      this.initComponents();
   }

   private void initComponents() {
      this.scrollPane = new JScrollPane();
      this.variantTable = new JXTable();
      this.toolBar = new JToolBar();
      this.addButton = new JButton();
      this.deleteButton = new JButton();
      // The table starts with an empty model. The DataTable created in initView takes it over.
      this.variantTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
      this.variantTable.setDragEnabled(true);
      this.variantTable.setEditable(false);
      this.variantTable.addMouseListener(new VariantTableListener(this));
      this.scrollPane.setViewportView(this.variantTable);
      this.toolBar.setFloatable(false);
      this.addButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/neu.png")));
      this.addButton.setText("Hinzufügen");
      this.addButton.setFocusable(false);
      this.addButton.setHorizontalTextPosition(0);
      this.addButton.setMaximumSize(new Dimension(100, 50));
      this.addButton.setMinimumSize(new Dimension(100, 50));
      this.addButton.setPreferredSize(new Dimension(100, 50));
      this.addButton.setVerticalTextPosition(3);
      this.addButton.addActionListener(new AddVariantListener(this));
      this.toolBar.add(this.addButton);
      this.deleteButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/loeschen.png")));
      this.deleteButton.setText("Löschen");
      this.deleteButton.setFocusable(false);
      this.deleteButton.setHorizontalTextPosition(0);
      this.deleteButton.setMaximumSize(new Dimension(100, 50));
      this.deleteButton.setMinimumSize(new Dimension(100, 50));
      this.deleteButton.setPreferredSize(new Dimension(100, 50));
      this.deleteButton.setVerticalTextPosition(3);
      this.deleteButton.addActionListener(new DeleteVariantListener(this));
      this.toolBar.add(this.deleteButton);
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      // In GroupLayout sizes, -1 is DEFAULT_SIZE, -2 is PREFERRED_SIZE and 32767 is
      // Short.MAX_VALUE. So the toolbar and table stretch horizontally from 421 pixels, the
      // toolbar keeps a fixed height of 60, and only the table grows vertically.
      layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.toolBar, -1, 421, 32767).addComponent(this.scrollPane, -1, 421, 32767)).addContainerGap()));
      layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this.toolBar, -2, 60, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.scrollPane, -1, 228, 32767).addContainerGap()));
   }

   @Override
   protected final String getTitle() {
      return "Varianten";
   }

   /**
    * Nothing to save here: the dialog stores variants and the table deletes them directly.
    */
   @Override
   protected final void saveData() {
   }

   @Override
   protected final void reload() {
      Article article = (Article)this.getModel();
      // Example: article id 17 gives the filter ID_ARTIKEL=17.
      this.dataTable.setFilter("ID_ARTIKEL=" + article.id);
      this.dataTable.reload();
   }

   @Override
   public final void initView() {
      this.dataTable = new DataTable("ArtikelVarianten");
      this.dataTable.setSource("R_ARTIKEL_VARIANTEN", (String)null);
      this.dataTable.setTable(this.variantTable);
      this.dataTable.addColumn("BEZEICHNUNG", "Bezeichnung", true);
      this.dataTable.addRenderedColumn("BESTAND", "Bestand", true, new AlignedRenderer(3), null);
      this.dataTable.addColumn("PREISABWEICHUNG", "Preisabweichung", true);
      this.dataTable.reload();
   }
}
