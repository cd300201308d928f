/*
 * Converts between numbers and text for the UI: parsing uses either a default-locale DecimalFormat
 * or a US-locale one, and formatting uses the default-locale one. Both formats are static and
 * shared, and each method sets the options it relies on just before use, so these settings persist
 * into later calls. A parse failure becomes null, zero or a caller-chosen fallback, depending on
 * the method.
 */
package Tools.files;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.text.JTextComponent;

import system.tools.TC;
import app.invoice.InvoiceSettings;

public final class NumberFormatter {

    private static DecimalFormat localFormat = (DecimalFormat) DecimalFormat.getInstance();
    private static DecimalFormat usFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);

    /*
     * Převede objekt na decimální číslo
     */
    public static BigDecimal parseDecimal(Object o, int def, boolean nullsAllowed) {

        // Text components are read through their text; any other object goes through
        // String.valueOf, so null becomes "null" and fails to parse. On failure the result is
        // zero, unless nullsAllowed is true, in which case null is returned.
        if (o instanceof JTextComponent) {
            o = ((JTextComponent) o).getText();
        }

        BigDecimal ret;
        if ((ret = parseBigDecimal(String.valueOf(o))) == null && !nullsAllowed) {
            return new BigDecimal(0);
        }
        return ret;
    }

    /* 
     *Převede řetězec jako BigDecimal respektuje systemové nastavení desetinné čárky
     */
    private static BigDecimal parseBigDecimal(String str) {

        // Parses in the default locale's notation and stops at the first character it cannot use,
        // so "12abc" gives 12. A failure at the first character yields null.
        localFormat.setParseBigDecimal(true);

        try {
            return (BigDecimal) localFormat.parseObject(str);
        } catch (ParseException ex) {
            return null;
        }
    }

    /*
     * Vrátí desetinné číslo
     */
    public static double toDouble(Object o) {
        // Unparseable input gives 0.0.
        return parseDecimal(o, -1, false).doubleValue();
    }

    /*
     * Vrátí řetězec s neměnnám počtem desetinnách míst
     */
    public static String formatFixed(Object value, int decimals) {
        return format(value, decimals, decimals);
    }

    /*
     * Vrátí zafixované absolutní číslo s postfixem H nebo S
     */
    public static String formatSigned(BigDecimal value) {

        // For example, -5 gives "5.00 H" and 0 gives "0.00" with no suffix; separators follow the
        // default locale.
        String ret = format(value.abs(), 2, 2);

        if (value.signum() < 0) {
            ret += " H";
        } else if (value.signum() > 0) {
            ret += " S";
        }

        return ret;
    }

    public static String formatOrEmpty(BigDecimal value, int def, boolean allowEmpty) {

        // Only a zero value with allowEmpty set returns an empty string; null still yields null
        // from format.
        if (allowEmpty && value != null && value.signum() == 0) {
            return new String();
        }

        return format(value, 2, 2);
    }
    /*
     * Vrátí formátovaný řetězec 
     */

    public static String format(Object value, int minDecimals, int maxDecimals) {

        if (value == null) {
            return null;
        } else if (value instanceof Double && Double.isNaN((Double) value)) {
            return "-";
        }

        try {
            // When both bounds are non-negative they fix the digit range, so 2.5 with (2, 2) gives
            // 2.50. Any negative bound switches to 0 to 10 digits with HALF_UP rounding.
            if (minDecimals >= 0 && maxDecimals >= 0) {
                localFormat.setMinimumFractionDigits(minDecimals);
                localFormat.setMaximumFractionDigits(maxDecimals);
            } else {
                localFormat.setMinimumFractionDigits(0);
                localFormat.setMaximumFractionDigits(10);
                // The HALF_UP rounding mode stays on the shared format for all later calls.
                localFormat.setRoundingMode(RoundingMode.HALF_UP);
            }

            return localFormat.format(value);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Formátuje částku v nastavené měně
     */
    public static String formatCurrency(Number value) {
        return TC.toStringCurrency(value, InvoiceSettings.getCurrency());
    }

    /**
     * Vrátí procentuální hodnotu
     */
    public static String formatPercent(Object value, int decimals) {

        String ret;
        // For example, 12.345 with decimals 1 gives "12.3 %"; a null or non-numeric value gives
        // null.
        if ((ret = format(value, 0, decimals)) != null) {
            return ret + " %";
        }
        return null;
    }

    /**
     * Převede na celé číslo
     */
    public static int toInt(Object value) {
        // Unparseable input gives 0, and intValue truncates, so 2.9 becomes 2.
        return parseDecimal(value, -1, false).intValue();
    }

    /**
     * Převede řetězec na double
     */
    public static double parseDouble(String val) {

        // Uses US notation regardless of locale, so "1,234.5" gives 1234.5; a parse failure leaves
        // 0.
        double ret = 0;

        try {
            ret = usFormat.parse(val).doubleValue();
        } catch (ParseException ex) {
        }

        return ret;
    }

    /**
     * Převede řetězec na BigDecimal
     */
    public static BigDecimal parseBigDecimal(String val, boolean isZeroAllowed) {

        // A ParseException yields null. A null string yields zero when isZeroAllowed is true,
        // otherwise null.
        usFormat.setParseBigDecimal(true);

        try {
            return (BigDecimal) usFormat.parseObject(val);
        } catch (ParseException ex) {
        } catch (java.lang.NullPointerException ex) {
            if(isZeroAllowed) {
                return new BigDecimal(0);
            }
        }

        return null;
    }

    /**
     * Vytvoří reprezentaci velikosti souboru a vrátí jako řetězec
     */
    public static String formatFileSize(long size) {
        return TC.toStringFileSize(size);
    }

    public static boolean isEqual(BigDecimal x, BigDecimal y) {

        // compareTo ignores scale, so 1.0 and 1.00 are equal. Two nulls are equal; one null
        // against a value is not.
        if (x == null && y == null) {
            return true;
        } else if (x != null && y != null) {
            if (x.compareTo(y) == 0) {
                return true;
            }
        }

        return false;
    }

    public static boolean isEqual(BigDecimal vx, int iy) {
        return isEqual(vx, new BigDecimal(iy));
    }

    public static String leadingZeros(int val, int size) {
        return TC.toStringLeadingZeros(val, size);
    }
}
