/*
 * Represents one line of a cash transaction, stored as a row of ka_positionen that is linked to
 * its transaction by voucherUuid and ordered by pos. A line is either an article line with
 * quantity, price, discounts and tax rate, or a text-only line. setArticle copies article data and
 * price into the line and calls calculateAmounts, which derives the total, the discount and the
 * net amount; validate checks the result before saving. applyStock books the stock change of a new
 * article line and then clears it.
 */
package newmod.kasse.cashdesk;

import app.model.Article;
import app.model.ArticleVariant;
import app.invoice.ShippingUtils;
import i.firebird.FirebirdDbConf;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.UUID;

import system.db.Conn;
import system.db.DbObjectUuid;
import system.status.Status;
import system.status.StatusItem;
import system.tools.TC;
import system.tools.TMath;
import system.tools.TString;
import Tools.files.TextBuilder;

public class SalesPosition extends DbObjectUuid {

    //******************************
    // Typen (DB-Feld typ) *
    //******************************
    public static final int typeArticle = 1;
    /**
     * Values of the typ column; validate treats 0 as missing and checks quantity and prices only
     * for typeArticle.
     */
    public static final int typeCustomText = 2;

    //***********
    // fields *
    //***********
    public UUID voucherUuid;
    public int type; // 1=ArtikelPosition, 2=TextOnly
    public int position; // fortlaufende Pos-Nr.
    public Integer articleId;
    public Integer articleVariantId;
    public String articleNo;
    public String ean;
    public String description;
    public BigDecimal quantity;
    public BigDecimal unitPrice;
    public BigDecimal totalPrice;
    public BigDecimal discountPercent;
    public BigDecimal discountAmount;
    public BigDecimal discountTotal; // null für "kein Rabatt"
    public BigDecimal netAmount;
    public BigDecimal taxRate;
    public BigDecimal stockChange; // Bestandsänderung; wird nach der Verwendung auf null gesetzt
    /**
     * The article and variant objects are not written by addValues; they are held only in memory,
     * set by setArticle or reloaded by applyStock, and used to build the description.
     */
    private Article article;
    private ArticleVariant variant;

    //*************
    // DB-Access *
    //*************

    protected String getTableName()
    {
        return("ka_positionen");
    }

    protected void addValues()
    {
        // An id of 0 is stored as null, so a line without an article carries no id reference in
        // its row; the fields themselves are changed, not just the written values.
        if((this.articleId != null) && (this.articleId == 0)) this.articleId = null;
        if((this.articleVariantId != null) && (this.articleVariantId == 0)) this.articleVariantId = null;
        add("uuid_vorgang", this.voucherUuid);
        add("typ", this.type);
        add("pos", this.position);
        add("id_artikel", this.articleId);
        add("id_artikel_variante", this.articleVariantId);
        add("artikel_nr", this.articleNo);
        add("ean", this.ean);
        add("bezeichnung", this.description);
        add("menge", this.quantity);
        add("preis_einzel", this.unitPrice);
        add("preis_gesamt", this.totalPrice);
        add("rabatt_prozent", this.discountPercent);
        add("rabatt_betrag", this.discountAmount);
        add("rabatt_gesamt", this.discountTotal);
        add("endbetrag", this.netAmount);
        add("steuersatz", this.taxRate);
        add("mod_bestand", this.stockChange);
    }

    protected void getValues(Conn r, Status status)
    {
        this.voucherUuid = r.resUUID("uuid_vorgang");
        this.type = r.resInt("typ");
        this.position = r.resInt("pos");
        this.articleId = r.resInteger("id_artikel");
        this.articleVariantId = r.resInteger("id_artikel_variante");
        this.articleNo = r.resString("artikel_nr");
        this.ean = r.resString("ean");
        this.description = r.resString("bezeichnung");
        this.quantity = r.resBigDecimal("menge");
        this.unitPrice = r.resBigDecimal("preis_einzel");
        this.totalPrice = r.resBigDecimal("preis_gesamt");
        this.discountPercent = r.resBigDecimal("rabatt_prozent");
        this.discountAmount = r.resBigDecimal("rabatt_betrag");
        this.discountTotal = r.resBigDecimal("rabatt_gesamt");
        this.netAmount = r.resBigDecimal("endbetrag");
        this.taxRate = r.resBigDecimal("steuersatz");
        this.stockChange = r.resBigDecimal("mod_bestand");
    }

