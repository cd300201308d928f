/*
 * Shows an object's name next to a two-line summary of its jobs: the count and their summed
 * duration. updateDisplay walks the object's job list and skips jobs in state 0. When no job
 * qualifies, it returns false and leaves the summary text unchanged.
 */
package app.planning.ui;

import Tools.dates.DateShifter;

import app.planning.model.Job;
import app.objects.ObjectRecord;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.border.SoftBevelBorder;

public class ObjectSummaryPanel extends Tools.gui.panels.RecordPanel
{
    private JLabel summaryLabel;
    private JLabel objectNameLabel;

    public ObjectSummaryPanel()
    {
        this.objectNameLabel = new JLabel();
        this.summaryLabel = new JLabel();

        this.setBorder(new SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        // Two equal columns: name on the left, summary on the right.
        this.setLayout(new GridLayout(1, 2));

        this.objectNameLabel.setText("Objekt");
        this.add(this.objectNameLabel);

        this.summaryLabel.setText("Arbeiten");
        this.add(this.summaryLabel);
    }

    @Override
    public final boolean updateDisplay()
    {
        ObjectRecord object = (ObjectRecord)this.getRecord();
        this.objectNameLabel.setText(object.getName());

        // Accumulates job.duration values, and the sum is later passed to
        // DateShifter.formatMinutes.
        int totalHours = 0;
        int count = 0;
        Calendar earliest = null;
        ArrayList jobs;
        for (Iterator iterator = (jobs = object.getJobs()).iterator(); iterator.hasNext();)
        {
            Job current = (Job)iterator.next();
            Job job;
            // Jobs in state 0 count neither toward the count nor toward the total. JobInfoPanel
            // also refuses to display them.
            if (!((job = current).hasState(0)))
            {
                totalHours += job.duration;
                ++count;
                // Keeps the earliest date among the counted jobs by comparing epoch milliseconds.
                // The continue after the first date skips comparing that date with itself.
                if (job.date != null)
                {
                    if (earliest == null)
                    {
                        earliest = job.date;
                        continue;
                    }
                    if (job.date.getTimeInMillis() < earliest.getTimeInMillis())
                        earliest = job.date;
                }
            }
        }
        // For example, three jobs of which one is in state 0 give a count of 2. Zero counted jobs
        // end here with false.
        if (count == 0)
            return false;
        // The HTML wrapper lets the JLabel put the count and the total on two lines.
        String text = "<html>Aufträge: " + count + "<br>" + DateShifter.formatMinutes(totalHours) + " Std.</html>";
        this.summaryLabel.setText(text);

        return true;
    }
}
