package app.contacts;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import app.actions.AppActions;

import java.util.ArrayList;

import javax.swing.JCheckBox;

/** Kontaktgruppe: Eintrag "Gruppe" in KONTAKT_COMBOS, einem Kontakt über KONTAKT_GRUPPE zugeordnet. */
public final class ContactGroup
{
    public int groupId;
    public String name;

    /** Kontakt, zu dem {@link #selected} gilt (nur bei {@link #listWithSelection}) */
    public int contactId;
    public boolean selected;

    public static ArrayList listByContact( int contactId )
    {
        return query( "SELECT c.id, c.val FROM KONTAKT_GRUPPE g JOIN KONTAKT_COMBOS c ON c.id=g.id_gruppe"
                + " WHERE g.id_kontakt=" + contactId + " ORDER BY c.val" );
    }

    /** Alle vorhandenen Gruppen, nach Namen sortiert. */
    public static ArrayList<ContactGroup> listAll()
    {
        return query( "SELECT id, val FROM KONTAKT_COMBOS WHERE comboname='Gruppe' ORDER BY val" );
    }

    /** Alle Gruppen; {@link #selected} sagt, ob der Kontakt ihr angehört. */
    public static ArrayList<ContactGroup> listWithSelection( int contactId )
    {
        ArrayList<ContactGroup> groups = listAll();
        ArrayList assigned = new ArrayList();

        for( Object group : listByContact( contactId ) )
            assigned.add( ((ContactGroup)group).groupId );

        for( ContactGroup group : groups )
        {
            group.contactId = contactId;
            group.selected = assigned.contains( group.groupId );
        }

        return groups;
    }

    private static ArrayList query( String sql )
    {
        QueryResult db = Main.getCachedDatabase();
        db.runStatement( sql );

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

    /** Ordnet den Kontakt der Gruppe zu (nur einmal). */
    public static void assign( int contactId, int groupId )
    {
        if( AppActions.countRows( null, "SELECT COUNT(*) FROM KONTAKT_GRUPPE WHERE id_kontakt=" + contactId + " AND id_gruppe=" + groupId ) > 0 )
            return;

        RecordWriter saver = new RecordWriter( 0, "KONTAKT_GRUPPE" );
        saver.set( "id_kontakt", contactId );
        saver.set( "id_gruppe", groupId );
        saver.save();
    }

    /** Nimmt den Kontakt aus der Gruppe. */
    public static void unassign( int contactId, int groupId )
    {
        Main.getCachedDatabase().runStatement( "DELETE FROM KONTAKT_GRUPPE WHERE id_kontakt=" + contactId + " AND id_gruppe=" + groupId );
    }

    /** Auswahlfeld mit dem Gruppennamen; An- und Abwählen ordnet den Kontakt sofort zu bzw. nimmt ihn heraus. */
    public JCheckBox getCheckBox()
    {
        JCheckBox box = new JCheckBox( this.name, this.selected );

        box.addActionListener( e -> {
            this.selected = box.isSelected();

            if( this.selected )
                assign( this.contactId, this.groupId );
            else
                unassign( this.contactId, this.groupId );
        } );

        return box;
    }

    @Override
    public String toString()
    {
        return this.name;
    }
}
