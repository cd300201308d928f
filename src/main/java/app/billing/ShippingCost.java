/*
 * Maps shipping tariffs in R_LIEFERKOSTEN to objects and back. The static lookups build SQL and
 * pass it to queryShippingCosts, which turns each row of the cached database result into a
 * ShippingCost. save writes all fields through RecordWriter and keeps the returned id.
 * findOrCreateShipping returns the id of the first tariff named "Versand" for a company, and
 * creates one with zero gross and tax rate id 1 when none exists.
 */
package app.billing;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import Tools.QueryBuilder;

import app.invoice.ShippingUtils;
import app.actions.AppActions;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class ShippingCost
{
    public int id;
    public String company;
    public String tariffName;
    public BigDecimal weightFrom;
    public BigDecimal weightTo;
    /**
     * Net amount derived from gross and taxRateId on the first call to getNetAmount and kept after
     * that.
     */
    private BigDecimal cachedNet;
    public int taxRateId = 1;
    public BigDecimal gross;
    
    public ShippingCost()
    {
        this.gross = new BigDecimal(0);
    }
    
    public final int save()
    {
        RecordWriter writer = new RecordWriter(this.id, "R_LIEFERKOSTEN", "GEN_RECHNUNGSWESEN");
        
        writer.set("UNTERNEHMEN", this.company);
        writer.set("TARIFBEZEICHNUNG", this.tariffName);
        writer.set("GEWICHT_VON", this.weightFrom);
        writer.set("GEWICHT_BIS", this.weightTo);
        writer.set("ID_MWST_SATZ", this.taxRateId);
        writer.set("BRUTTO", this.gross);

        this.id = writer.save();
        
        return this.id;
    }
    
    /**
     * Both conditions use LIKE without regard to letter case. With several matches, the first
     * row's id is returned.
     */
    public static int findOrCreateShipping(String company, boolean vatIncluded)
    {
        QueryBuilder query = new QueryBuilder("R_LIEFERKOSTEN");
        query.caseInsensitive = true;
        query.addCondition("UNTERNEHMEN", "LIKE", company);
        query.addCondition("TARIFBEZEICHNUNG", "LIKE", "Versand");

        ArrayList shippingCosts = ShippingCost.queryShippingCosts(query.build());
        if(shippingCosts.isEmpty())
        {
            ShippingCost shipping = new ShippingCost();
            shipping.company = company;
            shipping.tariffName = "Versand";
            return shipping.save();
        }
        return ((ShippingCost) shippingCosts.get(0)).id;
    }
    
    /** Alle Versandarten, nach Unternehmen und Tarif sortiert. */
    public static ArrayList listAll()
    {
        return ShippingCost.queryShippingCosts("SELECT * FROM R_LIEFERKOSTEN ORDER BY UNTERNEHMEN, TARIFBEZEICHNUNG");
    }
    
    /**
     * Returns null when no row has the id, because get(0) on the empty list throws into the catch.
     */
    public static ShippingCost findById(int id)
    {
        try
        {
            String statement = "SELECT * FROM R_LIEFERKOSTEN WHERE ID=" + id;
            ArrayList costs = ShippingCost.queryShippingCosts(statement);
            return (ShippingCost) costs.get(0);
        }
        catch(Exception ex)
        {
            return null;
        }
    }
    
    private static ArrayList queryShippingCosts(String stmt)
    {
        QueryResult result = Main.getCachedDatabase();
        result.runStatement(stmt);
        
        ArrayList costs = new ArrayList();
        
        while(result.next2())
        {
            ShippingCost cost = new ShippingCost();
            cost.id = result.getIntValue("ID");
            cost.company = result.getText("UNTERNEHMEN");
            cost.tariffName =result.getText("TARIFBEZEICHNUNG");
            cost.gross = result.getBigDecimal("BRUTTO");
            cost.taxRateId = result.getIntValue("ID_MWST_SATZ");
            cost.weightFrom = result.getBigDecimal("GEWICHT_VON");
            cost.weightTo = result.getBigDecimal("GEWICHT_BIS");
            costs.add(cost);
        }
        
        return costs;
    }
    
    /**
     * Computed once from the rate for taxRateId. Later changes to gross or taxRateId do not change
     * the value returned.
     */
    public final BigDecimal getNetAmount()
    {
        if(this.cachedNet == null)
        {
            BigDecimal rate = ShippingUtils.getVatRate(this.taxRateId);
            this.cachedNet = ShippingUtils.grossToNet(this.gross, rate);
        }
        return this.cachedNet;
    } 
    
    @Override
    public final String toString()
    {
        String result = AppActions.joinNonEmpty(this.company, " - ", this.tariffName);
        
        // Without a usable company or tariff text, the fallback label is shown instead of null.
        if(result == null)
            result = "keine Angabe";
        
        return result;
    }
    
    public static ArrayList listCompanies()
    {
        QueryResult data = Main.getCachedDatabase();
        // Each company appears once; the statement has no ORDER BY, so the list follows whatever
        // order the database returns.
        data.runStatement("SELECT DISTINCT(UNTERNEHMEN) FROM R_LIEFERKOSTEN");
        ArrayList companies = new ArrayList();
        while(data.next2())
            companies.add(data.getText("UNTERNEHMEN"));
        return companies;
    }
}
