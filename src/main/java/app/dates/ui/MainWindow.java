/*
 * Provides a newsletter editor in an internal frame: subject and body with placeholders and
 * conditional blocks, a recipient list and attachments, kept as a draft MailMessage of type 2. The
 * constructor wires menu items, key releases and frame opening to listener objects that receive
 * this window, while the package-private handler methods act on the shared fields message and
 * recipients and on the editor components. merge resolves the conditional blocks first and the
 * placeholders second for one recipient; the preview applies it to body and subject using the
 * list's first address. Mail accounts are loaded only when the frame opens.
 */
package app.dates.ui;

import Tools.dates.DateShifter;

import app.actions.AppActions;
import app.ui.ModulePanel;

import mail.MailAccount;
import mail.MailAddress;
import mail.MailMessage;
import mail.MailingList;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.InternalFrameEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Newsletter-Editor: Betreff und Text einer Rundmail mit Platzhaltern ({Name}, {E-Mail}, {Datum}) und Bedingungen
 * ({WENN Name}...{ENDE}), Empfänger aus einer Mailingliste, Anhänge; Entwürfe sind Mails vom Typ 2.
 */
public class MainWindow extends ModulePanel
{
    /** Platzhalter je Feldsatz */
    private static final String[][] FIELD_SETS = { { "Empfänger", "Name", "E-Mail" }, { "Allgemein", "Datum", "Betreff" } };

    /**
     * Matches {WENN field}text{ENDE}; DOTALL lets the text span lines, and the reluctant .*? ends
     * each block at the nearest following {ENDE}, so blocks do not nest: an outer block ends at
     * the first {ENDE}, the inner one's.
     */
    private static final Pattern CONDITION = Pattern.compile("\\{WENN ([^}]+)\\}(.*?)\\{ENDE\\}", Pattern.DOTALL);

    /**
     * The current draft; type 2 is the type loadByType(2) reads back as drafts. It is replaced by
     * a new message and when a draft is opened.
     */
    MailMessage message = new MailMessage(2);
    /**
     * Null until a list is chosen, a draft with a list is opened or addresses are typed; preview
     * and save treat null as having no recipients.
     */
    MailingList recipients;
    final JTextField subjectField = new JTextField(30);
    final JTextField recipientsField = new JTextField(30);
    final JTextField fieldFilter = new JTextField(10);
    final JTextField searchField = new JTextField(15);
    final JTextArea editor = new JTextArea(20, 60);
    final JTree fields = new JTree();
    final JComboBox accounts = new JComboBox();
    final JList attachments = new JList();
    final JLabel recipientsLabel = new JLabel(" ");
    private final JPanel searchBar = new JPanel(new BorderLayout());
    private final JPanel parameterPanel = new JPanel(new GridLayout(0, 2, 6, 4));
    /**
     * The parent of this scroll pane, the left panel with filter, tree and expand button, is what
     * the field-set toggle hides.
     */
    private final JScrollPane fieldPane = new JScrollPane(fields);

