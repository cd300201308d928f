/* Stand-in for iText 7 (AGPL, not used here): a length in points or percent, doing its work with OpenPDF (com.lowagie.text). */
package com.itextpdf.layout.property;

/** Längenangabe in Punkten oder Prozent. */
public class UnitValue {

    public static final int POINT = 1;
    public static final int PERCENT = 2;

    private final int unitType;
    private final float value;

    public UnitValue(int unitType, float value) {
        this.unitType = unitType;
        this.value = value;
    }

    public int getUnitType() {
        return unitType;
    }

    public float getValue() {
        return value;
    }
}
