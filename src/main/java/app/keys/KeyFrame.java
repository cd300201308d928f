/*
 * Module window with one tab each for buildings, lock systems, doors and cylinders, plus a
 * locking-plan tab. Each editing tab is built by addTab and pairs a list with a show method, which
 * fills the form from the selected entity or blanks it for null, and a save method, which writes
 * the form into the selected entity or a new one. Every save ends with loadData, which refetches
 * all four lists and all reference combos, so references stay current after any change. References
 * between entities are chosen in combos whose first item is "(keine)"; select and idOf translate
 * between those items and stored ids. The plan tab lists the cylinders of one lock system with the
 * doors they sit in.
 */
package app.keys;

import app.actions.AppActions;
import app.door.Building;
import app.door.Cylinder;
import app.door.Door;
import app.door.LockSystem;
import app.ui.ModulePanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Modul-Fenster der Schlüsselverwaltung: Gebäude, Schließanlagen, Türen und Zylinder anlegen und bearbeiten,
 * dazu der Schließplan einer Schließanlage (ihre Zylinder mit den Türen, in denen sie sitzen).
 */
public class KeyFrame extends ModulePanel
{
	private final JTabbedPane tabs = new JTabbedPane();

	private final JList<Building> buildingList = new JList<>();
	private final JTextField buildingName = new JTextField(20);

	private final JList<LockSystem> lockSystemList = new JList<>();
	private final JTextField lockSystemName = new JTextField(20);

	private final JList<Door> doorList = new JList<>();
	private final JTextField doorDescription = new JTextField(20);
	private final JTextField doorRoomNumber = new JTextField(20);
	private final JTextField doorRoomName = new JTextField(20);
	private final JTextField doorFloor = new JTextField(20);
	private final JTextField doorRemarks = new JTextField(20);
	/**
	 * Combos are typed Object because they hold the "(keine)" string in front of the entity items.
	 */
	private final JComboBox<Object> doorBuilding = new JComboBox<>();
	private final JComboBox<Object> doorCylinder = new JComboBox<>();

	private final JList<Cylinder> cylinderList = new JList<>();
	private final JTextField cylinderName = new JTextField(20);
	private final JTextField cylinderAdditionalName = new JTextField(20);
	private final JTextField cylinderType = new JTextField(20);
	private final JTextField cylinderLength = new JTextField(20);
	private final JTextField cylinderNumbering = new JTextField(20);
	private final JTextField cylinderPosition = new JTextField(20);
	private final JComboBox<Object> cylinderLockSystem = new JComboBox<>();

	private final JComboBox<Object> planLockSystem = new JComboBox<>();
	private final DefaultTableModel planModel = new DefaultTableModel(
			new Object[] { "Zylinder", "Schließplan-Position", "Schließungs-Nr.", "Tür", "Gebäude" }, 0);

	/**
	 * The label and field pairs given here become the rows of each tab's form, in the order
	 * listed.
	 */
	public KeyFrame()
	{
		addTab("Gebäude", buildingList, this::showBuilding, this::saveBuilding, "Bezeichnung", buildingName);
		addTab("Schließanlagen", lockSystemList, this::showLockSystem, this::saveLockSystem, "Bezeichnung", lockSystemName);
		addTab("Türen", doorList, this::showDoor, this::saveDoor, "Bezeichnung", doorDescription, "Raum-Nr.", doorRoomNumber,
				"Raum", doorRoomName, "Stockwerk", doorFloor, "Gebäude", doorBuilding, "Zylinder", doorCylinder,
				"Bemerkungen", doorRemarks);
		addTab("Zylinder", cylinderList, this::showCylinder, this::saveCylinder, "Bezeichnung", cylinderName,
				"Zusatzbezeichnung", cylinderAdditionalName, "Schließanlage", cylinderLockSystem, "Typ", cylinderType,
				"Länge", cylinderLength, "Schließungs-Nr.", cylinderNumbering, "Schließplan-Position", cylinderPosition);

		JPanel plan = new JPanel(new BorderLayout());
		JPanel planTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
		planTop.add(new JLabel("Schließanlage"));
		planTop.add(planLockSystem);
		// Any change of the chosen lock system rebuilds the plan table.
		planLockSystem.addActionListener(e -> showPlan());
		plan.add(planTop, BorderLayout.NORTH);
		plan.add(new JScrollPane(new JTable(planModel)), BorderLayout.CENTER);
		tabs.addTab("Schließplan", plan);

		getContentPane().add(tabs, BorderLayout.CENTER);
	}

