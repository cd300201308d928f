/*
 * Holds one loan of an item, stored in C_VERLEIH with the borrower's name, start and end dates and
 * remarks; save inserts or updates the row and keeps the id the record reports.
 */
package app.model2;

import Control.Main;
import Control.database.DbRecord;
import Control.database.QueryResult;

import java.util.Calendar;

public final class Loan
{
    public int id;
    public int itemId;
    public String name;
    public Calendar from;
    public Calendar until;
    public String remarks;

    public Loan()
    {
        this.name = new String();
        this.remarks = new String();
    }

    public final void save()
    {
        QueryResult database = Main.getCachedDatabase();
        DbRecord record = new DbRecord();
        // Any non-positive id is normalized to -1 before being passed to setTable; the id read
        // back afterwards lets a later save target the same row.
        if (this.id <= 0) {
            this.id = -1;
        }
        record.setTable("C_VERLEIH", this.id);
        record.setInt("ID_ITEM", this.itemId);
        record.setString("NAME", this.name);
        record.setDate("VON", this.from);
        record.setDate("BIS", this.until);
        record.setString("BEMERKUNGEN", this.remarks);
        record.prepare();
        database.executeCommand(record);
        this.id = record.getId();
    }
}
