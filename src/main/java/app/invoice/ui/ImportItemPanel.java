/*
 * Shows one OrderItem as a bordered row: an import checkbox on the left, and customer and article
 * panes that the order fills with HTML. The panel registers itself as the order's container. The
 * "company" checkbox writes straight into order.isCompany. The import checkbox's start state
 * depends on the order's multi-purchase, previous-invoice and sub-item checks, and getOrder hands
 * the order out only while it is ticked.
 */
package app.invoice.ui;

import app.billing.OrderItem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Eine Bestellung im {@link ImportPanel}: Kunde (neu oder vorhanden) und Artikel, wie sie importiert würden,
 * mit der Wahl, ob sie importiert wird und ob ein neuer Kunde eine Firma ist.
 */
public final class ImportItemPanel extends JPanel {

    private final OrderItem order;
    private final JCheckBox importCheck = new JCheckBox("importieren", true);

    public ImportItemPanel(OrderItem order) {
        super(new BorderLayout(8, 0));
        this.order = order;
        // The order keeps a back-reference to the panel that shows it.
        order.container = this;
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(4, 4, 4, 4)));

        JTextPane customerPane = createPane();
        JTextPane articlePane = createPane();
        JCheckBox companyCheck = new JCheckBox("neuer Kunde ist eine Firma", order.isCompany);
        // The choice is written to the order at once; there is no separate apply step.
        companyCheck.addActionListener(e -> order.isCompany = companyCheck.isSelected());
        JPanel newCustomerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        newCustomerPanel.add(companyCheck);

        JPanel customerPanel = new JPanel(new BorderLayout());
        customerPanel.add(new JScrollPane(customerPane), BorderLayout.CENTER);
        customerPanel.add(newCustomerPanel, BorderLayout.SOUTH);
        JPanel content = new JPanel(new GridLayout(1, 2, 8, 0));
        content.add(customerPanel);
        content.add(new JScrollPane(articlePane));

        // The order also receives newCustomerPanel, so the order decides what the company option
        // sits with.
        order.showCustomer(customerPane, newCustomerPanel);
        order.showArticle(articlePane);

        // The checks run in this order and the first match wins. A multi-purchase part is unticked
        // and disabled, so getOrder always returns null for it. An already imported order is only
        // unticked and can be ticked again. An order with sub-items stays ticked and only gets a
        // note.
        if (order.isMultiPurchase) {
            // wird mit der Bestellung des Mehrfachkaufs importiert, nicht allein
            importCheck.setSelected(false);
            importCheck.setEnabled(false);
            importCheck.setText("<html>Teil eines<br>Mehrfachkaufs</html>");
        } else if (order.hasPreviousInvoices()) {
            importCheck.setSelected(false);
            importCheck.setText("<html>importieren<br><i>(bereits importiert)</i></html>");
        } else if (order.hasSubItems()) {
            importCheck.setText("<html>importieren<br>(Mehrfachkauf)</html>");
        }

        add(importCheck, BorderLayout.WEST);
        add(content, BorderLayout.CENTER);
    }

    private static JTextPane createPane() {
        JTextPane pane = new JTextPane();
        pane.setContentType("text/html");
        pane.setEditable(false);
        pane.setOpaque(false);
        return pane;
    }

    /** Die Bestellung, wenn sie importiert werden soll, sonst null. */
    public OrderItem getOrder() {
        return importCheck.isSelected() ? order : null;
    }
}
