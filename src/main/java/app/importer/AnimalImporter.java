/*
 * Imports animals from a table model row by row, where each column's type code, picked from the
 * choices built by createFieldChoices, decides which animal property a cell fills. For each row,
 * importField fills an Animal and a list of extra field entries, and applyRecord saves the animal.
 * Parent references from the row collect in the shared currentParent and are queued in
 * parentsList. Only after all rows are saved does assignParents look the parents up by number or
 * name, so a parent may appear later in the table than its offspring. Contact names go through
 * resolveContactId, which caches answers and may block on dialogs run on the event dispatch
 * thread.
 */
package app.importer;

import Control.Main;
import Control.database.QueryResult;

import Tools.QueryBuilder;
import Tools.dates.DateShifter;
import Tools.SwingTask;
import Tools.dialogs.ProgressDialog;
import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;

import app.actions.AppActions;
import app.animal.AnimalRecords;
import app.contacts.Contact;
import app.livestock.Animal;
import app.livestock.Trait;
import app.modules.ComboBoxUtil;

import combo.CollectionSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import system.tools.TString;

public final class AnimalImporter
{
	/**
	 * Holds the parent columns of the row being imported: importField writes into it, and
	 * importRows queues it once the row's animal is saved, then replaces it with a fresh instance.
	 */
	private static ParentInfo currentParent = new ParentInfo();
	/**
	 * One ParentInfo per saved animal that named any parent, resolved in assignParents after every
	 * row is saved.
	 */
	private static ArrayList parentsList;
	/**
	 * Values are Integer ids, including ids chosen or created through dialogs, so each distinct
	 * name prompts the user only once per importRows call.
	 */
	private static HashMap contactIds;			// caches contact ids by name
	private static HashMap customFieldIds;		// caches custom field ids by column name

	/**
	 * Returns the number of rows whose animal got a positive id; columnTypes must hold one Integer
	 * per model column. Because resolveContactId uses invokeAndWait, this must be called from a
	 * thread other than the event dispatch thread.
	 */
	public static int importRows(DefaultTableModel model, ArrayList columnTypes, ProgressDialog progress) 
	{
		// prepare
		progress.setMessage("Tiere importieren...");	
		int count = 0;
		// All caches and parent state are reset per call, so field ids, contact choices and
		// pending parents from an earlier import do not carry over.
		customFieldIds = new HashMap();
		parentsList = new ArrayList();
		currentParent = new ParentInfo();
		
		contactIds = new HashMap();
		
		// import each row
		
		for (int row = 0; row<model.getRowCount(); row++) 
		{
			// Cancelling returns the count so far without running assignParents or finish, so
			// parents of animals already imported stay unassigned.
			if (progress.isCancelled()) return count;
			if (progress.isCancelled()) return count;
			Animal animal = new Animal();
			animal.active = true;
			String value;

			ArrayList values = new ArrayList();
			ArrayList traitIds = new ArrayList();
			
			for (int col = 0; col<model.getColumnCount(); col++)
			{
				// Type 0 marks a column as not imported. Empty cells are skipped before trimming,
				// so a cell of only spaces still reaches importField as an empty string.
				int type = ((Integer)columnTypes.get(col)).intValue();
				if (type==0) continue;
				value = (String)model.getValueAt(row,col);
				if (value==null || value.isEmpty()) continue;
				value = value.trim();
				
				String colName = model.getColumnName(col);
				importField(colName, animal, value, type, values);
			}
			
			// apply all
			applyRecord(animal,values,traitIds);
			
			// check parents
			currentParent.animalId = animal.id;
			// A row's parent references are queued only when its animal was saved and at least one
			// of the four parent fields is set.
			if (currentParent.animalId>0)
			{
				if (currentParent.motherNumber!=null || currentParent.fatherNumber!=null || currentParent.motherName!=null || currentParent.fatherName!=null)
				{
					parentsList.add(currentParent);
					currentParent = new ParentInfo(); // new
				}
			}
			if (animal.id>0)
			{
				count++;
			}

			progress.step();
		}
		
		// reconstruction of parents
		assignParents(progress);
		progress.finish(count);
		
		return count;
	}
	
