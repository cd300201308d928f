/*
 * Settings form for global options: live search while typing, menu animation, table info window,
 * number and date locale, and Substance skin. The constructor only builds three titled sections
 * and wires the buttons. load() then fills the skin and locale lists and copies current values
 * from SkinManager, Settings and AppStartup into the widgets, and save() writes them back. The
 * skin box and apply button are package-visible because ApplySettingsListener and
 * ResetDefaultsListener reach them directly, so a reset applies the default skin at once without
 * storing it.
 */
package app.ui.settings;

import Control.AppConfig;
import Control.AppStartup;
import Control.SkinManager;
import Control.database.Settings;

import Layouts.FormularLayout;
import org.jdesktop.swingx.VerticalLayout;

import Tools.dialogs.BaseForm;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.pushingpixels.substance.api.SubstanceCortex;
import org.pushingpixels.substance.api.skin.SkinInfo;

import system.tools.TString;

public final class GlobalSettingsPanel extends BaseForm {
   private JButton helpButton;
   private JButton resetButton;
   /**
    * Read by ResetDefaultsListener, which clicks it from code after selecting the default skin.
    */
   JButton applyButton;
   private JComboBox localeBox;
   /**
    * Holds skin display names as strings once load() has run; save() and ApplySettingsListener
    * read its selection.
    */
   JComboBox skinBox;
   private JCheckBox liveSearchCheck;
   private JCheckBox infoWindowCheck;
   private JCheckBox menuAnimationCheck;
   private JLabel localeCaptionLabel;
   private JLabel hintLabel;
   private JLabel restartNoteLabel;
   private JPanel localePanel;
   private JPanel appearancePanel;
   private JPanel generalPanel;
   private JLabel restartHintLabel;
   private JLabel selectionLabel;
   private JLabel skinLabel;
   private JLabel fontSizeLabel;
   private JLabel systemLocaleLabel;

