/*
 * Panel for managing objects and their jobs. The upper table lists R_HM_OBJEKTE, and selecting an
 * object reloads the lower table with that object's jobs and clears the form next to it. The field
 * job holds the job shown in the form. If it is null, saveJob creates a new Job, otherwise it
 * updates that one. Both ColumnTables are created only in loadData, so every button and listener
 * that uses objects or selector depends on loadData having run first. The static flag dataChanged
 * is checked in refreshIfDirty to reload the object list.
 */
package app.planning.ui;

import Layouts.FormularLayout;

import Tools.components.DateTimeField;
import Tools.dates.DateShifter;
import Tools.dialogs.ActionRunner;
import Tools.dialogs.MessageBox;
import Tools.gui.forms.DialogLauncher;
import Tools.table.ColumnTable;

import app.objects.ObjectRecord;
import app.planning.model.Distance;
import app.planning.model.Job;
import app.ui.ModulePanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXTable;

/**
 * Objektverwaltung: Liste der Objekte (Bearbeiten im {@link ObjectEditFrame}), Entfernungen zwischen ihnen und die
 * Aufträge des gewählten Objekts, die in Touren geplant werden.
 */
public final class ObjectPlanner extends ModulePanel
{
    /** Ein Objekt wurde gespeichert: die Liste wird beim nächsten Anzeigen neu geladen */
    static boolean dataChanged;

    final JXTable objectTable = new JXTable();
    final JXTable jobTable = new JXTable();
    ColumnTable objects;
    /** Aufträge des gewählten Objekts */
    ColumnTable selector;
    /**
     * Job shown in the form and overwritten by saveJob; set only through showJob.
     */
    private Job job;
    final DateTimeField dateField = new DateTimeField();
    final JTextField durationField = new JTextField();
    final JTextField textField = new JTextField();
    final JCheckBox doneBox = new JCheckBox("erledigt");

