/*
 * Waits three seconds, then loads reminder entries and schedules due reminders and reminder
 * timers.
 */
package app.actions;

final class DelayedStartup implements Runnable {

	@Override
	public final void run() {
		try {
			Thread.sleep(3000L);
		} catch (Exception ignored) {
		}

		AppActions.loadReminderEntries();
		AppActions.scheduleDueReminders();
		AppActions.scheduleReminderTimers();
	}
}
