/*
 * Stores and loads the eggs of a pairing in the TIER_EIER table. save hands every field to a
 * RecordWriter keyed by the current id and then copies the writer's id back, so later saves on the
 * same object pass that id again. The finders read rows through queryEggs over a pooled Firebird
 * connection and close it when the rows are read.
 */
package app.livestock;

import java.util.ArrayList;
import java.util.Calendar;

import Control.database.RecordWriter;
import i.firebird.FirebirdDbConf;
import system.db.Conn;
import system.db.Dbcp;
import system.status.Status;
import system.tools.TCal;

public final class Egg {
	public int id;
	public int pairingId;
	public int animalId;
	public Calendar layDate;
	public Calendar hatchDate;
	public String name;
	public String remarks;
	public Calendar birthDate;
	public boolean fertilized;
	public boolean dead;

	public Egg() {
		this.name = new String();
	}

	/**
	 * The id is taken from the writer after rw.save(), so the object carries the id that the
	 * writer ended with.
	 */
	public final void save() {
		RecordWriter rw = new RecordWriter(this.id, "TIER_EIER");
		rw.set("ID_PAARUNG", Integer.valueOf(this.pairingId));
		rw.set("LEGEDATUM", (Object) this.layDate);
		rw.set("SCHLUPFDATUM", (Object) this.hatchDate);
		rw.set("BEZEICHNUNG", this.name);
		rw.set("ID_TIER", Integer.valueOf(this.animalId), true);
		rw.set("BEMERKUNGEN", this.remarks);
		rw.set("DATUM_BRUTBEGINN", (Object) this.birthDate);
		rw.set("BEFRUCHTET", this.fertilized);
		rw.set("ABGESTORBEN", this.dead);
		rw.save();
		this.id = rw.id;
	}

	private static ArrayList queryEggs(String sql) {
		if (sql == null) return null;
		Status stat = new Status();
		Conn conn = Dbcp.getCon(FirebirdDbConf.class, stat);
		// When no connection can be had, this returns null without printing the status.
		if (conn == null) return null;
		if (!conn.execQuery(sql, stat)) {
			System.err.println(stat);
			conn.close();
		}

		// Every row becomes a new Egg, and all three dates are converted from local dates to
		// Calendar values.
		ArrayList eggs = new ArrayList();
		while (conn.next()) {
			Egg egg = new Egg();
			egg.pairingId = conn.resInt("ID_PAARUNG");
			egg.layDate = TCal.toCalendar(conn.resLocalDate("LEGEDATUM"));
			egg.hatchDate = TCal.toCalendar(conn.resLocalDate("SCHLUPFDATUM"));
			egg.name = conn.resString("BEZEICHNUNG");
			egg.animalId = conn.resInt("ID_TIER");
			egg.id = conn.resInt("id");
			egg.remarks = conn.resString("BEMERKUNGEN");
			egg.birthDate = TCal.toCalendar(conn.resLocalDate("DATUM_BRUTBEGINN"));
			egg.fertilized = conn.resBoolean("BEFRUCHTET");
			egg.dead = conn.resBoolean("ABGESTORBEN");
			eggs.add(egg);
		}
		conn.close();
		return eggs;
	}

	/**
	 * A null or empty list makes get(0) throw, and the catch turns that into null, so an unknown
	 * id returns null.
	 */
	public static Egg findById(int eggId) {
		try {
			ArrayList eggs = queryEggs("SELECT * FROM TIER_EIER WHERE id=" + eggId);
			return (Egg) eggs.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	public static ArrayList findByPairing(int pairingId) {
		// Sorted by the egg's name, not by lay date.
		return queryEggs("SELECT * FROM TIER_EIER WHERE ID_PAARUNG = " + pairingId + " ORDER BY bezeichnung");
	}

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer(this.name);
		// An egg linked to an animal (animalId above zero) gets the suffix " (B)", so an egg named
		// "E1" with animalId 7 shows as "E1 (B)".
		if (this.animalId > 0) sb.append(" (B)");
		return sb.toString();
	}
}
