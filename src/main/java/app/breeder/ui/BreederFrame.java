/*
 * Swing module panel for the animal stock of the currently chosen species. A single-selection list
 * sits on the left, with tabs for pedigree, traits and per-animal record tables on the right.
 * reload queries the animals into the animals list and animalModel in the same order, and the
 * selection listener calls showRecords, which fills the record models that recordTab registered
 * under their tab names. Toolbar and tab buttons open editors or forms built by ask, write through
 * RecordWriter or the domain classes, then call showRecords or reload so the views read the
 * database again. Breeding documents, CSV export, import and a profit/loss dialog with a chart are
 * reached from the toolbar.
 */
package app.breeder.ui;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;
import Tools.dates.DateShifter;
import Tools.dialogs.MessageBox;
import Tools.dialogs.ProgressDialog;
import Tools.files.NumberFormatter;
import Tools.gui.reminder.DueLitter;
import Tools.image.db.ImageStore;
import app.actions.AppActions;
import app.animal.AnimalRecords;
import app.animal.BreedingDocuments;
import app.animal.IkAvkValues;
import app.dialogs.SpeciesSelectDialog;
import app.livestock.Achievement;
import app.livestock.Egg;
import app.livestock.Animal;
import app.livestock.Illness;
import app.livestock.Pairing;
import app.livestock.ProfitLoss;
import app.livestock.Trait;
import app.livestock.Weight;
import app.purchase.PurchaseContract;
import app.ui.ModulePanel;
import combo.CollectionSelector;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PlotOrientation;

/**
 * Modul-Fenster der Tierzucht ("Breeder Software"): Tierbestand der gewählten Tierart mit Abstammung, Merkmalen,
 * Gewicht, Krankheiten, Erfolgen, Paarungen, Eiern und Gewinn/Verlust; Zuchtdokumente (ODT), CSV-Export und Import.
 */
public class BreederFrame extends ModulePanel
{
    final JLabel speciesLabel = new JLabel();
    /**
     * When checked, reload adds AKTIV=1 to the query; toggling it reloads at once.
     */
    final JCheckBox activeOnly = new JCheckBox("nur aktive", false);
    /**
     * Cells are read-only; reload adds rows in the same order as the animals list.
     */
    final DefaultTableModel animalModel = readOnlyModel("Name", "Rufname / Ring-Nr.", "ZB-Nr.", "Geschlecht", "Geboren", "Aktiv");
    final JTable animalTable = new JTable(animalModel);
    final JTabbedPane records = new JTabbedPane();
    final JTextArea pedigreeArea = new JTextArea();
    /**
     * Three-column grid of trait check boxes, rebuilt by showRecords.
     */
    final JPanel traitPanel = new JPanel(new GridLayout(0, 3));
    /**
     * Record table models keyed by the name passed to recordTab; showRecords looks them up by
     * these exact strings, so the keys must match.
     */
    final Map<String, DefaultTableModel> recordModels = new HashMap<>();
    /**
     * Animals of the current list, index-aligned with the rows of animalModel; each reload
     * replaces it.
     */
    ArrayList<Animal> animals = new ArrayList<>();

    @Override
    protected String getModuleName()
    {
        return "Tierbestand";
    }

