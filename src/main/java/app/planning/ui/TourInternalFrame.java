/*
 * Module window that lists tours on the left and shows the selected tour's details on the right.
 * The constructor only builds widgets and wires listeners; the ColumnTable in tourData is created
 * later, by TourFrameListener, when the frame opens. The package-private fields tourTable,
 * hoursLabel, employeesLabel, appointmentList and tourData are shared state that the listener
 * classes read and write. Toolbar buttons act on the selected row, a double click opens the edit
 * dialog, and a selection change fills the hours label, employee label and appointment list.
 * loadData and the Linkable and Configurable methods have empty bodies.
 */
package app.planning.ui;

import Layouts.FormularLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

public class TourInternalFrame extends app.ui.ModulePanel implements links.Linkable, links.Configurable
{
    private JButton deleteButton;
    private JButton printButton;
    private JButton newButton;
    private JLabel durationLabel;
    private JLabel employeeLabel;
    private JPanel selectedTourPanel;
    private JPanel tourListPanel;
    private JPanel toolbarPanel;
    private JPanel detailFormPanel;
    /**
     * Package-private so TourFrameListener can bind tourData to it and the listeners can reach it.
     */
    JXTable tourTable;
    JLabel employeesLabel;
    JLabel hoursLabel;
    /**
     * Holds one AppointmentInfoPanel per item of the selected tour. The selection and refresh
     * listeners fill it.
     */
    Tools.gui.lists.ItemList appointmentList;
    private JScrollPane tableScrollPane;
    private Tools.widgets.ToolBarPanel toolbar;
    /**
     * Null until the frame-opened event. Every toolbar, mouse and selection listener dereferences
     * it.
     */
    Tools.table.ColumnTable tourData;

    public TourInternalFrame()
    {
        this.tourListPanel = new JPanel();
        this.toolbarPanel = new JPanel();
        this.toolbar = new Tools.widgets.ToolBarPanel();
        this.newButton = new JButton();
        this.deleteButton = new JButton();
        this.printButton = new JButton();
        this.tableScrollPane = new JScrollPane();
        this.tourTable = new JXTable();
        this.selectedTourPanel = new JPanel();
        this.detailFormPanel = new JPanel();
        this.durationLabel = new JLabel();
        this.hoursLabel = new JLabel();
        this.employeeLabel = new JLabel();
        this.employeesLabel = new JLabel();
        this.appointmentList = new Tools.gui.lists.ItemList();

        this.setTitle("Touren");
        this.addInternalFrameListener(new TourFrameListener(this));
        // Two equal columns: the tour list on the left, the selected tour on the right.
        this.getContentPane().setLayout(new GridLayout(1, 2));

        this.tourListPanel.setBorder(BorderFactory.createTitledBorder("Touren"));
        this.tourListPanel.setLayout(new BorderLayout());
        // Fixes the toolbar strip above the table at a preferred height of 70.
        this.toolbarPanel.setPreferredSize(new Dimension(100, 70));
        this.toolbar.setRollover(true);

        // Each icon must be on the classpath. With a null URL from getResource, the ImageIcon
        // constructor throws and the frame cannot be built.
        this.newButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/neu.png")));
        this.newButton.setText("Neue Tour");
        this.newButton.setFocusable(false);
        // 0 and 3 are SwingConstants CENTER and BOTTOM, which center the caption below the icon.
        // All three buttons use the same pair.
        this.newButton.setHorizontalTextPosition(0);
        this.newButton.setVerticalTextPosition(3);
        this.newButton.addActionListener(new NewTourActionListener(this));
        this.toolbar.add(this.newButton);

        this.deleteButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/loeschen.png")));
        this.deleteButton.setText("Tour löschen");
        this.deleteButton.setFocusable(false);
        this.deleteButton.setHorizontalTextPosition(0);
        this.deleteButton.setVerticalTextPosition(3);
        this.deleteButton.addActionListener(new DeleteTourActionListener(this));
        this.toolbar.add(this.deleteButton);

        this.printButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/drucken.png")));
        this.printButton.setText("Drucken");
        this.printButton.setFocusable(false);
        this.printButton.setHorizontalTextPosition(0);
        this.printButton.setVerticalTextPosition(3);
        this.printButton.addActionListener(new PrintTourActionListener(this));
        this.toolbar.add(this.printButton);

        GroupLayout layout = new GroupLayout(this.toolbarPanel);
        this.toolbarPanel.setLayout(layout);
        // -1 is GroupLayout.DEFAULT_SIZE and 32767 is Short.MAX_VALUE, so the toolbar prefers 384
        // pixels of width but stretches across the panel.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.toolbar, -1, 384, 32767));
        // Pins the toolbar to the bottom of its strip: a growable gap of at least 16 sits above
        // it. -2 is PREFERRED_SIZE, which fixes the toolbar height at 54.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(16, 32767).addComponent(this.toolbar, -2, 54, -2)));
        this.tourListPanel.add(this.toolbarPanel, "North");

        this.tourTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        this.tourTable.setDragEnabled(true);
        this.tourTable.setEditable(false);
        // Double clicks go to TourTableMouseAdapter, which opens the edit dialog for the selected
        // row.
        this.tourTable.addMouseListener(new TourTableMouseAdapter(this));
        this.tableScrollPane.setViewportView(this.tourTable);
        this.tourListPanel.add(this.tableScrollPane, "Center");
        this.getContentPane().add(this.tourListPanel);

        this.selectedTourPanel.setBorder(BorderFactory.createTitledBorder("Ausgewählte Tour"));
        this.selectedTourPanel.setLayout(new BorderLayout());
        // Labels are added in caption and value order: Zeitaufwand with hoursLabel, then
        // Mitarbeiter with employeesLabel.
        this.detailFormPanel.setPreferredSize(new Dimension(99, 80));
        this.detailFormPanel.setLayout(new FormularLayout());

        // 4 is SwingConstants.RIGHT, which pushes each caption toward the value beside it.
        this.durationLabel.setHorizontalAlignment(4);
        this.durationLabel.setText("Zeitaufwand");
        this.detailFormPanel.add(this.durationLabel);

        // Placeholder until the selection listener writes the formatted total plus " h".
        this.hoursLabel.setText("0:00");
        this.detailFormPanel.add(this.hoursLabel);

        this.employeeLabel.setHorizontalAlignment(4);
        this.employeeLabel.setText("Mitarbeiter");
        this.detailFormPanel.add(this.employeeLabel);

        this.employeesLabel.setText("-");
        this.detailFormPanel.add(this.employeesLabel);

        // "First" is BorderLayout.PAGE_START, so the summary form sits above the appointment list,
        // which fills the rest of the panel.
        this.selectedTourPanel.add(this.detailFormPanel, "First");
        this.selectedTourPanel.add(this.appointmentList, "Center");
        this.getContentPane().add(this.selectedTourPanel);

        // Sizes the frame from the preferred sizes set above.
        this.pack();
    }

    @Override
    protected final String getModuleName()
    {
        return "Touren";
    }

    /**
     * Left empty; the table is first loaded in TourFrameListener when the frame opens.
     */
    @Override
    protected final void loadData() {}

    @Override
    public final void link(links.Linkable listener) {}

    @Override
    public final void setParameter(String key, Object value) {}

    @Override
    public final void setReadOnly(boolean flag) {}
}
