package app.article;

import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import Control.database.QueryResult;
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
	JComboBox contactCombo;
	private JLabel unitLabel;
	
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
		if (articleId == 0)
			list = ArticlePrice.listBaseRows();
		else
			list = ArticlePrice.listOtherRows();
		ComboBoxUtil.fillComboBox(list, contactCombo);

		// load price struct
		price = ArticlePrice.findPrice(articleId, categoryId, contact.groupId);

		// must create new price struct?
		if (price == null)
		{
			price = new ArticlePrice();
			price.articleId = articleId;
			price.categoryId = categoryId;
			price.groupId = contact.groupId;
		}

		// display price struct
		ComboBoxUtil.selectById(price.priceType, contactCombo);
		if (price.isPercent())
			priceField.setText(NumberFormatter.formatNumber(price.amount, -1));
		else
			priceField.setText(NumberFormatter.formatNumber(price.amount, 2));
		updateUnitLabel();
	}
	
	public final void saveRow()
    {
        price.amount = NumberFormatter.parseNumber(priceField.getText(), 2, true);
        price.priceType = ComboBoxUtil.getSelectedId(contactCombo);
		
		if (price.amount == null || price.amount.signum() == 0)
		{
			if (price.id > 0)
				QueryResult.showMessage("R_ARTIKEL_SONDERPREISE", price.id);
		}
		else
		{
	        RecordWriter w = new RecordWriter(price.id, "R_ARTIKEL_SONDERPREISE", "GEN_RECHNUNGSWESEN");
	        w.setIntField("ID_ARTIKEL", price.articleId, true);
	        w.setField("ID_GRUPPE", Integer.valueOf(price.groupId));
	        w.setIntField("ID_KATEGORIE", price.categoryId, true);
	        w.setField("WERT", price.amount);
	        w.setField("TYP", Integer.valueOf(price.priceType));
	        w.save();
		}
    }
}
