package app.invoice.ui;

import org.jdesktop.swingx.VerticalLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import system.tools.TString;

import Tools.dialogs.BaseForm;
import Tools.extrafields.CustomFieldRow;
import Tools.fields.ExtraFieldStore;
import Tools.fields.FieldEntry;

public final class SearchOwnFieldsPanel
extends BaseForm {
    private JPanel outerPanel;
    private JPanel resultsPanel;
    private JScrollPane scrollPane;
    private final ArrayList results = new ArrayList();
    private String searchText;

    @Override
    protected final String getTitle() {
        return "Suche in eigenen Feldern";
    }

    @Override
    protected final boolean saveSettings() {
        return true;
    }

    @Override
    protected final int getPageId() {
        return 6;
    }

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

    @Override
    protected final String getSubtitle() {
        return null;
    }

    public final void search(String string) {
        // nothing to do when the same text was already searched
        if (TString.equals(string, true, new String[]{this.searchText})) {
            return;
        }
        this.searchText = string;
        this.resultsPanel.removeAll();
        this.results.clear();
        ArrayList arrayList = ExtraFieldStore.loadFields(string, 0);
        if (arrayList.isEmpty()) {
            this.resultsPanel.add(new JLabel("Noch keine eigenen Felder vorhanden"));
        }
        for (FieldEntry entry : (ArrayList<FieldEntry>) arrayList) {
            CustomFieldRow row = new CustomFieldRow();
            row.setField(entry.definition, entry.value, null);
            this.results.add(row);
            this.resultsPanel.add(row);
        }
    }

    public final void clear() {
        this.results.clear();
        this.resultsPanel.removeAll();
        this.searchText = null;
    }

    public final ArrayList getResults() {
        return this.results;
    }

}
