package app.billing;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;
import Tools.QueryBuilder;
import Tools.files.TextBuilder;
import app.actions.AppActions;
import app.invoice.ShippingUtils;
import app.model.Article;
import app.modules.DbRecord;
import app.units.ArticleUnits;

import java.math.BigDecimal;
import java.util.ArrayList;

import system.tools.TMath;

/**
 * Persisted row of table R_POSITIONEN. Loaded rows take every column, including TYP, so save()
 * after a find writes the same values back.
 */
public final class InvoiceItem extends DbRecord {

    public int documentId;
    public int vehicleId;
    public int objectId;
    public int articleId;
    public int variantId;
    public int unitId;
    public BigDecimal vatRate = new BigDecimal(0);
    public BigDecimal quantity = new BigDecimal(1);
    public BigDecimal netUnitPrice = new BigDecimal(0);
    public BigDecimal grossUnitPrice = new BigDecimal(0);
    public BigDecimal netTotal = new BigDecimal(0);
    public BigDecimal grossTotal = new BigDecimal(0);
    public BigDecimal weight = new BigDecimal(0);
    public String additionalText;
    public int sortOrder;
    public boolean isOldPart = false;
    public int type;
    /**
     * Only TYPE_OPTIONAL changes behaviour here: getFullText() prefixes it. Any other value is
     * stored and loaded unchanged.
     */
    public static int TYPE_NORMAL = 0;
    public static int TYPE_OPTIONAL = 1;
    public BigDecimal listPriceNet = new BigDecimal(0);
    public BigDecimal listPriceGross = new BigDecimal(0);

    /**
     * Artikel, der dieser Rechnungsposition zugrunde liegt.
     */
    private Article cachedArticle;

    /**
     * Diese Methode stellt sicher, dass das Artikelobjekt geladen ist.
     */
    public Article getArticle() {
        // The lookup runs once. Later changes to articleId are not picked up, but variantId is
        // applied again on every call.
        if (cachedArticle == null) {
            cachedArticle = Article.findById(articleId);
        }
        // Fallback for a missing article, so callers such as formatQuantity() and getFullText()
        // always get an object.
        if (cachedArticle == null) {
            cachedArticle = new Article();
        }
        cachedArticle.setVariant(variantId);
        return this.cachedArticle;
    }

    /**
     * Speichere diese Position in der Datenbank.
     */
    public int save() {
        // The id returned by the writer replaces this.id, so a later save writes the same record.
        RecordWriter wrt = new RecordWriter(this.id, "R_POSITIONEN", "GEN_RECHNUNGSWESEN");
        wrt.set("ID_DOKUMENT", documentId);
        wrt.set("ID_ARTIKEL", this.articleId, true);
        wrt.set("ID_KFZ", this.vehicleId, true);
        wrt.set("ID_OBJEKT", this.objectId, true);
        wrt.set("ID_VARIANTE", this.variantId, true);
        wrt.set("ID_EINHEIT", this.unitId);
        wrt.set("MWST_SATZ", vatRate);
        wrt.set("BRUTTO_EINZEL", grossUnitPrice);
        wrt.set("BRUTTO_GESAMT", grossTotal);
        wrt.set("NETTO_EINZEL", netUnitPrice);
        wrt.set("NETTO_GESAMT", netTotal);
        wrt.set("MENGE", quantity);
        // A null weight is stored as zero. The field is also replaced, so later reads of this
        // object see zero.
        if (this.weight == null) {
            this.weight = BigDecimal.ZERO;
        }
        wrt.set("GEWICHT", this.weight);
        wrt.set("ZUSATZTEXT", additionalText);
        wrt.set("LISTENPREIS_NETTO", this.listPriceNet);
        wrt.set("LISTENPREIS_BRUTTO", this.listPriceGross);
        wrt.set("SORTIERUNG", this.sortOrder);
        wrt.set("ALTTEIL", isOldPart);
        wrt.set("TYP", this.type);
        this.id = wrt.save();
        return this.id;
    }

