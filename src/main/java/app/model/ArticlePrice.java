package app.model;

import java.math.BigDecimal;

/**
 * Kundenpreis eines Artikels (Zeile aus R_ARTIKEL_SONDERPREISE), angewandt von
 * Article.priceAfterDiscount: Typ 0 = Auf-/Abschlag in Prozent, 1 = Auf-/Abschlag als Betrag, 2 = Festpreis.
 */
public final class ArticlePrice
{
	public int discountType;
	public BigDecimal discountValue;
}
