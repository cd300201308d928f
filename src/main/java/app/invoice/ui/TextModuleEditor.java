/*
 * Modal dialog for text modules, with a list of all stored modules on the left and a form for
 * name, document type and text. Selecting a list entry or pressing "Neu" goes through edit, which
 * makes that module the current one and copies its values into the form. "Speichern" copies the
 * form back into the current module, saves it and reloads the list. The constructor builds the
 * layout, loads the list, starts with a blank module and then shows the dialog, so it returns only
 * after the dialog is closed.
 */
package app.invoice.ui;

import app.actions.AppActions;
import app.billing.TextModule;
import app.invoice.ShippingUtils;
import app.modules.ComboBoxUtil;
import app.ui.WaitCursor;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** Editor der Textbausteine (Tabelle R_TEXTBAUSTEINE): anlegen, ändern und löschen; öffnet sich modal beim Erzeugen. */
public final class TextModuleEditor extends JDialog {

    private final JList<TextModule> list = new JList<>();
    private final JTextField nameField = new JTextField(30);
    private final JComboBox<ComboBoxUtil> typeCombo = new JComboBox<>();
    private final JTextArea textArea = new JTextArea(12, 40);
    /**
     * Module the form edits; save and delete act on it, and it stays the same object after a save,
     * so a second save updates the same module.
     */
    private TextModule current;

    public TextModuleEditor() {
        super(WaitCursor.getMainFrame(), "Textbausteine", true);
        // Entry with id 0 comes first, so a module whose documentType is 0 selects it in edit, and
        // choosing it saves documentType 0.
        typeCombo.addItem(new ComboBoxUtil(0, "alle Belegtypen"));
        for (Object type : ShippingUtils.getDeliveryTypes(false)) typeCombo.addItem((ComboBoxUtil) type);
        // Adjusting events are skipped so a drag selection loads only once, and null is skipped
        // because reloading the list clears the selection.
        list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) edit(list.getSelectedValue());
        });
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        JPanel head = new JPanel(new GridLayout(2, 2, 5, 5));
        head.add(new JLabel("Name"));
        head.add(nameField);
        head.add(new JLabel("Belegtyp"));
        head.add(typeCombo);
        JPanel form = new JPanel(new BorderLayout(5, 5));
        form.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        form.add(head, BorderLayout.NORTH);
        form.add(new JScrollPane(textArea), BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        buttons.add(button("Neu", () -> edit(new TextModule())));
        buttons.add(button("Speichern", this::save));
        buttons.add(button("Löschen", this::delete));
        buttons.add(button("Schließen", this::dispose));

        JScrollPane listPane = new JScrollPane(list);
        listPane.setPreferredSize(new java.awt.Dimension(220, 300));
        getContentPane().add(listPane, BorderLayout.WEST);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        reload();
        edit(new TextModule());
        pack();
        setLocationRelativeTo(getOwner());
        // Because the dialog is modal, this call blocks until the dialog is disposed, for example
        // by "Schließen".
        setVisible(true);
    }

    private static JButton button(String text, Runnable action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> action.run());
        return button;
    }

    private void reload() {
        list.setListData((TextModule[]) TextModule.findAll().toArray(new TextModule[0]));
    }

    /** Zeigt den Baustein zum Bearbeiten. */
    private void edit(TextModule module) {
        current = module;
        nameField.setText(module.name);
        textArea.setText(module.text);
        // Selects the combo entry whose id equals the module's documentType; if no entry matches,
        // the previous selection stays.
        for (int i = 0; i < typeCombo.getItemCount(); i++) {
            if (typeCombo.getItemAt(i).id == module.documentType) typeCombo.setSelectedIndex(i);
        }
    }

    private void save() {
        // Names are compared after trimming, so a name of only spaces is rejected and nothing is
        // saved.
        if (nameField.getText().trim().isEmpty()) {
            AppActions.showMessage("Textbausteine", "Bitte einen Namen eingeben.");
            return;
        }
        current.name = nameField.getText().trim();
        current.text = textArea.getText();
        // The cast holds because every combo item is added as a ComboBoxUtil in the constructor.
        current.documentType = ((ComboBoxUtil) typeCombo.getSelectedItem()).id;
        current.save();
        reload();
    }

    private void delete() {
        // An id of 0 or below means the module was never saved, so there is nothing to delete and
        // no question is asked; a declined confirmation also stops here.
        if (current.id <= 0 || !AppActions.confirm("Textbausteine", "Textbaustein \"" + current.name + "\" löschen?")) return;
        AppActions.deleteRecord("R_TEXTBAUSTEINE", current.id);
        reload();
        // After deletion the form switches to a blank module, so the deleted module can no longer
        // be the current one.
        edit(new TextModule());
    }
}
