/*
 * Modal dialog that reads a CSV file into a preview table and lets the user map each column to a
 * target field before the rows are imported. The constructor reads the file through read(), turns
 * the first line into column headers, adds one field combo per column preselected by matching
 * header text and copies the remaining lines into rows. startImport collects the chosen field ids
 * in column order and passes them with the table model to AnimalImporter.importRows in a progress
 * dialog, then reports the count.
 */
package app.breeder.ui;

import Tools.dialogs.MessageBox;
import Tools.dialogs.ProgressDialog;
import app.importer.AnimalImporter;
import app.modules.ComboBoxUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import au.com.bytecode.opencsv.CSVReader;

/**
 * Import-Assistent für Tiere aus einer Tabelle (CSV, Trenner ';' oder ','): je Spalte wird das Zielfeld gewählt
 * (vorbelegt nach der Spaltenüberschrift), dann übernimmt {@link AnimalImporter} die Zeilen.
 */
final class AnimalImportWizard extends JDialog
{
    final DefaultTableModel rows = BreederFrame.readOnlyModel();
    /**
     * One combo per header column in the same order as the columns of rows; startImport relies on
     * combo i belonging to column i.
     */
    final List<JComboBox<ComboBoxUtil>> fieldCombos = new ArrayList<>();
    /**
     * Stays -1 until the import task stores its result; the final message clamps it to 0.
     */
    int imported = -1;

    AnimalImportWizard(File file)
    {
        super(app.ui.WaitCursor.getMainFrame(), "Tiere importieren", true);
        JPanel fields = new JPanel(new GridLayout(1, 0, 2, 2));
        try
        {
            List<String[]> lines = read(file);
            String[] header = lines.isEmpty() ? new String[0] : lines.get(0);
            for (String column : header)
            {
                rows.addColumn(column.trim());
                DefaultComboBoxModel model = AnimalImporter.createFieldChoices();
                JComboBox<ComboBoxUtil> combo = new JComboBox<>(model);
                // The header is compared case-insensitively with every choice text; if several
                // match, the last match wins, and with none the combo keeps its default selection.
                for (int i = 0; i < model.getSize(); i++)
                {
                    if (((ComboBoxUtil) model.getElementAt(i)).text.equalsIgnoreCase(column.trim())) combo.setSelectedIndex(i);
                }
                fieldCombos.add(combo);
                fields.add(combo);
            }
            // Every line after the header becomes a row; Math.min keeps subList valid for an empty
            // file. Short lines leave trailing cells null and cells beyond the header are dropped.
            for (String[] line : lines.subList(Math.min(1, lines.size()), lines.size()))
            {
                Object[] row = new Object[header.length];
                for (int i = 0; i < header.length && i < line.length; i++) row[i] = line[i];
                rows.addRow(row);
            }
        }
        catch (Exception ex)
        {
            // After a read error the dialog still opens, showing whatever columns and rows were
            // added before the failure.
            MessageBox.showError("Die Datei konnte nicht gelesen werden:\n" + ex.getMessage());
        }
        JPanel north = new JPanel(new BorderLayout());
        north.add(new JLabel("Zielfeld je Spalte wählen (\"nicht importieren\" überspringt die Spalte):"), BorderLayout.NORTH);
        north.add(fields, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(BreederFrame.button("Importieren", this::startImport));
        buttons.add(BreederFrame.button("Abbrechen", this::dispose));
        getContentPane().add(north, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(new JTable(rows)), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(800, 400);
        setLocationRelativeTo(getOwner());
    }

    /** Liest die Tabelle (UTF-8, sonst ISO-8859-1); Trenner ist ';', wenn die erste Zeile einen enthält, sonst ',' */
    private static List<String[]> read(File file) throws Exception
    {
        // The whole file is decoded strictly as UTF-8; any malformed byte sequence makes it read
        // as ISO-8859-1 instead.
        byte[] data = Files.readAllBytes(file.toPath());
        Charset charset = StandardCharsets.UTF_8;
        try
        {
            StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(data));
        }
        catch (java.nio.charset.CharacterCodingException ex)
        {
            charset = StandardCharsets.ISO_8859_1;
        }
        return readAll(file, charset);
    }

    private static List<String[]> readAll(File file, Charset charset) throws Exception
    {
        // The separator depends on the first line only: 'Name;Farbe' gives ';', 'Name,Farbe' gives
        // ','.
        String first = new String(Files.readAllBytes(file.toPath()), charset).split("\r?\n", 2)[0];
        try (CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file), charset), first.contains(";") ? ';' : ','))
        {
            return reader.readAll();
        }
    }

    /** Importiert die Zeilen mit den gewählten Zielfeldern im Fortschrittsdialog */
    void startImport()
    {
        ArrayList<Integer> types = new ArrayList<>();
        // Field ids are collected in column order, matching the column indexes of rows.
        for (JComboBox<ComboBoxUtil> combo : fieldCombos) types.add(ComboBoxUtil.getSelectedId(combo));
        ProgressDialog progress = new ProgressDialog();
        progress.setMaximum(rows.getRowCount());
        progress.setTask(e -> imported = AnimalImporter.importRows(rows, types, progress));
        progress.setVisible(true);
        dispose();
        // The count shown is whatever the task stored in imported, or 0 if it never ran.
        MessageBox.info(Math.max(imported, 0) + " Tiere wurden importiert.");
    }
}
