/*
 * Provides the article dialog's change history tab and the static log() that writes its entries.
 * initView binds a DataTable to R_ARTIKEL_PROTOKOLL with the newest entries first, and reload
 * limits it to the current article's id. saveData is empty because the tab only displays rows.
 * log() turns each field that differs between two article states into a "label: old → new" text
 * and saves them all as one row.
 */
package app.article;

import Tools.gui.forms.FormTab;
import Tools.files.FileTools;
import Tools.files.NumberFormatter;
import Tools.gui.table.DataTable;
import Tools.table.AlignedRenderer;

import Control.database.RecordWriter;

import app.invoice.ShippingUtils;
import app.model.Article;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTable;

/**
 * Reiter "Änderungen" des Artikel-Dialogs: das Protokoll der geänderten Stammdaten, Preise und Bestände
 * eines Artikels (R_ARTIKEL_PROTOKOLL), geschrieben beim Speichern im Dialog und bei der Preisanpassung.
 */
public final class ChangeLogPanel extends FormTab
{
    private final JXTable logTable = new JXTable();
    private DataTable dataTable;

    @Override
    protected String getTitle()
    {
        return "Ände-\nrungen";
    }

    @Override
    protected void initView()
    {
        setLayout(new BorderLayout());
        add(new JScrollPane(logTable), BorderLayout.CENTER);
        dataTable = new DataTable("ArtikelProtokoll");
        dataTable.setTable(logTable);
        dataTable.setSource("R_ARTIKEL_PROTOKOLL", null);
        dataTable.addRenderedColumn("ZEITPUNKT", "Zeitpunkt", true, new AlignedRenderer(AlignedRenderer.TIME), null);
        dataTable.addColumn("BENUTZER", "Benutzer", true);
        dataTable.addColumn("TEXT", "Änderung", true);
        // ID DESC sets the order among entries with identical timestamps.
        dataTable.setOrder("ZEITPUNKT DESC, ID DESC");
    }

    @Override
    protected void reload()
    {
        // The model must be an Article; its id goes into the filter as a number.
        dataTable.setFilter("ID_ARTIKEL=" + ((Article) getModel()).id);
        dataTable.reload();
    }

    @Override
    protected void saveData()
    {
    }

    /**
     * Vermerkt die Unterschiede zwischen dem gespeicherten Stand <code>before</code> und <code>after</code>;
     * ohne Unterschied (oder ohne früheren Stand) wird nichts geschrieben.
     */
    static void log(Article before, Article after)
    {
        // Nothing is written unless both states exist and belong to the same article id.
        if (before == null || after == null || before.id != after.id)
        {
            return;
        }
        ArrayList<String> changes = new ArrayList<>();
        compare(changes, "Artikel-Nr.", before.articleNumber, after.articleNumber);
        compare(changes, "EAN", before.ean, after.ean);
        compare(changes, "Bezeichnung", before.name, after.name);
        // amount() renders a null price as "-", so a price set for the first time logs as a change
        // from "-".
        compare(changes, "Einkaufspreis", amount(before.purchasePrice), amount(after.purchasePrice));
        // The gross/net flag is part of the compared text, so switching it is logged even when the
        // amount stays the same.
        compare(changes, "Verkaufspreis", amount(before.sellingPrice) + (before.gross ? " brutto" : " netto"),
                amount(after.sellingPrice) + (after.gross ? " brutto" : " netto"));
        compare(changes, "MwSt-Satz", ShippingUtils.getVatPercentageText(before.taxRateId),
                ShippingUtils.getVatPercentageText(after.taxRateId));
        compare(changes, "Bestand", NumberFormatter.formatFixed(before.stock, -1), NumberFormatter.formatFixed(after.stock, -1));
        compare(changes, "Warnbestand", NumberFormatter.formatFixed(before.minimumStock, -1),
                NumberFormatter.formatFixed(after.minimumStock, -1));
        compare(changes, "aktiv", before.active ? "ja" : "nein", after.active ? "ja" : "nein");
        if (changes.isEmpty())
        {
            return;
        }
        // All differences go into one row, joined by "; ".
        String text = String.join("; ", changes);
        RecordWriter writer = new RecordWriter(0, "R_ARTIKEL_PROTOKOLL", "GEN_RECHNUNGSWESEN");
        writer.set("ID_ARTIKEL", Integer.valueOf(after.id));
        writer.set("ZEITPUNKT", Calendar.getInstance());
        // The user is recorded as the system user name and the computer name, joined by "@".
        writer.set("BENUTZER", System.getProperty("user.name") + "@" + FileTools.getComputerName());
        // Text longer than 1000 characters is cut to its first 1000.
        writer.set("TEXT", text.length() > 1000 ? text.substring(0, 1000) : text);
        writer.save();
    }

    private static String amount(BigDecimal value)
    {
        return value == null ? "-" : NumberFormatter.formatFixed(value, 2);
    }

    private static void compare(ArrayList<String> changes, String label, String before, String after)
    {
        // Null counts as empty and values are trimmed, so null versus "" or extra whitespace
        // produces no entry; empty sides are shown as "-".
        String a = before == null ? "" : before.trim();
        String b = after == null ? "" : after.trim();
        if (!Objects.equals(a, b))
        {
            changes.add(label + ": " + (a.isEmpty() ? "-" : a) + " → " + (b.isEmpty() ? "-" : b));
        }
    }
}
