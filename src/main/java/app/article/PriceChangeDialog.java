/*
 * Modal dialog that changes the purchase or selling price of a list of articles in one go. The
 * user picks which price to change, how to change it (by percent, by an amount, or to a fixed
 * amount) and enters a value. The preview button fills a table with old and new prices without
 * saving. The apply button computes the same values, saves each changed article and logs the
 * change. Both buttons go through parseNewPrice, getBasePrice and computeNewPrice, so preview and
 * saved result follow the same rules. The constructor shows the dialog itself and, since it is
 * modal, returns only after the dialog is hidden.
 */
package app.article;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

import Tools.files.NumberFormatter;
import Tools.dialogs.MessageBox;
import app.model.Article;
import app.ui.WaitCursor;
import system.tools.TMath;

public final class PriceChangeDialog extends JDialog
{
    private JButton applyButton;
    private JButton cancelButton;
    private JTextField amountField;
    private ButtonGroup changeModeGroup;
    private JPanel changeModePanel;
    private JPanel amountPanel;
    private ButtonGroup priceTypeGroup;
    private JPanel leftPanel;
    private JLabel articleLabel;
    private JRadioButton addAmountRadio;
    /**
     * Package-visible, like salePriceRadio and previewTable. Its selection decides which price
     * getBasePrice reads and which price the apply loop writes.
     */
    JRadioButton purchasePriceRadio;
    private JPanel priceTypePanel;
    private JPanel mainPanel;
    private JRadioButton setAmountRadio;
    private JRadioButton percentRadio;
    JRadioButton salePriceRadio;
    private JButton previewButton;
    private JLabel hintLabel;
    JXTable previewTable;
    private JLabel titleLabel;
    private JScrollPane previewScrollPane;
    private JPanel previewPanel;
    
    /** Referenz auf die einzelnen Datensaetze */
    ArrayList articles;
    
    /**
     * Expects a non-null list of Article objects, because both button handlers cast it to
     * ArrayList<Article>. A null or empty list only shows a warning: no components are built and
     * the dialog is never made visible.
     */
    public PriceChangeDialog(ArrayList articles)
    {
        // Owned by the application's main frame and modal, so input to that frame is blocked while
        // the dialog is open.
        super(WaitCursor.getMainFrame(), true);
        if (articles == null || articles.isEmpty())
        {
            MessageBox.warn("Keine Artikel / Leistungen ausgewählt");
            return;
        }
        initComponents();  // Komponenten anlegen
        setLocationRelativeTo(null);  // Fenster mittig positionieren
        this.articles = articles;
        // For a list of three articles the label reads "(3 Artikel / Leistungen ausgewählt)".
        articleLabel.setText("(" + articles.size() + " Artikel / Leistungen ausgewählt)");
        Control.SkinManager.addTableHighlighter(previewTable);
        previewTable.setDefaultRenderer(Object.class, 
                                        new Tools.table.AlignedRenderer
                                        (1));
        // Because the dialog is modal, this call blocks until apply or cancel hides the dialog.
        setVisible(true);
    }
    
    /**
     * Creates every widget, wires the button handlers and nests the layouts. It must run before
     * any field of the dialog is used. It ends with pack, so the size is known by the time the
     * constructor centres the window.
     */
    private void initComponents()
    {
        priceTypeGroup = new ButtonGroup();
        changeModeGroup = new ButtonGroup();
        mainPanel = new JPanel();
        titleLabel = new JLabel();
        applyButton = new JButton();
        cancelButton = new JButton();
        changeModePanel = new JPanel();
        priceTypePanel = new JPanel();
        purchasePriceRadio = new JRadioButton();
        salePriceRadio = new JRadioButton();
        percentRadio = new JRadioButton();
        addAmountRadio = new JRadioButton();
        setAmountRadio = new JRadioButton();
        leftPanel = new JPanel();
        amountPanel = new JPanel();
        amountField = new JTextField();
        previewButton = new JButton();
        hintLabel = new JLabel();
        previewPanel = new JPanel();
        previewScrollPane = new JScrollPane();
        previewTable = new JXTable();
        articleLabel = new JLabel();
        
        setDefaultCloseOperation(javax.swing.
           WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
        // Without decoration there is no title bar to close the dialog from. The window is framed
        // by the black 3-pixel line border on mainPanel and is left through the apply or cancel
        // button.
        setUndecorated(true);
        
        mainPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 3));
        
        titleLabel.setFont(new Font("Tahoma", 1, 14));
        titleLabel.setText("Preise anpassen");
        
