/*
 * Editable row for one contact group's special price on an article and category: a name label, a
 * type combo, a value field and a unit label. loadRow fills the combo, then finds or creates the
 * ArticlePrice held in price and shows it. The combo listener and updateUnitLabel keep the unit in
 * step with the chosen type. saveRow parses the field back and either writes the record or deletes
 * it.
 */
package app.article;

import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import app.actions.AppActions;
import Control.database.RecordWriter;
import Tools.files.NumberFormatter;
import app.model.ArticlePrice;
import app.contacts.ContactGroup;
import app.invoice.InvoiceSettings;
import app.modules.ComboBoxUtil;

public final class PriceRowPanel extends JPanel
{
	private JLabel nameLabel;
	private JTextField priceField;
	/**
	 * Package-visible so PriceRowComboListener can read the selected type.
	 */
	JComboBox contactCombo;
	private JLabel unitLabel;
	
	/**
	 * Set by loadRow and read by the other methods and the combo listener, so loadRow must run
	 * first.
	 */
	ArticlePrice price;

	public PriceRowPanel()
	{
		// nameLabel
		nameLabel = new javax.swing.JLabel();
		
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nameLabel.setText("Name");

		// priceField
		priceField = new javax.swing.JTextField();

		// contactCombo
		contactCombo = new javax.swing.JComboBox();
		
		contactCombo.addActionListener(new PriceRowComboListener(this));

		// unitLabel
		unitLabel = new javax.swing.JLabel();
		
		unitLabel.setText("Einheit");

		// Lays the row out in one horizontal line with fixed widths of 107, 176 and 78 for label,
		// combo and field; vertically all four are centred in one row.
		final GroupLayout thisLayout = new GroupLayout(this);
		this.setLayout(thisLayout);
		thisLayout.setHorizontalGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, thisLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, 107,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(contactCombo, GroupLayout.PREFERRED_SIZE, 176,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(priceField, GroupLayout.PREFERRED_SIZE, 78,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(unitLabel).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		thisLayout
				.setVerticalGroup(thisLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								thisLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												thisLayout
														.createParallelGroup(GroupLayout.Alignment.CENTER)
														.addComponent(unitLabel)
														.addComponent(priceField, GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(contactCombo, GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(nameLabel)).addContainerGap(
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	}
	
	final void updateUnitLabel()
	{
		// Percent types show a percent sign; every other type shows the invoice currency.
		if (price.isPercent())
			unitLabel.setText("%");
		else
			unitLabel.setText(InvoiceSettings.getCurrency());
	}

	public final void loadRow(int articleId, int categoryId, ContactGroup contact)
	{
		nameLabel.setText(contact.name);

		// the choice list depends on whether an article is given
		ArrayList list;
		// An articleId of 0 offers the base rows, and any other id offers the other rows.
		if (articleId == 0)
			list = ArticlePrice.listBaseRows();
		else
			list = ArticlePrice.listOtherRows();
		ComboBoxUtil.fill(list, contactCombo);

		// load price struct
		price = ArticlePrice.findPrice(articleId, categoryId, contact.groupId);

		// must create new price struct?
		if (price == null)
		{
			// Nothing was found for this key, so a new struct carries the article, category and
			// group ids for a later save.
			price = new ArticlePrice();
			price.articleId = articleId;
			price.categoryId = categoryId;
			price.groupId = contact.groupId;
		}

		// display price struct
		ComboBoxUtil.select(price.discountType, contactCombo);
		// Percent values are formatted with a precision argument of -1, amounts with 2.
		if (price.isPercent())
			priceField.setText(NumberFormatter.formatFixed(price.discountValue, -1));
		else
			priceField.setText(NumberFormatter.formatFixed(price.discountValue, 2));
		updateUnitLabel();
	}
	
	public final void saveRow()
    {
        // Reads both values back from the widgets, so edits not yet stored in price are picked up
        // here.
        price.discountValue = NumberFormatter.parseDecimal(priceField.getText(), 2, true);
        price.discountType = ComboBoxUtil.getSelectedId(contactCombo);
		
		// A missing or zero value means there is no special price: an existing record (id above 0)
		// is deleted, and a new one is never written. For example, a row loaded with id 12 whose
		// field now parses to 0 deletes record 12.
		if (price.discountValue == null || price.discountValue.signum() == 0)
		{
			if (price.id > 0)
				AppActions.deleteRecord("R_ARTIKEL_SONDERPREISE", price.id);
		}
		else
		{
	        // Otherwise the five columns are written through a RecordWriter keyed by price.id.
	        RecordWriter w = new RecordWriter(price.id, "R_ARTIKEL_SONDERPREISE", "GEN_RECHNUNGSWESEN");
	        w.set("ID_ARTIKEL", Integer.valueOf(price.articleId), true);
	        w.set("ID_GRUPPE", Integer.valueOf(price.groupId));
	        w.set("ID_KATEGORIE", Integer.valueOf(price.categoryId), true);
	        w.set("WERT", price.discountValue);
	        w.set("TYP", Integer.valueOf(price.discountType));
	        w.save();
		}
    }
}