    /**
     * A null voucher uuid returns null rather than an empty list; otherwise all lines of that
     * transaction are loaded in pos order.
     */
    public static ArrayList loadByVoucher(UUID voucherUuid, Status status)
    {
        if(voucherUuid == null) return null;
        String sql = "SELECT * FROM ka_positionen WHERE uuid_vorgang='" + voucherUuid + "' ORDER BY pos";
        return(loadList(FirebirdDbConf.class, sql, SalesPosition.class, status));
    }

    // berechnet die Beträge von totalPrice und netAmount aus quantity, unitPrice etc.
    public final void calculateAmounts()
    {
        // Example: quantity 3 at 9.99 gives 29.97. A 10 percent discount adds 3.00 (2.997
        // rounded), and a 1.00 amount discount brings discountTotal to 4.00, so netAmount is
        // 25.97.
        this.totalPrice = TMath.multiply(this.quantity, this.unitPrice, true);
        // Returning here leaves discountTotal and netAmount unchanged from before.
        if(this.totalPrice == null) return; // noch nicht eingetragen
        this.totalPrice = TMath.round(this.totalPrice, 2); // auf 2 Nachkommastellen runden
        // The percent and amount discounts are added together, and each counts only when positive.
        this.discountTotal = BigDecimal.ZERO; // erst mal auf 0 setzen
        if(TMath.isPositive(this.discountPercent, false))
            this.discountTotal = this.discountTotal.add(TMath.round(TMath.calcPercent(this.totalPrice, this.discountPercent), 2));
        if(TMath.isPositive(this.discountAmount, false))
            this.discountTotal = this.discountTotal.add(this.discountAmount);
        if(TMath.isNotZero(this.discountTotal, true)) // auch negative Preise (Gutschrift) behalten ihren Rabatt
            this.netAmount = this.totalPrice.subtract(this.discountTotal);
        else {
            // With no discount, discountTotal goes back to null, the marker for no discount, and
            // netAmount equals the total.
            this.discountTotal = null;
            this.netAmount = this.totalPrice;
        }
    }

    /**
     * Adds one error to status for each problem and returns nothing, so callers check status
     * afterwards; type 0 stops at once, and text lines pass without further checks.
     */
    public final void validate(Status status)
    {
        if(this.type == 0) {
            status.addError("Positionstyp fehlt");
            return;
        }
        if(this.type == typeCustomText) return; // Text-Position: nichts weiter zu prüfen

        // für alle Typen gültig
        if(TString.isEmpty(this.description)) status.addError("Bezeichnung fehlt");
        // Article number and EAN are limited to 40 and 20 characters; a null value passes these
        // length checks only if getLength treats it as short enough.
        if(TString.getLength(this.articleNo) > 40) status.addError("Artikel-Nr. darf max. 40 Zeichen lang sein");
        if(TString.getLength(this.ean) > 20) status.addError("EAN darf max. 20 Zeichen lang sein");
        // Types other than typeArticle and typeCustomText stop here, after the description and
        // length checks.
        if(this.type != typeArticle) return; // nur Artikel-Positionen haben Menge und Preis

        // Menge
        if(this.quantity == null)
            status.addError("Menge fehlt");
        else if(quantity.signum() <= 0)
            status.addError("Menge ist ungültig");
        // Einzelpreis
        if(this.unitPrice == null) {
            status.addError("Einzelpreis fehlt");
        } else if(this.unitPrice.signum() == 0) {
            // Only a zero price is rejected, so a negative unit price passes, in line with the
            // negative amounts calculateAmounts keeps.
            status.addError("Einzelpreis darf nicht 0 sein");
        }
        if(TMath.isBetween(this.discountPercent, 0, 100, true) == false) status.addError("prozentualer Rabatt ist ungültig");
        if((this.discountAmount != null) && (TMath.isPositive(this.discountAmount, false) == false)) status.addError("Rabatt-Betrag darf nicht negativ sein"); // null ist erlaubt
        // The tax rate must be present and lie from 0 to 100 inclusive.
        if((this.taxRate == null) || (this.taxRate.signum() < 0) || (this.taxRate.doubleValue() > 100)) status.addError("Steuersatz ist ungültig");
    }

