/*
 * Modal dialog that loads one Animal's master data into text fields, combo boxes and check boxes
 * and, on save, writes it back into the same object and stores it. The constructor fills every
 * control from the animal, using add() for each label and control pair, fillParents for father and
 * mother lists of the current species and fillContacts for breeder and owner. save() requires at
 * least one identifier, copies all values, turns breed, color and coat text into ids through
 * CollectionSelector, calls animal.save() and only then sets saved and closes.
 */
package app.breeder.ui;

import Tools.dates.DateShifter;
import Tools.dialogs.MessageBox;
import app.actions.AppActions;
import app.animal.AnimalRecords;
import app.contacts.Contact;
import app.livestock.Animal;
import app.modules.ComboBoxUtil;
import combo.CollectionSelector;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** Stammdaten eines Tiers bearbeiten: Namen und Nummern, Geschlecht, Rasse/Farbe/Haartyp, Daten, Eltern, Züchter und Besitzer. */
final class AnimalEditor extends JDialog
{
    /**
     * save() changes this object in place; cancelling closes without touching it.
     */
    final Animal animal;
    /**
     * Set only in save() after animal.save() returns; it stays false on cancel or when the
     * identifier check fails.
     */
    boolean saved;

    final JTextField nameField = new JTextField(25);
    final JTextField callNameField = new JTextField();
    final JTextField nrField = new JTextField();
    final JTextField chipField = new JTextField();
    final JComboBox<ComboBoxUtil> sexCombo = new JComboBox<>();
    final JTextField breedField = new JTextField();
    final JTextField colorField = new JTextField();
    final JTextField coatField = new JTextField();
    final JTextField birthField = new JTextField();
    final JTextField deathField = new JTextField();
    final JTextField purchaseField = new JTextField();
    final JTextField disposalField = new JTextField();
    final JComboBox<ComboBoxUtil> fatherCombo = new JComboBox<>();
    final JComboBox<ComboBoxUtil> motherCombo = new JComboBox<>();
    final JCheckBox ownAnimalBox = new JCheckBox("eigenes Tier");
    final JCheckBox ownBreedingBox = new JCheckBox("eigene Zucht");
    final JComboBox<ComboBoxUtil> breederCombo = new JComboBox<>();
    final JComboBox<ComboBoxUtil> ownerCombo = new JComboBox<>();
    final JCheckBox activeBox = new JCheckBox("aktiv");
    final JTextArea remarksArea = new JTextArea(3, 25);

    AnimalEditor(Animal animal)
    {
        // An id above 0 marks an existing record and picks the edit title, otherwise the
        // new-animal title.
        super(app.ui.WaitCursor.getMainFrame(), animal.id > 0 ? "Tier bearbeiten" : "Neues Tier", true);
        this.animal = animal;
        // Two columns: each add() call puts the label into the left cell and the control into the
        // right one.
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(form, "Name", nameField, animal.name);
        // In bird mode the field is labeled as ring number, but it is read from and saved to
        // registrationNr in both modes.
        add(form, AnimalRecords.isBird() ? "Ring-Nr." : "Rufname", callNameField, animal.registrationNr);
        add(form, "ZB-Nr.", nrField, animal.breedbookNr);
        add(form, "Chip-Nr.", chipField, animal.chipNr);
        ComboBoxUtil.fill(AnimalRecords.buildSexOptions(AnimalRecords.unknownLabel), sexCombo);
        // A sex of 0 or below is selected as -1; save() turns a negative id back into 0 with
        // Math.max.
        ComboBoxUtil.select(animal.sex > 0 ? animal.sex : -1, sexCombo);
        add(form, "Geschlecht", sexCombo, null);
        add(form, "Rasse / Typ", breedField, animal.getBreed());
        add(form, "Farbe", colorField, animal.getColor());
        add(form, "Haartyp", coatField, animal.getHairType());
        add(form, AnimalRecords.getBirthDateLabel(), birthField, AppActions.formatDate(animal.birthDate));
        add(form, "Gestorben", deathField, AppActions.formatDate(animal.deathDate));
        add(form, "Kaufdatum", purchaseField, AppActions.formatDate(animal.purchaseDate));
        add(form, "Abgabedatum", disposalField, AppActions.formatDate(animal.disposalDate));
        // The father list is built with sex 1, the mother list with sex 2; see fillParents for
        // which animals each accepts.
        fillParents(fatherCombo, 1, animal.fatherId);
        fillParents(motherCombo, 2, animal.motherId);
        add(form, "Vater", fatherCombo, null);
        add(form, "Mutter", motherCombo, null);
        fillContacts(breederCombo, animal.breederId);
        fillContacts(ownerCombo, animal.ownerId);
        add(form, "Züchter", breederCombo, null);
        add(form, "Besitzer", ownerCombo, null);
        ownAnimalBox.setSelected(animal.ownAnimal);
        ownBreedingBox.setSelected(animal.ownBreeding);
        activeBox.setSelected(animal.active);
        form.add(ownAnimalBox);
        form.add(ownBreedingBox);
        form.add(activeBox);
        // An empty label fills the fourth cell, so the three check boxes plus it make two full
        // grid rows.
        form.add(new JLabel());
        remarksArea.setText(animal.remarks);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(BreederFrame.button("Speichern", this::save));
        buttons.add(BreederFrame.button("Abbrechen", this::dispose));
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JScrollPane(remarksArea), BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);
        south.setBorder(BorderFactory.createTitledBorder("Bemerkungen"));
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Text fields receive the value, with null shown as empty; other controls are added as they
     * are and value is ignored, so combo boxes must already be filled and selected.
     */
    private static void add(JPanel form, String label, JComponent field, String value)
    {
        form.add(new JLabel(label + ":"));
        form.add(field);
        if (field instanceof JTextField) ((JTextField) field).setText(value == null ? "" : value);
    }

