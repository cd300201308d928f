package Tools.dialogs;

import java.util.List;

/**
 * Auswahl einer Artikel-Variante (ein {@link SelectionDialog} über den Varianten eines Artikels).
 */
public final class VariantChooser extends SelectionDialog {

    public VariantChooser(String title, List variants) {
        super(title, variants);
    }

}