    /**
     * Builds menus and layout; the placeholder tree starts unfiltered and the editor starts with
     * line wrap on, which the wrap toggle then flips.
     */
    public MainWindow()
    {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("Datei");
        item(file, "Neue Nachricht", new NewMessageListener(this));
        item(file, "Entwurf öffnen...", new OpenDraftListener(this));
        item(file, "Entwurf speichern", new SaveDraftListener(this));
        item(file, "Anhang hinzufügen...", new AddAttachmentListener(this));
        item(file, "Mailingliste wählen...", new ChooseMailingListListener(this));
        item(file, "Zeilenumbruch umschalten", new ToggleLineWrapListener(this));
        item(file, "Schließen", new FileCloseListener(this));
        JMenu edit = new JMenu("Bearbeiten");
        item(edit, "Ausschneiden", new EditCutListener(this));
        item(edit, "Kopieren", new EditCopyListener(this));
        item(edit, "Einfügen", new EditPasteListener(this));
        item(edit, "Entfernen", new EditRemoveListener(this));
        item(edit, "Platzhalter einfügen", new InsertPlaceholderListener(this));
        JMenu insert = new JMenu("Einfügen");
        item(insert, "Datum", new InsertDateListener(this));
        JMenu view = new JMenu("Ansicht");
        item(view, "Suchen", new ToggleSearchBarListener(this));
        item(view, "Platzhalter sortieren", new SortPlaceholdersListener(this));
        item(view, "Bedingung einfügen", new InsertConditionListener(this));
        item(view, "Feldsätze", new ToggleFieldSetsListener(this));
        item(view, "Parameter", new ToggleParametersListener(this));
        item(view, "Vorschau", new ShowPreviewListener(this));
        bar.add(file);
        bar.add(edit);
        bar.add(insert);
        bar.add(view);
        setJMenuBar(bar);

        subjectField.addKeyListener(new SubjectKeyReleaseAdapter(this));
        recipientsField.addKeyListener(new RecipientsKeyReleaseAdapter(this));
        fieldFilter.addKeyListener(new FieldFilterKeyReleaseAdapter(this));
        searchField.addKeyListener(new SearchFieldKeyReleaseAdapter(this));
        // Filling the account combo waits for the frame-opened event, handled in
        // internalFrame_internalFrameOpened.
        addInternalFrameListener(new MainWindowOpenedListener(this));

        parameterPanel.add(new JLabel("Betreff:"));
        parameterPanel.add(subjectField);
        parameterPanel.add(new JLabel("Konto:"));
        parameterPanel.add(accounts);
        parameterPanel.add(new JLabel("Empfänger (Adressen, Eingabetaste übernimmt):"));
        parameterPanel.add(recipientsField);
        parameterPanel.add(new JLabel("Mailingliste:"));
        parameterPanel.add(recipientsLabel);
        JButton expand = new JButton("Alle aufklappen");
        expand.addActionListener(new ExpandAllListener(this));
        JPanel left = new JPanel(new BorderLayout());
        left.add(fieldFilter, BorderLayout.NORTH);
        left.add(fieldPane, BorderLayout.CENTER);
        left.add(expand, BorderLayout.SOUTH);
        searchBar.add(new JLabel("Suchen: "), BorderLayout.WEST);
        searchBar.add(searchField, BorderLayout.CENTER);
        // The search bar starts hidden; Ansicht / Suchen toggles it.
        searchBar.setVisible(false);
        JPanel center = new JPanel(new BorderLayout());
        center.add(searchBar, BorderLayout.NORTH);
        center.add(new JScrollPane(editor), BorderLayout.CENTER);
        center.add(new JScrollPane(attachments), BorderLayout.SOUTH);
        getContentPane().add(parameterPanel, BorderLayout.NORTH);
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, center), BorderLayout.CENTER);
        fillFields("");
        editor.setLineWrap(true);
    }

    private void item(JMenu menu, String text, java.awt.event.ActionListener listener)
    {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        menu.add(item);
    }

    @Override
    protected String getModuleName()
    {
        return "Newsletter";
    }

    /**
     * Only packs the frame: drafts and mailing lists load on demand from the menus and accounts
     * when the frame opens.
     */
    @Override
    protected void loadData()
    {
        pack();
    }

    /** Baut den Baum der Platzhalter (nur die, die den Filtertext enthalten) */
    private void fillFields(String filter)
    {
        // Each FIELD_SETS row is a set name followed by its placeholder names; the new model
        // starts collapsed, so callers expand its rows afterwards.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Platzhalter");
        for (String[] set : FIELD_SETS)
        {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(set[0]);
            for (int i = 1; i < set.length; i++)
            {
                // The empty filter keeps every placeholder; a set is added even when the filter
                // removes all its placeholders, leaving an empty node.
                if (Tools.Strings.containsText(set[i], filter) || filter.isEmpty())
                {
                    node.add(new DefaultMutableTreeNode(set[i]));
                }
            }
            root.add(node);
        }
        fields.setModel(new DefaultTreeModel(root));
    }

    /** Ersetzt Bedingungen und Platzhalter für einen Empfänger */
    public final String merge(String text, MailAddress recipient)
    {
        // The keys equal the leaf names of FIELD_SETS, so every placeholder the tree can insert
        // has a value: Name is empty without a recipient or display name, Datum is today's date
        // and Betreff the current subject text.
        java.util.Map<String, String> values = new java.util.HashMap<>();
        values.put("Name", recipient == null || recipient.displayName == null ? "" : recipient.displayName);
        values.put("E-Mail", recipient == null ? "" : recipient.address);
        values.put("Datum", DateShifter.format(Calendar.getInstance()));
        values.put("Betreff", subjectField.getText());
        Matcher m = CONDITION.matcher(text);
        StringBuffer result = new StringBuffer();
        // A block keeps its inner text only when the named value is non-empty; an unknown name
        // gives null and drops the block. quoteReplacement keeps $ and backslashes in the kept
        // text literal. Example: {WENN Name}Hallo {Name},{ENDE} becomes Hallo {Name}, for a
        // recipient with a display name and disappears without one.
        while (m.find())
        {
            String value = values.get(m.group(1).trim());
            m.appendReplacement(result, Matcher.quoteReplacement(value == null || value.isEmpty() ? "" : m.group(2)));
        }
        m.appendTail(result);
        String merged = result.toString();
        // Placeholders are replaced after the conditions, so those inside kept blocks are filled
        // too: the example above ends as Hallo Muster, for display name Muster. Names without a
        // value, such as {Ort}, stay in the text as typed.
        for (java.util.Map.Entry<String, String> e : values.entrySet())
        {
            merged = merged.replace("{" + e.getKey() + "}", e.getValue());
        }
        return merged;
    }

    /** Datei / Neue Nachricht: leert den Editor */
    void item000_actionPerformed(ActionEvent e)
    {
        // A fresh draft object replaces the previous one, and showAttachments lists the new
        // message's attachments; the account combo keeps its selection.
        message = new MailMessage(2);
        recipients = null;
        subjectField.setText("");
        editor.setText("");
        recipientsLabel.setText(" ");
        message.showAttachments(attachments);
        setTitle(getModuleName());
    }

    /** Datei / Entwurf öffnen: wählt einen gespeicherten Entwurf */
    void item100_actionPerformed(ActionEvent e)
    {
        ArrayList drafts = MailMessage.loadByType(2);
        if (drafts.isEmpty())
        {
            AppActions.showMessage("Newsletter", "Es gibt keine gespeicherten Entwürfe.");
            return;
        }
        // Each choice is prefixed with its 1-based position, so drafts with equal subjects still
        // give distinct strings and indexOf on the chosen string finds the right draft: "2: Info"
        // maps back to drafts.get(1).
        String[] choices = new String[drafts.size()];
        for (int i = 0; i < choices.length; i++)
        {
            MailMessage draft = (MailMessage) drafts.get(i);
            choices[i] = (i + 1) + ": " + (draft.subject == null ? "<ohne Betreff>" : draft.subject);
        }
        Object chosen = JOptionPane.showInputDialog(this, "Entwurf:", "Entwurf öffnen", JOptionPane.PLAIN_MESSAGE, null, choices, choices[0]);
        // null means the dialog was cancelled; the current message stays in the editor.
        if (chosen == null)
        {
            return;
        }
        message = (MailMessage) drafts.get(java.util.Arrays.asList(choices).indexOf(chosen));
        subjectField.setText(message.subject);
        editor.setText(message.body);
        // toListId 0 means the draft has no list, which leaves recipients null.
        recipients = message.toListId > 0 ? MailingList.findById(message.toListId) : null;
        recipientsLabel.setText(recipients == null ? " " : recipients.toString());
        message.showAttachments(attachments);
        setTitle("Newsletter: " + message.subject);
    }

    /** Datei / Entwurf speichern */
    void item200_actionPerformed(ActionEvent e)
    {
        // Copies the editor state into message before saving; date becomes now on every save, and
        // toListId 0 stands for no list.
        message.subject = subjectField.getText();
        message.body = editor.getText();
        message.date = Calendar.getInstance();
        message.toListId = recipients == null ? 0 : recipients.listId;
        // When the combo holds no MailAccount, accountId keeps its previous value.
        if (accounts.getSelectedItem() instanceof MailAccount)
        {
            message.accountId = ((MailAccount) accounts.getSelectedItem()).accountId;
        }
        message.save();
    }

    /** Datei / Anhang hinzufügen */
    void item900_actionPerformed(ActionEvent e)
    {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            message.attachFile(chooser.getSelectedFile());
            message.showAttachments(attachments);
        }
    }

    /** Datei / Mailingliste wählen */
    void item1900_actionPerformed(ActionEvent e)
    {
        // The chosen list replaces recipients, including any addresses typed in so far.
        ArrayList lists = MailingList.loadNamed();
        if (lists.isEmpty())
        {
            AppActions.showMessage("Newsletter", "Es gibt noch keine Mailingliste.");
            return;
        }
        Object chosen = JOptionPane.showInputDialog(this, "Mailingliste:", "Empfänger", JOptionPane.PLAIN_MESSAGE, null, lists.toArray(), lists.get(0));
        if (chosen != null)
        {
            recipients = (MailingList) chosen;
            recipientsLabel.setText(recipients.summarizeRecipients(3));
        }
    }

    void jmbEditCut_actionPerformed(ActionEvent e)
    {
        editor.cut();
    }

    void jmbEditCopy_actionPerformed(ActionEvent e)
    {
        editor.copy();
    }

    void jmbEditPaste_actionPerformed(ActionEvent e)
    {
        editor.paste();
    }

    void jmbEditRemove_actionPerformed(ActionEvent e)
    {
        // Deletes the selection without touching the clipboard.
        editor.replaceSelection("");
    }

    /** Bearbeiten / Platzhalter einfügen: der im Baum gewählte Platzhalter an der Schreibmarke */
    void jmbEditMerge_actionPerformed(ActionEvent e)
    {
        Object selected = fields.getLastSelectedPathComponent();
        // Set nodes that have children are not leaves and insert nothing; a placeholder goes in
        // wrapped in braces, the form merge replaces.
        if (selected instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) selected).isLeaf())
        {
            editor.replaceSelection("{" + selected + "}");
        }
    }

    /** Einfügen / Datum: das heutige Datum an der Schreibmarke */
    void jmbInsertDate_actionPerformed(ActionEvent e)
    {
        editor.replaceSelection(DateShifter.format(Calendar.getInstance()));
    }

    void jbExpandAll_actionPerformed(ActionEvent e)
    {
        // getRowCount is read again on every pass; expanding a row adds rows below it, which later
        // passes reach and expand too, so one loop opens every level.
        for (int i = 0; i < fields.getRowCount(); i++)
        {
            fields.expandRow(i);
        }
    }

    /** Datei / Zeilenumbruch umschalten */
    void jmbFileSwitch_actionPerformed(ActionEvent e)
    {
        editor.setLineWrap(!editor.getLineWrap());
    }

    void jmbFileClose_actionPerformed(ActionEvent e)
    {
        // Closes this internal frame through its default close operation.
        doDefaultCloseAction();
    }

    /** Ansicht / Suchen: blendet die Suchleiste ein oder aus */
    void jmbViewSearch_actionPerformed(ActionEvent e)
    {
        // revalidate lays the frame out again so the editor gives up or regains the bar's space;
        // focus moves to the field only when the bar was just shown.
        searchBar.setVisible(!searchBar.isVisible());
        if (searchBar.isVisible())
        {
            searchField.requestFocusInWindow();
        }
        revalidate();
    }

    /** Ansicht / Platzhalter sortieren: Platzhalter jedes Feldsatzes alphabetisch */
    void jmbViewSort_actionPerformed(ActionEvent e)
    {
        // Detaches each set's children, sorts them ignoring case and re-adds them; reload tells
        // the tree the structure changed, which collapses it, so all rows are expanded again. A
        // later filter rebuild through fillFields returns to FIELD_SETS order.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) fields.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++)
        {
            DefaultMutableTreeNode set = (DefaultMutableTreeNode) root.getChildAt(i);
            ArrayList<DefaultMutableTreeNode> children = new ArrayList<>();
            while (set.getChildCount() > 0)
            {
                children.add((DefaultMutableTreeNode) set.getChildAt(0));
                set.remove(0);
            }
            children.sort((a, b) -> a.toString().compareToIgnoreCase(b.toString()));
            children.forEach(set::add);
        }
        ((DefaultTreeModel) fields.getModel()).reload();
        jbExpandAll_actionPerformed(e);
    }

    /** Ansicht / Bedingung einfügen: Text, der nur erscheint, wenn der gewählte Platzhalter einen Wert hat */
    void jmbViewConditions_actionPerformed(ActionEvent e)
    {
        Object selected = fields.getLastSelectedPathComponent();
        // Without a placeholder leaf selected the condition uses Name; without selected text the
        // block holds the placeholder itself. Example: E-Mail selected in the tree and no text
        // selected gives {WENN E-Mail}{E-Mail}{ENDE}.
        String field = selected instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) selected).isLeaf() ? selected.toString() : "Name";
        String inner = editor.getSelectedText() == null ? "{" + field + "}" : editor.getSelectedText();
        editor.replaceSelection("{WENN " + field + "}" + inner + "{ENDE}");
    }

    /** Ansicht / Feldsätze: blendet den Platzhalter-Baum ein oder aus */
    void jmbViewIndexSets_actionPerformed(ActionEvent e)
    {
        // The parent is the left panel with filter, tree and expand button, so the whole left side
        // of the split pane is hidden or shown.
        fieldPane.getParent().setVisible(!fieldPane.getParent().isVisible());
        revalidate();
    }

    /** Ansicht / Parameter: blendet Betreff, Konto und Empfänger ein oder aus */
    void jmbViewParameters_actionPerformed(ActionEvent e)
    {
        parameterPanel.setVisible(!parameterPanel.isVisible());
        revalidate();
    }

    /** Ansicht / Vorschau: der Text, wie ihn der erste Empfänger erhält */
    void jmbViewPreview_actionPerformed(ActionEvent e)
    {
        MailAddress first = null;
        // Only the first address of the list is used; with no list or an empty one, first stays
        // null and merge fills Name and E-Mail with empty strings, so conditions on them drop
        // their text.
        javax.mail.internet.InternetAddress[] all = recipients == null ? null : recipients.toInternetAddresses();
        if (all != null && all.length > 0)
        {
            first = new MailAddress(all[0].getPersonal(), all[0].getAddress());
        }
        JTextArea preview = new JTextArea(merge(editor.getText(), first), 15, 50);
        preview.setName("Vorschau");
        preview.setEditable(false);
        preview.setLineWrap(true);
        // The subject is merged for the same recipient and shown as the dialog title.
        JOptionPane.showMessageDialog(this, new JScrollPane(preview), "Vorschau: " + merge(subjectField.getText(), first), JOptionPane.PLAIN_MESSAGE);
    }

    /** Betreff: steht im Fenstertitel */
    void field1400_keyReleased(KeyEvent e)
    {
        // Runs on every key release, so the title follows the subject while typing.
        setTitle("Newsletter: " + subjectField.getText());
    }

    /** Empfänger: die Eingabetaste übernimmt die gültigen Adressen in die (neue) Empfängerliste */
    void field1600_keyReleased(KeyEvent e)
    {
        // Only Enter takes over addresses: the text goes into the current list, which may be a
        // chosen mailing list, or into a new MailingList when none exists, and the field is then
        // cleared.
        if (e.getKeyCode() != KeyEvent.VK_ENTER)
        {
            return;
        }
        if (recipients == null)
        {
            recipients = new MailingList();
        }
        recipients.addRecipientsFromText(recipientsField.getText());
        recipientsField.setText("");
        // The label stays blank while the list has no recipients.
        recipientsLabel.setText(recipients.getRecipientCount() == 0 ? " " : recipients.summarizeRecipients(3));
    }

    /** Filter der Platzhalter */
    void field1700_keyReleased(KeyEvent e)
    {
        // The rebuilt model is collapsed, so all rows are expanded to show the matches;
        // jbExpandAll_actionPerformed never reads the null event.
        fillFields(fieldFilter.getText().trim());
        jbExpandAll_actionPerformed(null);
    }

    /** Suchen: markiert das nächste Vorkommen ab der Schreibmarke (Eingabetaste sucht weiter) */
    void field2100_keyReleased(KeyEvent e)
    {
        String search = searchField.getText();
        if (search.isEmpty())
        {
            return;
        }
        // Both texts are lowercased, so matching ignores case. Typing searches from the selection
        // start, keeping the current match while the term grows; Enter searches from the selection
        // end, and a miss restarts at the beginning. Example, "abc abc" with term abc: the first
        // match is 0 to 3, Enter finds 4, and the next Enter finds nothing after 7 and wraps to 0.
        String text = editor.getText().toLowerCase();
        int from = e.getKeyCode() == KeyEvent.VK_ENTER ? editor.getSelectionEnd() : editor.getSelectionStart();
        int pos = text.indexOf(search.toLowerCase(), from);
        if (pos < 0)
        {
            pos = text.indexOf(search.toLowerCase());
        }
        if (pos >= 0)
        {
            editor.select(pos, pos + search.length());
        }
    }

    /** Beim Öffnen: Mailkonten zur Auswahl, Schreibmarke im Betreff */
    void internalFrame_internalFrameOpened(InternalFrameEvent e)
    {
        // Accounts are filled when the frame opens, not in the constructor; focus then starts in
        // the subject field.
        MailAccount.fillComboBox(accounts);
        subjectField.requestFocusInWindow();
    }
}
