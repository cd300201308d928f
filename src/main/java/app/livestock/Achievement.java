/*
 * Loads show results for an animal from the TIER_ERFOLGE table over a pooled Firebird connection
 * and turns the placement code into display text. Both finders go through queryAchievements. It
 * opens a connection, maps each row onto a new Achievement and closes the connection again. If the
 * connection or the query fails, it prints the status to standard error and returns null.
 */
package app.livestock;

import java.util.ArrayList;
import java.util.Calendar;

import combo.CollectionSelector;
import i.firebird.FirebirdDbConf;
import system.db.Conn;
import system.db.Dbcp;
import system.status.Status;
import system.tools.TCal;

public final class Achievement {
	public int id;
	public int animalId;
	public Calendar date;
	public String event;
	public String remarks;
	public String judge;
	public int placement;

	public Achievement() {
		this.event = new String();
		this.remarks = new String();
		this.judge = new String();
	}

	/**
	 * Each matching row becomes one object, so no match yields an empty list, not null.
	 */
	private static ArrayList queryAchievements(String sql) {
		if (sql == null) return null;
		Status stat = new Status();
		Conn conn = Dbcp.getCon(FirebirdDbConf.class, stat);
		if (conn == null) {
			System.err.println(stat);
			return null;
		}
		if (!conn.execQuery(sql, stat)) {
			conn.close();
			System.err.println(stat);
			return null;
		}

		ArrayList achievements = new ArrayList();
		while (conn.next()) {
			Achievement achievement = new Achievement();
			achievement.date = TCal.toCalendar(conn.resLocalDate("DATUM"));
			achievement.animalId = conn.resInt("ID_TIER");
			achievement.placement = conn.resInt("ID_PLATZIERUNG");
			achievement.event = conn.resString("VERANSTALTUNG");
			achievement.judge = conn.resString("RICHTER");
			achievement.remarks = conn.resString("BEMERKUNGEN");
			achievement.id = conn.resInt("id");
			achievements.add(achievement);
		}
		conn.close();
		return achievements;
	}

	/**
	 * Both a null list and an empty list make get(0) throw, and the catch turns that into null, so
	 * an unknown id or a database failure both return null.
	 */
	public static Achievement findById(int achievementId) {
		try {
			ArrayList achievements = queryAchievements("SELECT * FROM TIER_ERFOLGE WHERE id=" + achievementId);
			return (Achievement) achievements.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	public static ArrayList findByAnimal(int animalId) {
		// Sorted by DATUM ascending, so the oldest result comes first.
		return queryAchievements("SELECT * FROM TIER_ERFOLGE WHERE ID_TIER = " + animalId
		 + " ORDER BY DATUM ASC");
	}

	/**
	 * Passes the placement code and the TIER_COMBOS table to the lookup; toString shows this same
	 * text.
	 */
	public final String getPlacementName() {
		return CollectionSelector.lookup("TIER_COMBOS", this.placement, false, "VAL");
	}

	@Override
	public final String toString() {
		return getPlacementName();
	}
}
