/*
 * Timer task bound to one appointment; when it fires, it logs the appointment, reschedules due
 * reminders, then shows that appointment's reminder dialog.
 */
package app.actions;

import app.appointment.Appointment;

import java.util.TimerTask;

final class ReminderTimerTask extends TimerTask {

	private Appointment appointment;

	ReminderTimerTask(Appointment appointment) {
		this.appointment = appointment;
	}

	@Override
	public final void run() {
		Appointment appointment = this.appointment;
		System.out.println("Erinnerungs-Timer löst aus für Termin: " + appointment.toString());
		AppActions.scheduleDueReminders();
		AppActions.showReminderDialog(appointment);
	}
}
