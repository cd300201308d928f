package Tools.dialogs;

import java.util.List;

/**
 * Kurzform des {@link SelectionDialog}: wählt einen Eintrag aus einer Liste.
 */
public final class ListDialog {

    private ListDialog() {
    }

    /** Zeigt die Liste; liefert den gewählten Eintrag oder null bei Abbruch. */
    public static Object choose(String title, List items) {
        return new SelectionDialog(title, items).select();
    }

}
