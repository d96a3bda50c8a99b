/*
 * Builds a Swing form for editing the GDAS loggers stored in GDASSettings, backed by one working
 * GDASLogger, displayLogger. The constructor lays out the form and ends in updateComboBox. That
 * method lists the stored loggers, loads the active one into displayLogger and calls updateFields,
 * which copies its values into the widgets and refreshes the observatory list on the way. A single
 * actionPerformed handles every button, checkbox and combo event by comparing the event source.
 * Save reads each widget back into displayLogger and hands it to settings.gdasLoggers.add; Delete
 * and a logger-name change reload displayLogger and refresh the widgets.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.Angle;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AnglePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Subwindow for GDAS instrument setup
 */
class GDASLoggerPanel extends JPanel
	implements FocusListener, ActionListener {

	/**
	 *  Constructor
	 *
	 *@param  frame  The specified parent frame
	 *@param  set    Program settings
	 */
	GDASLoggerPanel(JFrame frame, GDASSettings set) {
		final Border grayline,
			emptyBorder;
		final TitledBorder recBorder,
			headBorder,
			basBorder,
			instBorder;
		final JPanel basPanel[],
			recPanel[];
		int item;
		parentFrame = frame;
		settings = set;
		// Starts empty; updateComboBox at the end of the constructor replaces its contents with
		// the active stored logger when one exists.
		displayLogger = new GDASLogger();
		setLayout(new BorderLayout());
		/* Use the system look and feel */
		try {
			// UIManager changes the look and feel for components created afterwards, so this runs
			// before any of the child widgets below are built; a failure only prints a message and
			// the current look is kept.
			UIManager.setLookAndFeel(
				UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception exc) {
			System.err.println("Error loading L&F: "+exc);
		}
		/* The main panel */

		logPanel = new JPanel();
		emptyBorder = BorderFactory.createEmptyBorder(0,0,0,0);
		grayline = BorderFactory.createLineBorder(Color.gray);
		logPanel.setBorder(emptyBorder);
		logPanel.setLayout(new BoxLayout(logPanel,BoxLayout.Y_AXIS));
		logPanel.setAlignmentX(0.0f);

		add(logPanel,BorderLayout.CENTER);

		// Five stacked sections, top to bottom: logger details, variometer details, recording
		// details, baseline details and the connection button.
		fieldPanel = new JPanel[5];
		for(int field=0;field<fieldPanel.length;field++) {

			fieldPanel[field] = new JPanel();
			fieldPanel[field].setLayout(new FlowLayout(FlowLayout.CENTER, 10,5));
			fieldPanel[field].setBorder(emptyBorder);

			logPanel.add(fieldPanel[field]);
		}

		/* Logger Details Panel */
		headBorder = BorderFactory.createTitledBorder(grayline, "Logger Details");
		headBorder.setTitleJustification(TitledBorder.LEFT);
		fieldPanel[0].setBorder(headBorder);
		fieldPanel[0].add(new JLabel("Logger name:", SwingConstants.RIGHT));
		logName = new JComboBox();
		logName.setEditable(true);
		fieldPanel[0].add(logName);

		fieldPanel[0].add(new JLabel("Observatory:", SwingConstants.RIGHT));
		obsName = new JComboBox();
		// Not editable and has no listener here; its selection is only read when Save is pressed.
		obsName.setEditable(false);
		fieldPanel[0].add(obsName);



		/* Instrument details panel */
		instBorder = BorderFactory.createTitledBorder(grayline, "Variometer Details");
		instBorder.setTitleJustification(TitledBorder.LEFT);
		fieldPanel[1].setBorder(instBorder);
		fieldPanel[1].setLayout(new FlowLayout(FlowLayout.CENTER, 10,5));

		fieldPanel[1].add(new JLabel("Instrument type:", SwingConstants.RIGHT));
		instrumentType = new JComboBox();
		instrumentType.setEditable(true);
		fieldPanel[1].add(instrumentType);
		// Items are added in ascending type order and Save stores getSelectedIndex as the type, so
		// a combo index matches a type value only while every type below instrumentTypes equals
		// one of the three constants.
		for(int type=0;type<GDASSettings.instrumentTypes;type++) {
			if (type == GDASSettings.INTRUMENT_TYPE_NA) {
				instrumentType.addItem("Other");
			} else {
				if (type == GDASSettings.INTRUMENT_TYPE_LC) {
					instrumentType.addItem("Linear core");
				} else {
					if (type == GDASSettings.INTRUMENT_TYPE_RC) {
						instrumentType.addItem("Ring core");
					}
				}

			}
		}

		// Changes to this combo reach actionPerformed but match no branch there, so the selection
		// takes effect only when Save reads it.
		instrumentType.addActionListener(this);

		fieldPanel[1].add(new JLabel("Base sample rate (ms):", SwingConstants.RIGHT));
		instrumentSRate = new JTextField(10);
		instrumentSRate.setHorizontalAlignment(JTextField.LEFT);
		fieldPanel[1].add(instrumentSRate);

		/* File format panel */
		recBorder = BorderFactory.createTitledBorder(grayline, "Recording Details");
		recBorder.setTitleJustification(TitledBorder.LEFT);
		fieldPanel[2].setBorder(recBorder);
		fieldPanel[2].setLayout(new GridLayout(3,1));

		recPanel = new JPanel[3];
		for(int field=0;field<recPanel.length;field++) {

			recPanel[field] = new JPanel();
			recPanel[field].setBorder(emptyBorder);
			recPanel[field].setLayout(new FlowLayout(FlowLayout.CENTER, 10,5));
			fieldPanel[2].add(recPanel[field]);
		}

		recPanel[0].add(new JLabel("Default Data Directory:", SwingConstants.RIGHT));
		rawDirectoryString = new JTextField(25);
		rawDirectoryString.setHorizontalAlignment(JTextField.LEFT);
		recPanel[0].add(rawDirectoryString);

		rawDataButton = new JButton("Choose..");
		rawDataButton.addActionListener(this);
       	recPanel[0].add(rawDataButton);

       	recPanel[1].add(new JLabel("Adjusted Data Directory:", SwingConstants.RIGHT));
		adjDirectoryString = new JTextField(25);
		adjDirectoryString.setHorizontalAlignment(JTextField.LEFT);
		// Starts read-only with its chooser disabled; updateFields and the adjusted checkbox
		// switch both on when adjusted data is allowed.
		adjDirectoryString.setEditable(false);
		recPanel[1].add(adjDirectoryString);

		adjDataButton = new JButton("Choose..");
		adjDataButton.setEnabled(false);
		adjDataButton.addActionListener(this);
       	recPanel[1].add(adjDataButton);

	    recPanel[2].add(new JLabel("Default Data Format:", SwingConstants.RIGHT));
       	recFormat = new JComboBox();
		recFormat.setEditable(false);

		/* Load valid recording formats by label and number */
		item = 0;
		// Maps each combo index to a format number, holding only formats marked valid. Example:
		// with four formats of which 0, 2 and 3 are valid, the combo holds three labels and
		// formatChoice starts 0, 2, 3, with the spare last slot left at 0.
		formatChoice = new int[settings.fileFormats];
		for (int format=0; format<settings.fileFormats; format++) {
			if (settings.validOutputFormat[format]) {
					recFormat.addItem(settings.fileFormat[format]);
					formatChoice [item] = format;
					item = item + 1;
			}
		}
		recPanel[2].add(recFormat);

		adjustedEnable = new JCheckBox("Allow adjusted data?");
		recPanel[2].add(adjustedEnable);
		adjustedEnable.addActionListener(this);

		/* Baseline panel */
		basBorder = BorderFactory.createTitledBorder(grayline, "Baseline Details");
		basBorder.setTitleJustification(TitledBorder.LEFT);
		fieldPanel[3].setBorder(basBorder);
		fieldPanel[3].setLayout(new GridLayout(3,1));

		basPanel = new JPanel[3];
		for(int field=0;field<basPanel.length;field++) {

			basPanel[field] = new JPanel();
			basPanel[field].setBorder(emptyBorder);
			basPanel[field].setLayout(new FlowLayout(FlowLayout.CENTER, 10,0));
			fieldPanel[3].add(basPanel[field]);
		}

		basPanel[0].add(new JLabel("H Baseline (nT):"));
		logHBase = new JTextField(6);
		logHBase.setHorizontalAlignment(JTextField.RIGHT);
		basPanel[0].add(logHBase);

		basPanel[0].add(new JLabel("Z Baseline (nT):"));
		logZBase = new JTextField(6);
		logZBase.setHorizontalAlignment(JTextField.RIGHT);
		basPanel[0].add(logZBase);
		basPanel[0].add(new JLabel("Site Difference (nT):"));
		logSiteDiff = new JTextField(6);
		logSiteDiff.setHorizontalAlignment(JTextField.RIGHT);
		basPanel[0].add(logSiteDiff);

		titlePanel = new AnglePanel(false);
		basPanel[1].add(titlePanel);

		decPanel = new AnglePanel(new Angle(),"Dec. Bseline:",true);
       	basPanel[2].add(decPanel);

		/* Connection panel */
		connectButton = new JButton("Connection Details");
		connectButton.addActionListener(this);
		fieldPanel[4].setLayout(new FlowLayout(FlowLayout.LEFT,10,5));
		fieldPanel[4].add(connectButton);

		/* Button panel */
		buttonPanel = new JPanel();
		buttonPanel.setBorder(emptyBorder);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		add(buttonPanel,BorderLayout.SOUTH);

		defaultButton =
			new JCheckBox("Default Logger");
		buttonPanel.add(defaultButton);

		/* Button to save new logger to settings */
		saveButton =
			new JButton("Save");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);

		/* Button to remove selected logger from settings */
		delButton =
			new JButton("Delete");
		delButton.addActionListener(this);
		buttonPanel.add(delButton);

		/* Add a focus listener */
		rawDirectoryString.addFocusListener(this);
		adjDirectoryString.addFocusListener(this);
		logHBase.addFocusListener(this);
		logZBase.addFocusListener(this);
		logSiteDiff.addFocusListener(this);
		// The declination panel's three text boxes are reached directly so they get the same
		// select-all-on-focus behaviour as the other fields.
		decPanel.degreesBox.addFocusListener(this);
		decPanel.minutesBox.addFocusListener(this);
		decPanel.secondsBox.addFocusListener(this);
		instrumentSRate.addFocusListener(this);

		/* Finally, update the log name field to contain the detail for the default logger */
		updateComboBox();
	}

	/**
	 * Method to populate the log combo box.
	 */
	private void updateComboBox() {
		// The listener is removed while the list is rebuilt and reselected, so those changes do
		// not run the logName branch of actionPerformed; it is restored before updateFields.
		logName.removeActionListener(this);
		logName.removeAllItems();

		for (int log=0; log<settings.gdasLoggers.getNumber(); log++) {
			logName.addItem(settings.gdasLoggers.getLogger(log).getLoggerName());
		}

		// With a negative active index the copy below is skipped and displayLogger keeps its
		// current contents.
		displayLog = settings.gdasLoggers.getActive();
		/* Only copy if there are logs to copy from */
		if (displayLog >= 0) {
			displayLogger.copy(settings.gdasLoggers.getLogger(displayLog));
		}
		// JComboBox accepts -1 as no selection but throws for other negative indexes or indexes
		// past the last item.
		logName.setSelectedIndex(displayLog);

		logName.addActionListener(this);
		updateFields();
	}

	/**
	 * Lists every stored observatory name followed by a trailing "(none)" entry, then selects the
	 * displayed logger's observatory. An index outside the stored range selects "(none)": with
	 * three observatories the names sit at 0 to 2 and "(none)" at 3, so an observatory of -1 or 5
	 * selects index 3.
	 */
	public void updateObservatories() {
		int displayObs;
		obsName.removeAllItems();

		for (int obs=0; obs<settings.gdasObservatories.getNumber(); obs++) {
			obsName.addItem(settings.gdasObservatories.getObservatory(obs).getName());
		}
		obsName.addItem("(none)");

		displayObs = displayLogger.getObservatory();
		if (displayObs < 0 || displayObs >= settings.gdasObservatories.getNumber()) {
			displayObs = settings.gdasObservatories.getNumber();
		}

		obsName.setSelectedIndex(displayObs);
	}

	/**
	 * Update all fields with stored data
	 */
	private void updateFields() {
		final int displayObs;
		/* Observatory */
		updateObservatories();
		/* Get the observatory for this logger and update the settings pointer */
		displayObs = displayLogger.getObservatory();
		// Makes the displayed logger's observatory the active one in settings, so the settings
		// pointer follows whichever logger is shown.
		settings.gdasObservatories.setActive(displayObs);

		/* Data directories and baselines */
		rawDirectoryString.setText(displayLogger.getRawDirectoryString());
		adjDirectoryString.setText(displayLogger.getAdjDirectoryString());
		decPanel.setAngle(displayLogger.getDeclinationBaseline());
		logHBase.setText(displayLogger.getHBaselineString());
		logZBase.setText(displayLogger.getZBaselineString());
		logSiteDiff.setText(displayLogger.getSiteDifferenceString());
		// The adjusted checkbox stays enabled in both branches; only the adjusted directory field
		// and its chooser follow the stored flag.
		if (displayLogger.getAdjustedDataEnable()) {
			adjustedEnable.setSelected(true);
			adjustedEnable.setEnabled(true);
			adjDirectoryString.setEnabled(true);
			adjDirectoryString.setEditable(true);
			adjDataButton.setEnabled(true);
		} else {
			adjustedEnable.setSelected(false);
			adjustedEnable.setEnabled(true);
			adjDirectoryString.setEditable(false);
			adjDirectoryString.setEnabled(false);
			adjDataButton.setEnabled(false);
		}

		// With writing disabled the raw directory and format cannot be edited, but their values
		// are still shown and Save still reads them.
		if (displayLogger.getWriteEnable()) {
			rawDirectoryString.setEnabled(true);
			recFormat.setEnabled(true);
		} else {
			rawDirectoryString.setEnabled(false);
			recFormat.setEnabled(false);
		}

		/* Save format */
		if (displayLogger.getRecordFormat() >= settings.fileFormats)
			displayLogger.setRecordFormat(0);
		/* Select the combo box entry matching the logger's format */
		for (int format = 0; format < (recFormat.getItemCount()); format++) {
			// Formats at or past fileFormats were reset to 0 just above; if the logger's format is
			// not one of the valid formats in formatChoice, no entry matches and the combo keeps
			// its previous selection.
			if (displayLogger.getRecordFormat() == formatChoice[format]) {
				recFormat.setSelectedIndex(format);
			}
		}

		/* Instrument type */
		// The instrument type must be 0 to 2. JComboBox throws IllegalArgumentException for an
		// index beyond its items.
		instrumentType.setSelectedIndex(displayLogger.getInstrumentType());
		instrumentSRate.setText(displayLogger.getInstrumentSampleRateString());

		/* Check for current */
		if(displayLog == settings.gdasLoggers.getActive()) {
			// The checkbox is ticked and disabled for the active logger, so the default cannot be
			// cleared here, only moved by saving another logger with the box ticked.
			defaultButton.setSelected(true);
			defaultButton.setEnabled(false);
		} else {
			defaultButton.setSelected(false);
			defaultButton.setEnabled(true);
		}
	}

	/**
	 *  A method which responds to action events
	 *
	 *@param  e  The specified action event
	 */
	public void actionPerformed(ActionEvent e) {

		final Object source;
		int obs;
		// status is reused by each validation step below; every step sets it again before it is
		// tested.
		boolean status = true;
		source=e.getSource();

		// Save copies each widget into displayLogger in turn. A rejected value only raises an
		// error message; the remaining fields are still read and the logger is still added to
		// settings.
		if (source == saveButton) {
			/* Observatory */
			try {
				// Looks the selected name up in settings; any exception leaves the logger's
				// observatory as it was.
				final String newObsName = (String) obsName.getSelectedItem();
				obs = settings.gdasObservatories.find(newObsName);
				displayLogger.setObservatory(obs);
			}
				catch(Exception ex) {}

			/* Instrument type */
			displayLogger.setInstrumentType(instrumentType.getSelectedIndex());
			try {
				/* Sample rate */
				if (instrumentSRate.getText().length() != 0) {
					final String outText = instrumentSRate.getText();
					// trim is needed because Integer parsing rejects surrounding spaces, so " 100
					// " would otherwise fail; the Float parses below ignore such spaces
					// themselves.
					final Integer instSR = new Integer(outText.trim());
					status = displayLogger.setInstrumentSampleRate(instSR);
				} else {
					status = true;
				}
			}
			catch(NumberFormatException ne) {
			status = false;
			}

			if(status == false) {
				JOptionPane.showMessageDialog(this,
					"Please enter a valid value for the base sample rate",
					"Error",
					JOptionPane.ERROR_MESSAGE);
			}

			/* Data directories */
			displayLogger.setRawDirectoryString(rawDirectoryString.getText());
			displayLogger.setAdjDirectoryString(adjDirectoryString.getText());

			/* Save format */
			try {
				// With no format selected the index is -1, the array access throws, and the
				// exception is swallowed so the logger's format stays unchanged.
				displayLogger.setRecordFormat(formatChoice[recFormat.getSelectedIndex()]);
			}
				catch(Exception ex) {}

			if (adjustedEnable.isSelected()) {
				displayLogger.setAdjustedDataEnable(true);
			}
			else {
				displayLogger.setAdjustedDataEnable(false);
			}

			/* If any declination setting is non-null attempt to store the baseline */
			if ( (decPanel.degreesBox.getText().length() != 0) ||
				 (decPanel.minutesBox.getText().length() != 0) ||
				 (decPanel.secondsBox.getText().length() != 0)) {
				// Reached only when at least one box has text; with all three empty the stored
				// baseline is left unchanged.
				status = displayLogger.setDeclinationBaseline(decPanel.getAngle());
				if(status == false)
					JOptionPane.showMessageDialog(this,
						"Please enter a valid declination baseline",
						"Error",
						JOptionPane.ERROR_MESSAGE);
			}

			try {
				if (logHBase.getText().length() != 0) {
					Float hBase = new Float(logHBase.getText());
					status = displayLogger.setHBaseline(hBase);
				} else {
					status = true;
				}
			}
			catch(NumberFormatException ne) {
			status = false;
			}

			if(status == false) {
				JOptionPane.showMessageDialog(this,
					"Please enter a valid H baseline",
					"Error",
					JOptionPane.ERROR_MESSAGE);
			}
			try {
				if (logZBase.getText().length() != 0) {
					Float zBase = new Float(logZBase.getText());
					status = displayLogger.setZBaseline(zBase);
				} else {
					status = true;
				}
			}
			catch(NumberFormatException ne) {
			status = false;
			}
			if(status == false) {
				JOptionPane.showMessageDialog(this,
					"Please enter a valid Z baseline",
					"Error",
					JOptionPane.ERROR_MESSAGE);
			}

			try {
				if (logSiteDiff.getText().length() != 0) {
					Float siteDiff = new Float(logSiteDiff.getText());
					status = displayLogger.setSiteDifference(siteDiff);
				} else {
					status = true;
				}
			}
			catch(NumberFormatException ne) {
			status = false;
			}

			if(status == false) {
				JOptionPane.showMessageDialog(this,
					"Please enter a valid site difference",
					"Error",
					JOptionPane.ERROR_MESSAGE);
			}

			// A negative result means no stored logger has this name yet, which makes this save a
			// new logger.
			displayLog = settings.gdasLoggers.find(displayLogger.getLoggerName());
			/* Add to combo box if it doesnt already exist */
			if (displayLog < 0) {
				logName.addItem(displayLogger.getLoggerName());
				/* Add the appropriate number of datetimes */
				for (int dt=0; dt<5; dt++) {
					// Only a new logger gets five fresh DateTime entries in mrdb; an existing one
					// keeps its own.
					displayLogger.mrdb[dt] = new DateTime();
				}
			}
			/* Add the logger to the application settings */
			displayLog = settings.gdasLoggers.add(displayLogger);

			/* Make it the default logger */
			if(defaultButton.isSelected()) {
				settings.gdasLoggers.setActive(displayLog);
			}

			updateFields();

		} else if (source == delButton) {
			/* Remove the selected logger from the list and set to the default */
			displayLog = settings.gdasLoggers.find(displayLogger.getLoggerName());
			// A logger that was never stored has nothing to delete, so the working copy is simply
			// reset to an empty logger.
			if (displayLog < 0) {
				/* There is nothing valid to delete, delete the displayLogger too */
				displayLogger = new GDASLogger();
			} else {
				/* Remove the logger from the application settings */
				displayLog = settings.gdasLoggers.delete(displayLog);
				// delete returns an index, and the logger at that index is loaded into the working
				// copy.
				displayLogger.copy(settings.gdasLoggers.getLogger(displayLog));
			}
			// Rebuilds the name list and, when an active logger exists, loads it over whatever was
			// loaded above.
			updateComboBox();

		} else if (source == connectButton) {
			// The connection window is given the working logger and the settings.
			new GDASLoggerConnectWindow(parentFrame,displayLogger,settings);

		} else if (source == logName) {
			try {
				// Runs both when an existing entry is picked and when a name is typed into the
				// editable combo.
				newLogName = (String) logName.getSelectedItem();
				displayLog = settings.gdasLoggers.find(newLogName);
				if (displayLog < 0) {
					// A name not found in settings renames the working logger and keeps all its
					// other values, so typing a new name then pressing Save stores the current
					// fields as a new logger; a rejected name raises a message.
					status = displayLogger.setLoggerName(newLogName);
					if(status == false) {
						JOptionPane.showMessageDialog(this,
							"Please enter a valid logger name,\n" +
							"this must contain only letter characters",
							"Error",
							JOptionPane.ERROR_MESSAGE);
					}
				} else {
					// An existing name loads that stored logger into the working copy.
					displayLogger.copy(settings.gdasLoggers.getLogger(displayLog));
				}
				updateFields();

			}
				catch(Exception ex) {}
		}

		if (source == adjustedEnable) {
			if (adjustedEnable.isSelected()) {
				adjDirectoryString.setEditable(true);
				adjDirectoryString.setEnabled(true);
				adjDataButton.setEnabled(true);
			} else {
				adjDirectoryString.setEditable(false);
				adjDirectoryString.setEnabled(false);
				// Unticking clears the adjusted directory, so a following Save stores it empty.
				adjDirectoryString.setText(null);
				adjDataButton.setEnabled(false);
			}
		}

		if(source == adjDataButton) {
			// Unlike the raw chooser, this one opens in the chooser's default directory rather
			// than the stored adjusted directory.
			fc = new JFileChooser();
			fc.setDialogTitle("Select directory to store " +
			displayLogger.getLoggerName() + " 'Adjusted' data:");
			fc.setFileSelectionMode(
			JFileChooser.DIRECTORIES_ONLY);
			final int fcVal = fc.showSaveDialog(this);

			if(fcVal == JFileChooser.APPROVE_OPTION) {
				// When the selected entry's name equals the current directory's name, the current
				// directory's full path is used; otherwise the selected entry's own path is used.
				if(fc.getSelectedFile().getName().compareTo(
				fc.getCurrentDirectory().getName()) == 0) {
					adjDirectoryString.setText(
					fc.getCurrentDirectory().getPath());
				} else {
					adjDirectoryString.setText(
					fc.getSelectedFile().getPath());
				}
			}
		}

		if(source == rawDataButton) {
			// Opens in the logger's stored raw directory.
			fc = new JFileChooser(displayLogger.getRawDirectoryString());
			fc.setDialogTitle("Select directory to store " +
			displayLogger.getLoggerName() + " 'Raw' data:");
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			final int fcVal = fc.showSaveDialog(this);

			// A cancelled or failed dialog leaves the field text unchanged.
			if(fcVal == JFileChooser.APPROVE_OPTION) {
				if(fc.getSelectedFile().getName().compareTo(
				fc.getCurrentDirectory().getName()) == 0) {
					rawDirectoryString.setText(
					fc.getCurrentDirectory().getPath());
				} else {
					rawDirectoryString.setText(
					fc.getSelectedFile().getPath());
				}
			}
		}
	}

	/**
	 *  Detects when focus is gained by a component
	 *
	 *@param  evt  the specified focus event
	 */
	public void focusGained(FocusEvent evt) {

		final Object source;
		source=evt.getSource();

		// Selecting all text on focus lets typing replace the whole value of a numeric or
		// directory field.
		if (source == logHBase) {
			logHBase.selectAll();
		}
		else if (source == logZBase) {
			logZBase.selectAll();
		}
		else if (source == logSiteDiff) {
			logSiteDiff.selectAll();
		}
		else if(source == (decPanel.degreesBox)) {
			decPanel.degreesBox.selectAll();
		}
		else if(source == (decPanel.minutesBox)) {
			decPanel.minutesBox.selectAll();
		}
		else if(source == (decPanel.secondsBox)) {
			decPanel.secondsBox.selectAll();
		}
		else if(source == rawDirectoryString) {
			rawDirectoryString.selectAll();
		}
		else if(source == (adjDirectoryString)) {
			adjDirectoryString.selectAll();
		}
		else if (source == (instrumentSRate)) {
			instrumentSRate.selectAll();
		}
	}

		/**
	 *  Detects when focus is lost by a component
	 *
	 *@param  evt  the focus event
	 */
	public void focusLost(FocusEvent evt) {
		final Object source;
		source=evt.getSource();

		if(source == (decPanel.degreesBox) ||
			source == (decPanel.minutesBox) ||
			source == (decPanel.secondsBox)) {
			decPanel.getAngle();
		}

	}

		/* Application window */
	private JPanel logPanel, buttonPanel;

	/**
	 * The five stacked sections built in the constructor, indexed in display order.
	 */
	private JPanel fieldPanel[];

	private JButton saveButton, delButton, connectButton,
		rawDataButton, adjDataButton;

	private JComboBox logName, instrumentType, recFormat, obsName;

	private JCheckBox adjustedEnable;

	private JTextField logHBase, logZBase, logSiteDiff, adjDirectoryString,
		rawDirectoryString, instrumentSRate;

	private GDASSettings settings;
	/**
	 * Working logger edited by the form; its values reach settings.gdasLoggers through the add
	 * call on Save.
	 */
	private GDASLogger displayLogger;

	private JFrame parentFrame;
	/**
	 * Index of the displayed logger in settings.gdasLoggers, negative when it is not stored;
	 * compared with the active index to set the default checkbox.
	 */
	private int displayLog;

	private AnglePanel titlePanel, decPanel;
	private JCheckBox defaultButton;

	private JFileChooser fc;
	/* Name of the currently selected logger */
	private static String newLogName="";
	/**
	 * Combo index to format number, filled in the constructor; slots past the count of valid
	 * formats are never read, since both the selection loop and Save stay below the combo's item
	 * count.
	 */
	private int[] formatChoice;

}
