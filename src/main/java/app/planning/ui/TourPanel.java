/*
 * Planning component for putting jobs into a Tour. A list on the left shows the tour's
 * appointments and total time. Tabs on the right list the objects that have jobs on the tour's
 * start day, and the jobs of one object or of all objects. Jobs are added either as every job of
 * the selected objects or as the selected jobs, and refresh then rebuilds the appointment list.
 * setTour must be called before use: it installs the list listeners and loads both lists, and each
 * job or object query passes the tour's start and id.
 */
package app.planning.ui;

import Tools.widgets.ToolBarPanel;
import Tools.gui.lists.ItemList;
import Tools.dates.DateShifter;
import app.planning.model.Appointment;
import app.planning.model.Job;
import app.objects.ObjectRecord;
import app.planning.model.Tour;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * Komponente zur Tourplanung
 */
@SuppressWarnings("serial")
public final class TourPanel extends JPanel
{

	/** Aufträge des gewählten Objekts (oder aller Objekte) */
	ItemList orderList;
	/** Liste aller Objekte mit Auftrag am Starttag */
	ItemList objectList;
	/**
	 * The appointments already in the tour, rebuilt by refresh.
	 */
	private ItemList tourList;
	JPanel ordersTab;

	private JPanel mainPanel;
	private JPanel tourPanel;
	JTabbedPane tabs;
	private JPanel objectsTab;
	private ToolBarPanel ordersToolBar;
	private ToolBarPanel objectsToolBar;
	private JButton addAllButton;
	private JButton addSelectedButton;
	private JPanel ordersHeaderPanel;
	private JLabel ordersForLabel;
	private JLabel forLabel;
	private JButton showAllButton;
	private JPanel timeSpentPanel;
	private JLabel timeSpentLabel;
	private JLabel timeTotalLabel;

	/** TourAufträge werden bearbeitet in dieser Komponente */
	Tour tour = new Tour();

