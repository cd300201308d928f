/*
 * A modal dialog without an owner that asks which animal species to manage. The editable combo box
 * offers preset names but also accepts free text. OK, which is also the default button for Enter,
 * calls choose. choose loads the species, stores it as the default when the checkbox is ticked,
 * and closes the dialog.
 */
package app.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.animal.AnimalRecords;

/** Modaler Dialog zur Wahl der verwalteten Tierart; lädt sie und speichert sie auf Wunsch als Standard. */
public final class SpeciesSelectDialog extends JDialog {

    /**
     * Preset suggestions only. Because the combo box is editable, other names can be entered.
     */
    private static final String[] SPECIES = { "Pferd", "Hund", "Katze", "Kaninchen", "Chinchilla", "Maus", "Ziege", "Schaf",
        "Rind", "Schwein", "Taube", "Brieftaube", "Ziervogel", "Rassegeflügel", "Sonstige Geflügel", "Schlangen",
        "Sonstige Reptilien", "Fische" };

    private final JComboBox<String> speciesCombo = new JComboBox<>(SPECIES);
    private final JCheckBox defaultBox = new JCheckBox("beim Programmstart immer diese Tierart laden", true);

    public SpeciesSelectDialog() {
        // Modal with a null owner, so setVisible blocks until choose disposes the dialog.
        super((Frame) null, "Tierart wählen", true);
        speciesCombo.setEditable(true);
        JPanel center = new JPanel(new BorderLayout(5, 5));
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        center.add(new JLabel("Welche Tierart möchten Sie verwalten?"), BorderLayout.NORTH);
        center.add(speciesCombo, BorderLayout.CENTER);
        center.add(defaultBox, BorderLayout.SOUTH);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> choose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(null);
    }

    private void choose() {
        Object selected = speciesCombo.getSelectedItem();
        String species = selected == null ? "" : selected.toString().trim();
        // Empty or whitespace-only input, such as "  ", trims to "" and leaves the dialog open.
        if (species.isEmpty()) return;
        AnimalRecords.loadSpecies(species);
        // The species is loaded before it is stored as the default, and it is stored only when the
        // box is ticked.
        if (defaultBox.isSelected()) AnimalRecords.setDefaultSpecies(species);
        dispose();
    }
}