    @Override
    protected void loadData()
    {
        // Species setup, the pro popup and the chip number wizard run before the toolbar and tabs
        // are built.
        AnimalRecords.initSpecies();
        AnimalRecords.showProPopup();
        AnimalRecords.runChipNrWizard();

        JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tools.add(speciesLabel);
        // After the species dialog closes, the list is reloaded for the species that may now be
        // chosen.
        tools.add(button("Tierart", () -> { new SpeciesSelectDialog().setVisible(true); reload(); }));
        tools.add(button("Neu", () -> edit(new Animal())));
        // edit ignores null, so this button does nothing without a selection.
        tools.add(button("Bearbeiten", () -> edit(getSelectedAnimal())));
        tools.add(button("Aktiv / Inaktiv", this::toggleActive));
        tools.add(button("Löschen", this::deleteSelected));
        tools.add(button("Hauptbild", this::chooseMainImage));
        tools.add(button("CSV-Export", this::exportCsv));
        tools.add(button("Import", this::importTable));
        JButton documents = new JButton("Dokumente");
        JPopupMenu menu = documentMenu();
        // The popup is built once and shown directly below the button.
        documents.addActionListener(e -> menu.show(documents, 0, documents.getHeight()));
        tools.add(documents);
        tools.add(button("Fällige Würfe", this::showDueLitters));
        tools.add(button("Gewinn / Verlust", () -> showProfitLoss(null, null)));
        activeOnly.addActionListener(e -> reload());
        tools.add(activeOnly);

        animalTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Only the final selection event refreshes the tabs, not the intermediate events while the
        // selection is changing.
        animalTable.getSelectionModel().addListSelectionListener(e -> { if (!e.getValueIsAdjusting()) showRecords(); });
        pedigreeArea.setEditable(false);
        records.addTab("Abstammung", new JScrollPane(pedigreeArea));
        records.addTab("Merkmale", traitTab());
        // Each recordTab call registers its model under the first argument, names the table used
        // for deletions and lists the visible columns; a hidden ID column is appended.
        records.addTab("Gewicht", recordTab("Gewicht", this::newWeight, "TIER_GEWICHT", "Datum", "Gewicht", "Größe", Weight.typeLabel(Weight.TYPE_VALUE1), Weight.typeLabel(Weight.TYPE_VALUE2), "Bemerkungen"));
        records.addTab("Krankheiten", recordTab("Krankheiten", this::newIllness, "TIER_KRANKHEITEN", "Datum", "Art", "Tierarzt", "Kosten", "Bemerkungen"));
        records.addTab("Erfolge", recordTab("Erfolge", this::newAchievement, "TIER_ERFOLGE", "Datum", "Platzierung", "Veranstaltung", "Richter"));
        records.addTab("Paarungen", recordTab("Paarungen", this::newPairing, "TIER_PAARUNG", "Deckdatum", "Wurfdatum", "Partner", "Zuchtort"));
        records.addTab("Eier", recordTab("Eier", this::newEgg, "TIER_EIER", "Paarung", "Bezeichnung", "Legedatum", "Schlupfdatum", "befruchtet", "Bemerkungen"));
        records.addTab("Gewinn / Verlust", recordTab("Gewinn / Verlust", this::newProfitLoss, "TIER_GEWINNVERLUST", "Datum", "Kategorie", "Betrag", "Bemerkungen"));

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(animalTable), records);
        // The list gets 40% of any extra width when the split pane resizes.
        split.setResizeWeight(0.4);
        getContentPane().add(tools, BorderLayout.NORTH);
        getContentPane().add(split, BorderLayout.CENTER);
        // reload fills the list and tabs before pack sizes the window.
        reload();
        pack();
    }

    @Override
    protected void refreshIfDirty()
    {
        // Reloads on every call, whether or not any data changed.
        reload();
    }

    /** Lädt die Tiere der gewählten Tierart in die Liste */
    void reload()
    {
        speciesLabel.setText("Tierart: " + (AnimalRecords.species == null ? "-" : AnimalRecords.species));
        AnimalRecords.loadSpecies(AnimalRecords.species);
        // Only animals of the current species, sorted by name; with activeOnly checked, only
        // active ones.
        String sql = "SELECT * FROM TIER_HAUPT WHERE TIERART='" + QueryResult.escape(String.valueOf(AnimalRecords.species)) + "'"
                + (activeOnly.isSelected() ? " AND AKTIV=1" : "") + " ORDER BY NAME";
        animals = new ArrayList<>();
        for (Object o : AnimalRecords.queryAnimals(sql)) animals.add((Animal) o);
        animalModel.setRowCount(0);
        for (Animal a : animals)
        {
            animalModel.addRow(new Object[] { a.name, a.registrationNr, a.breedbookNr, AnimalRecords.getSexLabel(a.sex),
                    AppActions.formatDate(a.birthDate), a.active ? "Ja" : "Nein" });
        }
        // Brings the tabs in line with whatever is selected after the rows have been replaced.
        showRecords();
    }

    Animal getSelectedAnimal()
    {
        int row = animalTable.getSelectedRow();
        // The view row is converted to a model row, and the animal is read again by id, so callers
        // get current data rather than the cached list entry.
        return row < 0 ? null : AnimalRecords.findAnimal(animals.get(animalTable.convertRowIndexToModel(row)).id);
    }

    /** Wählt das Tier in der Liste aus */
    void select(int animalId)
    {
        // Uses the list index as the table row, matching the order in which reload added the rows;
        // an unknown id leaves the selection unchanged.
        for (int i = 0; i < animals.size(); i++)
        {
            if (animals.get(i).id == animalId) animalTable.setRowSelectionInterval(i, i);
        }
    }

    private void edit(Animal animal)
    {
        if (animal == null) return;
        AnimalEditor editor = new AnimalEditor(animal);
        editor.setVisible(true);
        // editor.saved is read right after setVisible, so this depends on the editor blocking
        // until it is closed; after a save, the list is reloaded and the animal is selected again
        // by id.
        if (editor.saved)
        {
            reload();
            select(animal.id);
        }
    }

    private void toggleActive()
    {
        Animal animal = getSelectedAnimal();
        if (animal == null) return;
        // Deactivating asks for a reason such as sold or dead, and cancelling the prompt aborts;
        // activating passes a null reason.
        String reason = animal.active ? AppActions.askInput("Deaktivieren", "Grund (z.B. verkauft, verstorben):", "") : null;
        if (animal.active && reason == null) return;
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(animal.id);
        AnimalRecords.setActiveWithReason(ids, !animal.active, reason);
        reload();
    }

    private void deleteSelected()
    {
        Animal animal = getSelectedAnimal();
        // Nothing is deleted without a selection and a confirmed prompt.
        if (animal == null || !MessageBox.confirm("Tier \"" + animal.getDisplayName() + "\" löschen?")) return;
        AnimalRecords.deleteAnimal(animal.id);
        reload();
    }

    private void chooseMainImage()
    {
        Animal animal = getSelectedAnimal();
        if (animal == null) return;
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
        // The file is stored in the animal's image table; only a positive image id is made the
        // main image.
        int imageId = ImageStore.save(Animal.IMAGE_TABLE, animal.id, chooser.getSelectedFile());
        if (imageId > 0) AnimalRecords.setMainImage(imageId, animal.id);
    }

    private void exportCsv()
    {
        ArrayList<Integer> ids = new ArrayList<>();
        // Exports every animal in the current list, so the active-only filter applies, inside a
        // ProgressDialog task with the option list 0 to 4.
        for (Animal a : animals) ids.add(a.id);
        ProgressDialog progress = new ProgressDialog();
        ArrayList<Integer> options = new ArrayList<>();
        for (int i = 0; i <= 4; i++) options.add(i);
        progress.setTask(e -> AnimalRecords.exportAnimals(ids, progress, options));
        progress.setVisible(true);
    }

    private void importTable()
    {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
        new AnimalImportWizard(chooser.getSelectedFile()).setVisible(true);
        // Reloads after the import wizard so that imported animals appear.
        reload();
    }

    // === Zuchtdokumente ===

    private JPopupMenu documentMenu()
    {
        JPopupMenu menu = new JPopupMenu();
        String[] names = { "Datenblatt", "Ahnentafel", "Kaufvertrag", "Herkunftsnachweis", "Deckschein", "Wurfmeldung",
                "Zuchtschein", "Tier-Liste", "Kassenbuch" };
        for (int i = 0; i < names.length; i++)
        {
            // A per-iteration copy, because the lambda needs an effectively final value; menu
            // position 0 maps to kind 1.
            int kind = i + 1;
            JMenuItem item = new JMenuItem(names[i]);
            item.addActionListener(e -> printDocument(kind));
            menu.add(item);
        }
        return menu;
    }

    /** Druckt das Zuchtdokument: 1 Datenblatt, 2 Ahnentafel, 3 Kaufvertrag, 4 Herkunftsnachweis, 5 Deckschein, 6 Wurfmeldung, 7 Zuchtschein, 8 Tier-Liste, 9 Kassenbuch */
    void printDocument(int kind)
    {
        // Kinds 8 and 9 need no selection. Kinds 5 to 7 need a pairing of the selected animal, and
        // choosePairing returns null without one, so they then do nothing. Kinds 1 to 4 show a
        // message when no animal is selected.
        Animal animal = getSelectedAnimal();
        if (kind == 8)
        {
            ArrayList<Integer> ids = new ArrayList<>();
            for (Animal a : animals) ids.add(a.id);
            // The list covers all animals currently shown, not only the selected one.
            BreedingDocuments.printAnimalList(ids, template("Tierliste.odt"));
        }
        else if (kind == 9) showProfitLoss(null, null).print();
        else if (kind >= 5)
        {
            Pairing pairing = choosePairing(animal);
            if (pairing == null) return;
            if (kind == 5) BreedingDocuments.fillMatingCertificate(pairing, false);
            else if (kind == 6) BreedingDocuments.fillLitterNotice(pairing);
            else BreedingDocuments.fillBirdBreedingCertificate(pairing);
        }
        else if (animal == null) MessageBox.show("Bitte zuerst ein Tier auswählen.");
        else if (kind == 1) BreedingDocuments.fillDocument(1, template("Datenblatt.odt"), animal, null);
        else if (kind == 2) BreedingDocuments.fillDocument(3, template("Ahnentafel.odt"), animal, null);
        else if (kind == 4) BreedingDocuments.fillDocument(5, template("Herkunftsnachweis.odt"), animal, null);
        else
        {
            // Kind 3 falls through to this branch and passes a null template with document code 4.
            // The codes given to fillDocument are not the menu kinds: Datenblatt uses 1,
            // Ahnentafel 3, Herkunftsnachweis 5.
            PurchaseContract contract = askContract();
            if (contract != null) BreedingDocuments.fillDocument(4, null, animal, contract);
        }
    }

    private static File template(String name)
    {
        return Control.AppConfig.findPrintTemplate("Breeder", name);
    }

    private PurchaseContract askContract()
    {
        ArrayList contacts = AppActions.listAllContacts();
        // The chosen entry is cast to Contact below, so the list must hold Contact objects.
        Object buyer = Tools.dialogs.ListDialog.choose("Käufer wählen", contacts);
        if (buyer == null) return null;
        // Answers are read by position: price, deposit, due date, handover date, certificate date.
        // None of these labels start with Datum or end with datum, so ask prefills none of them.
        String[] values = ask("Kaufvertrag", "Kaufpreis", "Anzahlung", "Anzahlung fällig am", "Übergabe am", "Tierärztliches Zeugnis vom");
        if (values == null) return null;
        PurchaseContract contract = new PurchaseContract();
        contract.buyerId = ((app.contacts.Contact) buyer).id;
        // Price and deposit are kept as the typed text.
        contract.price = values[0];
        contract.deposit = values[1];
        contract.dueDate = DateShifter.parseDate(values[2]);
        contract.handoverDate = DateShifter.parseDate(values[3]);
        contract.certificateDate = DateShifter.parseDate(values[4]);
        // The transfer question comes after the form and before any document is filled.
        contract.transferred = MessageBox.confirm("Soll das Tier nach dem Druck an den Käufer übertragen werden?");
        return contract;
    }

    private Pairing choosePairing(Animal animal)
    {
        if (animal == null) return null;
        ArrayList<Pairing> pairings = pairingsOf(animal);
        // With exactly one pairing, no dialog is shown; otherwise the user picks one from the
        // list.
        Pairing pairing = pairings.size() == 1 ? pairings.get(0) : (Pairing) Tools.dialogs.ListDialog.choose("Paarung wählen", pairings);
        // A cancelled choice, or a pairing that fails validate(true), gives null.
        if (pairing == null || !pairing.validate(true)) return null;
        return pairing;
    }

    static ArrayList<Pairing> pairingsOf(Animal animal)
    {
        ArrayList<Pairing> pairings = new ArrayList<>();
        QueryResult db = Main.getDatabase();
        // Pairings where the animal is either the male or the female, oldest mating date first.
        db.runStatement("SELECT ID FROM TIER_PAARUNG WHERE ID_MAENNLICH=" + animal.id + " OR ID_WEIBLICH=" + animal.id + " ORDER BY DECKDATUM");
        ArrayList<Integer> ids = new ArrayList<>();
        while (db.next2()) ids.add(db.getIntValue("ID"));
        for (int id : ids)
        {
            Pairing pairing = Pairing.findById(id);
            // getMale and getFemale are called on each pairing before it is returned; their
            // results are not used here.
            pairing.getMale();
            pairing.getFemale();
            pairings.add(pairing);
        }
        return pairings;
    }

    private void showDueLitters()
    {
        // Asks for the gestation or incubation period only when no positive value is stored;
        // cancelling or entering a value that is not positive aborts without a list.
        if (AnimalRecords.getGestationPeriod() <= 0)
        {
            String days = AppActions.askInput("Fällige Würfe", "Trag- bzw. Brutzeit in Tagen:", "");
            if (days == null || NumberFormatter.toInt(days) <= 0) return;
            AnimalRecords.setGestationPeriod(NumberFormatter.toInt(days));
        }
        StringBuilder text = new StringBuilder();
        // Each due litter's details form one block, separated from the next by a blank line.
        for (Object o : AnimalRecords.getBreedingTargets()) text.append(((DueLitter) o).details).append("\n\n");
        MessageBox.info(text.length() == 0 ? "Heute sind keine Würfe fällig." : text.toString().trim());
    }

    /** Zeigt Einnahmen und Ausgaben der Tierart je Kategorie im Zeitraum (ohne Angabe: laufendes Jahr) mit Diagramm */
    ProfitLossView showProfitLoss(Calendar from, Calendar to)
    {
        // The dialog is not modal, so this returns at once and the caller can print the view, as
        // printDocument(9) does.
        ProfitLossView view = new ProfitLossView(from, to);
        view.setVisible(true);
        return view;
    }

    /** Gewinn/Verlust der Tierart: Tabellen der Einnahmen und Ausgaben je Kategorie und das Balkendiagramm */
    static final class ProfitLossView extends javax.swing.JDialog
    {
        /**
         * Period bounds after the defaults are applied; print passes them to the cashbook.
         */
        final Calendar from, to;
        final JXTable incomeTable, expenseTable;
        /**
         * Sums of each table's amount column, computed once in the constructor.
         */
        final double income, expenses;

        ProfitLossView(Calendar from, Calendar to)
        {
            super(app.ui.WaitCursor.getMainFrame(), "Gewinn / Verlust", false);
            // Without bounds, the period is the current calendar year, 01.01. to 31.12.
            this.from = from != null ? from : DateShifter.parseDate("01.01." + Calendar.getInstance().get(Calendar.YEAR));
            this.to = to != null ? to : DateShifter.parseDate("31.12." + Calendar.getInstance().get(Calendar.YEAR));
            // Category sums, fetched with 1 for income and -1 for expenses.
            incomeTable = sums(ProfitLoss.groupByCategory(this.from, this.to, 1), "Einnahmen");
            expenseTable = sums(ProfitLoss.groupByCategory(this.from, this.to, -1), "Ausgaben");
            income = total(incomeTable);
            expenses = total(expenseTable);
            JPanel tables = new JPanel(new GridLayout(1, 2));
            tables.add(new JScrollPane(incomeTable));
            tables.add(new JScrollPane(expenseTable));
            // The chart takes its own dataset from ProfitLoss for the same period, not the table
            // values.
            ChartPanel chart = new ChartPanel(ChartFactory.createBarChart("Gewinn / Verlust", "Kategorie", "Betrag",
                    ProfitLoss.buildChartDataset(this.from, this.to), PlotOrientation.VERTICAL, true, true, false));
            JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            south.add(new JLabel(resultText()));
            south.add(button("Drucken", this::print));
            getContentPane().add(tables, BorderLayout.NORTH);
            getContentPane().add(chart, BorderLayout.CENTER);
            getContentPane().add(south, BorderLayout.SOUTH);
            setSize(800, 600);
            setLocationRelativeTo(getOwner());
        }

        String resultText()
        {
            // Income 500 and expenses 650 give -150, shown as Verlust with 150 to two decimals; a
            // result of exactly zero counts as Gewinn.
            double result = income - expenses;
            return (result >= 0 ? "Gewinn: " : "Verlust: ") + NumberFormatter.formatFixed(Math.abs(result), 2);
        }

        void print()
        {
            BreedingDocuments.fillCashbook(from, to, incomeTable, expenseTable, income, expenses, resultText());
        }

        /**
         * One row per category entry, in the map's iteration order; column 1 holds the value as
         * given.
         */
        private static JXTable sums(HashMap book, String title)
        {
            DefaultTableModel model = readOnlyModel(title, "Betrag");
            for (Object o : book.entrySet())
            {
                Map.Entry entry = (Map.Entry) o;
                model.addRow(new Object[] { entry.getKey(), entry.getValue() });
            }
            return new JXTable(model);
        }

        private static double total(JXTable table)
        {
            double sum = 0;
            // Each value in column 1 is cast to Double, so groupByCategory must put Double values
            // in its map.
            for (int i = 0; i < table.getRowCount(); i++) sum += (Double) table.getValueAt(i, 1);
            return sum;
        }
    }

    // === Bestandsdaten des gewählten Tiers ===

    private JPanel traitTab()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(traitPanel), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(button("Merkmale bearbeiten", () -> {
            // Opens the trait collection editor, then rebuilds the trait boxes for the selected
            // animal.
            new CollectionSelector(null, "TIER_COMBOS", null, "VAL", AnimalRecords.getTraitTable()).open();
            showRecords();
        }));
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    private JPanel recordTab(String name, Runnable onNew, String table, String... columns)
    {
        // The model holds the visible columns plus ID at index columns.length and is registered
        // under name for showRecords.
        DefaultTableModel model = readOnlyModel(columns);
        model.addColumn("ID");
        recordModels.put(name, model);
        JTable list = new JTable(model);
        // The ID column is removed from the view only; the model keeps it, so Löschen can read the
        // id of a row.
        list.removeColumn(list.getColumnModel().getColumn(columns.length));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // New records require a selected animal; the handlers depend on this because they read
        // getSelectedAnimal().id.
        buttons.add(button("Neu", () -> { if (getSelectedAnimal() != null) { onNew.run(); showRecords(); } }));
        buttons.add(button("Löschen", () -> {
            int row = list.getSelectedRow();
            if (row < 0 || !MessageBox.confirm("Eintrag löschen?")) return;
            // The selected row is used as the model row, and the ID in column columns.length is
            // deleted from the given table.
            AppActions.deleteRecord(table, (Integer) model.getValueAt(row, columns.length));
            showRecords();
        }));
        // Only the profit/loss tab gets the receipts report for the selected animal.
        if (name.equals("Gewinn / Verlust"))
        {
            buttons.add(button("Belege", () -> { Animal a = getSelectedAnimal(); if (a != null) ProfitLoss.showReport(a.id); }));
        }
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    /** Zeigt Abstammung, Merkmale und die Bestandsdaten des gewählten Tiers */
    void showRecords()
    {
        // All record tables and the trait grid are cleared first, so without a selection they stay
        // empty.
        for (DefaultTableModel model : recordModels.values()) model.setRowCount(0);
        traitPanel.removeAll();
        Animal animal = getSelectedAnimal();
        if (animal == null)
        {
            pedigreeArea.setText("");
            return;
        }
        // IK and AVK are loaded for this animal and added to the pedigree text.
        IkAvkValues ikAvk = new IkAvkValues();
        ikAvk.load(animal);
        StringBuilder text = new StringBuilder();
        text.append("Vater: ").append(name(animal.getFather())).append("\n");
        text.append("Mutter: ").append(name(animal.getMother())).append("\n");
        text.append("Geschwister: ").append(names(animal.getSiblings())).append("\n");
        text.append("Nachkommen: ").append(animal.getOffspringText(true)).append("\n");
        text.append("IK: ").append(ikAvk.getIk()).append("   AVK: ").append(ikAvk.getAvk());
        pedigreeArea.setText(text.toString());

        // One check box per trait; revalidate lays out the rebuilt grid.
        for (Object o : Trait.listForAnimal(animal.id)) traitPanel.add(((Trait) o).getCheckBox());
        traitPanel.revalidate();

        for (Object o : Weight.findByAnimal(animal.id))
        {
            Weight w = (Weight) o;
            // Each row ends with the record id, which fills the hidden ID column.
            recordModels.get("Gewicht").addRow(new Object[] { AppActions.formatDate(w.date), w.weight, w.size, w.value1, w.value2, w.remarks, w.id });
        }
        for (Object o : Illness.findByAnimal(animal.id))
        {
            Illness i = (Illness) o;
            recordModels.get("Krankheiten").addRow(new Object[] { AppActions.formatDate(i.date), Illness.typeName(i.type), i.vet,
                    NumberFormatter.formatFixed(i.cost, 2), i.remarks, i.id });
        }
        for (Object o : Achievement.findByAnimal(animal.id))
        {
            Achievement a = (Achievement) o;
            recordModels.get("Erfolge").addRow(new Object[] { AppActions.formatDate(a.date), a.getPlacementName(), a.event, a.judge, a.id });
        }
        for (Pairing p : pairingsOf(animal))
        {
            // The partner is the other side of the pairing from the selected animal; eggs are
            // listed per pairing, and a null egg list counts as empty.
            Animal partner = p.maleId == animal.id ? p.getFemale() : p.getMale();
            recordModels.get("Paarungen").addRow(new Object[] { AppActions.formatDate(p.deckDate), AppActions.formatDate(p.litterDate),
                    name(partner), p.breedingPlace, p.id });
            ArrayList eggs = AnimalRecords.loadBreedingRecords(p.id);
            for (Object o : eggs == null ? new ArrayList() : eggs)
            {
                Egg e = (Egg) o;
                recordModels.get("Eier").addRow(new Object[] { p.toString(), e.name, AppActions.formatDate(e.layDate),
                        AppActions.formatDate(e.hatchDate), e.fertilized ? "Ja" : "Nein", e.remarks, e.id });
            }
        }
        QueryResult db = Main.getDatabase();
        // Money rows come from TIER_FINANZEN_VIEW; a leading underscore is cut from the category,
        // so "_X" shows as "X".
        db.runStatement("SELECT ID, DATUM, KATEGORIE, BETRAG, BEMERKUNGEN FROM TIER_FINANZEN_VIEW WHERE ID_TIER=" + animal.id + " ORDER BY DATUM");
        while (db.next2())
        {
            String category = db.getText("KATEGORIE");
            recordModels.get("Gewinn / Verlust").addRow(new Object[] { AppActions.formatDate(db.getCalendarDate("DATUM")),
                    category.startsWith("_") ? category.substring(1) : category,
                    NumberFormatter.formatFixed(db.getDoubleValue("BETRAG"), 2), db.getText("BEMERKUNGEN"), db.getIntValue("ID") });
        }
    }

    private void newWeight()
    {
        String[] v = ask("Gewicht / Größe", "Datum", "Gewicht", "Größe", Weight.typeLabel(Weight.TYPE_VALUE1), Weight.typeLabel(Weight.TYPE_VALUE2), "Bemerkungen");
        // Empty number fields become null through decimal, and an unparsable date becomes the
        // current moment.
        if (v != null) addWeight(getSelectedAnimal(), date(v[0]), decimal(v[1]), decimal(v[2]), decimal(v[3]), decimal(v[4]), v[5]);
    }

    /** Speichert eine Messung (Gewicht, Größe, Wert 1 und 2) des Tiers */
    static void addWeight(Animal animal, Calendar date, BigDecimal weight, BigDecimal size, BigDecimal value1, BigDecimal value2, String remarks)
    {
        RecordWriter writer = new RecordWriter(0, "TIER_GEWICHT");
        writer.set("ID_TIER", animal.id);
        writer.set("ZEITPUNKT", date);
        writer.set("GEWICHT", weight);
        writer.set("GROESSE", size);
        writer.set("WERT1", value1);
        writer.set("WERT2", value2);
        writer.set("BEMERKUNGEN", remarks);
        writer.save();
    }

    private void newIllness()
    {
        ArrayList types = Illness.typeOptions(null);
        // The type is picked first and its text becomes the form title; the chosen entry is cast
        // to ComboBoxUtil to get its id.
        Object type = Tools.dialogs.ListDialog.choose("Art des Eintrags", types);
        if (type == null) return;
        String[] v = ask(String.valueOf(type), "Datum", "Tierarzt", "Kosten", "Bemerkungen");
        if (v == null) return;
        Illness illness = new Illness();
        illness.animalId = getSelectedAnimal().id;
        illness.type = ((app.modules.ComboBoxUtil) type).id;
        illness.date = date(v[0]);
        illness.vet = v[1];
        // Cost is parsed with two decimals and stored as a float.
        illness.cost = NumberFormatter.parseDecimal(v[2], 2, false).floatValue();
        illness.remarks = v[3];
        illness.save();
    }

    private void newAchievement()
    {
        String[] v = ask("Erfolg", "Datum", "Platzierung", "Veranstaltung", "Richter", "Bemerkungen");
        if (v == null) return;
        RecordWriter writer = new RecordWriter(0, "TIER_ERFOLGE");
        writer.set("ID_TIER", getSelectedAnimal().id);
        // The cast selects the Object overload of set for the date.
        writer.set("DATUM", (Object) date(v[0]));
        // A blank placement stores 0; otherwise the text is looked up, or created, as a
        // Platzierung entry.
        writer.set("ID_PLATZIERUNG", v[1].isEmpty() ? 0 : CollectionSelector.getOrCreateId("TIER_COMBOS", "VAL", v[1], "Platzierung"), true);
        writer.set("VERANSTALTUNG", v[2]);
        writer.set("RICHTER", v[3]);
        writer.set("BEMERKUNGEN", v[4]);
        writer.save();
    }

    private void newPairing()
    {
        Animal animal = getSelectedAnimal();
        ArrayList<Animal> partners = new ArrayList<>();
        // Candidates are listed animals of another sex whose sex is above 0, excluding the animal
        // itself.
        for (Animal a : animals) if (a.sex != animal.sex && a.sex > 0 && a.id != animal.id) partners.add(a);
        Animal partner = (Animal) Tools.dialogs.ListDialog.choose("Partner wählen", partners);
        if (partner == null) return;
        String[] v = ask("Paarung", "Deckdatum", "Wurf- bzw. Schlupfdatum", "Gelege", "Zuchtort");
        if (v == null) return;
        Pairing pairing = new Pairing();
        // Sex 2 is treated as female here: a selected animal with sex 2 and a partner with sex 1
        // store the partner as male and the selected animal as female.
        pairing.maleId = animal.sex == 2 ? partner.id : animal.id;
        pairing.femaleId = animal.sex == 2 ? animal.id : partner.id;
        pairing.deckDate = date(v[0]);
        // An empty litter date stays null, while an empty mating date becomes the current moment
        // through date().
        pairing.litterDate = v[1].isEmpty() ? null : date(v[1]);
        pairing.clutch = v[2];
        pairing.breedingPlace = v[3];
        // Saved only when validate(true) passes.
        if (pairing.validate(true)) pairing.save();
    }

    private void newEgg()
    {
        Pairing pairing = choosePairing(getSelectedAnimal());
        if (pairing == null) return;
        String[] v = ask("Ei / Gelege", "Bezeichnung", "Legedatum", "Schlupfdatum", "Bemerkungen");
        if (v == null) return;
        Egg egg = new Egg();
        egg.pairingId = pairing.id;
        egg.name = v[0];
        egg.layDate = date(v[1]);
        // An empty hatch date stays null; the fertilized question is asked after the form.
        egg.hatchDate = v[2].isEmpty() ? null : date(v[2]);
        egg.remarks = v[3];
        egg.fertilized = MessageBox.confirm("Ist das Ei befruchtet?");
        egg.save();
    }

    private void newProfitLoss()
    {
        // Expenses are entered as negative amounts, as the label says.
        String[] v = ask("Einnahme / Ausgabe", "Datum", "Kategorie", "Betrag (Ausgaben negativ)", "Bemerkungen");
        if (v == null) return;
        ProfitLoss entry = new ProfitLoss(getSelectedAnimal().id);
        entry.date = date(v[0]);
        // A blank category stores 0; otherwise the text is looked up, or created, as a Kategorie
        // entry.
        entry.categoryId = v[1].isEmpty() ? 0 : CollectionSelector.getOrCreateId("TIER_COMBOS", "VAL", v[1], "Kategorie");
        entry.amount = NumberFormatter.parseDecimal(v[2], 2, false).doubleValue();
        entry.remarks = v[3];
        entry.save();
    }

    // === Hilfsfunktionen ===

    /** Eingabemaske mit einem Textfeld je Beschriftung; null bei Abbruch */
    static String[] ask(String title, String... labels)
    {
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        JTextField[] fields = new JTextField[labels.length];
        for (int i = 0; i < labels.length; i++)
        {
            panel.add(new JLabel(labels[i] + ":"));
            // Date fields are prefilled with today when the label starts with Datum or ends with
            // datum, except hatch dates: "Deckdatum" gets today, while "Schlupfdatum" and "Wurf-
            // bzw. Schlupfdatum" stay empty.
            fields[i] = new JTextField((labels[i].startsWith("Datum") || labels[i].endsWith("datum")) && !labels[i].contains("Schlupf") ? AppActions.formatDate(Calendar.getInstance()) : "", 20);
            panel.add(fields[i]);
        }
        // Any result other than OK, including closing the dialog, returns null.
        if (JOptionPane.showConfirmDialog(app.ui.WaitCursor.getMainFrame(), panel, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return null;
        String[] values = new String[labels.length];
        for (int i = 0; i < labels.length; i++) values[i] = fields[i].getText().trim();
        return values;
    }

    private static Calendar date(String text)
    {
        // Unparsable or empty text falls back to the current moment.
        Calendar date = DateShifter.parseDate(text);
        return date != null ? date : Calendar.getInstance();
    }

    private static BigDecimal decimal(String text)
    {
        // Empty input stays null, so optional measurements are stored empty; otherwise the text is
        // parsed with three decimals.
        return text == null || text.isEmpty() ? null : NumberFormatter.parseDecimal(text, 3, true);
    }

    private static String name(Animal animal)
    {
        return animal == null ? "-" : animal.getDisplayName();
    }

    private static String names(ArrayList<Animal> list)
    {
        StringBuilder sb = new StringBuilder();
        for (Animal a : list) sb.append(sb.length() > 0 ? ", " : "").append(a.getDisplayName());
        return sb.toString();
    }

    static DefaultTableModel readOnlyModel(String... columns)
    {
        // Table model whose cells cannot be edited in the table.
        return new DefaultTableModel(columns, 0)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
    }

    static JButton button(String text, Runnable action)
    {
        JButton button = new JButton(text);
        // Runs the Runnable on each click, ignoring the event.
        button.addActionListener(e -> action.run());
        return button;
    }
}
