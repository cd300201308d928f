package startup;

import Control.database.Settings;

import Tools.Strings;

/**
 * Zählt die Anzahl der Demostarts
 */
public final class DemoCounter {

	/**
	 * -1 means the count has not been read yet. loadCount fills it once from the demoCount
	 * setting.
	 */
	private static int count = -1;

	private static final int MAX_COUNT = 15;

	public static int remainingStarts() {
		int left = MAX_COUNT - loadCount();
		return left;
	}

	/**
	 * Wird aufgerufen, wenn der Benutzer auf "Demo-Start" geklickt hat
	 */
	public static void incrementCount() {
		// This local count shadows the cached field, so only the stored setting is raised.
		int count = loadCount();
		count++;

		Settings.saveValue("demoCount", count);

		TrialFrame.close();
	}

	public static boolean hasStartsLeft() {
		// With MAX_COUNT at 15, a count of 15 or more leaves no starts.
		int left = MAX_COUNT - loadCount();
		return left > 0;
	}

	/**
	 * nur einmalig laden
	 */
	private static int loadCount() {
		if (count < 0) {
			final String value = Settings.getStringOrDefault("demoCount", false);
			count = Strings.toInt(value);
		}
		return count;
	}
}
