package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.BaselineDialog;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.Discontinuity;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Handles creating new {@link Discontinuity} objects.
 */
public class DiscontinuityDialog 
extends JDialog
implements ActionListener
{
	// Trace titles
	private final String[] titles = {"H baseline", 
							  		 "D baseline", 
							  		 "Z baseline",
							  		 "SD Baseline" };
	/**
	 * codes runs parallel to titles and to the indices H, D, Z and SD.
	 */
	private final String[] codes  = {"H", "D", "Z", "S"};
	private final int H = 0;
	private final int D = 1;
	private final int Z = 2;
	private final int SD = 3;
	
	// Check boxes
	private JCheckBox[] checkBoxes;
	
	// Dialog components
	private JTextField dateBox;
	private JTextField timeBox;
	private JButton okButton;
	private JButton cancelButton;
	
	// The new Discontinuity
	private Discontinuity disc;
	private Date date;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Constructs a new Discontinuity dialog.
	 * <br>
	 * @param parent The dialog's parent component
	 * @param loggerName The name of the parent logger
	 */
	public DiscontinuityDialog(JFrame parent, String loggerName)
	{
		super(parent, "Add discontinuity", true);
		createComponents();
		// The title given to the super constructor is replaced here so it can include the logger
		// name.
		setTitle("Add discontinuity for " + loggerName);
	}
	
	/**
	 * Constructs a new Discontinuity dialog with pre-selected traces and the 
	 * given date.
	 * <br>
	 * @param parent The dialog's parent component
	 * @param loggerName The name of the parent logger
	 * @param initDate The start date
	 */
	public DiscontinuityDialog(JFrame parent, String loggerName, Date initDate)
	{	
		super(parent, "Add discontinuity", true);
		// initialise builds the components, so checkBoxes exists before the loop below.
		initialise(loggerName, initDate);
		// Select all traces
		for (int i = 0; i < checkBoxes.length; i++)
		{
			checkBoxes[i].setSelected(true);
			checkBoxes[i].setEnabled(true);
		}
	}
	
	/**
	 * Constructs a new Discontinuity dialog with a pre-selected trace.
	 * <br>
	 * @param parent The dialog's parent component
	 * @param loggerName The name of the parent logger
	 * @param initDate The start date
	 * @param trace The selected trace's index number
	 */
	public DiscontinuityDialog(JFrame parent, String loggerName, Date initDate, int trace)
	{
		super(parent, "Add discontinuity", true);
		initialise(loggerName, initDate);
		// Select the trace
		checkBoxes[trace].setSelected(true);
	}	
	
	/** 
	 * Initialises a new Discontinuity.
	 * <br>
	 * @param loggerName The name of the parent logger
	 * @param initDate The start date
	 */
	public void initialise(String loggerName, Date initDate)
	{
		Calendar cal = Calendar.getInstance();
		
		createComponents();
		date = initDate;
		dateBox.setText(dateFormat.format(date));
		timeBox.setText(timeFormat.format(date));
		cal.setTime(initDate);
		setTitle("Add discontinuity for " + loggerName + " " + cal.get(Calendar.YEAR));			
	}

	// Create the components to be placed in the dialog
	private void createComponents()
	{
		// Both formats use GMT, so the boxes show and parse UTC date and time.
		dateFormat.setTimeZone(new SimpleTimeZone(0, "GMT")); 
		timeFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
		
		JPanel mainPanel = (JPanel) getContentPane();
		mainPanel.setLayout(new BorderLayout());
		
		JPanel textPanel = new JPanel();
		textPanel.setLayout(new GridLayout(2, 2));
		mainPanel.add(textPanel, BorderLayout.NORTH);

		JPanel checkPanel = new JPanel();
		checkPanel.setLayout(new GridLayout(4, 1));
		mainPanel.add(checkPanel, BorderLayout.CENTER);
		 
		JPanel controlPanel = new JPanel();
		mainPanel.add(controlPanel, BorderLayout.SOUTH);
				
		textPanel.add(new JLabel("Date:"));
		dateBox = new JTextField(15);
		textPanel.add(dateBox);
		textPanel.add(new JLabel("Time:"));
		timeBox = new JTextField(10);
		textPanel.add(timeBox);
		
		checkBoxes = new JCheckBox[4];
		
		for (int n = 0; n < 4; n++)
		{
			checkBoxes[n] = new JCheckBox(titles[n]);
			checkPanel.add(checkBoxes[n]);
		}
	
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		controlPanel.add(okButton);
		getRootPane().setDefaultButton(okButton);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		controlPanel.add(cancelButton);
		
		pack();
	}
	
	// Deal with OK/Cancel button pressed
	public void actionPerformed(ActionEvent e) 
	{
		Object source = e.getSource();
		boolean error = false;
		// This local hides the codes field. Letters are appended in H, D, Z, S order, and the
		// string is empty if nothing is ticked.
		String codes = "";
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(new SimpleTimeZone(0, "GMT"));
		// clear sets the calendar to the epoch, so both defaults are 0 ms.
		cal.clear();
		
		if (source == okButton)
		{
			// Parse date, report an error if it can't be understood
			Date newDate = cal.getTime();
			Date newTime = cal.getTime();

			try
			{
				newDate = dateFormat.parse(dateBox.getText());
				// The date alone parses to midnight GMT, and the time alone to milliseconds after
				// 1 Jan 1970 GMT. Their sum is the full instant. For example, 02-Mar-2010 with
				// 06:30:00 gives midnight plus 23,400,000 ms.
				newTime = timeFormat.parse(timeBox.getText());
			}
			catch (ParseException ex)
			{
				error = true;
				JOptionPane.showMessageDialog(this, "Please enter date in the format dd-MMM-yyyy and time in the format HH:mm:ss.",
					 "Error", JOptionPane.ERROR_MESSAGE);
				// On a parse error the dialog stays open and the boxes go back to the last
				// accepted date, or blank if there is none.
				if (date != null)
				{	dateBox.setText(dateFormat.format(date));
					timeBox.setText(timeFormat.format(date));
				}
				else
				{	
					dateBox.setText("");
					timeBox.setText("");
				}
			}

			if (!error)
			{
				// Create a new Discontinuity with the selected time and date
				date = new Date();
				date.setTime(newDate.getTime() + newTime.getTime());
				
				cal.setTime(date);

				// The day of year is counted in GMT from 1. For example, 02-Mar-2010 gives 61.
				int doy = cal.get(Calendar.DAY_OF_YEAR);

				if (checkBoxes[H].isSelected())
					codes = codes + "H";
				if (checkBoxes[D].isSelected())
					codes = codes + "D";
				if (checkBoxes[Z].isSelected())
					codes = codes + "Z";
				if (checkBoxes[SD].isSelected())
					codes = codes + "S";
																
				disc = new Discontinuity(doy, date, codes);
				// Hiding the modal dialog returns control to the caller, which then reads
				// getDiscontinuity.
				setVisible(false);
			}
		}
		else if (source == cancelButton)
		{
			// Cancel clears any earlier result, so getDiscontinuity returns null.
			disc = null;
			setVisible(false);
		}
	}
	
	/**
	 * Gets the new Discontinuity created using the Discontinuity dialog.
	 * @return the new Discontinuity or null if the Cancel button was pressed
	 */
	public Discontinuity getDiscontinuity()
	{
		return disc;
	}
}
