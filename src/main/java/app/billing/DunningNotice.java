/*
 * Reads and writes dunning notices in table R_MAHNUNG, and keeps the text templates for each level
 * as TextModule records. The static finders build SQL for a notice id or a document id and hand it
 * to queryNotices, which turns each row of the shared cached database result into a DunningNotice.
 * getLevelLabel chains getHighestLevel and findLevelTemplate. setLevelText stores the template
 * that findLevelTemplate looks up, and both get the template name from buildLevelLabel, so lookup
 * and storage use the same key.
 */
package app.billing;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public final class DunningNotice
{
    public int id;
    public int documentId;
    public int level;
    public BigDecimal fee;
    public Calendar date;
    
    /**
     * Returns null when no row has this id: get(0) on the empty list throws, and the catch turns
     * that into null.
     */
    public static DunningNotice findById(int id)
    {
        try
        {
            String statement = "SELECT * FROM R_MAHNUNG WHERE ID=" + id;
            ArrayList notices = DunningNotice.queryNotices(statement);
            return (DunningNotice) notices.get(0);
        }
        catch(Exception ex)
        {
            return null;
        }
    }
    
    /** Speichert die Mahnung in R_MAHNUNG und liefert ihre ID. */
    public int save()
    {
        RecordWriter writer = new RecordWriter(id, "R_MAHNUNG", "GEN_RECHNUNGSWESEN");
        writer.set("ID_DOKUMENT", documentId);
        writer.set("STUFE", level);
        writer.set("DATUM", date);
        // A null fee is written as zero, so sumFees adds 0 for this notice.
        writer.set("GEBUEHR", fee == null ? BigDecimal.ZERO : fee);
        id = writer.save();
        return id;
    }

    /**
     * SUM over no matching rows gives SQL NULL, which the loop skips, so a document without
     * notices yields 0.
     */
    public static BigDecimal sumFees(int documentId)
    {
        BigDecimal result;
        QueryResult data = Main.getCachedDatabase();
        data.runStatement("SELECT SUM(GEBUEHR) AS SUMME FROM R_MAHNUNG WHERE ID_DOKUMENT=" + documentId);
        while(data.next2())
        {
            if((result = data.getBigDecimal("SUMME")) != null)
                return result;
        }
        return new BigDecimal(0);
    }
    
    private static ArrayList queryNotices(String stmt)
    {
        QueryResult data = Main.getCachedDatabase();
        data.runStatement(stmt);
        ArrayList notices = new ArrayList();
        while(data.next2())
        {
            DunningNotice notice = new DunningNotice();
            notice.id = data.getIntValue("ID");
            notice.documentId = data.getIntValue("ID_DOKUMENT");
            notice.fee = data.getBigDecimal("GEBUEHR");
            notice.date = data.getCalendarDate("DATUM");
            notice.level = data.getIntValue("STUFE");
            notices.add(notice);
        }
        return notices;
    }
    
    /**
     * Yields 0 when the document has no notice; otherwise the descending order puts the highest
     * level in the first row.
     */
    public static int getHighestLevel(int documentId)
    {
        QueryResult data = Main.getCachedDatabase();
        data.runStatement("SELECT FIRST 1 STUFE FROM R_MAHNUNG WHERE ID_DOKUMENT=" + documentId + " ORDER BY STUFE DESC");

        if(data.next2())
            return data.getIntValue("STUFE");
        
        return 0;
    }
    
    public static DunningNotice findLatest(int documentId)
    {
        // Picks the highest level and, among notices of that level, the newest date; returns null
        // when the document has none.
        String statement = "SELECT FIRST 1 * FROM R_MAHNUNG WHERE ID_DOKUMENT=" + documentId + " ORDER BY STUFE DESC, DATUM DESC";
        System.out.println(statement);
        try
        {
            ArrayList notices = DunningNotice.queryNotices(statement);
            return (DunningNotice) notices.get(0);
        }
        catch(Exception ex)
        {
            return null;
        }
    }
    
    /**
     * Returns null when no template is stored for the document's highest level, including level 0
     * for a document without notices.
     */
    public static String getLevelLabel(int documentId, boolean especially)
    {
        String result = null;
        int level = DunningNotice.getHighestLevel(documentId);
        TextModule moduleExists = DunningNotice.findLevelTemplate(level, especially);
        if(moduleExists != null)
            result = moduleExists.text;
        return result;
    }
    
    public static TextModule findLevelTemplate(int level, boolean especially)
    {
        TextModule module = TextModule.findByName(DunningNotice.buildLevelLabel(level, especially));
        return module;
    }
    
    /**
     * For level 2 with especially true the name is "Mahnstufe 2  oben". It has two blanks because
     * the prefix ends in one and the suffix starts with one, and both lookup and storage rely on
     * this exact form.
     */
    private static String buildLevelLabel(int level, boolean especially)
    {
        String label = "Mahnstufe " + level + " ";
        
        if(especially)
            label += " oben";
        else
            label += " unten";
        
        return label;
    }
    
    /**
     * Updates the existing template for the level, or creates one. The name is set in both cases,
     * so a new record gets the key that findLevelTemplate searches for.
     */
    public static void setLevelText(int level, boolean especially, String text)
    {
        TextModule module = DunningNotice.findLevelTemplate(level, especially);
        
        if(module == null)
            module = new TextModule();
        
        module.name = DunningNotice.buildLevelLabel(level, especially);
        module.text = text;
        module.save();
    }
}