    /**
     * Lists animals of the current species ordered by name after a '-' entry with id 0. With sex 1
     * it accepts animals of sex 1 or 3, with any other value only sex 2, and it always excludes
     * the animal being edited.
     */
    private void fillParents(JComboBox<ComboBoxUtil> combo, int sex, int selectedId)
    {
        ArrayList<ComboBoxUtil> items = new ArrayList<>();
        items.add(new ComboBoxUtil(0, "-"));
        // The species is passed through QueryResult.escape before it is placed into the SQL text.
        for (Object o : AnimalRecords.queryAnimals("SELECT * FROM TIER_HAUPT WHERE TIERART='"
                + Control.database.QueryResult.escape(AnimalRecords.species) + "' ORDER BY NAME"))
        {
            Animal a = (Animal) o;
            boolean match = sex == 1 ? a.sex == 1 || a.sex == 3 : a.sex == 2;
            if (match && a.id != animal.id) items.add(new ComboBoxUtil(a.id, a.getDisplayName()));
        }
        ComboBoxUtil.fill(items, combo);
        ComboBoxUtil.select(selectedId, combo);
        // If no entry ends up selected, the '-' entry is chosen, which save() stores as parent id
        // 0.
        if (combo.getSelectedIndex() < 0) combo.setSelectedIndex(0);
    }

    /**
     * Same pattern as fillParents for contacts: a '-' entry with id 0, then every contact from
     * listAllContacts under its toString text.
     */
    private static void fillContacts(JComboBox<ComboBoxUtil> combo, int selectedId)
    {
        ArrayList<ComboBoxUtil> items = new ArrayList<>();
        items.add(new ComboBoxUtil(0, "-"));
        for (Object o : AppActions.listAllContacts()) items.add(new ComboBoxUtil(((Contact) o).id, o.toString()));
        ComboBoxUtil.fill(items, combo);
        ComboBoxUtil.select(selectedId, combo);
        if (combo.getSelectedIndex() < 0) combo.setSelectedIndex(0);
    }

    /** Übernimmt die Eingaben und speichert das Tier; ohne Name, Rufname und ZB-Nr. wird es nicht gespeichert (wie beim Import) */
    void save()
    {
        // The three values are trimmed, so input of only blanks counts as empty; the animal is
        // stored only if at least one of them is filled.
        String name = nameField.getText().trim(), callName = callNameField.getText().trim(), nr = nrField.getText().trim();
        if (name.isEmpty() && callName.isEmpty() && nr.isEmpty())
        {
            MessageBox.warn("Bitte geben Sie einen Namen (oder Rufname bzw. ZB-Nr.) für das Tier ein.");
            return;
        }
        animal.name = name;
        animal.registrationNr = callName;
        animal.breedbookNr = nr;
        animal.chipNr = chipField.getText().trim();
        // Negative combo ids, such as the -1 for an unknown sex, are stored as 0; parents, breeder
        // and owner below use the same clamp.
        animal.sex = Math.max(ComboBoxUtil.getSelectedId(sexCombo), 0);
        // Free text is turned into an id in table TIER_COMBOS, creating an entry when needed;
        // empty text gives 0.
        animal.breed = comboId(breedField, AnimalRecords.getBreedTable());
        animal.color = comboId(colorField, AnimalRecords.getColorTable());
        animal.coat = comboId(coatField, AnimalRecords.getCoatTable());
        // An empty date field stores null, which clears the date.
        animal.birthDate = date(birthField);
        animal.deathDate = date(deathField);
        animal.purchaseDate = date(purchaseField);
        animal.disposalDate = date(disposalField);
        animal.fatherId = Math.max(ComboBoxUtil.getSelectedId(fatherCombo), 0);
        animal.motherId = Math.max(ComboBoxUtil.getSelectedId(motherCombo), 0);
        animal.breederId = Math.max(ComboBoxUtil.getSelectedId(breederCombo), 0);
        animal.ownerId = Math.max(ComboBoxUtil.getSelectedId(ownerCombo), 0);
        animal.ownAnimal = ownAnimalBox.isSelected();
        animal.ownBreeding = ownBreedingBox.isSelected();
        animal.active = activeBox.isSelected();
        animal.remarks = remarksArea.getText();
        // If animal.save() throws, saved stays false and the dialog stays open.
        animal.save();
        saved = true;
        dispose();
    }

    private static int comboId(JTextField field, String comboName)
    {
        String text = field.getText().trim();
        return text.isEmpty() ? 0 : CollectionSelector.getOrCreateId("TIER_COMBOS", "VAL", text, comboName);
    }

    /**
     * The trimmed text goes to DateShifter.parseDate; how bad input is handled depends on that
     * method.
     */
    private static Calendar date(JTextField field)
    {
        return field.getText().trim().isEmpty() ? null : DateShifter.parseDate(field.getText().trim());
    }
}