   public GlobalSettingsPanel() {
      GlobalSettingsPanel form = this;
      this.generalPanel = new JPanel();
      form.liveSearchCheck = new JCheckBox();
      form.restartHintLabel = new JLabel();
      form.menuAnimationCheck = new JCheckBox();
      form.infoWindowCheck = new JCheckBox();
      form.localePanel = new JPanel();
      form.systemLocaleLabel = new JLabel();
      form.localeCaptionLabel = new JLabel();
      form.selectionLabel = new JLabel();
      form.localeBox = new JComboBox();
      form.hintLabel = new JLabel();
      form.restartNoteLabel = new JLabel();
      form.appearancePanel = new JPanel();
      form.fontSizeLabel = new JLabel();
      form.helpButton = new JButton();
      form.skinLabel = new JLabel();
      form.skinBox = new JComboBox();
      form.resetButton = new JButton();
      form.applyButton = new JButton();
      VerticalLayout mainLayout;
      (mainLayout = new VerticalLayout()).setGap(20);
      form.setLayout(mainLayout);
      form.generalPanel.setBorder(BorderFactory.createTitledBorder("Einstellungen"));
      form.generalPanel.setPreferredSize(new Dimension(317, 170));
      VerticalLayout generalLayout;
      (generalLayout = new VerticalLayout()).setGap(10);
      form.generalPanel.setLayout(generalLayout);
      form.liveSearchCheck.setText("<html>Suche bereits beim Tippen aktualisieren (bei sehr großen Datenbeständen oder<br>in der Netzwerkversion mit langsamer Verbindung bzw. über Internet sollte diese Funktion deaktiviert werden)</html>");
      form.generalPanel.add(form.liveSearchCheck);
      // Style 2 is Font.ITALIC, setting the restart notice apart as secondary text.
      form.restartHintLabel.setFont(new Font("Tahoma", 2, 11));
      form.restartHintLabel.setText("die Änderungen folgender Einstellungen wirken sich erst ab dem nächsten Programmstart aus");
      form.generalPanel.add(form.restartHintLabel);
      form.menuAnimationCheck.setText("Menü-Animation");
      // Empty borders and no focus keep these two checkboxes flush and out of keyboard focus
      // traversal.
      form.menuAnimationCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      form.menuAnimationCheck.setFocusable(false);
      form.generalPanel.add(form.menuAnimationCheck);
      // Starts checked; load() overwrites this from SkinManager, or clears it in info mode.
      form.infoWindowCheck.setSelected(true);
      form.infoWindowCheck.setText("Info-Fenster bei Mausbewegung über eine Tabelle anzeigen");
      form.infoWindowCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      form.infoWindowCheck.setFocusable(false);
      form.generalPanel.add(form.infoWindowCheck);
      form.add(form.generalPanel);
      form.localePanel.setBorder(BorderFactory.createTitledBorder("Spracheinstellungen (Beeinflusst die Darstellung von Zahlen und Datumsangaben)"));
      form.localePanel.setPreferredSize(new Dimension(587, 160));
      FormularLayout localeLayout;
      (localeLayout = new FormularLayout()).setRowHeight(25);
      localeLayout.setLabelWidth(160);
      form.localePanel.setLayout(localeLayout);
      // Alignment 4 is SwingConstants.RIGHT, pushing captions against their fields.
      form.systemLocaleLabel.setHorizontalAlignment(4);
      form.systemLocaleLabel.setText("System-Einstellung");
      form.localePanel.add(form.systemLocaleLabel);
      form.localeCaptionLabel.setText("Locale");
      form.localePanel.add(form.localeCaptionLabel);
      form.selectionLabel.setHorizontalAlignment(4);
      form.selectionLabel.setText("Auswahl");
      form.localePanel.add(form.selectionLabel);
      form.localePanel.add(form.localeBox);
      form.hintLabel.setFont(new Font("Tahoma", 2, 11));
      form.hintLabel.setHorizontalAlignment(4);
      form.hintLabel.setText("Hinweis:");
      form.localePanel.add(form.hintLabel);
      // Style 3 is bold plus italic, so the restart note stands out more than the hint caption.
      form.restartNoteLabel.setFont(new Font("Tahoma", 3, 11));
      form.restartNoteLabel.setText("Änderung wird erst nach Neustart aktiv");
      form.localePanel.add(form.restartNoteLabel);
      form.add(form.localePanel);
      form.appearancePanel.setBorder(BorderFactory.createTitledBorder("Aussehen der Oberfläche"));
      form.appearancePanel.setPreferredSize(new Dimension(587, 160));
      FormularLayout appearanceLayout;
      (appearanceLayout = new FormularLayout()).setLabelWidth(160);
      appearanceLayout.setRowHeight(25);
      form.appearancePanel.setLayout(appearanceLayout);
      form.fontSizeLabel.setHorizontalAlignment(4);
      form.fontSizeLabel.setText("Schriftgröße");
      form.appearancePanel.add(form.fontSizeLabel);
      form.helpButton.setText("Schrift zu klein? Hier klicken für weitere Informationen");
      // Help, reset and apply buttons act immediately through their listeners rather than waiting
      // for save().
      form.helpButton.addActionListener(new FaqLinkListener(form));
      form.appearancePanel.add(form.helpButton);
      form.skinLabel.setHorizontalAlignment(4);
      form.skinLabel.setText("Skin");
      form.appearancePanel.add(form.skinLabel);
      form.appearancePanel.add(form.skinBox);
      form.resetButton.setText("Zur\u00fctzsetzen");
      form.resetButton.addActionListener(new ResetDefaultsListener(form));
      form.appearancePanel.add(form.resetButton);
      form.applyButton.setText("Übernehmen");
      form.applyButton.addActionListener(new ApplySettingsListener(form));
      form.appearancePanel.add(form.applyButton);
      form.add(form.appearancePanel);
   }

   @Override
   protected final String getTitle() {
      return "Globale Einstellungen";
   }

   @Override
   protected final int getFormType() {
      return 9;
   }

