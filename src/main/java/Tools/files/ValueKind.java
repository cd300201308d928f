/*
 * Value categories for SaveStatement.setValue; only DATUM triggers Calendar-to-date-text
 * conversion.
 */
package Tools.files;

public enum ValueKind {

    STANDARD, DATUM, TIMESTAMP, TIME

}
