/*
 * Shows a read-only, word-wrapped text inside a BaseForm dialog whose confirmation always
 * succeeds: save accepts unconditionally, so confirming always closes the dialog, and the given
 * submit label is passed through unchanged.
 */
package Tools.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Formular, das einen längeren Text (z.B. Vertragsbedingungen) schreibgeschützt zum Lesen anzeigt.
 */
public final class TextDialog extends BaseForm {

    private final String title;
    private final String submitText;
    private final JTextArea textArea;

    /**
     * @param hint Hinweis über dem Text oder null
     * @param submitText Beschriftung des Bestätigungsknopfs oder null für "OK"
     */
    public TextDialog(String title, String text, String hint, String submitText) {
        this.title = title;
        this.submitText = submitText;
        textArea = new JTextArea(text);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JScrollPane scroll = new JScrollPane(textArea);
        // Gives the text a fixed preferred viewport of 560 by 420 pixels instead of its full
        // length; longer text scrolls.
        scroll.setPreferredSize(new Dimension(560, 420));
        setLayout(new BorderLayout(0, 6));
        if (hint != null) {
            add(new JLabel(hint), BorderLayout.NORTH);
        }
        add(scroll, BorderLayout.CENTER);
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected void load() {
        // Runs before the dialog is shown, so the view starts at the first line.
        textArea.setCaretPosition(0);
    }

    @Override
    protected boolean save() {
        return true;
    }

    @Override
    protected int getFormType() {
        // Size class 6, which by BaseForm's rule means a minimum dialog width of 600 pixels.
        return 6;
    }

    @Override
    protected String getSubmitText() {
        return submitText;
    }
}
