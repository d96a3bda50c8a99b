/*
 * Edits the list of observatory records held in settings.gdasObservatories through a working copy,
 * displayObservatory, which is filled from the active record when the panel is built. updateFields
 * pushes the copy into the text boxes, the latitude and longitude angle panels and the fixed-mark
 * panel, then asks the logger panel to refresh its observatory-dependent panels. Save reads the
 * boxes back into the copy, reporting each rejected value in a message box, and adds the copy to
 * the list. Delete removes the record of the shown name, and picking or typing a name in the combo
 * box switches the copy. Focus handling selects a box's whole text on entry.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.Angle;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AnglePanel;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.FixedMarkPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Registered as the action listener of both buttons and the name combo box, and as the focus
 * listener of the seven text boxes and the six angle boxes, so each handler tells its cause apart
 * by comparing the event source.
 */
class GDASObservatoryPanel extends JPanel implements FocusListener, ActionListener{
	//Content panels
	private JPanel contentPanel;
	private JPanel obsPanel;
	private JPanel buttonPanel;
	private JPanel[] fieldPanel;

	private JButton saveButton, delButton;

	private JComboBox obsName;
	private JTextField obsCode, obsInstitute, obsElev, obsTheoSN, obsFluxgateSN, obsK9Value, obsTheoOffset;

	private GDASSettings settings;
	/**
	 * Working copy that all edits go into; the stored list only changes when Save adds it or
	 * Delete removes a record.
	 */
	private GDASObservatory displayObservatory;
	private GDASLoggerPanel loggerPanel;
	/**
	 * Index of the shown record in the observatory list, taken from getActive, find, add or
	 * delete; a negative value from find means the name is not in the list.
	 */
	private int displayObs;

	private AnglePanel latPanel, lonPanel;
	private FixedMarkPanel fmPanel;

