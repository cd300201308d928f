package app.contacts;

import Control.Main;
import Control.database.QueryResult;

import java.util.ArrayList;

/** Kontaktgruppe: Eintrag "Gruppe" in KONTAKT_COMBOS, einem Kontakt über KONTAKT_GRUPPE zugeordnet. */
public final class ContactGroup
{
    public int groupId;
    public String name;

    public static ArrayList listByContact( int contactId )
    {
        QueryResult db = Main.getCachedDatabase();
        db.runStatement( "SELECT c.id, c.val FROM KONTAKT_GRUPPE g JOIN KONTAKT_COMBOS c ON c.id=g.id_gruppe"
                + " WHERE g.id_kontakt=" + contactId + " ORDER BY c.val" );

        ArrayList groups = new ArrayList();

        while( db.next2() )
        {
            ContactGroup group = new ContactGroup();
            group.groupId = db.getIntValue( "id" );
            group.name = db.getText( "val" );
            groups.add( group );
        }

        return groups;
    }

    @Override
    public String toString()
    {
        return this.name;
    }
}