	@Override
	protected String getModuleName()
	{
		return "Schlüsselverwaltung";
	}

	@Override
	protected void loadData()
	{
		// Each list and combo is refilled from a fresh query; the four combos take the same entity
		// types used by the door and cylinder forms and the plan.
		fill(buildingList, Building.findAll());
		fill(lockSystemList, LockSystem.findAll());
		fill(doorList, Door.findAll());
		fill(cylinderList, Cylinder.findAll());
		choices(doorBuilding, Building.findAll());
		choices(doorCylinder, Cylinder.findAll());
		choices(cylinderLockSystem, LockSystem.findAll());
		choices(planLockSystem, LockSystem.findAll());
		// pack resizes the window to fit the refilled lists and combos.
		pack();
	}

	/** Reiter mit der Liste links und dem Formular (Beschriftung, Feld, ...) rechts; "Neu" leert die Auswahl */
	private <T> void addTab(String title, JList<T> list, Consumer<T> show, Runnable save, Object... labelsAndFields)
	{
		// Two columns with unlimited rows, so labelsAndFields must alternate label text and
		// component: a String becomes a JLabel, anything else is cast to JComponent.
		JPanel form = new JPanel(new GridLayout(0, 2, 6, 4));
		for (Object o : labelsAndFields)
			form.add(o instanceof String ? new JLabel((String) o) : (JComponent) o);
		// Fires for every selection change, including a cleared selection, so show receives null
		// and blanks the form.
		list.addListSelectionListener(e -> show.accept(list.getSelectedValue()));
		JButton newButton = new JButton("Neu");
		// Clearing the selection matters for saving: the save methods create a new entity exactly
		// when the list has no selection.
		newButton.addActionListener(e -> { list.clearSelection(); show.accept(null); });
		JButton saveButton = new JButton("Speichern");
		saveButton.addActionListener(e -> save.run());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(newButton);
		buttons.add(saveButton);
		JPanel right = new JPanel(new BorderLayout());
		right.add(form, BorderLayout.NORTH);
		right.add(buttons, BorderLayout.SOUTH);
		JPanel tab = new JPanel(new BorderLayout(8, 0));
		tab.add(new JScrollPane(list), BorderLayout.CENTER);
		tab.add(right, BorderLayout.EAST);
		tabs.addTab(title, tab);
	}

	private static <T> void fill(JList<T> list, ArrayList items)
	{
		// The items are copied into a new Vector, so the list does not share the passed ArrayList.
		list.setListData(new java.util.Vector<T>(items));
	}

	/** Auswahlliste mit "(keine)" vorne */
	private static void choices(JComboBox<Object> combo, List items)
	{
		// Clearing and adding "(keine)" first puts the combo back on "(keine)"; for the plan
		// combo, showPlan then finds id 0 and leaves the table empty until a lock system is
		// picked.
		combo.removeAllItems();
		combo.addItem("(keine)");
		for (Object item : items)
			combo.addItem(item);
	}

	private static void select(JComboBox<Object> combo, int id)
	{
		// Starts from "(keine)" and moves to the item with the matching id, so id 0, or an id with
		// no item, leaves "(keine)" selected.
		combo.setSelectedIndex(0);
		for (int i = 1; i < combo.getItemCount(); i++)
			if (idOf(combo.getItemAt(i)) == id)
				combo.setSelectedIndex(i);
	}

	/**
	 * Maps a combo item to its stored id; the "(keine)" string and null give 0, which saving
	 * writes as "no reference".
	 */
	private static int idOf(Object o)
	{
		if (o instanceof Building) return ((Building) o).id;
		if (o instanceof LockSystem) return ((LockSystem) o).id;
		if (o instanceof Cylinder) return ((Cylinder) o).id;
		return 0;
	}

	private void showBuilding(Building b)
	{
		buildingName.setText(b == null ? "" : b.name);
	}

	private void saveBuilding()
	{
		// The selected building is changed in place, otherwise a new one is created; the reload
		// afterwards replaces the list contents.
		Building b = buildingList.getSelectedValue() != null ? buildingList.getSelectedValue() : new Building();
		b.name = buildingName.getText();
		b.save();
		loadData();
	}