	GDASObservatoryPanel(GDASSettings set, GDASLoggerPanel logPan)
	{
		settings = set;
		loggerPanel = logPan;

		//displayObservatory holds copy of currently active observatory
		displayObservatory = new GDASObservatory();
		displayObs = settings.gdasObservatories.getActive();

		Border emptyBorder = BorderFactory.createEmptyBorder(0,10,0,10);
		setLayout(new BorderLayout());

		JPanel gridPanel = new JPanel();
		gridPanel.setLayout(new GridLayout(2,2));
		add(gridPanel, BorderLayout.NORTH);

		//Observatory names
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT), false);
		panel.add(new JLabel("Observatory:"));
		obsName = new JComboBox();
		obsName.setEditable(true);
		panel.add(obsName);
		gridPanel.add(panel);

		//Observatory IAGA code
		panel = new JPanel();
		panel.add(new JLabel("IAGA code:"));
		obsCode = new JTextField(5);
		panel.add(obsCode);
		gridPanel.add(panel);

		//Observatory institute
		panel = new JPanel(new FlowLayout(FlowLayout.LEFT), false);
		panel.add(new JLabel("Institute:"));
		obsInstitute = new JTextField(20);
		obsInstitute.setEditable(true);
		panel.add(obsInstitute);
		gridPanel.add(panel);

		AnglePanel bearingPanel = new AnglePanel(false);
		gridPanel.add(bearingPanel);

		//Fixed mark panel
		fmPanel = new FixedMarkPanel(true);
		add(fmPanel, BorderLayout.CENTER);

		gridPanel = new JPanel();
		gridPanel.setLayout(new GridLayout(8,2));
		add(gridPanel, BorderLayout.SOUTH);

		JTextField textField = new JTextField("Latitude:");
		textField.setEditable (false);
		textField.setFocusable(false);
		textField.setBorder (emptyBorder);
		textField.setHorizontalAlignment (javax.swing.JLabel.RIGHT);
		gridPanel.add(textField);
		panel = new JPanel();
		latPanel = new AnglePanel(new Angle(), true);
		panel.add(latPanel);
		gridPanel.add(panel);

		textField = new JTextField("Longitude:");
		textField.setEditable (false);
		textField.setFocusable(false);
		textField.setBorder (emptyBorder);
		textField.setHorizontalAlignment (javax.swing.JLabel.RIGHT);
		gridPanel.add(textField);
		lonPanel = new AnglePanel(new Angle(), true);
		gridPanel.add(lonPanel);

		textField = new JTextField("Elevation (m):");
		textField.setEditable (false);
		textField.setFocusable(false);
		textField.setBorder (emptyBorder);
		textField.setHorizontalAlignment (javax.swing.JLabel.RIGHT);
		gridPanel.add(textField);
		obsElev = new JTextField(10);
		obsElev.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
		panel = new JPanel();
		panel.add(obsElev);
		gridPanel.add(panel);

		textField = new JTextField("Observatory K9 value (nT):");
		textField.setEditable (false);
		textField.setFocusable(false);
		textField.setBorder (emptyBorder);
		textField.setHorizontalAlignment (javax.swing.JLabel.RIGHT);
		gridPanel.add(textField);
		obsK9Value = new JTextField(10);
		obsK9Value.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
		panel = new JPanel();
		panel.add(obsK9Value);
		gridPanel.add(panel);

		//Theodolite serial number box
		textField = new JTextField("Theodolite Serial Number:");
		textField.setEditable (false);
		textField.setFocusable(false);
		textField.setBorder (emptyBorder);
		textField.setHorizontalAlignment (javax.swing.JLabel.RIGHT);
		gridPanel.add(textField);
		obsTheoSN = new JTextField(10);
		obsTheoSN.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
		panel = new JPanel();
		panel.add(obsTheoSN);
		gridPanel.add(panel);

		//Fluxgate serial number box
		textField = new JTextField("Fluxgate Serial Number:");
		textField.setEditable (false);
		textField.setFocusable(false);
		textField.setBorder (emptyBorder);
		textField.setHorizontalAlignment (javax.swing.JLabel.RIGHT);
		gridPanel.add(textField);
		obsFluxgateSN = new JTextField(10);
		obsFluxgateSN.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
		panel = new JPanel();
		panel.add(obsFluxgateSN);
		gridPanel.add(panel);

		//Theodolite angle offset box
		textField = new JTextField("Theodolite Vertical Scale Offset (degrees):  ");
		textField.setEditable (false);
		textField.setFocusable(false);
		textField.setBorder (emptyBorder);
		textField.setHorizontalAlignment (javax.swing.JLabel.RIGHT);
		gridPanel.add(textField);
		obsTheoOffset = new JTextField(10);
		obsTheoOffset.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
		panel = new JPanel();
		panel.add(obsTheoOffset);
		gridPanel.add(panel);

		//Spacer
		gridPanel.add(new JLabel(""));

		//Save and delete buttons
		buttonPanel = new JPanel();
		buttonPanel.setBorder(emptyBorder);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);
		delButton = new JButton("Delete");
		delButton.addActionListener(this);
		buttonPanel.add(delButton);
		gridPanel.add(buttonPanel);

		//updateObsNameComboBox() calls updateFields()
		displayObservatory.copy(settings.gdasObservatories.getObservatory(displayObs));
		updateObsNameComboBox();
		fmPanel.setObservatory(displayObservatory);

		// These thirteen boxes get whole-text selection on focus from focusGained, and the six
		// angle boxes also trigger getAngle in focusLost.
		obsCode.addFocusListener(this);
		obsInstitute.addFocusListener(this);
		obsElev.addFocusListener(this);
		obsK9Value.addFocusListener(this);
		obsTheoSN.addFocusListener(this);
		obsFluxgateSN.addFocusListener(this);
		obsTheoOffset.addFocusListener(this);

		latPanel.degreesBox.addFocusListener(this);
		latPanel.minutesBox.addFocusListener(this);
		latPanel.secondsBox.addFocusListener(this);
		lonPanel.degreesBox.addFocusListener(this);
		lonPanel.minutesBox.addFocusListener(this);
		lonPanel.secondsBox.addFocusListener(this);

	}

	//Updates the combo box containing the observatory names and
	//selects in the active observatory.
	private void updateObsNameComboBox()
	{
		//Zero combo box
		obsName.removeActionListener(this);
		// The listener is detached while the items are rebuilt and the selection set, because
		// JComboBox fires action events when items are added or the selection changes. Those
		// events would run the obsName branch of actionPerformed against a half-built list, so the
		// listener goes back on only once the list and selection are final.
		obsName.removeAllItems();

		for (int obs=0; obs< settings.gdasObservatories.getNumber();obs++)
		{
			obsName.addItem(settings.gdasObservatories.getObservatory(obs).getName());
		}
		// Re-read because Delete may have changed the active record; when it is negative the copy
		// keeps its current contents.
		displayObs=settings.gdasObservatories.getActive();
		if(displayObs >= 0)
		{
			displayObservatory.copy(settings.gdasObservatories.getObservatory(displayObs));
		}
		// An index of -1 leaves nothing selected in the box.
		obsName.setSelectedIndex(displayObs);
		obsName.addActionListener(this);

		updateFields();
	}

	//Also calls the fixed mark / azimuth panel's
	//setObservatory method.
	private void updateFields()
	{
		//Fill field in dialog box with displayed observatory data
		obsCode.setText(displayObservatory.getCode());
		obsInstitute.setText(displayObservatory.getInstitute());
		obsElev.setText(displayObservatory.getElevationString());
		obsK9Value.setText(displayObservatory.getK9ValueString());
		fmPanel.setObservatory(displayObservatory);
		latPanel.setAngle(displayObservatory.getLatitude());
		lonPanel.setAngle(displayObservatory.getLongitude());
		obsTheoSN.setText(displayObservatory.getTheodoliteSN());
		obsFluxgateSN.setText(displayObservatory.getFluxgateSN());
		obsTheoOffset.setText(displayObservatory.getTheoVertOffsetString());

		//updateObservatories is a method of the logger panel
		//This causes any panels that use GDAS observatory data to be
		//updated.
		loggerPanel.updateObservatories();
	}

	/**
	 * Handles Save, Delete and selection in the name combo box; each branch ends by refreshing the
	 * fields from displayObservatory, either directly or through updateObsNameComboBox.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Holds the result of the latest setter or parse; the number checks below set it back to
		// true after showing their message, so one bad value does not raise the next box's
		// message.
		boolean status = true;
		Object source = e.getSource();
		if (source == saveButton)
		{
			status = displayObservatory.setCode(obsCode.getText());
			if (!status)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid observatory code,\nthis must contain only letter characters", "Error", JOptionPane.ERROR_MESSAGE);
			}
			status = displayObservatory.setInstitute(obsInstitute.getText());
			// The fixed-mark panel's selected mark index becomes the active mark, and its angle is
			// stored as that mark's bearing.
			displayObservatory.setActiveMark( fmPanel.getSelectedMarkIndex() );
			displayObservatory.setFixedMarkBearing(fmPanel.getAngle(), fmPanel.getSelectedMarkIndex() );

			if (latPanel.degreesBox.getText().length()==0 && latPanel.minutesBox.getText().length()==0
					&& latPanel.secondsBox.getText().length()==0)
			{	//No lat. field completed - just don't save
			}
			else
			{	//Populated lat. field - save
				status = displayObservatory.setLatitude(latPanel.getAngle());
				if (!status)
				{
					JOptionPane.showMessageDialog(this, "Please enter a valid latitude", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			if (lonPanel.degreesBox.getText().length()==0 && lonPanel.minutesBox.getText().length()==0
					&& lonPanel.secondsBox.getText().length()==0)
			{	//No lon. field completed - just don't save
			}
			else
			{	//Populated lon. field - save
				status = displayObservatory.setLongitude(lonPanel.getAngle());
				if (!status)
				{
					JOptionPane.showMessageDialog(this, "Please enter a valid longitude", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			displayObservatory.setTheodoliteSN(obsTheoSN.getText());
			displayObservatory.setFluxgateSN(obsFluxgateSN.getText());
			try
			{
				// An empty box leaves the stored offset unchanged; otherwise the text is parsed
				// with Float, so "1.5" gives 1.5 while "1,5" throws NumberFormatException and is
				// reported as an invalid offset.
				if (obsTheoOffset.getText().length()!=0)
				{
					Float offs = new Float (obsTheoOffset.getText());
					status = displayObservatory.setTheoVertOffset(offs);
				}
			}catch (NumberFormatException ne)
			{
				status = false;
			}
			if (!status)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid offset", "Error", JOptionPane.ERROR_MESSAGE);
				status = true;
			}
			try
			{
				// Same rule as the offset: a blank box keeps the old elevation, and unparsable
				// text is reported.
				if (obsElev.getText().length()!=0)
				{
					Float elev = new Float (obsElev.getText());
					status = displayObservatory.setElevation(elev);
				}
			}catch (NumberFormatException ne)
			{
				status = false;
			}
			if (!status)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid elevation", "Error", JOptionPane.ERROR_MESSAGE);
				status = true;
			}
			try
			{
				// Unlike elevation and offset, a blank or all-space K9 box is saved as
				// GDASData.MISSING_DATA instead of leaving the old value.
				if (obsK9Value.getText().trim().length()!=0)
				{
					Float K9 = new Float (obsK9Value.getText());
					status = displayObservatory.setK9Value(K9);
				}else
				{
					status = displayObservatory.setK9Value(GDASData.MISSING_DATA);
				}
			}catch (NumberFormatException ne)
			{
				status = false;
			}
			if (!status)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid K9 value", "Error", JOptionPane.ERROR_MESSAGE);
				status = true;
			}


			//Add entered observatory to observatories list
			displayObs=settings.gdasObservatories.find(displayObservatory.getName());
			if (displayObs < 0)
			{
				obsName.addItem(displayObservatory.getName());
			}
			// The copy is added even when some checks above failed; the index that add returns is
			// kept in displayObs.
			displayObs = settings.gdasObservatories.add(displayObservatory);
			// Reloads every box from the copy, so the boxes show the copy's values after the
			// setters ran, and notifies the logger panel.
			updateFields();
		}
		else if (source == delButton)
		{
			// A shown name not in the list only blanks the working copy with a new
			// GDASObservatory; otherwise delete returns an index whose record is then copied for
			// display.
			displayObs = settings.gdasObservatories.find(displayObservatory.getName());
			if (displayObs < 0)
			{
				displayObservatory = new GDASObservatory();
			}
			else
			{
				displayObs = settings.gdasObservatories.delete(displayObs);
				displayObservatory.copy(settings.gdasObservatories.getObservatory(displayObs));
			}
			// Rebuilds the names and re-reads the active index, which overwrites the copy when
			// that index is not negative.
			updateObsNameComboBox();

		}
		else if (source == obsName)
		{
			// In an editable combo box getSelectedItem returns the typed text when it matches no
			// entry, and find then gives a negative index.
			try{
				//NullPointer exception caught - this invariably happens
				String newObsName = (String)obsName.getSelectedItem();

				displayObs = settings.gdasObservatories.find(newObsName);
				if (displayObs < 0)
				{
					// A new name only renames the copy: its other fields keep the previously shown
					// observatory's values until Save adds it, so typing a new name while another
					// record is shown keeps that record's code and coordinates.
					displayObservatory.setName(newObsName);
				}
				else
				{
					// A known name becomes the active record in settings before being copied for
					// display.
					settings.gdasObservatories.setActive(displayObs);
					displayObservatory.copy(settings.gdasObservatories.getObservatory(displayObs));
				}
				updateFields();
			}catch(Exception ex)
			{}
		}
	}

	/**
	 * Selecting the whole text on entry means typing replaces the old value instead of appending
	 * to it.
	 */
	public void focusGained(FocusEvent evt)
	{
		Object source = evt.getSource();
		if (source == obsCode)
			obsCode.selectAll();
		else if (source == obsInstitute)
			obsInstitute.selectAll();
		else if (source == obsElev)
			obsElev.selectAll();
		else if (source == obsK9Value)
			obsK9Value.selectAll();
		else if (source == obsTheoSN)
			obsTheoSN.selectAll();
		else if (source == obsFluxgateSN)
			obsFluxgateSN.selectAll();
		else if (source == obsTheoOffset)
			obsTheoOffset.selectAll();
		else if (source == latPanel.degreesBox)
			latPanel.degreesBox.selectAll();
		else if (source == latPanel.minutesBox)
			latPanel.minutesBox.selectAll();
		else if (source == latPanel.secondsBox)
			latPanel.secondsBox.selectAll();
		else if (source == lonPanel.degreesBox)
			lonPanel.degreesBox.selectAll();
		else if (source == lonPanel.minutesBox)
			lonPanel.minutesBox.selectAll();
		else if (source == lonPanel.secondsBox)
			lonPanel.secondsBox.selectAll();
	}

	public void focusLost(FocusEvent evt)
	{
		Object source = evt.getSource();
		//We cannot test out of range latitudes, longitudes etc here yet
		//as potentially only part of them has been entered into
		//the panel's fields.
		if (source == latPanel.degreesBox || source == latPanel.minutesBox || source == latPanel.secondsBox)
		{
			// The angle is read when any of its three boxes loses focus; the returned value is not
			// kept here.
			latPanel.getAngle();
		}
		if (source == lonPanel.degreesBox || source == lonPanel.minutesBox || source == lonPanel.secondsBox)
		{
			lonPanel.getAngle();
		}
	}
}
