/*
 * Form for creating or editing one variant of an article. The constructor builds the captioned
 * rows and, when no variant is passed, creates a new one tied to the article's id. load fills the
 * fields from the article's price and the variant. save parses the fields back into the variant
 * and stores it. updateSalePrice runs from load and on each key release in the deviation field,
 * and shows the base price plus the deviation.
 */
package app.article;

import Layouts.FormularLayout;

import app.model.Article;
import app.model.ArticleVariant;
import Tools.dialogs.BaseForm;
import Tools.files.NumberFormatter;

import java.awt.Font;
import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JTextField;

public final class VariantEditDialog extends BaseForm {

   private JLabel articleLabel;
   private JLabel basePriceLabel;
   private JLabel basePriceValue;
   private JLabel basisLabel;
   private JTextField deviationField;
   private JLabel deviationLabel;
   private JTextField nameField;
   private JLabel salePriceLabel;
   private JLabel salePriceValue;
   private JTextField stockField;
   private JLabel stockLabel;
   private JLabel variantLabel;
   private JTextField warnStockField;
   private JLabel warnStockLabel;
   /**
    * Never null after construction, because a null argument is replaced by a new variant.
    */
   private ArticleVariant variant;
   private Article article;

   public VariantEditDialog(Article article, ArticleVariant variant) {
      basisLabel = new JLabel();
      articleLabel = new JLabel();
      variantLabel = new JLabel();
      nameField = new JTextField();
      stockLabel = new JLabel();
      stockField = new JTextField();
      warnStockLabel = new JLabel();
      warnStockField = new JTextField();
      basePriceLabel = new JLabel();
      basePriceValue = new JLabel();
      deviationLabel = new JLabel();
      deviationField = new JTextField();
      salePriceLabel = new JLabel();
      salePriceValue = new JLabel();
      FormularLayout layout;
      (layout = new FormularLayout()).setRowHeight(30);
      layout.setLabelWidth(120);
      layout.setRowGap(9);
      this.setLayout(layout);
      basisLabel.setHorizontalAlignment(4);
      basisLabel.setText("Basis");
      this.add(basisLabel);
      articleLabel.setFont(new Font("Tahoma", 1, 14));
      articleLabel.setText("Artikel");
      this.add(articleLabel);
      variantLabel.setHorizontalAlignment(4);
      variantLabel.setText("Variante");
      this.add(variantLabel);
      this.add(nameField);
      stockLabel.setHorizontalAlignment(4);
      stockLabel.setText("Bestand");
      this.add(stockLabel);
      this.add(stockField);
      warnStockLabel.setHorizontalAlignment(4);
      warnStockLabel.setText("Warnbestand");
      this.add(warnStockLabel);
      this.add(warnStockField);
      basePriceLabel.setHorizontalAlignment(4);
      basePriceLabel.setText("Grundpreis");
      this.add(basePriceLabel);
      basePriceValue.setFont(new Font("Tahoma", 1, 11));
      basePriceValue.setText("Grundpreis");
      this.add(basePriceValue);
      deviationLabel.setHorizontalAlignment(4);
      deviationLabel.setText("Preisabweichung");
      this.add(deviationLabel);
      deviationField.addKeyListener(new VariantKeyListener(this));
      this.add(deviationField);
      salePriceLabel.setHorizontalAlignment(4);
      salePriceLabel.setText("Verkaufspreis");
      this.add(salePriceLabel);
      salePriceValue.setFont(new Font("Tahoma", 1, 11));
      salePriceValue.setText("-");
      this.add(salePriceValue);
      this.article = article;
      // A null variant means adding. The new variant carries only the article id until save fills
      // in the rest.
      if(variant == null) {
         variant = new ArticleVariant();
         variant.articleId = article.id;
      }

      this.variant = variant;
   }

   @Override
   protected final String getTitle() {
      return "Artikel-Variante bearbeiten";
   }

   @Override
   protected final int getFormType() {
      return 7;
   }

   @Override
   protected final boolean save() {
      this.variant.name = this.nameField.getText();
      // The deviation is parsed with 2 as the second argument and the two stock fields with 3, the
      // same precision each field receives on input here.
      this.variant.priceDeviation = NumberFormatter.parseDecimal(this.deviationField.getText(), 2, false);
      this.variant.stock = NumberFormatter.parseDecimal(this.stockField.getText(), 3, true);
      this.variant.minimumStock = NumberFormatter.parseDecimal(this.warnStockField.getText(), 3, true);
      this.variant.save();
      return true;
   }

   @Override
   protected final void load() {
      this.articleLabel.setText(this.article.toString());
      String priceText;
      // Without a selling price the base price shows as a dash. Otherwise it shows with two
      // decimals and a marker from the article's gross flag, for example the price followed by "
      // (Brutto)".
      if(this.article.sellingPrice == null) {
         priceText = "-";
      } else {
         priceText = NumberFormatter.formatFixed(this.article.sellingPrice, 2);
         if(this.article.gross) {
            priceText = priceText + " (Brutto)";
         } else {
            priceText = priceText + " (Netto)";
         }
      }

      this.basePriceValue.setText(priceText);
      this.nameField.setText(this.variant.name);
      this.deviationField.setText(NumberFormatter.formatFixed(this.variant.priceDeviation, 2));
      this.stockField.setText(NumberFormatter.formatFixed(this.variant.stock, -1));
      this.warnStockField.setText(NumberFormatter.formatFixed(this.variant.minimumStock, -1));
      // Runs last so the sale price reflects the deviation text that was just set.
      this.updateSalePrice();
   }

   // sale price = base price of the article plus the variant's deviation
   final void updateSalePrice() {
      // The deviation is read from the field text, not from the variant, so the shown price
      // follows unsaved typing. With no article selling price, the deviation alone is shown.
      // Example: a price of 10.00 and a deviation of 1.50 show 11.50.
      BigDecimal salePrice = NumberFormatter.parseDecimal(this.deviationField.getText(), 2, false);
      if(this.article.sellingPrice != null) {
         salePrice = salePrice.add(this.article.sellingPrice);
      }

      this.salePriceValue.setText(NumberFormatter.formatFixed(salePrice, 2));
   }
}