	/**
	 * For each parent, a number takes precedence over a name, and 0 means not found. If
	 * fatherNumber is set but finds nothing, fatherName is not tried, because the else-if only
	 * runs when the number is null. setParents is called only when at least one parent resolved,
	 * and the progress bar is reset to count these entries.
	 */
	private static void assignParents(ProgressDialog progress)
	{
		int countTotal = parentsList.size();
		if (countTotal==0) return;
		progress.setMessage("Abstammung zuordnen...");
		progress.setValue(0);
		progress.setMaximum((long)countTotal);
		Iterator items = parentsList.iterator();
		while (items.hasNext())
		{
			ParentInfo info = (ParentInfo)items.next();
			// resolve father and mother ids
			int fatherId = 0;
			if (info.fatherNumber!=null) 		 fatherId = AnimalRecords.findIdByNr(info.fatherNumber);
			else if (info.fatherName!=null) fatherId = AnimalRecords.findIdByName(info.fatherName);
			
			int motherId = 0;
			if (info.motherNumber!=null) 		 motherId = AnimalRecords.findIdByNr(info.motherNumber);
			else if (info.motherName!=null) 	 motherId = AnimalRecords.findIdByName(info.motherName);
			progress.step();
			
			if (fatherId>0 || motherId>0)
			{
				AnimalRecords.setParents(info.animalId,fatherId,motherId);
			}
		}
	}
	
	/**
	 * Writes one cell value into animal, into currentParent, or as a FieldEntry into values,
	 * depending on the type code. Values equal to "Unbekannt" in any case, values starting with
	 * "Unbekannt", and exactly "0" are dropped, leaving the field at its default. In the sex
	 * branch, order matters: "Wallach" is tested before the "w" prefix, so it gives 3 rather than
	 * 2, and a value matching no test leaves sex unchanged.
	 */
	private static void importField(String columnName,Animal animal, String value, int type, ArrayList values)
	{
		if (value.equalsIgnoreCase("Unbekannt")) 	return;
		if (value.startsWith("Unbekannt")) 			return;
		if (value.equals("0")) 						return;
		
		// saving
		if (type==1) 			animal.breedbookNr = value;
		else if (type==2) 		animal.name = value;
		else if (type==3) 		animal.registrationNr = value;
		else if (type==4) 		animal.chipNr = value;
		else if (type==5) 
		{
			// sex: 1 = male, 2 = female, 3 = gelding
			if (TString.isEmpty(value)) ;
			else if (value.toLowerCase().startsWith("m")) animal.sex = 1;
			else if (value.equalsIgnoreCase("Wallach")) animal.sex = 3;
			else if (value.toLowerCase().startsWith("w")) animal.sex = 2;
			else if (value.toLowerCase().startsWith("f")) animal.sex = 2;
			else if (value.equalsIgnoreCase("Hengst")) animal.sex = 1;
			else if (value.equalsIgnoreCase("Stute")) animal.sex = 2;
			else if (value.equalsIgnoreCase("Rüde")) animal.sex = 1;
			else if (value.equalsIgnoreCase("Hündin")) animal.sex = 2;
			else if (value.equalsIgnoreCase("R")) animal.sex = 1;
			else if (value.equalsIgnoreCase("H")) animal.sex = 2;
		}
		else if (type==11) 	animal.purchaseDate = DateShifter.parseDate(value);
		else if (type==12) 	animal.disposalDate = DateShifter.parseDate(value);
		else if (type==9) 		animal.birthDate = DateShifter.parseDate(value);
		else if (type==10) 		animal.deathDate = DateShifter.parseDate(value);
		else if (type==16) 		animal.remarks = TString.concat(animal.remarks,", ", value, null);
		else if (type==13)
		{
			// The owner keeps both the resolved id and the raw cell text, while the previous owner
			// below keeps only the id.
			animal.ownerId = resolveContactId(value);
			animal.ownerName = value;
		}
		else if (type==14)
		{
			animal.previousOwnerId = resolveContactId(value);
		}
		else if (type==15) 
		{
			animal.breederId = resolveContactId(value);
			animal.breederName = value;
		}
		else if (type==7) 
		{
			// color
			animal.color = CollectionSelector.getOrCreateId("TIER_COMBOS","val",value,AnimalRecords.getColorTable());
		}
		else if (type==8) 
		{
			// coat
			animal.coat = CollectionSelector.getOrCreateId("TIER_COMBOS","val",value,AnimalRecords.getCoatTable());
		}
		else if (type==6) 
		{
			// breeds
			animal.breed = CollectionSelector.getOrCreateId("TIER_COMBOS","val",value,AnimalRecords.getBreedTable());
		}
		else if (type>1000) 
		{
			// multiple selection: 1000 + lookup id
			FieldEntry entry = AppActions.createFieldEntry((type-1000), value);
			// Type codes above 1000 carry a lookup id as type minus 1000, so type 1007 passes 7 to
			// createFieldEntry. A null entry is dropped.
			if (entry!=null) values.add(entry);
		}
		// single selection
		else if (type==30) 	animal.active = AppActions.parseBoolean(value);
		else if (type==20) 	currentParent.fatherNumber = value;
		else if (type==21) 	currentParent.motherNumber = value;
		else if (type==22) 	currentParent.fatherName = value;
		else if (type==23) 	currentParent.motherName = value;
		else if (type==40) 	//MS neues Feld
		{
			// Type 40 creates or reuses a custom field named after the column heading. Only
			// positive ids are cached, so a failed lookup is retried on the next row and the cell
			// is skipped.
			int fieldId = -1;
			// get field id
			Integer cacheId = (Integer)customFieldIds.get(columnName);
			if (cacheId==null)
			{
				// extra query
				fieldId = ExtraFieldStore.findOrCreateField(-1,AnimalRecords.species,columnName);
				if (fieldId>0) customFieldIds.put(columnName,fieldId);
			}
			else fieldId = cacheId.intValue();
			if (fieldId<=0) return;
			FieldEntry entry = new FieldEntry();
			entry.fieldId = fieldId;
			entry.value = value;
			values.add(entry);
		}
	}
	
