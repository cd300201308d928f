/*
 * Builds and shows a modal dialog for one dunning notice from its constructor, so creating a
 * `DunningDialog` blocks until it is closed. The two level texts are text modules per dunning
 * level and are reloaded whenever the level spinner changes. `save` validates the date and fee,
 * writes the notice and remembers the fee as the default for that level. It writes back only the
 * level texts that were edited, then recalculates and saves the invoice's totals.
 */
package app.invoice.ui;

import Control.database.Settings;
import Layouts.FormularLayout;
import Tools.dialogs.MessageBox;
import Tools.files.NumberFormatter;
import Tools.widgets.DateField;
import app.billing.Document2;
import app.billing.DunningNotice;
import app.billing.TextModule;
import app.ui.WaitCursor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Modaler Dialog zu einer Mahnung (R_MAHNUNG): Mahnstufe, Datum, Gebühr und die Texte der Mahnstufe (oberer und
 * unterer Belegtext, als Textbausteine "Mahnstufe n oben/unten"). Öffnet sich beim Erzeugen; nach dem Speichern
 * sind Mahngebühr und Endbetrag der Rechnung neu berechnet.
 */
public final class DunningDialog extends JDialog {

    /**
     * The settings key prefix, with the level appended: level 2 uses "MAHNGEBUEHR_STUFE_2".
     */
    private static final String FEE_SETTING = "MAHNGEBUEHR_STUFE_";

    private final DunningNotice notice;
    /**
     * Levels are limited to 1 to 9.
     */
    private final JSpinner levelSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 9, 1));
    private final DateField dateField = new DateField();
    private final JTextField feeField = new JTextField(10);
    private final JTextArea upperText = new JTextArea(5, 50);
    private final JTextArea lowerText = new JTextArea(5, 50);
    /**
     * The texts as last loaded for the current level; `save` compares against them to detect
     * edits.
     */
    private String loadedUpper, loadedLower;

    /** Zeigt die Mahnung zum Bearbeiten; eine neue (id 0) erhält die nächste Mahnstufe der Rechnung. */
    public DunningDialog(DunningNotice notice) {
        super(WaitCursor.getMainFrame(), "Mahnung", true);
        this.notice = notice;
        // Without a saved invoice, the constructor returns before building the content, so the
        // dialog is never shown.
        if (notice.documentId <= 0) {
            MessageBox.show("Bitte die Rechnung zuerst speichern.");
            return;
        }
        boolean isNew = notice.id <= 0;
        if (isNew) {
            // A new notice continues the invoice's level sequence, e.g. existing levels 1 and 2
            // give level 3.
            notice.level = DunningNotice.getHighestLevel(notice.documentId) + 1;
        }

        Document2 document = Document2.findById(notice.documentId);
        // The info line shows the label, number, recipient and open amount, or stays blank if the
        // invoice is missing.
        JLabel info = new JLabel(document == null ? " "
                : document.getDocumentLabel() + " " + document.number + " / " + document.getRecipientName()
                        + " - offen: " + NumberFormatter.formatCurrency(document.getOpenAmount()));

        FormularLayout layout = new FormularLayout();
        layout.setLabelWidth(90);
        JPanel form = new JPanel(layout);
        form.add(new JLabel("Mahnstufe"));
        form.add(levelSpinner);
        form.add(new JLabel("Datum"));
        form.add(dateField);
        form.add(new JLabel("Gebühr"));
        form.add(feeField);

        JPanel texts = new JPanel(new GridLayout(2, 1, 5, 5));
        texts.add(titled(upperText, "Text oben (ersetzt den ersten Belegtext)"));
        texts.add(titled(lowerText, "Text unten (ersetzt den zweiten Belegtext)"));

        JButton saveButton = new JButton("Speichern");
        saveButton.addActionListener(e -> {
            if (save()) {
                dispose();
            }
        });
        JButton cancelButton = new JButton("Abbrechen");
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(saveButton);
        buttons.add(cancelButton);

        JPanel north = new JPanel(new BorderLayout(5, 5));
        north.add(info, BorderLayout.NORTH);
        north.add(form, BorderLayout.CENTER);
        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(north, BorderLayout.NORTH);
        content.add(texts, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);

        // The initial values are set before the change listener is added, so this `setValue` does
        // not trigger a second `showLevel`.
        levelSpinner.setValue(notice.level);
        dateField.setDate(notice.date);
        showLevel(notice.level, isNew);
        // Changing the level replaces both text areas and the fee, discarding anything typed
        // there.
        levelSpinner.addChangeListener(e -> showLevel((Integer) levelSpinner.getValue(), isNew));

        pack();
        setMinimumSize(new Dimension(600, 450));
        setLocationRelativeTo(getOwner());
        // Modal: the constructor blocks here until the dialog is disposed.
        setVisible(true);
    }

    private static JScrollPane titled(JTextArea area, String title) {
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        JScrollPane scroll = new JScrollPane(area);
        scroll.setBorder(BorderFactory.createTitledBorder(title));
        return scroll;
    }

    /** Zeigt die Texte der Mahnstufe; eine neue Mahnung erhält die zuletzt für die Stufe verwendete Gebühr. */
    private void showLevel(int level, boolean isNew) {
        loadedUpper = levelText(level, true);
        loadedLower = levelText(level, false);
        upperText.setText(loadedUpper);
        lowerText.setText(loadedLower);
        // A new notice takes the fee last saved for this level, or zero if none was saved; an
        // existing notice keeps its own fee on every level.
        BigDecimal fee = isNew ? Settings.getDecimal(FEE_SETTING + level, BigDecimal.ZERO) : notice.fee;
        feeField.setText(NumberFormatter.formatFixed(fee == null ? BigDecimal.ZERO : fee, 2));
    }

    private static String levelText(int level, boolean upper) {
        TextModule module = DunningNotice.findLevelTemplate(level, upper);
        // A missing text module or module text is shown as an empty text.
        return module == null || module.text == null ? "" : module.text;
    }

    private boolean save() {
        if (dateField.getDate() == null) {
            MessageBox.showError(this, "Bitte ein Datum angeben.");
            return false;
        }
        // The fee is parsed with two decimals; an unparsable value (null) or a negative value is
        // rejected before anything is written.
        BigDecimal fee = NumberFormatter.parseDecimal(feeField, 2, true);
        if (fee == null || fee.signum() < 0) {
            MessageBox.showError(this, "Die Gebühr ist keine gültige Zahl.");
            return false;
        }
        // The notice fields are changed only after both checks have passed.
        notice.level = (Integer) levelSpinner.getValue();
        notice.date = dateField.getDate();
        notice.fee = fee;
        notice.save();
        // The fee becomes the default for new notices of the same level.
        Settings.saveValue(FEE_SETTING + notice.level, fee.toPlainString());

        // Only edited texts are written back; they change the level's shared text module, which
        // later notices of that level also use.
        if (!Objects.equals(loadedUpper, upperText.getText())) {
            DunningNotice.setLevelText(notice.level, true, upperText.getText());
        }
        if (!Objects.equals(loadedLower, lowerText.getText())) {
            DunningNotice.setLevelText(notice.level, false, lowerText.getText());
        }

        // Mahngebühr und Endbetrag der Rechnung nachführen
        Document2 document = Document2.findById(notice.documentId);
        // Totals are recalculated only after the notice is saved, so the new fee is included in
        // the invoice's final amount.
        if (document != null) {
            document.calculateTotals();
            document.save();
        }
        return true;
    }
}