    /**
     * Gib alle Positionen zurück, auf die die übergebene Datenbank-Abfrage
     * zutrifft.
     */
    private static ArrayList queryList(String query) {
        QueryResult rs = Main.getCachedDatabase();
        rs.runStatement(query);
        ArrayList<InvoiceItem> items = new ArrayList();
        // Each row becomes a new item. No matching rows gives an empty list, never null.
        while (rs.next2()) {
            InvoiceItem item = new InvoiceItem();
            item.id = rs.getIntValue("ID");
            item.type = rs.getIntValue("TYP");
            item.documentId = rs.getIntValue("ID_DOKUMENT");
            item.vehicleId = rs.getIntValue("ID_KFZ");
            item.objectId = rs.getIntValue("ID_OBJEKT");
            item.articleId = rs.getIntValue("ID_ARTIKEL");
            item.variantId = rs.getIntValue("ID_VARIANTE");
            item.unitId = rs.getIntValue("ID_EINHEIT");
            item.vatRate = rs.getBigDecimal("MWST_SATZ");
            item.grossUnitPrice = rs.getBigDecimal("BRUTTO_EINZEL");
            item.grossTotal = rs.getBigDecimal("BRUTTO_GESAMT");
            item.netUnitPrice = rs.getBigDecimal("NETTO_EINZEL");
            item.netTotal = rs.getBigDecimal("NETTO_GESAMT");
            item.quantity = rs.getBigDecimal("MENGE");
            item.weight = rs.getBigDecimal("GEWICHT");
            item.additionalText = rs.getText("ZUSATZTEXT");
            item.listPriceNet = rs.getBigDecimal("LISTENPREIS_NETTO");
            item.listPriceGross = rs.getBigDecimal("LISTENPREIS_BRUTTO");
            item.sortOrder = rs.getIntValue("SORTIERUNG");
            item.isOldPart = rs.getBooleanValue("ALTTEIL");
            items.add(item);
        }
        return items;
    }

