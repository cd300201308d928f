/*
 * Edits one shop offer variant in a simple label-and-field form. load copies the offer into the
 * fields. save copies the offer ID, name, program ident (kept in extra) and price back, then calls
 * loadWithAccess with the MySQL database access. The sub ID and program version fields are shown
 * but never read back.
 */
package app.admin;

import Layouts.FormularLayout;

import app.shop.OfferVariant;
import app.db.DbConnectionConf;
import app.db.MysqlDbConf;

import javax.swing.JLabel;
import javax.swing.JTextField;

import Tools.dialogs.BaseForm;
import Tools.files.NumberFormatter;

public final class OfferEditPanel extends BaseForm
{
   private JTextField descriptionField;
   private JTextField offerIdField;
   private JTextField offerSubIdField;
   private JTextField priceField;
   private JTextField programIdentField;
   private JTextField programVersionField;
   private JLabel descriptionLabel;
   private JLabel offerIdLabel;
   private JLabel offerSubIdLabel;
   private JLabel priceLabel;
   private JLabel programIdentLabel;
   private JLabel programVersionLabel;
   /**
    * Set once by the constructor. load and save both work on this same object, so edits go
    * straight into the caller's instance.
    */
   private OfferVariant offer;

   public OfferEditPanel(OfferVariant offer)
   {
	  programIdentLabel = new JLabel();
	  programIdentField = new JTextField();
	  priceLabel = new JLabel();
	  priceField = new JTextField();
	  programVersionLabel = new JLabel();
	  programVersionField = new JTextField();
	  descriptionLabel = new JLabel();
	  descriptionField = new JTextField();
	  offerIdLabel = new JLabel();
	  offerIdField = new JTextField();
	  offerSubIdLabel = new JLabel();
	  offerSubIdField = new JTextField();
	  setLayout(new FormularLayout());
	  programIdentLabel.setText("Programm-Ident");
	  add(programIdentLabel);
	  add(programIdentField);
	  priceLabel.setText("Preis");
	  add(priceLabel);
	  add(priceField);
	  programVersionLabel.setText("Programm-Version");
	  add(programVersionLabel);
	  add(programVersionField);
	  descriptionLabel.setText("Bezeichnung");
	  add(descriptionLabel);
	  add(descriptionField);
	  offerIdLabel.setText("ID Angebot");
	  add(offerIdLabel);
	  add(offerIdField);
	  offerSubIdLabel.setText("ID Angebot Sub");
	  add(offerSubIdLabel);
	  add(offerSubIdField);
	  this.offer = offer;
   }

   @Override
   protected final String getTitle()
   {
	  return "Shop-Angebot bearbeiten";
   }

   @Override
   protected final boolean save()
   {
	  // Only these four attributes are taken from the form; offer.subId keeps its value.
	  offer.offerId = NumberFormatter.toInt(offerIdField.getText());
	  offer.name = descriptionField.getText();
	  offer.extra = programIdentField.getText();
	  // The price text is parsed with 2 decimal places, matching the formatFixed call in load.
	  offer.price = NumberFormatter.parseDecimal(priceField.getText(), 2, false);
	  offer.loadWithAccess(DbConnectionConf.getDbAccess(MysqlDbConf.class));
	  // Always reports success, whatever happens in loadWithAccess.
	  return true;
   }

   @Override
   protected final int getFormType()
   {
	  return 4;
   }

   @Override
   protected final void load()
   {
	  // Numeric IDs are shown as plain decimal text, for example 42 becomes "42", and save reads
	  // that text back with toInt.
	  offerIdField.setText(String.valueOf(offer.offerId));
	  offerSubIdField.setText(String.valueOf(offer.subId));
	  programIdentField.setText(offer.extra);
	  // The version field is filled from a null value, not from the offer.
	  programVersionField.setText(NumberFormatter.formatFixed((Object) null, 0));
	  descriptionField.setText(offer.name);
	  priceField.setText(NumberFormatter.formatFixed((Object) offer.price, 2));
   }
}