	/**
	 * Attaches the collected extra fields and saves the animal only if name, breedbookNr or
	 * registrationNr is non-empty. Otherwise animal.id is not set by a save, and importRows counts
	 * only positive ids. Traits are assigned only once the animal has a positive id.
	 */
	private static void applyRecord(Animal animal, ArrayList values, ArrayList traitIds)
	{
		// enter data into complex fields
		animal.extraFields = values;
		
		// only save records with a name, number or call name
		if (!(animal.name.isEmpty() && animal.breedbookNr.isEmpty() && animal.registrationNr.isEmpty())) animal.save();
		
		// add traits
		if (animal.id>0)
		{
			Iterator ids = traitIds.iterator();
			while (ids.hasNext())
			{
				int subId = ((Integer)ids.next()).intValue();
				Trait.assign(animal.id,subId);
			}
		}
	}
	
	
	/**
	 * Resolution order is the cache first, then a LIKE search on NAME using the words of the name.
	 * Exactly one hit is taken without asking. Otherwise the user picks from the hits plus two
	 * extra entries, and every outcome is cached under the original name.
	 */
	private static int resolveContactId(String name) // Breeder, Vorbesitzer, Besitzer
	{
		// cached name set?
		if (contactIds.containsKey(name)) return ((Integer)contactIds.get(name)).intValue();
		
		// search name in contact main
		ArrayList list = null;
		if (name==null);
		else
		{
			String search = name;
			
			// replace delimiters in names
			String[] delimiters = ", ; - ! + - & : ".split(" ");
			// Example: "Ab-Cd & E" becomes "Ab Cd E" after delimiters turn into spaces and
			// repeated spaces collapse. Its length of 7 passes the check below, and the query gets
			// LIKE terms for "Ab" and "Cd", while "E" is skipped as a single letter.
			for (String delimiter:delimiters) search = search.replace(delimiter, " ");
			search = TString.removeMultipleSpaces(search).trim();
			// Cleaned names shorter than three characters skip the search, so the user is asked
			// directly.
			if (search.length()<3) ; // cancel
			else
			{
				QueryBuilder query = new QueryBuilder("KONTAKT_VIEW");
				boolean used = false;
				String[] names = search.split(" ");
				for (String part:names)
				{
					part = part.trim();
					if (part.length()>1)
					{
						query.addLike("NAME",part);
						used = true;
					}
				}
				if (used==false);
				else
				{
					QueryResult result = Main.getDatabase();
					result.runStatement(query.buildSelect("ID"));
					ArrayList ids = new ArrayList();
					while (result.next2())
					{
						ids.add(result.getIntValue("ID"));
					}
					if (ids.isEmpty());
					else list = AppActions.listContacts(ids);
				}
			}
		}
		// With no hits the list is empty, and the dialog shows only the two extra options.
		if (list==null) list = new ArrayList();

		// single match?
		if (list.size()==1)
		{
			// A single match is used and cached without showing any dialog.
			int id = ((Contact)list.get(0)).id;
			contactIds.put(name,id);
			return id;
		}
		
		String question = name+": Mit welchem Kontakt verknüpfen?";
		
		// additional options: -1 creates a new contact, -2 searches all contacts
		Contact enter = new Contact(0);
		enter.id = -1;
		enter.cachedText = name+" als neuen Kontakt anlegen";
		Contact more = new Contact(0);
		more.id = -2;
		more.cachedText = "alle Kontakte durchsuchen";
		// Inserted at positions 0 and 1 so the two options appear above the matches.
		list.add(0,enter);
		list.add(1,more);
		
		// user input
		int id = chooseContactId(question, list);
		// Picking the search option reopens the selection with the list from listAllContacts.
		if (id==-2)
		{
			id = chooseContactId(question, AppActions.listAllContacts());
		}
		if (id==-1)
		{
			// open contact dialog
			SwingTask task = new ContactLookupTask(name);
			// Exceptions from invokeAndWait are ignored, so id is then whatever task.result holds.
			try {SwingUtilities.invokeAndWait(task); } catch (Exception e) {}
			id = task.result;
		}
		// Whatever id comes back is cached, so the same name is not asked about again during this
		// import.
		contactIds.put(name,id);
		return id;
	}
	
