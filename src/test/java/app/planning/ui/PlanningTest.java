/*
 * Exercises the object and tour modules of edition 4. Before all tests it sets the edition, seeds
 * an employee combo entry, the object auto-number setting and a setting named
 * NO_PRINT_INFO_DIALOG. It then starts the demo, opens the object planner and formats tomorrow's
 * date as text. The ordered tests share static state: the objects created first get tenants, then
 * a distance between them, then jobs that are planned into a tour, printed, edited and deleted.
 * Helpers find buttons by text, wait for dialogs by title, fill fields located by their preceding
 * label and read results back through direct SQL with count and text. Clicks that open modal
 * dialogs go through invokeLater so the test thread can wait for the dialog and answer it.
 */
package app.planning.ui;

import static org.junit.jupiter.api.Assertions.*;
import static testutil.AppFixture.*;

import Control.AppConfig;
import Control.Edition;
import Control.Main;
import Control.database.QueryResult;

import app.planning.model.Tour;
import app.ui.WaitCursor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Calendar;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Objects, tenants, jobs, distances and tours of the Hausmeister edition, reached from the main window's "Module" menu. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlanningTest
{
    /**
     * Opened once in startProgram and used by all tests.
     */
    static ObjectPlanner planner;
    /**
     * Database ids of the two objects from the first test. Later tests select rows by these ids,
     * so they fail if the first test did not run.
     */
    static int houseA, houseB;
    /**
     * Tomorrow as dd.MM.yyyy, the format typed into the job and tour date fields.
     */
    static String day;

    @BeforeAll
    static void startProgram() throws Exception
    {
        // Set before startDemo; openFromMenu asserts that the modules are offered with this
        // edition.
        Edition.setVersion(4);
        // The stored auto number OBJ-009 makes the next one OBJ-010, as the first test expects.
        prepare("INSERT INTO R_COMBOS (ID, COMBONAME, VAL) VALUES (900, 'Bearbeiter', 'Max Maier')",
                "INSERT INTO SETTINGS (ID, USERID, NAME, VAL) VALUES (-8, 0, 'AUTONUM_OBJEKT-NR', 'OBJ-009')",
                "INSERT INTO SETTINGS (ID, USERID, NAME, VAL) VALUES (-9, 0, 'NO_PRINT_INFO_DIALOG', '1')");
        startDemo();
        planner = (ObjectPlanner) openFromMenu("Objektverwaltung");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        day = new java.text.SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime());
    }

    @Test
    @Order(1)
    void objectsAreCreatedEditedAndDeleted()
    {
        // Only Haus A uses the auto-number button; Haus B is saved without a number.
        houseA = createObject("Haus A", "Hauptstr. 1", true);
        houseB = createObject("Haus B", "Nebenweg 2", false);
        assertEquals("OBJ-010", text("SELECT NR FROM R_HM_OBJEKTE WHERE ID=" + houseA), "auto number AUTONUM_OBJEKT-NR");
        assertEquals(2, onEdt(() -> planner.objectTable.getRowCount()));

        // The object was created with Ort Adorf; the edit changes it to Bdorf and saves.
        JDialog dialog = editObject(houseB);
        onEdt(() -> { set(dialog, "Ort", "Bdorf"); return null; });
        onEdt(() -> { button(dialog, "Speichern").doClick(); return null; });
        assertEquals("Bdorf", text("SELECT ORT FROM R_HM_OBJEKTE WHERE ID=" + houseB));

        // a tenant entered before the new object was first saved ends up under it
        SwingUtilities.invokeLater(() -> button(planner, "Neues Objekt").doClick());
        JDialog fresh = waitFor(() -> dialog("Objekt bearbeiten"));
        onEdt(() -> { set(fresh, "Bezeichnung", "Haus C"); return null; });
        saveTenant(tenants(fresh), "Neumann", "EG");
        onEdt(() -> { button(fresh, "Speichern").doClick(); return null; });
        // count returns the first column as an int, so it also serves to look up an id.
        int houseC = count("SELECT ID FROM R_HM_OBJEKTE WHERE NAME='Haus C'");
        assertEquals(1, count("SELECT COUNT(*) FROM R_HM_MIETER WHERE NAME='Neumann' AND ID_OBJEKT=" + houseC));
        // The object is deleted through its dialog after a confirmation; the table then shows only
        // Haus A and Haus B again.
        JDialog delete = editObject(houseC);
        SwingUtilities.invokeLater(() -> button(delete, "Löschen").doClick());
        yes("wirklich löschen");
        waitFor(() -> !delete.isShowing());
        assertEquals(0, count("SELECT COUNT(*) FROM R_HM_OBJEKTE WHERE ID=" + houseC));
        assertEquals(2, onEdt(() -> planner.objectTable.getRowCount()));
    }

    @Test
    @Order(2)
    void tenantsPerObjectAndTenantWithoutNameIsRefused()
    {
        JDialog dialog = editObject(houseA);
        TenantPanel tenants = tenants(dialog);
        saveTenant(tenants, "Müller", "EG links");
        // The empty name is refused, so only Müller is counted for the object.
        saveTenant(tenants, "", "1. OG");
        assertEquals(1, count("SELECT COUNT(*) FROM R_HM_MIETER WHERE ID_OBJEKT=" + houseA), "tenant without name refused");
        saveTenant(tenants, "Vormieter", "2. OG");
        assertEquals(2, onEdt(() -> tenants.tenantTable.getRowCount()));

        // The tenant is selected by its database id, and the form then shows that tenant's
        // location.
        onEdt(() -> { tenants.tenantList.selectRowId(count("SELECT ID FROM R_HM_MIETER WHERE NAME='Vormieter'")); return null; });
        assertEquals("2. OG", onEdt(() -> tenants.location.getText()), "selection shows the tenant");
        SwingUtilities.invokeLater(() -> button(tenants, "Mieter löschen").doClick());
        yes("wirklich löschen");
        waitFor(() -> tenants.tenantTable.getRowCount() == 1);
        // Cancelling the dialog keeps the tenants, because each tenant is saved on its own; the
        // Schulz check below relies on this.
        onEdt(() -> { button(dialog, "Abbrechen").doClick(); return null; });

        JDialog other = editObject(houseB);
        TenantPanel tenantsB = tenants(other);
        saveTenant(tenantsB, "Schulz", "DG");
        onEdt(() -> { button(other, "Abbrechen").doClick(); return null; });
        assertEquals(1, count("SELECT COUNT(*) FROM R_HM_MIETER WHERE NAME='Schulz' AND ID_OBJEKT=" + houseB));
    }

    @Test
    @Order(3)
    void distanceBetweenTwoObjects()
    {
        // Selecting both objects gives the distance command its pair; Haus C was already deleted.
        onEdt(() -> { planner.objectTable.selectAll(); return null; });
        SwingUtilities.invokeLater(() -> button(planner, "Entfernung").doClick());
        // The title says that no distance is stored yet for this pair.
        JDialog dialog = waitFor(() -> dialog("Entfernung unbekannt"));
        DistancePanel panel = find(dialog, DistancePanel.class, x -> true);
        onEdt(() -> {
            // Either label may hold Haus A because the pair order is not fixed.
            assertTrue(panel.object1Label.getText().contains("Hauptstr. 1") || panel.object2Label.getText().contains("Hauptstr. 1"));
            // The text field other than the time field takes the 12 km. The time 0:20 is
            // hours:minutes and must be stored as 20 minutes.
            find(panel, JTextField.class, f -> f != panel.timeField).setText("12");
            panel.timeField.setText("0:20");
            return null;
        });
        onEdt(() -> { button(dialog, "OK").doClick(); return null; });
        // IN on both columns accepts either order of the stored pair.
        assertEquals(20, count("SELECT MINUTEN FROM R_HM_STRECKEN WHERE ID_OBJEKT1 IN (" + houseA + "," + houseB + ") AND ID_OBJEKT2 IN ("
                + houseA + "," + houseB + ") AND KM=12"));
        assertNotNull(onEdt(() -> button(panel, "in Google Maps anzeigen")), "map link offered");
    }

    @Test
    @Order(4)
    void tourPlansJobsOfObjectsDueThatDayAndPrints() throws Exception
    {
        // 1:30 is 90 minutes and 0:45 is 45 minutes. Both jobs fall on tomorrow, the day of the
        // tour.
        addJob(houseA, day + " 08:00", "1:30", "Treppenhaus reinigen");
        addJob(houseB, day + " 10:00", "0:45", "Rasen mähen");
        // The last addJob selected Haus B, so only its one job is listed.
        assertEquals(1, onEdt(() -> planner.jobTable.getRowCount()), "jobs list of the selected object");

        TourInternalFrame tours = (TourInternalFrame) openFromMenu("Touren");
        SwingUtilities.invokeLater(() -> button(tours, "Neue Tour").doClick());
        JDialog dialog = waitFor(() -> dialog("Tour bearbeiten"));
        // Queued because the missing start time is reported in a modal message; the dialog must
        // stay open afterwards.
        SwingUtilities.invokeLater(() -> button(dialog, "Speichern").doClick());
        JOptionPane notice = optionPane("Kein Startzeitpunkt");
        onEdt(() -> { notice.setValue(JOptionPane.OK_OPTION); return null; });
        assertTrue(onEdt(dialog::isShowing), "a tour without start is refused");
        onEdt(() -> {
            set(dialog, "Bezeichnung", "Montagstour");
            find(dialog, Tools.components.DateTimeField.class, x -> true).setText(day + " 07:30");
            return null;
        });
        // The employee control is the component after the Mitarbeiter label. Its first entry is
        // expected to be the seeded Bearbeiter name, which is checked in the employees label
        // later.
        AbstractButton employee = onEdt(() -> (AbstractButton) next(dialog, "Mitarbeiter"));
        SwingUtilities.invokeLater(employee::doClick);
        JDialog choice = waitFor(() -> dialog("Mitarbeiter auswählen"));
        onEdt(() -> { find(choice, javax.swing.JList.class, x -> true).setSelectedIndex(0); button(choice, "OK").doClick(); return null; });
        TourPanel plan = onEdt(() -> {
            // Switches to the plan tab and returns the panel that holds the object list, the
            // orders tab and the tour.
            find(dialog, JTabbedPane.class, x -> true).setSelectedComponent(find(dialog, TourPlanPanel.class, x -> true));
            return find(dialog, TourPanel.class, x -> true);
        });
        for (String house : new String[] { "Haus A", "Haus B" })
        {
            onEdt(() -> {   // "Details" of the object shows its jobs of that day, all chosen, which are added to the tour
                // Picks the Details button whose parent also holds a label with the house's name,
                // so each object's own button is used.
                AbstractButton details = find(plan.objectList, AbstractButton.class, b -> "Details".equals(b.getText())
                        && find(b.getParent(), JLabel.class, l -> house.equals(l.getText())) != null);
                details.doClick();
                find(plan.ordersTab, AbstractButton.class, b -> b.getToolTipText() != null && b.getToolTipText().startsWith("alle ausgewählten")).doClick();
                return null;
            });
        }
        // Three items: the Haus A job, the travel between the objects and the Haus B job.
        assertEquals(3, onEdt(() -> plan.tour.getItems().size()), "work, travel, work");
        // double-clicking the tour's first work entry shows its object's jobs
        onEdt(() -> { AppointmentInfoPanel work = find(plan, AppointmentInfoPanel.class, x -> true);
            // A synthetic double click (click count 2 at 5,5) on the first work entry.
            work.dispatchEvent(new MouseEvent(work, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false)); return null; });
        assertEquals("Treppenhaus reinigen", onEdt(() -> ((app.planning.model.Job) plan.orderList.getSelectedItem()).text));
        onEdt(() -> { button(dialog, "Speichern").doClick(); return null; });

        int id = count("SELECT ID FROM R_HM_TOUREN WHERE BEZEICHNUNG='Montagstour'");
        assertEquals(2, count("SELECT COUNT(*) FROM R_HM_AUFTRAEGE WHERE ID_TOUR=" + id));
        Tour tour = onEdt(() -> Tour.load(id));
        // 90 minutes of work + 20 minutes of travel from the stored distance + 45 minutes of work
        // = 155, which the label below shows as 2:35 h.
        assertEquals(90 + 20 + 45, onEdt(tour::getTotalMinutes));
        assertTrue(onEdt(() -> tour.getItems().get(1).isTravel()));
        onEdt(() -> { tours.tourData.selectRowId(id); return null; });
        assertEquals("2:35 h", onEdt(() -> tours.hoursLabel.getText()));
        assertEquals("Max Maier", onEdt(() -> tours.employeesLabel.getText()));

        // Printed within a single event-thread call with no notice to answer; the file is named
        // after the tour id.
        onEdt(() -> { button(tours, "Drucken").doClick(); return null; });
        File printed = new File(AppConfig.getPrintDirPath(), "Tour-" + id + ".odt");
        assertTrue(printed.isFile());
        try (ZipFile zip = new ZipFile(printed))
        {
            String content = new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), "UTF-8");
            // The travel line is built from the stored 12 km distance; the last check makes sure
            // no Termin placeholder was left unfilled.
            for (String s : new String[] { "Montagstour", "Max Maier", "2:35", "Haus A: Treppenhaus reinigen", "Rasen mähen", "Anfahrt Haus A - Haus B (12 km)" })
                assertTrue(content.contains(s), s);
            assertFalse(content.contains("&lt;Termin&gt;"));
        }

        // a second tour that day offers no object: their jobs are planned in the first tour
        SwingUtilities.invokeLater(() -> button(tours, "Neue Tour").doClick());
        JDialog second = waitFor(() -> dialog("Tour bearbeiten"));
        TourPanel secondPlan = onEdt(() -> {
            find(second, Tools.components.DateTimeField.class, x -> true).setText(day + " 13:00");
            find(second, JTabbedPane.class, x -> true).setSelectedComponent(find(second, TourPlanPanel.class, x -> true));
            return find(second, TourPanel.class, x -> true);
        });
        assertNull(onEdt(() -> find(secondPlan.objectList, ObjectSummaryPanel.class, x -> true)));
        onEdt(() -> { button(second, "Abbrechen").doClick(); return null; });
        // Waits until the cancelled dialog is gone, so the next lookup by the same title finds the
        // edit dialog and not this one.
        waitFor(() -> dialog("Tour bearbeiten") == null);
        onEdt(() -> { tours.tourData.selectRowId(id); return null; });

        // edit by double click (the list shows the new title), then delete: the jobs are free again
        SwingUtilities.invokeLater(() -> tours.tourTable.dispatchEvent(new MouseEvent(tours.tourTable, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 5, 5, 2, false)));
        JDialog edit = waitFor(() -> dialog("Tour bearbeiten"));
        assertEquals("Montagstour", onEdt(() -> ((JTextComponent) next(edit, "Bezeichnung")).getText()));
        onEdt(() -> { set(edit, "Bezeichnung", "Dienstagstour"); button(edit, "Speichern").doClick(); return null; });
        // Waits until row 0, column 1 of the tour table shows the new title.
        waitFor(() -> "Dienstagstour".equals(tours.tourTable.getValueAt(0, 1)));
        onEdt(() -> { tours.tourData.selectRowId(id); return null; });
        SwingUtilities.invokeLater(() -> button(tours, "Tour löschen").doClick());
        yes("wirklich löschen");
        waitFor(() -> count("SELECT COUNT(*) FROM R_HM_TOUREN") == 0);
        // After the tour is deleted, no job keeps a tour id.
        assertEquals(0, count("SELECT COUNT(*) FROM R_HM_AUFTRAEGE WHERE ID_TOUR IS NOT NULL"));
    }

    // ---------------------------------------------------------------------------------------------------------

    static Component openFromMenu(String text)
    {
        // getMenu(1) is the second menu of the main window's menu bar.
        JMenuItem item = onEdt(() -> find(WaitCursor.getMainFrame().getJMenuBar().getMenu(1), JMenuItem.class, i -> text.equals(i.getText())));
        assertNotNull(item, text + " offered with edition 4");
        onEdt(() -> { item.doClick(); return null; });
        // Waits for a visible module panel whose title equals the menu text; callers cast the
        // result to the module class.
        return waitFor(() -> find(WaitCursor.getMainFrame().getContentPane(), app.ui.ModulePanel.class,
                m -> m.isVisible() && text.equals(m.getTitle())));
    }

    static int createObject(String name, String street, boolean autoNumber)
    {
        SwingUtilities.invokeLater(() -> button(planner, "Neues Objekt").doClick());
        JDialog dialog = waitFor(() -> dialog("Objekt bearbeiten"));
        onEdt(() -> {
            // The auto-number button is the visible, tooltipped button inside the component after
            // the Objekt-Nr. label.
            if (autoNumber) find(next(dialog, "Objekt-Nr."), AbstractButton.class, b -> b.isVisible() && b.getToolTipText() != null).doClick();
            set(dialog, "Bezeichnung", name);
            set(dialog, "Straße, Nr", street);
            set(dialog, "PLZ", "12345");
            set(dialog, "Ort", "Adorf");
            // Filling the form and saving run in one event-thread call while the modal dialog is
            // open, which Swing allows because the modal dialog keeps processing events.
            button(dialog, "Speichern").doClick();
            return null;
        });
        // The name is used as the lookup key, so object names must be unique. The result is 0 if
        // no row was saved.
        return count("SELECT ID FROM R_HM_OBJEKTE WHERE NAME='" + name + "'");
    }

    static JDialog editObject(int id)
    {
        // The object must be selected before the edit button acts on it.
        onEdt(() -> { planner.objects.selectRowId(id); return null; });
        SwingUtilities.invokeLater(() -> button(planner, "Objekt bearbeiten").doClick());
        return waitFor(() -> dialog("Objekt bearbeiten"));
    }

    static void yes(String question)
    {
        JOptionPane pane = optionPane(question);
        // Answers the confirmation with YES, which closes the pane and lets the queued click
        // continue.
        onEdt(() -> { pane.setValue(JOptionPane.YES_OPTION); return null; });
    }

    /** The tenant tab of the object dialog, selected */
    static TenantPanel tenants(JDialog dialog)
    {
        return onEdt(() -> {
            TenantPanel p = find(dialog, TenantPanel.class, x -> true);
            // Selects the tenant tab before returning the panel, as a user would before working
            // with it.
            find(dialog, JTabbedPane.class, x -> true).setSelectedComponent(p);
            return p;
        });
    }

    static void saveTenant(TenantPanel tenants, String name, String location)
    {
        onEdt(() -> {
            // The form is cleared for a new tenant before the name, the location and the save
            // happen in one event-thread call.
            button(tenants, "Neuer Mieter").doClick();
            tenants.name.setText(name);
            tenants.location.setText(location);
            button(tenants, "Mieterdaten speichern").doClick();
            return null;
        });
    }

    static void addJob(int objectId, String date, String duration, String text)
    {
        onEdt(() -> {
            // The object is selected first so the new job is attached to it.
            planner.objects.selectRowId(objectId);
            button(planner, "Neuer Auftrag").doClick();
            planner.dateField.setText(date);
            planner.durationField.setText(duration);
            planner.textField.setText(text);
            button(planner, "Auftrag speichern").doClick();
            return null;
        });
    }

    /** The component after the label with the text (form layouts hold label, field pairs) */
    static Container next(Container root, String label)
    {
        JLabel l = find(root, JLabel.class, x -> label.equals(x.getText()));
        Container parent = l.getParent();
        // Stops one before the end, so a label that is the last child yields null instead of an
        // index error.
        for (int i = 0; i < parent.getComponentCount() - 1; i++)
            if (parent.getComponent(i) == l) return (Container) parent.getComponent(i + 1);
        return null;
    }

    static void set(Container root, String label, String value)
    {
        ((JTextComponent) next(root, label)).setText(value);
    }

    static JDialog dialog(String title)
    {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
        return null;
    }

    static int count(String sql)
    {
        QueryResult db = Main.getDatabase();
        db.runStatement(sql);
        // The first column of the first row as an int, or 0 if there is no row. It is used both
        // for counts and for id lookups.
        return db.next2() ? db.getIntValue(1) : 0;
    }

    static String text(String sql)
    {
        QueryResult db = Main.getDatabase();
        db.runStatement(sql);
        // null if there is no row; String.valueOf turns a SQL NULL into the text "null".
        return db.next2() ? String.valueOf(db.getObject(1)) : null;
    }
}
