/*
 * Imports table rows as items of one collection, chosen beforehand with selectCollection and kept
 * in the static collectionId, which both importRows and createFieldChoices read. Each column's
 * type code maps a cell to a basic item field or, for codes of 1000 and up, to a custom field,
 * where 1000 alone creates a new field named after the column. Each row is saved and then counted.
 */
package app.importer;

import Tools.dialogs.ProgressDialog;
import Tools.files.NumberFormatter;
import Tools.dates.DateShifter;

import app.actions.AppActions;
import collector.amazon.CollectorUtil;
import app.collector.gui.ImportDialog;
import app.model2.CollectionItem;
import app.model2.CustomField;
import app.modules.ComboBoxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.DefaultTableModel;

import system.tools.TString;

public final class CollectionImporter
{
	/**
	 * Maps column names to custom field ids created during the current import, so a new-field
	 * column creates its field once and later rows reuse it.
	 */
	private static HashMap entryIdCache; 
	/**
	 * Set by selectCollection. A value of 0 or less makes importRows return 0 without touching the
	 * table.
	 */
	private static int collectionId = 0;

	public static int importRows(DefaultTableModel model, ArrayList columnTypes, ProgressDialog progress) 
	{
		int count = 0;
		if (collectionId<=0) return 0; //abort

		// reset custom field id cache
		entryIdCache = new HashMap();
		
		// import each row
		progress.setMessage("In Sammlung importieren...");	
		for (int row = 0; row<model.getRowCount(); row++) 
		{
			// Cancelling stops before the current row, and rows already saved stay in the
			// collection.
			if (progress.isCancelled()) break;
			String value;
			CollectionItem records = new CollectionItem(collectionId);
			ArrayList entries = new ArrayList();
			for (int col = 0; col<model.getColumnCount(); col++)
			{
				int type = ((Integer)columnTypes.get(col)).intValue();
				if (type==0) continue;
				value = (String)model.getValueAt(row,col);
				if (value==null) continue;
				value = value.trim();
				if (value.isEmpty()) continue;
				String colName = model.getColumnName(col);
				applyField(colName,records,value,type);
			}
			
			// save data
			records.saveToDatabase();
			count++;

			progress.step();
		}
		
		return count;
	}


	private static void applyField(String colName,CollectionItem records,String value,int type)
	{
		// basic fields
		if (type==1) 			records.name = value;
		else if (type==2) 		records.manufacturer = value;
		else if (type==3) 		records.articleNumber = value;
		else if (type==4) 		records.count = NumberFormatter.toInt(value);
		else if (type==5) 		records.purchasePrice = NumberFormatter.parseDecimal(value, 2, false).floatValue();
		else if (type==6) 		records.collectorValue = NumberFormatter.parseDecimal(value, 2, false).floatValue();
		else if (type==8) 		records.purchaseDate = DateShifter.parseDate(value);
		else if (type==7) 		CollectorUtil.applyDate(value,records); 
		else if (type==10) 		records.remarks = TString.concat(records.remarks,", ", value, null);
		else if (type==9) 		records.description = TString.concat(records.description,", ", value, null);
		else if (type>=1000)
		{
			// custom fields are encoded as 1000 + field id, 1000 alone creates a new field
			int fieldId = type - 1000;
			// Example: type 1012 targets existing field 12. For type 1000, the first row creates
			// the field and adds an entry holding the value, and later rows take the id from the
			// cache.
			if (fieldId==0)
			{
				// get field id (create if new)
				Integer cacheId = (Integer)entryIdCache.get(colName);
				if (cacheId==null)
				{
					fieldId = CustomField.createField(0,collectionId,colName);
					entryIdCache.put(colName,fieldId);
					CustomField entry = new CustomField();
					entry.id = fieldId;
					entry.value = value;
					records.fields.add(entry);
				}
				else fieldId = cacheId.intValue();
			}
			//apply field
			Iterator fields = records.fields.iterator();
			while (fields.hasNext())
			{
				CustomField entry = (CustomField)fields.next();
				if (entry.id != fieldId) continue;
				entry.value = value;
				break;
			}
		}
	}
	
	/**
	 * The labels for count, manufacturer and article number depend on collectionId, so
	 * selectCollection must run first. The collection's existing custom fields are appended as
	 * 1000 plus the field id, which applyField decodes back.
	 */
	public static DefaultComboBoxModel createFieldChoices()
	{
		// get labels from CollectorUtil
		ResourceBundle lang = ResourceBundle.getBundle("Modules.Collector.GUI.CollectorStrings");
		String labelNumber = CollectorUtil.getTypeString(lang,"Anzahl",collectionId);
		String labelBrand = CollectorUtil.getTypeString(lang,"Hersteller",collectionId);
		String labelArticle = CollectorUtil.getTypeString(lang,"Artikelnummer",collectionId);

		// fill combo box
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		model.addElement(new ComboBoxUtil(0,"nicht importieren"));
		model.addElement(new ComboBoxUtil(1000,"als neues Feld anlegen"));
		model.addElement(new ComboBoxUtil(1,"Bezeichnung"));
		model.addElement(new ComboBoxUtil(2,labelBrand));
		model.addElement(new ComboBoxUtil(3,labelArticle));
		model.addElement(new ComboBoxUtil(4,labelNumber));
		model.addElement(new ComboBoxUtil(7,"Herstellungsdatum"));
		model.addElement(new ComboBoxUtil(8,"Kaufdatum"));
		model.addElement(new ComboBoxUtil(5,"Kaufpreis"));
		model.addElement(new ComboBoxUtil(6,"Sammlerwert"));
		model.addElement(new ComboBoxUtil(9,"Beschreibung"));
		model.addElement(new ComboBoxUtil(10,"Bemerkungen"));

		// custom field
		CollectionItem records = new CollectionItem(collectionId);
		Vector customFields = records.copyFields();
		Iterator fields = customFields.iterator();
		while (fields.hasNext())
		{
			CustomField entry = (CustomField)fields.next();
			model.addElement(new ComboBoxUtil(1000 + entry.id,entry.name));
		}
		return model;
	}

	/**
	 * Returns true only when the chosen collection id is positive; the id is stored either way.
	 */
	public static boolean selectCollection()
	{
		collectionId = ImportDialog.chooseCollection();
		if (collectionId>0) return true;
		else return false;
	}
}