	/**
	 * Runs ContactSelectTask on the event dispatch thread and blocks until it finishes. Its run
	 * sets result only when a contact is picked.
	 */
	private static int chooseContactId(String question, ArrayList list)
	{
		SwingTask task = new ContactSelectTask(question,list);
		try {SwingUtilities.invokeAndWait(task);} catch (Exception e) {}
		return task.result;
	}
	
	/**
	 * Builds the column type choices that importField decodes, listed in display order rather than
	 * id order. Lookup-based choices for the current species come from fillComboFromLookup, and
	 * type 40 is added last.
	 */
	public static DefaultComboBoxModel createFieldChoices()
	{
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		model.addElement(new ComboBoxUtil(0,"nicht importieren"));
		model.addElement(new ComboBoxUtil(1,"ZB-Nr."));
		model.addElement(new ComboBoxUtil(2,"Name"));
		model.addElement(new ComboBoxUtil(3,"Rufname"));
		
		model.addElement(new ComboBoxUtil(5,"Geschlecht"));
		model.addElement(new ComboBoxUtil(6,"Rasse / Typ"));
		
		// add basic fields
		model.addElement(new ComboBoxUtil(4,"Chip-Nr."));

		model.addElement(new ComboBoxUtil(7,"Farbe"));
		model.addElement(new ComboBoxUtil(8,"Haartyp"));
		model.addElement(new ComboBoxUtil(9,"Geboren"));		
		model.addElement(new ComboBoxUtil(10,"Sterbedatum"));
		model.addElement(new ComboBoxUtil(11,"Kaufdatum"));			
		model.addElement(new ComboBoxUtil(12,"Abgabedatum"));			
		model.addElement(new ComboBoxUtil(15,"Züchter"));
		model.addElement(new ComboBoxUtil(13,"Besitzer"));
		model.addElement(new ComboBoxUtil(14,"Vorbesitzer"));
		model.addElement(new ComboBoxUtil(16,"Bemerkungen"));

		// add additional fields
		model.addElement(new ComboBoxUtil(20,"Vater Nr."));
		model.addElement(new ComboBoxUtil(21,"Mutter Nr."));
		model.addElement(new ComboBoxUtil(22,"Vater Name"));
		model.addElement(new ComboBoxUtil(23,"Mutter Name"));
		model.addElement(new ComboBoxUtil(30,"Aktiv"));
		
		// multiple select
		AppActions.fillComboFromLookup(AnimalRecords.species,model);
		
		// custom field
		model.addElement(new ComboBoxUtil(40,"als neues Feld anlegen"));
		
		return model;
	}
	
}
