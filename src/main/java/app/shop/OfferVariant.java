/*
 * Holds one variant of an offer and ties it to its database table through ClubRecord. loadById
 * reads a single row by id using aliased column names. loadWithAccess writes the fields through a
 * RecordWriter on the given connection and keeps the id that save returns in subId. toString
 * supplies the combo-box label of name and price.
 */
package app.shop;

import java.math.BigDecimal;

import Control.database.QueryResult;
import Control.database.RecordWriter;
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
		String sql = "SELECT ID AS SUB_ID, ID_ANGEBOT AS OFFER_ID, BEZEICHNUNG AS NAME, PREIS AS PRICE, PROGRAM AS EXTRA FROM shop_angebote_sub WHERE ID="+id;
		System.err.println(sql);
		
		try {
			// Any exception, including an empty result where get(0) fails, gives null instead of a
			// variant.
			return (OfferVariant) ClubRecord.queryRecords(DbConnectionConf.getDbAccess(MysqlDbConf.class), sql, OfferVariant.class).get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/** Speichert die Variante über den Zugang: neu oder als die geladene Zeile */
	public final void loadWithAccess(QueryResult db) {
		RecordWriter writer = new RecordWriter(subId, getTableName());
		writer.set("ID_ANGEBOT", offerId);
		writer.set("BEZEICHNUNG", name);
		writer.set("PROGRAM", extra);
		writer.set("PREIS", price);
		writer.setConnection(db);
		// subId passed to the writer selects the row, and the returned id replaces it, so a newly
		// written row's id is kept on the object.
		subId = writer.save();
	}
}
