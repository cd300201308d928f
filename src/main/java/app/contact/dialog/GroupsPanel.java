/*
 * A form tab that shows one checkbox per contact group in a scrolling vertical grid. The
 * checkboxes come from ContactGroup.listWithSelection for the id of the Contact model. The top
 * button opens the shared group editor through EditGroupsButtonListener. The bottom button runs a
 * GroupAssignDialog for this contact alone and reloads only when ActionRunner.run returns true.
 * groupsPanel and groupEditor are package-visible so the listener can use them.
 */
package app.contact.dialog;

import Layouts.GridLayoutVertical;

import app.contacts.Contact;
import app.contacts.ContactGroup;

import combo.CollectionSelector;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel für die Gruppen-Einstellungen
 */
public final class GroupsPanel extends Tools.gui.forms.FormTab {
    /**
     * Initialisiert das Panel
     */
    public GroupsPanel() {
        initComponents();
    }

    @Override
    protected final void initView() {
    }

    @Override
    protected final void onHide() {
    }

    /**
     * Lädt die Gruppen passend zum Kontakt
     */
    @Override
    protected final void reload() {
        // Emptied first, so that repeated reloads or a contact switch do not stack old checkboxes
        // on top of new ones.
        groupsPanel.removeAll();

        // Requires a Contact model: contact.id is read with no null check.
        final Contact contact = (Contact) getModel();
        for (final ContactGroup group : ContactGroup.listWithSelection(contact.id)) {
            // Each group supplies its own checkbox, which is added in the order returned.
            groupsPanel.add(group.getCheckBox());
        }
    }

    @Override
    protected final String getTitle() {
        return "Gruppen";
    }

    /**
     * Initialisiert die Oberfläche
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        editButton = new JButton();
        scrollPane = new JScrollPane();
        groupsPanel = new JPanel();

        setLayout(new BorderLayout());

        editButton.setIcon(new ImageIcon(getClass().getResource("/smp1/bearbeiten.png"))); // NOI18N
        editButton.setText("verf\u00fcgbare Gruppen bearbeiten");
        editButton.addActionListener(new EditGroupsButtonListener(this));
        add(editButton, BorderLayout.NORTH);
        // Gruppen zuweisen bzw. entfernen (GroupAssignDialog)
        final JButton assignButton = new JButton("Gruppen zuweisen...");
        assignButton.addActionListener(e -> {
            // The id of this one contact is passed in a mutable ArrayList; only a true result from
            // run leads to the reload and refresh.
            if (Tools.dialogs.ActionRunner.run(new GroupAssignDialog(new java.util.ArrayList<>(java.util.List.of(((Contact) getModel()).id))))) {
                reload();
                groupsPanel.updateUI();
            }
        });
        add(assignButton, BorderLayout.SOUTH);

        final GridLayoutVertical gridLayout = new GridLayoutVertical();
        gridLayout.setRows(20);
        groupsPanel.setLayout(gridLayout);

        scrollPane.setViewportView(groupsPanel);

        add(scrollPane, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private JButton editButton;
    JPanel groupsPanel;
    private JScrollPane scrollPane;
    /**
     * null until the first click on the edit button, which creates it.
     */
    CollectionSelector groupEditor;
    // End of variables declaration//GEN-END:variables
}
