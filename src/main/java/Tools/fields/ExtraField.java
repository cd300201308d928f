package Tools.fields;

/**
 * Treffer einer Suche in den eigenen Feldern: liefert die ID des gefundenen Datensatzes.
 */
public interface ExtraField
{
    int getId();
}
