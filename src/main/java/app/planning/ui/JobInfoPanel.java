/*
 * Shows one job as a raised card: a left-aligned row with start, end and duration, then lines for
 * the work text and tenant name. updateDisplay reads the current record from the RecordPanel base.
 * It returns false without touching any label when there is no job or the job is in state 0, and
 * true after filling them.
 */
package app.planning.ui;

import org.jdesktop.swingx.VerticalLayout;

import Tools.dates.DateShifter;

import app.planning.model.Job;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

public class JobInfoPanel extends Tools.gui.panels.RecordPanel
{
    private JPanel timePanel;
    private JLabel workLabel;
    private JLabel endLabel;
    private JLabel durationLabel;
    private JLabel tenantLabel;
    private JLabel startLabel;

    public JobInfoPanel()
    {
        this.timePanel = new JPanel();
        this.startLabel = new JLabel();
        this.endLabel = new JLabel();
        this.durationLabel = new JLabel();
        this.workLabel = new JLabel();
        this.tenantLabel = new JLabel();

        this.setBorder(new SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        this.setLayout(new VerticalLayout());
        // Left-aligned flow with 15 pixel horizontal and 5 pixel vertical gaps, so the three time
        // labels sit side by side.
        this.timePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 5));

        // Style 1 is Font.BOLD for the start text.
        this.startLabel.setFont(new Font("Tahoma", 1, 11));
        this.startLabel.setText("Termin");
        this.timePanel.add(this.startLabel);

        this.endLabel.setText("Bis");
        this.timePanel.add(this.endLabel);

        this.durationLabel.setText("Dauer");
        this.timePanel.add(this.durationLabel);

        this.add(this.timePanel);

        this.workLabel.setText("Arbeit");
        this.add(this.workLabel);

        this.tenantLabel.setText("Mieter");
        this.add(this.tenantLabel);
    }

    @Override
    public final boolean updateDisplay()
    {
        Job job;
        if ((job = (Job)this.getRecord()) == null)
            return false;
        // A job in state 0 is not displayed and gives the same false result as a missing record.
        if (job.hasState(0))
            return false;

        this.startLabel.setText(job.getDateText());
        // A duration of zero or less blanks the label. Any positive value is formatted by
        // DateShifter.formatMinutes and wrapped as "Dauer: ... h".
        this.durationLabel.setText(job.duration <= 0 ? "" : ("Dauer: " + DateShifter.formatMinutes(job.duration) + " h"));
        this.endLabel.setText(job.getEndText());
        this.workLabel.setText(job.toString());
        this.tenantLabel.setText(job.getTenantName());

        return true;
    }
}
