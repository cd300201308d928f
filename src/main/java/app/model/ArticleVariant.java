/*
 * Maps rows of R_ARTIKEL_VARIANTEN onto public fields: save writes them through RecordWriter and
 * keeps the returned id, while the finders run SQL through the private query helper, which builds
 * one variant per row.
 */
package app.model;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import Tools.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class ArticleVariant
{
	public int id;
	public int articleId;
	public String name;
	public BigDecimal priceDeviation;
	public BigDecimal stock;
	public BigDecimal minimumStock;

	/**
	 * Writes all fields, including the owning article id, and replaces id with the value
	 * RecordWriter returns.
	 */
	public final void save()
	{
		RecordWriter writer = new RecordWriter(this.id, "R_ARTIKEL_VARIANTEN", "GEN_RECHNUNGSWESEN");
		writer.set("ID_ARTIKEL", Integer.valueOf(this.articleId));
		writer.set("BEZEICHNUNG", this.name);
		writer.set("PREISABWEICHUNG", this.priceDeviation);
		writer.set("BESTAND", this.stock);
		writer.set("WARNBESTAND", this.minimumStock);
		this.id = writer.save();
	}

	private static ArrayList query(String sql)
	{
		QueryResult resultSet = Main.getDatabase();
		resultSet.runStatement(sql);

		ArrayList variants = new ArrayList();
		while (resultSet.next2())
		{
			ArticleVariant variant = new ArticleVariant();
			variant.id = resultSet.getIntValue("ID");
			variant.articleId = resultSet.getIntValue("ID_ARTIKEL");
			variant.name = resultSet.getText("BEZEICHNUNG");
			variant.stock = resultSet.getBigDecimal("BESTAND");
			variant.minimumStock = resultSet.getBigDecimal("WARNBESTAND");
			variant.priceDeviation = resultSet.getBigDecimal("PREISABWEICHUNG");
			variants.add(variant);
		}
		return variants;
	}

	/**
	 * Returns null when no row matches or any error occurs, since the failing get(0) is caught.
	 */
	public static ArticleVariant findById(int id)
	{
		try
		{
			ArrayList variants = query("SELECT * FROM R_ARTIKEL_VARIANTEN WHERE ID=" + id);
			return (ArticleVariant) variants.get(0);
		}
		catch (Exception error)
		{
			return null;
		}
	}

	/**
	 * All variants of one article; an empty list when there are none.
	 */
	public static ArrayList listByArticle(int articleId)
	{
		ArrayList variants = query("SELECT * FROM R_ARTIKEL_VARIANTEN WHERE ID_ARTIKEL=" + articleId);
		return variants;
	}

	/**
	 * Expects a non-null priceDeviation. A zero deviation shows the name alone; a positive one
	 * adds "+" before the deviation, formatted to two places, in parentheses, and a negative one
	 * gets no "+".
	 */
	public final String toString()
	{
		if (this.priceDeviation.signum() == 0)
			return this.name;

		StringBuffer label = new StringBuffer(this.name + " (");
		if (this.priceDeviation.signum() == 1)
			label.append("+");

		label.append(Strings.format(this.priceDeviation, 2) + ")");
		return label.toString();
	}
}
