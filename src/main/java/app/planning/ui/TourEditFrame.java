/*
 * Edit dialog for a Tour with a general-data tab, a planning tab and a print action. The print
 * action calls collectData() before reading the model and printing it. save refuses a tour without
 * a start time, showing a message, and otherwise saves the tour.
 */
package app.planning.ui;

import Tools.gui.forms.DialogLauncher;
import app.actions.AppActions;
import app.planning.model.Tour;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dialog zum Bearbeiten/Erfassen von Touren
 */
public class TourEditFrame extends DialogLauncher
{
	/**
	 * Erzeugt einen {@link TourEditFrame}, bei dem noch nicht die Tour gesetzt ist.
	 */
	public TourEditFrame()
	{
	}

	@Override
	public final void addTabs()
	{
		addTab(new GeneralDataPanel());
		addTab(new TourPlanPanel());
		addAction("Drucken", "/smp1/drucken.png", new ActionListener()
		{
			public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent e)
			{
				collectData();
				final Tour tour = (Tour) getModel();
				AppActions.printTour(tour);
			}
		});
	}

	@Override
	protected final String getDialogTitle()
	{
		return "Tour bearbeiten";
	}

	protected final void initNew()
	{
	}

	@Override
	protected final boolean save()
	{
		Tour tour = (Tour) getModel();
		//Validierung :
		if (tour.start == null)
		{
			AppActions.showMessage((String) null, "Kein Startzeitpunkt angegeben.");
			// Returning false keeps the dialog from counting as saved, and tour.save() is not
			// reached.
			return false;
		}
		tour.save();
		return true;
	}
}
