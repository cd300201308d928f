package app.modules;

/** Basis der Datensatz-Klassen: ID der Zeile in der Datenbank (&lt;= 0: noch nicht gespeichert). */
public abstract class DbRecord {

    public int id;
}
