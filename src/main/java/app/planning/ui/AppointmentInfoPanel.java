/*
 * Shows one appointment as a raised card: a header row with the date text and formatted duration,
 * then two lines whose content depends on whether the appointment is travel or work. The
 * constructor builds the layout with placeholder texts. updateDisplay takes the current record
 * from the RecordPanel base, casts it to Appointment and refills the labels.
 */
package app.planning.ui;

import org.jdesktop.swingx.VerticalLayout;

import Tools.dates.DateShifter;

import app.planning.model.Appointment;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

public class AppointmentInfoPanel extends Tools.gui.panels.RecordPanel
{
    private JLabel travelLabel;
    private JLabel noteLabel;
    private JLabel durationValueLabel;
    private JLabel dateLabel;
    private JPanel headerPanel;

    public AppointmentInfoPanel()
    {
        this.headerPanel = new JPanel();
        this.dateLabel = new JLabel();
        this.durationValueLabel = new JLabel();
        this.travelLabel = new JLabel();
        this.noteLabel = new JLabel();

        this.setBorder(new SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        this.setLayout(new VerticalLayout());
        // One row split into two equal cells: date on the left, duration on the right.
        this.headerPanel.setLayout(new GridLayout(1, 2));

        // Style 1 is Font.BOLD, so the date stands out from the duration beside it.
        this.dateLabel.setFont(new Font("Tahoma", 1, 11));
        this.dateLabel.setText("Termin");
        this.headerPanel.add(this.dateLabel);

        this.durationValueLabel.setText("Dauer");
        this.headerPanel.add(this.durationValueLabel);

        this.add(this.headerPanel);

        this.travelLabel.setText("T1");
        this.add(this.travelLabel);
        this.noteLabel.setText("T2");
        this.add(this.noteLabel);
    }

    @Override
    public final boolean updateDisplay()
    {
        // Cleared first so that a work appointment, which never sets this label, does not keep the
        // note of a previously shown travel appointment.
        this.noteLabel.setText("");
        Appointment appointment = (Appointment)this.getRecord();
        this.dateLabel.setText(appointment.getDateText());
        if (appointment.isOverdue())
            this.dateLabel.setForeground(Color.RED);
        this.durationValueLabel.setText(DateShifter.formatMinutes(appointment.getDuration()) + " h");

        // Travel is checked first and shows the route and note. isWork is checked only otherwise.
        // If neither holds, the travel label is not rewritten.
        if (appointment.isTravel())
        {
            this.travelLabel.setText("Anfahrt " + appointment.getRouteText());
            this.noteLabel.setText(appointment.note);
        }
        else if (appointment.isWork())
            this.travelLabel.setText(appointment.toString());

        return true;
    }
}
