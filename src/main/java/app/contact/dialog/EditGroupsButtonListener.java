/*
 * Opens the editor for the available contact groups, creates it on the first click and keeps it in
 * the panel's groupEditor field for later clicks. After open returns, it reloads the panel's
 * checkboxes, refreshes the panel and sets ContactState.groupsChanged.
 */
package app.contact.dialog;

import combo.CollectionSelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditGroupsButtonListener
  implements ActionListener
{
    private GroupsPanel panel;

    EditGroupsButtonListener ( final GroupsPanel panel )
    {
        this.panel = panel;
    }


    @Override
    public final void actionPerformed ( final ActionEvent ae )
    {
        final GroupsPanel outerPanel = panel;
        // erzeugen
        if (outerPanel.groupEditor == null)
        {
            // Created only once; later clicks reuse this instance.
            outerPanel.groupEditor = new CollectionSelector (
              null,
              "KONTAKT_COMBOS",
              "Modules/Kontakte/GUI/KontakteStrings",
              "val",
              "Gruppe");
        } // if groupEditor ist null

        // anzeigen
        outerPanel.groupEditor.open();

        // Panel aktualisieren
        outerPanel.reload();
        // reload has replaced the checkboxes, so the panel is refreshed to show the new set.
        outerPanel.groupsPanel.updateUI();
        // Set on every click, whether or not anything was changed in the editor.
        ContactState.groupsChanged = true;
    }
}
