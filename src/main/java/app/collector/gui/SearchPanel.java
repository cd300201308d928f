/*
 * Builds the input form for an online item search, with a search term field, a site choice
 * (amazon.de or amazon.com) and a product category. The getters read the current entries for the
 * code that runs the search. The chosen category is kept in a static field shared by all
 * instances. The constructor preselects that category and selectCategory updates it, so each new
 * panel opens with the category chosen last.
 */
package app.collector.gui;

import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public final class SearchPanel extends JPanel {

	/**
	 * Loaded once when the class initialises, so the first category label comes from the bundle
	 * while the other three are fixed strings.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("Modules.Collector.GUI.CollectorStrings");
	/**
	 * The array order sets the category index returned by selectCategory: 0 for books, 1 for
	 * music, 2 for DVD and Blu-ray, 3 for software and games.
	 */
	private static Object[] categories = {
			bundle.getString("Bücher"),
			"Musik / Audio",
			"DVD & Blu-ray",
			"Software & Games"
	};

	private JComboBox categoryBox;
	private JComboBox siteBox;
	private JTextField searchField;
	private JLabel scopeLabel;
	private JLabel logoLabel;
	private JLabel introLabel;
	private JLabel searchLabel;

	/**
	 * Static, so the value outlives each panel; it starts at 0, which preselects the first
	 * category, books.
	 */
	private static int selectedCategory = 0;

	public SearchPanel() {
		
		searchLabel = new JLabel();
        searchField = new JTextField();
        siteBox = new JComboBox();
        categoryBox = new JComboBox();
        scopeLabel = new JLabel();
        logoLabel = new JLabel();
        introLabel = new JLabel();

        searchLabel.setFont(new Font("Tahoma", 0, 12));
        searchLabel.setText("Suchbegriff / ISBN / EAN"); 

        searchField.setBorder(BorderFactory.createEtchedBorder());

        // These two strings are exactly what getSite returns.
        siteBox.setModel(new DefaultComboBoxModel<String>(new String[] { "amazon.de", "amazon.com" }));
        siteBox.setBorder(BorderFactory.createEtchedBorder());

        categoryBox.setBorder(BorderFactory.createEtchedBorder());

        scopeLabel.setFont(new Font("Tahoma", 0, 12));
        scopeLabel.setText("Bereich, in dem gesucht werden soll (nur für Stichwort-Suche)"); 

        logoLabel.setIcon(new ImageIcon(getClass().getResource("/globalicons/logo_amazon.jpg")));

        introLabel.setFont(new Font("Tahoma", 0, 12));
        ResourceBundle labels = ResourceBundle.getBundle("Modules/Collector/GUI/CollectorStrings"); // NOI18N
        introLabel.setText(labels.getString("AS.Einleitung")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(41, 41, 41)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(introLabel)
                    .addComponent(scopeLabel)
                    .addComponent(searchLabel)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(categoryBox, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(logoLabel))
                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(searchField, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(siteBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(45, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(27, 27, 27)
                .addComponent(introLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 101, Short.MAX_VALUE)
                .addComponent(searchLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(siteBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(15, 15, 15)
                .addComponent(scopeLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(categoryBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(logoLabel))
                .addGap(72, 72, 72))
        );
        // Linking the vertical sizes gives the category box, site box and search field the same
        // height.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {categoryBox, siteBox, searchField});

        // The model wraps the shared static array, so every panel offers the same four categories
        // in the same order.
        DefaultComboBoxModel model = new DefaultComboBoxModel(this.categories);
		this.categoryBox.setModel(model);
		// Restores the category chosen in an earlier panel; on the first panel this is index 0.
		this.categoryBox.setSelectedIndex(this.selectedCategory);
	}

	public final String getSite() {
		// The site box holds only Strings, so the cast cannot fail; the result is null if nothing
		// is selected.
		return (String) this.siteBox.getSelectedItem();
	}

	public final String getSearchText() {
		return this.searchField.getText();
	}

	/**
	 * Reads the combo box and stores the index for future panels. If nothing is selected,
	 * getSelectedIndex gives -1, which is stored, and the next panel then starts with no category
	 * selected.
	 */
	public final int selectCategory() {
		this.selectedCategory = this.categoryBox.getSelectedIndex();
		return this.selectedCategory;
	}

}
