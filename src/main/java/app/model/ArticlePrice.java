package app.model;

import Control.Main;
import Control.database.QueryResult;
import Tools.files.NumberFormatter;
import app.invoice.InvoiceSettings;
import app.modules.ComboBoxUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Kundenpreis eines Artikels (Zeile aus R_ARTIKEL_SONDERPREISE), angewandt von
 * Article.priceAfterDiscount: Typ 0 = Auf-/Abschlag in Prozent, 1 = Auf-/Abschlag als Betrag, 2 = Festpreis.
 */
public final class ArticlePrice
{
	/**
	 * This decides how discountValue is read: 0 is percent, 1 is amount and 2 is fixed price.
	 * toString shows any other value as a fixed price.
	 */
	public int discountType;
	public BigDecimal discountValue;

	/** Name der Kundengruppe, für die der Preis gilt (aus {@link #listPrices}). */
	public String groupName;

	/** Zeile in R_ARTIKEL_SONDERPREISE (0 = noch nicht gespeichert); Artikel bzw. Kategorie (0 = alle) und Kundengruppe. */
	public int id;
	public int articleId;
	public int categoryId;
	public int groupId;

	/** Auswahl der Preisarten für Kategorie- und globale Zeilen (ohne Artikel): nur Auf-/Abschläge. */
	public static ArrayList<ComboBoxUtil> listBaseRows()
	{
		ArrayList<ComboBoxUtil> rows = new ArrayList<>();
		rows.add(new ComboBoxUtil(0, "Auf-/Abschlag in %"));
		rows.add(new ComboBoxUtil(1, "Auf-/Abschlag als Betrag"));
		return rows;
	}

	/** Auswahl der Preisarten für einen Artikel: Auf-/Abschläge und Festpreis. */
	public static ArrayList<ComboBoxUtil> listOtherRows()
	{
		ArrayList<ComboBoxUtil> rows = listBaseRows();
		rows.add(new ComboBoxUtil(2, "Festpreis"));
		return rows;
	}

	/** true, wenn der Wert ein Prozentsatz ist (Typ 0). */
	public boolean isPercent()
	{
		return discountType == 0;
	}

	/** Der gespeicherte Preis für Artikel bzw. Kategorie (0 = ohne) und Kundengruppe, oder null. */
	public static ArticlePrice findPrice(int articleId, int categoryId, int groupId)
	{
		QueryResult db = Main.getCachedDatabase();
		// A non-positive article or category id matches only rows where that column is NULL. An
		// article query therefore never returns a category row.
		db.runStatement("SELECT * FROM R_ARTIKEL_SONDERPREISE WHERE ID_GRUPPE=" + groupId
			+ (articleId > 0 ? " AND ID_ARTIKEL=" + articleId : " AND ID_ARTIKEL IS NULL")
			+ (categoryId > 0 ? " AND ID_KATEGORIE=" + categoryId : " AND ID_KATEGORIE IS NULL"));
		// Only the first matching row is read.
		if (!db.next2())
			return null;
		ArticlePrice price = new ArticlePrice();
		price.id = db.getIntValue("ID");
		// The ids are taken from the arguments, not from the row.
		price.articleId = articleId;
		price.categoryId = categoryId;
		price.groupId = groupId;
		price.discountType = db.getIntValue("TYP");
		price.discountValue = db.getBigDecimal("WERT");
		return price;
	}

	/**
	 * Kundenpreise des Artikels für die Gruppen des Kontakts (KONTAKT_GRUPPE); je Gruppe gilt die Zeile zum
	 * Artikel vor der Zeile zu seiner Kategorie.
	 */
	public static ArrayList<ArticlePrice> listPrices(int contactId, Article article)
	{
		ArrayList<ArticlePrice> prices = new ArrayList<>();
		// Without an article or a positive contact the result is an empty list, with no query.
		if (article == null || contactId <= 0)
			return prices;
		QueryResult db = Main.getCachedDatabase();
		db.runStatement("SELECT s.TYP, s.WERT, c.ID AS GRUPPE, c.VAL FROM R_ARTIKEL_SONDERPREISE s"
			+ " JOIN KONTAKT_GRUPPE g ON g.ID_GRUPPE=s.ID_GRUPPE JOIN KONTAKT_COMBOS c ON c.ID=s.ID_GRUPPE"
			+ " WHERE g.ID_KONTAKT=" + contactId + " AND (s.ID_ARTIKEL=" + article.id
			+ " OR (s.ID_ARTIKEL IS NULL AND (s.ID_KATEGORIE=" + article.categoryId + " OR s.ID_KATEGORIE IS NULL)))"
			+ " ORDER BY c.VAL, s.ID_ARTIKEL NULLS LAST, s.ID_KATEGORIE NULLS LAST");
		// Within each group the sort puts the article row first, then the category row, then the
		// global row. Keeping only the first row per group makes the most specific one win. For
		// example, a group with an article row and a global row yields only the article row.
		HashSet<Integer> groups = new HashSet<>();
		while (db.next2())
		{
			if (!groups.add(db.getIntValue("GRUPPE")))
				continue;
			ArticlePrice price = new ArticlePrice();
			price.discountType = db.getIntValue("TYP");
			price.discountValue = db.getBigDecimal("WERT");
			price.groupName = db.getText("VAL");
			prices.add(price);
		}
		return prices;
	}

	/** "Gruppe: +5 %", "Gruppe: -2,00 EUR" oder "Gruppe: Festpreis 9,90 EUR". */
	@Override
	public String toString()
	{
		String value = NumberFormatter.format(discountValue, discountType == 0 ? 0 : 2, 2);
		// Only positive values get an explicit "+". Negatives carry their own minus, while zero
		// and null get none. A fixed price never shows a sign.
		String sign = discountValue != null && discountValue.signum() > 0 ? "+" : "";
		if (discountType == 0)
			return groupName + ": " + sign + value + " %";
		if (discountType == 1)
			return groupName + ": " + sign + value + " " + InvoiceSettings.getCurrency();
		return groupName + ": Festpreis " + value + " " + InvoiceSettings.getCurrency();
	}
}