        // The icon resources must be on the class path. getResource returns null for a missing
        // file, and the ImageIcon URL constructor then throws, so the dialog cannot be built.
        applyButton.setIcon(new ImageIcon(
                getClass().getResource("/smp1/ok.png")));
        applyButton.setText("Übernehmen");
        applyButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // Stops before the confirmation if the amount is missing, unparsable or zero.
                // parseNewPrice has already shown the warning in that case.
                BigDecimal newPrice = parseNewPrice();
                if (newPrice == null) { return; }
                boolean ok;
                ok = MessageBox.confirm(
                        "Soll diese Preisänderung jetzt durchgeführt werden?");
                if (!ok) { return; }
                int pcCount = 0;  // Zahl der geänderten Preise
                // Works on the objects the caller passed in, so the new price is set on those very
                // instances before they are saved.
                for (Article article : (ArrayList<Article>) articles)
                {
                    // Loaded by id before this article's price is touched, then passed together
                    // with the changed article to ChangeLogPanel.log as the state before the
                    // change.
                    Article before = Article.findById(article.id);
                    BigDecimal basePrice = getBasePrice(article);
                    basePrice = computeNewPrice(basePrice, newPrice);
                    boolean changed = false;
                    // A null result means the chosen price is missing in percent or amount mode.
                    // Such articles are neither saved nor counted. In fixed-amount mode the
                    // entered value is used even where the article had no price.
                    if (basePrice == null) { continue; }
                    else if (purchasePriceRadio.isSelected())
                    {
                        article.purchasePrice = basePrice;
                        article.save();
                        changed = true;
                    }
                    else if (salePriceRadio.isSelected())
                    {
                        article.sellingPrice = basePrice;
                        article.save();
                        changed = true;
                    }
                    // Only saved articles are counted and logged.
                    if (changed) { pcCount++; ChangeLogPanel.log(before, article); }
                }
                MessageBox.info(pcCount + " Preise wurden angepasst.");
                // The static flag is set after every confirmed run, even when no price was
                // changed.
                ArticleEditor.priceChanged = true;
                // Hiding the dialog ends the blocking setVisible call in the constructor.
                setVisible(false);
            }
        });
        
        cancelButton.setIcon(new ImageIcon(
                getClass().getResource("/smp1/abbrechen.png")));
        cancelButton.setText("Abbrechen");
        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // Closes without saving anything, and any preview values are discarded with it.
                setVisible(false);
            }
        });
        
        priceTypePanel.setBorder(BorderFactory.createTitledBorder("Welchen Preis anpassen?"));
        
        priceTypeGroup.add(purchasePriceRadio);
        purchasePriceRadio.setText("Einkaufspreis");
        
        priceTypeGroup.add(salePriceRadio);
        // Selling price and percent mode are preselected, so preview and apply work as soon as an
        // amount is entered.
        salePriceRadio.setSelected(true);
        salePriceRadio.setText("Verkaufspreis");
        
        GroupLayout priceTypePanelLayout;
        
        priceTypePanelLayout = new GroupLayout(priceTypePanel);
        priceTypePanel.setLayout(priceTypePanelLayout);
        // Both radio buttons sit in one left-aligned column. The trailing gap, preferred 171
        // pixels, absorbs extra width.
        priceTypePanelLayout.setHorizontalGroup(
            priceTypePanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(priceTypePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(priceTypePanelLayout.
                        createParallelGroup(Alignment.LEADING)
                    .addComponent(purchasePriceRadio)
                    .addComponent(salePriceRadio))
                .addContainerGap(171, Short.MAX_VALUE))
        );
        priceTypePanelLayout.setVerticalGroup(
            priceTypePanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(priceTypePanelLayout.createSequentialGroup()
                .addComponent(purchasePriceRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(salePriceRadio)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        changeModePanel.setBorder(BorderFactory.createTitledBorder("Wie anpassen?"));
        
        changeModeGroup.add(percentRadio);
        percentRadio.setSelected(true);
        percentRadio.setText("Prozentual verändern");
        
        changeModeGroup.add(addAmountRadio);
        addAmountRadio.setText("Um einen bestimmten Betrag verändern");
        
        changeModeGroup.add(setAmountRadio);
        setAmountRadio.setText("Auf einen Betrag festlegen");
        
        GroupLayout changeModePanelLayout;
        changeModePanelLayout = new GroupLayout(changeModePanel);
        changeModePanel.setLayout(changeModePanelLayout);
        changeModePanelLayout.setHorizontalGroup(
            changeModePanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(changeModePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(changeModePanelLayout.
                        createParallelGroup(Alignment.LEADING)
                    .addComponent(addAmountRadio)
                    .addComponent(percentRadio)
                    .addComponent(setAmountRadio))
                .addContainerGap(47, Short.MAX_VALUE))
        );
        changeModePanelLayout.setVerticalGroup(
            changeModePanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(changeModePanelLayout.createSequentialGroup()
                .addComponent(percentRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(addAmountRadio,
                    GroupLayout.PREFERRED_SIZE,
                    23,
                    GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(setAmountRadio)
                .addContainerGap(15, Short.MAX_VALUE))
        );
        
        amountPanel.setBorder(BorderFactory.createTitledBorder("Betrag angeben"));
        
        previewButton.setIcon(new ImageIcon(getClass().getResource("/ico/rechner16.png")));
        previewButton.setText("Vorschau anzeigen");
        previewButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // Uses the same values apply would use, but only builds a new three-column table
                // model and saves nothing. A fresh model on each click replaces the previous
                // preview completely.
                BigDecimal newPrice = parseNewPrice();
                if (newPrice == null) { return; }
                DefaultTableModel model = new DefaultTableModel();
                model.addColumn("Artikel / Leistung");
                model.addColumn("Alt");
                model.addColumn("Neu");
                Vector row;
                BigDecimal basePrice;
                for (Article article : (ArrayList<Article>) articles)
                {
                    row = new Vector();
                    row.add(article.toString());
                    basePrice = getBasePrice(article);
                    // The old column holds the stored price as is. The new column holds the value
                    // rounded to two places by computeNewPrice. For an article without the chosen
                    // price the new column holds null, unless the mode sets a fixed amount.
                    row.add(basePrice);
                    basePrice = computeNewPrice(basePrice, newPrice);
                    row.add(basePrice);
                    model.addRow(row);
                }
                previewTable.setModel(model);
                // Resizes the columns to fit their content.
                previewTable.packAll();
            }
        });
        
        hintLabel.setFont(new Font("Tahoma", 2, 11));
        // Decreases are entered as negative values. For example, -0.50 in amount mode turns 4.00
        // into 3.50.
        hintLabel.setText("<html>(Preissenkungen mit<br>negativem Vorzeichen eingeben)</html>");
        
        GroupLayout amountPanelLayout;
        amountPanelLayout = new GroupLayout(amountPanel);
        amountPanel.setLayout(amountPanelLayout);
        amountPanelLayout.setHorizontalGroup(
            amountPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(amountPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(amountPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(amountField,
                        GroupLayout.PREFERRED_SIZE,
                        126,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(hintLabel)
                    .addComponent(previewButton,
                        GroupLayout.PREFERRED_SIZE,
                        179,
                        GroupLayout.PREFERRED_SIZE))
                .addContainerGap(79, Short.MAX_VALUE))
        );
        amountPanelLayout.setVerticalGroup(
            amountPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(amountPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(amountField,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(hintLabel)
                .addGap(18, 18, 18)
                .addComponent(previewButton,
                    GroupLayout.PREFERRED_SIZE,
                    39,
                    GroupLayout.PREFERRED_SIZE)
                .addContainerGap(46, Short.MAX_VALUE))
        );
        
        GroupLayout leftPanelLayout;
        leftPanelLayout = new GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        // The three option panels are stacked in one column. The non-resizable parallel group
        // gives them a common width, the largest preferred width among them.
        leftPanelLayout.setHorizontalGroup(
            leftPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(leftPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(leftPanelLayout.
                        createParallelGroup(Alignment.TRAILING, false)
                    .addComponent(amountPanel,
                        GroupLayout.Alignment.LEADING,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE)
                    .addComponent(changeModePanel,
                        GroupLayout.Alignment.LEADING,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE)
                    .addComponent(priceTypePanel,
                        GroupLayout.Alignment.LEADING,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        leftPanelLayout.setVerticalGroup(
            leftPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(leftPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(priceTypePanel,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(changeModePanel,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(amountPanel,
                    GroupLayout.DEFAULT_SIZE,
                    GroupLayout.DEFAULT_SIZE,
                    Short.MAX_VALUE)
                .addContainerGap())
        );
        
        previewPanel.setBorder(BorderFactory.createTitledBorder("Vorschau"));
        previewPanel.setLayout(new BorderLayout());
        
        // Starts with an empty model without columns, so the table stays blank until the first
        // preview.
        previewTable.setModel(new DefaultTableModel(new Object [][]{}, new String[]{}));
        previewTable.setEditable(false);
        previewScrollPane.setViewportView(previewTable);
        
        previewPanel.add(previewScrollPane, BorderLayout.CENTER);
        
        articleLabel.setText("Artikel");
        
        GroupLayout mainPanelLayout;
        mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // Horizontally the title and article count sit on top, and the left panel sits beside the
        // preview panel, which takes any extra width. The two buttons sit at the bottom, where a
        // stretching gap of preferred 603 pixels pushes cancel to the right edge.
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(titleLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(articleLabel))
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(applyButton,
                            GroupLayout.PREFERRED_SIZE,
                            179,
                            GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
                                603, Short.MAX_VALUE)
                        .addComponent(cancelButton,
                            GroupLayout.PREFERRED_SIZE,
                            172,
                            GroupLayout.PREFERRED_SIZE))
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(leftPanel,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(previewPanel,
                            GroupLayout.DEFAULT_SIZE,
                            644,
                            Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically the preview panel grows with the dialog's height, while the button row below
        // it keeps its fixed height.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.
                        createParallelGroup(Alignment.BASELINE)
                    .addComponent(titleLabel)
                    .addComponent(articleLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.
                        createParallelGroup(Alignment.LEADING)
                    .addComponent(previewPanel,
                        GroupLayout.DEFAULT_SIZE,
                        440,
                        Short.MAX_VALUE)
                    .addComponent(leftPanel,
                        GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE))
                .addGap(2, 2, 2)
                .addGroup(mainPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(applyButton,
                        GroupLayout.PREFERRED_SIZE,
                        39,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton,
                        GroupLayout.PREFERRED_SIZE,
                        44,
                        GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        
        // Links the two buttons so they get one common height, although their preferred heights
        // differ (39 and 44).
        mainPanelLayout.linkSize(SwingConstants.VERTICAL, 
                new Component[]
                {cancelButton, applyButton}
                );
        
        GroupLayout layout;
        layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The parallel gaps make the content pane's preferred size at least 980 by 537 pixels,
        // which pack then uses.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 980, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(mainPanel,
                    GroupLayout.DEFAULT_SIZE,
                    GroupLayout.DEFAULT_SIZE,
                    Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 537, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(mainPanel,
                    GroupLayout.DEFAULT_SIZE,
                    GroupLayout.DEFAULT_SIZE,
                    Short.MAX_VALUE))
        );
        // Packing here, before the constructor calls setLocationRelativeTo, means the window is
        // centred at its final size.
        pack();
    }
    
    /**
     * Parses the amount field and rejects both unparsable input and zero with a warning, returning
     * null. Zero is refused in all three modes, so a price cannot be set to 0 here. The same value
     * is read as a percent, an added amount or a fixed price, depending on the selected mode.
     */
    final BigDecimal parseNewPrice()
    {
        BigDecimal basePrice = NumberFormatter.parseDecimal(amountField.getText(), -1, true);
        if (basePrice == null || basePrice.signum() == 0) 
        {
            MessageBox.warn("Kein gültige Eingabe für den neuen Preis.");
            return null;
        }
        return basePrice;
    }
    
    /**
     * Returns the price the change starts from, following the price type radio. It returns null if
     * neither radio is selected, or when the article has no such price.
     */
    final BigDecimal getBasePrice(Article article)
    {
        if (purchasePriceRadio.isSelected())
        { return article.purchasePrice; }
        else if (salePriceRadio.isSelected())
        { return article.sellingPrice; }
        return null;
    }
    
    /**
     * Fixed-amount mode ignores the base and uses the entered value. Amount mode adds the value,
     * for example 12.50 plus -0.75 gives 11.75. Percent mode adds what TMath.calcPercent derives
     * from the base and the entered value. In amount and percent mode a null base yields null.
     */
    final BigDecimal computeNewPrice(BigDecimal basePrice, BigDecimal newPrice)
    {
        BigDecimal p2 = null;
        if (setAmountRadio.isSelected())
        { p2 = newPrice; }
        else
        {
            if (basePrice == null) { return null; }
            
            else if (addAmountRadio.isSelected())
            { p2 = basePrice.add(newPrice); }
            else if (percentRadio.isSelected())
            { p2 = basePrice.add(TMath.calcPercent(basePrice, newPrice)); }
        }
        // The result is rounded half up to two decimals, for example 3.145 becomes 3.15 and 3.144
        // becomes 3.14.
        return p2.setScale(2, BigDecimal.ROUND_HALF_UP);
    }
}