   @Override
   protected final boolean save() {
      // The cast holds because load() fills the skin model with display name strings only.
      String skinName = (String)this.skinBox.getSelectedItem();
      SkinManager.setOptions(this.menuAnimationCheck.isSelected(), this.infoWindowCheck.isSelected());
      // The skin name is stored even when unchanged, unlike the applySkin call below.
      Settings.put(Settings.skinSetting, skinName);
      // Disabled only by load() in info mode, so the stored live search flag is left untouched
      // there.
      if (this.liveSearchCheck.isEnabled()) {
         Settings.put(Settings.typeSearchSetting, this.liveSearchCheck.isSelected());
      }

      Object selectedLocale = this.localeBox.getSelectedItem();
      // Index 0 of the locale list is a String, so choosing it fails this test and passes null to
      // AppStartup.setLocale.
      if (selectedLocale instanceof Locale) {
         AppStartup.setLocale((Locale)selectedLocale);
      } else {
         AppStartup.setLocale((Locale)null);
      }

      // Reapplies the skin only when the chosen name differs from the active one per
      // TString.equals; choosing the active skin again skips applySkin.
      if (!TString.equals(skinName, true, new String[]{SkinManager.getSkinName()})) {
         SkinManager.applySkin(skinName);
      }

      // Returns true on every path.
      return true;
   }

   @Override
   protected final void load() {
      // The skin list is rebuilt on every load from all skins Substance knows, in the order its
      // map yields them.
      DefaultComboBoxModel skinModel = new DefaultComboBoxModel();
      Iterator skinIterator = SubstanceCortex.GlobalScope.getAllSkins().values().iterator();

      while(skinIterator.hasNext()) {
         SkinInfo skinInfo = (SkinInfo)skinIterator.next();
         skinModel.addElement(skinInfo.getDisplayName());
      }

      this.skinBox.setModel(skinModel);
      String skinName;
      // An empty stored name falls back to Nebula, which ResetDefaultsListener also uses as the
      // default.
      if (TString.isEmpty(skinName = SkinManager.getSkinName())) {
         skinName = "Nebula";
      }

      // A non-editable JComboBox ignores a name missing from its list, so the first skin added
      // stays selected.
      this.skinBox.setSelectedItem(skinName);
      DefaultComboBoxModel localeModel;
      // Info mode forces both checkboxes off and disables them, so save() skips the live search
      // flag and stores false for the info window.
      if (AppConfig.isInfoMode()) {
         this.liveSearchCheck.setSelected(false);
         this.liveSearchCheck.setEnabled(false);
         this.infoWindowCheck.setSelected(false);
         this.infoWindowCheck.setEnabled(false);
      } else {
         this.liveSearchCheck.setSelected(Settings.isTypeSearch());
         this.infoWindowCheck.setSelected(SkinManager.infoTooltip);
      }

      this.menuAnimationCheck.setSelected(SkinManager.isNavigationAnimation());
      // Shows the default locale's display name as a read-only reference beside the chooser.
      this.localeCaptionLabel.setText(AppStartup.getDefaultLocale().getDisplayName());
      Locale[] locales;
      // Sorted by display name in the current default locale, so the list reads alphabetically to
      // the user rather than by language code.
      Arrays.sort(locales = Locale.getAvailableLocales(), (first, second) -> {
         return first.getDisplayName().compareTo(second.getDisplayName());
      });
      // entry 0 stands for "use the system locale"
      (localeModel = new DefaultComboBoxModel(locales)).insertElementAt("System-Einstellung übernehmen", 0);
      // Needed because the model mixes one String entry with Locale objects.
      LocaleCellRenderer renderer = new LocaleCellRenderer(this);
      this.localeBox.setRenderer(renderer);
      this.localeBox.setModel(localeModel);
      // When the locale comes from the system, entry 0 is selected; otherwise the stored Locale is
      // matched by equals against the available ones.
      if (AppStartup.isLocaleFromSystem()) {
         this.localeBox.setSelectedIndex(0);
      } else {
         Locale locale = AppStartup.getLocale();
         this.localeBox.setSelectedItem(locale);
      }
   }
}
