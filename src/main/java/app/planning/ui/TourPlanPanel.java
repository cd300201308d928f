/*
 * Planning tab that hosts a TourPanel and hands it the Tour model when the tab reloads. reload
 * first pushes the general tab's input into the model so the start time is current. It then calls
 * setTour only when the start differs from the one used last time, so the lists are not rebuilt
 * needlessly.
 */
package app.planning.ui;

import Tools.gui.forms.FormTab;
import app.actions.AppActions;
import app.planning.model.Tour;

import java.awt.BorderLayout;
import java.util.Calendar;

public final class TourPlanPanel extends FormTab
{
	private TourPanel tourPanel;
	/**
	 * The start time last passed to setTour; null until the first successful reload.
	 */
	private Calendar lastStart;

	@Override
	protected final void saveData()
	{
	}

	@Override
	protected final void reload()
	{
		//schreibe evtl. noch Mitarbeiter Daten
		GeneralDataPanel dp = (GeneralDataPanel) getSibling(GeneralDataPanel.class);
		if (dp != null)
			dp.saveData();
		// setze Tour der TourPanel
		Tour tour = (Tour) getModel();
		refreshState();

		// The same day, hour and minute count as unchanged, and seconds are not compared. For
		// example, 08:00 to 08:00 on the same day returns early, while 08:00 to 09:30 rebuilds the
		// TourPanel.
		if (AppActions.isSameDay(tour.start, lastStart) && tour.start != null && lastStart != null
				&& tour.start.get(Calendar.HOUR_OF_DAY) == lastStart.get(Calendar.HOUR_OF_DAY)
				&& tour.start.get(Calendar.MINUTE) == lastStart.get(Calendar.MINUTE)) //Start unverändert?
			return; //nichts muss aktualisiert werden!
		tourPanel.setTour(tour);
		lastStart = tour.start;
	}

	@Override
	protected final void initView()
	{
	}

	/**
	 * Erzeugt ein {@link TourPlanPanel}.
	 */
	public TourPlanPanel()
	{
		setLayout(new BorderLayout());
		tourPanel = new TourPanel();
		add(tourPanel, BorderLayout.CENTER);
	}

	@Override
	protected final String getTitle()
	{
		return "Tour-\nPlanung";
	}

}
