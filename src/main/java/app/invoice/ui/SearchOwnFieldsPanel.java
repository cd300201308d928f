/*
 * Form for finding records by their own fields. search() builds one labelled text box for each
 * field entry loaded for the given text, and save() turns the filled boxes into one database query
 * per field. fields and inputs are parallel lists filled together, so index i of one belongs to
 * index i of the other. save() fills results, which getResults() hands out, and sets the flag that
 * hasCriteria() reads. clear() empties everything and forgets the last search text.
 */
package app.invoice.ui;

import org.jdesktop.swingx.VerticalLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import system.tools.TString;

import Tools.dialogs.BaseForm;
import Control.Main;
import Control.database.QueryResult;
import Tools.QueryBuilder;
import Tools.fields.ExtraField;
import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;

public final class SearchOwnFieldsPanel
extends BaseForm {
    private JPanel outerPanel;
    private JPanel resultsPanel;
    private JScrollPane scrollPane;
    /**
     * Raw list of ExtraField objects, one for each matching item id; each save() rebuilds it.
     */
    private final ArrayList results = new ArrayList();
    /**
     * Text of the last search(). clear() sets it to null, so the next search() rebuilds the form
     * even for the same text.
     */
    private String searchText;
    private final ArrayList<FieldEntry> fields = new ArrayList<>();
    private final ArrayList<JTextField> inputs = new ArrayList<>();
    private boolean criteria;

    @Override
    protected final String getTitle() {
        return "Suche in eigenen Feldern";
    }

    /** Sucht die Datensätze, deren eigene Felder alle eingegebenen Texte enthalten. */
    @Override
    protected final boolean save() {
        this.results.clear();
        this.criteria = false;
        // Stays null until a non-empty input is seen; if it is still null after the loop, nothing
        // was entered and results stay empty.
        Set<Integer> found = null;
        for (int i = 0; i < this.fields.size(); i++) {
            // Trimmed, so an input of only spaces counts as empty and is skipped.
            String text = this.inputs.get(i).getText().trim();
            if (text.isEmpty()) {
                continue;
            }
            this.criteria = true;
            QueryBuilder query = new QueryBuilder("VARIABLE_DATEN");
            query.addCondition("ID_FELD", "=", this.fields.get(i).fieldId);
            query.addLike("DATEN", text);
            QueryResult db = Main.getCachedDatabase();
            db.runStatement(query.buildSelect("ID_ITEM"));
            Set<Integer> ids = new LinkedHashSet<>();
            while (db.next2()) {
                ids.add(db.getIntValue("ID_ITEM"));
            }
            // Each further field narrows the set by intersection, so an item must match every
            // filled field. Example: field A gives {3, 5, 8} and field B gives {5, 8, 9}, leaving
            // {5, 8}. The LinkedHashSet keeps the row order of the first query.
            if (found == null) {
                found = ids;
            } else {
                found.retainAll(ids);
            }
        }
        if (found != null) {
            for (int id : found) {
                // Each id becomes a lambda-backed ExtraField whose single method returns that id.
                this.results.add((ExtraField) () -> id);
            }
        }
        // Returns true even when nothing matched or nothing was entered.
        return true;
    }

    @Override
    protected final void load() {
        // die Eingabefelder legt search() für den Belegtyp an; die Eingaben bleiben bis clear() erhalten
    }

    @Override
    protected final int getFormType() {
        return 6;
    }

    /** true, wenn bei der letzten Suche mindestens ein Suchtext eingegeben war */
    public final boolean hasCriteria() {
        return this.criteria;
    }

    /**
     * Result rows stack vertically in resultsPanel, which scrolls inside the titled outer panel.
     */
    public SearchOwnFieldsPanel() {
        this.outerPanel = new JPanel();
        this.scrollPane = new JScrollPane();
        this.resultsPanel = new JPanel();
        this.setLayout(new BorderLayout());
        this.outerPanel.setBorder(BorderFactory.createTitledBorder(""));
        this.outerPanel.setLayout(new BorderLayout());
        this.resultsPanel.setLayout(new VerticalLayout());
        this.scrollPane.setViewportView(this.resultsPanel);
        this.outerPanel.add(this.scrollPane, "Center");
        this.add(this.outerPanel, "Center");
    }

    protected final String getSubtitle() {
        return null;
    }

    public final void search(String string) {
        // nothing to do when the same text was already searched
        if (TString.equals(string, true, new String[]{this.searchText})) {
            return;
        }
        // Stored before the fields are loaded, so a repeat call with the same text returns early
        // and keeps what the user typed.
        this.searchText = string;
        this.resultsPanel.removeAll();
        this.results.clear();
        this.fields.clear();
        this.inputs.clear();
        ArrayList arrayList = ExtraFieldStore.loadFields(string, 0);
        // With no field entries only a notice label is shown and fields stays empty, so save()
        // finds nothing.
        if (arrayList.isEmpty()) {
            this.resultsPanel.add(new JLabel("Noch keine eigenen Felder vorhanden"));
        }
        for (FieldEntry entry : (ArrayList<FieldEntry>) arrayList) {
            JPanel row = new JPanel(new BorderLayout(10, 0));
            JTextField input = new JTextField(20);
            row.add(new JLabel(entry.name + ":"), BorderLayout.WEST);
            row.add(input, BorderLayout.CENTER);
            this.fields.add(entry);
            this.inputs.add(input);
            this.resultsPanel.add(row);
        }
    }

    public final void clear() {
        this.results.clear();
        this.fields.clear();
        this.inputs.clear();
        this.criteria = false;
        this.resultsPanel.removeAll();
        this.searchText = null;
    }

    /**
     * Returns the panel's own list, so later calls to save(), search() or clear() change what the
     * caller holds.
     */
    public final ArrayList getResults() {
        return this.results;
    }

}
