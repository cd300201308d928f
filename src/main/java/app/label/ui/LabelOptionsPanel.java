package app.label.ui;

import Control.Main;
import Control.database.Settings;

import app.contacts.Contact;
import app.ui.ModulePanel;

import Tools.gui.tabs.TabPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Label module with an address-label tab, plus an article-label tab only when the product is
 * Faktura.
 */
public class LabelOptionsPanel extends ModulePanel{

	/** Erstellt ein LabelOptionsPanel and initializes it. */
	public LabelOptionsPanel() { 
		initComponents(); 
	}

	//---------------------------------
	// Grundlegendes
	//---------------------------------
	
	public final void addContact(Contact r){
		this.settings.addContact(r);
	}

	@Override
	protected final String getModuleName() { return "Etiketten"; }

	/**
	 * Address labels are written back each time the module is hidden.
	 */
	@Override
	protected final void onHide() { this.settings.saveLabels(); }

	@Override
	public final void setActionsEnabled(boolean active) {}

	@Override
	protected final void loadData() {
		// Unset means true, matching the initial selection made in initComponents.
		autoSenderItem.setSelected( Settings.getUserBoolean("CB_EtikettAutoAbsender", true) );

		AddressLabelPanel pLab = new AddressLabelPanel();
		mainPanel.addPanel(pLab);
		// settings stays null until loadData runs; addContact and onHide both rely on it.
		this.settings = pLab.getLabelList();

		// fakturaHelper stays null for other products, which is why addCount checks it before
		// refreshing.
		if (Main.getProductInfo().matchesShortName("Faktura")){
			fakturaHelper = new ArticleLabelPanel(this);
			mainPanel.addPanel(fakturaHelper);
		}
		
		mainPanel.layoutTabs();
	}

	// -----------------------------------------------
	// Sonderfunktion - Etiketten für Artikel!!
	// ------------------------------------------------
	
	
	
	public final void addCount(ArrayList<Integer> arts, int count){
		// A null or empty list or a count of zero or less leaves counts unchanged.
		if (arts == null || arts.isEmpty() || count <= 0)
			return;
		
		// Created lazily, so getCounts returns null until the first valid addCount.
		if (this.counts == null) this.counts = new HashMap<Integer,Integer>();

		Integer tmp;
		// Counts add up per article ID: adding 2 and then 3 for article 7 gives 5, and a list
		// holding 7 twice with count 2 adds 4.
		for (int art : arts){
			tmp = counts.get(art);
			if (tmp == null) tmp = 0;
			
			tmp += count;
			counts.put(art, tmp);
		}
		
		// Artikelliste aktualisieren; fakturaHelper gibt es nur mit Faktura.
		if (fakturaHelper != null){
			fakturaHelper.refreshArticleList();
		}
	}
	
	
	/** Gibt ein Objekt zurück, das mit Integer : count arbeitet. */
	protected final HashMap getCounts(){ return this.counts; }
	
	
	/** Enthält Artikel und deren Etiketten-Anzahl (falls nicht null) .
	 *  Key ist die ID des Artikels. */
	private HashMap<Integer,Integer> counts;

	private TabPanel mainPanel;
	
	/** Liste der Adress-Etiketten. */
	private LabelListPanel settings;
	private ArticleLabelPanel fakturaHelper;
	
	/** The initComponents method is called from within the constructor to
	  * initialize the form.
	  */
	private void initComponents() {
		mainPanel = new TabPanel();
		menuBar = new JMenuBar();
		optionsMenu = new JMenu();
		autoSenderItem = new JCheckBoxMenuItem();

		//======== this ========
		Container contentPane = getContentPane();
		contentPane.add(mainPanel, BorderLayout.CENTER);

		//======== OptionsMenu ========

		optionsMenu.setText("Optionen");

		//---- AutoSenderItem ----
		autoSenderItem.setSelected(true);
		autoSenderItem.setText("für neue Etiketten: Absender aus Stammdaten automatisch eintragen");
		autoSenderItem.addActionListener(new AutoSenderListener(this));
		optionsMenu.add(autoSenderItem);

		menuBar.add(optionsMenu);
		setJMenuBar(menuBar);
		pack();

	}
	private JMenuBar menuBar;
	private JMenu optionsMenu;
	JCheckBoxMenuItem autoSenderItem;
}