    public String toString()
    {
        TextBuilder sb = new TextBuilder();
        // The hash code tells instances apart in the output, since a new line may have no uuid
        // yet.
        sb.appendPrefixedLine("Kassen-Position ", TC.toString(this.hashCode()));
        sb.appendPrefixedLine("Pos-Nr.: ", TC.toString(this.position));
        sb.appendPrefixedLine("Bezeichnung: ", this.description);
        sb.appendPrefixedLine("Menge: ", TC.toString(this.quantity, -1));
        sb.appendPrefixedLine("Einzelpreis: ", TC.toString(this.unitPrice, -1));
        sb.appendPrefixedLine("Steuersatz: ", TC.toString(this.taxRate, -1));
        sb.appendPrefixedLine("Gesamtpreis: ", TC.toString(this.totalPrice, -1));
        sb.appendPrefixedLine("Rabatt %: ", TC.toString(this.discountPercent, -1));
        sb.appendPrefixedLine("Rabatt Betrag: ", TC.toString(this.discountAmount, -1));
        sb.appendPrefixedLine("Betrag: ", TC.toString(this.netAmount, -1));
        return(sb.toString());
    }

    /**
     * Joins manufacturer, article name and variant name from the held objects; without an article
     * only the variant name, if any, appears.
     */
    public final String getDescriptionText()
    {
        TextBuilder sb = new TextBuilder();
        if(this.article != null) {
            sb.appendWrapped(null, this.article.manufacturer, " ");
            sb.appendWrapped(null, this.article.name, " ");
        }
        if(this.variant != null) sb.append(this.variant.name);
        return(sb.toString());
    }

    // übernimmt Artikeldaten, Preis und Steuersatz und berechnet die Beträge
    public final void setArticle(Article article, ArticleVariant articleVariant)
    {
        // A null article clears both ids and returns, leaving price, tax rate, description and
        // amounts as they were.
        this.article = article;
        this.variant = articleVariant;
        if(this.article == null) {
            this.articleId = null;
            this.articleVariantId = null;
            return;
        }
        // Price and tax rate come from the article and its tax rate id and replace earlier values;
        // an existing quantity is kept, and only a missing one becomes 1.
        this.unitPrice = this.article.calculatePrice(articleVariant, false);
        this.taxRate = ShippingUtils.getVatRate(this.article.taxRateId);
        if(this.quantity == null) this.quantity = BigDecimal.ONE;
        this.articleNo = this.article.articleNumber;
        this.ean = this.article.ean;
        this.articleId = this.article.id;
        this.articleVariantId = (articleVariant != null) ? articleVariant.id : null;
        // The description is rebuilt from the article and variant just stored, overwriting any
        // typed text, and calculateAmounts then derives the totals from the new price.
        this.description = getDescriptionText();
        calculateAmounts();
    }

    // nur für Artikel-Positionen, die noch nicht in der DB stehen und eine Bestandsänderung haben
    public final boolean applyStock(Status status, boolean test)
    {
        // Only an article line that is not yet saved (no uuid) and has a non-zero stock change is
        // booked; any other line returns at once without touching stockChange.
        if(
            (this.type != SalesPosition.typeArticle)
                || (this.uuid != null)
                || (TMath.isZero(this.stockChange, true))
        ) return false;
        // A positive articleId reloads the article, replacing the object kept from setArticle
        // before the withdrawal.
        if((this.articleId != null) && (this.articleId > 0))
            this.article = Article.findById(this.articleId);
        Article a = this.article;
        if(a != null) {
            BigDecimal change = this.stockChange;
            boolean changed = a.withdrawStock(change, this.articleVariantId);
            if(changed) {
                TextBuilder sb = new TextBuilder();
                sb.appendPrefixedLine("Artikel: ", a.toString());
                sb.appendPrefixedLine("ID-Variante: ", TC.toString(this.articleVariantId));
                sb.appendPrefixedLine("Menge", TC.toString(change, -1));
                // An info entry with the article, the variant id and the amount is added only when
                // withdrawStock reports a change.
                status.addInfo(new StatusItem(null, "Bestandsänderung durchgeführt", sb.toString(), null));
            }
        }
        // stockChange is cleared whether or not a withdrawal happened, so if the line is saved
        // afterwards addValues writes null for mod_bestand.
        this.stockChange = null; // fertig
        return(false);
    }

    public final boolean hasDiscount()
    {
        // Looks only at the entered percent and amount, not at discountTotal, so it can be true
        // before calculateAmounts has run.
        return(TMath.isNotZero(this.discountPercent, true) || TMath.isNotZero(this.discountAmount, true));
    }

}
