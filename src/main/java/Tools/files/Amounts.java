/*
 * Holds four BigDecimal totals (sum, base, net, margin), each starting at zero, and offers a
 * completeness check and a compact text form.
 */
package Tools.files;

import java.math.BigDecimal;

public final class Amounts {

    public BigDecimal sum = new BigDecimal(0);
    public BigDecimal base = new BigDecimal(0);
    public BigDecimal net = new BigDecimal(0);
    public BigDecimal margin = new BigDecimal(0);

    public Amounts(TaxSummary summary) {
    }

    /**
     * Only base, net and sum have to be non-null; margin is not checked.
     */
    public final boolean isComplete() {
        if (sum == null || base == null || net == null) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return "B=" + base + " N=" + net + " M=" + margin + " S=" + sum;
    }

}