	private void showLockSystem(LockSystem s)
	{
		lockSystemName.setText(s == null ? "" : s.name);
	}

	private void saveLockSystem()
	{
		LockSystem s = lockSystemList.getSelectedValue() != null ? lockSystemList.getSelectedValue() : new LockSystem();
		s.name = lockSystemName.getText();
		s.save();
		loadData();
	}

	private void showDoor(Door d)
	{
		doorDescription.setText(d == null ? "" : d.description);
		doorRoomNumber.setText(d == null ? "" : d.roomNumber);
		doorRoomName.setText(d == null ? "" : d.roomName);
		doorFloor.setText(d == null ? "" : d.floor);
		doorRemarks.setText(d == null ? "" : d.remarks);
		// A null door selects "(keine)" in both combos, matching the blank text fields.
		select(doorBuilding, d == null ? 0 : d.buildingId);
		select(doorCylinder, d == null ? 0 : d.cylinderId);
	}

	private void saveDoor()
	{
		// Only the door description is required; the building and cylinder may stay at "(keine)"
		// and are then saved as id 0.
		if (doorDescription.getText().trim().isEmpty())
		{
			AppActions.showError("Tür", "Bitte geben Sie eine Bezeichnung der Tür ein.");
			return;
		}
		Door d = doorList.getSelectedValue() != null ? doorList.getSelectedValue() : new Door();
		// The description is stored trimmed, while the other text fields are stored exactly as
		// typed.
		d.description = doorDescription.getText().trim();
		d.roomNumber = doorRoomNumber.getText();
		d.roomName = doorRoomName.getText();
		d.floor = doorFloor.getText();
		d.remarks = doorRemarks.getText();
		d.buildingId = idOf(doorBuilding.getSelectedItem());
		d.cylinderId = idOf(doorCylinder.getSelectedItem());
		d.save();
		loadData();
	}

	private void showCylinder(Cylinder c)
	{
		cylinderName.setText(c == null ? "" : c.name);
		cylinderAdditionalName.setText(c == null ? "" : c.additionalName);
		cylinderType.setText(c == null ? "" : c.type);
		cylinderLength.setText(c == null ? "" : c.length);
		cylinderNumbering.setText(c == null ? "" : c.numbering);
		cylinderPosition.setText(c == null ? "" : c.schlossPlanPosition);
		select(cylinderLockSystem, c == null ? 0 : c.lockSystemId);
	}

	private void saveCylinder()
	{
		// Cylinders have no required field, so an all-blank form still saves a cylinder.
		Cylinder c = cylinderList.getSelectedValue() != null ? cylinderList.getSelectedValue() : new Cylinder();
		c.name = cylinderName.getText();
		c.additionalName = cylinderAdditionalName.getText();
		c.type = cylinderType.getText();
		c.length = cylinderLength.getText();
		c.numbering = cylinderNumbering.getText();
		c.schlossPlanPosition = cylinderPosition.getText();
		c.lockSystemId = idOf(cylinderLockSystem.getSelectedItem());
		c.save();
		loadData();
	}

	/** Schließplan: die Zylinder der gewählten Schließanlage mit den Türen, in denen sie sitzen */
	private void showPlan()
	{
		// The table is emptied first, so an invalid or "(keine)" selection leaves it empty.
		planModel.setRowCount(0);
		int lockSystemId = idOf(planLockSystem.getSelectedItem());
		if (lockSystemId <= 0)
			return;
		// Each cylinder gives one row per door it sits in, or one row with blank door and building
		// columns if it sits in none; a cylinder in two doors gives two rows with the same first
		// three columns.
		for (Object o : Cylinder.findByLockSystem(lockSystemId))
		{
			Cylinder c = (Cylinder) o;
			ArrayList doors = Door.findByCylinder(c.id);
			if (doors.isEmpty())
				planModel.addRow(new Object[] { c.name, c.schlossPlanPosition, c.numbering, "", "" });
			for (Object d : doors)
				planModel.addRow(new Object[] { c.name, c.schlossPlanPosition, c.numbering, ((Door) d).description,
						((Door) d).getBuildingName() });
		}
	}
}
