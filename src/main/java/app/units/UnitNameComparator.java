/*
 * Orders unit picker entries alphabetically by their text, ignoring case, for getUnitList.
 */
package app.units;

import app.modules.ComboBoxUtil;

import java.util.Comparator;

final class UnitNameComparator implements Comparator {
  UnitNameComparator() {}
  
  @Override
  public int compare(Object pO1, Object pO2) {
    // If either object is not a ComboBoxUtil, the pair compares as equal.
    if ((pO1 instanceof ComboBoxUtil)) {
      if ((pO2 instanceof ComboBoxUtil)) {
        ComboBoxUtil cp1 = (ComboBoxUtil)pO1;
        ComboBoxUtil cp2 = (ComboBoxUtil)pO2;
        return cp1.text.compareToIgnoreCase(cp2.text);
      }
    }
    return 0;
  }
}
