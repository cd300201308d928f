package Tools.files;

import java.math.BigDecimal;
import java.util.ArrayList;

/** Steuerzeile eines Belegs: Steuersatz, Bemessungsgrundlage (netto) und Steuerbetrag. */
public final class TaxAmount {

    public final BigDecimal rate;
    public final BigDecimal base;
    public final BigDecimal amount;

    public TaxAmount(Amounts row) {
        rate = row.sum;
        base = row.net;
        amount = row.margin;
    }

    /** Wandelt die Summenzeilen einer TaxSummary in Steuerzeilen um. */
    public static ArrayList fromRows(ArrayList rows) {
        ArrayList list = new ArrayList();
        for (Object row : rows) list.add(new TaxAmount((Amounts) row));
        return list;
    }
}
