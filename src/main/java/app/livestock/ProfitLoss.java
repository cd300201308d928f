/*
 * Keeps income and expense entries per animal in TIER_GEWINNVERLUST, where positive amounts are
 * income and negative ones expenses. It adds them up for totals, a per-category chart and a report
 * window. The per-animal sums each run a single SUM query. groupByCategory sums TIER_FINANZEN_VIEW
 * per category over a date range, for the current species or for entries without a species.
 * buildChartDataset calls it twice to build a dataset with expenses below zero and income above
 * it.
 */
package app.livestock;

import Control.Main;
import Control.database.RecordWriter;
import Control.database.QueryResult;
import Tools.QueryBuilder;
import Tools.gui.report.ReportViewer;
import app.animal.AnimalRecords;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public final class ProfitLoss {
	/**
	 * A static, writable title that showReport passes to the report window.
	 */
	public static String reportTitle = "Kassenbuch-Belege";
	public int id;
	public int animalId;
	public Calendar date;
	public String remarks;
	public double amount;
	public int categoryId;

	/**
	 * Both constructors set the date to the current moment; this one also binds the entry to an
	 * animal.
	 */
	public ProfitLoss(int animalId) {
		this.date = Calendar.getInstance();
		this.remarks = new String();
		this.animalId = animalId;
	}

	public ProfitLoss() {
		this.date = Calendar.getInstance();
		this.remarks = new String();
	}

	/**
	 * This is the net over all entries: entries of 100 and -30 give 70.
	 */
	public static double sumTotal(int animalId) {
		QueryResult dbq = Main.getCachedDatabase();
		dbq.setSql("SELECT SUM(betrag) AS summe FROM TIER_GEWINNVERLUST WHERE id_tier=" + animalId);
		dbq.executeSql();
		if (dbq.next2()) return dbq.getDoubleValue("summe");
		return 0.0;
	}

	/**
	 * Only positive amounts count, so entries of 100, -30 and 20 give 120.
	 */
	public static double sumIncome(int animalId) {
		QueryResult dbq = Main.getCachedDatabase();
		dbq.setSql("SELECT SUM(betrag) AS einnahmen FROM TIER_GEWINNVERLUST WHERE id_tier=" + animalId + " AND BETRAG>0");
		dbq.executeSql();
		if (dbq.next2()) return dbq.getDoubleValue("einnahmen");
		return 0.0;
	}

	/**
	 * Only negative amounts are summed, and the result is returned as a magnitude: entries of -30
	 * and -20 give 50.
	 */
	public static double sumExpenses(int animalId) {
		QueryResult dbq = Main.getCachedDatabase();
		dbq.setSql("SELECT SUM(betrag) AS ausgaben FROM TIER_GEWINNVERLUST WHERE id_tier=" + animalId + " AND BETRAG<0");
		dbq.executeSql();
		if (dbq.next2()) return Math.abs(dbq.getDoubleValue("ausgaben"));
		return 0.0;
	}

	public final void save() {
		RecordWriter dbr = new RecordWriter(this.id, "TIER_GEWINNVERLUST");
		dbr.set("ID_TIER", this.animalId);
		dbr.set("DATUM", this.date);
		dbr.set("BETRAG", this.amount);
		dbr.set("ID_KATEGORIE", this.categoryId);
		dbr.set("BEMERKUNGEN", this.remarks);
		// The species is taken from the active AnimalRecords.species, so the entry counts under
		// that species in groupByCategory.
		dbr.set("TIERART", AnimalRecords.species);
		this.id = dbr.save();
	}

	private static ArrayList queryProfitLoss(String sql) {
		if (sql == null) return null;
		QueryResult dbq = Main.getCachedDatabase();
		dbq.setSql(sql);
		dbq.executeSql();

		ArrayList profitLoss = new ArrayList();
		while (dbq.next2()) {
			ProfitLoss pl = new ProfitLoss();
			// The species column is not mapped; DATUM is read as a date only.
			pl.date = dbq.getCalendarDate("DATUM");
			pl.animalId = dbq.getIntValue("ID_TIER");
			pl.amount = dbq.getDoubleValue("BETRAG");
			pl.categoryId = dbq.getIntValue("ID_KATEGORIE");
			pl.remarks = dbq.getText("BEMERKUNGEN");
			pl.id = dbq.getIntValue("id");
			profitLoss.add(pl);
		}
		return profitLoss;
	}

	public static ProfitLoss findById(int profitLossId) {
		try {
			// A null or empty list makes get(0) throw, and the catch turns that into null.
			ArrayList profitLoss = queryProfitLoss("SELECT * FROM TIER_GEWINNVERLUST WHERE id=" + profitLossId);
			return (ProfitLoss) profitLoss.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	public static CategoryDataset buildChartDataset(Calendar from, Calendar to) {
		DefaultCategoryDataset ds = new DefaultCategoryDataset();
		// groupByCategory returns expense sums as magnitudes, and they are negated here, so an
		// expense category totalling 50 appears as -50 in the "Ausgaben" series. Categories
		// summing to exactly zero are skipped.
		HashMap payments = groupByCategory(from, to, -1);
		for (Iterator iter = payments.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry) iter.next();
			Double value = Double.valueOf(((Number) entry.getValue()).doubleValue());
			if (value.doubleValue() == 0.0) continue;
			String label = (String) entry.getKey();
			ds.addValue((-value.doubleValue()), "Ausgaben", label);
		}

		// Income sums stay positive in the "Einnahmen" series, so a category with both kinds of
		// entries gets one bar in each series.
		HashMap incomes = groupByCategory(from, to, 1);
		for (Iterator iter = incomes.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry) iter.next();
			Double value = Double.valueOf(((Number) entry.getValue()).doubleValue());
			if (value.doubleValue() == 0.0) continue;
			String label = (String) entry.getKey();
			ds.addValue(value, "Einnahmen", label);
		}
		return ds;
	}

	/**
	 * direction -1 selects negative amounts and 1 positive ones; any other value selects all
	 * amounts. For a nonzero direction each sum is made positive, so with direction 0 a category's
	 * value is its signed net.
	 */
	public static HashMap groupByCategory(Calendar from, Calendar to, int direction) {
		QueryResult dbq = Main.getCachedDatabase();
		QueryBuilder q = new QueryBuilder("TIER_FINANZEN_VIEW");
		q.addCondition("DATUM", ">=", from);
		q.addCondition("DATUM", "<=", to);
		if (direction == -1) q.addCondition("BETRAG", "<", 0);
		else if (direction == 1) q.addCondition("BETRAG", ">", 0);
		// The two species conditions are joined with OR into one sub-condition, so entries of the
		// current species and entries with no species both count.
		QueryBuilder qt = new QueryBuilder();
		qt.setJoin("OR");
		qt.addCondition("TIERART", "=", AnimalRecords.species);
		qt.addCondition("TIERART IS NULL", false);
		q.addCondition(qt.build(), true);

		String sql = q.buildSelect("kategorie, SUM(betrag) AS summe") + " GROUP BY kategorie ORDER BY kategorie ASC";

		dbq.runStatement(sql);

		HashMap book = new HashMap();
		while (dbq.next2()) {
			String category = dbq.getText("kategorie");
			// An empty category name shows as "keine Kategorie", and one leading underscore is
			// dropped, so "_Feed" becomes "Feed".
			if (category.isEmpty()) category = "keine Kategorie";
			if (category.startsWith("_")) category = category.substring(1);
			double amount = dbq.getDoubleValue("summe");
			if (direction != 0) amount = Math.abs(amount);
			// The map is keyed by the cleaned name, so if "X" and "_X" both occur, the later row
			// overwrites the earlier one.
			book.put(category, Double.valueOf(amount));
		}
		return book;
	}

	public static void showReport(int animalId) {
		// Ids of zero or below open no window.
		if (animalId <= 0) return;
		ReportViewer.showWindow(reportTitle, animalId, "Kassenbuch-Belege", 800, 600);
	}
}
