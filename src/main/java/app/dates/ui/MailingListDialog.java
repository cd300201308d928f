/*
 * A non-modal dialog owned by the main frame. Mailing lists are shown on the left, and a filter
 * field and the recipients of the selected list on the right. Each button on the east side runs
 * one action. The actions that need a list return silently when none is selected, and on success
 * they end with refresh. refresh reloads the lists, restores the previous selection by listId and
 * redraws the recipients. Changing the list selection or the filter text also redraws the
 * recipients through MailingList.filterRecipients.
 */
package app.dates.ui;

import app.actions.AppActions;
import app.ui.WaitCursor;

import mail.MailAddress;
import mail.MailingList;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Mailinglisten: anlegen, Adressen hinzufügen (einzeln, aus Text, aus einer anderen Liste, aus den Kontakten),
 * Empfänger filtern, Listen löschen und unbenutzte Listen aufräumen.
 */
final class MailingListDialog extends JDialog
{
    private final JList lists = new JList();
    private final JList addresses = new JList();
    private final JTextField filter = new JTextField(15);

    MailingListDialog()
    {
        // false makes the dialog non-modal, so the main window stays usable.
        super(WaitCursor.getMainFrame(), "Mailinglisten", false);
        JPanel buttons = new JPanel(new GridLayout(0, 1, 4, 4));
        button(buttons, "Neue Liste", this::create);
        button(buttons, "Adresse hinzufügen", this::addAddress);
        button(buttons, "Adressen aus Text", this::addFromText);
        button(buttons, "Aus Liste übernehmen", this::addFromList);
        button(buttons, "Aus Kontakten", this::addFromContacts);
        button(buttons, "Liste löschen", this::delete);
        // Unused lists are deleted, then the view is reloaded.
        button(buttons, "Aufräumen", () -> { MailingList.deleteUnused(); refresh(); });
        lists.addListSelectionListener(e -> showRecipients());
        // The caret listener fires on every edit, so the recipients are filtered as the user
        // types.
        filter.addCaretListener(e -> showRecipients());
        JPanel right = new JPanel(new BorderLayout());
        right.add(filter, BorderLayout.NORTH);
        right.add(new JScrollPane(addresses), BorderLayout.CENTER);
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(lists), right), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.EAST);
        refresh();
        setSize(700, 400);
        setLocationRelativeTo(getOwner());
    }

    private void button(JPanel panel, String text, Runnable action)
    {
        JButton button = new JButton(text);
        button.addActionListener(e -> action.run());
        panel.add(button);
    }

    private void refresh()
    {
        // The selection is remembered before showAll reloads the model.
        Object selected = lists.getSelectedValue();
        MailingList.showAll(lists);
        if (selected != null)
        {
            for (int i = 0; i < lists.getModel().getSize(); i++)
            {
                // Entries are matched by listId, not by object. The loop does not stop, so if ids
                // were repeated the last match would stay selected.
                if (((MailingList) lists.getModel().getElementAt(i)).listId == ((MailingList) selected).listId)
                {
                    lists.setSelectedIndex(i);
                }
            }
        }
        // The recipients are redrawn even when nothing is selected, in which case selected()
        // passes null.
        showRecipients();
    }

    private void showRecipients()
    {
        MailingList.filterRecipients(selected(), addresses, filter.getText().trim());
    }

    private MailingList selected()
    {
        return (MailingList) lists.getSelectedValue();
    }

    private void create()
    {
        String name = AppActions.askInput("Mailinglisten", "Name der neuen Liste:", "");
        // Null or blank input creates no list. The name is trimmed before it is saved.
        if (name != null && !name.trim().isEmpty())
        {
            MailingList list = new MailingList();
            list.name = name.trim();
            list.save();
            refresh();
        }
    }

    private void addAddress()
    {
        if (selected() == null)
        {
            return;
        }
        String text = AppActions.askInput("Mailinglisten", "E-Mail-Adresse (auch \"Name <adresse>\"):", "");
        if (text != null)
        {
            // The text is trimmed and passed as the second argument. The recipient is added only
            // if validateWithDialog accepts it.
            MailAddress address = new MailAddress(null, text.trim());
            if (address.validateWithDialog(this))
            {
                selected().addRecipient(address);
                refresh();
            }
        }
    }

    private void addFromText()
    {
        if (selected() == null)
        {
            return;
        }
        JTextArea text = new JTextArea(8, 40);
        if (JOptionPane.showConfirmDialog(this, new JScrollPane(text), "Adressen, durch Komma getrennt", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        {
            // Newlines become commas, so one address per line also works. For example, "a@x\nb@y"
            // becomes "a@x,b@y".
            selected().addRecipientsFromText(text.getText().replace("\n", ","));
            refresh();
        }
    }

    private void addFromList()
    {
        if (selected() == null)
        {
            return;
        }
        ArrayList all = MailingList.loadNamed();
        // JOptionPane returns null when the choice is cancelled, and then nothing is copied.
        Object source = JOptionPane.showInputDialog(this, "Adressen übernehmen aus:", "Mailinglisten", JOptionPane.PLAIN_MESSAGE, null, all.toArray(), null);
        if (source != null)
        {
            selected().copyRecipientsFrom((MailingList) source);
            refresh();
        }
    }

    private void addFromContacts()
    {
        if (selected() == null)
        {
            return;
        }
        for (Object address : MailAddress.fromRecipients(null))
        {
            // Entries that fail isValidAddress are skipped without a message. The view is
            // refreshed once after the loop.
            if (MailAddress.isValidAddress(((MailAddress) address).address))
            {
                selected().addRecipient((MailAddress) address);
            }
        }
        refresh();
    }

    private void delete()
    {
        // The list is deleted by id only after the user confirms the prompt, which names the list.
        if (selected() != null && AppActions.confirm("Mailinglisten", "Die Liste \"" + selected().name + "\" löschen?"))
        {
            MailingList.delete(selected().listId);
            refresh();
        }
    }
}