	/**
	 * Erzeugt ein {@link TourPanel}. Das TourPanel wird erst einsatzbereit, wenn
	 * mit {@link #setTour(Tour)} eine {@link Tour} übergeben wird.
	 */
	public TourPanel()
	{
		super();
		mainPanel = new JPanel();
		tabs = new JTabbedPane();
		objectsTab = new JPanel();
		objectList = new ItemList();
		objectsToolBar = new ToolBarPanel();
		addAllButton = new JButton();
		ordersTab = new JPanel();
		ordersToolBar = new ToolBarPanel();
		addSelectedButton = new JButton();
		orderList = new ItemList();
		ordersHeaderPanel = new JPanel();
		ordersForLabel = new JLabel();
		forLabel = new JLabel();
		showAllButton = new JButton();
		tourPanel = new JPanel();
		tourList = new ItemList();
		timeSpentPanel = new JPanel();
		timeSpentLabel = new JLabel();
		timeTotalLabel = new JLabel();

		setLayout(new BorderLayout(10, 0));

		mainPanel.setLayout(new BorderLayout());

		tabs.setFont(new Font("Tahoma", Font.BOLD, 14));

		objectsTab.setLayout(new BorderLayout());
		objectsTab.add(objectList, BorderLayout.CENTER);

		objectsToolBar.setRollover(true);

		addAllButton.setIcon(new ImageIcon(getClass().getResource("/globalicons/left_1.png")));
		addAllButton.setToolTipText("alle Aufträge der ausgewählten Objekte zur Toour hinzufügen");
		addAllButton.setFocusable(false);
		addAllButton.setHorizontalTextPosition(SwingConstants.CENTER);
		addAllButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		addAllButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent e)
			{
				// Each selected object adds every job that Job.forObject returns for the tour's
				// start and id. The tour items are then printed to standard output, and the view
				// is refreshed.
				ArrayList<ObjectRecord> objects = objectList.getSelected();

				for (ObjectRecord o : objects)
					for (Job job : Job.forObject(o.id, tour.start, tour.id))
						tour.addJob(job);

				//Logging
				Tour checktour = tour;
				System.out.println("TourItems:");
				ArrayList<Appointment> touritems = checktour.getItems();

				for (Appointment i : touritems)
				{
					System.out.println(i);
				}
				System.out.println("-----");
				refresh();

			}
		});
		objectsToolBar.add(addAllButton);

		objectsTab.add(objectsToolBar, BorderLayout.BEFORE_LINE_BEGINS);

		tabs.addTab("Objekte", objectsTab);

		ordersTab.setLayout(new BorderLayout());

		ordersToolBar.setRollover(true);

		addSelectedButton.setIcon(new ImageIcon(getClass().getResource("/globalicons/left_1.png")));
		addSelectedButton.setToolTipText("alle ausgewählten Aufträge zur Tour hinzufügen");
		addSelectedButton.setFocusable(false);
		addSelectedButton.setHorizontalTextPosition(SwingConstants.CENTER);
		addSelectedButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		addSelectedButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent e)
			{
				// Only the jobs selected in the orders tab are added.
				ArrayList<Job> jobs = orderList.getSelected();
				for (Job job : jobs)
					tour.addJob(job);
				refresh();
			}
		});
		ordersToolBar.add(addSelectedButton);

		ordersTab.add(ordersToolBar, BorderLayout.BEFORE_LINE_BEGINS);
		ordersTab.add(orderList, BorderLayout.CENTER);

		ordersForLabel.setHorizontalAlignment(SwingConstants.CENTER);
		ordersForLabel.setText("Aufträge für:");
		ordersHeaderPanel.add(ordersForLabel);

		forLabel.setHorizontalAlignment(SwingConstants.CENTER);
		forLabel.setText("-");
		ordersHeaderPanel.add(forLabel);

		showAllButton.setText("für alle Objekte zeigen");
		showAllButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent e)
			{
				// Null switches the orders tab back to the jobs of all objects.
				showObject(null);
			}
		});
		ordersHeaderPanel.add(showAllButton);

		ordersTab.add(ordersHeaderPanel, BorderLayout.NORTH);

		tabs.addTab("Aufträge", ordersTab);
		mainPanel.add(tabs, BorderLayout.CENTER);

		add(mainPanel, BorderLayout.CENTER);

		//in Tour enthalten panel

		tourPanel.setBorder(BorderFactory.createTitledBorder("in Tour enthalten"));
		tourPanel.setPreferredSize(new Dimension(300, 100));
		tourPanel.setLayout(new BorderLayout());
		tourPanel.add(tourList, BorderLayout.CENTER);

		timeSpentPanel.setPreferredSize(new Dimension(10, 30));

		timeSpentLabel.setText("Zeitaufwand:");
		timeSpentPanel.add(timeSpentLabel);

		timeTotalLabel.setText("0:00");
		timeSpentPanel.add(timeTotalLabel);

		tourPanel.add(timeSpentPanel, BorderLayout.SOUTH);
		// The tour list sits on the left with a preferred width of 300, and the tabs take the
		// remaining space.
		add(tourPanel, BorderLayout.WEST);
	}

	/**
	 * Setzt die Tour, die in diesem Panel bearbeitet wird.
	 * 
	 * @param tour Tour, die bearbeitet werden soll
	 */
	public final void setTour(final Tour tour)
	{
		// The tour is assigned first because refresh and showObject read it. After that the
		// listeners are attached, the appointment list and the all-objects job list are loaded,
		// and the object list is filled with the objects that have jobs on the start day.
		this.tour = tour;
		objectList.actionListener = new ShowObjectOrdersListener(this);
		tourList.actionListener = new ShowAppointmentObjectListener(this);
		refresh();
		showObject(null);

		//Starttag
		Calendar day = tour.start;

		//alle Objekte mit Aufträgen an diesem Tag
		objectList.setItems(ObjectRecord.withJobsOn(day, tour.id), ObjectSummaryPanel.class, true, false, "Details", null);
	}

	/** Objekt der Liste gewählt: seine Aufträge zeigen */
	static void onShowObjectOrders(TourPanel owner, @SuppressWarnings("unused") ActionEvent event)
	{
		// If nothing is selected and this yields null, showObject lists the jobs of all objects.
		ObjectRecord object = (ObjectRecord) owner.objectList.getSelectedItem();
		owner.showObject(object);
		owner.tabs.setSelectedComponent(owner.ordersTab);
	}

	/** Termin der Tour gewählt: bei einer Arbeit ihr Objekt mit seinen Aufträgen zeigen */
	static void onShowAppointmentObject(TourPanel owner, @SuppressWarnings("unused") ActionEvent event)
	{
		Appointment item = (Appointment) owner.tourList.getSelectedItem();
		// Non-work entries and an empty selection are ignored, leaving the orders tab as it is.
		if (item == null || !item.isWork()) return;
		owner.showObject(item.job.getObject());
		owner.tabs.setSelectedComponent(owner.ordersTab);
	}

	private void showObject(final ObjectRecord object)
	{
		// With no object, id 0 and pauschale false request the jobs of all objects. A chosen
		// object sends its own id and pauschale true, which becomes the fourth setItems argument.
		// The show-all button is visible only while a single object is shown, since pressing it
		// resets the view to null.
		int objectId = 0;
		boolean pauschale = false;
		if (object == null)
		{
			forLabel.setText("alle Objekte");
			showAllButton.setVisible(false);
		}
		else
		{
			pauschale = true;
			forLabel.setText(object.getDisplayName());
			objectId = object.id;
			showAllButton.setVisible(true);
		}
		orderList.setItems(Job.forObject(objectId, tour.start, tour.id), JobInfoPanel.class, true, pauschale, null, null);
	}

	/**aktualisiert die Liste der Tour-Termine und den Zeitaufwand*/
	final void refresh()
	{
		ActionListener refresh = new RefreshActionListener(this);
		//alle Termine, die schon in der Tour enthalten sind
		tourList.setItems(tour.getItems(), AppointmentInfoPanel.class, false, false, null, refresh);
		// The total from tour.getTotalMinutes() is formatted and given an " h" suffix, replacing
		// the initial "0:00".
		timeTotalLabel.setText(DateShifter.formatMinutes(tour.getTotalMinutes()) + " h");
	}

}
