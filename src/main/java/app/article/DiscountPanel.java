/*
 * Discount tab with two price lists side by side. The left list is loaded for this article alone;
 * the right one is loaded for no article and for the customer group chosen in the combo box.
 * Reloading rebuilds the group combo from the article's category and then loads both lists. Saving
 * writes both lists back. The edit-groups button and the combo's listener use the package-visible
 * combo and group list, and they also write back before they load.
 */
package app.article;

import app.model.Article;
import app.actions.AppActions;
import app.modules.ComboBoxUtil;
import Tools.widgets.ToolBarPanel;
import Tools.gui.forms.FormTab;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXTitledPanel;

public final class DiscountPanel extends FormTab {

   /**
    * Package-visible so GroupComboListener can read the selected group id.
    */
   JComboBox groupCombo;
   /**
    * Package-visible so GroupComboListener can save this list and reload it for a newly chosen
    * group.
    */
   PriceListPanel globalList;
   private JButton editGroupsButton;
   private JPanel panels;
   private JXTitledPanel articlePanel;
   private PriceListPanel articleList;
   private JXTitledPanel globalPanel;
   private ToolBarPanel toolBar;

   public DiscountPanel() {
      this.initComponents();
   }

   private void initComponents() {
      this.panels = new JPanel();
      this.articlePanel = new JXTitledPanel();
      this.articleList = new PriceListPanel();
      this.globalPanel = new JXTitledPanel();
      this.globalList = new PriceListPanel();
      this.toolBar = new ToolBarPanel();
      this.editGroupsButton = new JButton();
      this.groupCombo = new JComboBox();
      this.setLayout(new BorderLayout());
      // A GridLayout with one row and zero columns places both titled panels side by side at equal
      // width.
      this.panels.setLayout(new GridLayout(1, 0));
      this.articlePanel.setTitle("nur für diesen Artikel / diese Leistung");
      this.articlePanel.getContentContainer().setLayout(new BorderLayout());
      this.articlePanel.getContentContainer().add(this.articleList, "Center");
      this.panels.add(this.articlePanel);
      this.globalPanel.setTitle("für die gesamte Kategorie / Global");
      this.globalPanel.getContentContainer().setLayout(new BorderLayout());
      this.globalPanel.getContentContainer().add(this.globalList, "Center");
      this.panels.add(this.globalPanel);
      this.add(this.panels, "Center");
      this.toolBar.setRollover(true);
      this.editGroupsButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/neu.png")));
      this.editGroupsButton.setText("Kunden-Gruppen bearbeiten");
      this.editGroupsButton.setFocusable(false);
      this.editGroupsButton.setHorizontalTextPosition(4);
      this.editGroupsButton.setPreferredSize(new Dimension(151, 40));
      this.editGroupsButton.addActionListener(new EditGroupsListener(this));
      this.toolBar.add(this.editGroupsButton);
      this.groupCombo.setFont(new Font("Tahoma", 1, 12));
      this.groupCombo.addActionListener(new GroupComboListener(this));
      this.toolBar.add(this.groupCombo);
      this.add(this.toolBar, "North");
   }

   /**
    * Saving only writes back the two price lists, because nothing else on this tab holds input.
    */
   @Override
   protected final void saveData() {
      this.clearLists();
   }

   @Override
   protected final String getTitle() {
      return "Rabatte/\nSonderpreise";
   }

   @Override
   protected final void reload() {
      Article article = (Article)this.getModel();
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      // id 0 is the entry that applies to all categories
      model.addElement(new ComboBoxUtil(0, "Für alle Kategorien (global)"));
      for(ComboBoxUtil item : (ArrayList<ComboBoxUtil>)AppActions.getGroupItems(article.categoryId)) {
         model.addElement(item);
      }

      // A fresh DefaultComboBoxModel selects its first added element. So after this line the
      // global entry with id 0 is selected, and refreshLists reads that selection.
      this.groupCombo.setModel(model);
      this.refreshLists();
   }

   final void refreshLists() {
      Article article = (Article)this.getModel();
      // The article list is loaded with the article id and group 0. The group list is loaded with
      // article 0 and the selected group id, which is 0 for the global entry.
      this.articleList.load(article.id, 0);
      int categoryId = ComboBoxUtil.getSelectedId(this.groupCombo);
      this.globalList.load(0, categoryId);
   }

   /**
    * Writes both lists back. EditGroupsListener calls this before refreshLists so pending list
    * edits are stored before the lists are reloaded.
    */
   final void clearLists() {
      this.articleList.saveAll();
      this.globalList.saveAll();
   }

   @Override
   protected final void initView() {
   }
}
