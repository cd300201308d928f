/*
 * Holds dated measurements of an animal from TIER_GEWICHT: weight, size and two extra values. It
 * also supplies a display label for each measurement type. The finders share queryWeights and
 * firstOf. The labels of the two extra values come from the user settings or from species defaults
 * and are cached in static fields, which setLabel overwrites together with the stored setting.
 */
package app.livestock;

import Control.Main;
import Control.database.QueryResult;
import Control.database.Settings;
import app.animal.AnimalRecords;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public final class Weight {
	public int id;
	public int animalId;
	public BigDecimal weight;
	public BigDecimal size;
	public BigDecimal value1;
	public BigDecimal value2;
	public Calendar date;
	public String remarks;
	/**
	 * The type codes are 0, 1, 3 and 4; code 2 has no constant.
	 */
	public static int TYPE_WEIGHT = 0;
	public static int TYPE_SIZE = 1;
	public static int TYPE_VALUE1 = 3;
	public static int TYPE_VALUE2 = 4;
	private static String cachedLabel1;
	private static String cachedLabel2;

	public Weight() {
		this.remarks = new String();
	}

	private static ArrayList queryWeights(String sql) {
		if (sql == null) return null;
		QueryResult dbq = Main.getCachedDatabase();
		dbq.runStatement(sql);

		ArrayList weights = new ArrayList();
		while (dbq.next2()) {
			Weight weight = new Weight();
			// ZEITPUNKT is read as a timestamp, and the four measures as BigDecimal values.
			weight.date = dbq.getCalendarTimestamp("ZEITPUNKT");
			weight.remarks = dbq.getText("BEMERKUNGEN");
			weight.weight = dbq.getBigDecimal("GEWICHT");
			weight.size = dbq.getBigDecimal("GROESSE");
			weight.value1 = dbq.getBigDecimal("WERT1");
			weight.value2 = dbq.getBigDecimal("WERT2");
			weight.id = dbq.getIntValue("id");
			weights.add(weight);
		}
		return weights;
	}

	public static Weight findById(int weightId) {
		return firstOf(queryWeights("SELECT * FROM TIER_GEWICHT WHERE id=" + weightId));
	}

	public static ArrayList findByAnimal(int animalId) {
		return queryWeights("SELECT * FROM TIER_GEWICHT WHERE ID_TIER = " + animalId
		 + " ORDER BY ZEITPUNKT ASC");
	}

	public static Weight findLatest(int animalId) {
		// FIRST 1 is Firebird syntax that limits the result to one row, here the newest by
		// ZEITPUNKT.
		String sql = "SELECT FIRST 1 * FROM TIER_GEWICHT WHERE ID_TIER=" + animalId
		 + " ORDER BY ZEITPUNKT DESC";
		return firstOf(queryWeights(sql));
	}

	/**
	 * Any exception from get(0), on a null or on an empty list, is caught and turned into null.
	 */
	private static Weight firstOf(ArrayList list) {
		try {
			return (Weight) list.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Codes without a label, such as 2, return null.
	 */
	public static String typeLabel(int type) {
		if (type == 0) return "Gewicht";
		if (type == TYPE_SIZE) return "Größe";
		if (type == TYPE_VALUE1) {
			// The label is loaded once and kept until setLabel replaces it.
			if (cachedLabel1 == null) cachedLabel1 = loadLabel(1);
			return cachedLabel1;
		}
		if (type == TYPE_VALUE2) {
			if (cachedLabel2 == null) cachedLabel2 = loadLabel(2);
			return cachedLabel2;
		}
		return null;
	}

	private static String loadLabel(int slot) {
		// A stored user setting wins. Otherwise horses get fixed names for slots 1 and 2, and
		// every other species gets "Wert 1" or "Wert 2".
		String label = Settings.getUserStringOrDefault("GewichtGroesseLabel" + slot, true);
		if (label != null) return label;
		if (AnimalRecords.isHorse()) {
			if (slot == 1) return "Röhrbein";
			if (slot == 2) return "Brust";
			return label;
		}
		return "Wert " + slot;
	}

	public static void setLabel(int slot, String label) {
		// The cache is updated first, so typeLabel shows the new text right away; any other slot
		// number is only saved to the settings.
		if (slot == 1) cachedLabel1 = label;
		else if (slot == 2) cachedLabel2 = label;
		Settings.saveUserValue("GewichtGroesseLabel" + slot, label);
	}
}
