/*
 * Maps a row of R_ARTIKEL onto public fields and back: the static finders build SQL and run it
 * through the private query helper, which fills one Article per result row, and save writes every
 * field back through RecordWriter and keeps the returned id. A selected variant is held as state;
 * chooseVariant sets it and rewrites sellingPrice, and save writes nothing while one is set.
 * calculatePrice adds a variant's price deviation and converts between net and gross by the gross
 * flag, and priceAfterDiscount applies a discount on top of it. withdrawStock lowers stock on the
 * article or a variant and repeats the withdrawal for linked group articles.
 */
package app.model;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import Tools.QueryBuilder;
import Tools.Strings;
import Tools.dialogs.VariantChooser;
import Tools.files.DetailBuilder;
import Tools.files.NumberFormatter;
import Tools.files.TextBuilder;
import Tools.image.db.ImageRecord;
import Tools.image.db.ImageStore;

import app.actions.AppActions;
import app.invoice.InvoiceSettings;
import app.invoice.ShippingUtils;
import app.modules.ComboBoxUtil;
import app.modules.DbRecord;
import app.units.ArticleUnits;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.text.JTextComponent;

import system.tools.TMath;
import system.tools.TRegex;
import system.tools.TString;

public final class Article
extends DbRecord
{
	public String description;
	public String manufacturer;
	public String articleNumber;
	public String ean;
	public BigDecimal stock;
	public BigDecimal minimumStock;
	public BigDecimal weight;
	public BigDecimal weightWithPackaging;
	public BigDecimal sellingPrice;
	public BigDecimal purchasePrice;
	public BigDecimal minimumMargin;
	public String remarks;
	public String name;
	public String webLink;
	public boolean gross = false;
	public boolean laborShare = false;
	public boolean active = true;
	public boolean stockFixed;
	public int categoryId;
	public int unitId;
	public int taxRateId = 1;
	/**
	 * Variant picked by chooseVariant or setVariant; while it is non-null, save writes nothing and
	 * returns -1.
	 */
	private ArticleVariant variant;
	/**
	 * Image table name that getImageId hands to ImageStore.findImages together with this article's
	 * id.
	 */
	public static String imageTableName = "ARTIKEL_BILDER";

	/**
	 * The field default of 1 is replaced here by the standard VAT rate from the invoice settings;
	 * query later overwrites it again with the stored ID_MWST_SATZ.
	 */
	public Article()
	{
		this.taxRateId = InvoiceSettings.getStandardVatRate();
	}

	/**
	 * Writes every field to R_ARTIKEL and keeps the id returned by RecordWriter.save, so callers
	 * can read either the return value or this.id afterwards. Each column here must match the one
	 * read in query, or a save followed by a reload loses that field.
	 */
	public final int save()
	{
		if (this.variant != null)
			return -1;

		RecordWriter writer = new RecordWriter(this.id, "R_ARTIKEL", "GEN_RECHNUNGSWESEN");
		writer.set("ID_KATEGORIE", this.categoryId, true);
		writer.set("AKTIV", this.active);
		writer.set("ID_EINHEIT", Integer.valueOf(this.unitId));
		writer.set("ID_MWST_SATZ", Integer.valueOf(this.taxRateId));
		writer.set("BEZEICHNUNG", this.name);
		writer.set("HERSTELLER", this.manufacturer);
		writer.set("BESCHREIBUNG", this.description);
		writer.set("EAN", this.ean);
		writer.set("ARTIKELNR", this.articleNumber);
		writer.set("BESTAND", this.stock);
		writer.set("WARNBESTAND", this.minimumStock);
		writer.set("EINKAUFSPREIS", this.purchasePrice);
		writer.set("VERKAUFSPREIS", this.sellingPrice);
		writer.set("GEWICHT", this.weight);
		writer.set("LOHNANTEIL", this.laborShare);
		writer.set("GEWICHT_MIT_VERPACKUNG", this.weightWithPackaging);
		writer.set("BRUTTO", this.gross);
		writer.set("BESTAND_FIX", this.stockFixed);
		writer.set("MINDESTERTRAG", this.minimumMargin);
		writer.set("WEBLINK", this.webLink);
		writer.set("BEMERKUNGEN", this.remarks);
		this.id = writer.save();
		return this.id;
	}

	/**
	 * Returns null for a null or empty list, else the first element, so callers get null instead
	 * of an exception when nothing matched.
	 */
	private static Article firstOrNull(ArrayList list)
	{
		if (list == null)
			return null;

		if (list.isEmpty())
			return null;

		return (Article) list.get(0);
	}

	/**
	 * Moves all given articles to one category; a null or empty list does nothing.
	 */
	public static void updateCategory(ArrayList articleIds, int categoryId)
	{
		if (articleIds == null || articleIds.isEmpty())
			return;

		// IDs are updated in chunks of 500 to keep the IN clause small
		List chunks = AppActions.partition(articleIds, 500);
		for (Object chunk : chunks)
		{
			QueryBuilder builder = new QueryBuilder();
			builder.whereIn("ID", (List) chunk, false);
			// categoryId is an int, so concatenating it needs no quoting; each chunk is sent as
			// its own statement on a new connection.
			String sql = "UPDATE R_ARTIKEL SET ID_KATEGORIE=" + categoryId + " WHERE " + builder.build();
			QueryResult.queryOnNewConnection(sql);
		}
	}

	/**
	 * Looks up one row by primary key and yields null when none exists.
	 */
	public static Article findById(int id)
	{
		String sql = "SELECT * FROM R_ARTIKEL WHERE ID=" + id;
		return firstOrNull(query(sql));
	}

	/**
	 * Strips every whitespace character before matching, so " 40 12 " is searched as "4012", and
	 * matches either ARTIKELNR or EAN through an OR join. With several hits the first row the
	 * database returns wins; an empty code gives null without a query.
	 */
	public static Article findByNumberOrEan(String code)
	{
		if (TString.isEmpty(code))
			return null;

		code = TRegex.removeWhitespaces(code);
		QueryBuilder builder = new QueryBuilder("R_ARTIKEL");
		builder.addCondition("ARTIKELNR", "=", code);
		builder.addCondition("EAN", "=", code);
		builder.setJoin("OR");

		String sql = builder.build();
		return firstOrNull(query(sql));
	}

	/**
	 * Unlike findByNumberOrEan this only trims the ends and searches the single column chosen by
	 * byEan. Ordering by AKTIV descending with a limit of one prefers an active article when
	 * inactive ones share the code.
	 */
	public static Article findByCode(String code, boolean byEan)
	{
		if (TString.isEmpty(code))
			return null;

		code = code.trim();
		QueryBuilder builder = new QueryBuilder("R_ARTIKEL");

		if (byEan)
			builder.addCondition("EAN", "=", code);
		else
			builder.addCondition("ARTIKELNR", "=", code);

		builder.setLimit(1);
		builder.orderBy("AKTIV DESC");

		String sql = builder.build();

		ArrayList list = query(sql);
		if (list == null || list.isEmpty())
			return null;

		return (Article) list.get(0);
	}

	/**
	 * Loads the articles whose ID is in ids, in the order the database returns them.
	 */
	public static ArrayList loadByIds(ArrayList ids)
	{
		QueryBuilder builder = new QueryBuilder("R_ARTIKEL");
		builder.whereIn("ID", ids, false);

		String sql = builder.buildSelect("*");
		return query(sql);
	}

	/**
	 * A categoryId of 0 selects every article through a condition that holds for each row;
	 * otherwise includeSubcategories chooses between the category together with its child
	 * categories and that exact category alone. Results are sorted by name.
	 */
	public static ArrayList listByCategory(int categoryId, boolean includeSubcategories)
	{
		QueryBuilder builder = new QueryBuilder();

		if (categoryId == 0)
			builder.addCondition("ID IS NOT NULL", false);
		else if (includeSubcategories)
			builder.whereIn("ID_KATEGORIE", AppActions.getCategoryIdsWithChildren(categoryId), false);
		else
			builder.addCondition("ID_KATEGORIE", "=", Integer.valueOf(categoryId));

		builder.orderBy("BEZEICHNUNG ASC");

		String sql = "SELECT * FROM R_ARTIKEL WHERE " + builder.build();
		return query(sql);
	}

	/**
	 * Runs sql on the QueryResult from Main.getDatabase and builds one Article per row, copying
	 * each column into its field; an empty result gives an empty list, not null. The column set
	 * mirrors save, so a column added in one place must be added in the other.
	 */
	private static ArrayList query(String sql)
	{
		QueryResult resultSet = Main.getDatabase();
		resultSet.runStatement(sql);

		ArrayList articles = new ArrayList();
		while (resultSet.next2())
		{
			Article article = new Article();

			article.id = resultSet.getIntValue("ID");
			article.active = resultSet.getBooleanValue("AKTIV");
			article.categoryId = resultSet.getIntValue("ID_KATEGORIE");
			article.unitId = resultSet.getIntValue("ID_EINHEIT");
			article.taxRateId = resultSet.getIntValue("ID_MWST_SATZ");
			article.name = resultSet.getText("BEZEICHNUNG");
			article.manufacturer = resultSet.getText("HERSTELLER");
			article.remarks = resultSet.getText("BEMERKUNGEN");
			article.ean = resultSet.getText("EAN");
			article.articleNumber = resultSet.getText("ARTIKELNR");
			article.description = resultSet.getText("BESCHREIBUNG");
			article.stock = resultSet.getBigDecimal("BESTAND");
			article.minimumStock = resultSet.getBigDecimal("WARNBESTAND");
			article.weight = resultSet.getBigDecimal("GEWICHT");
			article.weightWithPackaging = resultSet.getBigDecimal("GEWICHT_MIT_VERPACKUNG");
			article.sellingPrice = resultSet.getBigDecimal("VERKAUFSPREIS");
			article.purchasePrice = resultSet.getBigDecimal("EINKAUFSPREIS");
			article.gross = resultSet.getBooleanValue("BRUTTO");
			article.laborShare = resultSet.getBooleanValue("LOHNANTEIL");
			article.minimumMargin = resultSet.getBigDecimal("MINDESTERTRAG");
			article.stockFixed = resultSet.getBooleanValue("BESTAND_FIX");
			article.webLink = resultSet.getText("WEBLINK");
			articles.add(article);
		}
		return articles;
	}

	/**
	 * Builds the label from article number, name and description, each joined with " - " by
	 * joinNonEmpty; a null or empty result falls back to a fixed placeholder text.
	 */
	public final String toString()
	{
		String title = AppActions.joinNonEmpty(this.articleNumber, " - ", this.name);
		title = AppActions.joinNonEmpty(title, " - ", this.description);

		if (title == null || title.isEmpty())
			title = "(Artikel/Leistung ohne Daten)";

		return title;
	}

	/**
	 * Delegates to ArticleUnits with this article's unit id.
	 */
	public final String getUnitLabel(boolean longLabel)
	{
		return ArticleUnits.getUnitName(this.unitId, longLabel);
	}

	/**
	 * Loads every article, sorted by name.
	 */
	public static ArrayList loadAll()
	{
		String sql = "SELECT * FROM R_ARTIKEL ORDER BY bezeichnung";
		return query(sql);
	}

	/**
	 * The base price comes from calculatePrice with isNet(), which asks for the same tax basis the
	 * price is stored in, so no VAT conversion happens here and only the variant deviation is
	 * added. A null discount or null discount value returns that base unchanged.
	 */
	public final BigDecimal priceAfterDiscount(ArticlePrice discount, ArticleVariant variant)
	{
		BigDecimal basePrice = calculatePrice(variant, isNet());

		BigDecimal discountValue;
		if (discount == null || discount.discountValue == null)
			return basePrice;

		// type 2 replaces the price, type 1 adds an amount, type 0 adds a percentage
		if (discount.discountType == 2)
		{
			// Type 2 takes the discount value as the new price even when the base price is null.
			discountValue = discount.discountValue;
		}
		else if (discount.discountType == 1 && basePrice != null)
		{
			// Example for type 1: base 50.00 with value -5.00 gives 45.00.
			discountValue = basePrice.add(discount.discountValue);
		}
		else if (discount.discountType == 0 && basePrice != null)
		{
			// Example for type 0: base 50.00 with value -10 gives -500.00, divided by 100 at two
			// decimals with rounding mode 4 (ROUND_HALF_UP) gives -5.00, so the result is 45.00.
			BigDecimal percentage = basePrice.multiply(discount.discountValue);

			BigDecimal adjustment = percentage.divide(new BigDecimal(100), 2, 4);

			basePrice = basePrice.add(adjustment);
			discountValue = basePrice;
		}
		else
		{
			// Any other type, or a null base for types 0 and 1, keeps the base price.
			discountValue = basePrice;
		}
		return discountValue;
	}

	public final ArticleVariant getVariant()
	{
		return this.variant;
	}

	/**
	 * Empty string rather than null when no variant is set; fillTemplate appends this value as a
	 * line.
	 */
	public final String getVariantName()
	{
		if (this.variant == null)
			return "";

		return this.variant.name;
	}

	/**
	 * Returns 0 when no variant is set.
	 */
	public final int getVariantId()
	{
		if (this.variant == null)
			return 0;

		return this.variant.id;
	}

	/**
	 * Loads the variant by id; an unknown id leaves the variant null, because findById returns
	 * null on any failure. Unlike chooseVariant this leaves sellingPrice untouched.
	 */
	public final void setVariant(int id)
	{
		this.variant = ArticleVariant.findById(id);
	}

	/**
	 * Adds the variant's price deviation when both it and sellingPrice are non-null, then converts
	 * only when the requested basis differs from the stored one: net requested from a gross price
	 * goes through grossToNet, gross requested from a net price through addPercent, both with the
	 * rate of taxRateId. For example gross=false with net=false takes the addPercent branch, while
	 * gross=false with net=true returns the price as stored.
	 */
	public final BigDecimal calculatePrice(ArticleVariant variant, boolean net)
	{
		BigDecimal basePrice = this.sellingPrice;

		if (variant != null && basePrice != null)
		{
			basePrice = basePrice.add(variant.priceDeviation);
		}

		if (net && this.gross)
		{
			BigDecimal taxRate = ShippingUtils.getVatRate(this.taxRateId);
			basePrice = ShippingUtils.grossToNet(basePrice, taxRate);
		}
		else if (!net && !this.gross)
		{
			BigDecimal taxRate = ShippingUtils.getVatRate(this.taxRateId);
			basePrice = ShippingUtils.addPercent(basePrice, taxRate);
		}

		return basePrice;
	}

	/**
	 * Returns true with no change when the article has no variants, and false when the chooser
	 * yields anything other than an ArticleVariant, such as null. On a pick the variant is stored
	 * and sellingPrice becomes the stored price plus its deviation, since isNet() requests the
	 * stored basis and calculatePrice then converts nothing.
	 */
	public final boolean chooseVariant()
	{
		ArrayList variants = ArticleVariant.listByArticle(this.id);
		if (variants == null || variants.isEmpty())
			return true;
		VariantChooser selector = new VariantChooser("Variante wählen...", variants);
		Object selectedItem = selector.select();
		if (!(selectedItem instanceof ArticleVariant))
			return false;

		ArticleVariant variant = (ArticleVariant) selectedItem;
		this.variant = variant;
		this.sellingPrice = calculatePrice(variant, isNet());
		return true;
	}

	/**
	 * Returns false without changing anything when stock is fixed, the amount counts as zero, or
	 * the stock to change is null. With a positive variantId the variant's stock is lowered and
	 * saved, then the article's stock is recomputed as the sum over all its variants before save
	 * is called; otherwise the article's own stock is lowered and saved.
	 */
	public final boolean withdrawStock(BigDecimal amount, Integer variantId)
	{
		if (this.stockFixed)
			return false;

		int variantIdValue = variantId != null ? variantId.intValue() : 0;
		if (TMath.isZero(amount, true))
			return false;

		if (variantIdValue > 0)
		{
			ArticleVariant variant = ArticleVariant.findById(variantIdValue);

			if (variant.stock == null)
				return false;

			variant.stock = variant.stock.subtract(amount);
			variant.save();

			reloadStock();
			save();
		}
		else
		{
			if (this.stock == null)
				return false;

			this.stock = this.stock.subtract(amount);
			save();
		}

		// also withdraw the articles that belong to this one, scaled by their factor
		HashMap groupItems = ArticleUnits.loadArticleGroupItemsWithArticles(this.id);
		Set articles = groupItems.keySet();
		for (Object articleObj : articles)
		{
			Article article = (Article) articleObj;
			BigDecimal factor = (BigDecimal) groupItems.get(article);
			// Example: withdrawing 3 with a factor of 2 withdraws 6 from the linked article, which
			// then cascades to its own group items; the results of these calls are not checked and
			// true is returned regardless.
			BigDecimal groupAmount = amount.multiply(factor);
			article.withdrawStock(groupAmount, Integer.valueOf(0));
		}
		return true;
	}

	/**
	 * Replaces stock with the SUM of BESTAND over all variants of this article; the aggregate
	 * query yields a single row.
	 */
	public final void reloadStock()
	{
		String sql = "SELECT SUM(BESTAND) AS SUMME FROM R_ARTIKEL_VARIANTEN WHERE ID_ARTIKEL=" + this.id;
		QueryResult resultSet = Main.getDatabase();
		resultSet.runStatement(sql);
		if (resultSet.next2())
			this.stock = resultSet.getBigDecimal("SUMME");
	}

	/**
	 * Shows the given variant's stock, or the article's own stock when variant is null.
	 */
	public final String formatStock(ArticleVariant variant)
	{
		BigDecimal stockValue = variant != null ? variant.stock : this.stock;
		return Strings.format(stockValue, -1);
	}

	/**
	 * Builds text lines in the order of the configured position text codes: 1 to 6 append name,
	 * manufacturer, description, variant name, remarks or fallback, other codes add nothing, and 0
	 * stops the loop. For codes 1, 3, 0, 2 the result holds name then description, and code 2 is
	 * never reached.
	 */
	public final String fillTemplate(String fallback)
	{
		Vector tokens = InvoiceSettings.loadPositionTexts();
		TextBuilder builder = new TextBuilder();

		for (Object tokenObj : tokens)
		{
			ComboBoxUtil token = (ComboBoxUtil) tokenObj;

			// code 0 ends the list of entries
			if (token.id == 0)
				break;

			if (token.id == 1)
				builder.appendLine(this.name);
			else if (token.id == 2)
				builder.appendLine(this.manufacturer);
			else if (token.id == 3)
				builder.appendLine(this.description);
			else if (token.id == 4)
				builder.appendLine(getVariantName());
			else if (token.id == 5)
				builder.appendLine(this.remarks);
			else if (token.id == 6)
				builder.appendLine(fallback);
		}
		return builder.toString();
	}

	/**
	 * A unitId of -1 means the article's own unit. An amount equal to 1, compared by value so 1.00
	 * counts too, passes true to getUnitLabel, and for unit 14 the label alone is returned without
	 * the number. Other amounts are formatted and followed by getUnitLabel(false).
	 */
	public final String formatAmount(BigDecimal amount, int unitId)
	{
		if (unitId == -1)
			unitId = this.unitId;

		boolean singleUnit = false;

		if (amount != null && amount.compareTo(new BigDecimal(1)) == 0)
		{
			singleUnit = true;
			if (unitId == 14)
				return getUnitLabel(false);
		}

		return NumberFormatter.format((Object) amount, -1, -1) + " " + getUnitLabel(singleUnit);
	}

	/**
	 * Id of the first stored image; any exception, including one from an empty list, gives 0.
	 */
	public final int getImageId()
	{
		try
		{
			List images = ImageStore.findImages(imageTableName, this.id);
			return ((ImageRecord) images.get(0)).id;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Lists name, article number, manufacturer, description and remarks as labelled rows, then
	 * hands the text component to the builder before building the result.
	 */
	public final String buildInfoText(JTextComponent source)
	{
		DetailBuilder builder = new DetailBuilder(3);

		builder.addRow("Bezeichnung", (Object) this.name);
		builder.addRow("Artikel-Nr.", (Object) this.articleNumber);
		builder.addRow("Hersteller", (Object) this.manufacturer);
		builder.addRow("Kurzbeschreibung", (Object) this.description);
		builder.addRow("Beschreibung", (Object) this.remarks);

		builder.setComponent(source);

		return builder.build();
	}

	/**
	 * True exactly when the price is not stored as gross.
	 */
	public final boolean isNet()
	{
		if (!this.gross)
			return true;
		return false;
	}

	/**
	 * Multiplies weightWithPackaging, or weight when that is null, by quantity, with a null
	 * quantity counting as 1; with neither weight set the result is null. Example:
	 * weightWithPackaging 0.5 and quantity 4 give 2.0.
	 */
	public final BigDecimal priceFor(BigDecimal quantity)
	{
		BigDecimal multiplier = quantity;
		if (multiplier == null)
			multiplier = BigDecimal.ONE;

		if (this.weightWithPackaging != null)
			return this.weightWithPackaging.multiply(multiplier);
		if (this.weight != null)
			return this.weight.multiply(multiplier);

		return null;
	}

	/**
	 * Other articles with the same article number, excluding this id; null when this article has
	 * no number, and an empty list when nothing clashes.
	 */
	public final ArrayList findDuplicates()
	{
		if (TString.isEmpty(this.articleNumber))
			return null;

		QueryBuilder builder = new QueryBuilder("R_ARTIKEL");
		builder.addCondition("id", "!=", Integer.valueOf(this.id));
		builder.addCondition("artikelnr", "=", this.articleNumber);
		ArrayList articles = query(builder.build());
		return articles;
	}
}