    /**
     * Finde eine Position mit der angegebenen ID.
     */
    public static InvoiceItem findById(int id) {
        // Ids of zero or below return null without running a query.
        if(id <= 0) {
            return null;
        }
        String query = "SELECT * FROM R_POSITIONEN WHERE ID=" + id;
        try {
            // With no matching row, get(0) throws. That exception is caught, so the method returns
            // null.
            return (InvoiceItem) InvoiceItem.queryList(query).get(0);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Finde alle Positionen für den angegebenen Artikel auf dem angegebenen
     * Dokument.
     */
    public static ArrayList findByDocumentAndArticle(int articleId, int documentId) {
        QueryBuilder qb = new QueryBuilder("R_POSITIONEN");
        qb.addCondition("ID_DOKUMENT", "=", documentId);
        qb.addCondition("ID_ARTIKEL", "=", articleId);
        return InvoiceItem.queryList(qb.build());
    }

    /**
     * Finde alle Rechnungspositionen für das angegebene Dokument.
     */
    public static ArrayList findByDocument(int documentId, boolean sortByVehicles, boolean sortByObjects) {
        String query = "SELECT * FROM R_POSITIONEN WHERE ID_DOKUMENT=" + documentId;
        // Vehicle ordering wins when both flags are set. ID is the last sort key, so rows with
        // equal SORTIERUNG keep a fixed order.
        if (sortByVehicles) {
            query += " ORDER BY ID_KFZ, SORTIERUNG, ID ASC";
        } else if (sortByObjects) {
            query += " ORDER BY ID_OBJEKT, SORTIERUNG, ID ASC";
        } else {
            query += " ORDER BY SORTIERUNG, ID ASC";
        }
        return InvoiceItem.queryList(query);
    }

    /**
     * Finde alle Rechnungspositionen auf dem angegebenen Dokument, die dem
     * angegebenen Fahrzeug bzw. dem angegebenen Objekt zugewiesen sind. Immer
     * wird nur nach der angegebenen Nummer gesucht. Wenn ein Kraftfahrzeug
     * angegeben ist, so wird das Objekt nicht berücksichtigt.
     */
    public static ArrayList findByDocumentAndVehicleOrObject(int documentId, int vehicleId, int objectId) {
        String query = "SELECT * FROM R_POSITIONEN WHERE ID_DOKUMENT=" + documentId;
        // Only one filter is applied. A vehicle id above zero makes objectId irrelevant.
        if (vehicleId > 0) {
            query += " AND ID_KFZ=" + vehicleId;
        } else if (objectId > 0) {
            query += " AND ID_OBJEKT=" + objectId;
        } else {
            // With neither id given, only items assigned to no vehicle and no object are returned.
            query += " AND ID_OBJEKT IS NULL AND ID_KFZ IS NULL";
        }
        query += " ORDER BY SORTIERUNG, ID";
        return InvoiceItem.queryList(query);
    }

    public String getUnitLabel() {
        // Singular, wenn die Menge genau 1 beträgt.
        boolean isSingular = new BigDecimal(1).compareTo(quantity) == 0;
        return ArticleUnits.getUnitName(this.unitId, isSingular);
    }

    /**
     * Gib die Anzahl der Positionen zurück, die zum Dokument gehören, dessen
     * ID angegeben wird.
     */
    public static int countByDocument(int id) {
        return AppActions.countRows((QueryResult) null, "SELECT COUNT(ID) FROM R_POSITIONEN WHERE ID_DOKUMENT=" + id);
    }

    /**
     * Ändere den Lagerbestand des zugeordneten Artikels um die Menge dieser
     * Position. Bei false wird die negierte Menge übergeben.
     *
     * @param invert Übergib die Menge unverändert, wenn true; negiert, wenn false.
     */
    public void adjustStock(boolean invert) {
        // Does nothing if the article no longer exists.
        Article article = Article.findById(articleId);
        BigDecimal amount = quantity;
        if (article == null) {
            return;
        }
        // With quantity 3, false passes -3 to withdrawStock and true passes 3.
        if (!invert) {
            amount = quantity.negate();
        }
        article.withdrawStock(amount, variantId);
    }

    public String formatQuantity() {
        return this.getArticle().formatAmount(this.quantity, unitId);
    }

    /**
     * Gib die EAN des Artikels zurück.
     */
    public String getEan() {
        Article art = getArticle();
        if (art == null) {
            return null;
        }
        return art.ean;
    }

    /**
     * Gib die Artikelnummer des Artikels zurück.
     */
    public String getArticleCode() {
        Article art = getArticle();
        if (art == null) {
            return null;
        }
        return art.articleNumber;
    }

    public String getFullText() {
        String fulltext = this.getArticle().fillTemplate(additionalText);
        // Optional items get the marker on a line of its own above the article text.
        if (type == TYPE_OPTIONAL) {
            fulltext = "OPTIONAL:\n" + fulltext;
        }
        return fulltext;
    }

    public BigDecimal getListPrice(boolean net) {
        if (net) {
            return this.listPriceNet;
        } else {
            return this.listPriceGross;
        }
    }

    public BigDecimal getDiscountPercent(boolean net) {
        // The order price is the line total, not the unit price.
        BigDecimal orderPrice = getPrice(false, net);
        BigDecimal listPrice = getListPrice(net);

        if (listPrice == null || orderPrice == null) {
            return null;
        }
        // Auf tatsächlichen Listenpreis der Gesamtmenge umrechnen.
        listPrice = listPrice.multiply(this.quantity).setScale(2, BigDecimal.ROUND_HALF_UP);
        // Differenz anteilig auf den Listenpreis der Gesamtmenge berechnen.
        BigDecimal rabatt = TMath.calcPercentDifference(orderPrice, listPrice, false);
        if (rabatt == null) {
            return null;
        }
        // Rabatte mit einem Betrag unter 0,2 werden als 0 gewertet.
        if (rabatt.abs().compareTo(new BigDecimal(0.2)) < 0) {
            rabatt = BigDecimal.ZERO;
        }
        // Den Rabatt negiert zurückgeben.
        return rabatt.negate();
    }

    @Override
    public String toString() {
        Article article = this.getArticle();
        TextBuilder buf = new TextBuilder();
        if (article != null) {
            buf.appendWrapped(null, article.toString(), " ");
        }
        buf.appendWrapped(" - ", additionalText, null);
        return buf.toString();
    }

    public void delete() {
        // Only the database row is removed. This object keeps its id.
        AppActions.deleteRecord("R_POSITIONEN", this.id);
    }

    /**
     * Berechne die Netto- und Bruttosumme aus Einzelpreis, Menge und
     * Steuersatz.
     * @param recalculateGross true: ausgehend vom Netto-Einzelpreis, false: ausgehend vom Brutto-Einzelpreis.
     */
    public void recalculateTotals(boolean recalculateGross) {
        // Only the totals change. The unit price on the side not used as the source is left as it
        // was.
        if (recalculateGross) {
            this.netTotal = TMath.multiply(this.netUnitPrice, this.quantity, false);
            this.grossTotal = ShippingUtils.addPercent(this.netTotal, this.vatRate);
        } else {
            this.grossTotal = TMath.multiply(this.grossUnitPrice, this.quantity, false);
            this.netTotal = ShippingUtils.grossToNet(this.grossTotal, this.vatRate);
        }
    }

    /**
     * Gib den Preis des angegebenen Typs (Einzelpreis oder Gesamtsumme) und
     * der angegebenen Art (Netto oder Brutto) zurück.
     */
    public BigDecimal getPrice(boolean getUnitPrice, boolean netto) {
        if (getUnitPrice) {
            if (netto) {
                return this.netUnitPrice;
            } else {
                return this.grossUnitPrice;
            }
        } else {
            if (netto) {
                return this.netTotal;
            } else {
                return this.grossTotal;
            }
        }
    }
}
