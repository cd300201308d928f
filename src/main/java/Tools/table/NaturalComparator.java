/*
 * Compares two values by their toString text, with null treated as the empty string. It walks both
 * strings at once and compares runs of digits by their numeric value and any other characters one
 * at a time without regard to case. When one string runs out, the string with less left over sorts
 * first.
 */
package Tools.table;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Sortiert Texte "natürlich": Ziffernfolgen nach ihrem Zahlenwert (RE-9 vor RE-10), sonst ohne Groß-/Kleinschreibung.
 */
public final class NaturalComparator implements Comparator<Object> {

    /**
     * The comparator holds no state, so one shared instance serves every caller.
     */
    private static final NaturalComparator INSTANCE = new NaturalComparator();

    public static Comparator<Object> getComparator() {
        return INSTANCE;
    }

    @Override
    public int compare(Object o1, Object o2) {
        String a = o1 == null ? "" : o1.toString();
        String b = o2 == null ? "" : o2.toString();
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            // Both sides are at a digit, so whole digit runs are compared as BigInteger values,
            // with no length limit and no overflow. For example, "RE-9" and "RE-10" match up to
            // the dash, and then 9 < 10, so "RE-9" sorts first. The runs "007" and "7" compare
            // equal, and the scan continues after them.
            if (Character.isDigit(a.charAt(i)) && Character.isDigit(b.charAt(j))) {
                int endA = digitsEnd(a, i);
                int endB = digitsEnd(b, j);
                int result = new BigInteger(a.substring(i, endA)).compareTo(new BigInteger(b.substring(j, endB)));
                if (result != 0) {
                    return result;
                }
                i = endA;
                j = endB;
            } else {
                int result = Character.compare(Character.toLowerCase(a.charAt(i)), Character.toLowerCase(b.charAt(j)));
                if (result != 0) {
                    return result;
                }
                i++;
                j++;
            }
        }
        // Whatever is left decides the result: "abc" against "abcd" leaves 0 against 1 characters,
        // so "abc" sorts first, while "07" against "7" leaves 0 against 0 and gives equality.
        return Integer.compare(a.length() - i, b.length() - j);
    }

    private static int digitsEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }
}
