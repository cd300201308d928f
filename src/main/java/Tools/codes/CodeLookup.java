package Tools.codes;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import app.modules.ComboBoxUtil;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import system.tools.TString;

/**
 * Nachschlagelisten (R_COMBOS): benannte Einträge je Liste (z.B. "Bearbeiter", "Kfz-Hersteller"),
 * optional einem übergeordneten Eintrag (z.B. Modell zum Hersteller) und einem Untertyp zugeordnet.
 */
public final class CodeLookup
{
    private CodeLookup()
    {
    }

    /** Name des Eintrags id, mit withParent samt dem Namen des übergeordneten Eintrags davor; leer, wenn unbekannt. */
    public static String getName( int id, boolean withParent )
    {
        if( id <= 0 )
            return new String();

        QueryResult db = Main.getCachedDatabase();
        db.runStatement( "SELECT val, id_parent FROM R_COMBOS WHERE id=" + id );

        if( db.next2() == false )
            return new String();

        String name = db.getText( "val" );
        int parentId = db.getIntValue( "id_parent" );

        if( withParent && (parentId > 0) )
            name = TString.concat( getName( parentId, true ), " ", name, new String() );

        return (name == null) ? new String() : name.trim();
    }

    /** Füllt die Auswahl mit den Einträgen der Liste als {@link ComboBoxUtil}, davor firstText mit der ID -1 (wenn gesetzt). */
    public static void fillLookup( JComboBox comboBox, String list, int parentId, int type, String firstText )
    {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        if( firstText != null )
            model.addElement( new ComboBoxUtil( -1, firstText ) );

        QueryResult db = Main.getCachedDatabase();
        db.runStatement( "SELECT id, val FROM R_COMBOS WHERE comboname='" + QueryResult.escape( list ) + "'"
                + " AND COALESCE(id_parent, 0)=" + parentId + " AND COALESCE(typ, 0)=" + type + " ORDER BY val" );

        while( db.next2() )
            model.addElement( new ComboBoxUtil( db.getIntValue( "id" ), db.getText( "val" ) ) );

        comboBox.setModel( model );
    }

    /**
     * ID des Eintrags name (ohne Groß-/Kleinschreibung) in der Liste list unter parentId und type;
     * fehlt er, wird er mit create angelegt, sonst 0 geliefert.
     */
    public static int findCode( String name, String list, int parentId, int type, boolean create )
    {
        if( TString.isEmpty( name ) )
            return 0;

        name = name.trim();
        QueryResult db = Main.getCachedDatabase();
        db.runStatement( "SELECT id FROM R_COMBOS WHERE comboname='" + QueryResult.escape( list ) + "'"
                + " AND COALESCE(id_parent, 0)=" + parentId + " AND COALESCE(typ, 0)=" + type
                + " AND UPPER(val)=UPPER('" + QueryResult.escape( name ) + "') ORDER BY id" );

        if( db.next2() )
            return db.getIntValue( "id" );

        if( create == false )
            return 0;

        RecordWriter saver = new RecordWriter( 0, "R_COMBOS" );
        saver.set( "comboname", list );
        saver.set( "id_parent", parentId, true );
        saver.set( "typ", type );
        saver.set( "val", name );
        return saver.save();
    }
}