    public ObjectPlanner()
    {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(button("Neues Objekt", e -> editObject(new ObjectRecord(), true)));
        // When no row yields an id above 0, findById returns null and editObject returns without
        // opening anything.
        toolBar.add(button("Objekt bearbeiten", e -> editObject(ObjectRecord.findById(objects.getSelectedRowId()), false)));
        toolBar.add(button("Entfernung", e -> editDistance()));
        objectTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A double click does the same as the "Objekt bearbeiten" button.
                if (e.getClickCount() == 2)
                    editObject(ObjectRecord.findById(objects.getSelectedRowId()), false);
            }
        });

        JPanel form = new JPanel(new FormularLayout());
        form.add(new JLabel("Termin", JLabel.RIGHT));
        form.add(dateField);
        form.add(new JLabel("Dauer (h:mm)", JLabel.RIGHT));
        form.add(durationField);
        form.add(new JLabel("Arbeit", JLabel.RIGHT));
        form.add(textField);
        form.add(new JLabel(""));
        form.add(doneBox);
        JPanel jobButtons = new JPanel();
        // Clears the job selection and empties the form, so the next save creates a new job.
        jobButtons.add(button("Neuer Auftrag", e -> { jobTable.clearSelection(); showJob(this, null); }));
        jobButtons.add(button("Auftrag speichern", e -> saveJob()));
        // The job list is reloaded only when deleteSelected reports true.
        jobButtons.add(button("Auftrag löschen", e -> { if (selector.deleteSelected(this)) selector.loadData(); }));
        JPanel jobForm = new JPanel(new BorderLayout());
        jobForm.add(form, BorderLayout.CENTER);
        jobForm.add(jobButtons, BorderLayout.SOUTH);
        // One row, two columns: the job table on the left and the form on the right, 10 pixels
        // apart.
        JPanel jobPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        jobPanel.setBorder(BorderFactory.createTitledBorder("Aufträge des Objekts"));
        jobPanel.add(new JScrollPane(jobTable));
        jobPanel.add(jobForm);

        JPanel objectPanel = new JPanel(new BorderLayout());
        objectPanel.setBorder(BorderFactory.createTitledBorder("Objekte"));
        objectPanel.add(new JScrollPane(objectTable), BorderLayout.CENTER);
        // The object list takes the upper half and the jobs the lower half.
        JPanel center = new JPanel(new GridLayout(2, 1));
        center.add(objectPanel);
        center.add(jobPanel);
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(center, BorderLayout.CENTER);
        pack();
    }

    private static JButton button(String text, java.awt.event.ActionListener action)
    {
        JButton button = new JButton(text);
        button.addActionListener(action);
        return button;
    }

    @Override
    protected String getModuleName()
    {
        return "Objektverwaltung";
    }

    @Override
    protected void loadData()
    {
        // Each call creates both ColumnTables anew on the existing JXTables.
        objects = new ColumnTable();
        objects.setTable(objectTable);
        objects.setSourceTable("R_HM_OBJEKTE");
        objects.addColumnWithCaption("NR", "Objekt-Nr.", true);
        objects.addColumnWithCaption("NAME", "Bezeichnung", true);
        objects.addColumnWithCaption("STRASSE", "Straße", true);
        objects.addColumnWithCaption("PLZ", "PLZ", true);
        objects.addColumnWithCaption("ORT", "Ort", true);
        objects.setOrderClause("NAME");
        objects.initialize();
        objects.loadData();
        // showJobs runs only once a selection change has settled, not while it is still adjusting.
        objects.addSelectionListener(e -> { if (!e.getValueIsAdjusting()) showJobs(); });

        selector = new ColumnTable();
        selector.setTable(jobTable);
        selector.setSourceTable("R_HM_AUFTRAEGE");
        selector.addColumnWithCaption("DATUM", "Termin", true);
        selector.addColumnWithCaption("DAUER", "Dauer (Min.)", true);
        selector.addColumnWithCaption("BEZEICHNUNG", "Arbeit", true);
        selector.setOrderClause("DATUM");
        selector.initialize();
        selector.addSelectionListener(new ObjectSelectionListener(this));
        // Fills the job table for the current selection, or for ID_OBJEKT=0 when no object is
        // selected.
        showJobs();
    }

    @Override
    protected void refreshIfDirty()
    {
        // The flag is reset before the reload, so one change causes exactly one reload.
        if (dataChanged)
        {
            dataChanged = false;
            objects.loadData();
        }
    }

    private void editObject(ObjectRecord object, boolean isNew)
    {
        if (object == null)
            return;
        DialogLauncher.open(this, ObjectEditFrame.class, object, isNew, null, null);
        // The list is reloaded right here, so a flag set by the edit dialog needs no second reload
        // later.
        dataChanged = false;
        objects.loadData();
        // Selects the row again by the object's id after the reload.
        objects.selectRowId(object.id);
    }

    /** Entfernung zwischen den beiden gewählten Objekten (bei einem: vom eigenen Standort) erfassen oder ändern */
    private void editDistance()
    {
        ArrayList ids = objects.getSelectedRowIds();
        if (ids.isEmpty() || ids.size() > 2)
        {
            MessageBox.show(this, "Bitte ein oder zwei Objekte wählen.");
            return;
        }
        // Two selected ids, for example [5, 9], give from 5 and to 9. A single id, for example
        // [9], gives from 0, the own location in R_HM_STRECKEN, and to 9. The boxing cast assumes
        // the row ids are Integer values.
        int from = ids.size() == 2 ? (Integer) ids.get(0) : 0;
        int to = (Integer) ids.get(ids.size() - 1);
        // Distance.find matches both directions, so the order of the two selected objects does not
        // matter.
        Distance distance = Distance.find(from, to);
        // Without a stored distance, the pair is passed to DistancePanel.findDistance. Otherwise
        // the found record is opened in a DistancePanel through ActionRunner.
        if (distance == null)
            DistancePanel.findDistance(from, to);
        else
            ActionRunner.run(new DistancePanel(distance));
    }

    private void showJobs()
    {
        // Any id below 0 is clamped to 0, so the clause stays a plain ID_OBJEKT=0.
        selector.setWhereClause("ID_OBJEKT=" + Math.max(objects.getSelectedRowId(), 0));
        selector.loadData();
        // Changing the object always empties the form, so the next save cannot update a job of the
        // previous object.
        showJob(this, null);
    }

    /** Zeigt den Auftrag im Formular (null: leeres Formular für einen neuen Auftrag) */
    static void showJob(ObjectPlanner owner, Job job)
    {
        // Static with an explicit owner so it can also be called from outside this panel, for
        // example by the job table's selection listener.
        owner.job = job;
        owner.dateField.setCalendar(job == null ? null : job.date, false);
        // The job's minutes are shown as h:mm, matching the field label. Example: 90 minutes shows
        // as 1:30.
        owner.durationField.setText(job == null ? "" : DateShifter.formatMinutes(job.duration));
        owner.textField.setText(job == null ? "" : job.text);
        // A null job leaves the box unchecked. Only DONE checks it.
        owner.doneBox.setSelected(job != null && job.hasState(Job.DONE));
    }

    private void saveJob()
    {
        int objectId = objects.getSelectedRowId();
        // Saving needs a selected object with an id above 0 and a date in the form.
        if (objectId <= 0 || dateField.getCalendar() == null)
        {
            MessageBox.show(this, "Bitte ein Objekt wählen und den Termin angeben.");
            return;
        }
        // Reusing the job shown in the form turns the save into an update.
        Job j = job == null ? new Job() : job;
        j.objectId = objectId;
        j.date = dateField.getCalendar();
        // Parses the h:mm text back into minutes, the same unit that DAUER stores.
        j.duration = DateShifter.parseMinutes(durationField.getText());
        j.text = textField.getText();
        // The box only sets DONE or OPEN, so any other stored state is replaced.
        j.state = doneBox.isSelected() ? Job.DONE : Job.OPEN;
        j.save();
        // Reloads the job list and reselects the saved job by its id, which is newly assigned for
        // a new job.
        selector.loadData();
        selector.selectRowId(j.id);
    }
}
