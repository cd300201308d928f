package system.tools;

import java.util.Collection;

/**
 * Null-sichere Hilfen fuer Listen.
 */
public final class TList {

    private TList() {
    }

    /** <code>true</code>, wenn die Liste fehlt oder leer ist. */
    public static boolean isEmpty(Collection list) {
        return list == null || list.isEmpty();
    }

    /** Gegenteil von {@link #isEmpty(Collection)}. */
    public static boolean isSet(Collection list) {
        return !isEmpty(list);
    }

    /**
     * Verbindet die Elemente (als Text) mit einem Trenner.
     *
     * @param skipEmpty leere Elemente auslassen; bleibt nichts uebrig, ist das Ergebnis <code>null</code>
     */
    public static String listToString(Collection list, String delimiter, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        if (list != null) {
            for (Object o : list) {
                String s = o == null ? null : o.toString();
                if (skipEmpty && TString.isEmpty(s)) {
                    continue;
                }
                if (!first) {
                    sb.append(delimiter);
                }
                sb.append(s == null ? "" : s);
                first = false;
            }
        }
        return first && skipEmpty ? null : sb.toString();
    }

    /** Die UUIDs der Datensaetze (Eintraege ohne UUID entfallen). */
    public static java.util.ArrayList<java.util.UUID> toUuidList(Collection<? extends system.db.DbObjectUuid> list) {
        java.util.ArrayList<java.util.UUID> uuids = new java.util.ArrayList<>();
        if (list != null) {
            for (system.db.DbObjectUuid record : list) {
                if (record != null && record.uuid != null) {
                    uuids.add(record.uuid);
                }
            }
        }
        return uuids;
    }
}
