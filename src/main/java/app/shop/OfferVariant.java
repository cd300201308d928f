package app.shop;

import java.math.BigDecimal;

import data.club.ClubRecord;
import app.db.DbConnectionConf;
import app.db.MysqlDbConf;

import system.tools.TC;

/**
 * Eine Variante eines Angebots aus der Tabelle shop_angebote_sub.
 */
public class OfferVariant extends ClubRecord
{
	public int subId;
	public int offerId;
	public BigDecimal price;
	public String name;
	public String extra;
	
	@Override
	public final String getTableName() {
		return "shop_angebote_sub";
	}

	public String toString() {
		return name+" ("+TC.toString(price, 2)+" Euro)";
	}

	public static OfferVariant loadById(int id) {
		String sql = "SELECT * FROM shop_angebote_sub WHERE ID="+id;
		System.err.println(sql);
		
		try {
			return (OfferVariant) ClubRecord.queryRecords(DbConnectionConf.getDbAccess(MysqlDbConf.class), sql, OfferVariant.class).get(0);
		} catch (Exception e) {
			return null;
		}
	}
}
