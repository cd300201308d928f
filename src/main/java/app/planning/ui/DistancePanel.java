/*
 * Dialog form that asks for the road distance and travel time between two objects when none is
 * known yet, and writes the entered values as one distance record. It is opened either through
 * findDistance with two object ids, starting without a Distance, or with an existing Distance
 * whose km and minutes prefill the fields. load fills the two location labels, which the map
 * button also reads to build its route query. save parses the fields into the Distance, copies the
 * object ids from the locations that are present and writes the record. A location that is null is
 * shown as the home location.
 */
package app.planning.ui;

import Control.database.RecordWriter;
import org.jdesktop.swingx.VerticalLayout;
import Tools.Strings;
import Tools.dialogs.ActionRunner;
import Tools.dialogs.BaseForm;
import Tools.files.NumberFormatter;
import Tools.dates.DateShifter;
import app.actions.AppActions;
import app.planning.model.Distance;
import app.objects.ObjectRecord;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public final class DistancePanel extends BaseForm
{
	//{{DECLARE_CONTROLS(DistancePanel)
	private JPanel distanceInfoPanel;
	JLabel object2Label;
	private JLabel andLabel;
	JLabel object1Label;
	private JLabel distanceLabel;
	private JLabel unknownLabel;
	private JPanel inputPanel;
	private JLabel kmLabel;
	private JLabel hhmmLabel;
	private JLabel timeLabel;
	JTextField timeField;
	private JTextField kmField;
	private JButton mapButton;
	//}}

	private ObjectRecord fromLocation;
	private ObjectRecord toLocation;
	/**
	 * Null when the dialog is opened through findDistance, until save creates it. findDistance
	 * returns this field after a successful run.
	 */
	private Distance distance;

	/**
	 * Used only by findDistance. Because distance stays null, save starts from a new Distance, and
	 * both input fields start empty.
	 */
	private DistancePanel(final ObjectRecord o1, final ObjectRecord o2)
	{
		initComponents();
		fromLocation = o1;
		toLocation = o2;
	}

	/**
	 * Erzeugt einen {@link DistancePanel}.
	 * 
	 * @param distance Entfernung, die verändert oder neu erfasst werden soll
	 */
	public DistancePanel(final Distance distance)
	{
		initComponents();
		this.distance = distance;
		// The endpoints are looked up by the stored ids, so the labels show the objects that the
		// existing record refers to.
		fromLocation = ObjectRecord.findById(distance.objectId1);
		toLocation = ObjectRecord.findById(distance.objectId2);
		kmField.setText(NumberFormatter.format(distance.km, 0, 2));
		timeField.setText(DateShifter.formatMinutes(distance.minutes));
	}

	@Override
	protected final String getTitle()
	{
		return "Entfernung unbekannt";
	}

	@Override
	protected final String getSubmitText()
	{
		return null;
	}

	@Override
	protected final int getFormType()
	{
		return 5;
	}

	@Override
	protected final boolean save()
	{
		// When the dialog was opened without a Distance, the record object is created here, on the
		// first save.
		if (distance == null)
			distance = new Distance();
		distance.km = NumberFormatter.parseDecimal(kmField.getText(), 1, false);
		distance.minutes = DateShifter.parseMinutes(timeField.getText());
		// A null endpoint leaves the matching id as it already is in the Distance. For a newly
		// created Distance, that is whatever new Distance() holds.
		if (fromLocation != null)
			distance.objectId1 = fromLocation.id;
		if (toLocation != null)
			distance.objectId2 = toLocation.id;
		
		
		Distance d = distance;
		// The current recordId goes to the writer, and the id returned by save() is stored back
		// below. A later save of the same Distance therefore passes that returned id.
		RecordWriter distanceWriter = new RecordWriter(d.recordId,"R_HM_STRECKEN");
		distanceWriter.set("ID_OBJEKT1", d.objectId1,true);
		distanceWriter.set("ID_OBJEKT2", d.objectId2,true);
		distanceWriter.set("KM", d.km);
		distanceWriter.set("MINUTEN", d.minutes);
		
		d.recordId = distanceWriter.save();
		
		// Success is reported without checking what the writer returned.
		return true;
	}

	/**
	 * Zeigt einen Dialog zum Erfassen der Entfernung zwischen 2 Objekten.
	 * 
	 * @param fromId Id des Startobjektes
	 * @param toId Id des Endobjektes
	 * 
	 * @return Entfernung oder null, wenn sie nicht erfasst worden ist
	 */
	public final static Distance findDistance(final int fromId, final int toId)
	{
		ObjectRecord from = ObjectRecord.findById(fromId);
		ObjectRecord to = ObjectRecord.findById(toId);
		if ((from == null) && (to == null))
			return null; //keine Objekt-Id vorgegeben

		DistancePanel dlg = new DistancePanel(from, to);
		if (ActionRunner.run(dlg))
			return dlg.distance;
		else
			return null;
	}

	@Override
	protected final void load()
	{
		// The map button reads these same labels, so its route uses the texts shown here.
		setLocationText(fromLocation, object1Label);
		setLocationText(toLocation, object2Label);
	}

	private static void setLocationText(final ObjectRecord object, final JLabel label)
	{
		// The address parts are joined with single spaces and trimmed. For example, street "Main
		// St 1", postal code "12345" and an empty city give "Main St 1 12345". If all three are
		// empty, only spaces remain, trim leaves an empty string, and the object's toString() is
		// shown instead.
		String t;
		if (object == null)
		{
			// Without an object, the home location from AppActions is shown. When that is empty,
			// the fixed text "Eigener Standort" is shown instead.
			String homeLocation = AppActions.getHomeLocation();
			t = homeLocation.isEmpty() ? "Eigener Standort" : homeLocation;
		}
		else
		{
			t = (object.street + " " + object.postalCode + " " + object.city).trim();
			if (t.isEmpty())
				t = object.toString();
		}
		label.setText(t);
	}

	private void initComponents()
	{
		distanceInfoPanel = new JPanel();
		object2Label = new JLabel();
		andLabel = new JLabel();
		object1Label = new JLabel();
		distanceLabel = new JLabel();
		unknownLabel = new JLabel();
		inputPanel = new JPanel();
		kmLabel = new JLabel();
		hhmmLabel = new JLabel();
		timeLabel = new JLabel();
		timeField = new JTextField();
		kmField = new JTextField();
		mapButton = new JButton();

		//======== this ========
		VerticalLayout verticalLayout1 = new VerticalLayout();
		// A 30-pixel gap separates the sentence panel from the input panel.
		verticalLayout1.setGap(30);
		setLayout(verticalLayout1);

		//---- object2Label ----
		object2Label.setText("Objekt2");

		//---- andLabel ----
		andLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
		andLabel.setText("und");

		//---- object1Label ----
		object1Label.setText("Objekt1");

		//---- distanceLabel ----
		distanceLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
		distanceLabel.setText("Die Entfernung zwischen");

		//---- unknownLabel ----
		unknownLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
		unknownLabel.setText("ist noch nicht bekannt.");

		GroupLayout distanceInfoPanelLayout = new GroupLayout(distanceInfoPanel);
		distanceInfoPanel.setLayout(distanceInfoPanelLayout);
		// All five labels share one column with a preferred width of 440 and can stretch to any
		// width.
		distanceInfoPanelLayout.setHorizontalGroup(distanceInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(distanceInfoPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(distanceInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(object1Label, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE)
					.addComponent(object2Label, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE)
					.addComponent(distanceLabel, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE)
					.addComponent(andLabel, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE)
					.addComponent(unknownLabel, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE))
				.addContainerGap())
		);
		// Vertically the labels read as one sentence: distanceLabel, first object, "und", second
		// object, unknownLabel.
		distanceInfoPanelLayout.setVerticalGroup(distanceInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(distanceInfoPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(distanceLabel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(object1Label)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(andLabel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(object2Label)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(unknownLabel)
				.addContainerGap())
		);
		add(distanceInfoPanel);

		//======== inputPanel ========
		inputPanel.setBorder(BorderFactory.createTitledBorder("Entfernung eingeben"));
		inputPanel.setPreferredSize(new Dimension(429, 100));
		// Controls are placed at fixed positions, with the km row at y 30 and the time row at y
		// 60. The map button starts at x 250 with width 179, so it ends exactly at the preferred
		// width of 429.
		inputPanel.setLayout(new AbsoluteLayout());

		//---- kmLabel ----
		kmLabel.setText("km");
		inputPanel.add(kmLabel, new AbsoluteConstraints(30, 30, -1, 20));

		//---- hhmmLabel ----
		hhmmLabel.setText("(hh:mm)");
		inputPanel.add(hhmmLabel, new AbsoluteConstraints(110, 60, -1, 20));

		//---- timeLabel ----
		timeLabel.setText("Zeit");
		inputPanel.add(timeLabel, new AbsoluteConstraints(20, 60, -1, 20));

		//---- timeField ----
		timeField.addActionListener(new ActionListener()
		{
			
			public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent e)
			{
				submit();
			}
		});
		inputPanel.add(timeField, new AbsoluteConstraints(50, 60, 50, -1));

		//---- kmField ----
		kmField.addActionListener(new ActionListener()
		{
			
			public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent e)
			{
				timeField.requestFocus();
			}
		});
		inputPanel.add(kmField, new AbsoluteConstraints(50, 30, 50, -1));

		//---- mapButton ----
		mapButton.setIcon(new ImageIcon(getClass().getResource("/smp1/suchen.png")));
		mapButton.setText("in Google Maps anzeigen");
		mapButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent e)
			{
				// The query is built from the label texts as "from:<first> to:<second>", so it
				// contains the home location text when an endpoint is null.
				Strings.openMap("from:" + object1Label.getText() + " to:" + object2Label.getText());
			}
		});
		inputPanel.add(mapButton, new AbsoluteConstraints(250, 30, 179, 39));

		add(inputPanel);
	}
}
