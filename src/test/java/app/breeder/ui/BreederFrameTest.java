/*
 * Drives the animal-breeding window end to end against a seeded database with three dogs, two of
 * them parents of the third, and one owner contact. The window is opened directly through the
 * launcher even though the module list reports it as locked. One frame is shared by four tests
 * that run in declared order, and each test relies on rows the earlier ones left behind. Clicks
 * that bring up modal dialogs are queued with invokeLater so the test thread stays free to answer
 * them. Results are checked through the frame's models, the generated ODT files and SQL counts.
 */
package app.breeder.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import Control.AppConfig;
import Control.Main;
import Control.database.QueryResult;
import app.animal.AnimalRecords;
import app.livestock.Egg;
import app.livestock.Illness;
import app.livestock.Pairing;
import app.ui.Launcher;

/** Tierzucht-Modul (gesperrt ohne Pro-Edition, daher direkt geöffnet): Tiere, Bestandsdaten, Ahnentafel, Import. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BreederFrameTest
{
    /**
     * Opened once in start and reused by every test, so the selection and record tables carry over
     * from test to test.
     */
    static BreederFrame frame;

    @BeforeAll
    static void start() throws Exception
    {
        prepare("INSERT INTO SETTINGS (ID, USERID, NAME, VAL) VALUES (-2, 0, 'DEFAULT_TIER', 'Hund')",
                "INSERT INTO KONTAKT_STAMM (ID, TYP, NR) VALUES (1, 2, 'K-100')",
                "INSERT INTO KONTAKT_PERSON (ID, ID_KONTAKT, NAME, VORNAME) VALUES (1, 1, 'Meier', 'Anna')",
                "INSERT INTO TIER_HAUPT (ID, TIERART, NAME, GESCHLECHT, GEBOREN) VALUES (101, 'Hund', 'Rex', 1, '2018-03-01')",
                "INSERT INTO TIER_HAUPT (ID, TIERART, NAME, GESCHLECHT, GEBOREN) VALUES (102, 'Hund', 'Luna', 2, '2019-05-02')",
                "INSERT INTO TIER_HAUPT (ID, TIERART, NAME, RUFNAME, GESCHLECHT, GEBOREN, ID_VATER, ID_MUTTER) "
                        + "VALUES (103, 'Hund', 'Bello', 'Bo', 1, '2023-04-10', 101, 102)");
        startDemo();
        // The module list must report the breeder module as not accessible. The frame is then
        // opened anyway with Launcher.open(..., true).
        assertFalse(app.modules.ModuleDefinition.getAll().stream().filter(d -> d.moduleClass == BreederFrame.class).findFirst().get().isAccessible(),
                "the module needs the Pro edition");
        frame = onEdt(() -> (BreederFrame) Launcher.open(BreederFrame.class, true));
        // The count of 3 matches the three seeded TIER_HAUPT rows, so the frame is only used once
        // the animal table holds them.
        waitFor(() -> frame.isShowing() && frame.animalModel.getRowCount() == 3);
        // The seeded DEFAULT_TIER setting with the value 'Hund' is expected to become the current
        // species once the frame is up.
        assertEquals("Hund", AnimalRecords.species);
    }

    @Test
    @Order(1)
    void animalWithoutNameIsRefusedAndNamedAnimalIsSavedWithParents()
    {
        // The click is queued with invokeLater because it opens the editor, and Save then shows a
        // modal message that this thread has to answer.
        SwingUtilities.invokeLater(() -> button(frame.getContentPane(), "Neu").doClick());
        AnimalEditor editor = waitFor(() -> showing(AnimalEditor.class));
        SwingUtilities.invokeLater(() -> button(editor.getContentPane(), "Speichern").doClick());
        // After OK the editor stays open, and the animal count is still the seeded 3.
        optionPane("Bitte geben Sie einen Namen").setValue(JOptionPane.OK_OPTION);
        assertTrue(onEdt(editor::isShowing), "refused: the editor stays open");
        assertEquals(3, count("SELECT COUNT(*) FROM TIER_HAUPT"));

        // All fields are set and Save is clicked in one event-thread task. Father and mother are
        // picked by animal ID (101 and 102).
        onEdt(() -> {
            editor.nameField.setText("Frieda");
            editor.sexCombo.setSelectedIndex(2);
            editor.breedField.setText("Beagle");
            app.modules.ComboBoxUtil.select(101, editor.fatherCombo);
            app.modules.ComboBoxUtil.select(102, editor.motherCombo);
            editor.birthField.setText("10.04.2023");
            button(editor.getContentPane(), "Speichern").doClick();
            return null;
        });
        waitFor(() -> frame.animalModel.getRowCount() == 4);
        assertEquals("Frieda", onEdt(() -> frame.getSelectedAnimal().name));
        assertEquals("Beagle", onEdt(() -> frame.getSelectedAnimal().getBreed()));
        assertTrue(onEdt(() -> frame.pedigreeArea.getText()).contains("Vater: Rex"));
        // Frieda gets the same parents and the same birth date as the seeded Bello, so the
        // pedigree lists Bello as her sibling, with his call name in parentheses.
        assertTrue(onEdt(() -> frame.pedigreeArea.getText()).contains("Geschwister: Bello (Bo)"), "same parents and litter");
    }

    @Test
    @Order(2)
    void pedigreeOfChildNamesBothParents() throws Exception
    {
        onEdt(() -> { frame.select(103); return null; });
        // printDocument(2) produces Ahnentafel.odt for the selected animal 103. It is queued
        // because a modal print notice comes first.
        SwingUtilities.invokeLater(() -> frame.printDocument(2));
        JDialog notice = waitFor(() -> dialog("Hinweis zum Drucken"));
        onEdt(() -> { button(notice.getContentPane(), "Weiter").doClick(); return null; });
        File odt = new File(AppConfig.getPrintDirPath(), "Ahnentafel.odt");
        waitFor(odt::isFile);
        String text;
        // An .odt file is a zip archive, and its document body is the content.xml entry, read
        // whole as UTF-8.
        try (ZipFile zip = new ZipFile(odt)) { text = new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), "UTF-8"); }
        // Tags become spaces so the checks see the visible text. Escaped angle brackets ('&lt;')
        // survive this step, which is what the placeholder check looks for.
        text = text.replaceAll("<[^>]*>", " ");
        assertFalse(text.contains("&lt;"), "no placeholder left");
        assertTrue(text.contains("Tier: Bello (Bo)"), text);
        assertTrue(text.contains("Vater: Rex (01.03.2018)"), text);
        assertTrue(text.contains("Mutter: Luna (02.05.2019)"), text);

        // litter notice of Rex and Luna: pups born without a time show only the date
        onEdt(() -> {
            Pairing pairing = new Pairing();
            pairing.maleId = 101;
            pairing.femaleId = 102;
            // The litter date is built from year, month and day only, so its time fields are zero.
            // The final check expects the notice to print the date without a following ' /'.
            pairing.litterDate = new java.util.GregorianCalendar(2023, Calendar.APRIL, 10);
            pairing.save();
            frame.select(101);
            return null;
        });
        SwingUtilities.invokeLater(() -> frame.printDocument(6));
        // Printing this document first asks two questions. Both are answered NO before the print
        // notice appears.
        optionPane("zusätzliche Felder").setValue(JOptionPane.NO_OPTION);
        optionPane("weiterhin angezeigt").setValue(JOptionPane.NO_OPTION);
        JDialog again = waitFor(() -> dialog("Hinweis zum Drucken"));
        onEdt(() -> { button(again.getContentPane(), "Weiter").doClick(); return null; });
        File litter = new File(AppConfig.getPrintDirPath(), "Wurfmeldung.odt");
        waitFor(litter::isFile);
        try (ZipFile zip = new ZipFile(litter)) { text = new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), "UTF-8"); }
        assertTrue(text.contains("10.04.2023") && !text.contains("10.04.2023 /"), text);
    }

    @Test
    @Order(3)
    void weightIllnessAndEggAppearInTheRecordsAndIllnessInProfitAndLoss()
    {
        // Animal 103 is selected first so that getSelectedAnimal below returns the animal the
        // weight and illness belong to.
        onEdt(() -> { frame.select(103); return null; });
        Illness illness = new Illness();
        illness.animalId = 103;
        illness.type = 1;
        illness.date = Calendar.getInstance();
        illness.vet = "Dr. Huf";
        illness.cost = 80f;
        onEdt(() -> {
            BreederFrame.addWeight(frame.getSelectedAnimal(), Calendar.getInstance(), new BigDecimal("12.5"), null, null, null, "");
            illness.save();
            // showRecords runs after both saves, so the record tables include the new rows. Each
            // table is then read at row 0, which holds its only entry.
            frame.showRecords();
            return null;
        });
        DefaultTableModel weights = frame.recordModels.get("Gewicht"), money = frame.recordModels.get("Gewinn / Verlust");
        assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) weights.getValueAt(0, 1)));
        assertEquals("Arztbesuch", frame.recordModels.get("Krankheiten").getValueAt(0, 1));
        assertEquals("Tierarztkosten", money.getValueAt(0, 1));

        onEdt(() -> {
            Pairing pairing = new Pairing();
            pairing.maleId = 101;
            pairing.femaleId = 102;
            pairing.deckDate = Calendar.getInstance();
            Egg egg = new Egg();
            // save on the pairing returns its new ID, which links the egg to that pairing.
            egg.pairingId = pairing.save();
            egg.name = "Ei 1";
            egg.save();
            // Selecting the female 102 refreshes her records. The pairing row names the male, Rex,
            // in column 2.
            frame.select(102);
            return null;
        });
        assertEquals("Rex", frame.recordModels.get("Paarungen").getValueAt(0, 2));
        assertEquals("Ei 1", frame.recordModels.get("Eier").getValueAt(0, 1));

        // showProfitLoss is called with both arguments null. The only cost stored is the 80 from
        // the illness, so expenses are 80.0 and the result text starts with a loss of 80.
        BreederFrame.ProfitLossView view = onEdt(() -> frame.showProfitLoss(null, null));
        assertEquals("Tierarztkosten", view.expenseTable.getValueAt(0, 0));
        assertEquals(80.0, view.expenses, 0.001);
        assertTrue(view.resultText().startsWith("Verlust: 80"), view.resultText());
        onEdt(() -> { view.dispose(); return null; });
    }

    @Test
    @Order(4)
    void csvOfTwoAnimalsImportsWithOwnerContactAndSkipsRowWithoutName() throws Exception
    {
        File csv = Files.createTempFile("tiere", ".csv").toFile();
        // A header plus three rows: two named animals with the same owner, one of them naming Rex
        // as father, and a last row with only a sex and an owner.
        Files.writeString(csv.toPath(), "Name;Geschlecht;Besitzer;Vater Name\nMaja;weiblich;Anna Meier;\nMoritz;männlich;Anna Meier;Rex\n;weiblich;Anna Meier;\n");
        SwingUtilities.invokeLater(() -> new AnimalImportWizard(csv).setVisible(true));
        AnimalImportWizard wizard = waitFor(() -> showing(AnimalImportWizard.class));
        assertEquals(3, onEdt(() -> wizard.rows.getRowCount()));
        SwingUtilities.invokeLater(() -> button(wizard.getContentPane(), "Importieren").doClick());
        // The import reports 2 animals because the nameless third row is skipped.
        optionPane("2 Tiere wurden importiert.").setValue(JOptionPane.OK_OPTION);

        // Both imported animals get owner contact 1, whose person row matches the owner text. They
        // also get the species from the default setting.
        assertEquals(2, count("SELECT COUNT(*) FROM TIER_HAUPT WHERE ID_BESITZER=1 AND TIERART='Hund'"));
        assertEquals(1, count("SELECT COUNT(*) FROM TIER_HAUPT WHERE NAME='Moritz' AND ID_VATER=101 AND GESCHLECHT=1"));
        assertEquals(1, count("SELECT COUNT(*) FROM TIER_HAUPT WHERE NAME='Maja' AND GESCHLECHT=2"));
        // 6 = 3 seeded + Frieda from the first test + 2 imported, so this total depends on the
        // declared test order.
        assertEquals(6, count("SELECT COUNT(*) FROM TIER_HAUPT"), "the row without name, number or call name is not imported");
    }

    /**
     * Runs a one-column query and returns the first row's value as an int. The result of next2 is
     * not looked at, so the query must yield a row.
     */
    static int count(String sql)
    {
        QueryResult db = Main.getDatabase();
        db.runStatement(sql);
        db.next2();
        return ((Number) db.getObject(1)).intValue();
    }

    /**
     * Returns the first showing JDialog whose title matches exactly, or null when none is showing.
     * Callers pass it to waitFor.
     */
    static JDialog dialog(String title)
    {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
        return null;
    }
}
