package Tools.content.alias;

import Control.Main;
import Control.database.QueryResult;

import java.util.ArrayList;

/**
 * Alias-Definition (Tabelle ALIAS_DEFINITIONEN): ein weiterer Name, den ein Modul für die Datensätze eines Typs
 * führt, z.B. eine zweite Bezeichnung der Objekte einer Sammlung.
 */
public final class AliasDefinition {

    public int id;
    public String name;

    /**
     * @param kind   Art der Alias-Werte
     * @param module Modul, zu dem die Definition gehört
     * @param typeId Typ der Datensätze (z.B. Sammlungs-Typ)
     * @return die Definitionen ({@link AliasDefinition}) des Typs
     */
    public static ArrayList loadForType(int kind, int module, int typeId) {
        ArrayList definitions = new ArrayList();
        QueryResult db = Main.getCachedDatabase();
        db.runStatement("SELECT ID, NAME FROM ALIAS_DEFINITIONEN WHERE ART=" + kind + " AND MODUL=" + module
                + " AND ID_TYP=" + typeId + " ORDER BY NAME");
        while (db.next2()) {
            AliasDefinition definition = new AliasDefinition();
            definition.id = db.getIntValue("ID");
            definition.name = db.getText("NAME");
            definitions.add(definition);
        }
        return definitions;
    }
}
