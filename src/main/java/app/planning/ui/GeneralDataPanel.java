/*
 * Tab that edits the general data of the Tour held as the form model: title, start time, remarks
 * and up to four employees. Title, start and remarks stay in the widgets until saveData copies
 * them into the Tour. Each employee button, by contrast, writes the chosen id into the Tour as
 * soon as a choice is made. reload copies the Tour back into the widgets and shows the employee
 * names on the buttons. The tour planning tab also calls saveData directly, so it works with the
 * current start time.
 */
package app.planning.ui;

import Layouts.FormularLayout;
import Tools.components.DateTimeField;
import Tools.dialogs.SelectionDialog;
import Tools.gui.forms.FormTab;
import app.masterdata.staff.model.Employee;
import app.planning.model.Tour;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Tab mit allgemeinen Daten einer Tour
 */
public class GeneralDataPanel extends FormTab
{
	//{{DECLARE_CONTROLS(GeneralDataPanel)
	private JPanel generalPanel;
	private JLabel titleLabel;
	private JTextField titleField;
	private JLabel startLabel;
	private DateTimeField startField;
	private JLabel employeeLabel;
	private JButton employeeButton;
	private JLabel assistantLabel;
	private JButton assistantButton;
	private JLabel thirdLabel;
	private JButton thirdButton;
	private JLabel fourthLabel;
	private JButton fourthButton;
	private JPanel remarksPanel;
	private JScrollPane remarksScrollPane;
	private JTextArea remarksArea;
	//}}

	/**
	 * Erzeugt ein {@link GeneralDataPanel}.
	 */
	public GeneralDataPanel()
	{
		//{{INIT_CONTROLS(GeneralDataPanel)
		generalPanel = new JPanel();
		titleLabel = new JLabel();
		titleField = new JTextField();
		startLabel = new JLabel();
		startField = new DateTimeField();
		employeeLabel = new JLabel();
		employeeButton = new JButton();
		assistantLabel = new JLabel();
		assistantButton = new JButton();
		thirdLabel = new JLabel();
		thirdButton = new JButton();
		fourthLabel = new JLabel();
		fourthButton = new JButton();
		remarksPanel = new JPanel();
		remarksScrollPane = new JScrollPane();
		remarksArea = new JTextArea();
		
		setLayout(new GridLayout(1, 0));
		
		generalPanel.setBorder(BorderFactory.createTitledBorder("Allgemeine Daten"));
		// Labels and their controls are added alternately below, and the layout uses rows 30
		// pixels high.
		FormularLayout formLayout = new FormularLayout();
		formLayout.setRowHeight(30);
		generalPanel.setLayout(formLayout);
		
		titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		titleLabel.setText("Bezeichnung");
		generalPanel.add(titleLabel);
		
		titleField.setPreferredSize(new Dimension(220, 20));
		generalPanel.add(titleField);
		
		startLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startLabel.setText("Beginn ");
		generalPanel.add(startLabel);
		
		generalPanel.add(startField);
		
		employeeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		employeeLabel.setText("Mitarbeiter");
		generalPanel.add(employeeLabel);
		
		// The Tour's employeeId is overwritten immediately. It is also set to 0 when the dialog
		// ends without an employee, so cancelling clears the assignment.
		employeeButton.addActionListener(new ActionListener()
		{
			
			@Override
			public final void actionPerformed(final ActionEvent e)
			{
				((Tour) getModel()).employeeId = chooseEmployee((JButton) e.getSource());
			}
		});
		generalPanel.add(employeeButton);
		
		assistantLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		generalPanel.add(assistantLabel);
		
		// The assistant, third and fourth buttons follow the same scheme, each writing its own
		// Tour field.
		assistantButton.addActionListener(new ActionListener()
		{
			
			@Override
			public final void actionPerformed(final ActionEvent e)
			{
				((Tour) getModel()).assistantId = chooseEmployee((JButton) e.getSource());
			}
		});
		generalPanel.add(assistantButton);
		
		thirdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		generalPanel.add(thirdLabel);
		
		thirdButton.addActionListener(new ActionListener()
		{
			
			@Override
			public final void actionPerformed(final ActionEvent e)
			{
				((Tour) getModel()).thirdEmployeeId = chooseEmployee((JButton) e.getSource());
			}
		});
		generalPanel.add(thirdButton);
		
		fourthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		generalPanel.add(fourthLabel);
		
		fourthButton.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(final ActionEvent e)
			{
				((Tour) getModel()).fourthEmployeeId = chooseEmployee((JButton) e.getSource());
			}
		});
		generalPanel.add(fourthButton);
		
		// generalPanel and remarksPanel share the one-row GridLayout, so they split the width
		// equally.
		add(generalPanel);
		
		remarksPanel.setBorder(BorderFactory.createTitledBorder("Bemerkungen"));
		remarksPanel.setLayout(new BorderLayout());
		
		remarksArea.setColumns(20);
		remarksArea.setFont(new Font("Tahoma", Font.PLAIN, 13));
		remarksArea.setLineWrap(true);
		// The text area asks for one row and wraps at word boundaries; the scroll pane provides
		// space and scrolling for longer remarks.
		remarksArea.setRows(1);
		remarksArea.setWrapStyleWord(true);
		remarksScrollPane.setViewportView(remarksArea);
		
		remarksPanel.add(remarksScrollPane, BorderLayout.CENTER);
		
		add(remarksPanel);
		//}}
	}

	@Override
	protected final void initView()
	{
	}

	@Override
	protected final void saveData()
	{
		// Employee ids are not written here because the buttons have already stored them in the
		// Tour.
		Tour tour = (Tour) getModel();
		tour.start = startField.getCalendar();
		tour.remarks = remarksArea.getText();
		tour.title = titleField.getText();
	}

	@Override
	protected final void reload()
	{
		Tour tour = (Tour) getModel();
		startField.setCalendar(tour.start, false);
		titleField.setText(tour.title);
		remarksArea.setText(tour.remarks);

		// The button texts are rebuilt from the stored ids, replacing whatever chooseEmployee last
		// displayed.
		employeeButton.setText(Employee.nameOf(tour.employeeId));
		assistantButton.setText(Employee.nameOf(tour.assistantId));
		thirdButton.setText(Employee.nameOf(tour.thirdEmployeeId));
		fourthButton.setText(Employee.nameOf(tour.fourthEmployeeId));
	}

	/** lässt einen Mitarbeiter auswählen, zeigt ihn auf dem Button und liefert seine Id (0 ohne Auswahl) */
	private static int chooseEmployee(final JButton button)
	{
		SelectionDialog dlg = new SelectionDialog("Mitarbeiter auswählen", Employee.all());
		// A null result fails the instanceof test below, so it takes the same path as any
		// non-Employee result: the button is blanked and 0 is returned.
		Object o = dlg.select();
		if (o instanceof Employee)
		{
			Employee e = (Employee) o;
			button.setText(e.toString());
			return e.id;
		}
		button.setText("");
		return 0;
	}

	@Override
	protected final String getTitle()
	{
		return "Allgemeine\nDaten";
	}
}
