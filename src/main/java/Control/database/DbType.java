package Control.database;

/** Art der Datenbank hinter einer Verbindung (Firebird = Programmdatenbank, MySQL = Verwaltungsdatenbank). */
public enum DbType {
    FIREBIRD,
    MYSQL
}
