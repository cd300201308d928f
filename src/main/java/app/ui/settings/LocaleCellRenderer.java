/*
 * Shows Locale entries by display name and any other value, such as the system choice string, via
 * String.valueOf.
 */
package app.ui.settings;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

final class LocaleCellRenderer extends DefaultListCellRenderer {
   LocaleCellRenderer(GlobalSettingsPanel owner) {
   }

   public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // The super call sets default colors and selection highlight; only the text is replaced
      // afterwards.
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value instanceof Locale) {
         this.setText(((Locale)value).getDisplayName());
      } else {
         this.setText(String.valueOf(value));
      }

      return this;
   }
}
